/*
 * Holds a package, title, head item and item list, with equality and hashing based only on title
 * and package, compared case-insensitively.
 */
package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.account.AppItem;

import java.util.ArrayList;

public class GroupInfo {
    public String pkg;
    public String title;
    public AppItem head;
    public ArrayList<AppItem> items;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        try {
            // A non-GroupInfo argument throws here and falls back to Object identity, which then
            // returns false.
            GroupInfo groupEntry = (GroupInfo)object;
            return sameText(title, groupEntry.title)
                && sameText(pkg, groupEntry.pkg);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        return 31 * foldHash(title) + foldHash(pkg);
    }

    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Folds each code point through upper then lower case before hashing, so strings differing
     * only in letter case hash alike, as equals requires.
     */
    private static int foldHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            i += Character.charCount(c);
        }
        return h;
    }
}

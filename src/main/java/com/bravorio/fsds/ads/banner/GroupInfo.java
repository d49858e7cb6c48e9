package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.account.AppItem;

import java.util.ArrayList;

/**
 * Groups apps under a header item, identified by package and title.
 */
public class GroupInfo {
    public String pkg;
    public String title;
    public AppItem head;
    public ArrayList<AppItem> items;

    @Override
    public boolean equals(Object object) {
        try {
            GroupInfo groupEntry = (GroupInfo)object;
            return title.equalsIgnoreCase(groupEntry.title)
                && pkg.equalsIgnoreCase(groupEntry.pkg);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(object);
        }
    }
}

package com.bravorio.version;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Order of the games on the add page: by name in the Chinese collation order, so that the list
 * falls into the letter groups its headers show.
 */
public class GameComparator implements Comparator<AppInfo> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(AppInfo a, AppInfo b) {
        if (a == b) {
            return 0;
        }
        if (a == null || b == null) {
            return a == null ? 1 : -1;
        }
        String na = a.appName == null ? "" : a.appName;
        String nb = b.appName == null ? "" : b.appName;
        return collator.compare(na, nb);
    }
}

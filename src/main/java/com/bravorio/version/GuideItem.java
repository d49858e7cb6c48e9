package com.bravorio.version;

/**
 * A guide tile of the first grid (e.g. how to add an app, how to use a feature): its text, its
 * icon and the page it opens (an intent action of this app).
 */
public class GuideItem {
    public final String title;
    public final int iconRes;
    public final String action;

    public GuideItem(String title, int iconRes, String action) {
        this.title = title;
        this.iconRes = iconRes;
        this.action = action;
    }
}

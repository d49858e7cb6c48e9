package com.android.app.content.avds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the images (creative ids or urls) of the ads the main banner currently holds, so one
 * creative is not shown twice in the carousel. The list is emptied whenever the banners are
 * rebuilt.
 */
public class AvdImageFilterManager {
    private static volatile AvdImageFilterManager instance;

    public final List<String> bannerList = Collections.synchronizedList(new ArrayList<>());

    private AvdImageFilterManager() {
    }

    public static AvdImageFilterManager getInstance() {
        if (instance == null) {
            synchronized (AvdImageFilterManager.class) {
                if (instance == null) {
                    instance = new AvdImageFilterManager();
                }
            }
        }
        return instance;
    }

    public void cleanBannerList() {
        bannerList.clear();
    }
}

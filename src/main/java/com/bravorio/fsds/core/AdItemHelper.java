package com.bravorio.fsds.core;

import com.android.app.content.avds.NativeListAvd;

/**
 * The ad cell of the first grid: the list ad it shows and whether it must be loaded again the next
 * time the grid is drawn (after an app was added, the cells move).
 */
public class AdItemHelper {
    private NativeListAvd ad;
    private boolean needRefresh;

    public NativeListAvd getAd() {
        return ad;
    }

    public void setAd(NativeListAvd ad) {
        this.ad = ad;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** The page stopped: the ad is destroyed; a new one is loaded when the page is back. */
    public void release() {
        if (ad != null) {
            ad.destory();
            ad = null;
        }
        needRefresh = true;
    }
}

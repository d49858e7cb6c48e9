package com.bravorio.fsds.core.widget;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ui.MainFragment;

import adtask.AdTask;

/**
 * Loads the ads of the home page: the banner (into its {@link BannerView}) and the icon ad that
 * takes the place of the special "ic" entry of the first grid. Ad-free users get neither.
 */
public class AdLoaderHelper {
    private static final String TAG = "AdLoaderHelper";
    /** Ad type code of list ads (the icon ad of the grid). */
    public static final int AD_TYPE_LIST = 3;

    public final Context context;
    public final BannerView bannerView;
    /** The slot (ad position id) of the home banner. */
    public String bannerSlot;

    private AdTask<NativeAvd> bannerTask;
    private NativeAvd bannerAd;

    public AdLoaderHelper(Context context, BannerView bannerView, String bannerSlot) {
        this.context = context;
        this.bannerView = bannerView;
        this.bannerSlot = bannerSlot;
    }

    /** Loads the banner of the task and shows it in the banner view. */
    public void setBannerTask(AdTask<NativeAvd> task) {
        bannerTask = task;
        if (task == null || bannerView == null || VipUtil.isAdFree(context)) {
            return;
        }
        NativeAvd ad = task.obtain();
        Log.d(TAG, "setBannerTask: " + task.requestPath + ", ad = " + ad);
        if (ad == null || task.isCancelled()) {
            return;
        }
        if (bannerAd != null) {
            bannerAd.destory();
        }
        bannerAd = ad;
        bannerView.removeAllViews();
        bannerView.setVisibility(android.view.View.VISIBLE);
        // the banner's unit id of its platform; the rendered view (1001) is shown in the banner
        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("adId", com.galtenor.kxqp.avds.AvdIdManager.getBannerId(context, ad.getAd_source(), bannerSlot));
        ad.applyNativeAd(context, new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int action, java.util.Map<String, Object> result) {
                super.onAdHandle(action, result);
                if (action == 1001 && bannerAd == ad && !VipUtil.isAdFree(context)) {
                    bannerView.showAd(ad.getAdView());
                    ad.whenShow();
                }
            }
        }, bannerView, data);
    }

    /** Loads the banner again with the last request (after the account changed). */
    public void reload() {
        AdTask<NativeAvd> last = bannerTask;
        if (last != null) {
            setBannerTask(new AdTask<>(last.context, last.adType, last.requestPath, last.slot));
        }
    }

    /**
     * Loads the icon ad of the first grid. Without an ad (or for ad-free users) the home page is
     * told to drop the "ic" entry (message 13); with one, the grid adapter gets it and is redrawn
     * (message 32).
     */
    public void loadIconAd(Context context, MainFragment fragment) {
        if (fragment == null) {
            return;
        }
        NativeListAvd ad = null;
        if (!VipUtil.isAdFree(context)) {
            ad = new AdTask<NativeListAvd>(context, AD_TYPE_LIST, 0, null).obtain();
        }
        Log.d(TAG, "loadIconAd: " + ad);
        if (ad == null || fragment.appAdapter == null) {
            fragment.handler.sendEmptyMessage(13);
            return;
        }
        fragment.appAdapter.setAvdList(ad);
        fragment.handler.sendEmptyMessage(32);
    }
}

package com.android.app.content.avds;

import com.galtenor.kxqp.avds.InitFactory;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Base of every ad platform factory. InitFactory creates one per platform id, sets the id,
 * starts the SDK and hands it out; getAD then builds the ad object for an ad type (the type codes
 * are the platform's own, see each factory).
 */
public abstract class AvdsFactory {
    private static final String TAG = "AvdsFactory";

    /** Pangle / toutiao platforms: the old jrtt jar, jrttnew (31, 37-47, 49) and the render factories. */
    private static final int[] JRTT_PLATS = {15, 16, 31, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 49, 71, 85, 124};
    /** Guangdiantong platforms (gdt jar and the gdtnew variants). */
    private static final int[] GDT_PLATS = {10, 17, 29, 32, 33, 36, 53};
    /** Kuaishou. */
    private static final int[] KS_PLATS = {48};
    /** JD (loadJdJar) and the phone makers' own ad networks: oppo and xiaomi mimo. */
    private static final int[] JD_OR_MANUFACTURER_PLATS = {7, 35, 50};
    /**
     * Interstitial platforms whose ad page goes away by itself after a click, so the splash page
     * may close when the user comes back.
     */
    private static final int[] INSERT_AUTO_CLOSE_PLATS = {79, 112, 133, 145, 147};
    /** Platform ids above this are the app's own (server-delivered, "api") ads. */
    public static final int OWN_AD_PLAT_MIN = 1000;

    public Context context;
    private int adPlatId;
    private int ad_source;
    private boolean personalStatus = true;

    public AvdsFactory(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public abstract <T> T getAD(int adType);

    public <T> T getAD(int adType, Map<String, Object> data) {
        return getAD(adType);
    }

    public abstract String getJarVersion();

    /**
     * Records the personalised-ads switch. Returns whether the platform can honour it; the base
     * class cannot, so platforms that can limit personalised ads override this and return true.
     */
    public boolean setPersonalStatus(boolean status) {
        this.personalStatus = status;
        return false;
    }

    public boolean getPersonalStatus() {
        return personalStatus;
    }

    /**
     * Called once by InitFactory after the platform id is set. Platforms start their SDK in the
     * constructor or override this.
     */
    public void initSdk(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        Log.d(TAG, "initSdk: adPlat = " + adPlatId + ", " + getClass().getSimpleName());
    }

    public int getAdPlatId() {
        return adPlatId;
    }

    public void setAdPlatId(int adPlatId) {
        this.adPlatId = adPlatId;
    }

    /**
     * The platform id the current request is made for; one factory may serve several ids.
     */
    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int adSource) {
        this.ad_source = adSource;
    }

    /**
     * Resumes ads this factory paused. The base factory keeps no ads of its own.
     */
    public void resumAd() {
        Log.d(TAG, "resumAd: " + adPlatId);
    }

    public void destory() {
        Log.d(TAG, "destory: " + adPlatId);
    }

    private static boolean contains(int[] plats, int adPlat) {
        for (int plat : plats) {
            if (plat == adPlat) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOwnAdPlat(int adPlat) {
        return adPlat > OWN_AD_PLAT_MIN;
    }

    public static boolean isJrttPlat(int adPlat) {
        return contains(JRTT_PLATS, adPlat);
    }

    public static boolean isGdtPlat(int adPlat) {
        return contains(GDT_PLATS, adPlat);
    }

    public static boolean isKSPlat(int adPlat) {
        return contains(KS_PLATS, adPlat);
    }

    /**
     * No vivo ad factory exists in this build, so no platform id is a vivo one.
     */
    public static boolean isVivoPlat(int adPlat) {
        return false;
    }

    /**
     * No TopOn mediation factory exists in this build, so no platform id is a TopOn one.
     */
    public static boolean isToponAd(int adPlat) {
        return false;
    }

    public static boolean isJDOrManufacturer(int adPlat) {
        return contains(JD_OR_MANUFACTURER_PLATS, adPlat);
    }

    public static boolean insertAutoClosePlat(int adPlat) {
        return contains(INSERT_AUTO_CLOSE_PLATS, adPlat);
    }

    /**
     * Platforms whose loaded SDK ad stays valid for a while (bidding SDKs), so a unit that lost a
     * round can be kept in a price cache and shown later.
     */
    public static boolean isCacheableAdPlat(int adPlat) {
        return isJrttPlat(adPlat) || isGdtPlat(adPlat) || isKSPlat(adPlat);
    }
}

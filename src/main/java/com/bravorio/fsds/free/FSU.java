package com.bravorio.fsds.free;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravorio.fsds.account.VipUtil;

// 具体实现位于本地库
public class FSU {
    public static FSU instance;
    public Context context;

    /**
     * Stores the application context when one is available so the instance does not hold an
     * Activity; a null context leaves the field null.
     */
    public FSU(Context context) {
        // A null argument is tolerated here, but any later use of the context field must then
        // handle null.
        if (context != null) {
            if (context.getApplicationContext() != null) {
                this.context = context.getApplicationContext();
            } else {
                this.context = context;
            }
        }
    }

    /**
     * The shared instance, made on first use with the application context.
     */
    public static FSU getInstance(Context context) {
        if (instance == null) {
            synchronized (FSU.class) {
                if (instance == null) {
                    instance = new FSU(context);
                }
            }
        }
        return instance;
    }

    /** The shared instance, under the name the Kotlin callers use (see getInstance). */
    public static FSU get(Context context) {
        return getInstance(context);
    }

    // ---- trial state the server reported, kept in "alipay" ----
    // Trial types: "free" (VIP trial), "freeOne", "multi", "ad" (no ads), "coupon", "adVip",
    // "appLock". Flag per type: 0 not claimed, 1 running, 2 ended, 3 not offered to this user.
    // End times are seconds since the epoch; "free" and "freeOne" use the keys PU reads.

    public static final String SP_FILE = "alipay";
    public static final String[] TRIAL_TYPES = {"free", "freeOne", "multi", "ad", "coupon", "adVip", "appLock"};

    public static final int FLAG_NONE = 0;
    public static final int FLAG_RUNNING = 1;
    public static final int FLAG_ENDED = 2;
    public static final int FLAG_NOT_OFFERED = 3;

    private SharedPreferences prefs() {
        return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    private static String flagKey(String type) {
        return type + "_trial_flag";
    }

    private static String endTimeKey(String type) {
        if ("free".equals(type)) {
            return "trial_endTime";
        }
        if ("freeOne".equals(type)) {
            return "free_one_trial_endTime";
        }
        return type + "_trial_endTime";
    }

    /** The flag the server last reported for the trial type, whatever its end time. */
    public int getSavedFlag(String type) {
        return prefs().getInt(flagKey(type), FLAG_NONE);
    }

    /** The stored flag of the trial type; a running trial whose end time passed counts as ended. */
    public int getFlag(String type) {
        int flag = getSavedFlag(type);
        if (flag == FLAG_RUNNING) {
            long end = getEndTime(type);
            if (end > 0 && end * 1000L <= System.currentTimeMillis()) {
                return FLAG_ENDED;
            }
        }
        return flag;
    }

    /** End of the trial type in seconds, 0 when none is known. */
    public long getEndTime(String type) {
        return prefs().getLong(endTimeKey(type), 0L);
    }

    /** Stores what the server reported for the trial type. */
    public void save(String type, int flag, long endTime) {
        prefs().edit().putInt(flagKey(type), flag).putLong(endTimeKey(type), endTime).apply();
    }

    /** Forgets every stored trial state (the server is asked again on the next check). */
    public void clear() {
        SharedPreferences.Editor editor = prefs().edit();
        for (String type : TRIAL_TYPES) {
            editor.remove(flagKey(type)).remove(endTimeKey(type));
        }
        editor.apply();
    }

    /** State of the VIP free trial: 0 not claimed, 1 running, 2 ended, 3 not offered. */
    public int getStatus() {
        return getFlag("free");
    }

    /** The VIP free trial can still be claimed. */
    public boolean canFreeTrial() {
        return getStatus() == FLAG_NONE;
    }

    /** The VIP free trial can still be claimed (see canFreeTrial). */
    public boolean canTrial() {
        return canFreeTrial();
    }

    /** The offer of the free trial is open to this user (not claimed, not withheld). */
    public boolean isFreeTrialEnabled() {
        return canFreeTrial();
    }

    public boolean isInFreeTrial() {
        return getStatus() == FLAG_RUNNING;
    }

    /** The no-ad offer is open to this user: its trial is unclaimed or running. */
    public boolean isAdFreeEnabled() {
        int flag = getFlag("ad");
        return flag == FLAG_NONE || flag == FLAG_RUNNING;
    }

    /** The account holds a VIP level the server granted, not a trial. */
    public boolean isVip() {
        return VipUtil.isVip(context, true);
    }

    public native int A();

    public native int B();

    public native void C(int value);

    public native void D(int value);

    public native void E(int value);

    public native void F(int value);

    public native void G(int value);

    public native void H(int value);

    public native void I(int value);

    public native void J(int value);

    public native void K(int value);

    public native void L(int value);

    public native void M(int value);

    public native boolean a();

    public native boolean b();

    public native boolean c(int value);

    public native boolean d();

    public native boolean e(int value);

    public native boolean f();

    public native boolean g();

    public native boolean h(int value);

    public native boolean i();

    public native boolean j(int value);

    public native boolean k();

    public native boolean l(int value);

    public native boolean m();

    public native boolean n(int value);

    public native boolean o();

    public native boolean p(int value);

    public native boolean q();

    public native boolean r(int value);

    public native int s();

    public native int t();

    public native int u();

    public native int v();

    public native int w();

    public native int y();

    public native int z();
}

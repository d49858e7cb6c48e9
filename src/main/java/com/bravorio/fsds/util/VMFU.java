/*
 * Process-wide flag manager. getInstance lazily creates one instance, whose constructor fixes four
 * mode constants (0 to 3) and calls init; init keeps the application context, gets the PMW store
 * and parses the flags saved under "vm_flag"/"flags" into items. refresh repeats that load,
 * recordStatus keeps the last status both in a static and in "vm_flag", and isPackageAllowed tests
 * a package against a blacklist held in "appsConfig". The static fields are shared by every
 * caller, and most other operations are native.
 */
package com.bravorio.fsds.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.model.AccountData;
import com.galtenor.kxqp.model.VMFlagBean;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.wra.PMW;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMFU {

    /**
     * Null until the first getInstance call, after which every caller gets this one object.
     */
    public static VMFU instance;
    public static String cachedKey;
    public static String cachedToken;
    /**
     * -1 until recordStatus runs; this is the in-memory copy, and "vm_flag"/"last_status" holds
     * the persisted one.
     */
    public static int lastStatus = -1;
    /**
     * Never null once init has run, because loadFlags falls back to an empty list.
     */
    public List<VMFlagBean> items;

    public PMW store;
    public Context context;
    public boolean connected;
    public boolean started;
    /**
     * The four mode values are fixed in the constructor as 0, 1, 2 and 3.
     */
    public final long modeNone;
    public final long modeSingle;
    public final long modeDouble;
    public final long modeTriple;
    public AccountData account;

    public JSONArray pendingJson;

    public VMFU(Context context) {
        modeNone = 0L;
        modeSingle = 1L;
        modeDouble = 2L;
        modeTriple = 3L;
        account = null;
        pendingJson = null;
        // Runs last, so a new instance already has its context, store and parsed items when the
        // constructor returns.
        init(context);
    }

    public static native boolean isServiceRunning(Context context);

    public static native String formatStatus(int key, String value);

    public static native boolean isKnownMode(long mode);

    public static native boolean hasLevel(String tag, int level);

    public static native boolean isSameFlag(String tag, VMFlagBean bean);

    public static native String extractKey(JSONObject obj);

    public static native void initFromContext(Context context);

    private native void saveAccount(String accountName);

    private native void applyAccountFlag(String accountInfo);

    public static native String modeName(long mode);

    public static native boolean matchFlag(String tag, VMFlagBean bean);

    public static native String extractToken(JSONObject obj);

    public static native void saveAccountOf(VMFU vipManager, String accountName);

    public static native void refreshFlags(Context context);

    public static native void applyAccountFlagOf(VMFU vipManager, String accountInfo);

    public static native boolean setStarted(VMFU vipManager, boolean started);

    public static native boolean updateFlag(Context context, int hashKey, String keyName);

    public static native boolean updateFlagValue(Context context, String key, int offset);

    public static native void loadComponents(Context context);

    public static native String getCachedToken(Context context);

    /** The shared instance, created on first use with the application context. */
    public static VMFU getInstance(Context context) {
        // Double-checked creation: the outer check skips the lock once an instance exists, and the
        // inner one stops two threads that both saw null from each building one; the context
        // passed by later calls is ignored.
        if (instance == null) {
            synchronized (VMFU.class) {
                if (instance == null) {
                    instance = new VMFU(context);
                }
            }
        }
        return instance;
    }

    public native String buildToken(int level, String key);

    /**
     * Keeps the application context and the engine's package manager, and loads the flags saved
     * in "vm_flag".
     */
    public final void init(Context context) {
        // Prefers the application context so the shared instance does not hold an Activity; it
        // falls back to the given context when that has none, and a null context stays null.
        Context app = context != null ? context.getApplicationContext() : null;
        this.context = app != null ? app : context;
        // Without a context the store comes from the no-argument PMW.getInstance.
        store = this.context != null ? PMW.getInstance(this.context) : PMW.getInstance();
        loadFlags(loadCachedJson(this.context));
    }

    public final native boolean matchMode(long value, long mode);

    public native void writeFlag(int hashKey, String keyName, long value);

    public native void setAccountFlag(String accountInfo);

    public native void reset();

    /** Reads the per-package flags (a JSON array of VMFlagBean) into items; empty when unreadable. */
    public void loadFlags(String result) {
        List<VMFlagBean> list = null;
        // Null or empty text skips parsing and leaves list null, so items becomes an empty list.
        if (!TextUtils.isEmpty(result)) {
            try {
                // Parse errors are caught and logged, and Gson can return null for the text
                // "null"; both cases end with an empty items list.
                list = new Gson().fromJson(result, new ListTypeToken(this).getType());
            } catch (Exception e) {
                Log.e("VMFU", "loadFlags: " + e.getMessage());
            }
        }
        items = list != null ? list : new ArrayList<VMFlagBean>();
    }

    public final native void startWatch();

    public final native boolean isModeEnabled(long mode);

    public final native boolean commitFlag(int hashKey, String keyName, long value);

    public final native boolean removeFlag(int hashKey, String keyName, long value);

    public final native boolean isModeEqual(long mode);

    public final native void flush();

    public final native void setItems(List<VMFlagBean> list);

    public native long readFlag(int hashKey, String keyName);

    public native void clearFlag(int hashKey, String keyName);

    public native boolean hasFlag(int hashKey, String keyName);

    public final native boolean isModeAllowed(long mode);

    public native boolean isValidAccount(String accountInfo);

    public native int getIntFlag(int hashKey, String keyName);

    @Nullable
    public native Long getLongFlag(int hashKey, String keyName);

    public native void startService(String account);

    @NonNull
    public final native VMFlagBean findFlagBean(String tag);

    @Nullable
    public native Long getCachedLong(int hashKey, String keyName);

    @Nullable
    public native Long getCachedLongWithDefault(int hashKey, String keyName, int defaultValue);

    /** The flags saved in "vm_flag"/"flags"; "" when none are saved. */
    public final String loadCachedJson(Context context) {
        // A null context gives "", which loadFlags turns into an empty list.
        return context == null ? "" : SpM.getString(context, "vm_flag", "flags", "");
    }

    public final native String loadCachedValue(Context context, String key);

    public native int getIntFlagFallback(int hashKey, String keyName);

    /** Reloads the saved per-package flags (see loadFlags). */
    public void refresh() {
        loadFlags(loadCachedJson(context));
    }

    /**
     * Records the status the engine reported (chId) and where it came from, in lastStatus and
     * in "vm_flag".
     */
    public void recordStatus(int chId, String from) {
        // The static is updated even when context is null; only the persisted copy needs a
        // context, and a null from is stored as "".
        lastStatus = chId;
        Log.d("VMFU", "recordStatus: " + chId + ", from = " + from);
        if (context != null) {
            SpM.putInt(context, "vm_flag", "last_status", chId);
            SpM.putString(context, "vm_flag", "last_status_from", from == null ? "" : from);
        }
    }

    /**
     * Whether the engine may run packageName: false when the server's pre-blacklist
     * ("appsConfig"/"preAppBlack", names separated by commas, semicolons or spaces) names it.
     */
    public static boolean isPackageAllowed(Context context, String packageName, int chId) {
        // A missing context or package name is treated as allowed.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }
        // The blacklist is read from preferences on every call, so a newly saved list takes effect
        // immediately.
        String black = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getString("preAppBlack", "");
        if (TextUtils.isEmpty(black)) {
            return true;
        }
        // Splits on runs of commas, semicolons and whitespace: "a.b, c.d;e.f" yields "a.b", "c.d"
        // and "e.f". A leading separator yields an empty first entry, which never equals a
        // non-empty package name, and matching is exact and case-sensitive.
        for (String pkg : black.split("[,;\\s]+")) {
            if (packageName.equals(pkg.trim())) {
                Log.d("VMFU", "isPackageAllowed: " + packageName + " is blacklisted, chId = " + chId);
                return false;
            }
        }
        return true;
    }

    /** A flag as the binary digits it was sent as; negative (unset) values as a number. */
    public static String S(long flag) {
        // 5 gives "101", 0 gives "0" and -1 gives "-1".
        return flag < 0 ? String.valueOf(flag) : Long.toBinaryString(flag);
    }

    /**
     * Text shown for value in dimension dim. This build carries no replacement texts, so value is
     * shown as it is.
     */
    public String getText(int dim, String value) {
        // dim is ignored, and a null value comes back as null.
        return value;
    }
}

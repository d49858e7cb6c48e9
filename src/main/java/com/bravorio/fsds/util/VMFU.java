package com.bravorio.fsds.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.model.AccountData;
import com.galtenor.kxqp.model.VMFlagBean;
import com.bravorio.fsds.wra.PMW;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages account and mode flags. A single shared instance is kept in the static field and handed
 * out by getInstance.
 */
public class VMFU {

    public static VMFU instance;
    public static String cachedKey;
    public static String cachedToken;
    /**
     * -1 marks that no status has been recorded yet.
     */
    public static int lastStatus = -1;
    public List<VMFlagBean> items;

    public PMW store;
    public Context context;
    public boolean connected;
    public boolean started;
    /**
     * The mode constants are fixed at 0 to 3 in the constructor and are compared through the mode
     * check methods.
     */
    public final long modeNone;
    public final long modeSingle;
    public final long modeDouble;
    public final long modeTriple;
    public AccountData account;

    public JSONArray pendingJson;

    /**
     * Fields are set before init runs, so init sees a null account and a null pending JSON.
     */
    public VMFU(Context context) {
        modeNone = 0L;
        modeSingle = 1L;
        modeDouble = 2L;
        modeTriple = 3L;
        account = null;
        pendingJson = null;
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

    public static native VMFU getInstance(Context context);

    public native String buildToken(int level, String key);

    public final native void init(Context context);

    public final native boolean matchMode(long value, long mode);

    public native void writeFlag(int hashKey, String keyName, long value);

    public native void setAccountFlag(String accountInfo);

    public native void reset();

    public native void loadFlags(String result);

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

    /**
     * Returns null when no value is present, so callers must check before unboxing.
     */
    @Nullable
    public native Long getLongFlag(int hashKey, String keyName);

    public native void startService(String account);

    /**
     * Declared never to return null, even for a tag with no match.
     */
    @NonNull
    public final native VMFlagBean findFlagBean(String tag);

    @Nullable
    public native Long getCachedLong(int hashKey, String keyName);

    /**
     * Can still return null despite the default argument.
     */
    @Nullable
    public native Long getCachedLongWithDefault(int hashKey, String keyName, int defaultValue);

    public final native String loadCachedJson(Context context);

    public final native String loadCachedValue(Context context, String key);

    public native int getIntFlagFallback(int hashKey, String keyName);

}

package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bravorio.fsds.account.VipUtil;
import com.example.bytedancebi.BiManager;

import java.util.Locale;

import app.config.GlobalConfig;
import phoneinfo.PhoneInfoUser;

/**
 * Static facts about the device: system versions, maker and model, screen, network, country, and
 * the ids that reports carry.
 */
public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** Android release, e.g. "14". */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** The API level as text, e.g. "34". */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** The chip platform (board) name. */
    public static String getPlatform() {
        return PhoneInfoUser.getBoardPlatform();
    }

    /** Settings.Secure.ANDROID_ID, "" when it can't be read. */
    @SuppressLint("HardwareIds")
    public static String getAid(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return PhoneInfoUser.getAid(context);
    }

    /** The analytics device id (did) of this install. */
    public static String getDeviceId() {
        String did = BiManager.getDeviceId();
        return did == null ? "" : did;
    }

    /**
     * Push registration id. No push channel registers in this build (every vendor platform
     * reports itself unavailable), so it is empty.
     */
    public static String getPushId() {
        return "";
    }

    /** 1 for a VIP user, 0 otherwise. */
    public static int getVipLevel() {
        Context context = GlobalConfig.getAppContext();
        return context != null && VipUtil.isVip(context) ? 1 : 0;
    }

    /** VIP is sold on every channel of this build, so VIP states apply. */
    public static boolean isVipEnabled(Context context) {
        return true;
    }

    /** A real device with no debugger attached. */
    public static boolean isEnvironmentNormal(Context context) {
        return !PhoneInfoUser.isEmulator(context) && !Debug.isDebuggerConnected();
    }

    // ---------------- screen ----------------

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /** Screen size in pixels, "width*height". */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getScreen(Context context) {
        return getScreenSize(context);
    }

    /** Screen size and density, "width*height*dpi". */
    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        return metrics.widthPixels + "*" + metrics.heightPixels + "*" + metrics.densityDpi;
    }

    // ---------------- network ----------------

    /** "wifi", "mobile", "ethernet", "other", or "none" when offline. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "none";
        }
        try {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps != null) {
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "wifi";
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "mobile";
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return "ethernet";
                }
                return "other";
            }
            @SuppressWarnings("deprecation")
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        } catch (SecurityException e) {
            return "none";
        }
    }

    public static String getNetType(Context context) {
        return getNetworkType(context);
    }

    /** Whether the active connection is the mobile (cellular) network. */
    public static boolean isMobileData(Context context) {
        return "mobile".equals(getNetworkType(context));
    }

    // ---------------- country ----------------

    /** Country of the SIM (or else the network), upper case ISO code; "" when unknown. */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String code = tm.getSimCountryIso();
                if (TextUtils.isEmpty(code)) {
                    code = tm.getNetworkCountryIso();
                }
                if (!TextUtils.isEmpty(code)) {
                    return code.toUpperCase(Locale.ENGLISH);
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** Country of the default locale, e.g. "CN". */
    public static String getLocaleCountryCode() {
        return Locale.getDefault().getCountry();
    }
}

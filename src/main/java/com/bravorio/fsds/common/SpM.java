/*
 * Wraps Android SharedPreferences access in static helpers that take a file name f and a key k.
 * Every read and write first goes through e, which returns one cached SharedPreferences instance
 * per file name from a shared map, opening it on the application context the first time that name
 * is seen. Each write helper builds an editor, puts one value and passes the editor to write,
 * which either applies it in the background or commits it synchronously. Overloads without an
 * async flag forward with true, so their writes are applied.
 */
package com.bravorio.fsds.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpM {

    public static boolean loaded = false;
    /**
     * Arrays.asList returns a fixed-size list: set works on it, but add and remove throw
     * UnsupportedOperationException.
     */
    final static public List<String> SP_FILE_NAMES = Arrays.asList(
            "launch_float_window",
            "activity_icon_sp_file",
            "pay_path_sp_file",
            "search_history",
            "data_move",
            "app_position",
            "jrttStream",
            "off_standard_position",
            "pl_version_config",
            "ext_app_info",
            "app_splash_sp_file",
            "hf_pay_switch",
            "v_p_temp",
            "open_freePay",
            "firstStart",
            "has_free_tip",
            "free_tip",
            "has_pop_dialog",
            "pop_dialog",
            "has_pop_safe_dialog",
            "has_pop_safe",
            "gdt_splash",
            "identify_app_info",
            "has_delete_recomm_mm",
            "feature_all",
            "app_use_time_file",
            "pay_pre_use_file",
            "splash_time_day_first",
            "universal_file",
            "about_fake_device",
            "check_notification_permission",
            "sundry_config",
            "HomeOrBackNotificationOpertor",
            "mainInfo",
            "push_config",
            "main_process",
            "encourage_mission",
            "permission_file",
            "ali_app",
            "random_coupon",
            "user_phone_info",
            "ext_pay_app_info",
            "sp_pn_cfg_info",
            "customer_service_info",
            "touTiaoApi",
            "about_one_more_icon",
            "alipay",
            "global_config_from_server",
            "wx_abi",
            "inner_app",
            "vm_flag_config",
            "statistic",
            "lock_screen_setting",
            "reward_setting",
            "space_data",
            "app_backup_data",
            "app_info",
            "sign_in_system",
            "USERINFO",
            "abi_config",
            "splashStrategy",
            "obb_config",
            "spUploadApp",
            "vmUpdate",
            "adConfig", "platform",
            "pangolin_intelligent",
            "domain_fetcher",
            "pip_config",
            "ad_client_config",
            "debug_config",
            "cloud_phone",
            "sp_use_app"
    );


    /**
     * A plain HashMap is not thread-safe, so e only touches it while synchronized on the map
     * itself; any other code that uses this public map needs to hold the same lock.
     */
    public static Map<String, SharedPreferences> spCache = new HashMap<>();

    /**
     * Get-or-create under one lock: two threads asking for the same unseen name both receive the
     * single instance stored by whichever entered first, never two separate objects.
     */
    public static SharedPreferences e(Context context, String f) {
        synchronized (spCache) {
            SharedPreferences sp = spCache.get(f);
            if (sp == null) {
                // Using the application context means the cached instance does not keep a
                // reference to the caller's Activity alive.
                sp = context.getApplicationContext().getSharedPreferences(f, Context.MODE_PRIVATE);
                spCache.put(f, sp);
            }
            return sp;
        }
    }

    public static void remove(Context context, String f, String k) {
        // Removal is always applied in the background; there is no synchronous variant.
        e(context, f).edit().remove(k).apply();
    }

    public static int getInt(Context context, String f, String k, int def) {
        return e(context, f).getInt(k, def);
    }

    public static long getLong(Context context, String f, String k, long def) {
        return e(context, f).getLong(k, def);
    }

    /**
     * The primitive result is autoboxed, so the returned Boolean is never null.
     */
    public static Boolean getBoolean(Context context, String f, String k, boolean def) {
        return e(context, f).getBoolean(k, def);
    }

    public static String getString(Context context, String f, String k, String def) {
        return e(context, f).getString(k, def);
    }

    /**
     * Write methods with an async flag take a boolean that picks the write mode (true: apply,
     * false: commit); the overloads without it apply.
     */
    public static void putBoolean(Context context, String f, String k, boolean v, boolean async) {
        write(e(context, f).edit().putBoolean(k, v), async);
    }

    public static void putInt(Context context, String f, String k, int v) {
        putInt(context, f, k, v, true);
    }

    public static void putLong(Context context, String f, String k, long v, boolean async) {
        write(e(context, f).edit().putLong(k, v), async);
    }

    public static void putString(Context context, String f, String k, String v) {
        putString(context, f, k, v, true);
    }

    public static void putBoolean(Context context, String f, String k, boolean v) {
        putBoolean(context, f, k, v, true);
    }

    public static void putFloat(Context context, String f, String k, float v) {
        // Unlike the other write helpers, float writes have no async flag and are always applied.
        e(context, f).edit().putFloat(k, v).apply();
    }

    public static void putInt(Context context, String f, String k, int v, boolean async) {
        write(e(context, f).edit().putInt(k, v), async);
    }

    public static void putLong(Context context, String f, String k, long v) {
        putLong(context, f, k, v, true);
    }

    public static void putString(Context context, String f, String k, String v, boolean async) {
        write(e(context, f).edit().putString(k, v), async);
    }

    /**
     * apply() updates memory at once and queues the disk write without reporting failure; commit()
     * blocks until the write finishes and returns whether it succeeded, a result this method
     * discards.
     */
    private static void write(SharedPreferences.Editor editor, boolean async) {
        if (async) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}

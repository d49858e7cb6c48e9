package com.bravorio.version;

import com.bravorio.fsds.uuu.info.DAI;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.collection.LruCache;

import com.bravorio.fsds.account.AccountCallback;
import com.bravorio.fsds.account.ConfigHolder;
import com.bravorio.fsds.account.GuideActivity;
import com.bravorio.fsds.account.HelloActivity;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.account.PermissionActivity;
import com.bravorio.fsds.account.WebViewActivity;
import com.bravorio.fsds.wra.PMW;
import com.mibelor.maid.PackageChecker;
import com.bravorio.fsds.account.pay.VipPayActivity;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.SpStateNative;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.bravorio.fsds.account.GlobalConfigManager;
import app.config.GlobalConfig;
import phoneinfo.PhoneInfoUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏帮助类
 */
public class GameUtil extends BaseGameUtil {

    /**
     * Static state shared by every caller in the process. None of the methods shown read or write
     * it, so its meaning comes only from the native code that uses it.
     */
    public static long lastUpdateTime;
    public static JSONArray configArray;
    /**
     * Bitmap cache shared across the process. Its type matches the return type of Y0, but nothing
     * shown assigns it, so it may be null until set elsewhere.
     */
    public static LruCache<String, Bitmap> bitmapCache;
    public static int cachedValue;
    /**
     * Monitor object that is never reassigned. No shown method synchronizes on it, so any locking
     * rule is set by code that is not in this class body.
     */
    public static final Object lock = new Object();
    /**
     * Fixed package-name list. Neither this class nor the natives declared here show how it is
     * used, so keep the order and the entries as they are.
     */
    public static final String[] vendorServicePackages = {"com.xiaomi.gamecenter.sdk.service", "com.meizu.gamecenter.service",
            "com.huawei.hwid", "com.google.android.gsf", "com.google.android.gms", "com.google.android.gsf.login",
            "com.google.android.backuptransport", "com.google.android.backup",
            "com.google.android.gms.policy_sidecar_o", "com.google.android.instantapps.supervisor"};
    public static final String[] pluginPackages = {"com.wolf.plugin"};
    /**
     * Some entries also appear in vendorServicePackages. The overlap is kept as is, so removing an
     * entry from one list does not remove it from the other.
     */
    public static final String[] googlePackages = {"com.google.android.play.games", "com.android.vending", "com.google.android.gms",
            "com.google.android.gsf", "com.google.android.gsf.login", "com.google.android.backuptransport",
            "com.google.android.backup", "com.google.android.gms.policy_sidecar_o",
            "com.google.android.instantapps.supervisor", "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn"};
    public static final String[] socialAppPackages = {"com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqqi",
            "com.tencent.qqlite", "com.immomo.momo", "com.taobao.taobao", "com.smile.gifmaker",
            "com.anansimobile.city_ar", "com.mobike.mobikeapp", "com.soft.blued", "com.sdu.didi.psnger",
            "com.p1.mobile.putong", "com.whatsapp", "com.taobao.qianniu", "com.lingchat.lc", "com.baidu.netdisk",
            "com.qiyi.video", "com.sdu.didi.gsui", "com.alibaba.android.rimet", "jp.naver.line.android",
            "com.ztgame.bob", "com.facebook.katana", "com.yuedong.sport", "com.tvmining.yao8"};
    /**
     * Arrays.asList returns a fixed-size list. Calling add or remove on it throws
     * UnsupportedOperationException, even though the field is public.
     */
    public static final List<String> specialModels = Arrays.asList(new String[]{"ZUK Z2131"});
    /**
     * Some entries start with "." and would be resolved against a package. One entry joins several
     * class names with "|". Any code that reads this list must split and resolve these itself.
     */
    public static final String[] loginActivities = {"com.facebook.FacebookActivity",
            "com.twitter.sdk.android.core.identity.OAuthActivity",
            "com.evernote.client.android.login.EvernoteLoginActivity", ".wxapi.WXEntryActivity",
            ".login.QQSSOActivity|com.tencent.tauth.AuthActivity|.login.QQAuthActivity|com.tencent.connect.common.AssistActivity",
            ".ResultActivity", "com.weibo.game.sdk.core.SinaGameSDKActivity"};
    public static final String[] loginPackages = {"com.facebook.katana", "com.twitter.android", "com.evernote", "com.tencent.mm",
            "com.tencent.mobileqq", "com.taobao.taobao", "com.sina.weibo"};
    public static final String[] externalAppPackages = {"com.facebook.katana", "com.twitter.android", "com.evernote", "com.tencent.mm",
            "com.tencent.mobileqq", "com.taobao.taobao", "com.sina.weibo", "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn", "com.google.android.play.games", "com.android.vending"};
    public static final String[] messengerPackages = {"com.tencent.mm", "com.tencent.mobileqq", "com.facebook.katana", "com.whatsapp"};
    /**
     * The names come from Class.getName(), so they stay correct when these activities are renamed
     * or moved.
     */
    public static final String[] activityClassNames = {GuideActivity.class.getName(), LauncherActivity.class.getName(),
            MainActivity.class.getName(), PermissionActivity.class.getName()};
    // 静态单例模式
    public static GameUtil instance = null;
    /**
     * A plain HashMap, not a synchronized one. Access from more than one thread needs outside
     * locking.
     */
    public static Map<String, Bitmap> bitmapMap = new HashMap<>();
    public static boolean globalFlag = false;
    public static Map<String, List<String>> packageListMap = new HashMap<>();
    /**
     * Starts as null, unlike the maps above. Callers must check for null before reading it.
     */
    public static Map<String, Boolean> stateMap = null;
    public static ConfigHolder configHolder = null;
    public static ApplicationInfo applicationInfo = null;
    public static String cachedText = "";
    public static long timestamp = 0L;
    /**
     * -1 is the initial value, meaning no index has been set yet.
     */
    public static int cachedIndex = -1;
    public static Map<String, AppInfo> appInfoMap = new HashMap<>();
    public static Map<String, String> stringMap = new HashMap<>();
    /**
     * Per-instance fields. The constructor is private, so an instance can only be created inside
     * this class. x0 also returns a GameUtil.
     */
    public boolean flagEnabled;
    public Context appContext = null;
    public VersionManager settings = null;

    /**
     * Private so no outside code can create an instance. appContext stays null until it is set
     * later, for example through setContext.
     */
    private GameUtil() {
        appContext = null;
        settings = VersionManager.getInstance();
    }

    /**
     * Disables HelloActivity only while it is in the default or enabled state. It does nothing if
     * the component is already disabled, or if the user disabled it through the DISABLED_USER
     * state.
     */
    public static void hideHelloActivity(Context context) {
        PackageManager localPackageManager = context.getPackageManager();
        ComponentName localComponentName = new ComponentName(context, HelloActivity.class);
        int state = localPackageManager.getComponentEnabledSetting(localComponentName);
        Log.d("GameUtil", "checkHelloActivityState: componentName=" + localComponentName + ", " + state);
        if ((state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) ||
                (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
            // DONT_KILL_APP keeps the app process alive while the component state changes, so the
            // calling code can keep running.
            localPackageManager.setComponentEnabledSetting(localComponentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * The slide transition is applied only when the context is an Activity. Other contexts start
     * the page without it.
     */
    public static void openWebView(Context context, String clickUrl, String from) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", clickUrl);
        // "from" is added only when it is not empty, so the receiving activity has to allow the
        // extra to be missing.
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    public static native boolean A(Context context, String packageName);

    public static native Bundle A0(Context context, String str, String str2, Intent intent);

    public static native Drawable A1(Context context, String str);

    /**
     * Packages that have a copy in a space other than the first one, from the "pkg_uid" entries
     * of "multi_user_pkgs" (see onAppInstalled), each package once.
     */
    public static ArrayList<String> getPkgList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        for (String entry : getMultiUserEntries(context)) {
            int sep = entry.lastIndexOf('_');
            String pkg = sep > 0 ? entry.substring(0, sep) : entry;
            if (!list.contains(pkg)) {
                list.add(pkg);
            }
        }
        return list;
    }

    /**
     * Icon of an app from its ApplicationInfo; the default app icon when it cannot be loaded.
     */
    public static Drawable getAppIcon(ApplicationInfo applicationInfo, PackageManager packageManager) {
        try {
            return applicationInfo.loadIcon(packageManager);
        } catch (Exception e) {
            Log.e("GameUtil", "getAppIcon: " + e.getMessage());
            return packageManager.getDefaultActivityIcon();
        }
    }

    public static native boolean C(String str);

    public static native ArrayList<String> C0(Context context, boolean isAdd);

    public static native Drawable C1(ResolveInfo resolveInfo, PackageManager packageManager);

    public static native String D(String key);

    public static native SparseArray<String> D0(Context context, boolean flag);

    /**
     * Label of an app from its ApplicationInfo, trimmed; the package name when it has none.
     */
    public static String getAppLabel(ApplicationInfo applicationInfo, PackageManager packageManager) {
        CharSequence label = null;
        try {
            label = applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            Log.e("GameUtil", "getAppLabel: " + e.getMessage());
        }
        return TextUtils.isEmpty(label) ? applicationInfo.packageName : label.toString().trim();
    }

    public static native List<Integer> E0(String str);

    public static native String E1(ResolveInfo resolveInfo, PackageManager packageManager);

    public static native boolean F(Context context);

    /**
     * Path of the apk of an installed app.
     */
    public static String getSourceDir(ApplicationInfo applicationInfo) {
        return applicationInfo != null ? applicationInfo.sourceDir : null;
    }

    public static native String F1(String packageName);

    public static native List<String> G(Context context);

    public static native String G0(PackageInfo packageInfo);

    public static native String G1(Context context);

    public static native String H(Context context, String str);

    public static native int H0(Context context);

    public static native int I(Context context);

    public static native String I0(Context context);

    /**
     * Declared to throw a checked Exception, so callers must catch it or declare it themselves.
     */
    public static native int J(String currentVersion, String minVersion) throws Exception;

    public static native int J0(Context context, String str);

    public static native String L0(int len);

    public static native AppInfo N(Context context, String str, String str2, String str3);

    public static native String N0(Context context, String key);

    public static native void N1(Context context, String str, int i);

    public static native boolean O1(Context context, AccountCallback accountCallback);

    public static native void P(String tip);

    /**
     * Path of the publicly readable apk of an installed app (its source apk when it has no
     * separate public one).
     */
    public static String getApkPath(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return null;
        }
        return applicationInfo.publicSourceDir != null ? applicationInfo.publicSourceDir : applicationInfo.sourceDir;
    }

    public static native boolean P1(Context context, AccountCallback accountCallback, boolean z);

    public static native void Q(Context context, String key, int i);

    public static native String Q0(PackageInfo packageInfo);

    public static native int Q1(String str);

    public static native boolean R(Context context, Intent intent);

    public static native List<String> R0();

    public static native void R1(Context context);

    /**
     * Converts dp to pixels for the display of context, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    public static native void S1(Context context, int i);

    /**
     * Icon bitmap of the app pkg in space uid, as shown on the home grid (see getIconBitmap).
     */
    public static Bitmap getUserIcon(Context context, Drawable drawable, String pkg, int uid) {
        return getIconBitmap(drawable, pkg, uid);
    }

    public static native Bitmap U(Drawable drawable);

    public static native String U0(Context context, String key);

    public static native Bitmap V(Drawable drawable, int width);

    public static native Uri V0(Context context, File file);

    public static native void V1(Context context);

    /**
     * Draws drawable into a bitmap of its own size (96 px square when it has none). The bitmap is
     * cached per package and space uid in bitmapMap, so the same icon is drawn only once.
     */
    public static Bitmap getIconBitmap(Drawable drawable, String pkg, int uid) {
        String key = pkg + "_" + uid;
        Bitmap cached = bitmapMap.get(key);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        if (pkg != null) {
            bitmapMap.put(key, bitmap);
        }
        return bitmap;
    }

    public static native int W0(Context context, String key);

    public static native void W1(Context context, boolean isStart);

    public static native Bitmap X(Drawable drawable, String key, int x, int y);

    /**
     * The VIP purchase page that the ad-to-pay buttons open. Marked NonNull, so callers may skip
     * the null check on the returned Intent.
     */
    @NonNull
    public static Intent getGameIntent(Context context) {
        Intent intent = new Intent(context, VipPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static native void X1(Bitmap bitmap, String path);

    /**
     * Returns a copy of bitmap with count drawn in a red circle at its top-right corner; the
     * bitmap itself when count is 0 or less. Counts above 99 are shown as "99+".
     */
    public static Bitmap drawCountBadge(Bitmap bitmap, int count, Context context) {
        if (bitmap == null || count <= 0) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float radius = Math.min(result.getWidth(), result.getHeight()) / 6f;
        float cx = result.getWidth() - radius;
        float cy = radius;
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(Color.RED);
        canvas.drawCircle(cx, cy, radius, circle);
        String text = count > 99 ? "99+" : String.valueOf(count);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius * (text.length() > 2 ? 0.9f : 1.2f));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2f, textPaint);
        return result;
    }

    /**
     * Process-wide cache of app icon bitmaps (bitmapCache), created on first use with room for an
     * eighth of the memory the VM may use, counted in kilobytes.
     */
    public static LruCache<String, Bitmap> getIconCache() {
        if (bitmapCache == null) {
            synchronized (lock) {
                if (bitmapCache == null) {
                    int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
                    bitmapCache = new LruCache<String, Bitmap>(maxKb) {
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            return value.getByteCount() / 1024;
                        }
                    };
                }
            }
        }
        return bitmapCache;
    }

    public static native void Y1(Context context, String key, int levelIndex);

    public static native Bitmap Z(Bitmap bitmap, int cornerRadiusPixels, Context context);

    public static native void Z1(Context context, String key, String str);

    public static native void a(Context context, long value);

    public static native int a0(Context context, String key);

    public static native void a2(boolean pointSwitcher);

    public static native void b(GameUtil gameUtil, Context context, PMW pmw, int i, int i2);

    public static native int b0(Context context, String key, boolean z);

    public static native void b2(boolean isCV);

    public static native void c(GameUtil gameUtil, Context context, Runnable runnable);

    public static native String c0(Context context, String key);

    public static native void c1(Context context);

    public static native void d(Context context);

    public static native String d0(Context context, String key, boolean z);

    public static native boolean d1(Context context, String str);

    public static native int d2(Context context, String str);

    /**
     * Sends action to this app's receivers as a broadcast limited to this package, with the
     * extras of intent and "from" (when not empty). Returns the extras that were sent.
     */
    public static Bundle e(Context context, String action, String from, Intent intent) {
        Intent broadcast = new Intent(action);
        broadcast.setPackage(context.getPackageName());
        if (intent != null && intent.getExtras() != null) {
            broadcast.putExtras(intent.getExtras());
        }
        if (!TextUtils.isEmpty(from)) {
            broadcast.putExtra("from", from);
        }
        context.sendBroadcast(broadcast);
        return broadcast.getExtras() != null ? broadcast.getExtras() : new Bundle();
    }

    public static native String e0(Context context, String key);

    public static native boolean e1(Context context, String str);

    public static native int e2(String name);

    /**
     * Writes tip to the debug log under the tag "GameUtil".
     */
    public static void f(String tip) {
        Log.d("GameUtil", tip);
    }

    public static native int f0(Context context, String key);

    public static native boolean f1(Context context, String str);

    public static native String g0(Context context, String key);

    public static native boolean g1(Context context, String str, boolean z);

    public static native String getAppRootDir(Context context);

    public static native long getFreeSpace(File file);

    public static native String h0(Context context, String key);

    public static native boolean h1(String str);

    public static native void h2(Activity activity);

    public static native String i0(Context context, String str);

    public static native boolean i1(int i);

    /**
     * Opens the home screen (MainActivity) with the entries of map as extras; values other than
     * Boolean, Integer, Long and String are passed as their text.
     */
    public static void toMainActivity(Activity activity, Map<String, Object> map) {
        Intent intent = new Intent(activity, com.bravorio.fsds.ui.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        putExtras(intent, map);
        activity.startActivity(intent);
    }

    private static void putExtras(Intent intent, Map<String, Object> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(entry.getKey(), (Long) value);
            } else if (value != null) {
                intent.putExtra(entry.getKey(), String.valueOf(value));
            }
        }
    }

    public static native String j0(String str);

    /**
     * Requires API 23 (Android M) or higher. Callers must check Build.VERSION before calling it on
     * older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static native boolean j1(Context context);

    public static native void j2(Context context);

    public static native PackageInfo k0(Context context, String str);

    public static native boolean k1();

    public static native List<String> l0(Context context, String str);

    public static native boolean l1(Context context, String str);

    public static native String m0(Context context, String str, int i);

    public static native boolean m1(Context context, String packageName);

    public static native Bitmap n0(Drawable drawable);

    public static native boolean n1(Context context, int length);

    public static native Bitmap o0(Context context, String path);

    public static native boolean o1(String apn);

    public static native void q(Context context);

    public static native boolean q1();

    public static native void r(ImageView imageView, boolean flagEnabled);

    public static native String r0(Context context, String str, String str2, String str3);

    public static native boolean r1(String str);

    public static native void s(Context context, List<AppInfo> infos);

    public static native boolean s1(Context context, String str);

    /**
     * Saves the version of the resource named key (see getConfigValue).
     */
    public static void saveVersionToFileByKey(Context context, String key, String str) {
        context.getSharedPreferences("res_version", Context.MODE_PRIVATE).edit().putString(key, str).apply();
    }

    public static native void t(Context context, List<AppInfo> infos);

    public static native Bundle t0(Context context, String action, String str, Intent intent);

    public static native void t1(Context context);

    public static native void u(Context context, List<AppInfo> infos, boolean useIcon);

    public static native Bundle u0(Context context, String str, String str2, Intent intent, boolean z);

    public static native void u1(Context context, long value);

    public static native String v0(Context context, String str);

    /**
     * Private instance native. The static b takes a GameUtil and the same arguments, and may be
     * its entry point from outside the class.
     */
    private native void v1(Context context, PMW pmw, int i, int i2);

    private native void w1(Context context, Runnable runnable);

    public static GameUtil getInstance() {
        if (instance == null) {
            synchronized (GameUtil.class) {
                if (instance == null) {
                    instance = new GameUtil();
                }
            }
        }
        return instance;
    }

    public static native Drawable x1(Context context, String packageName);

    /**
     * Label of the installed app packageName; the package name when it is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return getAppLabel(pm.getApplicationInfo(packageName, 0), pm);
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static native boolean z(Context context, AccountCallback accountCallback);

    public static native int z0(Context context, String key);

    public static native boolean z1(Context context, String str);

    public native void E(Context context);

    public native boolean H1(Context context, String str, int i);

    public native int I1();

    /**
     * Returns a new bitmap of the size of base with overlay drawn over it, scaled to the same
     * size.
     */
    public Bitmap combineBitmaps(Bitmap base, Bitmap overlay) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        android.graphics.Rect dst = new android.graphics.Rect(0, 0, base.getWidth(), base.getHeight());
        canvas.drawBitmap(overlay, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public native void K(File file, File file2) throws Exception;

    /**
     * Fields that identify the device and this app in a request: aid, pkg, model, brand, api and
     * release. Callers add the fields of their own request.
     */
    public JSONObject getBaseRequestInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("aid", PhoneInfoUser.getAid(context));
            json.put("pkg", context.getPackageName());
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("api", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public native Bitmap K1(Bitmap bitmap, Bitmap bitmap2, Integer value);

    public native boolean L(String key);

    public native void L1(String str, String str2, boolean z);

    public native boolean M(String str, String str2);

    public native String M0(Context context);

    public native boolean M1();

    public final native void O(Context context, int what, boolean update, String str);

    public native String O0(Context context);

    public final native int S0(String text, Paint paint);

    public native int T0(String text, Paint paint);

    public native void T1(Context context);

    public native int U1();

    public native boolean Z0(Context context);

    public native boolean a1(Context context);

    public final native boolean b1(String str);

    public native void c2(GameCallback callback);

    /**
     * MD5 of the file at path as 32 lower-case hex digits; null when it cannot be read.
     */
    public String computeFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("GameUtil", "computeFileMd5: " + e.getMessage());
            return null;
        }
    }

    public native void f2(Context context);

    public final native boolean g(Context context, String key, String str, boolean z);

    /**
     * Main channel id of this apk.
     */
    public int getApkMainCh() {
        return DualaidApkInfoUser.getMainChId(getContext());
    }

    /**
     * Sub channel id of this apk.
     */
    public int getApkSubCh() {
        return DualaidApkInfoUser.getSubChId(getContext());
    }

    public native int getCompVersion();

    /**
     * The context set by setContext, or the application context when none was set.
     */
    public Context getContext() {
        return appContext != null ? appContext : GlobalConfig.getAppContext();
    }

    public native String getInfoFromFile(Context context, String str);

    /** Version of the engine component (OTA version) of this install (DAI). */
    public int getOTAVersion() {
        return com.bravorio.fsds.uuu.info.DAI.getOTAVersion(getContext());
    }

    /** Total memory of the device as text, e.g. "3.72GB" (PhoneInfoUser.getMemory). */
    public String getTotalMemory() {
        return PhoneInfoUser.getMemory(false);
    }

    public final native boolean h(Context context, String key, String str, boolean z);

    public final native boolean i(Context context, String key, int i, boolean z);

    public native boolean isTop(Context context);

    @Deprecated
    public native void j(Context context);

    public native void k(Context context, int i);

    public native void k2(Context context);

    public native void l(Context context, AccountCallback accountCallback);

    public final native void l2(Context context, boolean z);

    public native void m(Context context, AccountCallback accountCallback, boolean z);

    public native void m2(Context context, Runnable runnable);

    /**
     * Adds the fields that every account request carries besides its own: rid (when there is
     * one), cqid and uqid (when known) and the A/B branch. Returns jsonObject.
     */
    public JSONObject appendCommonParams(Context context, JSONObject jsonObject) {
        try {
            String rid = SpStateNative.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid)) {
                jsonObject.put("rid", rid);
            }
            String cqid = getCqid(context);
            if (cqid != null) {
                jsonObject.put("cqid", cqid);
            }
            String uqid = getUqID(context);
            if (uqid != null) {
                jsonObject.put("uqid", uqid);
            }
            int abBranch = GlobalConfig.getDefaultStyle(context);
            jsonObject.put("ab_branch", abBranch);
            jsonObject.put("abName", GlobalConfig.getDefKey(abBranch));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public final native void n2(Context context, PMW pmw, int i, int i2);

    public native boolean o(String key, Context context);

    public final native void p(Context context);

    public native String p0(Context context);

    public native boolean p1(Context context, String str);

    public native String q0(Context context, String key);

    public native String s0(String str);

    /**
     * Keeps the application context of context; a null context keeps the one already set.
     */
    public void setContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public native void v(Context context, String str);

    public native void w(Context context, String key, int i);

    public native String w0(String str);

    public native void x(Context context, String key, int i, boolean z);

    public native void y(Context context);

    public native String y0(Context context);

    /** Set while AddGameActivity is showing. */
    private static volatile boolean addGamePageShowing;
    /** Set while AboutActivity is showing. */
    private static volatile boolean activityVisible;
    /** Set once initialize has run in this process. */
    private static volatile boolean initialized;

    /**
     * Start-up of the main process (CP): the shared GameUtil and its VersionManager ("settings")
     * get the application context (see initialize).
     */
    public static void initSettings(Context context) {
        getInstance().initialize(context);
    }

    /**
     * Gives this GameUtil and VersionManager the application context; isInitialized is true
     * afterwards.
     */
    public void initialize(Context context) {
        setContext(context);
        settings.setContext(getContext());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Path of the installed apk of pkg; null when pkg is not installed.
     */
    public static String getApkPath(String pkg) {
        return getApkPath(getInstance().getContext(), pkg);
    }

    /**
     * Path of the installed apk of pkg; null when pkg is not installed.
     */
    public static String getApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            Log.d("GameUtil", "getApkPath: " + pkg + " not installed");
            return null;
        }
    }

    /**
     * Path recorded as "savepath" when pkg is added to a list from its installed apk (see
     * getApkPath).
     */
    public String getSavePath(String pkg) {
        return getApkPath(getContext(), pkg);
    }

    /**
     * Copies the installed apk of pkg to the path that VersionManager keeps for its package
     * (VersionManager.getApkPath) unless a copy is already there.
     */
    public void handleInstalledPackage(String pkg) {
        String source = getApkPath(getContext(), pkg);
        String target = settings.getApkPath(pkg);
        if (source == null || target == null || new File(target).exists()) {
            return;
        }
        File targetFile = new File(target);
        File parent = targetFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source);
             java.io.OutputStream out = new java.io.FileOutputStream(targetFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e("GameUtil", "handleInstalledPackage: " + e.getMessage());
            targetFile.delete();
        }
    }

    /**
     * Makes sure the directories exist that VersionManager writes into when it adds pkg to the
     * list of space userId: the icon and the config directory under its data root.
     */
    public static void prepareLocalPkg(Context context, String pkg, int userId) {
        VersionManager vm = VersionManager.getInstance();
        if (vm.context == null) {
            vm.setContext(context);
        }
        String root = vm.getDataRootPath();
        new File(root + "game_res/3rd/icon/").mkdirs();
        new File(vm.getCfgRootPathDefault() + "game_res/3rd/config/").mkdirs();
        Log.d("GameUtil", "prepareLocalPkg: " + pkg + ", uid = " + userId);
    }

    /**
     * True when path is an apk file that Android can read.
     */
    public static boolean checkApkFile(Context context, String path) {
        return path != null && new File(path).isFile()
                && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * True when the file at path exists and is not empty.
     */
    public static boolean isApkReady(String path) {
        return !TextUtils.isEmpty(path) && new File(path).length() > 0;
    }

    /**
     * The packages handled through the Zhuoyitong service. This build carries no list of them,
     * so no package is one.
     */
    public static boolean isZhuoyitongPkg(String pkg) {
        return false;
    }

    /**
     * True when pkg is installed as a system app.
     */
    public static boolean isSystemApp(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Records that pkg was added in space uid: for a space other than the first, "pkg_uid" joins
     * the "multi_user_pkgs" list and "pkg_uid_added" is set (VersionManager.removeMultiUserEntry
     * undoes both).
     */
    public void onAppInstalled(Context context, String pkg, int uid) {
        if (uid == 0 || TextUtils.isEmpty(pkg)) {
            return;
        }
        String entry = pkg + "_" + uid;
        List<String> entries = getMultiUserEntries(context);
        if (!entries.contains(entry)) {
            entries.add(entry);
            SpM.putString(context, "ext_app_info", "multi_user_pkgs", TextUtils.join(";", entries));
        }
        SpM.putBoolean(context, "ext_app_info", entry + "_added", true);
    }

    /**
     * Number of WeChat copies: the one in the first space plus those in other spaces.
     */
    public static int getWechatCount(Context context) {
        return countCopies(context, "com.tencent.mm");
    }

    /**
     * True when pkg has copies in more than one space.
     */
    public static boolean hasMultipleSpaces(Context context, String pkg) {
        return countCopies(context, pkg) > 1;
    }

    /**
     * Copies of pkg: one when it is in the app list of the first space, plus one for each other
     * space that "multi_user_pkgs" names it in.
     */
    private static int countCopies(Context context, String pkg) {
        int count = VersionManager.getInstance().existsInAppList(pkg, -1, -1, 0) ? 1 : 0;
        for (String entry : getMultiUserEntries(context)) {
            if (entry.startsWith(pkg + "_")) {
                count++;
            }
        }
        return count;
    }

    private static List<String> getMultiUserEntries(Context context) {
        List<String> entries = new ArrayList<>();
        String value = SpM.getString(context, "ext_app_info", "multi_user_pkgs", "");
        if (!TextUtils.isEmpty(value)) {
            for (String entry : value.split(";")) {
                if (!TextUtils.isEmpty(entry)) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /**
     * cqid that the server gave this user (user info header); null when there is none.
     */
    public String getCqid(Context context) {
        String cqid = GlobalConfigManager.getRealCqid();
        return TextUtils.isEmpty(cqid) ? null : cqid;
    }

    /**
     * sgid sent with the activity icon request. Nothing in this build assigns one, so there is
     * none and the request goes without it.
     */
    public String getSgid(Context context) {
        return null;
    }

    /**
     * MD5 of this app's signing certificate as 32 lower-case hex digits; "" when it cannot be
     * read.
     */
    public String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(info.signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("GameUtil", "getSign: " + e.getMessage());
            return "";
        }
    }

    /**
     * Version of the downloaded jar name, as PackageChecker reads it.
     */
    public int getJarVersion(String name) {
        return PackageChecker.getJarVersion(getContext(), name);
    }

    /**
     * Version saved for the resource named key by saveVersionToFileByKey; "-1" when none is
     * saved.
     */
    public String getConfigValue(String key) {
        return getContext().getSharedPreferences("res_version", Context.MODE_PRIVATE).getString(key, "-1");
    }

    public static void setAddGamePageShowing(boolean showing) {
        addGamePageShowing = showing;
    }

    public static void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    /**
     * True while another page of the app (the add-game page or the about page) is in front.
     */
    public static boolean isGoingToOtherPage() {
        return addGamePageShowing || activityVisible;
    }

    /**
     * Opens the VIP purchase page.
     */
    public static void openVipPage(Activity activity) {
        activity.startActivity(new Intent(activity, VipPayActivity.class));
    }

    /**
     * Opens the VIP purchase page (see openVipPage).
     */
    public static void startVipActivity(Activity activity) {
        openVipPage(activity);
    }

    /**
     * Whether the introduction is skipped for this user. This build has no setting that skips it.
     */
    public static boolean skipIntroduction(Context context) {
        return false;
    }

    /**
     * Whether a clone's process is started ahead of its launch animation. The virtual-app stand-in
     * of this build starts apps directly, so nothing is preloaded.
     */
    public static boolean isPreloadEnabled() {
        return false;
    }

    /**
     * Whether the recommended list is refreshed after an import finished. This build has no
     * setting that turns it on.
     */
    public static boolean isRefreshRecommEnabled() {
        return false;
    }

    /**
     * Directory of the download-guide resource key: game_res/3rd/guide/<key>/ under the resource
     * directory of VersionManager; "" while it has not been downloaded.
     */
    public static String getGuidePath(Context context, String key) {
        File dir = new File(VersionManager.getResDir(context) + "game_res/3rd/guide/" + key);
        return dir.isDirectory() ? dir.getAbsolutePath() : "";
    }

    /**
     * Image shown by the download guide of key, inside its guide directory.
     */
    public static String getImagePath(String key) {
        return VersionManager.getResDir(getInstance().getContext()) + "game_res/3rd/guide/" + key + "/guide.png";
    }

    private static long lastClickTime;

    /**
     * True when pkg is installed.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        return isAppInstalled(context, pkg, false);
    }

    /**
     * True when pkg is installed and, if mustBeEnabled is set, not disabled.
     */
    public static boolean isAppInstalled(Context context, String pkg, boolean mustBeEnabled) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return !mustBeEnabled || info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when pkg is installed (see isAppInstalled).
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        return isAppInstalled(context, pkg);
    }

    /**
     * True when pkg is installed (see isAppInstalled).
     */
    public static boolean isInstalled(Context context, String pkg) {
        return isAppInstalled(context, pkg);
    }

    /**
     * True when pkg is installed and, if mustBeEnabled is set, enabled (see isAppInstalled).
     */
    public static boolean isPackageAvailable(Context context, String pkg, boolean mustBeEnabled) {
        return isAppInstalled(context, pkg, mustBeEnabled);
    }

    /**
     * versionCode of the apk file at apkPath; 0 when it cannot be read.
     */
    public static int getApkVersion(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return 0;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null ? info.versionCode : 0;
    }

    /**
     * versionCode of the apk file at path; 0 when it cannot be read (see getApkVersion).
     */
    public static int getApkFileVersionCode(Context context, String path) {
        return getApkVersion(context, path);
    }

    /**
     * versionCode of the installed pkg; 0 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * versionCode of the installed pkg; 0 when it is not installed (see getAppVersionCode).
     */
    public static int getLocalVersion(Context context, String pkg) {
        return getAppVersionCode(context, pkg);
    }

    /**
     * versionCode of the installed pkg; 0 when it is not installed (see getAppVersionCode).
     */
    public static int getVersionCode(Context context, String pkg) {
        return getAppVersionCode(context, pkg);
    }

    /**
     * versionName of the installed pkg; "" when it is not installed or has none.
     */
    public static String getVersionName(Context context, String pkg) {
        try {
            String name = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A time in seconds sent by the server as text; 0 when it is empty or not a number.
     */
    public static int toSeconds(String value) {
        return parseIntSafe(value);
    }

    /**
     * value as an int; 0 when it is empty or not a number.
     */
    public static int parseIntSafe(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows view when visible is set, else removes it from the layout (GONE).
     */
    public static void setVisible(android.view.View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /**
     * True for an 11-digit mainland China mobile number (starts with 1).
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * True when the previous click passed here less than intervalMs ago; the click is recorded
     * either way.
     */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = android.os.SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }

    /**
     * Same check as isFastClick.
     */
    public static boolean isFastDoubleClick(long intervalMs) {
        return isFastClick(intervalMs);
    }

    /**
     * True when some activity can handle intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Opens url inside the app (see openWebView).
     */
    public static void openClickUrl(Context context, String url, String from) {
        openWebView(context, url, from);
    }

    /**
     * Icon of an app (see getAppIcon).
     */
    public static Drawable loadAppIcon(ApplicationInfo info, PackageManager pm) {
        return getAppIcon(info, pm);
    }

    /**
     * Label of an app (see getAppLabel).
     */
    public static String loadAppLabel(ApplicationInfo info, PackageManager pm) {
        return getAppLabel(info, pm);
    }

    /**
     * Label of an app (see getAppLabel).
     */
    public static String getLabelFromInfo(ApplicationInfo info, PackageManager pm) {
        return getAppLabel(info, pm);
    }

    /**
     * Label of the app of packageInfo; its package name when the label cannot be read, "" for
     * null.
     */
    public static String getPackageLabel(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return "";
        }
        Context context = getInstance().getContext();
        if (context == null || packageInfo.applicationInfo == null) {
            return packageInfo.packageName;
        }
        return getAppLabel(packageInfo.applicationInfo, context.getPackageManager());
    }

    /**
     * Icon of the apk file at path; null when it cannot be read.
     */
    public static Drawable getApkIcon(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return getAppIcon(info.applicationInfo, pm);
    }

    /**
     * Directory of the native libraries of the app of packageInfo; null when unknown.
     */
    public static String getNativeLibraryDir(PackageInfo packageInfo) {
        return packageInfo != null && packageInfo.applicationInfo != null
                ? packageInfo.applicationInfo.nativeLibraryDir : null;
    }

    /**
     * Opens the VIP purchase page from any context.
     */
    public static void startVipPage(Context context) {
        Intent intent = new Intent(context, VipPayActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the member (VIP) page (see startVipPage).
     */
    public static void openMemberCenter(Context context) {
        startVipPage(context);
    }

    /**
     * Asks QQ to open the join page of the QQ group whose key is key; false when QQ is not
     * installed.
     */
    public static boolean joinQqGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for the Google Play apps and services listed in googlePackages.
     */
    public static boolean isGpApp(String pkg) {
        return Arrays.asList(googlePackages).contains(pkg);
    }

    /**
     * Package names of the enabled input methods.
     */
    public static ArrayList<String> getInputMethodList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (android.view.inputmethod.InputMethodInfo info : imm.getEnabledInputMethodList()) {
                if (!list.contains(info.getPackageName())) {
                    list.add(info.getPackageName());
                }
            }
        }
        return list;
    }

    /**
     * Whole days, rounded up, from current to endTime (both in seconds, as text); 0 when the end
     * has passed or a value is not a number.
     */
    public static int getRemainingDays(String current, String endTime) {
        try {
            long diff = Long.parseLong(endTime.trim()) - Long.parseLong(current.trim());
            return diff <= 0 ? 0 : (int) ((diff + 86399) / 86400);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Opens the login page with the entries of map as extras (for example payPreToLogin).
     */
    public static void startLogin(Activity activity, Map<String, Object> map) {
        Intent intent = new Intent(activity, com.bravorio.fsds.account.LoginActivity.class);
        putExtras(intent, map);
        activity.startActivity(intent);
    }

    /**
     * Opens the login page after a payment, with the entries of map as extras (see startLogin).
     */
    public static void startPayLogin(Activity activity, Map<String, Object> map) {
        startLogin(activity, map);
    }

    /**
     * Same as isInitialized.
     */
    public static boolean isReady() {
        return isInitialized();
    }

    /**
     * True once the virtual engine is ready (VL).
     */
    public static boolean isVmInitialized() {
        return com.bravorio.fsds.process.VL.isVmReady();
    }

    /**
     * Version code of this app when it was first installed on the device.
     */
    public static int getOriginVersion(Context context) {
        return DualaidApkInfoUser.getFirstApkVersion(context);
    }

    /**
     * True when the installed pkg is split into several apks.
     */
    public static boolean isMultiApk(Context context, String pkg) {
        try {
            String[] splits = context.getPackageManager().getApplicationInfo(pkg, 0).splitSourceDirs;
            return splits != null && splits.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Set once syncPtData has loaded the app lists of this process. */
    private static volatile boolean ptLoaded;

    /**
     * Called after a free day was granted (the free trial is in force): asks the home grid to
     * refresh, so that the trial state and the VIP badges of the clones are shown anew.
     */
    public static void addFreeDay(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.d("GameUtil", "addFreeDay: trial = " + com.bravorio.fsds.ppp.ali.PU.isFreeTrial(activity));
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.refresh.app"));
    }

    /**
     * True once the app lists (the package table of the spaces) were loaded in this process by
     * syncPtData.
     */
    public static boolean isPtLoaded() {
        return ptLoaded;
    }

    /**
     * Loads the app lists of this process: binds this GameUtil and VersionManager to context and
     * reads the app list of the first space; isPtLoaded is true afterwards.
     */
    public void syncPtData(Context context) {
        initialize(context);
        VersionManager manager = VersionManager.getInstance();
        manager.loadConfig(context);
        manager.getAppList(false);
        ptLoaded = true;
    }

    /**
     * Packages of the other multi-open helper apps that own clones here: the owner package
     * ("ffh" package) of the clones of every space above 0, other than the helper package this
     * app was given ("ext_app_info"/"pkg"). Each package once; unless includeUninstalled is set,
     * only those still installed on the device.
     */
    public static ArrayList<String> getOtherMultiApps(Context context, boolean includeUninstalled) {
        ArrayList<String> list = new ArrayList<>();
        String extPkg = SpM.getString(context, "ext_app_info", "pkg", "");
        int maxUid = UidManager.getMaxUid(context);
        com.galtenor.kxqp.ui.InitialData data = com.galtenor.kxqp.ui.InitialData.getInstance(context);
        for (int uid = 1; uid <= maxUid; uid++) {
            ArrayList<AppInfo> infos = data.getAppInfos(-1, uid);
            if (infos == null) {
                continue;
            }
            for (AppInfo info : infos) {
                String owner = info.getBelongFfhPkg();
                if (TextUtils.isEmpty(owner) || TextUtils.equals(owner, extPkg) || list.contains(owner)) {
                    continue;
                }
                if (includeUninstalled || isAppInstalled(context, owner)) {
                    list.add(owner);
                }
            }
        }
        return list;
    }

    /**
     * Removes the clone pkg from space uid, as a helper app asked: the engine drops it, it leaves
     * the app list of that space and the "multi_user_pkgs" record, and the home grid refreshes.
     */
    public static void removeApp(Context context, String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        PMW.getInstance(context).uninstallPackage(uid, pkg);
        VersionManager manager = VersionManager.getInstance();
        if (manager.context == null) {
            manager.setContext(context);
        }
        manager.removeAppEntry(pkg, uid, true);
        manager.removeMultiUserEntry(context, pkg, uid);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
    }

    /**
     * Space uids in which the helper app ffhPkg may not add clones, joined by ";": a space whose
     * first clone is marked unsafe or belongs to another helper package. null when there is none.
     */
    public static String getUidCannotAddMulti(Context context, String ffhPkg) {
        int maxUid = UidManager.getMaxUid(context);
        List<String> uids = new ArrayList<>();
        com.galtenor.kxqp.ui.InitialData data = com.galtenor.kxqp.ui.InitialData.getInstance(context);
        for (int uid = 1; uid <= maxUid; uid++) {
            ArrayList<AppInfo> infos = data.getAppInfos(-1, uid);
            if (infos == null || infos.isEmpty()) {
                continue;
            }
            AppInfo first = infos.get(0);
            String owner = first.getBelongFfhPkg();
            boolean otherOwner = owner != null && ffhPkg != null && !TextUtils.equals(owner, ffhPkg);
            if (!first.getSafe() || otherOwner) {
                uids.add(String.valueOf(uid));
            }
        }
        return uids.isEmpty() ? null : TextUtils.join(";", uids);
    }

    /**
     * Whether the engine's package manager (PMW) answers for the clones, so that package data of
     * a clone is read from it: true once the virtual engine is ready.
     */
    public static boolean isSupportWrapper() {
        return isVmInitialized();
    }

    /**
     * Serial of the installed package pkg: MD5 of its signing certificate as 32 lower-case hex
     * digits; "" when it cannot be read.
     */
    public static String getSn(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(info.signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("GameUtil", "getSn: " + e.getMessage());
            return "";
        }
    }

    /**
     * True while an app is being added to a space (AppInstaller adds one app at a time), so the
     * apk at path cannot be started yet.
     */
    public static boolean isInstalling(String path) {
        return !TextUtils.isEmpty(path) && AppInstaller.isAdding;
    }

    /**
     * Whether 64-bit (arm64) apps can run in this process: the process itself is 64-bit and the
     * virtual engine is ready.
     */
    public static boolean isArm64Ready() {
        return android.os.Process.is64Bit() && isVmInitialized();
    }

    /**
     * Removes from list what cannot be added as a clone: empty entries, this app, the Google,
     * vendor-service and plugin packages, input methods, and apps no longer installed.
     */
    public static void filterGames(Context context, List<AppInfo> list) {
        if (list == null) {
            return;
        }
        List<String> excluded = new ArrayList<>();
        excluded.addAll(Arrays.asList(googlePackages));
        excluded.addAll(Arrays.asList(vendorServicePackages));
        excluded.addAll(Arrays.asList(pluginPackages));
        excluded.addAll(getInputMethodList(context));
        excluded.add(context.getPackageName());
        java.util.Iterator<AppInfo> it = list.iterator();
        while (it.hasNext()) {
            AppInfo info = it.next();
            if (info == null || TextUtils.isEmpty(info.packageName) || excluded.contains(info.packageName)
                    || !isAppInstalled(context, info.packageName)) {
                it.remove();
            }
        }
    }

    /**
     * The recommended apps to show: none while the user has turned personalised content off
     * ("app_info"/"privacy_setting_status"), else list filtered as by filterGames.
     */
    public static void filterRecommendGames(Context context, List<AppInfo> list) {
        if (list == null) {
            return;
        }
        if (!SpM.getBoolean(context, "app_info", "privacy_setting_status", true).booleanValue()) {
            list.clear();
            return;
        }
        filterGames(context, list);
    }

    /**
     * Hands the Alipay parameter that the server returned for an order (an "alipays://" link) to
     * Alipay; false when it is empty or nothing can open it.
     */
    public static boolean launchAlipay(Activity activity, String param) {
        if (activity == null || TextUtils.isEmpty(param)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("GameUtil", "launchAlipay: " + e.getMessage());
            return false;
        }
    }

    /**
     * Bitmap of an icon as the home grid keeps it (drawn at its own size, see getIconBitmap),
     * not cached.
     */
    public static Bitmap processIcon(Drawable drawable) {
        return getIconBitmap(drawable, null, 0);
    }

    /**
     * Called before a request that needs the network: makes sure the shared GameUtil has the
     * application context.
     */
    public static void prepareEnv() {
        GameUtil util = getInstance();
        if (util.appContext == null) {
            util.setContext(GlobalConfig.getAppContext());
        }
    }

    /** Same as prepareEnv. */
    public static void prepareNetworkCheck() {
        prepareEnv();
    }

    /** Same as prepareEnv. */
    public static void checkGameState() {
        prepareEnv();
    }

    /**
     * Whether the engine features (running processes, package data of clones) are available:
     * true once the virtual engine is ready.
     */
    public static boolean isFeatureSupported() {
        return isVmInitialized();
    }

    /**
     * Records that the download of pkg (kind type) was prepared (finished false) or done
     * (finished true), with the time, in "app_download".
     */
    public void recordDownload(Context context, String pkg, int type, boolean finished) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        SpM.putInt(context, "app_download", pkg + "_type", type);
        SpM.putBoolean(context, "app_download", pkg + "_finished", finished);
        SpM.putLong(context, "app_download", pkg + "_time", System.currentTimeMillis());
    }

    /**
     * After a free trial was granted: forgets the cached per-app states (stateMap) and asks the
     * home grid to refresh.
     */
    public static void resetState(Context context) {
        stateMap = null;
        if (context != null) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
        }
    }

    /** True for a build that installs apps from local apk files (BuildFlags.useLocalApk). */
    public static boolean isLocalMode() {
        return com.bravorio.fsds.account.BuildFlags.useLocalApk();
    }

    /**
     * Where an update of the apk of pkg is placed: update/&lt;pkg&gt;.apk under the apk directory
     * (VersionManager.getApkDir).
     */
    public static String getUpdateApkPath(Context context, String pkg) {
        return VersionManager.getApkDir(context) + File.separator + "update" + File.separator + pkg + ".apk";
    }

    /**
     * Adds the app of appInfo again to its space (repair or update): from the update apk when one
     * of that package is there (getUpdateApkPath), else from the installed app. True on success.
     */
    public static boolean installApk(Context context, AppInfo appInfo) {
        if (context == null || appInfo == null) {
            return false;
        }
        String pkg = appInfo.getPackageName();
        String update = getUpdateApkPath(context, pkg);
        PackageInfo info = checkApkFile(context, update)
                ? context.getPackageManager().getPackageArchiveInfo(update, 0) : null;
        if (info != null && TextUtils.equals(info.packageName, pkg)) {
            return AppInstaller.getInstance().install(context, update, false, appInfo.getUid(), false,
                    false, false, false, false, true, false);
        }
        return AppInstaller.install(context, pkg, appInfo.getUid());
    }

    /**
     * A notice or activity notification (type ContentType.TYPE_NOTICE / TYPE_ACTIVITY) number
     * index was opened: counted as event category 106 like the VIP notification (event 1), with
     * event 2 for a notice and 3 for an activity.
     */
    public static void openNotification(Context context, String type, int index) {
        int eventId = "activity".equals(type) ? 3 : 2;
        com.bravorio.fsds.core.StatisticsManager.getInstance().newEvent().setCategory(106)
                .setEventId(eventId).setSubId(index).countType().send(context);
    }

    /** Icon of an app (see getAppIcon). */
    public static Drawable loadIcon(ApplicationInfo info, PackageManager pm) {
        return getAppIcon(info, pm);
    }

    /** Label of an app (see getAppLabel). */
    public static String loadLabel(ApplicationInfo info, PackageManager pm) {
        return getAppLabel(info, pm);
    }

    /**
     * Asks the launcher to pin a home-screen shortcut that starts the clone of appInfo: it opens
     * MainActivity with a link carrying pkg and uid, which launches the clone. The shortcut shows
     * the clone's name and icon. False when the launcher does not take pinned shortcuts.
     */
    public boolean addShortcut(Context context, AppInfo appInfo) {
        if (context == null || appInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        android.content.pm.ShortcutManager manager = context.getSystemService(android.content.pm.ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return false;
        }
        String pkg = appInfo.getPackageName();
        int uid = appInfo.getUid();
        Uri data = new Uri.Builder().scheme(context.getPackageName()).authority("launch")
                .appendQueryParameter("pkg", pkg).appendQueryParameter("uid", String.valueOf(uid)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        intent.setClass(context, com.bravorio.fsds.ui.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bitmap icon = appInfo.getAppIcon();
        if (icon == null && appInfo.icon != null) {
            icon = getIconBitmap(appInfo.icon, pkg, uid);
        }
        String label = TextUtils.isEmpty(appInfo.getAppName()) ? pkg : appInfo.getAppName();
        android.content.pm.ShortcutInfo.Builder builder = new android.content.pm.ShortcutInfo.Builder(context, pkg + "_" + uid)
                .setShortLabel(label)
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(android.graphics.drawable.Icon.createWithBitmap(icon));
        }
        return manager.requestPinShortcut(builder.build(), null);
    }
}

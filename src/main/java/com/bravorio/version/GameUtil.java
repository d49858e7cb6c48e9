package com.bravorio.version;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import com.bravorio.fsds.account.MainActivity;
import com.bravorio.fsds.account.PermissionActivity;
import com.bravorio.fsds.account.WebViewActivity;
import com.bravorio.fsds.wra.PMW;

import java.io.File;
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
     * The context must be an Activity, because of the cast below. Passing an Application or
     * Service context throws ClassCastException, and this happens after startActivity has already
     * run.
     */
    public static void openWebView(Context context, String clickUrl, String from) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", clickUrl);
        // "from" is added only when it is not empty, so the receiving activity has to allow the
        // extra to be missing.
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        // NEW_TASK lets startActivity work from a context that is not an Activity, but the cast
        // below still requires an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public static native boolean A(Context context, String packageName);

    public static native Bundle A0(Context context, String str, String str2, Intent intent);

    public static native Drawable A1(Context context, String str);

    public static native ArrayList<String> B0(Context context);

    public static native Drawable B1(ApplicationInfo applicationInfo, PackageManager packageManager);

    public static native boolean C(String str);

    public static native ArrayList<String> C0(Context context, boolean isAdd);

    public static native Drawable C1(ResolveInfo resolveInfo, PackageManager packageManager);

    public static native String D(String key);

    public static native SparseArray<String> D0(Context context, boolean flag);

    public static native String D1(ApplicationInfo applicationInfo, PackageManager packageManager);

    public static native List<Integer> E0(String str);

    public static native String E1(ResolveInfo resolveInfo, PackageManager packageManager);

    public static native boolean F(Context context);

    public static native String F0(ApplicationInfo applicationInfo);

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

    public static native String P0(ApplicationInfo applicationInfo);

    public static native boolean P1(Context context, AccountCallback accountCallback, boolean z);

    public static native void Q(Context context, String key, int i);

    public static native String Q0(PackageInfo packageInfo);

    public static native int Q1(String str);

    public static native boolean R(Context context, Intent intent);

    public static native List<String> R0();

    public static native void R1(Context context);

    public static native int S(Context context, float value);

    public static native void S1(Context context, int i);

    public static native Bitmap T(Context context, Drawable drawable, String message, int x);

    public static native Bitmap U(Drawable drawable);

    public static native String U0(Context context, String key);

    public static native Bitmap V(Drawable drawable, int width);

    public static native Uri V0(Context context, File file);

    public static native void V1(Context context);

    public static native Bitmap W(Drawable drawable, String key, int x);

    public static native int W0(Context context, String key);

    public static native void W1(Context context, boolean isStart);

    public static native Bitmap X(Drawable drawable, String key, int x, int y);

    /**
     * Marked NonNull, so callers may skip the null check on the returned Intent.
     */
    @NonNull
    public static native Intent X0(Context context);

    public static native void X1(Bitmap bitmap, String path);

    public static native Bitmap Y(Bitmap bitmap, int scale, Context context);

    public static native LruCache<String, Bitmap> Y0();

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

    public static native Bundle e(Context context, String str, String str2, Intent intent);

    public static native String e0(Context context, String key);

    public static native boolean e1(Context context, String str);

    public static native int e2(String name);

    public static native void f(String tip);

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

    public static native void i2(Activity activity, Map<String, Object> map);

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

    public static native void saveVersionToFileByKey(Context context, String key, String str);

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

    public static native GameUtil x0();

    public static native Drawable x1(Context context, String packageName);

    public static native String y1(Context context, String packageName);

    public static native boolean z(Context context, AccountCallback accountCallback);

    public static native int z0(Context context, String key);

    public static native boolean z1(Context context, String str);

    public native void E(Context context);

    public native boolean H1(Context context, String str, int i);

    public native int I1();

    public native Bitmap J1(Bitmap bitmap, Bitmap bitmap2);

    public native void K(File file, File file2) throws Exception;

    public native JSONObject K0(Context context);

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

    public native String computeFileMd5(String str);

    public native void f2(Context context);

    public final native boolean g(Context context, String key, String str, boolean z);

    public native int getApkMainCh();

    public native int getApkSubCh();

    public native int getCompVersion();

    public native Context getContext();

    public native String getInfoFromFile(Context context, String str);

    public native int getOTAVersion();

    public native String getTotalMemory();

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

    public native JSONObject n(Context context, JSONObject jsonObject);

    public final native void n2(Context context, PMW pmw, int i, int i2);

    public native boolean o(String key, Context context);

    public final native void p(Context context);

    public native String p0(Context context);

    public native boolean p1(Context context, String str);

    public native String q0(Context context, String key);

    public native String s0(String str);

    public native void setContext(Context context);

    public native void v(Context context, String str);

    public native void w(Context context, String key, int i);

    public native String w0(String str);

    public native void x(Context context, String key, int i, boolean z);

    public native void y(Context context);

    public native String y0(Context context);
}

/*
 * Static helpers for the About page and its debug tools, with most work done in native methods. In
 * Java, init resets the float holder and both timestamps, and buildRecordSpan wraps
 * CommonData.GOV_BEIAN_URL in a tappable RecordLinkSpan. handleVersionClicks opens
 * DebugMenuActivity, while handleLogoClicks, and handleTopClicks through it, shows the ad-debug
 * dialog; its AdDebugToggleListener flips the "user_phone_info"/"ad_debug" preference that
 * getAdDebugEnabled reads. isAppInfoAllowed reports whether the build is debuggable, and
 * showAppInfo lists an AppEntry's stored fields in an AlertDialog. The static fields are shared by
 * every caller.
 */
package com.bravorio.fsds.uuu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.android.tools.DebugMenuActivity;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.FloatViewHolder;
import com.bravorio.fsds.common.SpM;
import com.galtenor.kxqp.util.CommonData;
import com.bravorio.fsds.account.ItemInfo;
import com.bravorio.fsds.account.LoadingDialog;

import java.io.File;

public class ATFU {

    /**
     * Static, so shared across every context; init sets both times to 0 and the holder to null.
     */
    public static long lastCheckTime;
    public static long lastShowTime;
    public static FloatViewHolder floatHolder;

    public static native void installFromPath(Context context, String path);

    /** Process start (after the privacy consent): the debug float and its timestamps start empty. */
    public static void init(Context context) {
        lastCheckTime = 0L;
        lastShowTime = 0L;
        floatHolder = null;
    }

    public static native String buildDialogTitle(Context context, ItemInfo item);

    public static native String getDeviceInfo(Context context);

    /** The record (beian) link of the About page: the lookup site's address, tappable. */
    public static SpannableString buildRecordSpan(Context context) {
        // The shown text is the same address that RecordLinkSpan.onClick opens.
        SpannableString span = new SpannableString(CommonData.GOV_BEIAN_URL);
        // The span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text later inserted at
        // either edge out of the link.
        span.setSpan(new RecordLinkSpan(context), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static native String formatText(Context context, String text, int style);

    public static native String getAppVersion(Context context);

    public static native StringBuilder buildLogBuilder(Context context);

    public static native String getTimestamp();

    public static native String getApkPath(ApplicationInfo applicationInfo);

    public static native View createFloatView(Context context);

    public static native void installApkFile(Context context, File apkFile);

    public static native void showLoading(LoadingDialog loadingDialog, Context context);

    public static native void startDownload(Context context, ItemInfo item, LoadingDialog loadingDialog);

    public static native boolean isValidApk(File file);

    public static native void resetState(Context context);

    public static native boolean isFileEmpty(File file);

    public static native void removeView(View view);

    public static native void checkUpdate(Context context);

    public static native void showDialog(Context context);

    public static native void bindViews(View dialogView, Context context, TextView titleView, TextView contentView, View closeButton);

    public static native void writeInfo(StringBuffer builder, Context context, ItemInfo item);

    public static native void saveItem(ItemInfo item, Context context);

    public static native TextView createTitleView(Context context);

    public static native void closeFloat(Context context);

    public static native void refreshView(Context context);

    public static native void dismissDialog(Context context);

    public static native void updateLog(LoadingDialog loadingDialog, Context context, StringBuilder logBuilder);

    public static native TextView createButtonView(Context context);

    public static native void hideLoading(Context context, LoadingDialog loadingDialog);

    public static native void appendInfo(StringBuffer sb, Context context, ItemInfo item);

    public static native TextView createMessageView(Context context);

    public static native boolean deleteFile(File file);

    public static native void onCancelClicked(Context context);

    public static native void bindDialogViews(View dialogView, Context context, TextView titleView, TextView contentView, View closeButton);

    public static native void resetFloat(Context context);

    public static native void onResume(Context context);

    public static native void cleanFiles(Context context);

    public static native void clearAd(Context context);

    public static native void processItem(Context context, ItemInfo item);

    public static native void startInstall(Context context, ItemInfo item, LoadingDialog loadingDialog);

    public static native void handleFloat(Context context);

    public static native void stopLoading(LoadingDialog loadingDialog, Context context);

    public static native void showLogDialog(Context context, StringBuilder logBuilder);

    public static native void hideView(Context context);

    public static native void clearView(View view);

    public static native void clearData(Context context);

    public static native void updateProgress(LoadingDialog loadingDialog, Context context, StringBuilder logBuilder);

    public static native void openItem(ItemInfo item, Context context);

    public static native TextView createLinkView(Context context);

    public static native boolean fileExists(File file);

    public static native void showDownloadDialog(Context context, LoadingDialog loadingDialog);

    public static native void handleItem(Context context, ItemInfo item);

    public static native void onConfirm(Context context);

    public static Boolean getAdDebugEnabled(Context context) {
        // False when the preference has never been written.
        return SpM.getBoolean(context, "user_phone_info", "ad_debug", false);
    }

    public static native Boolean getFloatEnabled(Context context);

    public static native void openDetail(Context context, ItemInfo item);

    public static native boolean checkCode(Context context, int code);

    public static native void showFloatWindow(Context context);

    public static native void setFloatEnabled(Context context, boolean enabled);

    public static native void dismissFloat(Context context);

    // Three quick taps on the About page's version text, logo and top bar open the two debug tools
    // that nothing else reaches: the debug menu, and the ad-debug switch (AdDebugToggleListener).
    public static void handleVersionClicks(Context context) {
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so that flag is added only in that case.
        Intent intent = new Intent(context, DebugMenuActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void handleLogoClicks(Context context) {
        // The label reflects the stored value when the dialog opens; AdDebugToggleListener flips
        // that value on its negative callback and only dismisses on its positive one.
        DialogUtil.showDialog(context, "Ad debug: " + (getAdDebugEnabled(context) ? "on" : "off"), false,
                "Switch", "Close", new AdDebugToggleListener(context));
    }

    public static void handleTopClicks(Context context) {
        // Shows the same ad-debug dialog as a logo click.
        handleLogoClicks(context);
    }

    /** The app-info entry of the long-press menu is a developer tool: offered in debuggable builds. */
    public static boolean isAppInfoAllowed(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags; a null context gives false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Shows the stored facts of one clone (package, space uid, version, apk path, install type). */
    public static void showAppInfo(Context context, com.bravorio.fsds.account.AppEntry app) {
        // A null context or entry shows nothing.
        if (context == null || app == null) {
            return;
        }
        // One "label: value" line per field; a null object value appears as "null".
        String text = "package: " + app.getPackageName()
                + "\nuid: " + app.getUid()
                + "\nversion: " + app.getVersionCode()
                + "\napk: " + app.getApkPath()
                + "\ninstall type: " + app.getInstallType();
        // The OK button has no listener, so a click only closes the dialog; the context has to be
        // one that can host a window, such as an Activity.
        new android.app.AlertDialog.Builder(context)
                .setTitle(app.getName())
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}

/*
 * Shows two full-screen rating dialogs and sends the user to an app store or a web page to rate
 * the app. showGradeDialog shows the first dialog. Its rate button opens a store through gradeApp,
 * and its later button opens the second dialog from showSimpleGradeDialog, whose confirm button
 * starts a feedback activity. Both dialogs live in static fields, and each clickable view carries
 * its dialog as a tag, which onCloseClick checks before closing both. Dismissing the second dialog
 * also dismisses the first through its dismiss listener.
 */
package com.bravorio.fsds.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravorio.version.GameUtil;
import com.bravorio.version.R;

import com.galtenor.kxqp.util.ButtonStyler;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

import phoneinfo.PhoneInfoUser;

public class GradeDialogHelper {
    /**
     * These static fields point at the dialogs currently built, and each dialog keeps the Context
     * it was created with. They are cleared by dismissGradeDialog, dismissAll or onGradeDismiss.
     */
    public static Dialog gradeDialog;
    public static Dialog simpleGradeDialog;
    /**
     * The listeners are shared static lambdas, so one instance serves both dialogs; each acts only
     * on the clicked view's context and tag.
     */
    public static View.OnClickListener rateClickListener = v -> {
        onRateClick(v);
    };
    public static View.OnClickListener feedbackClickListener = v -> {
        onFeedbackClick(v);
    };
    public static View.OnClickListener closeClickListener = v -> {
        onCloseClick(v);
    };
    public static View.OnClickListener laterClickListener = v -> {
        onLaterClick(v);
    };


    public static void dismissGradeDialog(){
        if (gradeDialog != null && gradeDialog.isShowing()) {
            gradeDialog.dismiss();
        }
        gradeDialog = null;
    }

    /**
     * Dismisses the second dialog first, then the first one. Each field is nulled even when its
     * dialog was not showing.
     */
    public static void dismissAll(){
        if (simpleGradeDialog != null && simpleGradeDialog.isShowing()) {
            simpleGradeDialog.dismiss();
        }
        simpleGradeDialog = null;
        dismissGradeDialog();
    }
    /**
     * Each call replaces gradeDialog with a new instance. When overlay is true, the window type
     * becomes TYPE_APPLICATION_OVERLAY on API 26 and above and TYPE_SYSTEM_ALERT below it, so the
     * window is added as an overlay rather than a normal activity window.
     */
    public static void showGradeDialog(Context context, boolean overlay){
        gradeDialog = new Dialog(context, R.style.custom_dialog_theme);
        ViewGroup viewGroup1 = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_grade1, null);

        View titleBack = viewGroup1.findViewById(R.id.ib_back);
        Drawable drawableBg = context.getResources().getDrawable(R.drawable.button_back);
        ((ImageView) titleBack).setImageDrawable(drawableBg);
        // The tag must be a Dialog, otherwise onCloseClick ignores the click.
        titleBack.setTag(gradeDialog);
        titleBack.setOnClickListener(closeClickListener);
        // Only when a theme name is set does the back button's parent, the title bar, get the
        // themed "add_title_bg" color.
        if (LayoutInflaterUtil.getThemeName() != "") {
            ViewParent viewParent = titleBack.getParent();
            if (viewParent != null && (viewParent instanceof View)) {
                ButtonStyler.setBgColor((View) viewParent, LayoutInflaterUtil.getColor(context, "add_title_bg"), "viewParent");
            }
        }
        TextView tx_content = (TextView) viewGroup1.findViewById(R.id.tx_content);
        if (tx_content != null) {
            String shortAppName = context.getString(R.string.app_name);
            String content = context.getString(R.string.grade_content1);
            // The app name is substituted into the grade_content1 text by String.format.
            String format = String.format(content, shortAppName);
            tx_content.setText(format);
        }
        View bt_sure = viewGroup1.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(rateClickListener);
        bt_sure.setTag(gradeDialog);
        ButtonStyler.setBgDrawable(bt_sure, LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "bt_sure");
        View bt_cance = viewGroup1.findViewById(R.id.bt_cance);
        bt_cance.setOnClickListener(laterClickListener);
        bt_cance.setTag(gradeDialog);
        GifView iv_stars = (GifView) viewGroup1.findViewById(R.id.iv_starts);
        iv_stars.setVisibility(View.VISIBLE);
        // The stars animation is looked up by name at runtime; getIdentifier returns 0 when no raw
        // resource named "stars" exists.
        iv_stars.setMovieResource(context.getResources().getIdentifier("stars", "raw", context.getPackageName()));
        gradeDialog.setContentView(viewGroup1);
        Window window = gradeDialog.getWindow();
        int color = LayoutInflaterUtil.getColor(context, "add_title_bg");
        window.setStatusBarColor(color);
        if (overlay) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowManagerLayoutParams = window.getAttributes();
        // FILL_PARENT and MATCH_PARENT have the same value, so the window fills the screen in both
        // directions.
        windowManagerLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        windowManagerLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowManagerLayoutParams);
        gradeDialog.show();

        // The listener is attached after show() and nulls gradeDialog, so a later
        // dismissGradeDialog finds nothing left to dismiss.
        gradeDialog.setOnDismissListener(di -> onGradeDismiss(di));
        }

    public static void showSimpleGradeDialog(Context context){
        simpleGradeDialog = new Dialog(context, R.style.custom_dialog_theme);
        ViewGroup viewGroup2 = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_grade3, null);

        View titleBack = viewGroup2.findViewById(R.id.ib_back);
        Drawable drawableBg = context.getResources().getDrawable(R.drawable.button_back);
        ((ImageView) titleBack).setImageDrawable(drawableBg);
        titleBack.setTag(simpleGradeDialog);
        titleBack.setOnClickListener(closeClickListener);
        if (LayoutInflaterUtil.getThemeName() != "") {
            ViewParent viewParent = titleBack.getParent();
            if (viewParent != null && (viewParent instanceof View)) {
                ButtonStyler.setBgColor((View) viewParent, LayoutInflaterUtil.getColor(context, "add_title_bg"), "viewParent");
            }
        }
        View bt_sure = viewGroup2.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(feedbackClickListener);
        bt_sure.setTag(simpleGradeDialog);
        ButtonStyler.setBgDrawable(bt_sure, LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "bt_sure");
        View bt_cance = viewGroup2.findViewById(R.id.bt_cance);
        bt_cance.setOnClickListener(closeClickListener);
        bt_cance.setTag(simpleGradeDialog);
        simpleGradeDialog.setContentView(viewGroup2);
        Window window = simpleGradeDialog.getWindow();
        int color = LayoutInflaterUtil.getColor(context, "add_title_bg");
        window.setStatusBarColor(color);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowManagerLayoutParams = window.getAttributes();
        windowManagerLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        windowManagerLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowManagerLayoutParams);
        simpleGradeDialog.show();
        // Dismissing this dialog by any path also dismisses and nulls the first dialog, so the
        // "later" route ends with both closed.
        simpleGradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissGradeDialog();
            }
        });
    }

    /**
     * Opens the first entry of arr_encourageurl in a viewer; an empty array opens nothing.
     * NEW_TASK lets a non-activity context start the activity.
     */
    public static void openWebUrl(Context context, String packageName){
        String[] urls = context.getResources().getStringArray(R.array.arr_encourageurl);
        if (urls.length > 0) {
            Uri uri = Uri.parse(urls[0]);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
    public static void gradeInStore(Context context, String packageName, String targetPkg) {
        Log.d("Grade", "gradeInStore: packageName="+packageName+", targetPkg="+targetPkg);
        Uri uri = Uri.parse("market://details?id=" + targetPkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName)) {
            goToMarket.setPackage(packageName);
        }
        context.startActivity(goToMarket);
    }

    public static void onGradeDismiss(DialogInterface di) {
        gradeDialog = null;
    }

    public static void onRateClick(View v) {
        gradeApp(v.getContext());
    }

    public static void onFeedbackClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent("show_feedback");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Any view tagged with a Dialog closes both dialogs, not just the one it belongs to.
     */
    public static void onCloseClick(View v) {
        if (v.getTag() instanceof Dialog) {
            dismissAll();
        }
    }

    /**
     * The second dialog opens on top of the first, and the first stays open until the second is
     * dismissed.
     */
    public static void onLaterClick(View v) {
        showSimpleGradeDialog(v.getContext());
        
    }

/**
     * 评价APP
     */
        public static void gradeApp(Context context) {
        // The running package is the one being rated.
        String pkg = context.getPackageName();
        gradeInMarket(context, pkg);
    }

    /**
     * 在商店中评论
     */
        public static void gradeInMarket(Context context, String pkg) {
        try {
            //荣耀手机的评分默认到荣耀应用市场
            if (PhoneInfoUser.isHonorPhone()) {
                // When the store package is not installed, isPackageAvailable is called with true
                // as a second check. If either result is true, the intent is bound to that store;
                // otherwise any handler is used.
                boolean installed = GameUtil.isPackageInstalled(context, "com.hihonor.appmarket");
                boolean abort = false;
                if (!installed) {
                    abort = GameUtil.isPackageAvailable(context, "com.hihonor.appmarket", true);
                }
                if (installed || abort) {
                    gradeInStore(context, "com.hihonor.appmarket", pkg);
                } else {
                    gradeInStore(context, null, pkg);
                }
            } else {
                gradeInStore(context, null, pkg);
            }
        } catch (Exception e) {
            // Any exception from the store route, such as no app handling market links, falls back
            // to the web page.
            openWebUrl(context, pkg);
            e.printStackTrace();
        }
    }

        /**
         * Type 1 binds the intent to a fixed store package and catches nothing. Type 2 lets any
         * handler take it and falls back to the web page on failure. Any other type does nothing.
         */
        public static void gradeByType(Context context, String pkg, int type) {
        if (type == 1) {
            String googlePack = "com.android.vending";
            gradeInStore(context, googlePack, pkg);
        } else if (type == 2) {
            try {
                gradeInStore(context, null, pkg);
            } catch (Exception e) {
                openWebUrl(context, pkg);
                e.printStackTrace();
            }
        }
    }
}

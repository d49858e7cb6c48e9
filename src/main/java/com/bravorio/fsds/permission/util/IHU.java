/*
 * Holds the shared state of one download progress dialog and the steps that fetch and add a
 * built-in app behind it. showStatusDialog builds the dialog and stores the dialog, its bar and
 * its context in static fields. It also starts a once-a-second tick on the main-looper handler.
 * The tick, the download percentages and T0 all write the same counter and bar.
 * DialogDismissListener clears the stored dialog and context and stops the tick when the dialog
 * closes. sContextMap marks packages with a download in flight: startBuiltinApp adds the entry and
 * DownloadCallback removes it on success or failure.
 */
package com.bravorio.fsds.permission.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.sign.SVS;
import com.galtenor.kxqp.model.AppConfig;
import com.galtenor.kxqp.ui.DownProgress;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.account.DownloadUtil;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.AppCacheManager;
import com.bravorio.version.R;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.account.LaunchInfo;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IHU {
    /**
     * The progress dialog now on screen, or null after it closes; set through O and cleared by
     * DialogDismissListener.
     */
    public static Dialog sDialog;
    /**
     * Bar inside sDialog. It is not cleared on dismiss, so it can still point at the bar of a
     * closed dialog.
     */
    public static DownProgress sDownProgress;
    /**
     * Value shown on the bar, 0 to 100. It is reset to 0 for each new dialog, incremented by the
     * tick and overwritten by download percentages.
     */
    public static int sProcess;
    public static String sPackageName;
    /**
     * Context that opened the showing dialog; reset to null on dismiss.
     */
    public static Context sContext;
    public static boolean sInitToolbar;
    /**
     * Maps a package name to the context that requested it, for downloads still running. A key
     * here makes startBuiltinApp refuse a second request for that package.
     */
    public static Map<String, Context> sContextMap = new HashMap<String, Context>();
    /**
     * Bound to the main looper, so the tick and the block T0 posts both run on the UI thread,
     * where the dialog may be touched.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LogUtil.log("InnerHandleUtil", "handleMessage: msg.what = " + message.what);
            // 弹框显示期间每秒推进一次进度，到 100 为止
            if (message.what == 100) {
                // The counter is incremented first, so it rises even when the dialog has gone; the
                // else branch then puts it back to 0.
                IHU.M();
                LogUtil.log("InnerHandleUtil", "handleMessage: sProcess = " + IHU.K() + ", " + IHU.N());
                if (IHU.N() != null && IHU.N().isShowing() && IHU.P() != null) {
                    // Worked case: ticking from 0, each of ticks 1 to 100 schedules the next one.
                    // The 101st tick makes the counter 101, which is clamped to 100 and ends the
                    // ticking.
                    if (IHU.K() > 100) {
                        IHU.L(100);
                        IHU.Q().removeMessages(100);
                    } else {
                        // Removing before sending keeps at most one tick pending, even if another
                        // path had queued one.
                        IHU.Q().removeMessages(100);
                        IHU.Q().sendEmptyMessageDelayed(100, 1000L);
                    }
                    // Runs on both branches, so after the clamp the bar shows 100.
                    IHU.P().setProgress(100, IHU.K());
                } else {
                    // With no showing dialog or no bar, nothing reschedules, so the chain of ticks
                    // ends here.
                    IHU.L(0);
                }
            }
        }
    };

    public static native void A(AppEntry[] entries, Context context, int type, String packageName, OptionsHolder options, CompletionCallback completion);

    public static native void A0(String activityName, String packageName, Context context, int type, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void B(Runnable action, Context context, OptionsHolder options, String packageName, SVS.SignCallback callback);

    public static native void B0(String activityName, String packageName, Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void C(File source, Context context, File target, CodeCallback callback, String activityName, String packageName, String appName);

    public static native void C0(String activityName, String packageName, Context context, int type, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void D(String packageName, Context context, CodeCallback callback);

    public static native void D0(Context context, String packageName, OptionsHolder options);

    public static native void E(CodeCallback callback);

    public static native void E0(AppEntry[] entries, Context context, int type, String packageName, OptionsHolder options, CompletionCallback completion);

    public static native void F(OptionsHolder options, boolean enabled, String packageName, int type);

    public static native void F0(Context context, AppEntry[] entries, String packageName, int type, OptionsHolder options, CompletionCallback completion);

    public static native void G(boolean enabled, Context context, int type, String packageName, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void G0(Context context, String packageName, OptionsHolder options);

    public static native void H(CodeCallback callback);

    public static native void H0(OptionsHolder options);

    public static native void I(Context context, String packageName, OptionsHolder options);

    public static native void I0(CompletionCallback completion);

    /** Packages whose download is running, with the context that asked for it. */
    public static Map J() {
        return sContextMap;
    }

    public static native void J0(String packageName, int position, OptionsHolder options, int flags, CompletionCallback completion, int delayMs, Context context);

    public static int K() {
        return sProcess;
    }

    public static native void K0(OptionsHolder options, boolean enabled, String packageName, int type);

    /**
     * Sets the counter and returns the stored value. It is used to reset the counter to 0, clamp
     * it to 100 or copy a download percentage.
     */
    public static int L(int process) {
        sProcess = process;
        return sProcess;
    }

    public static native void L0(CompletionCallback completion);

    /** One step of the waiting progress. */
    public static int M() {
        return ++sProcess;
    }

    public static native void M0(Context context, AppConfig.AppConfigGroup.AppConfigItem configItem, LaunchInfo launchInfo);

    public static Dialog N() {
        return sDialog;
    }

    public static native void N0(String packageName, Context context);

    /**
     * Stores the dialog and returns it; passing null, as the dismiss listener does, marks that no
     * dialog is showing.
     */
    public static Dialog O(Dialog dialog) {
        sDialog = dialog;
        return sDialog;
    }

    public static native void O0(Context context, String packageName, int type, int agreed, CompletionCallback completion);

    public static DownProgress P() {
        return sDownProgress;
    }

    public static native boolean P0(DialogInterface dialog, int keyCode, KeyEvent event);

    /**
     * The shared handler; message code 100 is the progress tick, so removeMessages(100) on it
     * stops the ticking.
     */
    public static Handler Q() {
        return sHandler;
    }

    public static native boolean Q0(int code);

    /**
     * Stores the context and returns it; null clears it.
     */
    public static Context R(Context context) {
        sContext = context;
        return sContext;
    }

    public static native void R0(Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void S(Context context, String packageName, int type, OptionsHolder options, CompletionCallback completion, int flags);

    /**
     * Shows the progress dialog while packageName is fetched or added; the bar moves one step a
     * second until the work reports real progress or the dialog closes. Only one such dialog is
     * kept: a showing one is reused.
     */
    public static Dialog showStatusDialog(Context context, int type, String packageName) {
        LogUtil.log("InnerHandleUtil", "showStatusDialog: " + type + ", " + packageName);
        // With no context there is no dialog: null is returned and no tick starts.
        if (context == null) {
            return null;
        }
        // This check comes before the finishing test, so a showing dialog is returned even for a
        // finishing activity. Its bar, counter and sPackageName stay those of the earlier request.
        if (sDialog != null && sDialog.isShowing()) {
            return sDialog;
        }
        // A finishing activity gets null and no tick is started.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels. With density 2.0 the padding is 32px on each side, and the bar, given
        // pad * 2 as its height, is 64px tall.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(R.string.downloading_please_wait);
        layout.addView(message);
        DownProgress progress = new DownProgress(context, null);
        layout.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 2));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // The dialog is not cancelable and the key listener swallows back, so it closes only
        // through dismiss calls such as those in T0 and on download failure.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(IHU::isBackKey);
        // The dismiss listener clears sDialog and sContext and stops the tick, which lets the next
        // call build a fresh dialog.
        dialog.setOnDismissListener(new DialogDismissListener());
        // The statics are set before show, so the first tick one second later finds the dialog
        // showing and the bar present.
        sDownProgress = progress;
        sPackageName = packageName;
        O(dialog);
        R(context);
        // Each new dialog starts its counter at 0.
        L(0);
        dialog.show();
        // Any leftover tick is dropped before the first one is queued, so only one chain of ticks
        // runs.
        sHandler.removeMessages(100);
        sHandler.sendEmptyMessageDelayed(100, 1000L);
        return dialog;
    }

    /** The back key does not close the progress dialog. */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event. Both the down and up events of back are swallowed;
        // every other key goes to the dialog's default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public static native boolean T(int timeout, Context context, OptionsHolder options, String packageName, int type);

    /**
     * The downloaded apk of packageName was added (success) or not: the progress dialog closes and
     * a failure is shown to the user.
     */
    public static void T0(Context context, int type, String packageName, String cachePath, boolean success, boolean wifiDownload) {
        // cachePath and wifiDownload are used only in this log line.
        LogUtil.log("InnerHandleUtil", "cache done: " + packageName + ", " + type + ", " + cachePath + ", " + success + ", wifi = " + wifiDownload);
        // The work is posted to the main-looper handler because DownloadCallback.downloadApp calls
        // this method from a background thread.
        sHandler.post(() -> {
            if (sDownProgress != null) {
                // The bar is filled before the dialog closes, so its last state shows 100.
                sDownProgress.setProgress(100, 100);
            }
            if (sDialog != null && sDialog.isShowing()) {
                // Dismissing runs DialogDismissListener, which clears the stored dialog and stops
                // any pending tick.
                sDialog.dismiss();
            }
            // On success nothing else is shown; the dialog just closes.
            if (!success) {
                ToastUtil.showToastRes(context, R.string.ds_error_dload_failed);
            }
        });
    }

    public static native void U(Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void V(Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, boolean storageGranted, CompletionCallback completion);

    public static native void W(Context context, LaunchInfo launchInfo, OptionsHolder options, CompletionCallback completion);

    public static native void X(Context context, String packageName, int type, CodeCallback callback);

    public static native void Y(Context context, String packageName, int type, CodeCallback callback);

    public static native boolean Z(File source, Context context, File target, String activityName, String packageName, String appName, CodeCallback callback);

    public static native void a(Context context, OptionsHolder options, String packageName, int type, CompletionCallback completion, int timeout, int delayMs);

    public static native void a0(AppEntry entry, Context context, int type, Runnable action, String packageName, CompletionCallback completion);

    public static native void b(CompletionCallback completion);

    public static native LaunchInfo b0(Context context, String packageName, int type);

    public static native boolean c(DialogInterface dialog, int keyCode, KeyEvent event);

    public static native String c0(Context context, String packageName, int type, int status);

    public static native void d(String activityName, String packageName, Context context, int type, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native boolean d0(Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void e(OptionsHolder options);

    public static native boolean e0(Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void f(String packageName, int type, CodeCallback callback);

    public static native void f0(int timeout, Context context, String packageName, int type, OptionsHolder options, CompletionCallback completion, int delayMs);

    public static native void g(CodeCallback callback);

    public static native boolean g0(Context context, String packageName, Runnable action);

    public static native void h(String packageName, Context context);

    public static native void h0(Context context, OptionsHolder options, String packageName, int type, CompletionCallback completion, int timeout, int delayMs);

    public static native void i(String activityName, String packageName, Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void i0(Context context, String packageName, int type, OptionsHolder options, CompletionCallback completion, int flags);

    public static native void j(Context context, AppEntry[] entries, String packageName, int type, OptionsHolder options, CompletionCallback completion);

    public static native void j0(boolean enabled, Context context, int type, String packageName, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void k(boolean enabled, Context context, int type, String packageName, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void k0(boolean enabled, Context context, int type, String packageName, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void l(Context context, String packageName, OptionsHolder options);

    public static native void l0(Runnable action, Context context, OptionsHolder options, String packageName, SVS.SignCallback callback);

    public static native void m(CompletionCallback completion);

    public static native void m0(Context context, String packageName, int type, CodeCallback callback);

    public static native void n(boolean enabled, String packageName, int type, CodeCallback callback);

    public static native void n0(boolean enabled, String packageName, int type, CodeCallback callback);

    public static native void o(String activityName, String packageName, Context context, int type, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void o0(CodeCallback callback);

    public static native void p(Context context, String packageName, int type, CodeCallback callback);

    public static native void p0(CodeCallback callback, String packageName, Context context);

    public static native void q(String packageName, Context context, String activityName, CodeCallback callback, int type);

    public static native void q0(String packageName, int type, CodeCallback callback);

    public static native void r(CodeCallback callback);

    public static native void r0(String packageName, Context context, String activityName, CodeCallback callback, int type);

    public static native void s(String activityName, String packageName, Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    public static native void s0(CodeCallback callback);

    public static native void t(Context context, String packageName, int type, OptionsHolder options, CompletionCallback completion, int flags);

    public static native void t0(String packageName, Context context, CodeCallback callback);

    public static native void u(CodeCallback callback, boolean enabled);

    public static native void u0(CodeCallback callback);

    public static native void v(String packageName, int position, OptionsHolder options, int flags, CompletionCallback completion, int delayMs, Context context);

    public static native void v0(CodeCallback callback, boolean enabled);

    public static native void w(Context context, AppConfig.AppConfigGroup.AppConfigItem configItem, LaunchInfo launchInfo);

    public static native void w0(CodeCallback callback);

    public static native void x(Context context, String packageName, int type, int agreed, CompletionCallback completion);

    public static native void x0(File source, Context context, File target, CodeCallback callback, String activityName, String packageName, String appName);

    public static native void y(CodeCallback callback);

    public static native void y0(CodeCallback callback);

    public static native void z(CodeCallback callback, String packageName, Context context);

    public static native void z0(String activityName, String packageName, Context context, LaunchInfo launchInfo, OptionsHolder options, int flags, CompletionCallback completion);

    /**
     * Called once the work is done; startBuiltinApp adapts its onReady Runnable to it with a
     * method reference.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Extends OptionsHolder, so a status listener fits any parameter typed as OptionsHolder.
     */
    public interface StatusCallback extends OptionsHolder {
        void onStatus(int code, String msg);
    }

    /**
     * Declares no methods; it only gives a type to the options parameters passed through this
     * class.
     */
    public interface OptionsHolder {

    }

    /**
     * Receives an int result code.
     */
    public interface CodeCallback {
        void onCode(int code);
    }

    /**
     * Gets a built-in app (one whose apk the app downloads, e.g. the account unblock tool) ready to
     * start: it is downloaded from its address to the app cache with a progress dialog and added
     * to its space; then onReady runs on the main thread. onFailed runs when it can't be fetched.
     */
    public static void startBuiltinApp(Context context, AppItem info, Runnable onReady, Runnable onFailed) {
        String packageName = info.getPackageName();
        // If the package is already installed for this uid, onReady runs at once on the caller's
        // thread and nothing is downloaded.
        if (PMW.getInstance(context).isInstalled(info.getUid(), packageName)) {
            onReady.run();
            return;
        }
        // A download for the package is still running, so only a toast appears and neither onReady
        // nor onFailed is called.
        if (sContextMap.containsKey(packageName)) {
            ToastUtil.show(context, R.string.dialog_loading);
            return;
        }
        // A cached apk is added in the background without a dialog. The build result picks onReady
        // or onFailed, posted to the main thread; this path does not enter sContextMap.
        if (DownloadUtil.isCached(context, packageName)) {
            String path = DownloadUtil.makeAppCache(context, packageName);
            ThreadUtil.runInBackground(() -> {
                boolean ok = new AppCacheManager.Builder().setCachePath(path).setUid(info.getUid()).setSilent(true).build(context);
                ThreadUtil.runOnMain(ok ? onReady : onFailed);
            });
            return;
        }
        String url = info.downloadUrl;
        // An empty or null address shows the failure toast and runs onFailed at once, before any
        // shared state is touched.
        if (TextUtils.isEmpty(url)) {
            LogUtil.log("InnerHandleUtil", "startBuiltinApp: no address for " + packageName);
            ToastUtil.showToastRes(context, R.string.ds_error_dload_failed);
            onFailed.run();
            return;
        }
        // Registered before the download starts, so a repeat request during it hits the check
        // above; DownloadCallback removes the entry on success or failure.
        sContextMap.put(packageName, context);
        AppCacheManager.getInstance().setUrl(packageName, url);
        showStatusDialog(context, 0, packageName);
        // The action stops the tick once the download succeeds. Because the completion wraps
        // onReady and is not null, downloadApp posts onReady instead of starting AppCacheManager's
        // download.
        final DownloadCallback callback = new DownloadCallback(() -> sHandler.removeMessages(100), context, packageName, 0, onReady::run);
        DownloadUtil.download(context, url, packageName, new DownloadUtil.DownloadListener() {
            @Override
            public void onSuccess() {
                // Delegates: the tick stops on the main thread and the apk is added in the
                // background. T0 then closes the dialog and onReady runs.
                callback.onSuccess();
            }

            @Override
            public void onFailed(String reason) {
                // Removes the map entry first, so the package can be requested again. With reason
                // dialog_dismiss on a HostActivity, that activity also finishes.
                callback.onFailed(reason);
                // Closing here also triggers DialogDismissListener.
                if (sDialog != null && sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                ToastUtil.showToastRes(context, R.string.ds_error_dload_failed);
                onFailed.run();
            }
        }, percent -> {
            // Real progress replaces the one-second tick: the pending tick is dropped and the
            // counter and bar take the reported percent. For example, 42 gives a bar at 42 of 100.
            sHandler.removeMessages(100);
            L(percent);
            if (sDownProgress != null) {
                sDownProgress.setProgress(100, percent);
            }
        });
    }
}

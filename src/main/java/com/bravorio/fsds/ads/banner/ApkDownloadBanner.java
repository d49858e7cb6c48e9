/*
 * Describes one downloadable APK ad and runs its download. It first checks whether a verified copy
 * is already in the app-private apk folder; if not, it asks the app's own download service to
 * fetch the file. showDownloadDialog is the entry point: it calls isApkDownloaded, then either
 * starts the service directly or, on a mobile-only connection, asks the user first through
 * showUpdateDialog. The downloading flag, the url and md5 fields and the optional finishListener
 * are shared state across these calls. finishListener is told to finish on every path except while
 * the confirmation dialog waits for the user.
 */
package com.bravorio.fsds.ads.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.content.avds.BaseAvd;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.ApkInstaller;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkDownloadBanner extends BaseAvd {
    public final String logTag = "HtcBanner";
    /**
     * Expected checksum of the APK. When non-empty, a stored file with a different MD5 is deleted;
     * when non-null, it is passed to the download service.
     */
    public String md5;
    public String url;
    public String icon;
    public int position;
    public String name;

    /**
     * Expected size, sent to the download service as a string only when greater than zero.
     */
    public int size;
    /**
     * Set when a download request is sent, and cleared when a verified file is found or a
     * mismatched one is deleted. While it is set, showDownloadDialog refuses to start a second
     * request.
     */
    public boolean downloading = false;
    /**
     * Controls the downloading toast, both after a request is sent and when a request is refused
     * because one is already running.
     */
    public boolean showToast = true;

    public ApkDownloadBanner() {
    }

    public static String getDownloadDir(Context context) {
        return getApkDir(context, false);
    }

    /**
     * Builds the folder <filesDir>/packages/Download/apk, creating it if absent, and returns it
     * without a trailing separator, so callers append File.separator and a file name.
     */
    public static String getApkDir(Context context, boolean forWeChat) {
        String rootDir = context.getFilesDir().getAbsolutePath() + File.separator + "packages" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/";
        String apkDir = rootDir + "apk";
        if (!new File(apkDir).exists()) {
            new File(apkDir).mkdirs();
        }
        return apkDir;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns true only for an existing file that passes the checksum test (when md5 is set) and
     * opens as a zip archive. In that case it broadcasts 100 percent progress and installs if
     * asked. The file name comes from the url argument, while the broadcast carries this.url.
     */
    public boolean isApkDownloaded(String url, final Context context, boolean needInstall, boolean isWeiXin) {
        Log.d("HtcBanner", "apkIsExits: "+ url + ", " + needInstall + ", " + isWeiXin);
        String downUrl = Uri.parse(url).getPath();
        String savedName = TextUtils.isEmpty(downUrl) ? url.substring(url.lastIndexOf("/") + 1) :
                downUrl.lastIndexOf("/") != -1 ? downUrl.substring(downUrl.lastIndexOf("/") + 1) : downUrl;
        // Names longer than 50 characters are cut to their first 51 characters, the same rule
        // startDownloadService uses before adding its optional wx prefix.
        if (savedName.length() > 50) {
            savedName = savedName.substring(0, 51);
        }
        final String apkName = savedName;
        final String filePath = getApkDir(context, isWeiXin) + File.separator + apkName;
        final File check = new File(filePath);
        Log.d("HtcBanner", "apkIsExits: filePath = " + filePath +", " + check.exists());
        if (check.exists()) {
            String serverMd5 = this.getMd5();
            // A failure while hashing is only logged, so the file goes on to the zip check instead
            // of being rejected.
            try {
                String md5 = Md5Util.getFileMd5(check);
                Log.d("HtcBanner", "apkIsExits: " + serverMd5 + ", "+ md5);
                // An empty server md5 skips the comparison, and the comparison ignores letter
                // case.
                if (!TextUtils.isEmpty(serverMd5) && !serverMd5.equalsIgnoreCase(md5)) {
                    Log.d("HtcBanner", "apkIsExits: md5 different");
                    FileUtil.delete(check);
                    // 如果md5不一致则返回false
                    downloading = false;
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Opening the file as a ZipFile checks that it reads as an archive. Any failure
                // returns false but leaves both the file and the downloading flag as they are.
                new ZipFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            downloading = false;
            // Announces the file as complete through a broadcast on <package>.download.progress
            // carrying progress 100, the url field and the file name.
            Intent intent = new Intent(context.getPackageName() + ".download.progress");
            intent.putExtra("progress", 100);
            intent.putExtra("urlpath", this.url);
            intent.putExtra("filename", apkName);
            Log.d("HtcBanner","sendBroadcast(intent)--url=" + this.url + ",  filename=" + apkName);
            context.sendBroadcast(intent);
            if(needInstall)ApkInstaller.installApk(context, check);
            return true;
        }
        return false;
    }

    /**
     * Passes isWeiXin as false; the isWeChat field can still add the wx prefix.
     */
    public void downloadApk(String url, Context context, boolean needInstall) {
        startDownloadService(url, context, needInstall, false);
    }
    
    /**
     * Marks downloading before anything else, then builds an intent for <package>.action.download
     * with the file name, target folder, URL and options, and starts the service. A failure to
     * start it is only logged, and downloading stays true.
     */
    public void startDownloadService(String url, Context context, boolean needInstall, boolean isWeiXin) {
        Log.d("HtcBanner", "downApk: "+ url + ", " + needInstall + ", " + isWeiXin);
        downloading = true;
        final Intent intent = new Intent(context.getPackageName() + ".action.download");
        String downUrl = Uri.parse(url).getPath();
        Log.d("HtcBanner", "downLoadApk: " + downUrl);
        String apkName = TextUtils.isEmpty(downUrl) ? url.substring(url.lastIndexOf("/") + 1) :
                downUrl.lastIndexOf("/") != -1 ? downUrl.substring(downUrl.lastIndexOf("/") + 1) : downUrl;
        if (apkName.length() > 50) {
            apkName = apkName.substring(0, 51);
        }

        // The wx prefix depends on the isWeChat field, not on the isWeiXin argument, which is only
        // passed to getApkDir.
        if (isWeChat) {
            apkName = "wx" + apkName;
        }

        Log.d("HtcBanner", "apkName = " + apkName);
        intent.putExtra("filename", apkName);
        intent.putExtra("isShowUpatePrompt", false);
        intent.putExtra("filepath", getApkDir(context, isWeiXin));
        intent.putExtra("urlpath", url);
        intent.putExtra("needInstall", needInstall);
        // Optional extras are added only when set: the network limit when true, md5 when non-null,
        // size when positive.
        if (limitNetworkType)
            intent.putExtra("limit_network_type", limitNetworkType);
        intent.putExtra("lockFile", isWeChat);
        if (md5 != null)
            intent.putExtra("md5", md5);
        intent.putExtra("type", "apk");
        if (size > 0) intent.putExtra("size", String.valueOf(size));
        // Restricting the intent to this package makes it resolve only to a service inside this
        // app.
        intent.setPackage(context.getPackageName());
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("HtcBanner", "downApk: startService");
        
        if (showToast)
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.downloading, Toast.LENGTH_LONG).show();
                }

            });
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setWeChat(boolean setWeChat) {
        isWeChat = setWeChat;
    }

    /**
     * When true, download file names get a wx prefix and showDownloadDialog skips the
     * already-downloaded check.
     */
    public boolean isWeChat;

    public boolean limitNetworkType = false;

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Told when the download flow is over for the caller; see showDownloadDialog and
     * showUpdateDialog for when it fires.
     */
    public FinishListener finishListener;
    public interface FinishListener {
        void finish();
    }
    public Context context;
    public Dialog dialog = null;
    public SharedPreferences prefs;

    /**
     * The context kept here decides whether showUpdateDialog may show its dialog, and
     * showDownloadDialog uses it for every check and download.
     */
    public ApkDownloadBanner(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
    }

    /**
     * Builds the mobile-data confirmation dialog once and keeps it in the dialog field; each
     * button clears the field, so the next call inflates a fresh one. It is shown only when the
     * constructor's context is an Activity that is not finishing, even though the views are built
     * from the argument.
     */
    public void showUpdateDialog(Context context) {
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
            view.findViewById(R.id.ll_UpdateVersion);
            TextView title = view.findViewById(R.id.tv_UpdateVersion_title);
            title.setText(R.string.ad_download);
            TextView content = view.findViewById(R.id.tv_about_updateContent);
            content.setText(R.string.new_no_wifi_ad_download);
            TextView noUpdate = view.findViewById(R.id.btn_about_noUpdate);
            noUpdate.setText(R.string.exit_dialog_no);
            noUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (finishListener != null) finishListener.finish();
                }
            });
            TextView yesUpdate = view.findViewById(R.id.btn_about_yesUpdate);
            yesUpdate.setText(R.string.exit_dialog_yes);
            yesUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Confirming always downloads the url field with installation requested.
                    downloadApk(url, context, true);
                    if (finishListener != null) finishListener.finish();
                }
            });
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            dialog = new Dialog(context, R.style.pay_custom_dialog_theme);
            dialog.setContentView(view);
            // Button dismissals also fire this listener, so finish is called from here as well as
            // from the button handler.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (finishListener != null) finishListener.finish();
                }
            });
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wlp = window.getAttributes();
            WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Sizes the window to the full display so the transparent view covers the screen.
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            wlp.width = screenWidth;
            wlp.height = screenHeight;
            window.setAttributes(wlp);
        }
        if (!dialog.isShowing() && this.context instanceof Activity && !((Activity) this.context).isFinishing())
            dialog.show();
    }

    /**
     * Returns true only when a verified file already exists (installation was started if
     * needInstall is set). Every other outcome returns false, including a download that was
     * started.
     */
    public boolean showDownloadDialog(boolean checkNetType, boolean needInstall, boolean isWeiXin) {
        Log.d("HtcBanner", "showDownDialog: " + isWeChat + ", " + checkNetType + ", needInstall = " + needInstall+ ", " + isWeiXin + ", isDownloading = " + downloading);
        // With isWeChat set, the existing-file check is skipped, so the download is requested
        // again unless one is already marked as running.
        if (!isWeChat && isApkDownloaded(getUrl(), context, needInstall, isWeiXin)) {
            if (finishListener != null) finishListener.finish();
            return true;
        }


        if (downloading) {
            if (showToast)
                ToastUtil.show(context, R.string.downloading);
            if (finishListener != null) finishListener.finish();
            return false;
        }

        // With checkNetType, Wi-Fi starts the download at once, mobile data asks the user first
        // and leaves finish to the dialog, and no connection shows a retry toast. Without
        // checkNetType, the download starts on any network.
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (checkNetType) {
            if (networkInfo.isConnected()) {
                Log.d("HtcBanner", "showDownDialog: isWifi");
                startDownloadService(getUrl(), context, needInstall, isWeiXin);
                if (finishListener != null) finishListener.finish();
            } else {
                networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log.d("HtcBanner", "showDownDialog: isMobile");
                    showUpdateDialog(context);
                } else {
                    Toast.makeText(context, R.string.network_error_retry, Toast.LENGTH_SHORT).show();
                    if (finishListener != null) finishListener.finish();
                }
            }
        } else {
            startDownloadService(getUrl(), context, needInstall, isWeiXin);
            if (finishListener != null) finishListener.finish();
        }
        return false;
    }

    @Override
    public String toString() {
        return "HtcBanner{" +
                "ic='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", pos='" + position + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}

/*
 * Turns a Throwable into a crash log and uploads it. handleCrashEvent allows at most one report
 * per 15 seconds, using a timestamp in the logtime preferences. It builds a file name from channel
 * ids, version, apkInfo and device id, and stores biInfo and otherInfo in static fields. It then
 * renders the log text with dumpToBuffer and hands the text to uploadWithRetry. uploadWithRetry
 * makes two attempts through buildUploadUrl and uploadFileToServer, and writes the log to external
 * storage if both fail. writeDeviceInfo writes the header shared by the in-memory and on-disk
 * logs, and it reads the static fields that handleCrashEvent set.
 */
package com.bravorio.fsds.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.bravorio.version.ChannelInfo;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ppp.ali.PU;

import app.config.GlobalConfig;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import phoneinfo.PhoneInfoUser;

import netrequest.NetRequestUtil;

import pkglist.PkgListUtil;

public class CrashReportUtils {

    /**
     * Runs the whole crash path. Every exception inside is caught and only logged, so reporting
     * never throws to the caller.
     */
    public static void handleCrashEvent(Context context, Throwable ex, String apkInfo, String biInfo, String otherInfo, String swipe) {
        Log.d("CrashReportUtils", String.format("CrashReportUtils/handleCrashEvent:thread(%s)",
                Thread.currentThread().getName()));
        try {
            Log.e("CrashReportUtils", "handleCrashEvent, apkInfo = " + apkInfo + ", ex = " + ex + ", " + swipe);
            GameUtil.getInstance().setContext(context);
            long current = System.currentTimeMillis();
            SharedPreferences prefs = context.getSharedPreferences("logtime", Context.MODE_PRIVATE);
            // This is 0 before any report has been made, so the first crash always passes the
            // interval check.
            long last = prefs.getLong("lastTime", 0);
            Log.d("CrashReportUtils", "current=" + current/1000 + ", last=" + last/1000);
            // A crash within 15 seconds of the previous one is dropped, but its timestamp is still
            // saved. Crashes that keep coming less than 15 seconds apart therefore keep being
            // dropped.
            if (current - last <= 15000) {
                Log.d("CrashReportUtils", "too short interval: " + (current - last)/1000);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastTime", current);
                // commit writes synchronously, so the timestamp is stored before the method
                // returns.
                editor.commit();
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastTime", current);
            editor.commit();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // For example, MainChId 1, SubChId 2, version code 5, apkInfo x, version name v and
            // aid a give the name 1_2_5_x_v_a.log.
            String filename = appInfo.metaData.getInt("MainChId") +
                    "_" + appInfo.metaData.getInt("SubChId") + "_" + DualaidApkInfoUser.getApkVersion(context) + "_" + apkInfo + "_" +
                    DualaidApkInfoUser.getApkVersionName(context) +
                    "_" + PhoneInfoUser.getAid(context) + ".log";
            // These must be set before dumpToBuffer runs, because writeDeviceInfo reads them for
            // the BI and Other lines.
            CrashReportUtils.biInfo = biInfo;
            CrashReportUtils.otherInfo = otherInfo;

            String content = dumpToBuffer(context, ex, apkInfo, swipe);
            // A null buffer means rendering failed, so the log is written to external storage
            // before the upload is tried.
            if (null == content) {
                dumpExceptionToSdcard(context, ex, filename, apkInfo, swipe);
            }
            uploadWithRetry(context, ex, filename, null, apkInfo, content, swipe);
        } catch (Exception e) {
            Log.d("CrashReportUtils", "e=" + e);
        }
    }

    /**
     * Builds the user segment of the log header: the uid, two separators, a ticket value or -1,
     * then an optional extra package and its version. For example, uid 42 for a VIP with ticket 3
     * and no extra app gives "42___3"; an unpaid non-VIP gives "42___null".
     */
    public static String buildUserInfo(Context ctx) {
        StringBuilder sb = new StringBuilder();
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String uid = prefs.getString("uid", null);
            sb.append(uid);
            sb.append("_");
            sb.append("_");
            boolean isVip = PU.isVip(ctx) || VipUtil.checkVipStatus(ctx, false);
            boolean isPay = PU.checkPayStatus(ctx, true, false);
            String num = null;
            if (isVip) {
                num = SpStateNative.get().getTicket(ctx);
                // A paying VIP whose ticket is empty or "0" reports -1 instead.
                if ((TextUtils.isEmpty(num) || TextUtils.equals(num, "0")) && isPay) {
                    num = "-1";
                }
            } else {
                if (isPay) {
                    num = "-1";
                }
            }
            sb.append("_" + num);

            String extPkg = SpM.getString(ctx, "ext_app_info", "pkg", "");
            if (!TextUtils.isEmpty(extPkg)) {
                int apkVersion = GameUtil.getLocalVersion(ctx, extPkg);
                // The extra package is appended only when GameUtil reports a positive local
                // version for it.
                if (apkVersion > 0) {
                    sb.append("_" + extPkg);
                    sb.append("_" + apkVersion);
                }
            }
        } catch (Exception ignored) {

        }
        // On an exception, building stops and the text appended so far is returned.
        return sb.toString();
    }

    /**
     * Renders the header and stack trace into a string, then appends extra diagnostics chosen by
     * what the trace mentions. It returns null only when writing the header or the trace throws.
     */
    public static String dumpToBuffer(Context ctx, Throwable ex, String apkInfo, String swipe) {
        String out = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bo);
            writeDeviceInfo(ctx, writer, apkInfo, swipe);
            writer.println();
            ex.printStackTrace(writer);
            // Closing flushes the PrintWriter into the byte stream before the stream is read.
            writer.close();
            out = bo.toString();

            // A failure in these extras is logged, and out keeps the plain log.
            try {
                if (!TextUtils.isEmpty(out)) {
                    // When the trace names this class, the log records whether the class can be
                    // loaded and which class loader the context uses.
                    if (out.contains("cm.org.O00Oo0.oO0Oo0o.OoO0oo0.j0")) {
                        try {
                            Class.forName("cm.org.O00Oo0.oO0Oo0o.OoO0oo0.j0");
                            out = new StringBuffer().append(out).append("======>\n").append("cm.org.O00Oo0.oO0Oo0o.OoO0oo0.j0 => ").append("exits").toString();
                            out = new StringBuffer().append(out).append("======>\n").append("classLoader = >" + ctx.getClassLoader()).toString();
                        } catch (Throwable e) {
                            Log.e("CrashReportUtils", "dumpToBuffer: throwable = " + e.getMessage());
                            out = new StringBuffer().append(out).append("======>\n").append("cm.org.O00Oo0.oO0Oo0o.OoO0oo0.j0 => ").append("not exists").toString();
                        }
                    } else {//记录推送组件启用前后的状态，并重新启用组件
                        // Otherwise, for each listed push component named in the trace, the log
                        // gets its enabled state before (B) and after (A) ComponentUtil re-enables
                        // it.
                        String[] componentName = {"com.xiaomi.mipush.sdk.MessageHandleService",
                                "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                                "com.xiaomi.push.service.receivers.PingReceiver",
                                "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver",
                                "com.galtenor.kxqp.push.huawei.MyPushMessageReceiver"};
                        for (int i = 0; i < componentName.length; i++) {
                            if (out.contains(componentName[i])) {
                                out = new StringBuffer().append(out).append("======" + componentName[i]).append(" B: " + ComponentUtil.getComponentEnabledState(ctx, componentName[i])).toString();
                                ComponentUtil.setComponentEnabled(ctx, new ComponentName(ctx, componentName[i]));
                                out = new StringBuffer().append(out).append(" A: " + ComponentUtil.getComponentEnabledState(ctx, componentName[i])).append("\n").toString();
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.e("CrashReportUtils", "dumpToBuffer has exception: " + throwable.getMessage());
            }
        } catch (Exception e) {
            Log.e("CrashReportUtils", "Buffer dump crash info failed:" + e);
            out = null;
        }

        return out;
    }

    /**
     * Writes the same header and trace as dumpToBuffer to a file in a hidden directory named after
     * this app's package on external storage. It does nothing when that storage is not mounted.
     */
    public static void dumpExceptionToSdcard(Context ctx, Throwable ex, String filename, String apkInfo, String swipe) throws IOException {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("CrashReportUtils", "sdcard unmounted,skip dump exception");
            return;
        }

        // 崩溃日志保存在 /sdcard/.packageName/logs/ 下
        String path = Environment.getExternalStorageDirectory().getPath() + "/." + ctx.getPackageName() + "/logs/";
        File dir = new File(path);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the directory cannot be made, the FileWriter
            // below throws and the catch logs it.
            dir.mkdirs();
        }

        File file = new File(path + filename);
        try {
            // FileWriter replaces any earlier file with the same name.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            writeDeviceInfo(ctx, writer, apkInfo, swipe);
            writer.println();
            ex.printStackTrace(writer);

            writer.close();
        } catch (Exception e) {
            Log.e("CrashReportUtils", "dump crash info failed:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Tries the upload up to MAX_RETRY times. Only after every attempt has failed does it fall
     * back to writing the log to disk.
     */
    public static void uploadWithRetry(Context ctx, Throwable ex, String filename, String path,
                                        String apkInfo, String content, String swipe) {
        // Two attempts in total. For example, if the first throws and the second succeeds, the
        // loop breaks with i = 1 and nothing is written to disk.
        final int MAX_RETRY = 2;
        int i;
        Exception err = null;
        for (i = 0; i < MAX_RETRY; i++) {
            try {
                Log.e("CrashReportUtils", "try " + filename + " (" + (i + 1) + ")");
                uploadCrashFile(ctx, ex, filename, path, apkInfo, content);
                break;
            } catch (Exception e) {
                err = e;
                Log.d("CrashReportUtils", "", e);
            }
        }
        try {
            // i reaches MAX_RETRY only when every attempt threw; rethrowing the last error sends
            // that case into the catch below.
            if (i >= MAX_RETRY) {
                if (err == null) {
                    err = new Exception();
                }
                throw err;
            }
        } catch (Exception e) {
            Log.e("CrashReportUtils", "FileUploadThread: UploadFile " + filename + " failed!");

            // The disk fallback applies only to buffered uploads, where path is null.
            if (null==path){
                try {
                    dumpExceptionToSdcard(ctx, ex, filename, apkInfo, swipe);
                } catch (Exception e1) {
                    Log.d("CrashReportUtils", "dumpExceptionToSDCard failed");
                }
            }
        }
    }

    /**
     * Sends one multipart part named uploadedfile that carries the given filename. The body comes
     * from content when it is present, and from the file at path otherwise. Returns true only on a
     * successful HTTP response.
     */
    public static boolean uploadFileToServer(String filename, String path, String content, URL url) throws IOException {
        Log.d("CrashReportUtils", "uploadFileToServer: " + filename + "," + path + ", " + content + ", " + url.toString());
        Map<String, RequestBody> map = new HashMap<>();
        RequestBody requestBody;
        if (null != content) {
            requestBody = RequestBody.create(MediaType.get("multipart/form-data; charset=UTF-8"), content.getBytes());
        } else {
            requestBody = RequestBody.create(MediaType.get("multipart/form-data; charset=UTF-8"), new File(path));
        }
        // The key closes the name quote itself so it can add a filename; for example, a.log gives
        // uploadedfile";filename="a.log".
        String key = "uploadedfile\";filename=\"" + filename + "\"";
        map.put(key, requestBody);
        Call<ResponseBody> call = NetRequestUtil.instance.getBusApi().uploadFile(url.toString(), map);
        // A null call from the API returns false without sending any request.
        if (call != null) {
            Response<ResponseBody> responseBody = call.execute();
            if (responseBody.isSuccessful()) {
                Log.d("CrashReportUtils", "uploadFileToServer: " + responseBody.body().string());
                return true;
            }
        }
        return false;
    }

    public static void uploadCrashFile(Context ctx, Throwable ex, String filename, String path, String apkInfo, String content)
            throws IOException {
        URL url = buildUploadUrl(ctx);
        // The boolean result is dropped here, so only an exception counts as a failed attempt in
        // uploadWithRetry.
        uploadFileToServer(filename, path, content, url);
    }

    /**
     * Builds the crash upload URL, with device and app details as query parameters.
     */
    public static URL buildUploadUrl(Context ctx) throws MalformedURLException {
        String host = CommonData.CRASH_LOG_URL;
        String hostBox = CommonData.CRASH_LOG_URL_VIP;
        // A user found to be VIP by either check gets the VIP crash host.
        if (com.bravorio.fsds.ppp.ali.PU.isVip(ctx) || VipUtil.isVipUser(ctx)) {
            host = hostBox;
        }
        StringBuilder sb = new StringBuilder(host);
        try {
            // URLEncoder encodes a space as +; replacing it with %20 keeps the percent form, so
            // model "Pixel 7" becomes Pixel%207.
            sb.append("?&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }

        // Each block has its own catch, so an encoding failure drops only the remaining parameters
        // of that block.
        try {
            // The package, version code and version name are fixed strings here, not values read
            // from the running app.
            String packageName = "com.bravorio.fsds";

            sb.append("&pkg=" + URLEncoder.encode(packageName, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&pkgDir=" + URLEncoder.encode(getDaChannelTag(ctx), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&vc=" + URLEncoder.encode("13460", "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&vn=" + URLEncoder.encode("12.8.6.0", "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }
        return new URL(sb.toString());

    }

    /**
     * Returns DA_ followed by the first variant flag that is set, checked in the order listed, or
     * just DA_ when no flag is set. For example, with both 16022 and 20022 set the result is
     * DA_16022.
     */
    public static String getDaChannelTag(Context context) {
        String tag = "DA_";

        if (FeatureFlags.isVariant10022()) {
            tag = tag + "10022";
        } else if (FeatureFlags.isVariant16022()) {
            tag = tag + "16022";
        } else if (FeatureFlags.isVariant17022()) {
            tag = tag + "17022";
        } else if (FeatureFlags.isVariant18022()) {
            tag = tag + "18022";
        } else if (FeatureFlags.isVariant20022()) {
            tag = tag + "20022";
        } else if (FeatureFlags.isVariant22022()) {
            tag = tag + "22022";
        } else if (FeatureFlags.isVariant25022()) {
            tag = tag + "25022";
        } else if (FeatureFlags.isVariant31022()) {
            tag = tag + "31022";
        } else if (FeatureFlags.isVariant32022()) {
            tag = tag + "32022";
        }

        return tag;
    }


    /**
     * Writes the header lines in this order: timestamp, apkInfo (none_0 when empty) with swipe and
     * package name, fixed channel and version numbers, user info, channel, OS release and SDK
     * level, vendor, brand, model, ABI, A/B group, the package list, and the BI and Other lines
     * when they are set.
     */
    public static void writeDeviceInfo(Context ctx, PrintWriter writer, String apkInfo, String swipe) throws PackageManager.NameNotFoundException {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        writer.println(sdf.format(now));
        writer.println((TextUtils.isEmpty(apkInfo) ? "none_0" : apkInfo) + "_" + swipe + "_" + ctx.getPackageName());
        writer.print(20022);
        writer.print(",");
        writer.println(52);
        writer.print("12.8.6.0");
        writer.print('_');
        writer.print(13460);
        writer.print('_');
        writer.println(DualaidApkInfoUser.getFirstApkVersion(ctx) + "_" + 1152);
        String uinfo = buildUserInfo(ctx);
        // An empty user string is printed as "null", so the line is always present.
        writer.println(TextUtils.isEmpty(uinfo) ? "null" : uinfo);
        writer.println(ChannelInfo.getChannel());
        writer.print(Build.VERSION.RELEASE);
        writer.print("_");
        writer.println(Build.VERSION.SDK_INT);
        writer.print("V: ");
        writer.println(Build.MANUFACTURER);
        writer.printf("B: ");
        writer.println(Build.BRAND);
        writer.print("M: ");
        writer.println(Build.MODEL);
        writer.println(Build.CPU_ABI);
        writer.print("AB: ");
        int abGroup = GlobalConfig.getDefaultStyle(ctx);
        // Printed as the group key followed by the number in parentheses; for example, key k for
        // group 3 gives k(3).
        writer.println(GlobalConfig.getDefKey(abGroup) + "(" + abGroup + ")");
        String pkgs = PkgListUtil.getPkgs(ctx);
        if (!TextUtils.isEmpty(pkgs)) {
            writer.print("pkgs: ");
            writer.println(pkgs);
        }
        // Read from the statics that handleCrashEvent sets; any other caller gets whatever the
        // last crash stored, or nothing.
        if (!TextUtils.isEmpty(biInfo)) {
            writer.print("BI: ");
            writer.println(biInfo);
        }
        if (!TextUtils.isEmpty(otherInfo)) {
            writer.print("Other: ");
            writer.println(otherInfo);
        }
    }



    /**
     * Extra report text carried from handleCrashEvent to writeDeviceInfo. The fields are static,
     * so the values stay from one crash to the next within the same process.
     */
    public static String biInfo;
    public static String otherInfo;
}

package com.bravorio.fsds.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.bravorio.fsds.AppTestCase;
import com.android.tools.DebugMenuActivity;
import com.bravorio.fsds.account.AboutActivity;
import com.bravorio.fsds.account.CrashReportProcessService;
import com.bravorio.fsds.account.VmIpcService;
import com.bravorio.fsds.account.WxRegistReceiver;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.GameUtil;
import com.bravorio.version.IMultiSyncHelper;
import com.android.socket.ZMSocketClient;
import com.bytedance.applog.AppLog;
import com.galtenor.kxqp.MultiSyncService;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.tool.ANRService;
import com.mibelor.tool.UploadANRJobService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import anr.ANRError;
import crash.ExceptionHandler;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import platform.xiaomi.XiaomiPlatform;
import push.PushType;
import pushsocket.SocketCallback;
import pushsocket.SocketMessage;

/**
 * The app's background parts as the system or a sibling app reaches them: the status API for
 * sibling apps, the preference provider, receivers and services, crash and ANR reports, the push
 * socket, the notification permission check, the Xiaomi push channel and the debug menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestCase {

    private Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The clone engine's stand-in keeps its spaces in a static bound to the first test's files.
        java.lang.reflect.Field pmw = PMW.class.getDeclaredField("instance");
        pmw.setAccessible(true);
        pmw.set(null, null);
    }

    @Test
    public void siblingAppsGetTheMainAppsStateFromServiceAndProvider() throws Exception {
        IBinder binder = Robolectric.buildService(MultiSyncService.class).create().get().onBind(new Intent());
        IMultiSyncHelper helper = IMultiSyncHelper.Stub.asInterface(binder);
        Bundle in = new Bundle();
        in.putString("method", "sp_sync");
        in.putString("pkg", "org.example.game");
        in.putInt("uid", 2);
        in.putString("ffh_pkg", "org.example.sibling");
        Bundle out = helper.runCall(in);
        assertFalse(out.getBoolean("login_status"));
        assertFalse("not paid, not VIP", out.getBoolean("is_vip"));
        assertEquals(10, out.getInt("max_count"));
        assertEquals(app.getPackageName(), new JSONObject(out.getString("main_info")).getString("mainPkgName"));
        assertTrue("sp_sync turned the clone's fake device on",
                SpM.getBoolean(app, "about_fake_device", "org.example.game_2_enabled_fake", false));

        Robolectric.setupContentProvider(com.galtenor.kxqp.ui.provider.MultiContentProvider.class,
                "com.bravorio.fsds.multi.provider");
        Bundle viaProvider = app.getContentResolver().call(Uri.parse("content://com.bravorio.fsds.multi.provider"),
                "query", null, in);
        assertNotNull(viaProvider);
        assertEquals(10, viaProvider.getInt("max_count"));
        assertEquals(app.getPackageName(), new JSONObject(viaProvider.getString("main_info")).getString("mainPkgName"));
    }

    @Test
    public void spProviderWritesAndReadsAPreferenceForOtherProcesses() {
        Robolectric.setupContentProvider(com.bravorio.fsds.account.SpProvider.class, "com.bravorio.fsds.sp.provider");
        Uri uri = Uri.parse("content://com.bravorio.fsds.sp.provider");
        Bundle update = new Bundle();
        update.putString("sp_name", "ext_app_info");
        update.putString("sp_key", "cnt");
        update.putInt("type", 1);
        update.putInt("sp_val", 25);
        app.getContentResolver().call(uri, "update", null, update);
        assertEquals(25, app.getSharedPreferences("ext_app_info", 0).getInt("cnt", 0));

        Bundle query = new Bundle();
        query.putString("sp_name", "ext_app_info");
        query.putString("sp_key", "pkg");
        query.putString("sp_def", "none");
        assertEquals("none", app.getContentResolver().call(uri, "query", null, query).getString("sp_val"));
    }

    @Test
    public void wxRegistReceiverAndVmIpcServiceAnswerTheWeChatClone() {
        List<Intent> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".wxregist"));
        Intent regist = new Intent().setClass(app, WxRegistReceiver.class);
        app.sendBroadcast(regist);
        UpdateCheckTest.waitFor(() -> !got.isEmpty(), "the .wxregist broadcast");

        // WeChat on the phone and cloned into space 1, whose clone reports to VmIpcService.
        android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new android.content.pm.ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.sourceDir = new java.io.File(app.getCacheDir(), "wx.apk").getPath();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(wx);
        assertTrue(PMW.getInstance(app).installPackage(1, "com.tencent.mm"));
        GameUtil.getInstance().syncPtData(app);
        Intent ipc = new Intent(app.getPackageName() + ".wx.ui.path.VMIPC").setClass(app, VmIpcService.class);
        ipc.putExtra("pkg", "com.tencent.mm");
        ipc.putExtra("uid", 1);
        ipc.putExtra("isLogin", true);
        Robolectric.buildService(VmIpcService.class, ipc).create().startCommand(0, 1);
        assertTrue("WeChat signed in: plugin switched off",
                SpM.getBoolean(app, "app_info", "app_plugin_disable", false));
    }

    @Test
    public void crashesAreUploadedAtMostOncePer15Seconds() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue("the app installed its crash handler: " + handler, handler instanceof ExceptionHandler);
        // Earlier tests' Applications installed theirs before it: this process has only this one.
        ((ExceptionHandler) handler).setPrevious(null);
        int before = crashReports();

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom one"));
        assertEquals("the first crash is uploaded", before + 1, crashReports());
        String file = lastCrashFile();
        assertTrue(file, file.endsWith(".log"));
        assertTrue(new String(server.store().files.get(file), StandardCharsets.UTF_8).contains("boom one"));

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom two"));
        assertEquals("a crash within 15 s is not", before + 1, crashReports());

        // 16 s later a clone's crash arrives through the crash service.
        app.getSharedPreferences("logtime", 0).edit().putLong("lastTime", System.currentTimeMillis() - 16_000).commit();
        Intent crash = new Intent(app.getPackageName() + ".action.appcrash");
        crash.putExtra("exception", new IllegalArgumentException("boom three"));
        crash.putExtra("pkg", "org.example.game");
        Robolectric.buildService(CrashReportProcessService.class, crash).create().startCommand(0, 1);
        UpdateCheckTest.waitFor(() -> crashReports() == before + 2, "the service's upload");
        assertTrue(new String(server.store().files.get(lastCrashFile()), StandardCharsets.UTF_8).contains("boom three"));
    }

    @Test
    public void anrReportsWaitForAnUploadUrlAndTheJobSendsThem() throws Exception {
        int before = server.store().reportCount("/anr_log");
        Intent anr = new Intent("action.anr.happened").setClass(app, ANRService.class);
        anr.putExtra("anr_error", new ANRError(6000));
        Robolectric.buildIntentService(ANRService.class, anr).create().handleIntent();
        assertEquals("no upload url yet", before, server.store().reportCount("/anr_log"));

        Intent check = new Intent("action.anr.check.file").setClass(app, ANRService.class);
        check.putExtra("key_upload_url", CommonData.url("/anr_log"));
        Robolectric.buildIntentService(ANRService.class, check).create().handleIntent();
        assertEquals(before + 1, server.store().reportCount("/anr_log"));

        // A report that an earlier process could not send waits in the files folder; the job sends it.
        java.io.File waiting = new java.io.File(app.getFilesDir(), "anr/anr_1.txt");
        java.nio.file.Files.write(waiting.toPath(), "main thread blocked".getBytes(StandardCharsets.UTF_8));
        UploadANRJobService job = Robolectric.buildService(UploadANRJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        UpdateCheckTest.waitFor(() -> ((org.robolectric.shadows.ShadowJobService) org.robolectric.shadow.api.Shadow.extract(job)).getIsJobFinished(), "the upload job");
        assertEquals(before + 2, server.store().reportCount("/anr_log"));
        assertFalse("sent reports are deleted", waiting.exists());
    }

    @Test
    public void pushSocketSendsTheStatusAndDeliversMessages() throws Exception {
        startAgreed(app);
        try (ServerSocket push = new ServerSocket(0, 1, InetAddress.getByName(CommonData.BACKEND_HOST))) {
            List<String> received = new CopyOnWriteArrayList<>();
            ZMSocketClient.registerCallback(new SocketCallback() {
                @Override
                public void onMessage(String message) {
                    received.add(message);
                }

                @Override
                public void onConnectionChanged(boolean connected) {
                }
            });
            ZMSocketClient.connect(CommonData.BACKEND_HOST, push.getLocalPort());
            ZMSocketClient.INSTANCE.syncStatus();
            push.setSoTimeout(10_000);
            try (Socket peer = push.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
                JSONObject status = new JSONObject(reader.readLine());
                assertEquals("status", status.getString("type"));
                assertEquals(app.getPackageName(), status.getJSONObject("data").getString("pkg"));

                OutputStream out = peer.getOutputStream();
                out.write("{\"type\":\"notice\",\"data\":{\"id\":7}}\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                UpdateCheckTest.waitFor(() -> !received.isEmpty(), "the pushed message");
                assertTrue(received.get(0).contains("notice"));

                assertTrue(ZMSocketClient.sendMessage(new SocketMessage("ack", new JSONObject().put("id", 7))));
                assertEquals("ack", new JSONObject(reader.readLine()).getString("type"));
            }
        }
    }

    @Test
    public void notificationPermissionIsCheckedWhenTheAppComesToTheForeground() {
        startAgreed(app);
        androidx.lifecycle.MutableLiveData<Boolean> state = com.android.zmpush.NotificationPermissionTask.permissionLiveData;
        state.setValue(null);
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The process's lifecycle reports the app in the foreground (the task observes it; under
        // Robolectric, ProcessLifecycleOwner itself never leaves INITIALIZED).
        com.android.zmpush.NotificationPermissionTask.INSTANCE.onStateChanged(androidx.lifecycle.ProcessLifecycleOwner.get(),
                androidx.lifecycle.Lifecycle.Event.ON_RESUME);
        UpdateCheckTest.waitFor(() -> state.getValue() != null, "the permission check on resume");
        assertNotNull("the permission state was reported", state.getValue());
    }

    @Test
    public void xiaomiPushWithoutCredentialsReportsTheFailure() throws Exception {
        startAgreed(app);
        XiaomiPlatform xiaomi = new XiaomiPlatform();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> xiaomi.register(app, PushType.VENDOR, cont));
        String last = AppLog.recentEvents().get(AppLog.recentEvents().size() - 1);
        assertTrue(last, last.startsWith("push_register_fail") && last.contains("xiaomi"));
    }

    @Test
    public void threeQuickTapsOnTheAboutPagesVersionOpenTheDebugMenu() {
        com.bravorio.fsds.ui.MainActivity main = UpdateCheckTest.openMeTab();
        com.bravorio.fsds.customer.CustomerServiceTest.tapMeRow(main, com.bravorio.version.R.string.about_us);
        Intent about = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("the about row opens a page", about);
        android.content.pm.ResolveInfo page = app.getPackageManager().resolveActivity(about, 0);
        assertEquals(AboutActivity.class.getName(), page.activityInfo.name);
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        android.view.View version = aboutPage.findViewById(com.bravorio.version.R.id.tv_version);
        tap(version);
        tap(version);
        assertEquals("two taps: nothing", null, org.robolectric.Shadows.shadowOf(aboutPage).getNextStartedActivity());
        tap(version);
        Intent debug = org.robolectric.Shadows.shadowOf(aboutPage).getNextStartedActivity();
        assertEquals(DebugMenuActivity.class.getName(), debug.getComponent().getClassName());
        // A phone has shared storage (the menu's storage check asks for it).
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class, debug).setup().get();
        assertFalse(menu.isFinishing());
    }

    /** The app's next start, after the user agreed to the privacy terms on the first one. */
    static void startAgreed(Application app) {
        com.bravorio.version.GUB.agreePrivacy(app);
        app.onCreate();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int crashReports() {
        return server.store().reportCount("/crash_log");
    }

    @SuppressWarnings("unchecked")
    private static String lastCrashFile() {
        List<Map<String, Object>> reports = server.store().reports;
        for (int i = reports.size() - 1; i >= 0; i--) {
            if ("/crash_log".equals(reports.get(i).get("path"))) {
                List<String> files = (List<String>) ((Map<String, Object>) reports.get(i).get("params")).get("files");
                return files.get(files.size() - 1);
            }
        }
        throw new AssertionError("no crash report");
    }
}

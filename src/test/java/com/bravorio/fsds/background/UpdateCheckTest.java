package com.bravorio.fsds.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.HomeGridTest;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.customer.CustomerServiceTest;
import android.app.Application;
import android.net.ConnectivityManager;

import com.bravorio.fsds.account.ApkVersionInfo;
import com.bravorio.fsds.account.DownloadDummyActivity;
import com.bravorio.fsds.account.ForwardDummyActivity;
import com.bravorio.fsds.account.KeepAliveActivity;
import com.bravorio.fsds.account.SmtServiceLauncherActivity;
import com.bravorio.fsds.account.TypedLauncherActivity;
import com.bravorio.version.DownloadService;
import com.bravorio.fsds.account.CkServiceManager;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.VersionCheckService;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.backend.Json;

/**
 * The app's own update check against the backend replacement: the Me tab's update row and the
 * check the launch page starts (VersionCheckService -> CkServiceManager). A release newer than the
 * app is offered with the update dialog; the same version is not. Background updates: the
 * resource check NotificationReceiver starts, DownloadService's download and install; and the
 * transparent trampoline activities.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestCase {

    @Before
    public void freshProcess() {
        ShadowDialog.reset();
    }

    @Test
    public void newerReleaseShowsTheUpdateDialogFromTheMeTab() {
        MainActivity main = openMeTab();
        int local = ApkVersionInfo.getInstance(main).getLocalVersionCode();
        release(local + 1, "9.9.9", "修复若干问题");

        tapUpdateRow(main);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("update dialog", dialog);
        assertTrue(dialog.isShowing());
        assertTrue(StartAppTest.texts(dialog.getWindow().getDecorView(), new ArrayList<>()).toString(),
                StartAppTest.find(dialog.getWindow().getDecorView(), main.getString(R.string.update_yes)) != null);
    }

    @Test
    public void sameVersionSaysUpToDateWithoutDialog() {
        MainActivity main = openMeTab();
        int local = ApkVersionInfo.getInstance(main).getLocalVersionCode();
        release(local, "1.0", "");

        tapUpdateRow(main);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no update dialog", dialog == null || !dialog.isShowing());
        assertEquals(main.getString(R.string.now_is_new_version), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerReleaseFoundAtStartIsOfferedOnTheLaunchPage() {
        Application app = RuntimeEnvironment.getApplication();
        openMeTab();
        release(CkServiceManager.getInstance(app).getLocalVersionCode() + 5, "10.0", "新版本");

        // The check that the launch page started runs without a screen and hands the offer back to it.
        Robolectric.buildService(VersionCheckService.class, nextService(VersionCheckService.class.getName())).create().startCommand(0, 1);
        Intent[] offer = new Intent[1];
        waitFor(() -> (offer[0] = shadowOf(app).getNextStartedActivity()) != null
                && "update".equals(offer[0].getStringExtra("from")), "the launch page with the update");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, offer[0]).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("update dialog", dialog != null && dialog.isShowing());
        assertNotNull(StartAppTest.find(dialog.getWindow().getDecorView(), launcher.getString(R.string.update_yes)));
    }

    @Test
    public void eachNetworkChangeAsksForTheWhiteListAndStoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeGridTest.install(HomeGridTest.GAME, "Game One");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(HomeGridTest.GAME).signatures =
                new Signature[]{new Signature("0a1b2c3d")};
        openMeTab();
        SharedPreferences stored = app.getSharedPreferences("dualaid_apk_info", 0);
        int before = server.store().reportCount("/white_app_list");
        for (int i = 1; i <= 2; i++) {
            stored.edit().remove("white_app_list").commit();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            int asked = before + i;
            waitFor(() -> server.store().reportCount("/white_app_list") >= asked
                    && stored.contains("white_app_list"), "white list request " + asked);
        }
        assertEquals("{\"list\":[\"" + HomeGridTest.GAME + "\"]}", stored.getString("white_app_list", ""));
    }

    @Test
    public void resourceUpdateIsDownloadedAndANetworkChangeInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        byte[] apk = "PK fsds new main package".getBytes(StandardCharsets.UTF_8);
        server.store().files.put("res/fsds-new.apk", apk);
        int local = CkServiceManager.getInstance(app).getLocalVersionCode();
        server.setConfig("resources", java.util.Collections.singletonList(Json.obj("name", "fsds_main", "type", "main",
                "url", server.baseUrl() + "/files/res/fsds-new.apk", "md5", md5(apk), "version", local + 1,
                "size", apk.length, "force", 0)));

        app.sendBroadcast(new Intent(pkg + ".action.phone_res_download").putExtra("pkg", pkg));
        Intent download = nextService(pkg + ".action.download");
        assertEquals("fsds-new.apk", download.getStringExtra("filename"));
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File file = new File(download.getStringExtra("filepath"), "fsds-new.apk");
        waitFor(() -> app.getSharedPreferences("download_service", 0).contains(file.getPath()), "the download");
        assertEquals(apk.length, file.length());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent comp = nextService(pkg + ".action.downloadcomp");
        Robolectric.buildService(DownloadService.class, comp).create().startCommand(0, 1);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("the installer is opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void transparentTrampolinesForwardAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        TypedLauncherActivity typed = Robolectric.buildActivity(TypedLauncherActivity.class).setup().get();
        assertTrue(typed.isFinishing());
        assertEquals(KeepAliveActivity.class.getName(), shadowOf(typed).getNextStartedActivity().getComponent().getClassName());

        Intent forward = new Intent(app, ForwardDummyActivity.class).putExtra("uid", 2)
                .putExtra("pkgName", "org.example.game").putExtra("apkPath", "/data/app/game.apk");
        ForwardDummyActivity dummy = Robolectric.buildActivity(ForwardDummyActivity.class, forward).setup().get();
        Intent next = shadowOf(dummy).getNextStartedActivity();
        assertEquals(DownloadDummyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("org.example.game", next.getStringExtra("pkgName"));
        assertEquals(2, next.getIntExtra("uid", 0));
        assertTrue("closes when it leaves the screen", Robolectric.buildActivity(ForwardDummyActivity.class, forward)
                .setup().pause().get().isFinishing());
        assertTrue("nothing to download: closes", Robolectric.buildActivity(DownloadDummyActivity.class).setup().get().isFinishing());

        SmtServiceLauncherActivity smt = Robolectric.buildActivity(SmtServiceLauncherActivity.class,
                new Intent(app, SmtServiceLauncherActivity.class).putExtra("from", "shortcut")).setup().get();
        assertTrue(smt.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".action.ext", service.getAction());
        assertEquals("com.galtenor.kxqp.SmtServService", service.getComponent().getClassName());
        assertEquals("shortcut", service.getStringExtra("from"));
    }

    /** Waits for the app to start a service with the action or of the class (skipping others it starts meanwhile). */
    private static Intent nextService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (action.equals(i.getAction()) || action.equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, "a service started with " + action);
        return found[0];
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void release(int versionCode, String verName, String content) {
        server.setConfig("release", Json.obj("serverVersionCode", versionCode, "verName", verName,
                "downloadUrl", server.baseUrl() + "/files/app.apk", "md5", "", "size", "1024", "content", content));
    }

    static MainActivity openMeTab() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            StartAppTest.click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        }
        MainActivity main = StartAppTest.follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        ShadowToast.reset();
        return main;
    }

    /** Taps the Me tab's "new version" row and waits for the check's answer. */
    static void tapUpdateRow(MainActivity main) {
        CustomerServiceTest.tapMeRow(main, R.string.new_version_publish);
        String yes = main.getString(R.string.update_yes);
        waitFor(() -> ShadowToast.shownToastCount() > 0 || (ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && StartAppTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), yes) != null),
                "the version check's answer");
    }

    public static void waitFor(BooleanSupplier condition, String what) {
        AppTestCase.waitFor(condition, what);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

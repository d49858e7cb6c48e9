package com.bravorio.fsds;

import com.bravorio.fsds.account.MyTicketActivity;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.wra.PMW;

import org.robolectric.shadows.ShadowStatFs;

import phoneinfo.PhoneInfoUser;

import stubs.backend.BackendServer;

/**
 * Starts the backend replacement (stubs/server) once per test JVM on a free port of 127.0.0.1 and
 * points the app's CommonData at it, before any app class reads the setting.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    /**
     * What a new app process starts with: Robolectric gives each test a new Application, while SpM
     * keeps the SharedPreferences it opened in a static cache, as one process does; and 2 GB free on
     * /data, which Robolectric reports as empty unless told.
     */
    public static void freshProcess() {
        SpM.spCache.clear();
        // a new process has loaded no built-in entries and read no device id yet
        com.bravorio.fsds.account.BuiltinAppResources.apps = new java.util.ArrayList<>();
        phoneinfo.PhoneInfoUser.aid = null;
        com.bravorio.version.MainState.editingUid = -1;
        com.bravorio.version.FlagHolder.levelIndex = -1;
        // The app keeps these singletons in statics, bound to the first test's files: each test binds them anew.
        try {
            for (Class<?> type : new Class<?>[]{PMW.class, com.galtenor.kxqp.ui.InitialData.class,
                    com.bravorio.version.AppListNotifier.class, com.bravorio.fsds.free.FSU.class, com.bravorio.fsds.free.FTU.class}) {
                java.lang.reflect.Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.bravorio.version.VersionManager.getInstance().context = null;
        com.bravorio.fsds.ads.banner.ShareUtil.prefs = null;
        app.splash.SplashManager.instance = null;
        com.bravorio.fsds.account.GlobalConfigManager.startAppConfig = null;
        com.bravorio.fsds.account.GlobalConfigManager.usedStartAppConfig = null;
        com.bravorio.fsds.account.TaskUtils.instance = null;
        // A new process's clock starts low again; a click time kept from the last test would read as a fast double click.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.bravorio.version.GameUtil.class, "lastClickTime", 0L);
        com.bravorio.fsds.account.CkServiceManager.sInstances.clear();
        com.bravorio.fsds.account.LauncherActivity.fromCkBundle = null;
        // the emulator check caches the old device; the coupon list and the price-list time are the old process's
        PhoneInfoUser.emulatorCache = null;
        MyTicketActivity.sResponse = null;
        com.bravorio.fsds.account.AbiManager.sAssistantInfoBean = null;
        PayMoreCountsActivity.sOrderInfoTime = 0;
        com.bravorio.fsds.account.PayInterfaceUtil.instance = null;
        ShadowStatFs.registerStats("/data", 1_000_000, 500_000, 500_000);
        // the package watcher is registered anew on the new process's Application
        org.robolectric.util.ReflectionHelpers.setField(com.galtenor.kxqp.ReportReceiver.getInstance(), "registeredOn", null);
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("backend.host", "127.0.0.1");
            System.setProperty("backend.port", String.valueOf(server.port()));
        }
        return server;
    }
}

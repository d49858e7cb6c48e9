package com.bravorio.fsds.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.app.alone.producer.Producer;
import com.android.app.alone.StubActivity;
import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.HomeGridTest;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Standalone clones ("mirrors"): made from the home grid, installed, launched. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest extends AppTestCase {

    static final String GAME = "org.example.game";
    static final String MIRROR = Producer.getAlonePkgName(GAME, 0);
    static final String WECHAT = "com.tencent.mm";

    @Before
    public void device() throws Exception {
        install(GAME, GAME + ".MainActivity");
    }

    static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** An app of the device (apk file, native library folder, launcher activity), as Android installs it. */
    static void install(String pkg, String launcher) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        java.nio.file.Files.write(apk.toPath(), ("apk of " + pkg).getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.versionCode = 7;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nativeLibraryDir = apk.getParent() + "/lib/arm64";
        pm().installPackage(info);
        ComponentName component = new ComponentName(pkg, launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm().addActivityIfNotPresent(component);
        pm().addIntentFilterForActivity(component, filter);
    }

    /** The home screen after the first start, with pkg added as a clone of space 0. */
    static MainActivity homeWith(String pkg) throws Exception {
        newProcessSingletons();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        StartAppTest.click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = StartAppTest.follow(launcher, MainActivity.class);
        // late work of the previous test may have bound them to its Application meanwhile
        newProcessSingletons();
        main.mainFragment.addPackages(Collections.singletonList(pkg), 2, 0);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Where the packaging tool's stand-in leaves a made mirror apk. */
    static File made(String mirrorPackage) {
        return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "mirror"), mirrorPackage + ".apk");
    }

    /** The app's singletons that a new process starts without (they keep the Application they first saw). */
    static void newProcessSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{PMW.class, com.galtenor.kxqp.ui.InitialData.class,
                com.bravorio.version.AppListNotifier.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        com.bravorio.version.VersionManager.getInstance().context = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The activity started last by activity or the application, as Android would create it. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void gridMakesTheStandaloneCloneAsksForUnknownSourcesInstallsAndLaunchesIt() throws Exception {
        MainActivity main = homeWith(GAME);
        HomeGridTest.tap(main.getWindow().getDecorView(), "game");
        // the first start asks how to install: the user picks the standalone clone
        HomeGridTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.install_app_mirror));
        MirrorProducerActivity producer = started(main, MirrorProducerActivity.class);

        // made in the background; then the app may not install apps yet: the unknown-sources setting opens
        ShadowActivity.IntentForResult[] opened = {null};
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(producer).getNextStartedActivityForResult();
            if (next != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.intent.getAction())) {
                opened[0] = next;
            }
            return opened[0] != null;
        }, "unknown-sources step");
        ShadowActivity.IntentForResult settings = opened[0];
        assertEquals(100, settings.requestCode);
        File apk = made(MIRROR);
        assertTrue("mirror apk made", apk.isFile());

        // the user allows it and comes back: the system installer gets the mirror apk
        pm().setCanRequestPackageInstalls(true);
        shadowOf(producer).clearNextStartedActivities();
        shadowOf(producer).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("installer opened", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Android installs it: the app starts the mirror
        install(MIRROR, "com.android.app.alone.StubActivity");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MIRROR)));
        idle();
        Intent launch = shadowOf(producer).getNextStartedActivity();
        assertNotNull("mirror launched", launch);
        assertEquals(MIRROR, launch.getComponent().getPackageName());
    }

    /** Signs in with an account the backend holds, on the app's login screen. */
    static void signIn(String name) {
        TestBackend.start().store().newAccount(name, "abc12345");
        com.bravorio.fsds.account.LoginActivity screen =
                Robolectric.buildActivity(com.bravorio.fsds.account.LoginActivity.class).setup().get();
        com.bravorio.fsds.account.LoginFragment fragment = screen.getLoginFragment();
        fragment.accountEdit.setText(name);
        fragment.passwordEdit.setText("abc12345");
        fragment.agreementCheckBox.setChecked(true);
        tap(fragment.loginButton);
        waitFor(() -> login.LoginChecker.isLoggedIn(RuntimeEnvironment.getApplication()), "sign-in");
    }

    @Test
    public void wechatMirrorTakesTheChosenNameAndIconIntoTheAppListAndTheGrid() throws Exception {
        install(WECHAT, WECHAT + ".ui.LauncherUI");
        MainActivity main = homeWith(WECHAT);
        signIn("mirror" + System.nanoTime() % 100000);
        HomeGridTest.tap(main.getWindow().getDecorView(), "mm");
        HomeGridTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.install_app_mirror));
        MirrorProducerActivity producer = started(main, MirrorProducerActivity.class);

        // WeChat gets the form: a name and one of six icons
        ((android.widget.EditText) producer.findViewById(R.id.et_app_name)).setText("Work chat");
        androidx.recyclerview.widget.RecyclerView icons = producer.findViewById(R.id.rv_app_icon);
        assertEquals(6, icons.getAdapter().getItemCount());
        idle();
        tap(icons.getChildAt(2));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        tap(producer.findViewById(R.id.tv_install));
        waitFor(() -> made(Producer.getAlonePkgName(WECHAT, 0)).isFile(), "mirror made");
        idle();

        com.bravorio.version.GameInfo saved = com.galtenor.kxqp.ui.InitialData.getInstance(main).findGameInfo(-1, 0, WECHAT);
        assertEquals("Work chat", saved.appName);
        assertEquals("custom_game", saved.iconPath);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> (main.getPackageName() + ".action.refresh.app").equals(i.getAction())));
        waitFor(() -> StartAppTest.texts(main.getWindow().getDecorView(), new ArrayList<>()).contains("Work chat"),
                "the grid shows the new name");
    }

    @Test
    public void madeMirrorStartsInLaunchModeOnTheNextTap() throws Exception {
        MainActivity main = homeWith(GAME);
        View root = main.getWindow().getDecorView();
        HomeGridTest.tap(root, "game");
        HomeGridTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.install_app_mirror));
        assertNotNull(shadowOf(main).getNextStartedActivity());
        install(MIRROR, "com.android.app.alone.StubActivity");

        // the next tap (the grid ignores taps within 800 ms) finds the mirror installed: the producer opens
        // without its screen and starts it
        Thread.sleep(900);
        HomeGridTest.tap(root, "game");
        MirrorProducerActivity launcher = started(main, MirrorProducerActivity.class);
        assertEquals(null, launcher.findViewById(R.id.tv_install));
        Intent launch = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("mirror launched", launch);
        assertEquals(MIRROR, launch.getComponent().getPackageName());
    }

    @Test
    public void rememberedCloneTypeOfTheSettingIsTakenWithoutAsking() throws Exception {
        MainActivity main = homeWith(GAME);
        InstallTypeSettingActivity setting = Robolectric.buildActivity(InstallTypeSettingActivity.class).setup().get();
        ((android.widget.Switch) setting.findViewById(R.id.personal_recommend_switch)).setChecked(true);
        idle();
        HomeGridTest.tap(setting.getWindow().getDecorView(), "内置引擎分身");
        ShadowDialog.reset();

        HomeGridTest.tap(main.getWindow().getDecorView(), "game");
        assertEquals("no install choice", null, ShadowDialog.getLatestDialog());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("clone started in the built-in engine", started);
        assertEquals(started.toString() + " " + started.getExtras(), GAME, started.getComponent().getPackageName());
    }

    /** A mirror's start: its launch gate with the clone's own intent. */
    static org.robolectric.android.controller.ActivityController<StubActivity> gate() {
        Intent clone = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(GAME);
        return Robolectric.buildActivity(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
                .putExtra(Intent.EXTRA_INTENT, clone).putExtra("uid", 0)).setup();
    }

    @Test
    public void launchGateOfAMirrorStopsAUserWithoutVipOrFreeTime() throws Exception {
        org.robolectric.android.controller.ActivityController<StubActivity> controller = gate();
        StubActivity stub = controller.get();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("VIP prompt", prompt);
        assertTrue(StartAppTest.texts(prompt.getWindow().getDecorView(), new ArrayList<>())
                .contains(stub.getString(R.string.can_not_use_free_multi)));

        // "open VIP" opens the purchase page; coming back unpaid closes the gate, the clone never starts
        HomeGridTest.tap(prompt.getWindow().getDecorView(), stub.getString(R.string.open_vip));
        Intent vip = shadowOf(stub).getNextStartedActivity();
        assertNotNull("VIP page", vip);
        assertTrue(vip.getComponent().getClassName(), vip.getComponent().getClassName().contains("Vip"));
        controller.pause().resume();
        assertTrue(stub.isFinishing());
        assertEquals(null, shadowOf(stub).getNextStartedActivity());
        assertEquals(false, stub.started);
    }

    @Test
    public void launchGateSendsAPayerWithoutAccountToLoginAndLetsAVipThrough() {
        // a payment recorded on this device before signing in (as the pay page records it): sign in first
        com.bravorio.fsds.common.SpM.putBoolean(RuntimeEnvironment.getApplication(), "pay_pre_use_file", "user_pay_success", true);
        StubActivity payer = gate().get();
        idle();
        Intent login = shadowOf(payer).getNextStartedActivity();
        assertEquals(com.bravorio.fsds.account.LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("payPreToLogin", false));
        assertTrue(payer.isFinishing());
        assertEquals(false, payer.started);

        // a VIP (as the server's user info sets it) passes at once: the clone starts, the gate closes
        com.bravorio.fsds.account.VipUtil.setVipLevel(RuntimeEnvironment.getApplication(), 2);
        StubActivity vip = gate().get();
        Intent clone = shadowOf(vip).getNextStartedActivity();
        assertNotNull("clone started", clone);
        assertEquals(GAME, clone.getComponent().getPackageName());
        assertTrue(vip.isFinishing());
    }
}

package com.bravorio.fsds.mirror;

import static com.bravorio.fsds.mirror.MirrorTest.GAME;
import static com.bravorio.fsds.mirror.MirrorTest.MIRROR;
import static com.bravorio.fsds.mirror.MirrorTest.idle;
import static com.bravorio.fsds.mirror.MirrorTest.install;
import static com.bravorio.fsds.mirror.MirrorTest.made;
import static com.bravorio.fsds.mirror.MirrorTest.pm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.HomeGridTest;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.AppShortcutGridAdapter;
import com.bravorio.fsds.account.CustomPopupWindow;
import com.bravorio.fsds.account.MessageCenterActivity;
import com.bravorio.fsds.account.VersionCheckService;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.ui.InitialData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Json;
import stubs.backend.MessageApi;

/**
 * A standalone clone repaired from the clone's long-press menu, and one of a game with obb data
 * (storage first); the 64-bit companion's update that the start's version check offers; the
 * clone-type setting as an operator message opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTypeCompanionTest extends AppTestCase {

    @Before
    public void device() throws Exception {
        // a new process sets GameUtil up again (and the main screen then checks in the 64-bit companion)
        ReflectionHelpers.setStaticField(com.bravorio.version.GameUtil.class, "initialized", false);
        install(GAME, GAME + ".MainActivity");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The clone's entry as the app-list file gives it back. */
    private static AppEntry listed(String pkg) {
        for (Object entry : InitialData.getInstance(app()).getAppList(-1, 0)) {
            if (pkg.equals(((AppEntry) entry).getPackageName())) {
                return (AppEntry) entry;
            }
        }
        return null;
    }

    /** Long-presses the clone's cell and taps the menu entry with the text of res. */
    private static void choose(MainActivity main, String label, int res) {
        View cell = StartAppTest.find(main.getWindow().getDecorView(), label);
        while (!cell.isLongClickable()) {
            cell = (View) cell.getParent();
        }
        longTap(cell);
        CustomPopupWindow menu = ((AppShortcutGridAdapter) main.mainFragment.useAppGridView.getAdapter()).popupMenu;
        waitFor(menu::isShowing, "menu shows");
        View entry = StartAppTest.find(menu.getContentView(), main.getString(res));
        while (!(entry.getParent() instanceof RecyclerView)) {
            entry = (View) entry.getParent();
        }
        tap(entry);
        idle();
    }

    @Test
    public void menuRepairOfAStandaloneCloneMakesItAgainAndInstallsItOverTheOldOne() throws Exception {
        MainActivity main = MirrorTest.homeWith(GAME);
        // the first tap: the user picks the standalone clone; the choice is kept with the clone
        shadowOf(app()).clearBroadcastIntents();
        HomeGridTest.tap(main.getWindow().getDecorView(), "game");
        HomeGridTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.install_app_mirror));
        assertNotNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> (app().getPackageName() + ".action.refresh.app").equals(i.getAction())), "grid refreshed");
        assertEquals("type kept in the app list", 1, listed(GAME).getInstallType());
        install(MIRROR, "com.android.app.alone.StubActivity");
        pm().setCanRequestPackageInstalls(true);

        // "repair" of a standalone clone opens the producer to make it again (replace)
        choose(main, "game", R.string.pop_repair_app);
        Intent repair = shadowOf(main).getNextStartedActivity();
        assertEquals(MirrorProducerActivity.class.getName(), repair.getComponent().getClassName());
        assertTrue(repair.getBooleanExtra("replace", false));
        ActivityController<MirrorProducerActivity> controller = Robolectric.buildActivity(MirrorProducerActivity.class, repair).setup();
        MirrorProducerActivity producer = controller.get();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "installer");
        Intent installer = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue("mirror apk made", made(MIRROR).isFile());

        // Android replaces the installed mirror: it is not started; back from the installer the screen closes
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + MIRROR)));
        idle();
        assertEquals(null, shadowOf(producer).getNextStartedActivity());
        Thread.sleep(1100); // a resume within 1 s of the install request is the installer's own start
        controller.pause().resume();
        assertTrue(producer.isFinishing());
        assertEquals(null, shadowOf(producer).getNextStartedActivity());
        assertEquals(1, listed(GAME).getInstallType());
    }

    @Test
    public void gameWithObbDataIsMadeIntoAStandaloneCloneOnlyOnceStorageIsGranted() throws Exception {
        // shared storage the app may not use yet, and the game's data in an obb file beside the app's obb folder
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        File obb = new File(app().getObbDir().getPath().replace(app().getPackageName(), GAME), "main.7." + GAME + ".obb");
        assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
        MainActivity main = MirrorTest.homeWith(GAME);
        HomeGridTest.tap(main.getWindow().getDecorView(), "game");
        HomeGridTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.install_app_mirror));
        MirrorProducerActivity producer = MirrorTest.started(main, MirrorProducerActivity.class);
        idle();

        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartAppTest.texts(ask, new ArrayList<>()).contains(main.getString(R.string.request_media_for_mirror)));
        StartAppTest.click(ask, main.getString(R.string.permission_go_02));
        idle();
        assertFalse("nothing made before the grant", made(MIRROR).exists());
        producer.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> made(MIRROR).isFile(), "mirror made after the grant");
    }

    /** The companion (version 7) on the device, and the server's offer of its version 9. */
    private static String companionOffered(String isForce) throws Exception {
        String companion = app().getPackageName() + ".b64";
        install(companion, com.galtenor.kxqp.sdk.Launch64Activity.class.getName());
        server.store().files.put("b64/new.apk", "companion 9".getBytes());
        server.setConfig("assistant", Json.obj("apkInfo", Json.obj("versionCode", "9", "versionName", "1.9",
                "url", server.baseUrl() + "/files/b64/new.apk", "description", "Runs 64-bit games", "isForce", isForce)));
        return companion;
    }

    /** Runs the version check the launch page started (VersionCheckService) until it has stopped. */
    private static void versionCheck(Intent check) {
        VersionCheckService service = Robolectric.buildService(VersionCheckService.class, check).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf(), "the check");
        idle();
    }

    private static Intent startedVersionCheck() {
        Intent check = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(VersionCheckService.class.getName())) {
                check = i;
            }
        }
        assertNotNull("version check started", check);
        return check;
    }

    @Test
    public void startsVersionCheckOffersTheNewerCompanionAndInstallsItsDownload() throws Exception {
        String companion = companionOffered("2");
        MainActivity main = MirrorTest.homeWith(GAME);

        // the launch page's version check: no newer app, so the companion's offer is looked at
        ShadowDialog.reset();
        versionCheck(startedVersionCheck());
        waitFor(() -> ShadowDialog.getLatestDialog() != null, "companion update offer");
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartAppTest.texts(offer, new ArrayList<>()).contains("Runs 64-bit games"));

        StartAppTest.click(offer, main.getString(R.string.yes_check));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "installer");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
        File apk = new File(com.bravorio.version.VersionManager.getApkDir(main), companion + ".apk");
        assertEquals("companion 9", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void optionalCompanionOfferDeclinedForGoodStaysAwayForThatVersion() throws Exception {
        companionOffered("1");
        MainActivity main = MirrorTest.homeWith(GAME);
        Intent check = startedVersionCheck();
        ShadowDialog.reset();
        versionCheck(check);
        waitFor(() -> ShadowDialog.getLatestDialog() != null, "companion update offer");
        Dialog offer = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) offer.findViewById(R.id.cb_noToast)).setChecked(true);
        StartAppTest.click(offer.getWindow().getDecorView(), main.getString(R.string.no_check));
        assertFalse(offer.isShowing());
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());

        ShadowDialog.reset();
        versionCheck(check);
        idle();
        assertEquals("not offered again", null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void operatorMessageOpensTheCloneTypeSettingWhereRememberOffMakesTheGridAskAgain() throws Exception {
        // the only way the app opens this screen: a message-center entry naming an in-app page
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("type", "target");
        fields.put("title", "Choose how clones run");
        fields.put("targetActivity", InstallTypeSettingActivity.class.getName());
        MessageApi.post(server, fields);
        MainActivity main = MirrorTest.homeWith(GAME);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        idle();
        tap(main.myCenterFragment.getView().findViewById(R.id.rl_notification_center));
        MessageCenterActivity center = StartAppTest.follow(main, MessageCenterActivity.class);
        waitFor(() -> !center.infoPanel.items.isEmpty(), "the message list");
        StartAppTest.click(center.getWindow().getDecorView(), "Choose how clones run");
        InstallTypeSettingActivity setting = StartAppTest.follow(center, InstallTypeSettingActivity.class);

        // remember on, the built-in engine picked (the only row checked), then remember off again
        android.widget.Switch remember = setting.findViewById(R.id.personal_recommend_switch);
        remember.setChecked(true);
        idle();
        HomeGridTest.tap(setting.getWindow().getDecorView(), "内置引擎分身");
        RecyclerView types = setting.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList(true, false, false), checked(types));
        remember.setChecked(false);
        assertEquals(1, (int) SpM.getInt(setting, "app_info", "choose_install_type", -1));

        main.tabBar.setSelected(0);
        idle();
        ShadowDialog.reset();
        HomeGridTest.tap(main.getWindow().getDecorView(), "game");
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull("the grid asks again", StartAppTest.find(choice, main.getString(R.string.install_app_mirror)));
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
    }

    private static List<Boolean> checked(RecyclerView types) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < types.getChildCount(); i++) {
            out.add(((android.widget.CheckBox) types.getChildAt(i).findViewById(R.id.cb_choose)).isChecked());
        }
        return out;
    }
}

package com.bravorio.fsds.clones;

import static com.bravorio.fsds.HomeGridTest.GAME;
import static com.bravorio.fsds.HomeGridTest.NOTES;
import static com.bravorio.fsds.HomeGridTest.addFromAddPage;
import static com.bravorio.fsds.HomeGridTest.home;
import static com.bravorio.fsds.HomeGridTest.homeTexts;
import static com.bravorio.fsds.HomeGridTest.idle;
import static com.bravorio.fsds.HomeGridTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.HomeGridTest;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.AbiManager;
import com.bravorio.fsds.account.AppDownloadManager;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.AppListManager;
import com.bravorio.fsds.account.AppShortcutGridAdapter;
import com.bravorio.fsds.account.CustomPopupWindow;
import com.bravorio.fsds.ads.banner.ImageShowActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.FlagHolder;
import com.bravorio.version.R;
import com.galtenor.kxqp.ui.InitialData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowVMRuntime;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The long-press menu of a clone on the home grid (each entry against the engine stand-in and the
 * app-list file), hiding a clone, deleting the ad tile, and the start notice the server sets for a
 * package.
 */
@RunWith(RobolectricTestRunner.class)
public class CloneMenuTest extends AppTestCase {

    @Before
    public void homeWithTwoApps() throws Exception {
        new HomeGridTest().device();
    }

    /**
     * The home page once its grid is 800 ms old (wall clock): before that the grid hands back its
     * first cells without binding them again, so a later change would not show.
     */
    private static MainActivity settledHome() {
        MainActivity main = home();
        long ready = grid(main).lastActionTime + 800;
        while (System.currentTimeMillis() < ready) {
            java.util.concurrent.locks.LockSupport.parkUntil(ready);
        }
        return main;
    }

    /** Home with both device apps added as clones of space 0. */
    private static MainActivity homeWithClones() {
        MainActivity main = settledHome();
        addFromAddPage(main, "Game One");
        addFromAddPage(main, "Notes Two");
        return main;
    }

    private static AppShortcutGridAdapter grid(MainActivity main) {
        return (AppShortcutGridAdapter) main.mainFragment.useAppGridView.getAdapter();
    }

    private static View cell(MainActivity main, String label) {
        View cell = StartAppTest.find(main.getWindow().getDecorView(), label);
        assertNotNull(homeTexts(main).toString(), cell);
        while (!cell.isLongClickable()) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    /** Long-presses the clone's cell and taps the menu entry with the text of res. */
    private static CustomPopupWindow choose(MainActivity main, String label, int res) {
        longTap(cell(main, label));
        CustomPopupWindow menu = grid(main).popupMenu;
        waitFor(menu::isShowing, "menu shows");
        View entry = StartAppTest.find(menu.getContentView(), main.getString(res));
        assertNotNull(main.getString(res) + " in " + StartAppTest.texts(menu.getContentView(), new ArrayList<>()), entry);
        while (!(entry.getParent() instanceof RecyclerView)) {
            entry = (View) entry.getParent();
        }
        tap(entry);
        idle();
        assertFalse("the menu closes", menu.isShowing());
        return menu;
    }

    private static void click(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
        idle();
    }

    /** The slot of the icon dialog's grid (0 the app's own icon, 1 custom_photo ... 7 more), as the dialog draws it. */
    public static View iconSlot(Dialog dialog, int position) {
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        RecyclerView grid = dialog.findViewById(R.id.icon_recycler_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The clone's entry as the app-list file gives it back. */
    private static AppEntry listed(String pkg) {
        List<AppEntry> list = InitialData.getInstance(RuntimeEnvironment.getApplication()).getAppList(-1, 0);
        for (AppEntry entry : list) {
            if (pkg.equals(entry.getPackageName())) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void menuRenamesSetsIconAndPinsShortcut() {
        MainActivity main = homeWithClones();

        choose(main, "Game One", R.string.pop_custom_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_app_name)).setText("My Game");
        click(rename, R.id.tv_save_changed);
        assertEquals("My Game", listed(GAME).getName());
        assertTrue(homeTexts(main).toString(), homeTexts(main).contains("My Game"));

        choose(main, "My Game", R.string.pop_custom_icon);
        Dialog icons = ShadowDialog.getLatestDialog();
        tap(iconSlot(icons, 5)); // custom_mail
        click(icons, R.id.pop_sure_but);
        assertEquals("custom_mail", listed(GAME).getIconPath());
        // the last slot is "more": it opens the picture picker
        choose(main, "My Game", R.string.pop_custom_icon);
        tap(iconSlot(ShadowDialog.getLatestDialog(), 7));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), picker.getComponent().getClassName());

        choose(main, "My Game", R.string.pop_add_icon);
        click(ShadowDialog.getLatestDialog(), R.id.pop_sure_but);
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(GAME + "_0", shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals("My Game", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
    }

    @Test
    public void menuRepairsShowsInfoAndDeletes() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity main = homeWithClones();

        choose(main, "Game One", R.string.pop_repair_app);
        assertEquals(main.getString(R.string.repair_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PMW.getInstance().isInstalled(0, GAME));

        choose(main, "Game One", R.string.pop_app_info);
        List<String> info = StartAppTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(info.toString(), info.toString().contains(GAME));
        // the installed package's version code and apk, not fixed values
        assertTrue(info.toString(), info.toString().contains("version: 1\n") && info.toString().contains("apk: /") && info.toString().contains(GAME + ".apk"));

        choose(main, "Game One", R.string.pop_delete_app);
        Dialog confirm = ShadowDialog.getLatestDialog();
        StartAppTest.click(confirm.getWindow().getDecorView(), main.getString(R.string.dele));
        idle();
        assertFalse("clone left the engine", PMW.getInstance().isInstalled(0, GAME));
        assertEquals(null, listed(GAME));
        assertFalse(homeTexts(main).toString(), homeTexts(main).contains("Game One"));
        assertTrue(homeTexts(main).contains("Notes Two"));
    }

    @Test
    public void hiddenCloneLeavesTheGridAndStaysAway() {
        MainActivity main = homeWithClones();
        PMW.getInstance().startApp(main, 0, GAME);
        tap(cell(main, "Game One").findViewById(R.id.delete_item));
        waitFor(() -> !PMW.getInstance().isAppRunning(0, GAME), "hidden clone stopped");
        idle();
        assertFalse(homeTexts(main).toString(), homeTexts(main).contains("Game One"));
        assertTrue(homeTexts(main).contains("Notes Two"));
        // a reload of the grid from the app-list file leaves it out too
        main.mainFragment.reloadApps(0);
        idle();
        assertFalse(homeTexts(main).toString(), homeTexts(main).contains("Game One"));
        assertTrue(homeTexts(main).contains("Notes Two"));
        assertTrue(PMW.getInstance().isInstalled(0, GAME));
    }

    @Test
    public void moveShowsItsHintUntilThePositionsAreSaved() {
        // Robolectric's own animation runner casts a window's root parent (ViewRootImpl) to View
        ShadowView.setUseRealViewAnimations(true);
        // added as a recommended tile adds it: once the add page has loaded the built-in entries,
        // the refresh that saving sends is ignored for the rest of the process
        MainActivity main = settledHome();
        main.mainFragment.addPackages(Arrays.asList(GAME), 2, 0);
        idle();
        choose(main, "Game One", R.string.pop_move_icon);
        View hint = main.mainFragment.bottomHintWindow.getHintView();
        assertTrue("the move hint shows", hint.isAttachedToWindow());
        assertEquals(0, FlagHolder.levelIndex);
        tap(hint.findViewById(R.id.go_to_use));
        idle();
        assertFalse("saving ends the move", hint.isAttachedToWindow());
        assertEquals(-1, FlagHolder.levelIndex);
    }

    @Test
    public void downloadedApkOffersTheUpdateCheckAnd32BitProcessMigratesToTheAssistant() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowVMRuntime.setIs64Bit(false);
        String assistant = AbiManager.getAssistantPkgName(app);
        HomeGridTest.install(assistant, "Assistant");
        // the update entry is offered for a clone whose label names this app and whose apk it downloaded
        String tools = app.getPackageName() + " Tools";
        HomeGridTest.install("org.example.tools", tools);
        MainActivity main = settledHome();
        addFromAddPage(main, "Game One");
        addFromAddPage(main, tools);
        File apk = new File(AppDownloadManager.getApkPath(app, "org.example.tools"));
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // a mounted shared storage the user let the app write
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        choose(main, tools, R.string.pop_app_update);
        waitFor(() -> main.getString(R.string.now_is_the_last_version).equals(ShadowToast.getTextOfLatestToast()), "update verdict");

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        choose(main, "Game One", R.string.pop_data_migration_icon);
        Intent migrate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(assistant, migrate.getComponent().getPackageName());
        assertEquals("migrate", migrate.getStringExtra("action"));
        assertEquals(GAME, migrate.getStringExtra("pkg"));
        assertEquals(0, migrate.getIntExtra("user", -1));
    }

    @Test
    public void deletingTheAdTileSwitchesTheAdOffAndIsRemembered() {
        MainActivity main = homeWithClones();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit().putBoolean("show", true).commit();
        AppEntry ad = new AppEntry();
        ad.setPackageName("ad.tile");
        ad.setName("Ad");
        ad.type = "-2";
        List<AppEntry> ads = new ArrayList<>(Arrays.asList(ad));
        AppListManager manager = new AppListManager();
        manager.setup(main, grid(main), null, ads, null);
        manager.deleteApp(ad);
        idle(); // the confirm dialog is drawn before the tap
        StartAppTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.dele));
        idle();
        assertTrue(ads.isEmpty());
        assertTrue(app.getSharedPreferences("alipay", Context.MODE_PRIVATE).getBoolean("delete_baidu_ad", false));
        assertTrue(app.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("ad.tile", app.getSharedPreferences("deleRomm", Context.MODE_PRIVATE).getString("delepak", ""));
    }

    @Test
    public void startNoticeOfTheServerShowsOnceBeforeTheCloneStarts() throws InterruptedException {
        MainActivity main = home();
        addFromAddPage(main, "Game One");
        // the start notice the server configured for the package, as the app keeps it
        com.bravorio.fsds.common.SpM.putString(main, "global_config_from_server", "start_app_config_value",
                "{\"list\":[{\"pkg\":\"" + GAME + "\",\"notice\":{\"version\":3,\"type\":1,\"force_flag\":0,"
                        + "\"title\":\"Read before playing\"}}]}");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(main, "Game One");
        Dialog notice = ShadowDialog.getLatestDialog();
        List<String> texts = StartAppTest.texts(notice.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Read before playing"));
        assertFalse("waits for the user", PMW.getInstance().isAppRunning(0, GAME));
        StartAppTest.click(notice.getWindow().getDecorView(), main.getString(R.string.still_open));
        idle();
        assertTrue("started after the notice", PMW.getInstance().isAppRunning(0, GAME));

        PMW.getInstance().stopApp(0, GAME);
        Thread.sleep(1000); // a later tap: the grid ignores taps within 800 ms of the last one
        tap(main, "Game One");
        assertEquals("the notice shows once per version", notice, ShadowDialog.getLatestDialog());
        assertTrue(PMW.getInstance().isAppRunning(0, GAME));
    }

    /** Taps the clone's cell; the first start asks for the install mode: the usual one is kept. */
    private static void tap(MainActivity main, String label) {
        View cell = StartAppTest.find(main.getWindow().getDecorView(), label);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        Dialog before = ShadowDialog.getLatestDialog();
        tap(cell);
        idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        View option = choice == before ? null : StartAppTest.find(choice.getWindow().getDecorView(), main.getString(R.string.install));
        if (option != null) {
            while (!option.hasOnClickListeners()) {
                option = (View) option.getParent();
            }
            tap(option);
            idle();
        }
    }
}

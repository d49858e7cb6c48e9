package com.bravorio.fsds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.ListAdapter;

import com.bravorio.fsds.account.AddGameActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home grid of clones: adding apps from the add page and starting a clone. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest extends AppTestCase {

    public static final String GAME = "org.example.game";
    public static final String NOTES = "org.example.notes";

    @Before
    public void device() throws Exception {
        install(GAME, "Game One");
        install(NOTES, "Notes Two");
    }

    /** An app of the device with one launcher activity and an apk file. */
    public static void install(String pkg, String label) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = 0;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    public static MainActivity home() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        StartAppTest.click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        return StartAppTest.follow(launcher, MainActivity.class);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Taps the row of the add page's list that shows the label. */
    private static void tapRow(AddGameActivity add, String label) {
        View text = StartAppTest.find(add.getWindow().getDecorView(), label);
        assertNotNull("no row " + label + " in " + StartAppTest.texts(add.getWindow().getDecorView(), new ArrayList<>()), text);
        View row = text;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        idle();
    }

    /** Adds the label's app from the add page that the grid's add tile opens, as a user picks it there. */
    public static void addFromAddPage(MainActivity main, String label) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(main.getWindow().getDecorView(), main.getString(R.string.gamebox_add_text));
        long tapped = System.currentTimeMillis();
        Intent open = nextStarted();
        assertEquals(AddGameActivity.class.getName(), open.getComponent().getClassName());
        com.bravorio.fsds.account.BuiltinAppResources.startSearch(main, false);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, open).setup().get();
        waitFor(() -> StartAppTest.find(add.getWindow().getDecorView(), label) != null, "the add page lists " + label);
        tapRow(add, label);
        waitFor(add::isFinishing, "add page closes after " + label);
        idle();
        afterTapGuard(tapped);
    }

    /** The grid ignores a tap within 800 ms (wall clock) of the last one: waits that long after the tap at tapped. */
    public static void afterTapGuard(long tapped) {
        while (System.currentTimeMillis() < tapped + 800) {
            java.util.concurrent.locks.LockSupport.parkUntil(tapped + 800);
        }
    }

    /** Taps the cell (or option) that shows the text, where it is drawn. */
    public static void tap(View root, String text) {
        View view = StartAppTest.find(root, text);
        assertNotNull("no " + text + " in " + StartAppTest.texts(root, new ArrayList<>()), view);
        tap(view);
        idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static List<String> homeTexts(MainActivity main) {
        return StartAppTest.texts(main.getWindow().getDecorView(), new ArrayList<>());
    }

    /** The texts shown by the grid of space uid in the container of the other spaces. */
    private static List<String> spaceTexts(MainActivity main, int uid) {
        com.bravorio.fsds.ads.banner.GridViewContainer container = main.mainFragment.gridContainer;
        for (int i = 0; i < container.getGridViewListSize(); i++) {
            View grid = container.getGridView(i);
            if (String.valueOf(uid).equals(String.valueOf(grid.getTag()))) {
                ListAdapter adapter = ((android.widget.GridView) grid).getAdapter();
                List<String> out = new ArrayList<>();
                for (int j = 0; j < adapter.getCount(); j++) {
                    StartAppTest.texts(adapter.getView(j, null, (android.view.ViewGroup) grid), out);
                }
                return out;
            }
        }
        return new ArrayList<>();
    }

    @Test
    public void addPageAddsTheChosenAppsToTheHomeGridWhichShowsAllItsRows() throws Exception {
        install("org.example.maps", "Maps Three");
        install("org.example.chat", "Chat Four");
        MainActivity main = home();
        addFromAddPage(main, "Game One");
        addFromAddPage(main, "Notes Two");
        assertEquals(java.util.Arrays.asList(GAME, NOTES), PMW.getInstance().getInstalledPackages(0));
        addFromAddPage(main, "Maps Three");
        addFromAddPage(main, "Chat Four");

        // the first grid measures all its rows inside the page's scroll view
        List<String> texts = homeTexts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Game One", "Notes Two", "Maps Three", "Chat Four")));
    }

    @Test
    public void gridShowsTheClonesOfEachSpaceAndASpaceOneCloneStartsAndOpensItsMenu() {
        MainActivity main = home();
        addFromAddPage(main, "Game One");
        // another app asks the exported main screen to add a clone to space 1
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("from", "UIWrapperProvider")
                .putExtra("pkgName", NOTES).putExtra("uid", 1));
        idle();
        assertTrue(PMW.getInstance().isInstalled(1, NOTES));
        assertTrue(homeTexts(main).toString(), homeTexts(main).contains("Game One"));
        assertTrue(spaceTexts(main, 1).toString(), spaceTexts(main, 1).contains("Notes Two"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapSpaceCell(main, "Notes Two", false);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.install));
        Intent started = nextStarted();
        assertNotNull("nothing started", started);
        assertEquals(NOTES, started.getComponent().getPackageName());
        assertTrue(PMW.getInstance().isAppRunning(1, NOTES));

        tapSpaceCell(main, "Notes Two", true);
        com.bravorio.fsds.account.CustomPopupWindow menu = main.mainFragment.appAdapter.popupMenu;
        waitFor(menu::isShowing, "the clone's menu");
        assertNotNull(StartAppTest.find(menu.getContentView(), main.getString(R.string.pop_delete_app)));
    }

    /** A tap (or long press) on the cell of a space grid that shows the label. */
    private static void tapSpaceCell(MainActivity main, String label, boolean longPress) {
        View cell = StartAppTest.find(main.mainFragment.gridContainer, label);
        assertNotNull("no cell " + label, cell);
        while (!(cell.getParent() instanceof android.widget.GridView)) {
            cell = (View) cell.getParent();
        }
        if (longPress) {
            longTap(cell);
        } else {
            tap(cell);
        }
        idle();
    }

    @Test
    public void tapOnACloneStartsItThroughTheEngine() {
        MainActivity main = home();
        addFromAddPage(main, "Game One");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(main.getWindow().getDecorView(), "Game One");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertNotNull("install choice on the first start", choice);
        // the first start asks how to install the clone: the user keeps the usual (virtual) mode
        tap(choice.getWindow().getDecorView(), main.getString(R.string.install));
        Intent started = nextStarted();
        assertNotNull("nothing started", started);
        assertEquals(GAME, started.getComponent().getPackageName());
        assertTrue(PMW.getInstance().isAppRunning(0, GAME));
    }

    @Test
    public void linkToMainActivityLaunchesTheClone() {
        MainActivity main = home();
        addFromAddPage(main, "Game One");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent link = new Intent(main, MainActivity.class).setData(Uri.parse("fsds://launch?pkg=" + GAME + "&uid=0"));
        main.onNewIntent(link);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(GAME, started.getComponent().getPackageName());
    }

    @Test
    public void addTileOpensTheAddPageWhichOffersOnlyAppsNotAddedYet() {
        MainActivity main = home();
        View decor = main.getWindow().getDecorView();
        main.mainFragment.addPackages(java.util.Collections.singletonList(GAME), 2, 0);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(decor, main.getString(R.string.gamebox_add_text));
        Intent open = nextStarted();
        assertEquals(AddGameActivity.class.getName(), open.getComponent().getClassName());

        com.bravorio.fsds.account.BuiltinAppResources.startSearch(main, false);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, open).setup().get();
        idle();
        List<String> offered = StartAppTest.texts(add.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(offered.toString(), offered.contains("Notes Two") && !offered.contains("Game One"));
        // the list's first row carries its title with the count of apps offered
        assertTrue(offered.toString(), offered.contains(add.getString(R.string.all_app) + "(1)"));
        // leaving the page without a choice adds nothing
        add.onBackPressed();
        assertTrue(add.isFinishing());
        idle();
        assertEquals(java.util.Collections.singletonList(GAME), PMW.getInstance().getInstalledPackages(0));
    }

    @Test
    public void trialCardClaimsTheTrialThenTheVipCardOpensTheVipPage() {
        // the trial is claimed for this device (its Android id) while no one is signed in
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity main = home();
        View decor = main.getWindow().getDecorView();
        tap(decor, main.getString(R.string.free_trial_three_days));
        waitFor(() -> StartAppTest.find(decor, main.getString(R.string.main_vip)) != null, "the VIP card after the trial");
        assertTrue(com.bravorio.fsds.ppp.ali.PU.isFreeTrial(main));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(decor, main.getString(R.string.main_vip));
        assertEquals(com.bravorio.fsds.account.pay.VipPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refreshBroadcastAfterAHelperRemovedACloneDropsItFromTheGrid() {
        MainActivity main = home();
        main.mainFragment.addPackages(java.util.Collections.singletonList(GAME), 2, 0);
        idle();
        main.mainFragment.addPackages(java.util.Collections.singletonList(NOTES), 2, 0);
        idle();
        assertTrue(homeTexts(main).toString(), homeTexts(main).contains("Notes Two"));
        // a helper app asked to remove the clone: the engine and the list drop it, then the refresh broadcast
        com.bravorio.version.GameUtil.removeApp(main, NOTES, 0);
        idle();
        List<String> texts = homeTexts(main);
        assertTrue(texts.toString(), texts.contains("Game One") && !texts.contains("Notes Two"));
    }

    @Test
    public void addLocalAppBroadcastAddsWeChatOnlyWhenTheDeviceHasIt() throws Exception {
        MainActivity main = home();
        Intent addLocal = new Intent(main.getPackageName() + ".action.add.local.app");
        main.sendBroadcast(addLocal);
        idle();
        assertTrue(PMW.getInstance().getInstalledPackages(0).isEmpty());
        install("com.tencent.mm", "WeChat");
        main.sendBroadcast(addLocal);
        idle();
        assertTrue(homeTexts(main).toString(), homeTexts(main).contains("WeChat"));
    }

    @Test
    public void lockSwitchWantsVipAndLockModeListsTheClonesOfAllSpaces() {
        MainActivity main = home();
        main.mainFragment.addPackages(java.util.Collections.singletonList(GAME), 2, 0);
        idle();
        main.mainFragment.addPackages(java.util.Collections.singletonList(NOTES), 2, 1);
        idle();
        // edit mode ends with back, before the page is left
        com.bravorio.version.MainState.editingUid = 0;
        main.mainFragment.appAdapter.isEditing = true;
        main.onBackPressed();
        assertEquals(-1, com.bravorio.version.MainState.editingUid);
        assertFalse(main.mainFragment.appAdapter.isEditing || main.isFinishing());
        // without VIP the lock switch opens the VIP page and the mode stays off
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.mainFragment.menuButton.setTag("ib_lock");
        main.mainFragment.menuButton.performClick();
        assertEquals(com.bravorio.fsds.core.pay.PayMoreCountsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(com.bravorio.fsds.core.widget.LockMode.isEnabled(main));
        // with lock mode on, the next start shows one list of the clones of every space
        com.bravorio.fsds.icg52ewf.SpAesmsc29kp84edgk.getInstance().setLockMode(main, true);
        MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, locked.mainFragment.mainScroller.getVisibility());
        List<String> rows = StartAppTest.texts(locked.mainFragment.lockModeView, new ArrayList<>());
        assertTrue(rows.toString(), rows.contains("Game One") && rows.contains("Notes Two"));
    }

    @Test
    public void batchCountOfTheAddPageStaysWithinZeroAndTen() {
        View row = android.view.LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.add_game_list_item, null);
        com.galtenor.kxqp.ui.view.BatchAddingSameAppView batch = row.findViewById(R.id.batch_adding_view);
        // the row as the add page shows it in batch mode
        batch.setVisibility(View.VISIBLE);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(row);
        for (int i = 0; i < 12; i++) {
            tap(batch.increaseButton);
        }
        assertEquals("10", batch.amountView.getText().toString());
        for (int i = 0; i < 12; i++) {
            tap(batch.decreaseButton);
        }
        assertEquals(0, batch.getAmount());
        assertEquals("0", batch.amountView.getText().toString());
    }
}

package com.bravorio.fsds.taskmanager;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.HomeGridTest;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.TaskInfo;
import com.bravorio.fsds.account.TaskManagerActivity;
import com.bravorio.fsds.account.WhiteListActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The Me tab's memory manager: the clones the engine reports as running, the white list, the clean. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest extends AppTestCase {

    private static final String GAME = "com.example.game";
    private static final String NOTES = "com.example.notes";

    @Before
    public void freeSpace() throws Exception {
        new HomeGridTest().device();
    }

    @Test
    public void memoryManagerListsTheRunningClone() {
        Context app = RuntimeEnvironment.getApplication();
        startClone(app, GAME);

        TaskManagerActivity tasks = openMemoryManager();
        assertEquals(1, tasks.taskList.size());
        TaskInfo task = tasks.taskList.get(0);
        assertEquals(GAME, task.getPackageName());
        assertEquals(0, task.getUid());
        assertEquals(1, tasks.gridViews[0].getAdapter().getCount());
    }

    @Test
    public void cleanStopsTheClonesOutsideTheWhiteListAndMemoryIsReadFromProcMeminfo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startClone(app, GAME);
        startClone(app, NOTES);
        TaskManagerActivity tasks = openMemoryManager();
        assertEquals(2, tasks.taskList.size());
        String memTotal = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/meminfo")).get(0);
        assertEquals(Long.parseLong(memTotal.replaceAll("\\D+", "")) / 1024f, tasks.totalMemory, 0.01f);

        tap(tasks.whiteListButton);
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals(WhiteListActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<WhiteListActivity> white = Robolectric.buildActivity(WhiteListActivity.class, next).setup();
        ListView list = findList(white.get().getWindow().getDecorView());
        int row = list.getAdapter().getItem(0).toString().startsWith("Notes") ? 0 : 1;
        waitFor(() -> list.getChildCount() == 2, "rows shown");
        tap(list.getChildAt(row));
        // the list runs the item click after the pressed state
        white.pause().stop().destroy();
        assertEquals(NOTES + "_0", com.bravorio.fsds.common.SpM.getString(app, "app_position", "app_white_list", ""));

        tap(tasks.cleanButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse("cleaned", PMW.getInstance().isAppRunning(0, GAME));
        assertTrue("white-listed clone kept", PMW.getInstance().isAppRunning(0, NOTES));
        assertEquals(tasks.getString(R.string.clean_complete), ShadowToast.getTextOfLatestToast());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device app pkg added as a clone of space 0 and started through the engine. */
    private static void startClone(Context app, String pkg) {
        installOnDevice(app, pkg);
        VersionManager manager = VersionManager.getInstance();
        manager.init(app);
        assertNotNull("clone added to the app list", manager.addLocalPkg(pkg, 0, false));
        PMW engine = PMW.getInstance(app);
        assertTrue(engine.installPackage(0, pkg));
        assertTrue("clone started", engine.startApp(app, 0, pkg));
    }

    /** From the start of the app to the Me tab's memory manager, with its list loaded. */
    private static TaskManagerActivity openMemoryManager() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        String row = main.getString(R.string.memory_clean);
        waitFor(() -> StartAppTest.find(root, row) != null, "memory manager row on the Me tab");
        tap(StartAppTest.find(root, row));
        TaskManagerActivity tasks = follow(main, TaskManagerActivity.class);

        long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (System.nanoTime() < deadline && tasks.progerssLayout.getVisibility() != View.GONE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        assertEquals("list loaded", View.GONE, tasks.progerssLayout.getVisibility());
        assertEquals(View.VISIBLE, tasks.contentLayout.getVisibility());
        return tasks;
    }

    private static void installOnDevice(Context app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.equals(GAME) ? "Game" : "Notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}

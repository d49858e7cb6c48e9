package com.bravorio.fsds.taskmanager;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.TaskInfo;
import com.bravorio.fsds.account.TaskManagerActivity;
import com.bravorio.fsds.account.UserCenterFragment;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The Me tab's memory manager lists the clones the engine reports as running. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    private static final String GAME = "com.example.game";

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void freeSpace() {
        TestBackend.freshProcess();
    }

    @Test
    public void memoryManagerListsTheRunningClone() {
        Context app = RuntimeEnvironment.getApplication();
        installOnDevice(app);
        VersionManager manager = VersionManager.getInstance();
        manager.init(app);
        assertNotNull("clone added to the app list", manager.addLocalPkg(GAME, 0, false));
        PMW engine = PMW.getInstance(app);
        assertTrue(engine.installPackage(0, GAME));
        assertTrue("clone started", engine.startApp(app, 0, GAME));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        UserCenterFragment.UserSettingBean row = null;
        for (UserCenterFragment.UserSettingBean bean : main.myCenterFragment.settingAdapter.getDatas()) {
            if (bean.itemTextId == R.string.memory_clean) {
                row = bean;
            }
        }
        assertNotNull("memory manager row on the Me tab", row);
        row.listener.onClick(main.myCenterFragment.getView());
        TaskManagerActivity tasks = follow(main, TaskManagerActivity.class);

        long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (System.nanoTime() < deadline && tasks.progerssLayout.getVisibility() != View.GONE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        assertEquals("list loaded", View.GONE, tasks.progerssLayout.getVisibility());
        assertEquals(View.VISIBLE, tasks.contentLayout.getVisibility());
        assertEquals(1, tasks.taskList.size());
        TaskInfo task = tasks.taskList.get(0);
        assertEquals(GAME, task.getPackageName());
        assertEquals(0, task.getUid());
        assertEquals(1, tasks.gridViews[0].getAdapter().getCount());
    }

    private static void installOnDevice(Context app) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(GAME, GAME + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}

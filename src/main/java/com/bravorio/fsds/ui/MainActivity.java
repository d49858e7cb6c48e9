/*
 * Home screen activity: a ViewPager2 of pages (the home grid, plus the user center unless the
 * screen is unfolded) sits above a bottom tab bar, and the VIP tab opens a routed page instead of
 * a pager page. onCreate sets context, builds the view in code, builds tabs and pages from
 * ScreenChangeHelper.isOpenScreen, and posts handling of its intent; onNewIntent handles later
 * intents the same way. A resume while GameUtil is not set up queues message 6 once, which runs C
 * to register with GameListManager, so list changes reach a() and refresh the home page. uiHandler
 * also carries the file and DownloadService messages, finish and the red-dot updates.
 */
package com.bravorio.fsds.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.galtenor.kxqp.ui.view.TabBarLayout;
import com.galtenor.kxqp.util.ConcatStringPool;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.ActivityHelper;
import com.bravorio.version.DownloadService;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.AbiManager;
import com.bravorio.fsds.account.AppLaunchUtil;
import com.bravorio.fsds.account.AppRelation;
import com.bravorio.fsds.account.BaseActivity;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.account.ForegroundManager;
import com.bravorio.fsds.account.GameListManager;
import com.bravorio.fsds.account.LoginActivity;
import com.bravorio.fsds.account.MainPageState;
import com.bravorio.fsds.account.MainView;
import com.bravorio.fsds.account.SpUtils;
import com.bravorio.fsds.account.TabListener;
import com.bravorio.fsds.account.TaskScheduler;
import com.bravorio.fsds.account.UserCenterFragment;
import com.bravorio.fsds.ads.banner.InsertAdManager;
import com.bravorio.fsds.core.MainPresenter;
import com.bravorio.fsds.util.log.LogUtil;

import router.PageRouter;
import router.UriParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.rights.ViewPager2FragmentAdapter;

import app.splash.SplashManager;

import lifecycle.ResumeNotifier;

import app.config.GlobalConfig;

import device.DeviceUtil;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements MainView, GameListManager.GameListCallback {

    private static final String TAG = "MainActivity";

    /**
     * Not assigned anywhere in this class, so it stays null unless set from outside.
     */
    public ServiceConnection serviceConnection = null;

    /**
     * Assigned once in onCreate through D.
     */
    public ActivityHelper activityHelper = null;

    /**
     * Told of every tab selection after onTabItemSelected has handled it; set by Y and cleared in
     * onDestroy.
     */
    public TabListener tabListener = null;
    /**
     * Made lazily by F and G, so rebuilding the page list reuses these same instances.
     */
    public MainFragment mainFragment;
    public UserCenterFragment myCenterFragment;
    /**
     * Keeps message 6 (GameUtil setup) to at most one queueing per activity instance; it is set
     * once and never reset.
     */
    public boolean startupScheduled = false;

    public ViewPager2 viewPager;
    public TabBarLayout tabBar;
    public TextView redDot;

    public ViewPager2FragmentAdapter pagerAdapter;

    /**
     * Interstitial ad manager, created only in onCreate when the launch had from=hello, a splash
     * is ready and the insert time check passes; while it is null, onResume skips every ad step.
     */
    public InsertAdManager mainPresenter;
    /**
     * True while the interstitial loaded in onCreate still waits to be shown; onResume clears it
     * only after isShown reports true.
     */
    public boolean pendingSplash;
    public boolean pending;
    /**
     * Last tab index that V read from an intent.
     */
    public int tabIndex;
    /**
     * Static, so it holds the value from the latest onCreate: true when that intent's from extra
     * was "hello".
     */
    public static boolean launchedFromUi;
    /**
     * This activity, set first thing in onCreate; y hands it to the handler code and the static
     * helpers, and it is null before onCreate.
     */
    public Context context;
    /**
     * The "playTime" preferences; onResume opens the same file again to read the last download
     * query time.
     */
    public SharedPreferences prefs;
    /**
     * Stays false until the end of the first onResume, so the 15-minute download check is skipped
     * on that first resume.
     */
    public boolean wasResumed = false;
    public MainPresenter presenter;
    /**
     * Main-looper handler for the numbered messages below and for posted tasks; onDestroy drops
     * everything still queued.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 decides when DownloadService starts: with 0 it starts at once; with 1
                    // it starts now if the file is already gone, or after the 2 s retry in case 3
                    // if the file is still there.
                    final int finishState = msg.arg1;
                    // The same path is built in cases 1, 3 and 4: the app's data directory plus a
                    // name from ConcatStringPool.
                    File f = new File(MainActivity.y(MainActivity.this).getApplicationInfo().dataDir + "/" + ConcatStringPool.getInstance().buildSixthKey());
                    if (f.exists()) {
                        // 文件仍在，2 秒后再处理
                        MainActivity.z(MainActivity.this).removeMessages(3);
                        // Any earlier retry was just removed, so only one message 3 waits. The
                        // retry carries the same arg1, so case 3 still knows whether to start the
                        // service.
                        Message msgA = MainActivity.z(MainActivity.this).obtainMessage(3);
                        msgA.arg1 = finishState;
                        MainActivity.z(MainActivity.this).sendMessageDelayed(msgA, 2000);
                    } else {
                        MainActivity.A(MainActivity.this);
                        f.delete();
                        if (finishState == 1) {
                            try {
                                // An explicit intent: the action is the package name plus
                                // ".action.downloadcomp", and the component names DownloadService.
                                // Any exception from the start is swallowed.
                                Intent intent = new Intent(MainActivity.y(MainActivity.this).getPackageName() + ".action.downloadcomp");
                                intent.setPackage(MainActivity.y(MainActivity.this).getPackageName());
                                intent.setComponent(new ComponentName(MainActivity.y(MainActivity.this).getPackageName(), DownloadService.class.getName()));
                                MainActivity.this.startService(intent);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    // With arg1 0 the service starts here in both branches above, because the
                    // starts inside them need arg1 1; so each state starts it at most once per
                    // message.
                    if (finishState == 0) {
                        try {
                            Intent intent = new Intent(MainActivity.y(MainActivity.this).getPackageName() + ".action.downloadcomp");
                            intent.setPackage(MainActivity.y(MainActivity.this).getPackageName());
                            intent.setComponent(new ComponentName(MainActivity.y(MainActivity.this).getPackageName(), DownloadService.class.getName()));
                            MainActivity.this.startService(intent);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                case 2:
                    MainActivity.B(MainActivity.this);
                    break;
                // Delayed retry from case 1. The file is deleted without checking it again, A
                // runs, and arg1 1 starts the service; with arg1 0 the service was already started
                // in case 1.
                case 3:
                    File file = new File(MainActivity.y(MainActivity.this).getApplicationInfo().dataDir + "/" + ConcatStringPool.getInstance().buildSixthKey());
                    file.delete();
                    MainActivity.A(MainActivity.this);
                    if (msg.arg1 == 1) {
                        try {
                            Intent intent = new Intent(MainActivity.y(MainActivity.this).getPackageName() + ".action.downloadcomp");
                            intent.setPackage(MainActivity.y(MainActivity.this).getPackageName());
                            intent.setComponent(new ComponentName(MainActivity.y(MainActivity.this).getPackageName(), DownloadService.class.getName()));
                            MainActivity.this.startService(intent);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                // Only removes the file; any error is swallowed.
                case 4:
                    try {
                        File fileA = new File(MainActivity.y(MainActivity.this).getApplicationInfo().dataDir + "/" + ConcatStringPool.getInstance().buildSixthKey());
                        fileA.delete();
                    } catch (Exception exe) {
                    }
                    break;
                // Queued by onResume 10 ms after a resume in which GameUtil was not set up yet.
                case 6:
                    try {
                        if (!GameUtil.isInitialized()) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // GameUtil is not set up yet: it is set up here, on the main
                                    // thread, and then the same two steps run as on the branch
                                    // below.
                                    GameUtil.getInstance().initialize(MainActivity.y(MainActivity.this).getApplicationContext());
                                    MainActivity.C(MainActivity.this, false);
                                    AbiManager.initialize(MainActivity.y(MainActivity.this));
                                }
                            });
                        } else {
                            MainActivity.C(MainActivity.this, false);
                            AbiManager.initialize(MainActivity.y(MainActivity.this));
                        }
                    } catch (Exception ex) {
                        // When setup throws, C still runs, so the activity still registers for
                        // list changes; AbiManager is not initialized on this path.
                        ex.printStackTrace();
                        MainActivity.C(MainActivity.this, false);
                    }
                    break;
                // Sent by onBackPressed on API 24, 100 ms after the task is moved to the back.
                case 7:
                    finish();
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Pager pages: index 0 is home, and the user center is last when present. onTabItemSelected
     * and onRestoreInstanceState use this list's size to find the last page.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    /**
     * Bar order: home, VIP, then "my" unless the screen is open. The VIP tab has no page, so a tab
     * position and a page index differ for every tab after home.
     */
    public final List<TabBarLayout.TabBarBean> tabItems = new ArrayList<>();
    /**
     * Set by finish before super.finish runs.
     */
    public boolean pendingFinish = false;

    public static boolean debugMode;


    /**
     * Must run after setContentView, because it finds the pager, bar and dot by id. It reads
     * ScreenChangeHelper.isOpenScreen to decide on the "my" tab and page, so onCreate sets that
     * flag first.
     */
    public final void setupTabs() {
        viewPager = findViewById(R.id.mainactivity);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Swiping is off, so pages change only through tab selection or code.
        viewPager.setUserInputEnabled(false);
        // The pager never holds more than two pages, so a limit of 3 keeps all of them alive while
        // switching.
        viewPager.setOffscreenPageLimit(3);
        // The pager saves no state of its own; the page index is saved by hand under "tabIndex" in
        // onSaveInstanceState.
        viewPager.setSaveEnabled(false);

        tabBar = findViewById(R.id.new_tab_bar);
        redDot = findViewById(R.id.red_dot);
        // Both branches give the same tab order and labels; only the icons differ.
        if (DeviceUtil.useAltIcons(context)) {
            tabItems.add(new TabBarLayout.TabBarBean(getString(R.string.home), R.drawable.bottom_navigation_icon_main_tou, true));
            tabItems.add(new TabBarLayout.TabBarBean(getString(R.string.vip_user), R.drawable.ic_vip_tou, false));
            if (!ScreenChangeHelper.isOpenScreen) {
                tabItems.add(new TabBarLayout.TabBarBean(getString(R.string.my_user_center), R.drawable.bottom_navigation_icon_my_tou, true));
            }
        } else {
            tabItems.add(new TabBarLayout.TabBarBean(getString(R.string.home), R.drawable.bottom_navigation_icon_main, true, true));
            tabItems.add(new TabBarLayout.TabBarBean(getString(R.string.vip_user), R.drawable.navigation_icon_vip, false));
            if (!ScreenChangeHelper.isOpenScreen) {
                tabItems.add(new TabBarLayout.TabBarBean(getString(R.string.my_user_center), R.drawable.bottom_navigation_icon_my, true));
            }
        }
        tabBar.setTabs(tabItems);
        //收集曝光埋点
        BiReport.builder().exposureView(b(), "\u4e3b\u754c\u9762-Tab-\u4f1a\u5458");
        BiReport.builder().exposureView(b(), "\u4e3b\u754c\u9762-Tab-\u6211\u7684");
        // Selection goes through the static dispatchTabSelected, which handles the tab first and
        // then notifies tabListener.
        tabBar.setOnTabSelectedCallback((position, item) -> dispatchTabSelected(this, position, item));
        // No page backs the VIP tab, so there are only two pages (home, user center) or one
        // (home).
        fragments.add(F());

        if (!ScreenChangeHelper.isOpenScreen) {
            fragments.add(G());
        }
        pagerAdapter = new ViewPager2FragmentAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The home page (index 0 of the pager); made once and kept in mainFragment.
     */
    public MainFragment F() {
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        return mainFragment;
    }

    /**
     * The "my" page (the user center, last index of the pager); made once and kept in
     * myCenterFragment, so removing and re-adding the page on a screen change reuses it.
     */
    public Fragment G() {
        if (myCenterFragment == null) {
            myCenterFragment = new UserCenterFragment();
        }
        return myCenterFragment;
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * The presenter of the home page, which MainFragment asks to refresh.
     */
    public MainPresenter getPresenter() {
        return presenter;
    }

    /**
     * Tabs are matched by label, not by position, because positions don't map to page indexes. For
     * example, with three tabs the "my" tab at position 2 shows page 1, the last page. Always
     * returns true, even for an unknown label.
     */
    private boolean onTabItemSelected(int position, TabBarLayout.TabBarBean item) {
        Log.d(TAG, "onNavigationItemSelected: " + item);

        boolean isMyCenter = TextUtils.equals(getString(R.string.my_user_center), item.getName());
        if (TextUtils.equals(getString(R.string.home), item.getName())) {
            BiReport.builder().clickView(b(), "\u4e3b\u754c\u9762-Tab-\u5206\u8eab");

            viewPager.setCurrentItem(0, false);
        } else if (TextUtils.equals(getString(R.string.vip_user), item.getName())) {
            BiReport.builder().clickView(b(), "\u4e3b\u754c\u9762-Tab-\u4f1a\u5458");
            // The pager keeps its current page; only the routed VIP page opens.
            PageRouter.with(context).setFlag(false).open("vipMember2");
        } else if (isMyCenter) {
            BiReport.builder().clickView(b(), "\u4e3b\u754c\u9762-Tab-\u6211\u7684");
            // With pages [home, user center] this is index 1.
            viewPager.setCurrentItem(fragments.size() - 1, false);
            BiEventBuilder.getInstance().newEvent().setEventId(121000).setAction(6).build().report(context);
        }
        return true;
    }

    /**
     * 1：补回“我的”页；2：移除“我的”页
     */
    public final void onScreenChange(int screenWidth) {
        // Before setupTabs has made the adapter, the pages and tabs are left alone, but the
        // red-dot update below is still posted.
        if (pagerAdapter != null) {
            List<Fragment> fragments = pagerAdapter.getFragments();
            switch (screenWidth) {
                case 1:
                    // Case 1 (folded): the user center page and its tab are appended only if the
                    // last page is not already a UserCenterFragment, so a repeated call adds
                    // nothing.
                    Fragment lastFragment = fragments.get(fragments.size() - 1);
                    if (!(lastFragment instanceof UserCenterFragment)) {
                        fragments.add(G());
                        pagerAdapter.updateFragments(fragments);
                        tabBar.appendTab(new TabBarLayout.TabBarBean(getString(R.string.my_user_center),
                                R.drawable.bottom_navigation_icon_my, true));
                    }
                    break;
                case 2:
                    // Case 2 (unfolded): current is read before the removal, so a user who was on
                    // the removed page can be moved back to home.
                    int tabCount = fragments.size();
                    int current = viewPager.getCurrentItem();

                    int lastIndex = tabCount - 1;
                    Log.d(TAG, "onScreenChange: " + lastIndex + ", " + current);
                    if (fragments.get(lastIndex) instanceof UserCenterFragment) {
                        Fragment removedFragment = fragments.remove(lastIndex);
                        if (removedFragment != null) {
                            pagerAdapter.updateFragments(fragments);
                        }

                        // The tab index comes from the bar itself, not the page list; with 3 tabs
                        // this removes index 2, the "my" tab.
                        int newLast = tabBar.getTabCount() - 1;
                        tabBar.removeTab(newLast);

                        // Example: with 2 pages and current 1, lastIndex is 1, so home is selected
                        // because the page on screen no longer exists.
                        if (current == lastIndex) {
                            tabBar.setSelected(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Posted rather than called, so it runs after the tab change; the dot hides while the "my"
        // tab is gone.
        uiHandler.post(() -> updateMyTabRedDot(this));
    }

    private native boolean Q();

    /**
     * The tab an intent asks for: its int extra "tabIndex" (0, home, when absent); also kept in
     * tabIndex.
     */
    public final int V(Intent intent) {
        tabIndex = intent == null ? 0 : intent.getIntExtra("tabIndex", 0);
        Log.d(TAG, "V: tabIndex = " + tabIndex);
        return tabIndex;
    }

    /**
     * Two kinds of intent. from=UIWrapperProvider adds a package to the home grid. Any other
     * intent may select a tab and, if its URI carries both pkg and uid, launches that package.
     * Nothing happens after finish or before mainFragment exists.
     */
    public final void handleIntentFromUIWrapper(Intent intent) {
        if (isFinishing()) {
            Log.e(TAG, "handleIntentFromUIWrapper: activity has finished");
            return;
        }
        if (intent == null || mainFragment == null) {
            return;
        }
        final String from = intent.getStringExtra("from");
        Log.d(TAG, "queueIdle: from = " + from);
        if (TextUtils.equals(from, "UIWrapperProvider")) {
            List<String> strings = new ArrayList<>();
            // uid falls back to 0 when the extra is missing; an empty pkgName does nothing.
            int u = intent.getIntExtra("uid", 0);
            String p = intent.getStringExtra("pkgName");
            if (!TextUtils.isEmpty(p)) {
                strings.add(p);
                // An attached fragment gets the package at once. Otherwise the same three values
                // are stored as the fragment's arguments under the same keys, replacing any
                // earlier arguments.
                if (mainFragment.isAdded()) {
                    mainFragment.addPackages(strings, 100, u);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "UIWrapperProvider");
                    bundle.putString("pkgName", p);
                    bundle.putInt("uid", u);
                    mainFragment.setArguments(bundle);
                }
            }
        } else {
            // Only an index above 0 changes the tab, so an intent without the extra leaves the
            // current tab as it is.
            int tabIndex = V(intent);
            if (tabIndex > 0) {
                if (tabBar != null) {
                    tabBar.setSelected(tabIndex);
                }
            }
            Uri data = intent.getData();
            Log.d(TAG, "handleIntentFromUIWrapper: data = " + data);
            if (data != null) {
                String pkg = UriParams.getParam(data, "pkg");
                String uid = UriParams.getParam(data, "uid");
                Log.d(TAG, "handleIntentFromUIWrapper: pkg = " + pkg + ", uid = " + uid);
                // Both parameters are required; home is selected before the launch so the grid is
                // on screen.
                if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(uid)) {
                    if (tabBar != null) {
                        tabBar.setSelected(0);
                    }
                    try {
                        // A non-numeric uid throws, which is caught, so nothing launches; a
                        // negative uid is skipped.
                        int userId = Integer.parseInt(uid);
                        if (userId >= 0) {
                            List<String> strings = new ArrayList<>();
                            strings.add(pkg);
                            AppLaunchUtil.launchFromLink = true;
                            mainFragment.launchPackages(strings, 100, userId, true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private native void L(String path, int count);

    private native void M(AppRelation relation);

    private native void N();

    private native void P();

    private native boolean O();

    public static native boolean n(MainActivity activity);

    private native void R();

    private native void S();

    public static native boolean q(MainActivity activity);

    /**
     * Runs once GameUtil is set up: the activity starts listening for changes of the clone list and
     * the home page loads the list now that it can be read. Returns true when the activity was not
     * listening yet.
     */
    public static boolean C(MainActivity activity, boolean createdAfterAbi) {
        Log.d(TAG, "C: createdAfterAbi = " + createdAfterAbi);
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        boolean registered = GameListManager.getInstance().register(activity);
        GameListManager.getInstance().notifyGameListChanged();
        return registered;
    }

    /**
     * Stores the helper in the activity and returns that same helper.
     */
    public static ActivityHelper D(MainActivity activity, ActivityHelper createdHelper) {
        return activity.activityHelper = createdHelper;
    }

    private native void T();

    public static native void A(MainActivity activity);

    public static native void B(MainActivity activity);

    public static native void m(MainActivity activity, String path, int count);

    /**
     * Worker-thread task of onResume.
     */
    public static void runResumeWorkerTask(MainActivity activity) {
        // What this resume step did is lost with its native body, and nothing left in the code
        // depends on it, so it does nothing here.
    }

    /**
     * Task of onResume handed to TaskScheduler.
     */
    public static void runScheduledResumeTask(MainActivity activity) {
        // What this resume step did is lost with its native body, and nothing left in the code
        // depends on it, so it does nothing here.
    }

    /**
     * Updates the red dot of the "my" tab after a resume or a screen change: it shows while a newer
     * version was found and its update was not ignored (the same state as the update row of the
     * user center), and only while the "my" tab exists.
     */
    public static void updateMyTabRedDot(MainActivity activity) {
        // Posted callers can run late, so this returns once the activity is finishing, or before
        // createContentView has set redDot.
        if (activity.redDot == null || activity.isFinishing()) {
            return;
        }
        SpUtils sp = SpUtils.getInstance(activity.context);
        // Both keys default to false, so a fresh install shows no dot.
        boolean newVersion = sp.getBoolean("isNewVersion", false) && !sp.getBoolean("update_ignore", false);
        boolean hasMyTab = !ScreenChangeHelper.isOpenScreen;
        activity.redDot.setVisibility(newVersion && hasMyTab ? View.VISIBLE : View.GONE);
    }

    public static native void s(MainActivity activity);

    public static native void t(MainActivity activity);

    public static native void u(MainActivity activity, AppRelation relation);

    public static native void v(MainActivity activity);

    /**
     * Background task of onResume, run only when GlobalConfig allows it.
     */
    public static void runResumeBackgroundTask(MainActivity activity) {
        // What this resume step did is lost with its native body, and nothing left in the code
        // depends on it, so it does nothing here.
    }

    /**
     * Tab bar callback: the tab is handled by onTabItemSelected, then the tab listener is told.
     */
    public static boolean dispatchTabSelected(MainActivity activity, int position, TabBarLayout.TabBarBean item) {
        boolean handled = activity.onTabItemSelected(position, item);
        if (activity.tabListener != null) {
            activity.tabListener.onTabSelected(position);
        }
        return handled;
    }

    /**
     * Returns the context set in onCreate, or null before that.
     */
    public static Context y(MainActivity activity) {
        return activity.context;
    }

    /**
     * Gives the handler code its own handler, so it can remove and send messages 3.
     */
    public static Handler z(MainActivity activity) {
        return activity.uiHandler;
    }

    public final native void E();

    public final native void H();

    public final native void W();

    public final native void X();

    public final native void Z();

    /**
     * Replaces any earlier listener; onDestroy clears it.
     */
    public void Y(TabListener listener) {
        tabListener = listener;
    }

    /**
     * Delete mode of the home grid: while it is on, the bottom tab bar is hidden so that tabs
     * can't be switched in the middle of deleting.
     */
    @Override
    public void e(boolean visible) {
        Log.d(TAG, "e: deleteMode = " + visible);
        if (tabBar != null) {
            tabBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        // Entering delete mode hides the dot. Leaving it, or a null dot, re-evaluates the dot
        // through a posted updateMyTabRedDot.
        if (redDot != null && visible) {
            redDot.setVisibility(View.GONE);
        } else {
            uiHandler.post(() -> updateMyTabRedDot(this));
        }
    }

    /**
     * The clone list changed: the home page reloads its lists once it is attached.
     */
    @Override
    public void a() {
        // A change that arrives before the fragment is attached triggers no refresh here.
        if (mainFragment != null && mainFragment.isAdded()) {
            mainFragment.refreshAllLists();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: " + getIntent());
        // Must be set before anything below, because y, setupTabs, handleIntentFromUIWrapper and
        // updateMyTabRedDot read context.
        context = this;
        prefs = getSharedPreferences("playTime", Context.MODE_PRIVATE);
        D(this, new ActivityHelper(this));
        presenter = new MainPresenter();
        String from = getIntent() == null ? null : getIntent().getStringExtra("from");
        // Rewritten on every creation; a missing intent or extra gives false.
        launchedFromUi = TextUtils.equals(from, "hello");
        // The splash ad the launcher loaded (SplashManager ready) is shown over the home page.
        if (launchedFromUi && SplashManager.getInstance().isReady()) {
            com.bravorio.fsds.account.SplashActivity.enterMainSplash(this);
            // When the main position's interstitial is due it loads behind the splash (kept where
            // the splash page refreshes it) and shows on the first resume without a splash.
            if (InsertAdManager.isInsertTimeOk(this, 1, null, b())) {
                mainPresenter = new InsertAdManager();
                mainPresenter.setContext(this);
                mainPresenter.loadAd(this, 1);
                adfield.AdFieldUtil.INSTANCE.setInsertManager(mainPresenter);
                pendingSplash = true;
            }
        }
        // The "my" tab is left out on an unfolded (open) screen; the state is taken before the
        // tabs are built.
        ScreenChangeHelper.isOpenScreen = ScreenChangeHelper.onConfigurationChanged(
                getResources().getConfiguration()) == ScreenChangeHelper.SCREEN_FULL;
        // Order matters: the views must exist before setupTabs looks them up, and setupTabs must
        // run after the screen state above is set.
        setContentView(createContentView());
        setupTabs();
        // handlePayPreToLogin removes its extra from the intent, so handling this same Intent
        // object again opens no second login page.
        handlePayPreToLogin(getIntent());
        // The fragments are attached by the pager's first layout; the intent is handled after it.
        uiHandler.post(() -> handleIntentFromUIWrapper(getIntent()));
    }

    /**
     * The screen: the pager of pages (id mainactivity) above the bottom tab bar (id new_tab_bar)
     * with the red dot (id red_dot) at the top right corner of the last ("my") tab.
     */
    public final View createContentView() {
        LinearLayout root = new LinearLayout(this);
        // the whole screen (id full_layout) is where the long-press menu of a clone shows
        root.setId(R.id.full_layout);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        ViewPager2 pager = new ViewPager2(this);
        pager.setId(R.id.mainactivity);
        // Height 0 with weight 1: the pager takes all the height the bottom bar leaves.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout bottom = new FrameLayout(this);
        bottom.setBackgroundColor(Color.WHITE);
        TabBarLayout bar = new TabBarLayout(this);
        bar.setId(R.id.new_tab_bar);
        // The bar is 52 dp tall; the FrameLayout around it lets the dot overlap the bar.
        bottom.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(this, 52f)));

        TextView dot = new TextView(this);
        dot.setId(R.id.red_dot);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.RED);
        dot.setBackground(dotShape);
        dot.setVisibility(View.GONE);
        int dotSize = DensityUtil.dp2px(this, 8f);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize,
                Gravity.TOP | Gravity.END);
        // The last tab is a third of the width wide; the dot sits right of its centred 24 dp icon.
        dotParams.topMargin = DensityUtil.dp2px(this, 4f);
        // Example at 1080 px wide and density 3: 1080 / 6 = 180, minus 48 gives 132 px from the
        // right edge. That puts the dot's right edge 16 dp right of the last tab's centre when
        // there are three tabs.
        dotParams.rightMargin = getResources().getDisplayMetrics().widthPixels / 6
                - DensityUtil.dp2px(this, 16f);
        bottom.addView(dot, dotParams);
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * A page that needs a login before paying sends the user here with "payPreToLogin": the login
     * page opens with the same flag.
     */
    public final void handlePayPreToLogin(Intent intent) {
        if (intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            // The extra is removed before the login page opens, so the flag is acted on only once
            // per Intent object.
            intent.removeExtra("payPreToLogin");
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("payPreToLogin", true);
            startActivity(login);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int index = savedInstanceState.getInt("tabIndex", 0);
        // Only pages (home and "my") are restored; the VIP tab opens a page and is never selected.
        if (index > 0 && viewPager != null && index < fragments.size() && tabBar != null) {
            // Any saved index from 1 up to the page count minus one can only be the user center
            // page, so the bar's last tab is selected. For example, page 1 of 2 selects tab 2 of
            // 3.
            tabBar.setSelected(tabBar.getTabCount() - 1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // What is saved is the page index, not the tab index; onRestoreInstanceState maps it
            // back.
            outState.putInt("tabIndex", viewPager.getCurrentItem());
        }
    }

    /**
     * Folding or unfolding the screen adds or removes the "my" page (see onScreenChange).
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean open = ScreenChangeHelper.onConfigurationChanged(newConfig) == ScreenChangeHelper.SCREEN_FULL;
        // Only a change of fold state acts; other configuration changes leave the pages alone.
        // Open (full) removes the "my" page with 2, and folded adds it back with 1.
        if (open != ScreenChangeHelper.isOpenScreen) {
            ScreenChangeHelper.isOpenScreen = open;
            onScreenChange(open ? 2 : 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        MainPageState.setState(MainPageState.STATE_PAUSED);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        ForegroundManager.getInstance().setCurrentActivity(this);

        ResumeNotifier.notifyResume(this);
        // Both tasks are handed off, so onResume doesn't wait for them.
        TaskScheduler.schedule(() -> runScheduledResumeTask(this));
        ThreadUtil.runOnWorkerThread(() -> runResumeWorkerTask(this));
        MainPageState.setState(1);
        if (!GameUtil.isInitialized() && !startupScheduled) {
            startupScheduled = true;
            // Message 6 runs 10 ms later, after this resume returns, instead of inline; any copy
            // already queued is removed first.
            this.uiHandler.removeMessages(6);
            this.uiHandler.sendEmptyMessageDelayed(6, 10);

        }
        if (wasResumed) {
            final long v = this.getSharedPreferences("playTime", Context.MODE_PRIVATE).getLong("querydl_qtime", System.currentTimeMillis());
            // 15 min is 900,000 ms. When no query time is stored, the default is now, so the
            // difference is 0 and nothing starts; abs also counts a stored time in the future.
            if (Math.abs(System.currentTimeMillis() - v) >= 15 * 60 * 1000) {
                try {
                    final Intent intent = new Intent(this.context.getPackageName() + ".action.downloadcomp");
                    intent.setPackage(this.context.getPackageName());
                    intent.setComponent(new ComponentName(this.context.getPackageName(), DownloadService.class.getName()));
                    this.startService(intent);
                } catch (Exception ex) {

                }
            }
        }
        this.wasResumed = true;
        if (GlobalConfig.isAllowed(this.context)) {
            ThreadUtil.runAsync(() -> runResumeBackgroundTask(this));
        }
        // While a splash is ready, the pending interstitial waits for a later resume.
        boolean splashing = SplashManager.getInstance().isReady();
        LogUtil.d(TAG, "onResume: splashing=" + splashing + ", " + pendingSplash);
        if (mainPresenter != null) {
            if (!splashing && pendingSplash) {
                mainPresenter.show(this);
            }
            // pendingSplash is cleared only once the ad reports shown, so a show that didn't
            // happen is tried again on the next resume.
            if (mainPresenter.isShown()) {
                pendingSplash = false;
            }
        }
        uiHandler.post(() -> updateMyTabRedDot(this));
        if (mainPresenter != null) {
            // Runs on every resume once the manager exists, whether or not the ad was shown.
            mainPresenter.onHostResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: " + intent);
        // The post queued in onCreate calls getIntent only when it runs, so it can see this newer
        // intent.
        setIntent(intent);
        handlePayPreToLogin(intent);
        handleIntentFromUIWrapper(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Drops queued messages and posts (download retries, GameUtil setup, red-dot updates and
        // finish), so none of them runs after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        // Undoes the register done in C; this runs even if C never registered.
        GameListManager.getInstance().unregister(this);
        ForegroundManager.getInstance().clearCurrentActivity(this);
        MainPageState.setState(MainPageState.STATE_NONE);
        if (tabListener != null) {
            tabListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Pointer index errors of nested scrolling views are dropped instead of crashing.
            Log.e(TAG, "dispatchTouchEvent: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
    }

    @Override
    public void onBackPressed() {

        // Back first returns to home from any other page, then lets mainFragment.backPressed
        // consume it, and only after that leaves the screen.
        if (tabBar != null && viewPager != null && viewPager.getCurrentItem() != 0) {
            tabBar.setSelected(0);
            return;
        }

        if (mainFragment != null && mainFragment.backPressed()) {
            return;
        }

        BiReport.builder()
                .putKey("da_activity", b())
                .putKey("da_ui_event_name", "onBackPressed")
                .apply("da_ui_activity_event");
        if (isFinishing()) {
            return;
        }
        try {
            // Only on API 24, the task also moves to the back and message 7 finishes the activity
            // 100 ms later; the normal back handling still runs, and any exception is swallowed.
            int currentOrder = Build.VERSION.SDK_INT;
            if (currentOrder == 24) {
                moveTaskToBack(true);
                uiHandler.removeMessages(7);
                uiHandler.sendEmptyMessageDelayed(7, 100);
            }
            super.onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void finish() {
        // The flag is set before super.finish, so it is already true while the activity finishes.
        pendingFinish = true;
        super.finish();
    }

    /**
     * Name of this page in reports.
     */
    @Override
    @NonNull
    public String b() {
        return "\u4e3b\u754c\u9762";
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
    }

}

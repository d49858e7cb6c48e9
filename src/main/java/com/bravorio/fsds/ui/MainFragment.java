/*
 * Runs the home page of the cloning app: a first grid with the clones of space 0 and special
 * entries, a container with one grid per further space (uid), and a lock-mode list that can
 * replace both. Almost all work goes through one main-thread handler keyed by message numbers;
 * broadcast receivers, lifecycle callbacks and menu clicks mostly post to it or call the refresh
 * methods. Adding a clone follows a fixed chain: installApp or addPackages fills the shared
 * InstallQueue.waitingApps, addToGridView posts message 8, realInstallApp installs and posts
 * message 22, installOver drops the queue head and b1 starts the next waiting app. For users who
 * have not paid, the same handler loads banner, icon and list ads (messages 36, 69, 12, 13, 20).
 * Shared flags in MainState (editingUid, stopped, addingToGrid, animationPending) tie the grids,
 * the animations and the lifecycle together.
 */
package com.bravorio.fsds.ui;

import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import app.home.adapter.BottomHintWindow;
import com.bravorio.fsds.account.MainFragmentPreloader;
import com.bravorio.version.AppInfo;
import com.bravorio.version.AppLauncher;
import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.RecommendApp;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.content.avds.AvdListCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.content.avds.NonStandardManager;
import com.example.bytedancebi.BiReport;
import com.bravorio.fsds.account.AppEntry;
import com.galtenor.kxqp.AppStateNotifier;
import com.galtenor.kxqp.broadcast.HaveNewVersionReceiver;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.galtenor.kxqp.util.CpuUtil;
import com.bravorio.fsds.account.DialogUtil;
import com.galtenor.kxqp.util.ThreadPool;
import com.bravorio.version.AppInfoManager;
import com.bravorio.version.AppInstaller;
import com.bravorio.version.DownloadService;
import com.bravorio.version.GameUtil;
import com.bravorio.version.GuideItem;
import com.bravorio.version.InstalledAppInfo;
import com.bravorio.version.MainState;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.core.ActivityChecker;
import com.bravorio.fsds.core.AdItemHelper;
import com.bravorio.fsds.core.AddFlagHelper;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.account.AppShortcutGridAdapter;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.core.AppListSorter;
import com.bravorio.fsds.core.AppReporter;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.DisplayUtil;
import com.bravorio.fsds.core.GlobalStatus;
import com.bravorio.fsds.core.GuideGridView;
import com.bravorio.fsds.account.FaqActivity;
import com.bravorio.fsds.core.InstallQueue;
import com.bravorio.fsds.core.MainDelegate;
import com.bravorio.fsds.core.MainPresenter;
import com.bravorio.fsds.account.ScrollContainer;
import com.bravorio.fsds.core.ModeSettings;
import com.bravorio.fsds.core.OnDataChangedListener;
import com.bravorio.fsds.core.OnUserStateChangedListener;
import com.bravorio.fsds.account.LocalAddHelper;
import com.bravorio.fsds.account.GradeDialogHelper;
import com.bravorio.fsds.core.RewardState;
import com.bravorio.fsds.icg52ewf.SpAesmsc29kp84edgk;
import com.bravorio.fsds.core.UsageReporter;
import com.bravorio.fsds.core.UserInfoSync;
import com.bravorio.fsds.core.UserStatus;
import com.bravorio.fsds.core.VipFreeTimeListener;
import com.bravorio.fsds.core.widget.AccountState;
import com.bravorio.fsds.core.widget.AdLoaderHelper;
import com.bravorio.fsds.core.widget.AppAnimator;
import com.bravorio.fsds.core.widget.BannerAdLoader;
import com.bravorio.fsds.core.widget.BannerView;
import com.bravorio.fsds.core.widget.BottomPanel;
import com.bravorio.fsds.core.widget.EditCodeActivity;
import com.bravorio.fsds.ads.banner.GridViewContainer;
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation;
import com.bravorio.fsds.core.widget.LockMode;
import com.bravorio.fsds.core.widget.LockModeView;
import com.bravorio.fsds.core.widget.MenuClickHandler;
import com.bravorio.fsds.core.widget.UidGridView;
import com.bravorio.fsds.free.FTI;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.statistic.StatisticUtil;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import adstate.BannerState;
import adtask.AdTask;
import banner.BannerAdPolicy;
import channel.ChannelConfig;
import channel.DownloadCleaner;
import insertad.InsertAdCache;
import insertad.InsertAdLoader;
import install.InstallTracker;
import lockmode.LockModeAdapter;
import lockmode.LockModeItem;
import lockmode.ShakeAnimator;
import router.PageRouter;
import page.PageNameProvider;

/**
 * 主界面的展示
 */
public class MainFragment extends Fragment implements View.OnClickListener, OnUserStateChangedListener,
        OnDataChangedListener, PageNameProvider {
    private static final String TAG = "MainFragment";
    public static boolean firstLoadFinished;
    public BroadcastReceiver reportReceiver;
    public boolean viewInitialized;
    public boolean adsInitialized;
    public AdLoaderHelper adLoaderHelper;
    public SharedPreferences userInfoPrefs;
    public Dialog vipDialog;
    public Dialog guideDialog;
    public ImageView notificationImage;
    public SharedPreferences accountPrefs;
    /**
     * Set in onStart; onStop reports the seconds between this time and the stop as the page's
     * visible duration.
     */
    public long lastStopMillis;
    public int lastUid;
    public int lastPosition;
    public RelativeLayout headerLayout;
    public View listContainer;
    public GridViewContainer gridContainer;
    public GridView useAppGridView;
    public PopupWindow progressPopup;
    public AppShortcutGridAdapter appAdapter;
    public SharedPreferences settingsPrefs;
    public View bannerContainer;
    public SharedPreferences adPrefs;
    /**
     * The first special item of type "2" that message 20 found in appList; it is the item moved to
     * the end of the list.
     */
    public AppItem tryLuckyApp;
    /**
     * The first special item of type "1" that message 20 found; it is removed from appList before
     * the icon ad is loaded.
     */
    public AppItem icApp;
    public BottomPanel bottomBanner;
    public NonStandardManager nonStandardManager;
    public long lastAdRefreshMillis;
    public Dialog dialog;
    public BannerAdLoader bannerAdLoader;
    public RelativeLayout firstRelativeLayout;
    public View emptyView;
    public Resources resources;
    public View loadingView;
    public RecyclerView recyclerView;
    public Context appContext;
    public LockModeAdapter adapterHelper;
    public Activity hostActivity;
    public Button menuButton;
    public View guideView;
    public ScrollContainer mainScroller;
    public View normalModeView;
    public LockModeView lockModeView;
    public View dividerView;
    public IntentFilter intentFilter;
    public boolean needAutoStart;
    public SharedPreferences adSwitcherPrefs;
    public ArrayList<AppItem> taskFor1App;
    public ImageView vipEntranceIcon;
    public MainDelegate mainDelegate;
    public HaveNewVersionReceiver newVersionReceiver;
    public ShakeAnimator animationHelper;
    public View fragmentView;
    public boolean hasShownGuide;
    /**
     * Indexes into appList of the first special item of type "2" (tryLuckyIndex) and type "1"
     * (icIndex), or -1 when there is none; every use checks them against the list size first.
     */
    public int tryLuckyIndex = -1;
    public int icIndex = -1;
    /**
     * The special entries shown in the first grid, filled by message 20 and reordered by messages
     * 12 and 13; F() can replace the whole list.
     */
    public ArrayList<AppItem> appList = new ArrayList<>();
    public String currentPackage = null;
    /**
     * 900000 ms is 15 minutes.
     */
    public long refreshIntervalMillis = 900000L;
    public long shortDelayMillis = 2000L;
    /**
     * Set by t1 together with lastUid to the space of the app that is being added.
     */
    public int selectedUid = -1;
    public boolean isLoadingAd = false;
    public int selectedPosition = -1;
    /**
     * Raised whenever an app is added or the user state is cleared, and consumed once by
     * onUserStateChanged, which then refreshes the grids or starts the add animation.
     */
    public boolean needRefresh = false;
    public int icApp0Index = -1;
    public int icApp1Index = -1;
    public Map<Integer, Boolean> gridExpandState = new HashMap<>();
    public boolean isVipDialogShown = false;
    public boolean gridUpdated = false;
    /**
     * Time of the last menu click, used by K0 to ignore a second click within 500 ms.
     */
    public long lastClickMillis = 0L;
    /**
     * True from onResume to onPause; isAdVisible needs it together with isVisible.
     */
    public boolean isRunning = false;
    public List<AppEntry> appEntries = new ArrayList<>();
    public boolean adsRefreshed = false;
    /**
     * Makes sure message 29 (the free-time check) is sent only once per start of the page; onStop
     * clears it again, and both onUserStateChanged and initAfterIdle test it.
     */
    public boolean vipTimeQueried = false;
    public Dialog loadingDialog = null;

    // Main-thread dispatch for list refresh, ad loading and install events
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            MainFragment fragment = MainFragment.this;
            // Each case is chosen by message.what; a case that returns instead of breaking ends
            // the same way, since nothing follows the switch.
            switch (message.what) {
                // Message 8 is posted by addToGridView with obj = {apk path, package} and arg1 =
                // uid; Z1 unpacks it and runs realInstallApp.
                case 8:
                    Q0(fragment, message);
                    break;
                case 36: {
                    // Message 36 fetches the banner ad. arg1 is the request path handed to
                    // BannerAdPolicy and to createTask: 0 from onViewCreated, 1 or 3 from Z, 2
                    // from requestBannerReload. Nothing loads once the page is detached or while a
                    // banner is still waiting unseen.
                    Log.d(TAG, "handleMessage: MSG_FETCH_ADS = " + S(fragment) + ", " + X(fragment));
                    if (S(fragment)) {
                        return;
                    }
                    if (BannerState.hasInvisibleBanner) {
                        Log.d(TAG, "handleMessage: hasInvisibleBanner");
                        return;
                    }
                    boolean needLoadAdBanner = BannerAdPolicy.INSTANCE.needLoadBanner(getAppContext(fragment), message.arg1);
                    Log.d(TAG, "loadBannerAd: needLoadAdBanner = " + needLoadAdBanner + ", requestPath = " + message.arg1);
                    // Both the ad helper and the banner loader are needed; the loader takes the
                    // helper's banner slot before the task is created, and the helper then keeps
                    // that task.
                    if (needLoadAdBanner && E0(fragment) != null && Y(fragment) != null) {
                        Y(fragment).setSlot(E0(fragment).bannerSlot);
                        AdTask<NativeAvd> task = Y(fragment).createTask(getAppContext(fragment), 1, message.arg1);
                        E0(fragment).setBannerTask(task);
                    }
                    break;
                }
                // Message 38 binds the first-grid adapter to this page again and leaves edit mode
                // there.
                case 38:
                    if (getRecommAdapter(fragment) != null) {
                        getRecommAdapter(fragment).setHost(fragment);
                        getRecommAdapter(fragment).isEditing = false;
                        int introductionStyle = SpAesmsc29kp84edgk.getInstance().getIntroductionStyle(getAppContext(fragment));
                        // The introduction is hidden when the stored style is 1, or when the user
                        // is an old user, a gift VIP or a paying VIP, but never when the style is
                        // 0 or GameUtil says to skip it. Example: style -1 and a paying VIP hides
                        // it and stores style 1, so the next check passes on the style alone.
                        if ((introductionStyle == 1 || AccountState.isOldUser(getAppContext(fragment))
                                || PU.isGiftVip(getAppContext(fragment)) || PU.isPayVip(getAppContext(fragment)))
                                && introductionStyle != 0 && !GameUtil.skipIntroduction(getAppContext(fragment))) {
                            getRecommAdapter(fragment).showIntroduction = false;
                            if (introductionStyle == -1) {
                                SpAesmsc29kp84edgk.getInstance().setIntroductionStyle(getAppContext(fragment), 1);
                            }
                        }
                        getRecommAdapter(fragment).setOnItemActionListener(fragment);
                    }
                    break;
                // Message 54 closes the launch window if it is showing and ends any running add
                // animation.
                case 54:
                    if (LaunchWindowAnimation.getInstance().isShowing()) {
                        LogUtil.d(TAG, "handleMessage: LaunchWindowAnimation disMissDialog: ");
                        LaunchWindowAnimation.getInstance().setAnimate(false).dismiss();
                    }
                    AppAnimator.getInstance().finishAnimation();
                    break;
                // Message 12 finds the special entries again: the first item of type "2" and then
                // the first of type "1". The digit-only limit of each is stored in the adSwitcher
                // preferences under a key built by InitFactory.getPref, e.g. limit "5" is stored
                // as 5, while "" or "5a" is not stored.
                case 12:
                    if (E(fragment) != null && E(fragment).size() > 0) {
                        // A new preferences handle replaces adSwitcherPrefs, so the G() calls
                        // below write through it.
                        I(fragment, getAppContext(fragment).getSharedPreferences("adSwitcher", Context.MODE_PRIVATE));
                        for (int i = 0; i < E(fragment).size(); i++) {
                            String specialType = ((AppItem) E(fragment).get(i)).getSpecialType();
                            if (specialType != null && specialType.equals("2")) {
                                h0(fragment, i);
                                String limit = ((AppItem) E(fragment).get(i)).getLimitValue();
                                if (!TextUtils.isEmpty(limit) && TextUtils.isDigitsOnly(limit)) {
                                    G(fragment).edit()
                                            .putInt(InitFactory.getPref("trylucky", 1), Integer.parseInt(limit))
                                            .apply();
                                }
                                break;
                            }
                        }
                        boolean hasIcApp = false;
                        for (int i = 0; i < E(fragment).size(); i++) {
                            String specialType = ((AppItem) E(fragment).get(i)).getSpecialType();
                            if (specialType != null && specialType.equals("1")) {
                                u0(fragment, i);
                                String limit = ((AppItem) E(fragment).get(i)).getLimitValue();
                                if (!TextUtils.isEmpty(limit) && TextUtils.isDigitsOnly(limit)) {
                                    G(fragment).edit()
                                            .putInt(InitFactory.getPref("ic", 1), Integer.parseInt(limit)).apply();
                                }
                                hasIcApp = true;
                                break;
                            }
                        }
                        // When an item of type "1" exists, loading the icon ad takes over and the
                        // adapter is not reloaded here; message 13 handles the list later.
                        if (hasIcApp) {
                            E0(fragment).loadIconAd(getAppContext(fragment), fragment);
                            return;
                        }
                        // Removing and adding again moves the item to the end. Example: [A, L, B]
                        // with tryLuckyIndex 1 becomes [A, B, L]; tryLuckyIndex still holds 1.
                        if (f0(fragment) > -1 && E(fragment) != null && f0(fragment) < E(fragment).size()) {
                            AppItem tryLucky = (AppItem) E(fragment).get(f0(fragment));
                            E(fragment).remove(tryLucky);
                            E(fragment).add(tryLucky);
                        }
                        // The adapter is told that the special items are already sorted and that
                        // the type "1" item is still in the list.
                        getRecommAdapter(fragment).specialItemsSorted = true;
                        getRecommAdapter(fragment).icItemRemoved = false;
                        getRecommAdapter(fragment).setData(E(fragment));
                        getRecommAdapter(fragment).notifyDataSetChanged();
                        return;
                    }
                    break;
                // Message 13 removes the type "1" item and moves the type "2" item to the end,
                // then reloads the adapter with icItemRemoved set.
                case 13:
                    if (E(fragment) != null && E(fragment).size() > 0) {
                        // The type "2" item is fetched by index before the type "1" item is
                        // removed, because removing an earlier item would shift that index.
                        AppItem tryLucky;
                        if (f0(fragment) > -1 && f0(fragment) < E(fragment).size()) {
                            tryLucky = (AppItem) E(fragment).get(f0(fragment));
                        } else {
                            tryLucky = null;
                        }
                        if (s0(fragment) > -1 && E(fragment) != null && s0(fragment) < E(fragment).size()) {
                            AppItem icItem = (AppItem) E(fragment).get(s0(fragment));
                            E(fragment).remove(icItem);
                        }
                        if (tryLucky != null) {
                            E(fragment).remove(tryLucky);
                            E(fragment).add(tryLucky);
                        }
                        getRecommAdapter(fragment).specialItemsSorted = true;
                        getRecommAdapter(fragment).icItemRemoved = true;
                        getRecommAdapter(fragment).setData(E(fragment));
                        getRecommAdapter(fragment).notifyDataSetChanged();
                    }
                    break;
                // Message 32 only redraws the first grid.
                case 32:
                    if (getRecommAdapter(fragment) != null) {
                        getRecommAdapter(fragment).notifyDataSetChanged();
                    }
                    break;
                // Message 33 passes the time in arg1 and the user-info preferences, opened on
                // first need, to b3.
                case 33: {
                    int lastTime = message.arg1;
                    if (getUserInfoPrefs(fragment) == null) {
                        setUserInfoPrefs(fragment, getAppContext(fragment).getSharedPreferences("USERINFO", Context.MODE_PRIVATE));
                    }
                    Log.d(TAG, "lastTime = " + lastTime);
                    W(fragment, lastTime, getUserInfoPrefs(fragment));
                    break;
                }
                // Message 69 waits until the ad factories for types 1, 17 and 31 all exist. While
                // any is missing it retries every 300 ms; removing pending 69 messages first keeps
                // at most one retry queued. Once ready, Z reloads the ads with request path 3.
                case 69: {
                    AvdsFactory factory = InitFactory.initAdFactory(getAppContext(fragment), 1);
                    AvdsFactory factory1 = InitFactory.initAdFactory(getAppContext(fragment), 17);
                    AvdsFactory factory2 = InitFactory.initAdFactory(getAppContext(fragment), 31);
                    Log.d(TAG, "handleMessage: ACTION_REFRESH_ALL_AD MSG_REFRESH_ALL_AD = "
                            + factory + "\n " + factory1 + "\n " + factory2);
                    if (factory != null && factory1 != null && factory2 != null) {
                        getHandler(fragment).removeMessages(69);
                        Z(fragment, false);
                    } else {
                        // factories not ready yet, retry shortly
                        getHandler(fragment).removeMessages(69);
                        Message retry = getHandler(fragment).obtainMessage(69);
                        getHandler(fragment).sendMessageDelayed(retry, 300L);
                    }
                    break;
                }
                // Message 70 follows a batch add: the first grid is bound and reloaded, the lock
                // list or the grid container is rebuilt depending on lock mode, and the grids are
                // refreshed.
                case 70: {
                    LogUtil.d(TAG, "handleMessage: MSG_REFRESH_BATCH_ADD_USEAPP = " + getRecommGridView(fragment) + ", " + getRecommAdapter(fragment));
                    if (getRecommGridView(fragment) != null && getRecommAdapter(fragment) != null) {
                        getRecommGridView(fragment).setAdapter(getRecommAdapter(fragment));
                        getRecommAdapter(fragment).notifyDataSetChanged();
                    }
                    updateRecommGrid(fragment);
                    if (LockMode.isEnabled(getAppContext(fragment))) {
                        if (getHeader(fragment) != null) {
                            getHeader(fragment).refresh(true);
                        }
                    } else if (getGridManager(fragment) != null) {
                        getGridManager(fragment).resetLayout();
                    }
                    if (getGridManager(fragment) != null) {
                        getGridManager(fragment).refresh(true);
                    }
                    // Until a clone has been launched successfully, the page scrolls to the first
                    // app of space 0.
                    if (!DualaidApkInfoUser.isLaunchAppSuccess(getAppContext(fragment))) {
                        ArrayList<AppItem> list = InitialData.getInstance(getHostActivity(fragment)).getApps(-1, 0);
                        if (!list.isEmpty()) {
                            fragment.scrollToApp(0, list.get(0).getPackageName());
                        }
                    }
                    break;
                }
                // Message 20 rebuilds the special entries of the first grid for users who are not
                // paying or not logged in.
                case 20:
                    // The condition reads (not a paying VIP and not paid in the region) or not
                    // logged in. Example: a paying VIP who is logged out still passes; a paying
                    // VIP who is logged in does not.
                    if (!PU.isPayVip(getAppContext(fragment)) && !UserStatus.isPaidInRegion(getAppContext(fragment))
                            || !AccountState.isLoggedIn(getAppContext(fragment))) {
                        // The ad count goes back to 0 and U0 empties the store-ad and list-ad
                        // collections before the special apps are read again.
                        S0(fragment, 0);
                        if (getRecommAdapter(fragment) != null) {
                            U0(fragment);
                            if (E(fragment) != null && E(fragment).size() > 0) {
                                // A non-empty list is swapped for a new empty one, so the special
                                // apps added next do not pile up on the old entries.
                                F(fragment, new ArrayList<>());
                            }
                            E(fragment).addAll(InitialData.getInstance(getHostActivity(fragment)).getSpecialApps());
                            if (E(fragment) != null && E(fragment).size() > 0) {
                                for (int i = 0; i < E(fragment).size(); i++) {
                                    String specialType = ((AppItem) E(fragment).get(i)).getSpecialType();
                                    if (specialType != null && specialType.equals("2")) {
                                        h0(fragment, i);
                                        // Unlike message 12, this pass also keeps the found items
                                        // in tryLuckyApp and icApp.
                                        tryLuckyApp = (AppItem) E(fragment).get(i);
                                        String limit = ((AppItem) E(fragment).get(i)).getLimitValue();
                                        if (!TextUtils.isEmpty(limit) && TextUtils.isDigitsOnly(limit)) {
                                            G(fragment).edit()
                                                    .putInt(InitFactory.getPref("trylucky", 1), Integer.parseInt(limit))
                                                    .apply();
                                        }
                                        break;
                                    }
                                }
                                boolean hasIcApp = false;
                                for (int i = 0; i < E(fragment).size(); i++) {
                                    String specialType = ((AppItem) E(fragment).get(i)).getSpecialType();
                                    if (specialType != null && specialType.equals("1")) {
                                        u0(fragment, i);
                                        icApp = (AppItem) E(fragment).get(i);
                                        String limit = ((AppItem) E(fragment).get(i)).getLimitValue();
                                        if (!TextUtils.isEmpty(limit) && TextUtils.isDigitsOnly(limit)) {
                                            G(fragment).edit()
                                                    .putInt(InitFactory.getPref("ic", 1), Integer.parseInt(limit))
                                                    .apply();
                                        }
                                        hasIcApp = true;
                                        break;
                                    }
                                }
                                // The type "1" item leaves the list before the icon ad loads;
                                // break then leaves the switch without reloading the adapter.
                                if (hasIcApp) {
                                    E(fragment).remove(icApp);
                                    E0(fragment).loadIconAd(getAppContext(fragment), fragment);
                                    break;
                                }
                                if (f0(fragment) > -1 && E(fragment) != null && f0(fragment) < E(fragment).size()) {
                                    // The item is moved to the end only while it is still in the
                                    // list.
                                    if (tryLuckyApp != null && E(fragment).contains(tryLuckyApp)) {
                                        E(fragment).remove(tryLuckyApp);
                                        E(fragment).add(tryLuckyApp);
                                    }
                                }
                                getRecommAdapter(fragment).specialItemsSorted = true;
                                getRecommAdapter(fragment).icItemRemoved = false;
                                getRecommAdapter(fragment).setData(E(fragment));
                                getRecommAdapter(fragment).notifyDataSetChanged();
                                break;
                            }
                            // An empty list is still given to the adapter so old special entries
                            // disappear from the grid.
                            if (E(fragment) != null && E(fragment).size() == 0) {
                                getRecommAdapter(fragment).setData(E(fragment));
                                getRecommAdapter(fragment).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Message 21 binds and reloads the first grid, then shows its section when it has
                // cells.
                case 21:
                    getRecommGridView(fragment).setAdapter(getRecommAdapter(fragment));
                    updateRecommGrid(fragment);
                    L(fragment);
                    break;
                // Message 22 comes from realInstallApp once an install is done.
                case 22:
                    fragment.installOver(message);
                    break;
                // Message 23 sets the progress state of the package to 6 with no percentage; arg2
                // == 1 makes the message a no-op.
                case 23: {
                    String pkg = (String) message.obj;
                    if (message.arg2 == 1) {
                        return;
                    }
                    if (getRecommAdapter(fragment) != null) {
                        getRecommAdapter(fragment).updateProgress(pkg, 6, -1);
                    }
                    break;
                }
                // Message 24 carries a download percentage in arg1. Below 100 the adapter gets
                // state 0 and the percentage (40 gives (pkg, 0, 40)) if a package name is present;
                // at 100 it gets state 1. arg2 == 1 skips the message.
                case 24: {
                    String pkg = (String) message.obj;
                    int progress = message.arg1;
                    if (message.arg2 == 1) {
                        return;
                    }
                    if (progress != 100) {
                        if (pkg != null && pkg.length() > 0 && getRecommAdapter(fragment) != null) {
                            getRecommAdapter(fragment).updateProgress(pkg, 0, progress);
                        }
                        break;
                    }
                    if (getRecommAdapter(fragment) != null) {
                        getRecommAdapter(fragment).updateProgress(pkg, 1, progress);
                    }
                    break;
                }
                // Message 26 checks every 500 ms until GameUtil reports that another page is
                // opening, then calls N; removing pending 26 messages keeps only one check queued.
                case 26:
                    if (!GameUtil.isGoingToOtherPage()) {
                        getHandler(fragment).removeMessages(26);
                        getHandler(fragment).sendEmptyMessageDelayed(26, 500L);
                        break;
                    }
                    N(fragment);
                    break;
                // Message 27 syncs the user info and then runs onUserStateChanged through e3.
                case 27:
                    if (getUserInfoPrefs(fragment) == null) {
                        setUserInfoPrefs(fragment, getAppContext(fragment).getSharedPreferences("USERINFO", Context.MODE_PRIVATE));
                    }
                    UserInfoSync.getInstance().sync(getUserInfoPrefs(fragment), getAppContext(fragment));
                    fragment.e3();
                    break;
                // Message 28 syncs the user info at most once an hour (3600000 ms); Math.abs also
                // blocks a sync when the clock has moved back. Example: a sync 40 minutes ago
                // gives 2400000 ms, so nothing is sent. lastServerSyncMillis starts at 0, so the
                // first message always syncs.
                case 28: {
                    long elapsed = Math.abs(System.currentTimeMillis() - Q(fragment));
                    if (elapsed < 3600000L) {
                        Log.d(TAG, "handleMessage: MSG_START_TO_SERVER return -" + elapsed);
                        return;
                    }
                    if (getUserInfoPrefs(fragment) == null) {
                        setUserInfoPrefs(fragment, getAppContext(fragment).getSharedPreferences("USERINFO", Context.MODE_PRIVATE));
                    }
                    R(fragment, getUserInfoPrefs(fragment));
                    break;
                }
                // Message 29 asks FTI whether the free VIP time has run out and reacts through the
                // listener.
                case 29:
                    FTI.getInstance().checkFreeTime(getAppContext(fragment), new VipFreeTimeListener() {
                        @Override
                        public void onVipFreeTimeOut(String entrance) {
                            LogUtil.d(TAG, "onVIPFreeTimeOut: " + entrance);
                            // The timeout dialog shows only for the "freeOne" and "free" entrances
                            // and only when the user has neither VIP nor membership; its show is
                            // reported once.
                            if ((TextUtils.equals(entrance, "freeOne") || TextUtils.equals(entrance, "free"))
                                    && !UserStatus.isVipUser(MainFragment.getAppContext(MainFragment.this), false)
                                    && !UserStatus.hasMembership(MainFragment.getAppContext(MainFragment.this), false)) {
                                Dialog dialog = DialogUtil.createDialog(MainFragment.getAppContext(MainFragment.this),
                                        R.layout.dialog_free_timeout);
                                // Both buttons close the dialog first; the close button only
                                // reports the click, the other opens the VIP page before
                                // reporting.
                                dialog.findViewById(R.id.close_dialog).setOnClickListener(view -> {
                                    dialog.dismiss();
                                    BiReport.builder()
                                            .putKey("da_activity", MainFragment.this.getPageName())
                                            .putKey("da_dialog", MainFragment.this.getPageName() + "-试用会员到期弹窗")
                                            .putKey("da_view", "关闭按钮")
                                            .apply("da_click");
                                });

                                dialog.findViewById(R.id.tv_btn).setOnClickListener(view -> {
                                    dialog.dismiss();
                                    GameUtil.openVipPage(MainFragment.getHostActivity(MainFragment.this));
                                    BiReport.builder()
                                            .putKey("da_activity", MainFragment.this.getPageName())
                                            .putKey("da_dialog", MainFragment.this.getPageName() + "-试用会员到期弹窗")
                                            .putKey("da_view", "开通会员")
                                            .apply("da_click");
                                });
                                DialogUtil.show(dialog);
                                BiReport.builder()
                                        .putKey("da_activity", MainFragment.this.getPageName())
                                        .putKey("da_dialog", MainFragment.this.getPageName() + "-试用会员到期弹窗")
                                        .apply("da_dialog_exposure");
                            }
                        }

                        @Override
                        public void onVipStateChanged() {
                            // Only while the page is still attached: the refresh flag is stored
                            // and U reloads the user state and all lists.
                            if (!MainFragment.S(MainFragment.this) && MainFragment.getAppContext(MainFragment.this) != null) {
                                SpAesmsc29kp84edgk.getInstance().setNeedRefresh(MainFragment.getAppContext(MainFragment.this), true);
                                MainFragment.U(MainFragment.this);
                            }
                        }
                    });
                    break;
                // Message 30 is handed to V.
                case 30:
                    V(fragment);
                    break;
                default:
                    break;
            }
        }
    };
    public int lastScrollPosition = -1;
    /**
     * Handles the insert-ad cache action and the download progress of the grid's download entry.
     */
    public BroadcastReceiver loadCacheReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent it) {
            if (it == null || it.getAction() == null) return;
            String action = it.getAction();
            Log.d(TAG, "ACTION_LOAD_CACHE onReceive: action = " + action);
            // The cache action empties the insert-ad cache and loads it again with type 6; it does
            // not need the adapter.
            if (TextUtils.equals(action, context.getPackageName() + ".action.load.insert.cache")) {
                InsertAdCache.clear();
                InsertAdLoader.load(MainFragment.this.getActivity(), 6, null);
                return;
            }
            if (MainFragment.getRecommAdapter(MainFragment.this) == null) {
                return;
            }
            String pkgName = it.getStringExtra("pkg");
            String urlPath = it.getStringExtra("urlpath");
            int progress = it.getIntExtra("progress", 0);
            List<AppItem> apps = MainFragment.getRecommAdapter(MainFragment.this).getAllItems();
            AppItem cpApp = null;
            // The download entry is the first item whose type is "6" or "11"; without one, nothing
            // below runs.
            for (int i = 0; i < apps.size(); i++) {
                if ("6".equals(apps.get(i).getType()) || "11".equals(apps.get(i).getType())) {
                    cpApp = apps.get(i);
                    break;
                }
            }
            AppShortcutGridAdapter adapter = MainFragment.getRecommAdapter(MainFragment.this);
            LogUtil.d(TAG, "onReceive: appAdapter.cpView=" + adapter.cpProgressBar + ", " + pkgName + ", " + urlPath + ", " + progress);
            // The broadcast matches the entry by its url path or, when a package name is given, by
            // that package name.
            if (cpApp != null && (adapter.cpProgressBar != null)
                    && (TextUtils.equals(cpApp.getUrlPath(), urlPath)
                    || (!TextUtils.isEmpty(pkgName) && TextUtils.equals(cpApp.getPackageName(), pkgName)))) {
                if (TextUtils.equals(action, context.getPackageName() + ".download.progress")) {
                    // Progress of 100 or more hides the bar; below that the bar shows the value.
                    // The entry is marked with state 2 while downloading and state 1 after the
                    // finished action.
                    if (progress >= 100) {
                        adapter.cpProgressBar.setVisibility(View.GONE);
                    } else {
                        adapter.cpProgressBar.setVisibility(View.VISIBLE);
                        adapter.cpProgressBar.setProgress(progress);
                    }
                    cpApp.setDownloadState(2);
                    AppStateNotifier.notifyChanged(cpApp);
                } else if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                    adapter.cpProgressBar.setVisibility(View.GONE);
                    MainFragment.this.U2(cpApp.getType(), cpApp.getAppName());
                    cpApp.setDownloadState(1);
                }
            }
        }
    };
    /**
     * The app type reported by the next add-flow install; realInstallApp reads it once and sets it
     * back to -1.
     */
    public int pendingAppType = -1;
    /**
     * Registered in onCreate for the action filter built there and unregistered in onDestroy.
     */
    public BroadcastReceiver actionReceiver = new ActionReceiver(this);
    public boolean hasPendingInstall = false;
    public long[] hitTimes = new long[2];
    public boolean canShowShop = true;
    public int loadedAdCount = 0;
    public ArrayList<AppItem> storeAdApps = new ArrayList<>();
    public ArrayList<NativeListAvd> nativeListAds = new ArrayList<>();
    public int freeCount = 0;

    /**
     * 在普通列表和锁定模式列表之间切换，带缩放动画
     */
    public final void setDisplayedPage(boolean normalMode) {
        H2();
        View hideView;
        View showView;
        // normalMode true shows the normal scroller and hides the lock list; false does the
        // opposite.
        if (normalMode) {
            hideView = recyclerView;
            showView = normalModeView;
        } else {
            hideView = normalModeView;
            showView = recyclerView;
        }
        // The first grid is read again and its section shown when it was hidden but now has cells.
        if (appAdapter != null) {
            K1();
            View first = firstRelativeLayout;
            if (first != null && first.getVisibility() == View.GONE && appAdapter.getCount() > 0) {
                setRecommVisibility(0);
            }
        }
        GridViewContainer container = gridContainer;
        if (container != null) {
            container.resetLayout();
        }
        // The visibilities switch at once; the animation then scales the shown page from 0 to full
        // size over 200 ms.
        if (hideView != null && showView != null) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator hideX = ObjectAnimator.ofFloat(hideView, "scaleX", 1.0F, 0.0F);
            ObjectAnimator hideY = ObjectAnimator.ofFloat(hideView, "scaleY", 1.0F, 0.0F);
            ObjectAnimator showX = ObjectAnimator.ofFloat(showView, "scaleX", 0.0F, 1.0F);
            ObjectAnimator showY = ObjectAnimator.ofFloat(showView, "scaleY", 0.0F, 1.0F);
            set.play(hideX).with(hideY);
            set.play(showX).with(showY);
            set.setDuration(200L);
            hideView.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
            set.start();
        }
    }

    /**
     * Finishes adding a clone; appData is {apk path, package}. With addFlag only the add
     * statistics are recorded; otherwise the apk is installed into space uid and written to that
     * space's app list. Either way it reports the add and posts message 22, at once while an add
     * animation runs, otherwise after one second.
     */
    public final void realInstallApp(boolean addFlag, int uid, String[] appData, boolean fromCopy) {

        String pkg = appData[1];

        // The package is read before the null check; only the unblock package may come with a null
        // path.
        if (!TextUtils.equals(pkg, "com.mm.tencent.unblock")) {
            if (appData[0] == null || appData[1] == null) {
                return;
            }
        }

        String savePath = appData[0];

        Log.d(TAG, "realInstallApp notMakeApp: " + addFlag + ", uid = " + uid + ", pkgName = " + pkg + ", installToAssistant = " + fromCopy);
        boolean installSysApp = GameUtil.isSystemApp(appContext, pkg);
        boolean importFromSdCard = false;
        boolean isAdd = false;
        // The key records per space and package whether the last add was a flagged add (true) or
        // an install (false).
        String pathSign = "add_path_only_icon_" + uid + "_" + pkg;
        if (addFlag) {
            if (!TextUtils.equals(pkg, "com.mm.tencent.unblock")) {
                // A local add waiting for this same package is cleared and reported as added to
                // space uid.
                String oldPath = LocalAddHelper.getPendingPkg();
                if (TextUtils.equals(oldPath, pkg)) {
                    LocalAddHelper.setPendingPkg("");
                    LocalAddHelper.getInstance(appContext).onAdded(uid, oldPath);
                }
                StatisticUtil.reportShortcutAdd(appContext, pkg, uid, savePath, installSysApp);
                StatisticUtil.reportShortcutAddDetail(appContext, pkg, uid, savePath, installSysApp);
                SpM.putBoolean(appContext, "statistic", pathSign, true);

            }
        } else {
            StatisticUtil.reportAppAdd(appContext, pkg, uid, savePath, installSysApp);
            SpM.putBoolean(appContext, "statistic", pathSign, false);

            // The path counts as imported only when it exists and lies under a path containing
            // this app's package name, e.g. a file inside the app's own data folder.
            importFromSdCard = !TextUtils.isEmpty(savePath) && new File(savePath).exists() && savePath.contains(appContext.getPackageName());

            // The final argument is true for apks inside packages/downloadDir; after a successful
            // install the same apks are cleaned up below once the install is reported.
            isAdd = AppInstaller.getInstance().install(appContext, savePath, importFromSdCard, uid, true, true, true, true, fromCopy, false, savePath.contains("packages/downloadDir"));
            if (isAdd) {
                InstallTracker.getInstance().onInstalled(pkg);
                addToAppList(pkg, uid, savePath);
            }
        }

        AppInfoManager asgInstance = AppInfoManager.getInstance();
        asgInstance.init(appContext);

        // Extra setup runs only after a successful install, for packages AppInfoManager marks as
        // needing it.
        if (isAdd && AppInfoManager.needsExtraSetup(pkg)) {
            AppInstaller.getInstance().prepareApp(appContext, savePath, pkg, uid);

        }

        if (!SpAesmsc29kp84edgk.getInstance().hasFirstInstall(appContext) && !TextUtils.equals(pkg, "com.mm.tencent.unblock")) {
            SpAesmsc29kp84edgk.getInstance().markFirstInstall(appContext);
        }

        AppReporter.onAppAdded(appContext, pkg, uid);

        // The install is reported only when updateAppState returns true. dstatus is 1 on success
        // and 8 otherwise; apptype is 0 for a plain install and pendingAppType for a flagged add,
        // which is then used up.
        if (asgInstance.updateAppState(pkg, -1, 0, uid)) {

            Map<String, String> map = new HashMap<>();
            map.put("savepath", savePath);
            map.put("dstatus", String.valueOf(isAdd ? 1 : 8));
            map.put("importFromSdCard", String.valueOf(importFromSdCard));
            map.put("inAssistant", String.valueOf(fromCopy));

            if (!addFlag) {
                map.put("apptype", String.valueOf(0));
            } else if (pendingAppType != -1) {
                map.put("apptype", String.valueOf(pendingAppType));
                pendingAppType = -1;
            }
            Log.d(TAG, "realInstallApp: savePath = " + savePath + ", " + importFromSdCard + ", " + pendingAppType);

            if (isAdd && savePath.contains("packages/downloadDir")) {
                DownloadCleaner.clean(appContext, pkg);
            }

            asgInstance.reportInstall("", pkg, map, asgInstance.getUserHandle(uid), true);
        }

        // Marks that the first add has happened; onUserStateChanged plays its first animation only
        // while this flag is false.
        SharedPreferences firstAnimation = appContext.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
        if (!firstAnimation.getBoolean("not_first_animation", false)) {
            firstAnimation.edit().putBoolean("not_first_animation", true).apply();
        }

        GameUtil.getInstance().onAppInstalled(appContext, pkg, uid);

        // Pending 22 messages are dropped so only one completion for the latest install is queued.
        handler.removeMessages(22);
        Message msg0 = handler.obtainMessage();
        msg0.what = 22;
        msg0.arg1 = uid;
        msg0.obj = pkg;

        // Without an animation target, the grids of space uid leave their installing state now and
        // the completion waits one second.
        if (AppAnimator.getInstance().animationTarget != null) {
            handler.sendMessage(msg0);
        } else {
            if (gridContainer != null) {
                for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                    UidGridView gridView = gridContainer.getGridView(i);
                    int gridViewUid = Integer.parseInt(gridView.getTag().toString());
                    if (gridViewUid == uid) {
                        gridView.installing = false;
                    }
                }
            }
            handler.sendMessageDelayed(msg0, 1000);
        }
    }

    /** The added app joins the app list of its space (the file the grids are read from). */
    private void addToAppList(String pkg, int uid, String savePath) {
        VersionManager manager = VersionManager.getInstance();
        // The list is copied so the new entry can be appended before the whole list is written
        // back.
        List<com.bravorio.version.AppConfigEntry> entries = new ArrayList<>(manager.loadGameList(false, uid, false));
        for (com.bravorio.version.AppConfigEntry entry : entries) {
            // A package already in the space's list is not added a second time.
            if (pkg.equals(entry.gameLib)) {
                return;
            }
        }
        String label = LocalAddHelper.getLabel(appContext, pkg, uid);
        // the record keeps the installed package's version code (gver) beside its apk (savepath)
        android.content.pm.PackageInfo installed = pkginfo.PackageUtil.getPackageInfo(appContext, pkg);
        String version = installed != null ? String.valueOf(installed.versionCode) : "";
        // The id is the hash code of label plus package as text, which can be negative; the
        // version is empty when the package info cannot be read.
        AppInfo info = new AppInfo(String.valueOf((label + pkg).hashCode()), version, "0", label, pkg, 5, 0, 0, 0);
        info.savePath = savePath;
        entries.add(info);
        manager.writeAppListFile(entries, uid);
    }

    /**
     * Reads all three lists again: the first grid, the space grids and, sorted, the lock-mode
     * list; nothing happens once the activity is gone.
     */
    public final void refreshAllLists() {
        if (!ActivityChecker.isAlive(getActivity())) {
            return;
        }
        if (appAdapter != null) {
            K1();
            appAdapter.refresh();
        }
        GridViewContainer container = gridContainer;
        if (container != null) {
            container.refresh(true);
        }
        if (adapterHelper != null) {
            ArrayList<AppItem> datas = G1();
            AppListSorter.sort(appContext, datas);
            adapterHelper.setData(datas);
        }
    }

    /**
     * 刷新初始化模块标识
     */
    public void refreshInitial(boolean isInitial) {
        final Context ctx = appContext;
        if (ctx == null)
            return;

        // Runs only after an account switch (the SWITCH_ACCOUNT flag) or when isInitial is set.
        if (userInfoPrefs == null) {
            userInfoPrefs = ctx.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        SpAesmsc29kp84edgk spPreference = SpAesmsc29kp84edgk.getInstance();
        if (!spPreference.getBoolean(userInfoPrefs, "SWITCH_ACCOUNT") && !isInitial)
            return;

        // A user counts as paying when any of the three payment checks passes; non-paying users
        // get the ad helper reloaded.
        boolean checkPayResult = PU.hasPaid(appContext)
                || UserStatus.isPayUser(appContext)
                || UserStatus.isPaidInRegion(appContext);
        Log.d(TAG, "refreshInitial: checkPayResult=" + checkPayResult);

        if (!checkPayResult) {
            if (adLoaderHelper != null) {
                adLoaderHelper.reload();
            }
        }
        if (getActivity() instanceof MainActivity) {
            ((MainPresenter) ((MainActivity) getActivity()).getPresenter()).refresh();
        }
        N1();
        W1();

        SpAesmsc29kp84edgk.getInstance().setNeedRefresh(appContext, false);

        // For a paying user the special entries are removed from the first grid and the ad views
        // reset. settingsPrefs is the same adSwitcher preferences object opened in onCreate, so
        // clearing it drops the stored limits; the download service is then started, and a failure
        // to start it is ignored.
        if (checkPayResult) {
            if (appAdapter != null) {
                ArrayList<AppItem> appList = new ArrayList<>();
                appAdapter.setData(appList);
                appAdapter.notifyDataSetChanged();
            }
            if (nonStandardManager != null) {
                nonStandardManager.hideNonStandardView();
            }
            final BannerView bannerManager =
                    (BannerView) fragmentView.findViewById(R.id.cb);
            if (bannerManager != null) {
                final SharedPreferences adSwitcherPref = settingsPrefs;
                adSwitcherPref.edit().clear()
                        .apply();
                bannerManager.reset();

                try {
                    Intent intent = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                    intent.setPackage(appContext.getPackageName());
                    intent.setComponent(new ComponentName(appContext.getPackageName(), DownloadService.class.getName()));
                    appContext.startService(intent);
                } catch (Exception e) {

                }
                Log.d(TAG, "cb isContainAD:" + bannerManager.isContainAd());

            }
        } else {
            // For a non-paying user, preview items of type -2 are removed through the iterator,
            // which allows removing while iterating.
            if (G2()) {
                AppShortcutGridAdapter c = appAdapter;
                if (c != null) {
                    List<AppItem> item = c.getPreviewItems();
                    if (item != null && item.size() > 0) {
                        Iterator<AppItem> iter = item.iterator();
                        while (iter.hasNext()) {
                            AppItem s = iter.next();
                            if (s.itemType == -2) {
                                iter.remove();
                                appAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            // The payment state is read again; the banner reload runs on the thread pool but only
            // posts message 36 to the main handler.
            final boolean checkPayResult1 = PU.hasPaid(appContext)
                    || UserStatus.isPayUser(appContext)
                    || UserStatus.isPaidInRegion(appContext);
            if (!checkPayResult1) {

                ThreadPool.execute(() -> requestBannerReload(this));

                if (nonStandardManager != null) {
                    nonStandardManager.loadNonStandardAd();
                }
            }

            H2();
        }
    }

    /**
     * 刷新其他的只有一个item的gridview
     */
    public void refreshOtherGridViews(int currentUid) {
        // Reloads every grid except the one of currentUid and removes that grid at the end; an
        // exception, e.g. a tag that is not a number, is caught and logged.
        try {
            int gridviewNum = gridContainer.getGridViewListSize();
            int indexRemove = -1;
            // Counts the grids that updateGridView reported with true; later indexes are shifted
            // down by that count. Example: grids [A, B, C], if A returns true then B is read at
            // index 1 - 1 = 0.
            int gridviewIgnoreLaunchApp = 0;
            for (int g = 0; g < gridviewNum; g++) {
                View view = gridContainer.getGridView(g - gridviewIgnoreLaunchApp);
                int currUid = Integer.parseInt(view.getTag().toString());
                if (currentUid != currUid) {

                    ArrayList<AppItem> gridViewArrayList = InitialData.getInstance(hostActivity).getApps(-1, currUid);

                    gridContainer.addPlaceholder(gridViewArrayList, currUid);
                    if (gridContainer.updateGridView(gridViewArrayList, g - gridviewIgnoreLaunchApp)) {
                        gridviewIgnoreLaunchApp++;
                    }

                } else {
                    indexRemove = g - gridviewIgnoreLaunchApp;
                }
            }
            if (indexRemove != -1) {
                gridContainer.removeGridView(indexRemove);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "refresh Other GridView :" + e);
        }
    }

    public final void initGridContainer() {
        (gridContainer = (GridViewContainer) fragmentView.findViewById(R.id.layout_container)).init(appContext);
    }

    /**
     * Removes placeholder items from the first grid; that grid is reloaded only when one was
     * removed, while the space grids are refreshed in every case.
     */
    public void removePlaceholderApps() {
        AppShortcutGridAdapter c = appAdapter;
        if (c == null) {
            return;
        }
        Iterator<AppItem> iterator = c.getApps().iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            AppItem app = iterator.next();
            if (app != null && app.isPlaceholder()) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            K1();
            appAdapter.refresh();
        }
        GridViewContainer container = gridContainer;
        if (container != null) {
            container.refresh(true);
        }
    }

    public final void initUseAppGrid() {
        useAppGridView = (GridView) fragmentView.findViewById(R.id.gv_useapp);

        // Width of one of three cells after 18 dp of padding. Example: a 1080 px screen at density
        // 3 gives (1080 - 54) / 3 = 342 px.
        int itemWidth = (ScreenChangeHelper.getRealScreenWidth(appContext) - DensityUtil.dp2px(appContext, 18.0F)) / 3;
        TextView hattxt = (TextView) fragmentView.findViewById(R.id.hat_tv_1);
        hattxt.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams headTxtLay = (RelativeLayout.LayoutParams) hattxt.getLayoutParams();
        // The header text starts at the left edge for paying users and one cell plus 3 dp further
        // right for others.
        if (UserStatus.isPayUser(appContext)) {
            headTxtLay.leftMargin = 0;
        } else {
            headTxtLay.leftMargin = itemWidth + DisplayUtil.dp2px(appContext, 3.0F);
        }
        hattxt.setLayoutParams(headTxtLay);

        firstRelativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.first_relative);
        if (useAppGridView instanceof GuideGridView) {
            ((GuideGridView) useAppGridView).setGuideListener(() -> markGuideShown(this));
            ((GuideGridView) useAppGridView).setSpliteLineColor(appContext.getResources().getColor(R.color.new_gridview_item_edge));
        }
        useAppGridView.requestFocus();
        if (useAppGridView != null) {
            useAppGridView.setOnTouchListener((v, event) -> closeSelectionOnTouch(this, v, event));
            if (appAdapter == null) {
                appAdapter = new AppShortcutGridAdapter(appContext);
            }

            appAdapter.setHost(this);
            // Message 20 fills the special entries once the adapter is bound.
            handler.sendEmptyMessage(20);

            // The VIP item shows for non-paying users and on pay channels, and never in audit
            // mode.
            appAdapter.showVipItem = !UserStatus.isPayUser(appContext) || ChannelConfig.isPayChannel(appContext);
            if (ChannelConfig.isAuditMode(appContext)) {
                appAdapter.showVipItem = false;
            }

            appAdapter.isEditing = false;
            // The same introduction rule as message 38, without the skip check: style 1 or an old,
            // gift or paying user hides it unless the style is 0, and an unset style of -1 is then
            // stored as 1.
            int isNewIntroductionStyle = SpAesmsc29kp84edgk.getInstance().getIntroductionStyle(appContext);
            boolean isOldUser = isNewIntroductionStyle == 1
                    || AccountState.isOldUser(appContext)
                    || PU.isGiftVip(appContext)
                    || PU.isPayVip(appContext);
            if (isOldUser && isNewIntroductionStyle != 0) {
                appAdapter.showIntroduction = false;
                if (isNewIntroductionStyle == -1) {
                    SpAesmsc29kp84edgk.getInstance().setIntroductionStyle(appContext, 1);
                }
            }

            List<GuideItem> widgetList = r1();
            if (!widgetList.isEmpty()) {
                appAdapter.setGuideItems(widgetList);
            }

            appAdapter.setOnItemActionListener(this);
            useAppGridView.setAdapter(appAdapter);

            // When the page was stopped, the first grid is read again right away.
            if (MainState.stopped) {
                K1();
            }
        }
    }

    public final void initTitleBar() {
        mainScroller = (ScrollContainer) fragmentView.findViewById(R.id.main_scroller);
        Button button = (Button) fragmentView.findViewById(R.id.ib_menuorcontent);
        menuButton = button;

        if (button != null) {
            // The menu button gets its click handling but stays hidden.
            button.setOnClickListener(new MenuClickListener());
            menuButton.setVisibility(View.GONE);
        }
        notificationImage = (ImageView) fragmentView.findViewById(R.id.notification_img);

        vipEntranceIcon = (ImageView) fragmentView.findViewById(R.id.icon_vip_entrance);
        vipEntranceIcon.setOnClickListener(v -> openVipMemberPage(this, v));

        // In audit mode the VIP crown is hidden; otherwise its show is reported unless an install
        // is pending.
        if (ChannelConfig.isAuditMode(appContext)) {
            vipEntranceIcon.setVisibility(View.GONE);
        } else if (!hasPendingInstall) {
            BiReport.builder()
                    .exposureView(getPageName(), getPageName() + "-标题栏-右上角皇冠");
        }
    }

    @Override
    public void onUserStateChanged() {
        // 每次支付成功后这里会被重复调用，通过这个判断防止重复查询
        if (!vipTimeQueried) {
            vipTimeQueried = true;
            handler.removeMessages(29);
            handler.sendEmptyMessage(29);
        }

        // Users without a paid or gift VIP: after an add, the page scrolls down when there are no
        // space grids and the first grid is refreshed after payment.
        if (!PU.isPayVip(appContext) && !PU.isGiftVip(appContext)) {
            if (needRefresh) {
                GridViewContainer container = gridContainer;
                if (container != null && container.getGridViewListSize() == 0) {
                    ScrollContainer scroller = mainScroller;
                    scroller.smoothScrollTo(0, scroller.getBottom() * 2);
                }
                needRefresh = false;
                AppShortcutGridAdapter c = appAdapter;
                if (c != null) {
                    c.refreshAfterPay();
                }
            }
        } else if (needRefresh && appAdapter != null) {
            needRefresh = false;
            // VIP users: the first add plays the first animation; later adds only mark an
            // animation as pending when a grid ends in a placeholder.
            SharedPreferences preferences = appContext.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
            List<AppItem> item1Data = appAdapter.getApps();
            if (gridContainer != null && useAppGridView != null) {
                if (!preferences.getBoolean("not_first_animation", false) && item1Data != null
                        && item1Data.size() > 0) {
                    UidGridView gridView = gridContainer.getGridView(0);
                    if (gridView != null) {
                        // The child index counts the header cells. Example: 4 apps and 1 header
                        // give 5 cells, so the last app is child 4; it is only used when the last
                        // item is a placeholder.
                        int item1Count = item1Data.size() + appAdapter.getHeaderCount();
                        View item1LastView = item1Data.get(item1Data.size() - 1).isPlaceholder()
                                ? useAppGridView.getChildAt(item1Count - 1) : null;
                        View item2LastView = gridView.getChildAt(gridView.getList().size() - 1);
                        if (item2LastView != null && mainScroller != null) {
                            MainState.animationPending = true;
                            AppAnimator.getInstance().startFirstAnimation(appContext, item1LastView, item2LastView, mainScroller);
                        }
                    }
                } else if (preferences.getBoolean("not_first_animation", false)) {
                    if (item1Data != null && item1Data.size() > 0
                            && item1Data.get(item1Data.size() - 1).isPlaceholder()) {
                        MainState.animationPending = true;
                    }

                    for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                        List<AppItem> item2Data = gridContainer.getGridView(i).getList();
                        if (item2Data != null && item2Data.size() > 0
                                && item2Data.get(item2Data.size() - 1).isPlaceholder()) {
                            MainState.animationPending = true;
                        }
                    }
                }
            }
        }

        // The first section shows again once its grid has cells.
        if (firstRelativeLayout != null && firstRelativeLayout.getVisibility() == View.GONE) {
            if (appAdapter != null && appAdapter.getCount() > 0) {
                setRecommVisibility(0);
            }
        }
    }

    /**
     * Returns whether the add was started. On failure the waiting queue is emptied, and when the
     * app's CPU ABI is unknown on a 64-bit device a check of its native library folder is queued.
     */
    public final boolean addAppToUid0(AppItem app) {
        needRefresh = true;
        LogUtil.d(TAG, "addAppToUid0 RESULT_TYPE_QUERY_DONE arm64 = ");
        boolean added = addToGridView(app, app.getUid());
        if (app.getUid() > 0) {
            GridViewContainer container = gridContainer;
            if (container != null) {
                container.refresh(true);
            }
        }
        if (!added) {
            if (TextUtils.isEmpty(app.getCpuAbi()) && CpuUtil.isArm64()) {
                ThreadPool.executeSerial(() -> checkAppArm64(this, app));
            }
            AppInfoManager asgInstance = AppInfoManager.getInstance();
            for (int i = 1; i < InstallQueue.waitingApps.size(); i++) {
                asgInstance.getInstalledInfo(InstallQueue.waitingApps.get(i).getPackageName(), app.getUid());
            }
            InstallQueue.waitingApps.clear();
            return false;
        }
        AppShortcutGridAdapter c = appAdapter;
        if (c != null) {
            // After a started add the ad item of the first grid is marked for refresh and the
            // adapter enters its adding state.
            AdItemHelper adItemHelper = c.getAdItemHelper();
            LogUtil.d(TAG, "addAppToUid0: " + adItemHelper);
            if (adItemHelper != null) {
                adItemHelper.setNeedRefresh(true);
            }
            appAdapter.setAdding(true);
        }
        return true;
    }

    public void installApp(AppItem app) {
        LogUtil.d(TAG, "installApp: isAdding = " + AppInstaller.isAdding);
        if (app == null) {
            return;
        }
        LogUtil.d(TAG, "installApp: ea = " + app);
        AppInfoManager asgInstance = AppInfoManager.getInstance();
        asgInstance.init(appContext);
        // Without an icon path, the default is game_res/3rd/icon/<package>.png under the base
        // path.
        if (TextUtils.isEmpty(app.getIconPath())) {
            app.setIconPath(asgInstance.getBasePath() + "game_res/3rd/icon/" + app.getPackageName() + ".png");
        }
        int uid = app.getUid();
        t1(uid);
        // In lock mode the app goes to the lock list and then to its space; otherwise a grid is
        // created for a new non-zero space, the app joins that grid's list and the grid is updated
        // before the add starts.
        boolean lockMode = LockMode.isEnabled(appContext);
        if (lockMode) {
            Z0(appContext, app, true);
        } else {
            GridViewContainer container = gridContainer;
            if (container != null) {
                int gridViewListSize = container.getGridViewListSize();
                boolean gridExists = false;
                for (int i = 0; i < gridViewListSize; i++) {
                    if (Integer.parseInt(gridContainer.getGridView(i).getTag().toString()) == app.getUid()) {
                        gridExists = true;
                        break;
                    }
                }
                if (!gridExists && app.getUid() != 0) {
                    gridContainer.addGridView(uid);
                }
                ArrayList<AppItem> list = InitialData.getInstance(hostActivity).getApps(-1, app.getUid());
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The grid is updated only when g1 actually added the app, i.e. it was not already
                // in that space's list.
                if (g1(list, app, app.getUid())) {
                    for (int i = 0; i < gridViewListSize; i++) {
                        View view = gridContainer.getGridView(i);
                        if (view == null) {
                            break;
                        }
                        if (Integer.parseInt(view.getTag().toString()) == app.getUid()) {
                            gridContainer.updateGridView(list, i);
                            break;
                        }
                    }
                }
                addToGridView(app, uid);
            }
        }
    }

    /**
     * Handles message 22. The head of the waiting queue is the app that has just finished, so it
     * is reset and removed first; what remains decides whether the next install follows.
     */
    public void installOver(Message message) {
        boolean addFlag = AddFlagHelper.isAddFlag();
        Log.d(TAG, "installOver: addFlag = " + addFlag);
        if (InstallQueue.waitingApps != null && InstallQueue.waitingApps.size() > 0) {
            InstallQueue.waitingApps.get(0).setInstallState(0);
            InstallQueue.waitingApps.remove(0);
        }

        int uid = message.arg1;
        String pkg = null;
        Object obj = message.obj;
        // The package comes as a Bundle extra "pkg" or as a plain String; for any other obj it
        // stays null.
        if (obj instanceof Bundle) {
            pkg = ((Bundle) obj).getString("pkg");
        } else if (obj instanceof String) {
            pkg = (String) obj;
        }

        // Marks the app in this space as newly installed.
        String key = "app_install_new_" + pkg + "_" + uid;
        SpM.putBoolean(appContext, "app_info", key, true);
        boolean isWaittingInstall = InstallQueue.waitingApps != null && InstallQueue.waitingApps.size() > 0;
        LogUtil.d(TAG, "installOver: isAdding = " + AppInstaller.isAdding + ", appWaittingInstall = " + isWaittingInstall);

        if (appAdapter != null) {
            appAdapter.setAdding(false);
            // The first grid is reloaded only when no other app is waiting, so a queue of adds
            // refreshes it once at the end.
            if (!isWaittingInstall) {
                K1();
                appAdapter.notifyDataSetChanged();
                if (appAdapter.getCount() > 0) {
                    setRecommVisibility(View.VISIBLE);
                }
            }

        }
        // The animation and add flags are cleared before the grids refresh.
        AppAnimator.getInstance().finishAnimation();
        MainState.animationPending = false;
        MainState.addingToGrid = false;

        if (gridContainer != null) {
            gridContainer.refresh(true);
            // the grid of a new space was dropped while its list was still empty: build the grids again
            if (uid > 0 && gridContainer.findGridViewByTag(uid) == null) {
                gridContainer.resetLayout();
            }
        }

        if (adapterHelper != null) {
            ArrayList<AppItem> datas = G1();
            AppListSorter.sort(appContext, datas);
            adapterHelper.setData(datas);
        }

        Log.d(TAG, "installOver: needAutoStart = " + needAutoStart + ", uid = " + uid + ", pkg = " + pkg);
        // Scrolls to the new clone only when the add asked for it; addPackages sets this for
        // requests from another app.
        if (needAutoStart) {
            scrollToApp(uid, pkg);
            if (!SpAesmsc29kp84edgk.getInstance().hasFirstInstall(appContext) && !TextUtils.equals(pkg, "com.mm.tencent.unblock")) {
                SpAesmsc29kp84edgk.getInstance().markFirstInstall(appContext);
            }
        }

        // The next waiting app starts with needAutoStart true.
        if (isWaittingInstall) {
            b1(true, 1, 0);
        }

        // A flagged add ends here: the flag is cleared and its end reported.
        if (addFlag) {
            AddFlagHelper.setAddFlag(false);
            StatisticUtil.reportAddOver(appContext);
        }
    }

    /**
     * Adds the app to the first grid, unless it is this app itself, and to every space grid that
     * does not yet have it.
     */
    public void addAppToAllGrids(AppItem app) {
        AppShortcutGridAdapter c = appAdapter;
        if (c == null) {
            return;
        }
        needRefresh = true;
        List<AppItem> list = c.getApps();
        String pkg = app.getPackageName();
        if (pkg == null) {
            return;
        }
        boolean canAdd = q1(pkg);
        if (canAdd && g1(list, app, 0)) {
            appAdapter.notifyDataSetChanged();
            View first = firstRelativeLayout;
            if (first != null && first.getVisibility() == View.GONE) {
                setRecommVisibility(0);
            }
        }
        if (gridContainer != null) {
            for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                View view = gridContainer.getGridView(i);
                if (view == null) {
                    return;
                }
                // in compact mode only expanded grids take non-placeholder apps
                if (ModeSettings.isCompactMode(appContext) && !app.isPlaceholder()) {
                    boolean[] expanded = gridContainer.expanded;
                    if (i < expanded.length && !expanded[i]) {
                        continue;
                    }
                }
                int gridUid = Integer.parseInt(view.getTag().toString());
                ArrayList<AppItem> gridList = InitialData.getInstance(hostActivity).getApps(-1, gridUid);
                if (gridList == null) {
                    gridList = new ArrayList<>();
                }
                // A grid is updated only when its list actually changed.
                if (g1(gridList, app, gridUid)) {
                    gridContainer.updateGridView(gridList, i);
                }
            }
        }
    }

    /**
     * Starts the install of an app already on the device: it needs installed info with an apk
     * path. The grid of space uid shows the installing state, and message 8 carries {apk path,
     * package} and uid on to realInstallApp. Returns false when the info or path is missing.
     */
    public boolean addToGridView(AppItem app, int uid) {
        AppInfoManager asgInstance = AppInfoManager.getInstance();
        asgInstance.init(hostActivity);
        t1(uid);
        InstalledAppInfo info = asgInstance.getInstalledInfo(app.getPackageName(), uid);
        if (info != null && !TextUtils.isEmpty(info.apkPath)) {
            if (uid > 0 && gridContainer != null) {
                for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                    UidGridView gridView = gridContainer.getGridView(i);
                    int gridUid = Integer.parseInt(gridView.getTag().toString());
                    if (gridUid == uid) {
                        gridView.installing = true;
                        MainState.addingToGrid = true;
                        gridUpdated = true;
                        ArrayList<AppItem> list = InitialData.getInstance(hostActivity).getApps(-1, gridUid);
                        Log.d(TAG, "addToGridView: size = " + (list != null ? list.size() : 0));
                        gridContainer.updateGridView(list, i);
                    }
                }
            }
            String[] appData = {info.apkPath, info.packageName};
            Message message = handler.obtainMessage(8);
            message.obj = appData;
            message.arg1 = uid;
            handler.sendMessage(message);
            return true;
        }
        return false;
    }

    /**
     * Clears the reward flag and needAutoStart, then scrolls to the clone: in the lock list, in
     * the first grid for uid 0, or in the grid of that space.
     */
    public void scrollToApp(int uid, String pkgName) {
        RewardState.setShowing(false);
        needAutoStart = false;

        if (LockMode.isEnabled(appContext)) {
            if (recyclerView != null) {
                LockModeAdapter lockAdapter = adapterHelper;
                if (lockAdapter != null && lockAdapter.getDataSize() > 0) {
                    int dataPos = adapterHelper.indexOf(pkgName, uid);
                    handler.post(() -> scrollLockListTo(this, dataPos));
                }
            }
            return;
        }

        if (uid == 0) {
            AppShortcutGridAdapter c = appAdapter;
            if (c != null && useAppGridView != null) {
                // The grid position is the section offset plus the index. Example: an offset of 2
                // and index 3 select position 5; an index of -1 means no scroll.
                int headerCount = c.getSectionOffset(0);
                int index = appAdapter.indexOf(pkgName, uid);
                if (index != -1) {
                    int position = headerCount + index;
                    useAppGridView.post(() -> selectFirstGridPosition(this, position));
                }
            }
        } else if (gridContainer != null) {
            for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                UidGridView gridView = gridContainer.getGridView(i);
                if (gridView != null && Integer.parseInt(gridView.getTag().toString()) == uid) {
                    int position = gridView.indexOf(pkgName, uid);
                    // Each scroll is posted so it runs after the grid is laid out.
                    gridView.post(() -> scrollToUidGridCell(this, gridView, position));
                    return;
                }
            }
        }
    }

    /**
     * Returns true when the page used the back press. The checks run in order: bottom panel, edit
     * mode, popup, busy state, then selection or animation; the first that applies ends the call.
     */
    public boolean backPressed() {
        View panel = bottomBanner;
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            L1();
            return true;
        }
        if (MainState.editingUid != -1) {
            MainState.editingUid = -1;
            ShakeAnimator animator = animationHelper;
            if (animator != null) {
                animator.cancel();
            }
            n1();
            BaseAdapter adapter = appAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (gridContainer != null) {
                gridContainer.refresh(false);
            }
            if (adapterHelper != null) {
                adapterHelper.exitEditMode();
            }
            return true;
        }

        if (v1()) {
            return true;
        }
        boolean globalStatus = GlobalStatus.isBusy(appContext);
        Log.d(TAG, "backPressed: globalStatus = " + globalStatus);
        if (globalStatus) {
            return true;
        }
        if (appAdapter != null) {
            boolean handled = appAdapter.closeSelection();
            AppAnimator instance = AppAnimator.getInstance();
            boolean addingToGrid = MainState.addingToGrid;
            boolean isAnimating = instance.isAnimating;

            // 有动画或添加流程正在执行时拦截返回
            handled = handled | (isAnimating || addingToGrid);
            if (isAnimating) {
                instance.stopAnimation();
            }
            if (addingToGrid) {
                instance.finishAnimation();
            }
            if (handled) {
                return handled;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        long currentTimeMillis = System.currentTimeMillis();
        UsageReporter.reportDuration(appContext, 1, (currentTimeMillis - lastStopMillis) / 1000L);
        vipTimeQueried = false;

        // Edit mode is left as in backPressed, without the adapter redraw.
        if (MainState.editingUid != -1) {
            ShakeAnimator animator = animationHelper;
            if (animator != null) {
                animator.cancel();
            }
            n1();
            MainState.editingUid = -1;
            if (gridContainer != null) {
                gridContainer.refresh(false);
            }
            if (adapterHelper != null) {
                adapterHelper.exitEditMode();
            }
        }
        if (MainState.pendingReset) {
            MainState.pendingReset = false;
        }
        if (appAdapter != null) {
            AdItemHelper adItemHelper = appAdapter.getAdItemHelper();
            if (adItemHelper != null) {
                adItemHelper.release();
            }
            appAdapter.stopAnimations();
        }

        if (adapterHelper != null) {
            adapterHelper.onStop();
        }

        v1();
        AppAnimator instance = AppAnimator.getInstance();
        Log.d(TAG, "finishAnimation instance = " + instance);
        instance.finishAnimation();
        instance.stopAnimation();
        // C1 drops pending ad messages; MainState.stopped makes onResume and initUseAppGrid read
        // the grids again.
        C1();
        MainState.stopped = true;
        bannerAdLoader.stop();
    }

    public static boolean closeSelectionOnTouch(MainFragment fragment, View view, MotionEvent event) {
        // A touch on the first grid closes an open selection popup; the touch itself goes on to
        // the grid.
        if (event.getAction() == MotionEvent.ACTION_DOWN && fragment.appAdapter != null) {
            fragment.appAdapter.closeSelection();
        }
        return false;
    }

    public static ScrollContainer A0(MainFragment fragment) {
        return fragment.mainScroller;
    }

    private native void A2();

    public static native void B(MainFragment fragment, View view);

    public static native void B0(MainFragment fragment);

    private native void B2(View view);

    public static native void C(MainFragment fragment, boolean value);

    /**
     * Days of VIP left between the server's current time and the end time (both in seconds), counted
     * up: 1.5 days left gives 2. A value that is not a number throws.
     */
    public static int calcLastDays(MainFragment fragment, String first, String second) throws Exception {
        long current = Long.parseLong(first.trim());
        long end = Long.parseLong(second.trim());
        long seconds = end - current;
        // An end time equal to or before the current time gives 0.
        if (seconds <= 0) {
            return 0;
        }
        return (int) ((seconds + 86399L) / 86400L);
    }

    private native void C2(View view);

    public static native void D(MainFragment fragment);

    public static native void D0(MainFragment fragment);

    private native void D2(View view);

    public static ArrayList E(MainFragment fragment) {
        return fragment.appList;
    }

    public static AdLoaderHelper E0(MainFragment fragment) {
        return fragment.adLoaderHelper;
    }

    public static ArrayList F(MainFragment fragment, ArrayList list) {
        fragment.appList = list;
        return list;
    }

    public static native boolean F0(MainFragment fragment);

    /**
     * Opens the adSwitcher preferences on first use and keeps the handle.
     */
    public static SharedPreferences G(MainFragment fragment) {
        if (fragment.adSwitcherPrefs == null) {
            fragment.adSwitcherPrefs = fragment.appContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        }
        return fragment.adSwitcherPrefs;
    }

    public static native void G0(MainFragment fragment, Context context, String modulePkgName, String unionInfo, int type);

    public static Activity getHostActivity(MainFragment fragment) {
        return fragment.hostActivity;
    }

    public static void H0(MainFragment fragment) {
        // the lock switch changed: both lists are read again
        fragment.refreshAllLists();
    }

    public static SharedPreferences I(MainFragment fragment, SharedPreferences preferences) {
        fragment.adSwitcherPrefs = preferences;
        return preferences;
    }

    public static void I0(MainFragment fragment, boolean value) {
        // value is the lock state before the switch: the normal page shows when lock mode was on
        fragment.setDisplayedPage(value);
    }

    public static GridView getRecommGridView(MainFragment fragment) {
        return fragment.useAppGridView;
    }

    public static void J0(MainFragment fragment) {
        // Closes the progress popup if it is showing.
        PopupWindow popup = fragment.progressPopup;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static void updateRecommGrid(MainFragment fragment) {
        fragment.K1();
    }

    public static boolean K0(MainFragment fragment) {
        // a second menu click within 500 ms is ignored
        long now = System.currentTimeMillis();
        boolean tooFast = Math.abs(now - fragment.lastClickMillis) < 500L;
        fragment.lastClickMillis = now;
        return tooFast;
    }

    public static void L(MainFragment fragment) {
        // the first section shows as soon as its grid has cells
        if (fragment.appAdapter != null && fragment.appAdapter.getCount() > 0) {
            fragment.setRecommVisibility(View.VISIBLE);
        }
    }

    public static native void L0(MainFragment fragment, String value);

    public static Handler getHandler(MainFragment fragment) {
        return fragment.handler;
    }

    public static native SharedPreferences M0(MainFragment fragment);

    public static native void N(MainFragment fragment);

    public static native SharedPreferences N0(MainFragment fragment, SharedPreferences preferences);

    public static SharedPreferences getUserInfoPrefs(MainFragment fragment) {
        return fragment.userInfoPrefs;
    }

    public static native void O0(MainFragment fragment);

    public static SharedPreferences setUserInfoPrefs(MainFragment fragment, SharedPreferences preferences) {
        fragment.userInfoPrefs = preferences;
        return preferences;
    }

    public static AppShortcutGridAdapter getRecommAdapter(MainFragment fragment) {
        return fragment.appAdapter;
    }

    public static long Q(MainFragment fragment) {
        return fragment.lastServerSyncMillis;
    }

    public static void Q0(MainFragment fragment, Message message) {
        fragment.Z1(message);
    }

    public static void R(MainFragment fragment, SharedPreferences preferences) {
        fragment.lastServerSyncMillis = System.currentTimeMillis();
        UserInfoSync.getInstance().sync(preferences, fragment.appContext);
    }

    public static native int R0(MainFragment fragment);

    public static boolean S(MainFragment fragment) {
        // true once the page is no longer attached to its activity
        return !fragment.isAdded() || fragment.getActivity() == null;
    }

    public static int S0(MainFragment fragment, int value) {
        fragment.loadedAdCount = value;
        return value;
    }

    public static Context getAppContext(MainFragment fragment) {
        return fragment.appContext;
    }

    public static native int T0(MainFragment fragment);

    public static void U(MainFragment fragment) {
        // the VIP state changed on the server: the lists and the ads follow it
        fragment.refreshInitial(true);
        fragment.refreshAllLists();
    }

    public static void U0(MainFragment fragment) {
        // the ad entries are read again with the special apps
        fragment.storeAdApps.clear();
        fragment.nativeListAds.clear();
    }

    public static native void V(MainFragment fragment);

    public static void W(MainFragment fragment, int lastTime, SharedPreferences preferences) {
        fragment.b3(lastTime, preferences);
    }

    public static int X(MainFragment fragment) {
        return fragment.loadedAdCount;
    }

    public static BannerAdLoader Y(MainFragment fragment) {
        return fragment.bannerAdLoader;
    }

    public static void Z(MainFragment fragment, boolean value) {
        // every ad factory is ready: the banner and the icon ad of the first grid load again
        if (fragment.adLoaderHelper != null) {
            fragment.adLoaderHelper.reload();
        }
        Message message = fragment.handler.obtainMessage(36);
        // arg1 becomes the request path of message 36: 1 for true, 3 for false.
        message.arg1 = value ? 1 : 3;
        fragment.handler.sendMessage(message);
    }

    public static LockModeView getHeader(MainFragment fragment) {
        return fragment.lockModeView;
    }

    public static GridViewContainer getGridManager(MainFragment fragment) {
        return fragment.gridContainer;
    }

    public static native void c(MainFragment fragment, List list, int gridIndex, int dimen, boolean status, int color);

    public static native void c0(MainFragment fragment, String value);

    public static native void d(MainFragment fragment, View view);

    public static native boolean d0(MainFragment fragment);

    private native void d2(AppItem app);

    public static native void e(MainFragment fragment);

    public static native boolean e0(MainFragment fragment, boolean value);

    private native void e2(int position);

    public static void checkAppArm64(MainFragment fragment, AppItem app) {
        // Runs off the main thread: whether the device apk of the app carries 64-bit code.
        InstalledAppInfo info = AppInfoManager.getInstance().getInstalledInfo(app.getPackageName(), app.getUid());
        if (info == null) {
            return;
        }
        try {
            android.content.pm.ApplicationInfo appInfo = fragment.appContext.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), 0);
            String libDir = appInfo.nativeLibraryDir;
            // A null folder, or one ending in "arm64" or "64", counts as 64-bit. Example:
            // ".../lib/arm64" gives true, ".../lib/arm" gives false.
            app.setRalArm64(libDir == null || libDir.endsWith("arm64") || libDir.endsWith("64"));
        } catch (Exception e) {
            Log.e(TAG, "checkAppArm64: " + e.getMessage());
        }
    }

    public static int f0(MainFragment fragment) {
        return fragment.tryLuckyIndex;
    }

    private native void f2(int position);

    public static native void g(MainFragment fragment, boolean value);

    public static native int g0(MainFragment fragment, int value);

    private native void g2(UidGridView gridView, int index);

    public static native void h(MainFragment fragment);

    public static int h0(MainFragment fragment, int value) {
        fragment.tryLuckyIndex = value;
        return value;
    }

    private native void h2();

    /**
     * Reports the crown click, then opens the page routed as "vipMember2".
     */
    public static void openVipMemberPage(MainFragment fragment, View view) {
        BiReport.builder().clickView(fragment.getPageName(), fragment.getPageName() + "-标题栏-右上角皇冠");
        PageRouter.with(fragment.appContext).open("vipMember2");
    }

    public static native void i0(MainFragment fragment, int value);

    private native void i2(List list, int gridIndex, int dimen, boolean status, int color);

    public static native void j(MainFragment fragment);

    public static void addToMinify(MainFragment fragment, Context context, Intent intent) {
        // an app was put into the mini (quick start) list: the lists show it
        Log.d(TAG, "addToMinify: " + intent.getStringExtra("pkg"));
        String pkg = intent.getStringExtra("pkg");
        if (pkg != null) {
            fragment.addPackages(java.util.Collections.singletonList(pkg), 2, 0);
        }
        fragment.refreshAllLists();
    }

    private native void j2(List list);

    public static native void k(MainFragment fragment);

    public static native boolean k0(MainFragment fragment, boolean value);

    private native void k2(boolean value);

    public static native void l(MainFragment fragment);

    public static List<AppInfo> getRecommList(MainFragment fragment) {
        // Returns a copy of the shared recommendation list, or an empty list when there is none.
        List<AppInfo> list = AppShortcutGridAdapter.recommList;
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    private native void l2(LockModeItem item, View view);

    public static native void m(MainFragment fragment, List list);

    public static native LockModeAdapter m0(MainFragment fragment);

    private native void m2(View view);

    public static native void n(MainFragment fragment, View view);

    public static native boolean n0(MainFragment fragment, boolean value);

    private native void n2(View view);

    public static void markGuideShown(MainFragment fragment) {
        // the first grid was laid out: from now on its cells can be pointed at
        fragment.hasShownGuide = true;
    }

    public static native ShakeAnimator o0(MainFragment fragment);

    private native void o2();

    public static native void p(MainFragment fragment, LockModeItem item, View view);

    public static native ShakeAnimator p0(MainFragment fragment, ShakeAnimator animator);

    private native boolean p2(View view, MotionEvent event);

    public static native boolean q(MainFragment fragment);

    public static RelativeLayout getRecommView(MainFragment fragment) {
        return fragment.firstRelativeLayout;
    }

    private native void q2(TextView textView, LockModeItem item, View view);

    public static void scrollToUidGridCell(MainFragment fragment, UidGridView gridView, int position) {
        // The scroll target adds the tops of the wrapper, the grid, the cell and the container.
        // Example: 100 + 20 + 300 + 400 scrolls to 820; a negative sum scrolls to 0.
        ScrollContainer scroller = fragment.mainScroller;
        if (scroller == null || position < 0) {
            return;
        }
        // The child index is relative to the first visible cell; a cell that is not laid out adds
        // 0.
        View child = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        View wrapper = (View) gridView.getParent();
        int top = (wrapper != null ? wrapper.getTop() : 0) + gridView.getTop() + (child != null ? child.getTop() : 0);
        View container = fragment.gridContainer;
        if (container != null) {
            top += container.getTop();
        }
        scroller.smoothScrollTo(0, Math.max(0, top));
    }

    public static native void r0(MainFragment fragment);

    private native void r2(boolean value);

    public static native void s(MainFragment fragment, View view);

    public static int s0(MainFragment fragment) {
        return fragment.icIndex;
    }

    private native void s2(View view);

    public static void scrollLockListTo(MainFragment fragment, int position) {
        // A negative position means the app was not found, and nothing scrolls.
        if (fragment.recyclerView != null && position >= 0) {
            fragment.recyclerView.smoothScrollToPosition(position);
        }
    }

    public static native void t0(MainFragment fragment);

    private native void t2(String flag, int row, String[] list);

    public static native void u(MainFragment fragment, View view);

    public static int u0(MainFragment fragment, int value) {
        fragment.icIndex = value;
        return value;
    }

    private native void u2();

    public static native void v(MainFragment fragment);

    public static native void v0(MainFragment fragment);

    private native boolean v2();

    public static native void w(MainFragment fragment, String flag, int row, String[] list);

    public static native void w0(MainFragment fragment);

    private native void w2();

    public static void selectFirstGridPosition(MainFragment fragment, int position) {
        // The cell is selected in the grid, then the scroller moves to the top of the first
        // section.
        if (fragment.useAppGridView != null) {
            fragment.useAppGridView.setSelection(position);
        }
        ScrollContainer scroller = fragment.mainScroller;
        if (scroller != null && fragment.firstRelativeLayout != null) {
            scroller.smoothScrollTo(0, fragment.firstRelativeLayout.getTop());
        }
    }

    public static native boolean x0(MainFragment fragment, AppItem app);

    private native void x2();

    public static native void y(MainFragment fragment, TextView textView, LockModeItem item, View view);

    public static native void y0(MainFragment fragment, int value);

    private native void y2();

    public static void requestBannerReload(MainFragment fragment) {
        // ads of a non-paying user after an account switch: the banner is fetched again
        Message message = fragment.handler.obtainMessage(36);
        message.arg1 = 2;
        fragment.handler.sendMessage(message);
    }

    public static boolean addItemToList(MainFragment fragment, List list, AppItem app, int uid) {
        return fragment.g1(list, app, uid);
    }

    private native void z2();

    public final native void A1(List<String> listAppPkg);

    public final native boolean B1();

    public final void C1() {
        // no ad work while the page is in the background
        handler.removeMessages(36);
        handler.removeMessages(69);
        handler.removeMessages(26);
    }

    public final native void D1();

    public final native View E1(int position);

    public native void E2();

    public native boolean F1(Integer appid);

    public native void F2(boolean value);

    public final ArrayList<AppItem> G1() {
        // Never returns null, so callers can sort and add to the result.
        ArrayList<AppItem> all = InitialData.getInstance(appContext).getItems();
        return all != null ? all : new ArrayList<>();
    }

    public final boolean G2() {
        // True when the first grid has preview items.
        return appAdapter != null && !appAdapter.getPreviewItems().isEmpty();
    }

    public final native void H1(ViewGroup container, int uid);

    public final void H2() {
        // leaves edit mode before the page changes
        if (MainState.editingUid != -1) {
            MainState.editingUid = -1;
            if (animationHelper != null) {
                animationHelper.cancel();
            }
            n1();
        }
    }

    public final native int I1(int uid, String pkgName);

    public final native void I2(String rewardCode);

    public final void K1() {
        // the first grid shows the clones of space 0
        if (appAdapter == null || appContext == null) {
            return;
        }
        ArrayList<AppItem> apps = InitialData.getInstance(appContext).getApps(-1, 0);
        // clones hidden through the grid stay off it
        List<String> hidden = com.bravorio.version.ConfigFormatter.getHidden(appContext);
        apps.removeIf(app -> hidden.contains(app.getPackageName()));
        appAdapter.setAppList(apps);
        // the add tile and the privacy-space cell (the way to app lock) always show
        appAdapter.showAddApp = true;
        appAdapter.showSearch = true;
    }

    public native void K2();

    public final void L1() {
        if (bottomBanner != null) {
            bottomBanner.setVisibility(View.GONE);
        }
    }

    public final native void M1();

    public native void M2();

    public final void N1() {
        refreshAllLists();
    }

    public final native void N2(boolean isContainWidget);

    public final native void O1();

    public final native void O2();

    public final native void P1();

    public final native void Q1();

    public final native void R1();

    public final native void R2();

    public final native void S2();

    public final native void T1();

    public void U2(String type, String name) {
        Log.d(TAG, "download finished: " + type + ", " + name);
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    public final native void V0(Context context, Class serviceCls);

    public final native void V1();

    public native void V2(Integer value);

    public final native void W0(Intent intent);

    public final void W1() {
        // the VIP entrance of the title bar follows the audit state of the channel
        if (vipEntranceIcon != null) {
            vipEntranceIcon.setVisibility(ChannelConfig.isAuditMode(appContext) ? View.GONE : View.VISIBLE);
        }
    }

    public final native void W2(View view, int position);

    public final native void X0(Intent intent, boolean value);

    public final native void X1(boolean isRefresh);

    public final native void X2(int value);

    public final native void Y0(Context context, Intent intent);

    public native void Y2(boolean showToast);

    public final void Z0(Context context, AppItem app, boolean value) {
        // lock mode: the list of all clones shows the new one, then it is added to its space
        if (adapterHelper != null) {
            ArrayList<AppItem> datas = G1();
            if (value) {
                g1(datas, app, app.getUid());
            }
            AppListSorter.sort(context, datas);
            adapterHelper.setData(datas);
        }
        addToGridView(app, app.getUid());
    }

    public final void Z1(Message message) {
        // obj: {apk path, package}; a message without the package names none
        String[] data = (String[]) message.obj;
        if (data == null || data.length == 0) {
            return;
        }
        // A one-element array is padded to {path, null}; realInstallApp then stops at its null
        // check.
        String[] appData = data.length >= 2 ? data : new String[]{data[0], null};
        realInstallApp(AddFlagHelper.isAddFlag(), message.arg1, appData, false);
    }

    public native void Z2();

    public native boolean a3(Context context);

    @Override
    @NonNull
    public String getPageName() {
        return "主界面-分身Tab";
    }

    /**
     * Starts the app at the head of the waiting queue; value becomes needAutoStart. Called by
     * installOver while apps are still waiting.
     */
    public final void b1(boolean value, int type, int count) {
        // the next app waiting in the queue is added
        if (InstallQueue.waitingApps.isEmpty()) {
            return;
        }
        AppItem next = InstallQueue.waitingApps.get(0);
        needAutoStart = value;
        installApp(next);
    }

    public final native void b3(int lastTime, SharedPreferences preferences);

    public final native void c1();

    public native boolean c2();

    public final native void c3();

    public final native void d1(Context context, String modulePkgName, String unionInfo, int type);

    public final native void d3();

    public void e3() {
        // the user info was synced: the page shows the new state
        onUserStateChanged();
    }

    /**
     * step is a View visibility value, e.g. View.VISIBLE, which is 0.
     */
    public void setRecommVisibility(int step) {
        if (firstRelativeLayout != null) {
            firstRelativeLayout.setVisibility(step);
        }
    }

    public final boolean g1(List<AppItem> appList, AppItem app, int uid) {
        // adds the app to the list unless it is already there; true when the list changed
        if (appList == null || app == null || app.getPackageName() == null) {
            return false;
        }
        // The duplicate check uses the uid argument, not the app's own uid. Example: a list with
        // package p in space 0, adding p for uid 2, adds it.
        for (AppItem item : appList) {
            if (item != null && item.getUid() == uid && TextUtils.equals(item.getPackageName(), app.getPackageName())) {
                return false;
            }
        }
        appList.add(app);
        return true;
    }

    public final native void g3(SharedPreferences preferences);

    public final native void h3();

    public final native void j1();

    public final native void k1(String value);

    public final native void l1();

    public final native void m1();

    /**
     * Hides the bottom panel and takes the first grid out of edit mode.
     */
    public final void n1() {
        L1();
        if (appAdapter != null) {
            appAdapter.isEditing = false;
        }
    }

    public final native boolean o1();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept for the whole attachment; hostActivity is set only when it is an
        // Activity and cleared in onDetach.
        appContext = context;
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
        resources = context.getResources();
    }

    @Override
    public void onClick(View view) {
        if (view != null && view == vipEntranceIcon) {
            openVipMemberPage(this, view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // settingsPrefs and adSwitcherPrefs are the same object, so clearing one in refreshInitial
        // clears the other.
        userInfoPrefs = appContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        adSwitcherPrefs = appContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        settingsPrefs = adSwitcherPrefs;
        bannerAdLoader = new BannerAdLoader();
        AppInfoManager.getInstance().init(appContext);
        String pkg = appContext.getPackageName();
        intentFilter = new IntentFilter();
        intentFilter.addAction(pkg + VersionManager.ACTION_DLIST_SUFFIX);
        intentFilter.addAction(pkg + "com.galtenor.kxqp.downloadcomponent.error");
        intentFilter.addAction(pkg + "com.galtenor.kxqp.downloadcomponent.progress");
        intentFilter.addAction(pkg + ".action.switch.button");
        intentFilter.addAction(pkg + ".action.BADGE_REPORT");
        intentFilter.addAction(pkg + "iconClickUrl");
        intentFilter.addAction(pkg + ".action.refresh_all_ad");
        intentFilter.addAction(pkg + ".action.refresh.app");
        intentFilter.addAction(pkg + ".b64.action.addList.done");
        intentFilter.addAction(pkg + ".b64.action.stop.animation");
        intentFilter.addAction(pkg + ".action.add.local.app");
        // Both receivers are not exported, so they only get broadcasts from this app; onDestroy
        // unregisters them.
        ContextCompat.registerReceiver(appContext, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter cacheFilter = new IntentFilter();
        cacheFilter.addAction(pkg + ".action.load.insert.cache");
        cacheFilter.addAction(pkg + ".download.progress");
        cacheFilter.addAction(pkg + ".download.finished");
        ContextCompat.registerReceiver(appContext, loadCacheReceiver, cacheFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the view inflated ahead by the preloader is taken when it is free
        View view = null;
        MainFragmentPreloader preloader = MainFragmentPreloader.getInstance(appContext);
        // The preloaded view is used only when it has no parent and is handed over once by
        // clearing the preloader's field.
        if (preloader.mainView != null && preloader.mainView.getParent() == null) {
            view = preloader.mainView;
            preloader.mainView = null;
        }
        if (view == null) {
            view = inflater.inflate(R.layout.ly_mainfragment, container, false);
        }
        fragmentView = view;
        return view;
    }

    @Override
    public void onDataChanged() {
        refreshAllLists();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and logged.
        try {
            appContext.unregisterReceiver(actionReceiver);
            appContext.unregisterReceiver(loadCacheReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "onDestroy: receiver not registered");
        }
        if (appAdapter != null) {
            AppStateNotifier.removeListener(appAdapter.stateListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewInitialized = false;
        // Removing every message and callback stops the retries of messages 69 and 26 and any
        // delayed completion once the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (nonStandardManager != null) {
            nonStandardManager.hideNonStandardView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        if (appAdapter != null) {
            // An open selection popup of the first grid closes when the page pauses.
            appAdapter.closeSelection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        // After a stop, the lists are read again; message 28 then syncs the user info under its
        // one-hour limit.
        if (MainState.stopped) {
            refreshAllLists();
        }
        onUserStateChanged();
        handler.removeMessages(28);
        handler.sendEmptyMessage(28);
    }

    @Override
    public void onStart() {
        super.onStart();
        lastStopMillis = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentView = view;
        // The title bar comes first because normalModeView below is its scroller; the grids
        // follow.
        initTitleBar();
        initUseAppGrid();
        initGridContainer();
        normalModeView = mainScroller;
        // the list of the lock mode lives beside the normal page
        if (view instanceof ViewGroup && lockModeView == null) {
            lockModeView = new LockModeView(appContext);
            adapterHelper = new LockModeAdapter(appContext);
            lockModeView.setAdapter(adapterHelper);
        }
        if (view instanceof ViewGroup && lockModeView != null && lockModeView.getParent() != view) {
            if (lockModeView.getParent() instanceof ViewGroup) {
                ((ViewGroup) lockModeView.getParent()).removeView(lockModeView);
            }
            lockModeView.setVisibility(View.GONE);
            ((ViewGroup) view).addView(lockModeView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        recyclerView = lockModeView;
        BannerView banner = (BannerView) view.findViewById(R.id.cb);
        bannerContainer = banner;
        // The ad helper exists before message 36 is handled, since the message runs only after
        // this method returns.
        adLoaderHelper = new AdLoaderHelper(appContext, banner, null);
        viewInitialized = true;
        // In lock mode the lock list shows at once and is refreshed.
        if (LockMode.isEnabled(appContext)) {
            setDisplayedPage(false);
            if (lockModeView != null) {
                lockModeView.refresh(true);
            }
        }
        Message fetch = handler.obtainMessage(36);
        fetch.arg1 = 0;
        handler.sendMessage(fetch);
        // A package that another app asked for before the view existed is added now.
        handlePendingArguments();
        // the grid is loaded once the main thread is idle after the first show
        android.os.Looper.myQueue().addIdleHandler(new FragmentIdleHandler(this));
    }

    public final native void p1();

    public final boolean q1(String pkgName) {
        // this app itself is never put in a grid
        return !TextUtils.isEmpty(pkgName) && !TextUtils.equals(pkgName, appContext.getPackageName());
    }

    public final List<GuideItem> r1() {
        // no guide tiles are configured for this build
        return new ArrayList<>();
    }

    public final native void s1(String value);

    @Override
    public void setArguments(Bundle args) {
        // arguments given before the page was shown are handled once its view exists
        super.setArguments(args);
        if (viewInitialized) {
            handlePendingArguments();
        }
    }

    public final void t1(int uid) {
        // Both fields take the space of the app being added.
        selectedUid = uid;
        lastUid = uid;
    }

    public final native int u1(String payVersion, String product) throws Exception;

    public final boolean v1() {
        // closes the popup of the page if one is open
        PopupWindow popup = progressPopup;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    public final native void w1();

    public native void x1(List<String> eventData, int showReportsDialog, int usePayStrategy);

    public native void y1(List<String> channelEvents, int showEventReportsDialog, int useNativePay, boolean syncOrder);

    public native void z1(List<String> channelEvents, int showEventReportsDialog, int useNativePay, boolean reportChannelEvent, boolean isExtendVipDay);

    // ---- state and entry points used by the receiver, the grid adapter and the activity ----

    /** When the user state was last sent for by message 28 (at most once an hour). */
    public long lastServerSyncMillis;
    /** A clone start reported that it failed. */
    public boolean launchFailed;
    /** The space a WeChat clone is started in, -1 for the default. */
    public int wechatLaunchUid = -1;
    /** State of the add flow of the install result (0: idle). */
    public int installState;
    /** The bottom hint (save/change position) was closed. */
    public boolean hintHidden;
    public BottomHintWindow bottomHintWindow;
    public final ViewHolder viewHolder = new ViewHolder();
    /** The cell the user clicked last (the anchor of the start animation). */
    public View clickedView;
    /** The visible frame of the first grid, measured by FragmentRunnable. */
    public final Rect displayFrame = new Rect();
    public boolean luckyClicked;
    /**
     * Positions of list ads that were clicked; isAdClicked reads them and removeAd drops one.
     */
    public final java.util.Set<Integer> clickedAdPositions = new java.util.HashSet<>();
    /** Recommended apps whose show is reported once the ads are visible. */
    public final List<RecommendApp> adItems = new ArrayList<>();

    /** Views of the page that the receiver shows or hides. */
    public static class ViewHolder {
        public View hintView;
    }

    public Handler getHandler() {
        return handler;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** The account was not found on the server: the page shows the logged-out state. */
    public static void clearUserState(MainFragment fragment) {
        fragment.needRefresh = true;
        fragment.handler.removeMessages(20);
        fragment.handler.sendEmptyMessage(20);
        fragment.onUserStateChanged();
    }

    public static boolean isLaunchFailed(MainFragment fragment) {
        return fragment.launchFailed;
    }

    public static void setLaunchFailed(MainFragment fragment, boolean failed) {
        fragment.launchFailed = failed;
    }

    public static void setWechatLaunchUid(MainFragment fragment, int uid) {
        fragment.wechatLaunchUid = uid;
    }

    public static void setInstallState(MainFragment fragment, int state) {
        fragment.installState = state;
    }

    public static void setAppsChanged(MainFragment fragment, boolean changed) {
        fragment.needRefresh = changed;
    }

    public static BottomHintWindow getBottomHintWindow(MainFragment fragment) {
        return fragment.bottomHintWindow;
    }

    public static void setBottomHintWindow(MainFragment fragment, BottomHintWindow window) {
        fragment.bottomHintWindow = window;
    }

    public static void setHintHidden(MainFragment fragment, boolean hidden) {
        fragment.hintHidden = hidden;
    }

    public static ViewHolder getViewHolder(MainFragment fragment) {
        return fragment.viewHolder;
    }

    public static void updateHintViews(MainFragment fragment) {
        // The hint view follows hintHidden: hidden when set, visible otherwise.
        View hint = fragment.viewHolder.hintView;
        if (hint != null) {
            hint.setVisibility(fragment.hintHidden ? View.GONE : View.VISIBLE);
        }
    }

    /** The recommended apps join the first grid. */
    public static void addRecommItems(MainFragment fragment) {
        if (fragment.appAdapter != null) {
            fragment.appAdapter.showRecomm = true;
            fragment.appAdapter.setRecommList(getRecommList(fragment));
        }
    }

    public static void showRecommItems(MainFragment fragment) {
        fragment.setRecommVisibility(View.VISIBLE);
        if (fragment.appAdapter != null) {
            fragment.appAdapter.notifyDataSetChanged();
        }
    }

    /** Reports how many clones the first space shows (the badge of the launcher icon). */
    public static void reportBadge(MainFragment fragment) {
        int count = fragment.appAdapter != null ? fragment.appAdapter.getApps().size() : 0;
        BiReport.builder().putKey("da_activity", fragment.getPageName()).putKey("da_count", count).apply("da_badge");
    }

    /**
     * Adds the packages (installed on the device) to space uid, one after another.
     *
     * @param from where the request comes from (2: the home page, 100: another app)
     */
    public void addPackages(List<String> pkgs, int from, int uid) {
        // Each package must not be this app and must be installed for space uid. Only the first
        // package added to an empty queue starts installApp; the rest wait until installOver calls
        // b1. Example: an empty queue and [a, b] start a at once, b after a. needAutoStart is true
        // only for from == 100.
        if (pkgs == null || appContext == null) {
            return;
        }
        Log.d(TAG, "addPackages: " + pkgs + ", from = " + from + ", uid = " + uid);
        for (String pkg : pkgs) {
            if (!q1(pkg) || AppInfoManager.getInstance().getInstalledInfo(pkg, uid) == null) {
                Log.d(TAG, "addPackages: not on the device: " + pkg);
                continue;
            }
            AppEntry app = new AppEntry();
            app.packageName = pkg;
            app.gameLib = pkg;
            app.uid = uid;
            app.appName = LocalAddHelper.getLabel(appContext, pkg, uid);
            app.gameName = app.appName;
            boolean first = InstallQueue.waitingApps.isEmpty();
            InstallQueue.waitingApps.add(app);
            if (first) {
                needAutoStart = from == 100;
                installApp(app);
            }
        }
    }

    /** Starts the clones of the packages in space uid (a link from outside the app). */
    public void launchPackages(List<String> pkgs, int from, int uid, boolean fromLink) {
        if (pkgs == null || appContext == null) {
            return;
        }
        // Each package is started in space uid in list order.
        for (String pkg : pkgs) {
            Log.d(TAG, "launchPackages: " + pkg + ", uid = " + uid + ", from = " + from + ", link = " + fromLink);
            AppLauncher.getInstance().startApp(appContext, null, pkg, uid);
        }
    }

    /** Reads the apps of space uid again (0: the first grid, else that space's grid). */
    public void reloadApps(int uid) {
        if (uid == 0) {
            K1();
            if (appAdapter != null) {
                appAdapter.refresh();
            }
        } else if (gridContainer != null) {
            gridContainer.refresh(true);
        }
    }

    /** The VIP state changed (e.g. a free trial was granted): the page follows it. */
    public void refreshVipState(boolean fromServer) {
        // From the server the user info is synced first (message 27), which then runs
        // onUserStateChanged; otherwise the page updates at once.
        if (fromServer) {
            handler.removeMessages(27);
            handler.sendEmptyMessage(27);
        } else {
            onUserStateChanged();
        }
    }

    /** The ad entry at the position of the list ads was closed. */
    public void removeAd(int position) {
        // A position outside the list is ignored; the grid is redrawn in any case.
        if (position >= 0 && position < nativeListAds.size()) {
            nativeListAds.remove(position);
        }
        clickedAdPositions.remove(position);
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    public boolean isLuckyClicked() {
        return luckyClicked;
    }

    public void setLuckyClicked(boolean clicked) {
        luckyClicked = clicked;
    }

    public boolean isAdClicked(int position) {
        return clickedAdPositions.contains(position);
    }

    /** No more independent clones may be made: the VIP page shows how to get more. */
    public void showAloneLimitDialog() {
        PageRouter.with(appContext).open("vipMember2");
    }

    /** Goes on with the account unblock started within the last half hour. */
    public void continueUnblock() {
        openUnblock();
    }

    /** Starts a new account unblock; fresh drops the session started before. */
    public void startNewUnblock(boolean fresh) {
        // A fresh start stores the current time in the cloud_phone preferences before the unblock
        // package is started in space 0.
        if (fresh) {
            SpM.putLong(appContext, "cloud_phone", "unblock_account_time", System.currentTimeMillis());
        }
        openUnblock();
    }

    private void openUnblock() {
        AppLauncher.getInstance().startApp(appContext, null, "com.mm.tencent.unblock", 0);
    }

    /** The apk of an activity entry was installed: the grid shows the entry as installed. */
    public void onActivityApkInstalled(String type, String id) {
        Log.d(TAG, "onActivityApkInstalled: " + type + ", " + id);
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    /** Work put off until the main thread was idle after the first show: the free-time check, unless onUserStateChanged asked already. */
    public void initAfterIdle() {
        if (!vipTimeQueried) {
            vipTimeQueried = true;
            handler.removeMessages(29);
            handler.sendEmptyMessage(29);
        }
    }

    /** The grid adapter that holds the activity icons. */
    public AppShortcutGridAdapter getDataManager() {
        return appAdapter;
    }

    /** Whether the page (and so its ad entries) is on screen. */
    public boolean isAdVisible() {
        return isRunning && isVisible();
    }

    /** An activity icon got a new recommendation: its cell is drawn again and its show reported. */
    public void updateActivityIcon(Context context, String type, String name, String iconUrl) {
        Log.d(TAG, "updateActivityIcon: " + type + ", " + name + ", " + iconUrl);
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    /** Adds the package another app asked for before the page was shown (see setArguments). */
    private void handlePendingArguments() {
        Bundle args = getArguments();
        // Only arguments whose "from" is "UIWrapperProvider" are handled. Removing "from" makes a
        // second call, e.g. from setArguments after the view exists, add nothing; uid defaults to
        // 0 and from 100 makes the clone scroll into view.
        if (args == null || !TextUtils.equals(args.getString("from"), "UIWrapperProvider")) {
            return;
        }
        String pkg = args.getString("pkgName");
        int uid = args.getInt("uid", 0);
        args.remove("from");
        if (!TextUtils.isEmpty(pkg)) {
            List<String> pkgs = new ArrayList<>();
            pkgs.add(pkg);
            addPackages(pkgs, 100, uid);
        }
    }

    public class NativeListAdListener extends AvdListCallBack {
        public ArrayList<Integer> requestSources = new ArrayList<>();
        public NativeListAvd AvdManager;

        public NativeListAdListener(NativeListAvd AvdManager) {
            this.AvdManager = AvdManager;
        }

        @Override
        public native void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData);

        @Override
        public native void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeListAvd, int position);

        @Override
        public native void onDownloadSuccess(String path);

        @Override
        public native void onError(String msg, int sourceId);

        @Override
        public native void onInstallComplete();

        @Override
        public native void onProgress(int current, int total, NativeListAvd nativeListAvd);

        @Override
        public native void onRequestInstall();
    }

    public class NativeList2AdListener extends AvdListCallBack {
        public ArrayList<Integer> requestSources = new ArrayList<>();
        public NativeListAvd AvdManager;
        public int currentSource;

        public NativeList2AdListener(NativeListAvd AvdManager) {
            this.AvdManager = AvdManager;
            currentSource = AvdManager.getAd_source();
            requestSources.clear();

            // 列表广告源优先级，去掉当前来源
            requestSources.addAll(FactoryData.getOrderAdsFactory(false, MainFragment.getAppContext(MainFragment.this), 3));
            // Boxing with new Integer makes remove drop the value, not the element at that index.
            // Example: [5, 3, 8] with source 3 gives [5, 8].
            requestSources.remove(new Integer(currentSource));
        }

        @Override
        public native void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData);

        @Override
        public native void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeListAvd, int position);

        @Override
        public native void onError(String msg, int sourceId);
    }

    public class MenuClickListener extends MenuClickHandler {

        @Override
        public void onCheckedChanged(View v, boolean checked) {
            // Only the uncheck of the "ib_lock" item acts: VIP users toggle lock mode, others get
            // the VIP page.
            if (!checked) {
                String path = null;
                Object pathTag = v.getTag();
                if (pathTag != null) {
                    path = (String) pathTag;
                }

                if ("ib_lock".equals(path)) {
                    if (PU.isPayVip(MainFragment.getAppContext(MainFragment.this)) || PU.isGiftVip(MainFragment.getAppContext(MainFragment.this))) {
                        boolean isLock = LockMode.isEnabled(MainFragment.getAppContext(MainFragment.this));
                        SpAesmsc29kp84edgk.getInstance().setLockMode(MainFragment.getAppContext(MainFragment.this), !isLock);
                        v.setSelected(!isLock);

                        // The lists are read again first, then the page switches; I0 gets the old
                        // state, so leaving lock mode shows the normal page.
                        MainFragment.H0(MainFragment.this);
                        MainFragment.I0(MainFragment.this, isLock);

                    } else {
                        PageRouter.with(MainFragment.getAppContext(MainFragment.this)).open("vipMember2");
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            String pn = (String) view.getTag();
            // While busy, only the "edit_over" item works; then the popup closes and a second
            // click within 500 ms is ignored.
            if (!TextUtils.equals(pn, "edit_over") && GlobalStatus.isBusy(MainFragment.getAppContext(MainFragment.this))) {
                return;
            }

            MainFragment.J0(MainFragment.this);
            if (MainFragment.K0(MainFragment.this)) {
                return;
            }
            Context context = MainFragment.getAppContext(MainFragment.this);
            if ("advanced".equals(pn)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context, PayMoreCountsActivity.class));
                context.startActivity(intent);
            } else if ("taskmanager".equals(pn)) {
                Intent intent = new Intent("show_taskmanager");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (TextUtils.equals(pn, "helpcontent")) {
                Intent intent = new Intent();
                intent.setClass(context, FaqActivity.class);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainFragment.this.startActivity(intent);
            } else if (TextUtils.equals(pn, "feedback")) {
                Intent intent = new Intent("show_feedback");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if ("ic_grade".equals(pn)) {
                GradeDialogHelper.showGradeDialog(context, false);
            } else if ("about".equals(pn)) {
                Intent intent = new Intent("show_about");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if ("editCode".equals(pn)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), EditCodeActivity.class.getName()));
                context.startActivity(intent);
            }
            // The base handler runs after every routed item.
            super.onClick(view);
        }
    }

    public class ListActionReceiver extends BroadcastReceiver {
        @Override
        public native void onReceive(Context context, Intent intent);
    }

}

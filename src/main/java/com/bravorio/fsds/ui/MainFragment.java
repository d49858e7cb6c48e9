package com.bravorio.fsds.ui;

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
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.content.avds.NonStandardManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.AppEntry;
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
import com.bravorio.fsds.core.AppGridAdapter;
import com.bravorio.fsds.core.AppItem;
import com.bravorio.fsds.core.AppListSorter;
import com.bravorio.fsds.core.AppReporter;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.core.DialogFactory;
import com.bravorio.fsds.core.DisplayUtil;
import com.bravorio.fsds.core.GlobalStatus;
import com.bravorio.fsds.core.GuideGridView;
import com.bravorio.fsds.core.HelpActivity;
import com.bravorio.fsds.core.InstallQueue;
import com.bravorio.fsds.core.MainDelegate;
import com.bravorio.fsds.core.MainPresenter;
import com.bravorio.fsds.core.MainScrollView;
import com.bravorio.fsds.core.ModeSettings;
import com.bravorio.fsds.core.OnDataChangedListener;
import com.bravorio.fsds.core.OnUserStateChangedListener;
import com.bravorio.fsds.core.PendingAppRecord;
import com.bravorio.fsds.core.RateHelper;
import com.bravorio.fsds.core.RewardState;
import com.bravorio.fsds.core.SpAesPreferences;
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
import com.bravorio.fsds.core.widget.GridContainer;
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation;
import com.bravorio.fsds.core.widget.LockMode;
import com.bravorio.fsds.core.widget.LockModeView;
import com.bravorio.fsds.core.widget.MenuClickHandler;
import com.bravorio.fsds.core.widget.UidGridView;
import com.bravorio.fsds.free.FTI;
import com.bravorio.fsds.pay.ali.PU;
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
import pay.PayLauncher;
import report.PageNameProvider;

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
    public long lastStopMillis;
    public int lastUid;
    public int lastPosition;
    public RelativeLayout headerLayout;
    public View listContainer;
    public GridContainer gridContainer;
    public GridView useAppGridView;
    public PopupWindow progressPopup;
    public AppGridAdapter appAdapter;
    public SharedPreferences settingsPrefs;
    public View bannerContainer;
    public SharedPreferences adPrefs;
    public AppItem tryLuckyApp;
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
    public MainScrollView mainScroller;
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
    public int tryLuckyIndex = -1;
    public int icIndex = -1;
    public ArrayList<AppItem> appList = new ArrayList<>();
    public String currentPackage = null;
    /**
     * 900000 ms is 15 minutes.
     */
    public long refreshIntervalMillis = 900000L;
    public long shortDelayMillis = 2000L;
    public int selectedUid = -1;
    public boolean isLoadingAd = false;
    public int selectedPosition = -1;
    public boolean needRefresh = false;
    public int icApp0Index = -1;
    public int icApp1Index = -1;
    public Map<Integer, Boolean> gridExpandState = new HashMap<>();
    public boolean isVipDialogShown = false;
    public boolean gridUpdated = false;
    public long lastClickMillis = 0L;
    public boolean isRunning = false;
    public List<AppEntry> appEntries = new ArrayList<>();
    public boolean adsRefreshed = false;
    public boolean vipTimeQueried = false;
    public Dialog loadingDialog = null;

    // Main-thread dispatch for list refresh, ad loading and install events
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            MainFragment fragment = MainFragment.this;
            switch (message.what) {
                case 8:
                    Q0(fragment, message);
                    break;
                case 36: {
                    Log.d(TAG, "handleMessage: MSG_FETCH_ADS = " + S(fragment) + ", " + X(fragment));
                    if (S(fragment)) {
                        return;
                    }
                    if (BannerState.hasInvisibleBanner) {
                        Log.d(TAG, "handleMessage: hasInvisibleBanner");
                        return;
                    }
                    boolean needLoadAdBanner = BannerAdPolicy.INSTANCE.needLoadBanner(T(fragment), message.arg1);
                    Log.d(TAG, "loadBannerAd: needLoadAdBanner = " + needLoadAdBanner + ", requestPath = " + message.arg1);
                    if (needLoadAdBanner && E0(fragment) != null && Y(fragment) != null) {
                        Y(fragment).setSlot(E0(fragment).bannerSlot);
                        AdTask<NativeAvd> task = Y(fragment).createTask(T(fragment), 1, message.arg1);
                        E0(fragment).setBannerTask(task);
                    }
                    break;
                }
                case 38:
                    if (P0(fragment) != null) {
                        P0(fragment).setHost(fragment);
                        P0(fragment).isEditing = false;
                        int introductionStyle = SpAesPreferences.getInstance().getIntroductionStyle(T(fragment));
                        // The introduction is hidden when style is 1, or when the user is old or
                        // any VIP. Style 0 always keeps it shown, as does a skip from GameUtil. An
                        // unset style of -1 is then saved as 1.
                        if ((introductionStyle == 1 || AccountState.isOldUser(T(fragment))
                                || PU.isGiftVip(T(fragment)) || PU.isPayVip(T(fragment)))
                                && introductionStyle != 0 && !GameUtil.skipIntroduction(T(fragment))) {
                            P0(fragment).showIntroduction = false;
                            if (introductionStyle == -1) {
                                SpAesPreferences.getInstance().setIntroductionStyle(T(fragment), 1);
                            }
                        }
                        P0(fragment).setOnItemActionListener(fragment);
                    }
                    break;
                case 54:
                    if (LaunchWindowAnimation.getInstance().isShowing()) {
                        LogUtil.d(TAG, "handleMessage: LaunchWindowAnimation disMissDialog: ");
                        LaunchWindowAnimation.getInstance().setAnimate(false).dismiss();
                    }
                    AppAnimator.getInstance().finishAnimation();
                    break;
                case 12:
                    // Only the first item of special type "2" and the first of type "1" are
                    // recorded. Each loop stops at its first match.
                    if (E(fragment) != null && E(fragment).size() > 0) {
                        I(fragment, T(fragment).getSharedPreferences("adSwitcher", Context.MODE_PRIVATE));
                        for (int i = 0; i < E(fragment).size(); i++) {
                            String specialType = ((AppItem) E(fragment).get(i)).getSpecialType();
                            if (specialType != null && specialType.equals("2")) {
                                h0(fragment, i);
                                String limit = ((AppItem) E(fragment).get(i)).getLimitValue();
                                // The limit is stored only when it is non-empty and all digits. A
                                // digit string beyond int range still makes parseInt throw
                                // NumberFormatException.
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
                        // When an ic item exists, the list is not re-sorted or pushed here. The
                        // icon ad load takes over from this point.
                        if (hasIcApp) {
                            E0(fragment).loadIconAd(T(fragment), fragment);
                            return;
                        }
                        // The try-lucky item is moved to the end of the list so that it always
                        // shows last.
                        if (f0(fragment) > -1 && E(fragment) != null && f0(fragment) < E(fragment).size()) {
                            AppItem tryLucky = (AppItem) E(fragment).get(f0(fragment));
                            E(fragment).remove(tryLucky);
                            E(fragment).add(tryLucky);
                        }
                        P0(fragment).specialItemsSorted = true;
                        P0(fragment).icItemRemoved = false;
                        P0(fragment).setData(E(fragment));
                        P0(fragment).notifyDataSetChanged();
                        return;
                    }
                    break;
                case 13:
                    if (E(fragment) != null && E(fragment).size() > 0) {
                        AppItem tryLucky;
                        // The try-lucky item is read before the ic item is removed. Removing first
                        // could shift its index.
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
                        P0(fragment).specialItemsSorted = true;
                        P0(fragment).icItemRemoved = true;
                        P0(fragment).setData(E(fragment));
                        P0(fragment).notifyDataSetChanged();
                    }
                    break;
                case 32:
                    if (P0(fragment) != null) {
                        P0(fragment).notifyDataSetChanged();
                    }
                    break;
                case 33: {
                    int lastTime = message.arg1;
                    if (O(fragment) == null) {
                        P(fragment, T(fragment).getSharedPreferences("USERINFO", Context.MODE_PRIVATE));
                    }
                    Log.d(TAG, "lastTime = " + lastTime);
                    W(fragment, lastTime, O(fragment));
                    break;
                }
                case 69: {
                    AvdsFactory factory = InitFactory.initAdFactory(T(fragment), 1);
                    AvdsFactory factory1 = InitFactory.initAdFactory(T(fragment), 17);
                    AvdsFactory factory2 = InitFactory.initAdFactory(T(fragment), 31);
                    Log.d(TAG, "handleMessage: ACTION_REFRESH_ALL_AD MSG_REFRESH_ALL_AD = "
                            + factory + "\n " + factory1 + "\n " + factory2);
                    // All three factories must be non-null before the refresh runs. Until then,
                    // the message is re-posted every 300 ms. removeMessages keeps at most one
                    // retry pending.
                    if (factory != null && factory1 != null && factory2 != null) {
                        M(fragment).removeMessages(69);
                        Z(fragment, false);
                    } else {
                        // factories not ready yet, retry shortly
                        M(fragment).removeMessages(69);
                        Message retry = M(fragment).obtainMessage(69);
                        M(fragment).sendMessageDelayed(retry, 300L);
                    }
                    break;
                }
                case 70: {
                    LogUtil.d(TAG, "handleMessage: MSG_REFRESH_BATCH_ADD_USEAPP = " + J(fragment) + ", " + P0(fragment));
                    if (J(fragment) != null && P0(fragment) != null) {
                        J(fragment).setAdapter(P0(fragment));
                        P0(fragment).notifyDataSetChanged();
                    }
                    K(fragment);
                    if (LockMode.isEnabled(T(fragment))) {
                        if (a0(fragment) != null) {
                            a0(fragment).refresh(true);
                        }
                    } else if (b0(fragment) != null) {
                        b0(fragment).resetLayout();
                    }
                    if (b0(fragment) != null) {
                        b0(fragment).refresh(true);
                    }
                    if (!DualaidApkInfoUser.isLaunchAppSuccess(T(fragment))) {
                        ArrayList<AppItem> list = InitialData.getInstance(H(fragment)).getApps(-1, 0);
                        if (!list.isEmpty()) {
                            fragment.scrollToApp(0, list.get(0).getPackageName());
                        }
                    }
                    break;
                }
                case 20:
                    // The && binds tighter than ||. A user who is not logged in always takes this
                    // branch, even if they are a pay VIP.
                    if (!PU.isPayVip(T(fragment)) && !UserStatus.isPaidInRegion(T(fragment))
                            || !AccountState.isLoggedIn(T(fragment))) {
                        S0(fragment, 0);
                        if (P0(fragment) != null) {
                            U0(fragment);
                            if (E(fragment) != null && E(fragment).size() > 0) {
                                // The list is replaced with a fresh empty one before the special
                                // apps are added. This means items are never duplicated across
                                // repeated messages.
                                F(fragment, new ArrayList<>());
                            }
                            E(fragment).addAll(InitialData.getInstance(H(fragment)).getSpecialApps());
                            if (E(fragment) != null && E(fragment).size() > 0) {
                                for (int i = 0; i < E(fragment).size(); i++) {
                                    String specialType = ((AppItem) E(fragment).get(i)).getSpecialType();
                                    if (specialType != null && specialType.equals("2")) {
                                        h0(fragment, i);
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
                                if (hasIcApp) {
                                    // Here, unlike message 12, the ic item is taken out of the
                                    // list before the icon ad loads.
                                    E(fragment).remove(icApp);
                                    E0(fragment).loadIconAd(T(fragment), fragment);
                                    break;
                                }
                                if (f0(fragment) > -1 && E(fragment) != null && f0(fragment) < E(fragment).size()) {
                                    if (tryLuckyApp != null && E(fragment).contains(tryLuckyApp)) {
                                        E(fragment).remove(tryLuckyApp);
                                        E(fragment).add(tryLuckyApp);
                                    }
                                }
                                P0(fragment).specialItemsSorted = true;
                                P0(fragment).icItemRemoved = false;
                                P0(fragment).setData(E(fragment));
                                P0(fragment).notifyDataSetChanged();
                                break;
                            }
                            if (E(fragment) != null && E(fragment).size() == 0) {
                                P0(fragment).setData(E(fragment));
                                P0(fragment).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 21:
                    J(fragment).setAdapter(P0(fragment));
                    K(fragment);
                    L(fragment);
                    break;
                case 22:
                    fragment.installOver(message);
                    break;
                case 23: {
                    String pkg = (String) message.obj;
                    // When arg2 is 1, the event is dropped before any UI update.
                    if (message.arg2 == 1) {
                        return;
                    }
                    if (P0(fragment) != null) {
                        P0(fragment).updateProgress(pkg, 6, -1);
                    }
                    break;
                }
                case 24: {
                    // msg.obj is expected to be the package name string. Any other type makes this
                    // cast throw.
                    String pkg = (String) message.obj;
                    int progress = message.arg1;
                    if (message.arg2 == 1) {
                        return;
                    }
                    // Progress of exactly 100 is reported with state 1. Any other value uses state
                    // 0 and needs a non-empty package name.
                    if (progress != 100) {
                        if (pkg != null && pkg.length() > 0 && P0(fragment) != null) {
                            P0(fragment).updateProgress(pkg, 0, progress);
                        }
                        break;
                    }
                    if (P0(fragment) != null) {
                        P0(fragment).updateProgress(pkg, 1, progress);
                    }
                    break;
                }
                case 26:
                    // This polls every 500 ms until another page is being opened. removeMessages
                    // keeps only one poll queued.
                    if (!GameUtil.isGoingToOtherPage()) {
                        M(fragment).removeMessages(26);
                        M(fragment).sendEmptyMessageDelayed(26, 500L);
                        break;
                    }
                    N(fragment);
                    break;
                case 27:
                    if (O(fragment) == null) {
                        P(fragment, T(fragment).getSharedPreferences("USERINFO", Context.MODE_PRIVATE));
                    }
                    UserInfoSync.getInstance().sync(O(fragment), T(fragment));
                    fragment.e3();
                    break;
                case 28: {
                    // 3600000 ms is one hour. Math.abs makes a clock set backwards count as
                    // elapsed time instead of giving a negative value.
                    long elapsed = Math.abs(System.currentTimeMillis() - Q(fragment));
                    if (elapsed < 3600000L) {
                        Log.d(TAG, "handleMessage: MSG_START_TO_SERVER return -" + elapsed);
                        return;
                    }
                    if (O(fragment) == null) {
                        P(fragment, T(fragment).getSharedPreferences("USERINFO", Context.MODE_PRIVATE));
                    }
                    R(fragment, O(fragment));
                    break;
                }
                case 29:
                    FTI.getInstance().checkFreeTime(T(fragment), new VipFreeTimeListener() {
                        @Override
                        public void onVipFreeTimeOut(String entrance) {
                            LogUtil.d(TAG, "onVIPFreeTimeOut: " + entrance);
                            if ((TextUtils.equals(entrance, "freeOne") || TextUtils.equals(entrance, "free"))
                                    && !UserStatus.isVipUser(MainFragment.T(MainFragment.this), false)
                                    && !UserStatus.hasMembership(MainFragment.T(MainFragment.this), false)) {
                                Dialog dialog = DialogFactory.create(MainFragment.T(MainFragment.this),
                                        R.layout.dialog_free_timeout);
                                dialog.findViewById(R.id.close_dialog).setOnClickListener(view -> {
                                    dialog.dismiss();
                                    BiReport.builder()
                                            .putKey("da_activity", MainFragment.this.b())
                                            .putKey("da_dialog", MainFragment.this.b() + "-试用会员到期弹窗")
                                            .putKey("da_view", "关闭按钮")
                                            .apply("da_click");
                                });

                                dialog.findViewById(R.id.tv_btn).setOnClickListener(view -> {
                                    dialog.dismiss();
                                    GameUtil.openVipPage(MainFragment.H(MainFragment.this));
                                    BiReport.builder()
                                            .putKey("da_activity", MainFragment.this.b())
                                            .putKey("da_dialog", MainFragment.this.b() + "-试用会员到期弹窗")
                                            .putKey("da_view", "开通会员")
                                            .apply("da_click");
                                });
                                DialogUtil.show(dialog);
                                BiReport.builder()
                                        .putKey("da_activity", MainFragment.this.b())
                                        .putKey("da_dialog", MainFragment.this.b() + "-试用会员到期弹窗")
                                        .apply("da_dialog_exposure");
                            }
                        }

                        @Override
                        public void onVipStateChanged() {
                            if (!MainFragment.S(MainFragment.this) && MainFragment.T(MainFragment.this) != null) {
                                SpAesPreferences.getInstance().setNeedRefresh(MainFragment.T(MainFragment.this), true);
                                MainFragment.U(MainFragment.this);
                            }
                        }
                    });
                    break;
                case 30:
                    V(fragment);
                    break;
                default:
                    break;
            }
        }
    };
    public int lastScrollPosition = -1;
    public BroadcastReceiver loadCacheReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent it) {
            if (it == null || it.getAction() == null) return;
            String action = it.getAction();
            Log.d(TAG, "ACTION_LOAD_CACHE onReceive: action = " + action);
            if (TextUtils.equals(action, context.getPackageName() + ".action.load.insert.cache")) {
                InsertAdCache.clear();
                InsertAdLoader.load(MainFragment.this.getActivity(), 6, null);
                return;
            }
            if (MainFragment.P0(MainFragment.this) == null) {
                return;
            }
            String pkgName = it.getStringExtra("pkg");
            String urlPath = it.getStringExtra("urlpath");
            int progress = it.getIntExtra("progress", 0);
            List<AppItem> apps = MainFragment.P0(MainFragment.this).getAllItems();
            AppItem cpApp = null;
            for (int i = 0; i < apps.size(); i++) {
                if ("6".equals(apps.get(i).getType()) || "11".equals(apps.get(i).getType())) {
                    cpApp = apps.get(i);
                    break;
                }
            }
            AppGridAdapter adapter = MainFragment.P0(MainFragment.this);
            LogUtil.d(TAG, "onReceive: appAdapter.cpView=" + adapter.cpProgressBar + ", " + pkgName + ", " + urlPath + ", " + progress);
            if (cpApp != null && (adapter.cpProgressBar != null)
                    && (TextUtils.equals(cpApp.getUrlPath(), urlPath)
                    || (!TextUtils.isEmpty(pkgName) && TextUtils.equals(cpApp.getPackageName(), pkgName)))) {
                if (TextUtils.equals(action, context.getPackageName() + ".download.progress")) {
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
    public int pendingAppType = -1;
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
        if (normalMode) {
            hideView = recyclerView;
            showView = normalModeView;
        } else {
            hideView = normalModeView;
            showView = recyclerView;
        }
        if (appAdapter != null) {
            K1();
            View first = firstRelativeLayout;
            // When the first section is hidden but the adapter has items, it is shown again at
            // step 0.
            if (first != null && first.getVisibility() == View.GONE && appAdapter.getCount() > 0) {
                f3(0);
            }
        }
        GridContainer container = gridContainer;
        if (container != null) {
            container.resetLayout();
        }
        if (hideView != null && showView != null) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator hideX = ObjectAnimator.ofFloat(hideView, "scaleX", 1.0F, 0.0F);
            ObjectAnimator hideY = ObjectAnimator.ofFloat(hideView, "scaleY", 1.0F, 0.0F);
            ObjectAnimator showX = ObjectAnimator.ofFloat(showView, "scaleX", 0.0F, 1.0F);
            ObjectAnimator showY = ObjectAnimator.ofFloat(showView, "scaleY", 0.0F, 1.0F);
            set.play(hideX).with(hideY);
            set.play(showX).with(showY);
            set.setDuration(200L);
            // Visibility is switched before the animation starts. The incoming view scales up from
            // 0 while the outgoing one, already gone, scales down. Both pairs run together for 200
            // ms.
            hideView.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
            set.start();
        }
    }

    public final void realInstallApp(boolean addFlag, int uid, String[] appData, boolean fromCopy) {

        String pkg = appData[1];

        // For this one package, null entries are not rejected. Every other package needs both the
        // path and the name to be non-null.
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
        String pathSign = "add_path_only_icon_" + uid + "_" + pkg;
        if (addFlag) {
            if (!TextUtils.equals(pkg, "com.mm.tencent.unblock")) {
                String oldPath = PendingAppRecord.getPendingPackage();
                if (TextUtils.equals(oldPath, pkg)) {
                    PendingAppRecord.setPendingPackage("");
                    PendingAppRecord.get(appContext).remove(uid, oldPath);
                }
                StatisticUtil.reportShortcutAdd(appContext, pkg, uid, savePath, installSysApp);
                StatisticUtil.reportShortcutAddDetail(appContext, pkg, uid, savePath, installSysApp);
                SpM.putBoolean(appContext, "statistic", pathSign, true);

            }
        } else {
            StatisticUtil.reportAppAdd(appContext, pkg, uid, savePath, installSysApp);
            SpM.putBoolean(appContext, "statistic", pathSign, false);

            // A file counts as imported only when it exists and its path contains this app's
            // package name.
            importFromSdCard = !TextUtils.isEmpty(savePath) && new File(savePath).exists() && savePath.contains(appContext.getPackageName());

            // A path containing "packages/downloadDir" marks a downloaded file. The same check
            // decides the cleanup further down.
            isAdd = AppInstaller.getInstance().install(appContext, savePath, importFromSdCard, uid, true, true, true, true, fromCopy, false, savePath.contains("packages/downloadDir"));
            if (isAdd) {
                InstallTracker.getInstance().onInstalled(pkg);
            }
        }

        AppInfoManager asgInstance = AppInfoManager.getInstance();
        asgInstance.init(appContext);

        if (isAdd && AppInfoManager.needsExtraSetup(pkg)) {
            AppInstaller.getInstance().prepareApp(appContext, savePath, pkg, uid);

        }

        if (!SpAesPreferences.getInstance().hasFirstInstall(appContext) && !TextUtils.equals(pkg, "com.mm.tencent.unblock")) {
            SpAesPreferences.getInstance().markFirstInstall(appContext);
        }

        AppReporter.onAppAdded(appContext, pkg, uid);

        if (asgInstance.updateAppState(pkg, -1, 0, uid)) {

            Map<String, String> map = new HashMap<>();
            map.put("savepath", savePath);
            // dstatus is 1 when the install succeeded, otherwise 8.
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

        SharedPreferences firstAnimation = appContext.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
        if (!firstAnimation.getBoolean("not_first_animation", false)) {
            firstAnimation.edit().putBoolean("not_first_animation", true).apply();
        }

        GameUtil.getInstance().onAppInstalled(appContext, pkg, uid);

        // Only the latest install-finished message is kept pending.
        handler.removeMessages(22);
        Message msg0 = handler.obtainMessage();
        msg0.what = 22;
        msg0.arg1 = uid;
        msg0.obj = pkg;

        // While an add animation has a target, completion is posted at once. Otherwise the
        // matching grids' installing flags are cleared and completion is delayed by 1 s.
        if (AppAnimator.getInstance().animationTarget != null) {
            handler.sendMessage(msg0);
        } else {
            if (gridContainer != null) {
                for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                    UidGridView gridView = gridContainer.getGridView(i);
                    // Grid view tags must hold a numeric uid. A non-numeric tag makes parseInt
                    // throw.
                    int gridViewUid = Integer.parseInt(gridView.getTag().toString());
                    if (gridViewUid == uid) {
                        gridView.installing = false;
                    }
                }
            }
            handler.sendMessageDelayed(msg0, 1000);
        }
    }

    public final void refreshAllLists() {
        if (!ActivityChecker.isAlive(getActivity())) {
            return;
        }
        if (appAdapter != null) {
            K1();
            appAdapter.refresh();
        }
        GridContainer container = gridContainer;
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

        if (userInfoPrefs == null) {
            userInfoPrefs = ctx.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        SpAesPreferences spPreference = SpAesPreferences.getInstance();
        // Nothing happens unless an account switch was flagged or this is the initial call.
        if (!spPreference.getBoolean(userInfoPrefs, "SWITCH_ACCOUNT") && !isInitial)
            return;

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

        SpAesPreferences.getInstance().setNeedRefresh(appContext, false);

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
                // All entries in settingsPrefs are cleared for paying users before the banner is
                // reset.
                adSwitcherPref.edit().clear()
                        .apply();
                bannerManager.reset();

                // Failure to start the download service is ignored so the rest of the refresh
                // still runs.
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
            if (G2()) {
                AppGridAdapter c = appAdapter;
                if (c != null) {
                    List<AppItem> item = c.getPreviewItems();
                    if (item != null && item.size() > 0) {
                        Iterator<AppItem> iter = item.iterator();
                        while (iter.hasNext()) {
                            AppItem s = iter.next();
                            // Items are removed through the iterator so the list can change during
                            // the walk without a ConcurrentModificationException.
                            if (s.itemType == -2) {
                                iter.remove();
                                appAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            // Pay status is read a second time here, so a change since the first check stops the
            // background ad work.
            final boolean checkPayResult1 = PU.hasPaid(appContext)
                    || UserStatus.isPayUser(appContext)
                    || UserStatus.isPaidInRegion(appContext);
            if (!checkPayResult1) {

                ThreadPool.execute(() -> lambda$made$7(this));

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
        try {
            int gridviewNum = gridContainer.getGridViewListSize();
            int indexRemove = -1;
            int gridviewIgnoreLaunchApp = 0;
            for (int g = 0; g < gridviewNum; g++) {
                // Each time updateGridView returns true, every later grid index shifts down by
                // one. The offset corrects for that. For example, after one such update, loop step
                // 3 reads grid 2.
                View view = gridContainer.getGridView(g - gridviewIgnoreLaunchApp);
                int currUid = Integer.parseInt(view.getTag().toString());
                if (currentUid != currUid) {

                    ArrayList<AppItem> gridViewArrayList = InitialData.getInstance(hostActivity).getApps(-1, currUid);

                    gridContainer.addPlaceholder(gridViewArrayList, currUid);
                    if (gridContainer.updateGridView(gridViewArrayList, g - gridviewIgnoreLaunchApp)) {
                        gridviewIgnoreLaunchApp++;
                    }

                } else {
                    // This index is stored already corrected by the offset, so it still points at
                    // the right grid when it is removed after the loop.
                    indexRemove = g - gridviewIgnoreLaunchApp;
                }
            }
            // Removal waits until after the loop so the indices used inside the loop stay valid.
            if (indexRemove != -1) {
                gridContainer.removeGridView(indexRemove);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "refresh Other GridView :" + e);
        }
    }

    public final void initGridContainer() {
        (gridContainer = (GridContainer) fragmentView.findViewById(R.id.layout_container)).init(appContext);
    }

    public void removePlaceholderApps() {
        AppGridAdapter c = appAdapter;
        if (c == null) {
            return;
        }
        // Placeholders are removed through the iterator. The adapter refreshes only if something
        // was actually removed.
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
        GridContainer container = gridContainer;
        if (container != null) {
            container.refresh(true);
        }
    }

    public final void initUseAppGrid() {
        useAppGridView = (GridView) fragmentView.findViewById(R.id.gv_useapp);

        // One third of the screen width after an 18dp margin. For example, a 1080px screen at
        // density 3 loses 54px, giving (1080 - 54) / 3 = 342px per item.
        int itemWidth = (ScreenChangeHelper.getRealScreenWidth(appContext) - DensityUtil.dp2px(appContext, 18.0F)) / 3;
        TextView hattxt = (TextView) fragmentView.findViewById(R.id.hat_tv_1);
        hattxt.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams headTxtLay = (RelativeLayout.LayoutParams) hattxt.getLayoutParams();
        if (UserStatus.isPayUser(appContext)) {
            headTxtLay.leftMargin = 0;
        } else {
            // Non-paying users get the header text shifted right by one item width plus 3dp.
            // Paying users keep it at the left edge.
            headTxtLay.leftMargin = itemWidth + DisplayUtil.dp2px(appContext, 3.0F);
        }
        hattxt.setLayoutParams(headTxtLay);

        firstRelativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.first_relative);
        if (useAppGridView instanceof GuideGridView) {
            ((GuideGridView) useAppGridView).setGuideListener(() -> lambda$made$3(this));
            ((GuideGridView) useAppGridView).setSpliteLineColor(appContext.getResources().getColor(R.color.new_gridview_item_edge));
        }
        useAppGridView.requestFocus();
        if (useAppGridView != null) {
            useAppGridView.setOnTouchListener((v, event) -> lambda$made$0(this, v, event));
            if (appAdapter == null) {
                appAdapter = new AppGridAdapter(appContext);
            }

            appAdapter.setHost(this);
            handler.sendEmptyMessage(20);

            appAdapter.showBubble = !UserStatus.isPayUser(appContext) || ChannelConfig.isPayChannel(appContext);
            if (ChannelConfig.isAuditMode(appContext)) {
                appAdapter.showBubble = false;
            }

            appAdapter.isEditing = false;
            int isNewIntroductionStyle = SpAesPreferences.getInstance().getIntroductionStyle(appContext);
            // This is the same rule as message 38, except GameUtil's skip check is not applied
            // here.
            boolean isOldUser = isNewIntroductionStyle == 1
                    || AccountState.isOldUser(appContext)
                    || PU.isGiftVip(appContext)
                    || PU.isPayVip(appContext);
            if (isOldUser && isNewIntroductionStyle != 0) {
                appAdapter.showIntroduction = false;
                if (isNewIntroductionStyle == -1) {
                    SpAesPreferences.getInstance().setIntroductionStyle(appContext, 1);
                }
            }

            List<GuideItem> widgetList = r1();
            if (!widgetList.isEmpty()) {
                appAdapter.setGuideItems(widgetList);
            }

            appAdapter.setOnItemActionListener(this);
            useAppGridView.setAdapter(appAdapter);

            if (MainState.stopped) {
                K1();
            }
        }
    }

    public final void initTitleBar() {
        mainScroller = (MainScrollView) fragmentView.findViewById(R.id.main_scroller);
        Button button = (Button) fragmentView.findViewById(R.id.ib_menuorcontent);
        menuButton = button;

        if (button != null) {
            button.setOnClickListener(new MenuClickListener());
            menuButton.setVisibility(View.GONE);
        }
        notificationImage = (ImageView) fragmentView.findViewById(R.id.notification_img);

        vipEntranceIcon = (ImageView) fragmentView.findViewById(R.id.icon_vip_entrance);
        vipEntranceIcon.setOnClickListener(v -> lambda$made$2(this, v));

        if (ChannelConfig.isAuditMode(appContext)) {
            vipEntranceIcon.setVisibility(View.GONE);
        } else if (!hasPendingInstall) {
            BiReport.builder()
                    .exposureView(b(), b() + "-标题栏-右上角皇冠");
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

        if (!PU.isPayVip(appContext) && !PU.isGiftVip(appContext)) {
            if (needRefresh) {
                GridContainer container = gridContainer;
                if (container != null && container.getGridViewListSize() == 0) {
                    MainScrollView scroller = mainScroller;
                    // Scrolling to twice the bottom coordinate goes past the end. The scroll view
                    // clamps it to the last position.
                    scroller.smoothScrollTo(0, scroller.getBottom() * 2);
                }
                needRefresh = false;
                AppGridAdapter c = appAdapter;
                if (c != null) {
                    c.refreshAfterPay();
                }
            }
        } else if (needRefresh && appAdapter != null) {
            needRefresh = false;
            SharedPreferences preferences = appContext.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
            List<AppItem> item1Data = appAdapter.getApps();
            if (gridContainer != null && useAppGridView != null) {
                if (!preferences.getBoolean("not_first_animation", false) && item1Data != null
                        && item1Data.size() > 0) {
                    UidGridView gridView = gridContainer.getGridView(0);
                    if (gridView != null) {
                        int item1Count = item1Data.size() + appAdapter.getHeaderCount();
                        // The child index includes header items, and a child is used only when the
                        // last app is a placeholder.
                        View item1LastView = item1Data.get(item1Data.size() - 1).isPlaceholder()
                                ? useAppGridView.getChildAt(item1Count - 1) : null;
                        View item2LastView = gridView.getChildAt(gridView.getList().size() - 1);
                        if (item2LastView != null && mainScroller != null) {
                            // The first-add animation runs only once. Later refreshes just mark an
                            // animation as pending when the last item of any grid is a
                            // placeholder.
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

        if (firstRelativeLayout != null && firstRelativeLayout.getVisibility() == View.GONE) {
            if (appAdapter != null && appAdapter.getCount() > 0) {
                f3(0);
            }
        }
    }

    public final boolean addAppToUid0(AppItem app) {
        needRefresh = true;
        LogUtil.d(TAG, "addAppToUid0 RESULT_TYPE_QUERY_DONE arm64 = ");
        boolean added = addToGridView(app, app.getUid());
        // Grids for uid above 0 are refreshed here. Uid 0 lives in the main adapter instead.
        if (app.getUid() > 0) {
            GridContainer container = gridContainer;
            if (container != null) {
                container.refresh(true);
            }
        }
        if (!added) {
            if (TextUtils.isEmpty(app.getCpuAbi()) && CpuUtil.isArm64()) {
                ThreadPool.executeSerial(() -> lambda$made$1(this, app));
            }
            AppInfoManager asgInstance = AppInfoManager.getInstance();
            // The loop starts at index 1, so the first waiting entry is never looked up here. The
            // whole queue is then cleared whatever the lookups return.
            for (int i = 1; i < InstallQueue.waitingApps.size(); i++) {
                asgInstance.getInstalledInfo(InstallQueue.waitingApps.get(i).getPackageName(), app.getUid());
            }
            InstallQueue.waitingApps.clear();
            return false;
        }
        AppGridAdapter c = appAdapter;
        if (c != null) {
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
        if (TextUtils.isEmpty(app.getIconPath())) {
            app.setIconPath(asgInstance.getBasePath() + "game_res/3rd/icon/" + app.getPackageName() + ".png");
        }
        int uid = app.getUid();
        t1(uid);
        boolean lockMode = LockMode.isEnabled(appContext);
        if (lockMode) {
            Z0(appContext, app, true);
        } else {
            GridContainer container = gridContainer;
            if (container != null) {
                int gridViewListSize = container.getGridViewListSize();
                boolean gridExists = false;
                for (int i = 0; i < gridViewListSize; i++) {
                    if (Integer.parseInt(gridContainer.getGridView(i).getTag().toString()) == app.getUid()) {
                        gridExists = true;
                        break;
                    }
                }
                // Uid 0 never gets a separate grid in the container.
                if (!gridExists && app.getUid() != 0) {
                    gridContainer.addGridView(uid);
                }
                ArrayList<AppItem> list = InitialData.getInstance(hostActivity).getApps(-1, app.getUid());
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The grid is rebuilt only when the list actually changed.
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

    public void installOver(Message message) {
        boolean addFlag = AddFlagHelper.isAddFlag();
        Log.d(TAG, "installOver: addFlag = " + addFlag);
        // The head of the install queue is the app that just finished. It is reset and removed
        // first, so the waiting check below counts only the apps still queued behind it.
        if (InstallQueue.waitingApps != null && InstallQueue.waitingApps.size() > 0) {
            InstallQueue.waitingApps.get(0).setInstallState(0);
            InstallQueue.waitingApps.remove(0);
        }

        int uid = message.arg1;
        String pkg = null;
        Object obj = message.obj;
        if (obj instanceof Bundle) {
            pkg = ((Bundle) obj).getString("pkg");
        } else if (obj instanceof String) {
            pkg = (String) obj;
        }

        // The key is per package and uid. If no package came in the message, the key contains the
        // text "null".
        String key = "app_install_new_" + pkg + "_" + uid;
        SpM.putBoolean(appContext, "app_info", key, true);
        // This is true only when more apps remain after the finished one. In that case the adapter
        // refresh is skipped and the next install is started near the end of this method.
        boolean isWaittingInstall = InstallQueue.waitingApps != null && InstallQueue.waitingApps.size() > 0;
        LogUtil.d(TAG, "installOver: isAdding = " + AppInstaller.isAdding + ", appWaittingInstall = " + isWaittingInstall);

        if (appAdapter != null) {
            appAdapter.setAdding(false);
            if (!isWaittingInstall) {
                K1();
                appAdapter.notifyDataSetChanged();
            }

        }
        AppAnimator.getInstance().finishAnimation();
        MainState.animationPending = false;
        MainState.addingToGrid = false;

        if (gridContainer != null) {
            gridContainer.refresh(true);
        }

        if (adapterHelper != null) {
            ArrayList<AppItem> datas = G1();
            AppListSorter.sort(appContext, datas);
            adapterHelper.setData(datas);
        }

        Log.d(TAG, "installOver: needAutoStart = " + needAutoStart + ", uid = " + uid + ", pkg = " + pkg);
        if (needAutoStart) {
            scrollToApp(uid, pkg);
            if (!SpAesPreferences.getInstance().hasFirstInstall(appContext) && !TextUtils.equals(pkg, "com.mm.tencent.unblock")) {
                SpAesPreferences.getInstance().markFirstInstall(appContext);
            }
        }

        if (isWaittingInstall) {
            b1(true, 1, 0);
        }

        if (addFlag) {
            AddFlagHelper.setAddFlag(false);
            StatisticUtil.reportAddOver(appContext);
        }
    }

    public void addAppToAllGrids(AppItem app) {
        AppGridAdapter c = appAdapter;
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
                f3(0);
            }
        }
        if (gridContainer != null) {
            for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                View view = gridContainer.getGridView(i);
                // The first missing grid view ends the whole loop, so any grids after it are not
                // updated.
                if (view == null) {
                    return;
                }
                // in compact mode only expanded grids take non-placeholder apps
                if (ModeSettings.isCompactMode(appContext) && !app.isPlaceholder()) {
                    boolean[] expanded = gridContainer.expanded;
                    // When there are more grids than the expanded array has entries, the grids
                    // past the end count as expanded.
                    if (i < expanded.length && !expanded[i]) {
                        continue;
                    }
                }
                int gridUid = Integer.parseInt(view.getTag().toString());
                ArrayList<AppItem> gridList = InitialData.getInstance(hostActivity).getApps(-1, gridUid);
                if (gridList == null) {
                    gridList = new ArrayList<>();
                }
                if (g1(gridList, app, gridUid)) {
                    gridContainer.updateGridView(gridList, i);
                }
            }
        }
    }

    public boolean addToGridView(AppItem app, int uid) {
        AppInfoManager asgInstance = AppInfoManager.getInstance();
        asgInstance.init(hostActivity);
        t1(uid);
        InstalledAppInfo info = asgInstance.getInstalledInfo(app.getPackageName(), uid);
        if (info != null && !TextUtils.isEmpty(info.apkPath)) {
            // Grids are marked as installing only for uid above 0. For uid 0, only the install
            // message is sent.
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
            // Path first and package second, the same order realInstallApp reads from appData.
            String[] appData = {info.apkPath, info.packageName};
            Message message = handler.obtainMessage(8);
            message.obj = appData;
            message.arg1 = uid;
            handler.sendMessage(message);
            return true;
        }
        return false;
    }

    public void scrollToApp(int uid, String pkgName) {
        RewardState.setShowing(false);
        needAutoStart = false;

        if (LockMode.isEnabled(appContext)) {
            if (recyclerView != null) {
                LockModeAdapter lockAdapter = adapterHelper;
                if (lockAdapter != null && lockAdapter.getDataSize() > 0) {
                    int dataPos = adapterHelper.indexOf(pkgName, uid);
                    handler.post(() -> lambda$made$5(this, dataPos));
                }
            }
            return;
        }

        if (uid == 0) {
            AppGridAdapter c = appAdapter;
            if (c != null && useAppGridView != null) {
                int headerCount = c.getSectionOffset(0);
                int index = appAdapter.indexOf(pkgName, uid);
                if (index != -1) {
                    int position = headerCount + index;
                    // The grid position is the section's header offset plus the app's index within
                    // the section.
                    useAppGridView.post(() -> lambda$made$6(this, position));
                }
            }
        } else if (gridContainer != null) {
            for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                UidGridView gridView = gridContainer.getGridView(i);
                if (gridView != null && Integer.parseInt(gridView.getTag().toString()) == uid) {
                    int position = gridView.indexOf(pkgName, uid);
                    gridView.post(() -> lambda$made$4(this, gridView, position));
                    // Only the first grid with a matching uid is scrolled.
                    return;
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: the bottom panel, then edit mode, then the other handlers and
     * the busy state, then the adapter selection. The first one that applies consumes the back
     * press.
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
        // The duration is reported in whole seconds since lastStopMillis.
        UsageReporter.reportDuration(appContext, 1, (currentTimeMillis - lastStopMillis) / 1000L);
        vipTimeQueried = false;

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
        C1();
        MainState.stopped = true;
        bannerAdLoader.stop();
    }

    public static native boolean lambda$made$0(MainFragment fragment, View view, MotionEvent event);

    public static native MainScrollView A0(MainFragment fragment);

    private native void A2();

    public static native void B(MainFragment fragment, View view);

    public static native void B0(MainFragment fragment);

    private native void B2(View view);

    public static native void C(MainFragment fragment, boolean value);

    public static native int C0(MainFragment fragment, String first, String second) throws Exception;

    private native void C2(View view);

    public static native void D(MainFragment fragment);

    public static native void D0(MainFragment fragment);

    private native void D2(View view);

    public static native ArrayList E(MainFragment fragment);

    public static native AdLoaderHelper E0(MainFragment fragment);

    public static native ArrayList F(MainFragment fragment, ArrayList list);

    public static native boolean F0(MainFragment fragment);

    public static native SharedPreferences G(MainFragment fragment);

    public static native void G0(MainFragment fragment, Context context, String modulePkgName, String unionInfo, int type);

    public static native Activity H(MainFragment fragment);

    public static native void H0(MainFragment fragment);

    public static native SharedPreferences I(MainFragment fragment, SharedPreferences preferences);

    public static native void I0(MainFragment fragment, boolean value);

    public static native GridView J(MainFragment fragment);

    public static native void J0(MainFragment fragment);

    public static native void K(MainFragment fragment);

    public static native boolean K0(MainFragment fragment);

    public static native void L(MainFragment fragment);

    public static native void L0(MainFragment fragment, String value);

    public static native Handler M(MainFragment fragment);

    public static native SharedPreferences M0(MainFragment fragment);

    public static native void N(MainFragment fragment);

    public static native SharedPreferences N0(MainFragment fragment, SharedPreferences preferences);

    public static native SharedPreferences O(MainFragment fragment);

    public static native void O0(MainFragment fragment);

    public static native SharedPreferences P(MainFragment fragment, SharedPreferences preferences);

    public static native AppGridAdapter P0(MainFragment fragment);

    public static native long Q(MainFragment fragment);

    public static native void Q0(MainFragment fragment, Message message);

    public static native void R(MainFragment fragment, SharedPreferences preferences);

    public static native int R0(MainFragment fragment);

    public static native boolean S(MainFragment fragment);

    public static native int S0(MainFragment fragment, int value);

    public static native Context T(MainFragment fragment);

    public static native int T0(MainFragment fragment);

    public static native void U(MainFragment fragment);

    public static native void U0(MainFragment fragment);

    public static native void V(MainFragment fragment);

    public static native void W(MainFragment fragment, int lastTime, SharedPreferences preferences);

    public static native int X(MainFragment fragment);

    public static native BannerAdLoader Y(MainFragment fragment);

    public static native void Z(MainFragment fragment, boolean value);

    public static native LockModeView a0(MainFragment fragment);

    public static native GridContainer b0(MainFragment fragment);

    public static native void c(MainFragment fragment, List list, int gridIndex, int dimen, boolean status, int color);

    public static native void c0(MainFragment fragment, String value);

    public static native void d(MainFragment fragment, View view);

    public static native boolean d0(MainFragment fragment);

    private native void d2(AppItem app);

    public static native void e(MainFragment fragment);

    public static native boolean e0(MainFragment fragment, boolean value);

    private native void e2(int position);

    public static native void lambda$made$1(MainFragment fragment, AppItem app);

    public static native int f0(MainFragment fragment);

    private native void f2(int position);

    public static native void g(MainFragment fragment, boolean value);

    public static native int g0(MainFragment fragment, int value);

    private native void g2(UidGridView gridView, int index);

    public static native void h(MainFragment fragment);

    public static native int h0(MainFragment fragment, int value);

    private native void h2();

    public static native void lambda$made$2(MainFragment fragment, View view);

    public static native void i0(MainFragment fragment, int value);

    private native void i2(List list, int gridIndex, int dimen, boolean status, int color);

    public static native void j(MainFragment fragment);

    public static native void j0(MainFragment fragment, Context context, Intent intent);

    private native void j2(List list);

    public static native void k(MainFragment fragment);

    public static native boolean k0(MainFragment fragment, boolean value);

    private native void k2(boolean value);

    public static native void l(MainFragment fragment);

    public static native List l0(MainFragment fragment);

    private native void l2(LockModeItem item, View view);

    public static native void m(MainFragment fragment, List list);

    public static native LockModeAdapter m0(MainFragment fragment);

    private native void m2(View view);

    public static native void n(MainFragment fragment, View view);

    public static native boolean n0(MainFragment fragment, boolean value);

    private native void n2(View view);

    public static native void lambda$made$3(MainFragment fragment);

    public static native ShakeAnimator o0(MainFragment fragment);

    private native void o2();

    public static native void p(MainFragment fragment, LockModeItem item, View view);

    public static native ShakeAnimator p0(MainFragment fragment, ShakeAnimator animator);

    private native boolean p2(View view, MotionEvent event);

    public static native boolean q(MainFragment fragment);

    public static native RelativeLayout q0(MainFragment fragment);

    private native void q2(TextView textView, LockModeItem item, View view);

    public static native void lambda$made$4(MainFragment fragment, UidGridView gridView, int position);

    public static native void r0(MainFragment fragment);

    private native void r2(boolean value);

    public static native void s(MainFragment fragment, View view);

    public static native int s0(MainFragment fragment);

    private native void s2(View view);

    public static native void lambda$made$5(MainFragment fragment, int position);

    public static native void t0(MainFragment fragment);

    private native void t2(String flag, int row, String[] list);

    public static native void u(MainFragment fragment, View view);

    public static native int u0(MainFragment fragment, int value);

    private native void u2();

    public static native void v(MainFragment fragment);

    public static native void v0(MainFragment fragment);

    private native boolean v2();

    public static native void w(MainFragment fragment, String flag, int row, String[] list);

    public static native void w0(MainFragment fragment);

    private native void w2();

    public static native void lambda$made$6(MainFragment fragment, int position);

    public static native boolean x0(MainFragment fragment, AppItem app);

    private native void x2();

    public static native void y(MainFragment fragment, TextView textView, LockModeItem item, View view);

    public static native void y0(MainFragment fragment, int value);

    private native void y2();

    public static native void lambda$made$7(MainFragment fragment);

    public static native boolean z0(MainFragment fragment, List list, AppItem app, int uid);

    private native void z2();

    public final native void A1(List<String> listAppPkg);

    public final native boolean B1();

    public final native void C1();

    public final native void D1();

    public final native View E1(int position);

    public native void E2();

    public native boolean F1(Integer appid);

    public native void F2(boolean value);

    public final native ArrayList<AppItem> G1();

    public final native boolean G2();

    public final native void H1(ViewGroup container, int uid);

    public final native void H2();

    public final native int I1(int uid, String pkgName);

    public final native void I2(String rewardCode);

    public final native void K1();

    public native void K2();

    public final native void L1();

    public final native void M1();

    public native void M2();

    public final native void N1();

    public final native void N2(boolean isContainWidget);

    public final native void O1();

    public final native void O2();

    public final native void P1();

    public final native void Q1();

    public final native void R1();

    public final native void R2();

    public final native void S2();

    public final native void T1();

    public native void U2(String type, String name);

    public final native void V0(Context context, Class serviceCls);

    public final native void V1();

    public native void V2(Integer value);

    public final native void W0(Intent intent);

    public final native void W1();

    public final native void W2(View view, int position);

    public final native void X0(Intent intent, boolean value);

    public final native void X1(boolean isRefresh);

    public final native void X2(int value);

    public final native void Y0(Context context, Intent intent);

    public native void Y2(boolean showToast);

    public final native void Z0(Context context, AppItem app, boolean value);

    public final native void Z1(Message message);

    public native void Z2();

    public native boolean a3(Context context);

    @Override
    @NonNull
    public native String b();

    public final native void b1(boolean value, int type, int count);

    public final native void b3(int lastTime, SharedPreferences preferences);

    public final native void c1();

    public native boolean c2();

    public final native void c3();

    public final native void d1(Context context, String modulePkgName, String unionInfo, int type);

    public final native void d3();

    public native void e3();

    public native void f3(int step);

    public final native boolean g1(List<AppItem> appList, AppItem app, int uid);

    public final native void g3(SharedPreferences preferences);

    public final native void h3();

    public final native void j1();

    public final native void k1(String value);

    public final native void l1();

    public final native void m1();

    public final native void n1();

    public final native boolean o1();

    @Override
    public native void onAttach(@NonNull Context context);

    @Override
    public native void onClick(View view);

    @Override
    public native void onCreate(Bundle savedInstanceState);

    @Override
    public native View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public native void onDataChanged();

    @Override
    public native void onDestroy();

    @Override
    public native void onDestroyView();

    @Override
    public native void onDetach();

    @Override
    public native void onPause();

    @Override
    public native void onResume();

    @Override
    public native void onStart();

    @Override
    public native void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState);

    public final native void p1();

    public final native boolean q1(String pkgName);

    public final native List<GuideItem> r1();

    public final native void s1(String value);

    @Override
    public native void setArguments(Bundle args);

    public final native void t1(int uid);

    public final native int u1(String payVersion, String product) throws Exception;

    public final native boolean v1();

    public final native void w1();

    public native void x1(List<String> eventData, int showReportsDialog, int usePayStrategy);

    public native void y1(List<String> channelEvents, int showEventReportsDialog, int useNativePay, boolean syncOrder);

    public native void z1(List<String> channelEvents, int showEventReportsDialog, int useNativePay, boolean reportChannelEvent, boolean isExtendVipDay);

    public class ListAdCallback extends AvdListCallBack {
        public ArrayList<Integer> requestSources = new ArrayList<>();
        public NativeListAvd AvdManager;

        public ListAdCallback(NativeListAvd AvdManager) {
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

    public class OrderedAdCallback extends AvdListCallBack {
        public ArrayList<Integer> requestSources = new ArrayList<>();
        public NativeListAvd AvdManager;
        public int currentSource;

        public OrderedAdCallback(NativeListAvd AvdManager) {
            this.AvdManager = AvdManager;
            currentSource = AvdManager.getAd_source();
            requestSources.clear();

            // 列表广告源优先级，去掉当前来源
            requestSources.addAll(FactoryData.getOrderAdsFactory(false, MainFragment.T(MainFragment.this), 3));
            // The Integer wrapper removes the source by value. Passing a bare int would remove by
            // index instead.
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
            if (!checked) {
                String path = null;
                Object pathTag = v.getTag();
                if (pathTag != null) {
                    path = (String) pathTag;
                }

                // The lock toggle works only for pay or gift VIPs. Everyone else is sent to the
                // VIP purchase page.
                if ("ib_lock".equals(path)) {
                    if (PU.isPayVip(MainFragment.T(MainFragment.this)) || PU.isGiftVip(MainFragment.T(MainFragment.this))) {
                        boolean isLock = LockMode.isEnabled(MainFragment.T(MainFragment.this));
                        SpAesPreferences.getInstance().setLockMode(MainFragment.T(MainFragment.this), !isLock);
                        v.setSelected(!isLock);

                        MainFragment.H0(MainFragment.this);
                        MainFragment.I0(MainFragment.this, isLock);

                    } else {
                        PayLauncher.with(MainFragment.T(MainFragment.this)).open("vipMember2");
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            String pn = (String) view.getTag();
            // "edit_over" still works while the app is busy. Every other menu action is blocked.
            if (!TextUtils.equals(pn, "edit_over") && GlobalStatus.isBusy(MainFragment.T(MainFragment.this))) {
                return;
            }

            MainFragment.J0(MainFragment.this);
            if (MainFragment.K0(MainFragment.this)) {
                return;
            }
            Context context = MainFragment.T(MainFragment.this);
            if ("advanced".equals(pn)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.user.PayMoreCountsActivity"));
                context.startActivity(intent);
            } else if ("taskmanager".equals(pn)) {
                Intent intent = new Intent("show_taskmanager");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (TextUtils.equals(pn, "helpcontent")) {
                Intent intent = new Intent();
                intent.setClass(context, HelpActivity.class);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainFragment.this.startActivity(intent);
            } else if (TextUtils.equals(pn, "feedback")) {
                Intent intent = new Intent("show_feedback");
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if ("ic_grade".equals(pn)) {
                RateHelper.showRateDialog(context, false);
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
            super.onClick(view);
        }
    }

    public class ListActionReceiver extends BroadcastReceiver {
        @Override
        public native void onReceive(Context context, Intent intent);
    }

}

/*
 * Shows a list of apps the user can add, built from searched and recommended entries, and adds the
 * tapped one. A tap may first wait for the version check, may run a pending update, and then
 * reports statistics and hands the add request to a background thread. That thread edits the
 * upgrade list when needed, broadcasts the request and posts the message that closes the page. A
 * main-looper Handler serialises UI work by message code, and onCreate starts two background tasks
 * whose results reach the UI only through that handler.
 */
package com.bravorio.fsds.account;

import com.mibelor.maid.PackageChecker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CacheApkUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GameComparator;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.version.AppInfo;
import com.bravorio.version.FlagHolder;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ads.banner.AutoStartProvider;
import com.bravorio.fsds.ads.banner.ComponentInfo;
import com.bravorio.fsds.ads.banner.IconPermissionHelper;
import com.bravorio.fsds.account.banner.PayActivity;
import com.bravorio.fsds.ads.banner.RomUtil;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.statistic.StatisticUtil;
import com.bravorio.version.ConfigFormatter;
import com.bravorio.fsds.util.VMFU;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.wra.PMW;

import app.config.GlobalConfig;

import netrequest.NetRequestUtil;

import com.galtenor.kxqp.util.ThemeUtil;

import ui.addgame.AddGameAdapter;

import defaults.AppDefaults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public class AddGameActivity extends BaseActivity implements GameListManager.GameListCallback {
    /**
     * Static, so it outlives each instance; onCreate empties it on every creation.
     */
    public static final LinkedList<String> cachePackageQueue = new LinkedList<>();

    /**
     * Replaced in onCreate with the list returned by CacheApkUtil, so this initial value only
     * holds before the first creation.
     */
    public static String[] cacheApks = CacheManager.cachePackages;
    public static final String[] defaultPackages = AppDefaults.defaultPackages;
    /**
     * Static like recommendType and overwritten from GlobalConfig in onCreate; the pair decides
     * whether clearDeletedRecommend does anything.
     */
    public static int recommendSwitch = 1;
    public static int recommendType = -1;
    public final int maxRecommendCount = 8;
    /**
     * Limit for loadAppList's retries; each retry adds 1000 to appListWaitTime, so the 32nd call
     * (wait 31000 > 30000) gives up and refreshes instead.
     */
    public final long appListTimeout = 30 * 1000;
    /**
     * Set after message 0 runs; onResume then skips one refresh and resets it, so a refresh just
     * before resume is not repeated.
     */
    public boolean noRefresh = false;
    public VersionManager versionManager;
    public long appListWaitTime = 0;
    public ImageView backView;
    public TextView noApkText;
    public View noApkLayout;
    public ProgressBar loadingProgressBar;
    public RecyclerView gameListView;
    public View gameListLayout;
    /**
     * searchedGames and recommendedGames are rebuilt on each refreshGameList and their combined
     * size decides whether the empty layout shows.
     */
    public final List<AppInfo> searchedGames = new ArrayList<>();
    /**
     * installGame edits the upgrade list only for package names present here.
     */
    public final Map<String, AppInfo> gameMap = new HashMap<>();
    public final List<AppInfo> recommendedGames = new ArrayList<>();
    public final AddGameAdapter adapter = new AddGameAdapter();
    /**
     * The init-finish broadcast is acted on only while this is true.
     */
    public boolean waitingInit = false;
    /**
     * When true, refreshGameList clears both lists without refilling them, so the empty layout
     * becomes visible.
     */
    public boolean scanFinished = false;
    public boolean hasFirstPackages = false;
    public GameComparator gameComparator;
    public ArrayList<String> defaultRecommends;
    /**
     * Comma-split from the "first_pkgs" extra; hasFirstPackages records whether that extra was
     * present.
     */
    public String[] firstPackages;
    public boolean canReadAppList;
    public Context context;
    public boolean needGenerateCache;
    public long lastClickTime;
    /**
     * Pay state captured in onCreate; installGame compares it with the current state to notice a
     * payment made in the meantime.
     */
    public boolean isPaid;

    public ApkVersionInfo apkVersionInfo;
    /**
     * Remembers whether registration succeeded so onDestroy unregisters only in that case.
     */
    public boolean reportRegistered;

    /**
     * The click that arrived while checkVersion was still -1; loadDownloadList posts it once the
     * check ends, and a later click replaces an earlier one.
     */
    public Runnable pendingAction = null;

    /**
     * Runs on the main looper, so background threads post here to touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // noRefresh is set only after the rebuild, telling onResume that the list is
                    // already current.
                    refreshGameList();
                    noRefresh = true;
                    break;
                }
                case 3:
                    // Keeps polling every 10 seconds while the process is seen as running; once it
                    // is not, message 1 follows after 500 ms.
                    if (msg.obj != null && isProcessRunning((String) msg.obj)) {
                        Message message = getUiHandler().obtainMessage(3);
                        message.obj = msg.obj;
                        getUiHandler().sendMessageDelayed(message, 10000);
                    } else {
                        getUiHandler().sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 1:
                    // Every sender in this class leaves arg1 at 0, either through
                    // sendEmptyMessageDelayed or by setting it in notifyPackagesAdded, so each
                    // message 1 also closes the page.
                    dismissLoadingStatic();
                    if (getNoAppLayout() != null) {
                        getNoAppLayout().setVisibility(
                                ((getSearchedGames().size() + getRecommendedGames().size()) == 0) ? View.VISIBLE : View.GONE);
                    }
                    if (msg.arg1 == 0) {
                        finishWithFlagStatic();
                    }
                    break;
                case 5:
                    // The toast text travels in obj; a null obj shows nothing.
                    String string = (String) msg.obj;
                    if (string != null) {
                        Toast.makeText(AddGameActivity.this, string, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 9:
                    loadAppListTask();
                    break;
                case 8:
                    String title = ResourceUtil2.getString(getContext(), R.string.add_game_dialog);
                    String sure = ResourceUtil2.getString(getContext(), R.string.add_dialog_sure);
                    boolean reward = SpStateNative.getInstance().isRewardMode(getContext());
                    // In reward mode the cancel label is null, and that null is passed on to the
                    // dialog builder.
                    String cancel = reward ? null : ResourceUtil2.getString(getContext(),
                            R.string.dialog_cancel);
                    Dialog dialog = DialogUtil.createConfirmDialog(getContext(), title, reward, cancel, sure,
                            new DialogUtil.DialogCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(getPackageName(),
                                            PayActivity.class.getName()));
                                    // NEW_TASK and a slide-out transition are applied before the
                                    // pay screen opens.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(0, R.anim.slide_right_out);
                                }
                            });
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Showing a dialog on a finishing activity throws a window token error, so it
                    // is shown only while the context is a live Activity.
                    if (dialog != null && getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate for both actions and unregistered in onDestroy.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (waitingInit && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                waitingInit = false;
                intent.getStringExtra("pkg");
                // Dropping queued 3 and 1 stops the process polling and leaves a single message 1,
                // which hides loading and closes the page.
                getUiHandler().removeMessages(3);
                getUiHandler().removeMessages(1);
                getUiHandler().sendEmptyMessageDelayed(1, 500);
            } else if (intent.getAction().equals("com.galtenor.kxqp.action.update.cacheap")) {
                // Replaces any queued refresh with one that runs at once when the cache updates.
                getUiHandler().removeMessages(0);
                getUiHandler().sendEmptyMessageDelayed(0, 0);
            }
        }
    };
    /**
     * -1 while the version check is pending, then 1 or 0 from its result; a tap waits only in the
     * -1 state.
     */
    public final AtomicInteger checkVersion = new AtomicInteger(-1);

    protected Context getContext() {
        return context;
    }

    /** The clone list changed: the game list is loaded again. */
    @Override
    public void a() {
        scheduleRefresh();
    }

    @Override
    @NonNull
    public String b() {
        return getPageName();
    }

    @Override
    @NonNull
    public String getPageName() {
        return "添加列表界面";
    }

    /**
     * Runs on a background thread; the search-done callbacks set in onCreate bring the results
     * back to the UI as refreshGameList calls.
     */
    private void initBuiltinResources() {
        BuiltinAppResources.startSearch(context, true);
        BuiltinAppResources.loadBuiltinApps(context);
        VMFU.getInstance(context).refresh();
    }

    /**
     * Background task; the version check runs first, then the installed-app query starts.
     */
    private void onAppListReady() {
        loadDownloadList();
        startInstalledApps();
    }

    private void loadDownloadList() {
        boolean ret = apkVersionInfo.checkNewVersion(context, false);
        // Once set, later taps no longer wait; the deferred tap is posted to the main handler
        // because this runs off the UI thread.
        checkVersion.set(ret ? 1 : 0);
        if (null != pendingAction) {
            getUiHandler().post(pendingAction);
        }
    }

    private void startInstalledApps() {
        versionManager.queryAppList();
    }

    /**
     * Ignored in batch mode; returns null because the listener is typed to return Kotlin Unit.
     */
    private Unit onAdapterItemClick(final Integer position, final AppInfo game) {
        if (!adapter.getBatchMode()) {
            BiReport.builder()
                    .clickView(getPageName(), getPageName() + "-制作分身");
            Runnable openGame = () -> handleGameSelect(game);
            int code = checkVersion.get();
            Log.d("AddGameActivity", "onCreateViewHolder: checkVer=" + code);
            // With the check pending, a loading dialog is shown and the tap is parked;
            // handleGameSelect dismisses that dialog when it finally runs.
            if (code == -1) {
                LoadingDialog loadingDialog = LoadingDialog.getInstance();
                loadingDialog.show(context);
                loadingDialog.setMessage(0);
                pendingAction = openGame;
            } else {
                openGame.run();
            }
        }
        return null;
    }

    private void handleGameSelect(AppInfo game) {
        LoadingDialog.getInstance().dismiss();
        UpdateInfo updateInfo = apkVersionInfo.getUpdateInfo();
        LogUtil.d("AddGameActivity", "queueIdle: upl = " + updateInfo);
        // The update runs instead of a direct launch only when all hold: an update exists for this
        // same game, updating is enabled, its URL is non-empty and downloaded, and either that
        // version is not installed or the update type is "3".
        if (updateInfo != null && apkVersionInfo.matchesGame(updateInfo, game)
                && apkVersionInfo.isUpdateEnabled(context) && !TextUtils.isEmpty(updateInfo.getDownloadUrl())
                && apkVersionInfo.isDownloaded(updateInfo.getDownloadUrl())
                && (!apkVersionInfo.isVersionInstalled(context, updateInfo.getVersion())
                || TextUtils.equals(updateInfo.getUpdateType(), "3"))) {
            apkVersionInfo.setUpdateCallback(new ApkVersionInfo.UpdateCallback() {
                @Override
                public void onProceed() {
                    // Launch happens only when the update flow calls onProceed.
                    startGameStatic(game);
                }

                @Override
                public void onLoading() {
                    ToastUtil.show(getContext(), R.string.dialog_loading);
                }
            });
            apkVersionInfo.startUpdate(context, true);
            // Clearing the update info makes the next tap skip the update check and launch
            // directly.
            apkVersionInfo.setUpdateInfo(null);
        } else {
            startGameStatic(game);
        }
    }

    private void startGameStatic(AppInfo game) {
        launchGame(game);
    }

    private void onBackClick(View v) {
        finishWithFlagStatic();
    }

    private void dismissLoadingStatic() {
        dismissProgress();
    }

    private View getNoAppLayout() {
        return noApkLayout;
    }

    private List<AppInfo> getSearchedGames() {
        return searchedGames;
    }

    private List<AppInfo> getRecommendedGames() {
        return recommendedGames;
    }

    private void finishWithFlagStatic() {
        exitWithStats();
    }

    private Handler getUiHandler() {
        return handler;
    }

    /**
     * Runs on a background thread from installGameAsync; any exception is only printed, and if it
     * occurs before notifyPackagesAdded no message 1 is posted and the page stays open.
     */
    private void installGame(AppInfo game) {
        try {
            String savePath = GameUtil.getInstance().getSavePath(game.packageName);
            if (gameMap.containsKey(game.packageName)) {
                Map<String, String> value = new HashMap<>();
                value.put("gtype", String.valueOf(5));
                value.put("cid", String.valueOf(0));
                value.put("savepath", savePath);
                // Writes the entry into the file at the upgrade list path, with fixed gtype and
                // cid values and the computed save path.
                versionManager.editAppListDetailWithDefault(game.appName, game.packageName, value,
                        versionManager.getUpgradeListPath());
            }

            // The action is this app's package name plus a fixed suffix; the type extra depends on
            // whether the icon permission is held.
            Intent iWatch = new Intent(getPackageName() + VersionManager.ACTION_DLIST_SUFFIX);
            if (IconPermissionHelper.hasPermission(context)) {
                iWatch.putExtra("type", VersionManager.FUNC_CODE_6);
            } else {
                iWatch.putExtra("type", VersionManager.FUNC_CODE_4);
            }

            iWatch.putExtra("pay", PU.o(this) || PU.g(this));
            iWatch.putExtra("game", game);
            iWatch.putExtra("pkg", game.packageName);
            iWatch.putExtra("appPkgName", game.getAppPackageName());
            boolean paid;
            if (PU.g(context) || PU.o(context)) {
                paid = true;
            } else {
                paid = false;
            }
            // A payment made after onCreate, i.e. paid now but not at creation, resets the global
            // pay flag.
            if (paid && !isPaid) {
                FlagHolder.payFlag = false;
            }

            if (TextUtils.equals(game.packageName, "com.tencent.mm")) {
                DualaidApkInfoUser.setAddMmTime(context);
            }
            sendBroadcast(iWatch);
            List<String> packageNames = new ArrayList<>();
            packageNames.add(game.packageName);
            // Also posts message 1 with arg1 0, which closes this page.
            notifyPackagesAdded(packageNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报统计并添加游戏
     *
     * @param game 目标游戏
     */
    public final void openGame(final AppInfo game) {
        if (game == null) {
            return;
        }
        if (PlayModeHelper.isCompatibleMode()) {
            StatisticUtil.reportAddGame(game.packageName, context, 6);
            PlayModeHelper.setLaunchMode(6);
            PlayModeHelper.setLaunchPackage(game.packageName);
        } else {
            StatisticUtil.reportAddGame(game.packageName, context, 3);
            PlayModeHelper.setLaunchMode(3);
            PlayModeHelper.setLaunchPackage(game.packageName);
        }
        // Launch state is reset and marked as launching before the background add starts, so it is
        // set before the add runs.
        LaunchStateHelper.reset();
        LaunchStateHelper.setLaunching(true);
        PlayModeHelper.setLaunchPackage(game.packageName);
        installGameAsync(game);
    }

    public final void installGameAsync(final AppInfo game) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                installGame(game);
            }
        });
    }

    public final void dismissProgress() {
        LoadingDialog.getInstance().dismiss();
    }

    /**
     * Acts only when recommendSwitch is 0 or recommendType is not -1; otherwise returns without
     * clearing anything.
     */
    public final void clearDeletedRecommend() {
        if (recommendSwitch != 0 && recommendType == -1) {
            return;
        }
        //清除保存的默认推荐应用
        List<AppInfo> recomm = AppShortcutGridAdapter.recommList;
        if (recomm != null && recomm.size() > 0) {
            recomm.clear();
            AppShortcutGridAdapter.recommList = recomm;
        }

        // The flag is stored whether or not the shared list held entries.
        SpM.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
    }


    /**
     * Called from the background add; the close message is queued first, then the added packages
     * are passed to the version, config and network helpers.
     */
    public final void notifyPackagesAdded(List<String> addedPkgs) {
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        message.arg1 = 0;
        handler.sendMessageDelayed(message, 0);

        for (String pkg : addedPkgs) {
            // The connectivity broadcast goes to that one package only when the package checker
            // reports it absent.
            if (pkg.equals("com.tencent.mm") && !PackageChecker.isInstalled(context, "com.tencent.mm")) {
                ArrayList<String> packageName = new ArrayList<>();
                Intent iWatch = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                packageName.add("com.tencent.mm");
                PMW.getInstance().sendToPackages(iWatch, packageName);
            }
        }

        // Added packages are set only for the duration of this download-list load and cleared
        // right after.
        ApkVersionInfo.getInstance(context).setAddedPackages(addedPkgs);
        ConfigFormatter.onPackagesAdded(context, addedPkgs);
        NetRequestUtil.INSTANCE.onPackagesAdded(context.getApplicationContext(), addedPkgs);
        ApkVersionInfo.getInstance(context).loadDownloadList(context, false);
        ApkVersionInfo.getInstance(context).setAddedPackages(null);
    }

    /**
     * Must run after setContentView, since every view is looked up by id; it also wires the
     * adapter's click listener.
     */
    public final void initViews() {
        LinearLayout llRootView = findViewById(R.id.add_main_layout);
        ThemeUtil.setBgColor(llRootView, ResourceUtil2.getColor(context, R.color.add_game_full_bg_color), "add_main_layout");
        backView = findViewById(R.id.iv_back);
        backView.setImageDrawable(getResources().getDrawable(R.drawable.button_back_normal_black));
        backView.setOnClickListener(this::onBackClick);
        noApkText = findViewById(R.id.add_game_no_apk_text);
        noApkText.setText(R.string.no_installed_app);
        noApkLayout = findViewById(R.id.add_game_no_apk_layout);
        loadingProgressBar = findViewById(R.id.add_game_loading_progressBar);
        loadingProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.sg_progressbar_style));
        gameListView = findViewById(R.id.add_game_lv);
        LinearLayoutManager mgr = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        gameListView.setLayoutManager(mgr);
        gameListView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onAdapterItemClick);
        gameListLayout = findViewById(R.id.add_game_list_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        reportRegistered = ReportReceiver.getInstance().register(this);
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate").apply(
                "da_ui_activity_event");
        recommendSwitch = GlobalConfig.getReserved(this);
        recommendType = GlobalConfig.getDisplayType(this);
        String pkg = getIntent().getStringExtra("first_pkgs");
        if (pkg != null) {
            firstPackages = pkg.split(",");
            hasFirstPackages = true;
        } else {
            hasFirstPackages = false;
        }
        gameComparator = new GameComparator();
        apkVersionInfo = ApkVersionInfo.create(context, 3);
        // An update already known at creation decides checkVersion at once, so taps need not wait
        // for the background check.
        if (null != apkVersionInfo.getUpdateInfo()) {
            checkVersion.set(apkVersionInfo.isDownloaded(apkVersionInfo.getUpdateInfo().getDownloadUrl()) ? 1 : 0);
        }
        setContentView(R.layout.add_game_main);
        initViews();
        // Kept hidden until refreshGameList first makes it visible.
        if (gameListLayout != null) {
            gameListLayout.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra("addOtherRecomm", false)) {
            defaultRecommends = intent.getStringArrayListExtra("DEFAULTRECOMM");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtenor.kxqp.action.init.finish");
        intentFilter.addAction("com.galtenor.kxqp.action.update.cacheap");
        registerReceiver(receiver, intentFilter);
        isPaid = PU.g(context) || PU.o(context);
        cacheApks = CacheApkUtil.getInstance().getCacheApks(context);
        cachePackageQueue.clear();
        versionManager = VersionManager.getInstance();
        versionManager.setContext(this);
        // Both callbacks post to the UI handler, so refreshGameList always runs on the main
        // thread.
        BuiltinAppResources.setCallback(new BuiltinAppResources.ResourceCallback() {
            @Override
            public void commonSearchDone() {
                getUiHandler().post(this::onCommonSearchDone);
            }

            @Override
            public void hotSearchDone() {
                getUiHandler().post(this::onHotSearchDone);
            }

            private void onHotSearchDone() {
                LogUtil.d("AddGameActivity", "run: hotSearchDone");
                refreshGameList();
            }

            private void onCommonSearchDone() {
                LogUtil.d("AddGameActivity", "run: commonSearchDone");
                refreshGameList();
            }
        });
        // The two tasks run independently, so list refreshes and the version result may arrive in
        // either order.
        ThreadUtil.runInBackground(this::initBuiltinResources);
        ThreadUtil.runInBackground(this::onAppListReady);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing callbacks and queued messages stops background results from reaching this
        // activity after it is destroyed.
        BuiltinAppResources.setCallback(null);
        apkVersionInfo.setUpdateCallback(null);
        if (reportRegistered) {
            ReportReceiver.getInstance().unregister(this);
        }
        hasFirstPackages = false;
        if (searchedGames != null) {
            searchedGames.clear();
        }
        if (gameMap != null) {
            gameMap.clear();
        }
        if (recommendedGames != null) {
            recommendedGames.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public final void exitWithStats() {
        // commit writes synchronously, so the flag is stored before finish runs.
        getSharedPreferences("statistics", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFilter", true)
                .commit();
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    @Override
    public void onBackPressed() {
        exitWithStats();
    }

    /**
     * A click within 1000 ms of the last accepted one is rejected without moving the timestamp:
     * last 5000, click at 5600 is rejected, click at 6200 is accepted and becomes the new last.
     */
    public final boolean isRapidClick() {
        long cur = System.currentTimeMillis();
        if ((cur - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = cur;
        return false;
    }

    /**
     * Compares running pids with the pid stored under "currentGameProcess", defaulting to 0; the
     * package name argument does not take part in the comparison.
     */
    public boolean isProcessRunning(String packgeName) {
        int currentPid = getSharedPreferences("gameInfo", MODE_PRIVATE).getInt("currentGameProcess", 0);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (currentPid == (appProcess.pid)) {
                return true;
            }

        }
        return false;
    }

    public final void launchGame(final AppInfo game) {
        // A rejected rapid tap stops here, before any statistics or add work.
        if (isRapidClick()) {
            // to prevent launch too rapid
            return;
        }
        VersionManager.getInstance().setContext(this);
        clearDeletedRecommend();
        Log.d("AddGameActivity", "onItemClick: game = " + game);
        openGame(game);
    }

    /**
     * Three outcomes: past the timeout, clear the cache path and refresh; if the applist folder
     * exists, launch the first provider's component; otherwise retry via message 9 each second
     * while a cache path exists.
     */
    public final void loadAppList() {
        if (appListWaitTime > appListTimeout) {
            if (!TextUtils.isEmpty(CacheManager.getCachePath(this))) {
                CacheManager.clearCachePath(this);
            }

            scheduleRefresh();
            return;
        }
        String folderPath = ResourceKeys.getBaseDir(this) + CacheManager.getFileName(this, "_applist");
        File file = new File(folderPath);
        if (file.exists() && file.isDirectory()) {
            String name = RomUtil.getRomName(this);
            ArrayList<AutoStartProvider> providers = AutoStartProvider.getProviders(name);
            if (providers != null && !providers.isEmpty()) {
                // Only the first provider for this ROM name is used, and only when it returns a
                // component for key 3.
                AutoStartProvider provider = providers.get(0);
                ComponentInfo info = provider.getComponent(3);
                if (info != null) {
                    ResourceKeys.launchComponent(name, folderPath, info.getPackageName(),
                            info.getClassName(), this, 0,
                            false, info.getAction(this), info.getExtra());
                }
            }

        } else {
            Log.e("AddGameActivity", file.getAbsolutePath() + " is not exists");
            // No cache path means nothing to wait for, so the list refreshes at once.
            if (TextUtils.isEmpty(CacheManager.getCachePath(this))) {
                scheduleRefresh();
            } else {
                showAdding();
                handler.sendEmptyMessageDelayed(9, 1000);
                appListWaitTime += 1000;
            }
        }
    }

    private void loadAppListTask() {
        loadAppList();
    }

    public void showAdding() {
        LoadingDialog.getInstance().show(context);
        LoadingDialog.getInstance().setMessage(R.string.adding);
    }

    /**
     * Copies of the source lists are filtered and sorted, so the shared lists stay unchanged.
     */
    public final void refreshGameList() {
        recommendedGames.clear();
        searchedGames.clear();

        List<AppInfo> recomm = new ArrayList<>(BuiltinAppResources.getHotApps());
        List<AppInfo> searchedGameList = new ArrayList<>(BuiltinAppResources.getSearchedApps());

        GameUtil.filterGames(context, searchedGameList);
        Collections.sort(searchedGameList, gameComparator);
        if (gameListLayout != null) {
            gameListLayout.setVisibility(View.VISIBLE);
        }

        if (!scanFinished) {
            SpM.getBoolean(context, "app_info", "privacy_setting_status", true).booleanValue();
            GameUtil.filterRecommendGames(context, recomm);
            // The cap applies after filtering but before already-added apps are dropped: 12 hot
            // apps filtered to 10 are cut to 8, and if 2 of those are added only 6 remain.
            int recommSize = 8;
            if (recomm.size() > recommSize) {
                recomm = recomm.subList(0, recommSize);
            }
            for (AppInfo appInfo : recomm) {
                if (appInfo != null && !BuiltinAppResources.isAdded(context, appInfo.packageName)) {
                    recommendedGames.add(appInfo);
                }
            }

            GameUtil.filterGames(context, searchedGameList);
            LogUtil.d("AddGameActivity", "handleMessage: searchedGameList=" + searchedGameList.size());

            for (AppInfo appInfo : searchedGameList) {
                if (appInfo != null && !BuiltinAppResources.isAdded(context, appInfo.packageName)) {
                    searchedGames.add(appInfo);
                }
            }

            // The adapter is updated only in this branch, so with scanFinished it keeps its
            // previous data.
            adapter.setData(searchedGames, recommendedGames);

            dismissProgress();
        }
        if (noApkLayout != null) {
            noApkLayout.setVisibility(((searchedGames.size() + recommendedGames.size()) == 0) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 刷新安装列表
     */
    public void scheduleRefresh() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameUtil.setAddGamePageShowing(true);
        // When reading is not allowed by configuration, the list is treated as readable without
        // asking CacheManager.
        if (GlobalConfig.isAllowed(this)) {
            canReadAppList = CacheManager.canReadAppList(this, false, null);
        } else {
            canReadAppList = true;
        }
        // Missing cache with readable list forces a refresh on this resume even if noRefresh was
        // set.
        needGenerateCache = !CacheManager.hasCache(this) && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }

        Log.d("AddGameActivity", "canReadAppList = " + canReadAppList
                + ", noRefresh = " + noRefresh
                + ", needGenerateCache = " + needGenerateCache);

        if (!canReadAppList) {
            // An unreadable list with no results yet falls back to loadAppList.
            if (searchedGames == null || searchedGames.isEmpty()) {
                loadAppList();
            }
        }

        if (!noRefresh && canReadAppList) {
            Log.d("AddGameActivity", "MSG_ON_RESUME");
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        } else {
            noRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onResume so the page-showing flag is true only while the page is visible.
        GameUtil.setAddGamePageShowing(false);
    }

}

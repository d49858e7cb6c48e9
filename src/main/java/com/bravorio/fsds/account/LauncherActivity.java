/*
 * Runs the app's first screen and decides where the user goes next. onCreate loads the preference
 * stores and registers receivers, then checks free space on /data. It either shows the welcome
 * layout with the privacy dialog, waits for a permission callback, or calls nextStep directly.
 * nextStep runs once and decides whether splash ads may show (timeOk), reports the start, begins
 * the version check and calls initStart. initStart either opens the navigation screen and
 * finishes, or records platform and style settings and calls startMainActivity. startMainActivity
 * may load a reward or splash ad before launching the main screen and finishing after a delay.
 * Static fields such as fromCkBundle, navDone, displayStyle and receiverRegistered outlive a
 * single instance.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import nuser.NUserHelper;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.SplashAvd;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.TouTiaoApiUtil;
import com.galtenor.kxqp.util.ListenerHelper;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.FirstLaunchHelper;
import com.galtenor.kxqp.util.DisplayStyleUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GUB;
import com.bravorio.fsds.common.SpM;
import com.bravorio.version.BaseStatusBarActivity;
import com.bravorio.fsds.process.CP;
import com.bravorio.fsds.statistic.StatisticUtil;
import com.bravorio.version.ActivityIconHelper;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.File;
import java.lang.reflect.Field;

import app.splash.SplashLoadManager;
import app.splash.SplashManager;

import app.abtest.ABTestManager;

import page.PageNameProvider;

import app.ad.reward.RewardAdLoader;

import app.config.GlobalConfig;

import service.StartupProxy;

import service.GesturePasswordService;

import registry.ServiceRegistry;

import preload.SplashPreloader;

import app.mirror.launch.PermissionHelper;

import netrequest.NetRequestUtil;

import adfield.AdFieldUtil;

/**
 * 功能:最开始的开屏页面 功能:判断是欢迎或导航
 */
public class LauncherActivity extends BaseStatusBarActivity implements PageNameProvider {

  /**
   * Tag used for every log line in this class.
   */
  public String logTag = "HelloActivity";
  /**
   * Set to this activity in onCreate; the static getContext accessor and most service and
   * broadcast calls read it, so they need onCreate to have run first.
   */
  public Context hostContext;
  /**
   * 倒计时,主线程减一
   */
  public int countdown = 2;
  /**
   * 延迟启动handler
   */
  public final Handler uiHandler = new Handler(Looper.getMainLooper()) {

    @Override
    public void handleMessage(Message msg) {
      // Message 0 starts the init service unless navigation is already done. Message 20 is a
      // one-second tick that counts down and calls initStart when the count reaches zero.
      switch (msg.what) {
        case 0:
          // navDone is static, so the service start is skipped once any instance in this process
          // has set it.
          if (!isNavDoneStatic()) {
            Intent intent = new Intent("com.galtenor.kxqp.action.init");
            intent.setComponent(
                new ComponentName(getContext(LauncherActivity.this).getPackageName(),
                    SmtServService.class.getName()));
            ActivityIconHelper.startServiceCompat(getContext(LauncherActivity.this), intent);
          }
          break;
        case 20:
          // The return value (the count before subtracting) is ignored. Starting from 2, the first
          // tick leaves 1 and the second leaves 0, which triggers initStart.
          decrementCountdown(LauncherActivity.this);
          if (getCountdown(LauncherActivity.this) <= 0) {
            // Drops any queued tick so this countdown calls initStart only once.
            getUiHandler(LauncherActivity.this).removeMessages(20);

            startInitStatic(LauncherActivity.this);
          } else {
            // Re-posts the tick one second later while the count is still positive.
            getUiHandler(LauncherActivity.this).sendEmptyMessageDelayed(20, 1000);
          }
          break;
      }
    }
  };
  /**
   * 是否已看过引导
   */
  public boolean guided = false;
  /**
   * Filled by findBottomLaunchView after the hello layout is set and null before that, so
   * startMainActivity checks it before making it visible.
   */
  public View bottomLaunchView;
  /**
   * While true, startActivitySafely does nothing because the gesture password screen has been
   * shown instead.
   */
  public boolean jumpToGesture;
  /**
   * Set in initStart when the flow goes straight to the main screen; it suppresses the navigation
   * activity launch and the finish that follows it.
   */
  public boolean jumpToMain;

  /**
   * 设置从CK更新的那里传来的数据
   */
  public static Bundle fromCkBundle;

  /**
   * Application context, used for calls that run off the activity, such as CP.init on a background
   * thread.
   */
  public Context appContext;
  /**
   * Display style from GlobalConfig or the "defDisplayStyle" preference. -1 means it has not been
   * loaded yet, and 7 marks the default style (see isDefaultStyle).
   */
  public static int displayStyle = -1;
  /**
   * Starts at 7. initStart replaces it with "defDisplayStyle2" from global_config when that key
   * exists, then passes it to DisplayStyleUtil.
   */
  public static int fallbackDisplayStyle = 7;
  /**
   * Computed in initStart as displayStyle == 7.
   */
  public static boolean isDefaultStyle;

  // 导航页面是否执行完毕了
  public static boolean navDone = false;
  /**
   * Loaded from GUB.isUserAgree in onCreate or set by onPrivacyAgreed. Together with timeOk it
   * gates the splash ad path.
   */
  public boolean privacyAgreed;
  /**
   * Result of the SplashManager time check in nextStep. It stays false when nextStep skips that
   * check.
   */
  public boolean timeOk;
  /**
   * Read from the "nav" key of the hello preferences, defaulting to true. When false, initStart
   * takes the first-run navigation branch.
   */
  public boolean isNav = false;
  /**
   * Read in onCreate from process_check_version for the local version code. When true,
   * startMainActivity does not launch the main screen.
   */
  public boolean hasNewVersion = false;

  /**
   * "platform" preferences holding the last seen platform type under "ptype" and a
   * "new_main_version" value.
   */
  public SharedPreferences platformPrefs;
  /**
   * 是否已获取到用户id
   */
  public boolean platformChecked;
  /**
   * "extractInfo" preferences; "gameCenterFirstStart" defaults to true when absent.
   */
  public SharedPreferences extractInfoPrefs;
  /**
   * "global_config" preferences holding the display styles and "abTestType".
   */
  public SharedPreferences globalConfigPrefs;
  /**
   * "hello" preferences holding nav, guide_viewed, optAdStart and add_game.
   */
  public SharedPreferences helloPrefs;
  /**
   * 是否执行了后续操作
   */
  public boolean hasNextStep = false;
  /**
   * Kept so onDestroy can dismiss the dialog and onDisagree can show the retain dialog from the
   * same helper.
   */
  public PrivacyDialogHelper agreementDialog = null;
  /**
   * -1 means no splash load was attempted, 1 means loading, and 2 means a result was handled in
   * handleLoadAdResult. onPause and CloseDialogReceiver report this value.
   */
  public int splashLoadStatus = -1;
  /**
   * Filled in onCreate from the extractInfo preferences; in this class it is only logged.
   */
  public boolean gameCenterFirst = false;
  /**
   * The low-space dialog, kept so showLowMemoryDialog does not open a second one while the first
   * is showing.
   */
  public Dialog loadingDialog;

  /**
   * 剩余空间下限
   */
  public final long memoryThreshold = 50 * 1024 * 1024;
  /**
   * 是否注册了接收器
   */
  public static boolean receiverRegistered;
  /**
   * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. It is registered in onCreate and unregistered in
   * onDestroy.
   */
  public CloseDialogReceiver closeDialogReceiver;
  /**
   * This extra key and the two values below are compared in CloseDialogReceiver to tell a home
   * press from the recent apps key.
   */
  public String reasonKey = "reason";
  public String homeKeyValue = "homekey";
  public String recentAppsValue = "recentapps";

  /**
   * Finishes this screen when the app broadcasts the package name followed by
   * "action.finish.hello" (see finishSelfWithBroadCast). It is registered in onCreate only when
   * free space is sufficient.
   */
  public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent intent) {
      Log.d(logTag, "onReceive: mContext = " + getContext(LauncherActivity.this));
      // Instances of SubLauncherActivity ignore the broadcast; only exact LauncherActivity
      // instances react.
      if (!isOnlyLauncher(LauncherActivity.this, LauncherActivity.this)) {
        return;
      }
      // The action is the package name joined directly to "action.finish.hello", matching what
      // finishSelfWithBroadCast sends.
      if (intent.getAction().equals(c.getPackageName() + "action.finish.hello")) {
        // Skips finish when the activity is already finishing.
        if (!isFinishing()) {
          Log.e(logTag, "finish00018");
          finish();
        }
      }
    }
  };

  /**
   * Unregistered and set to null in onDestroy when it is non-null.
   */
  public ExtraReceiver extraReceiver;
  /**
   * Whether this launcher already started the version check service.
   */
  public boolean versionCheckStarted;

  /**
   * These static accessors let the anonymous handler, receivers and listeners reach instance state
   * through an explicit instance argument.
   */
  public static int getSplashLoadStatus(LauncherActivity a) {
    return a.splashLoadStatus;
  }

  public static int getCountdown(LauncherActivity a) {
    return a.countdown;
  }

  /**
   * Post-decrement: with countdown 2 it returns 2 and leaves 1.
   */
  public static int decrementCountdown(LauncherActivity a) {
    return a.countdown--;
  }

  public static Handler getUiHandler(LauncherActivity a) {
    return a.uiHandler;
  }

  /**
   * Returns the result of initStart, which returns true on every path in this class.
   */
  public static boolean startInitStatic(LauncherActivity a) {
    return a.initStart();
  }

  /**
   * Assigns the static bundle and returns the new value.
   */
  public static Bundle setFromCkBundle(Bundle b) {
    return fromCkBundle = b;
  }

  public static boolean setGuided(LauncherActivity a, boolean v) {
    return a.guided = v;
  }

  public static void launchMainStatic(LauncherActivity a) {
    a.startMainActivity();
  }

  public static void launchNavFlowStatic(LauncherActivity a) {
    a.initAfterCreate();
  }

  /**
   * Delegates to isOnlyLauncherUi, which also logs its result.
   */
  public static boolean isOnlyLauncher(LauncherActivity a, Activity activity) {
    return a.isOnlyLauncherUi(activity);
  }

  public static boolean isNavDoneStatic() {
    return navDone;
  }

  public static Context getContext(LauncherActivity a) {
    return a.hostContext;
  }

  /**
   * Passed as the key listener for the privacy dialog. Returning false means this listener
   * consumes no key event.
   */
  public static boolean ignoreBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return false;
  }

  public static void handleAgreePrivacyStatic(LauncherActivity a) {
    a.handleUserAgreePrivacy();
  }

  public static PrivacyDialogHelper getAgreementDialog(LauncherActivity a) {
    return a.agreementDialog;
  }

  public static String getReasonKey(LauncherActivity a) {
    return a.reasonKey;
  }

  public static String getHomeKeyValue(LauncherActivity a) {
    return a.homeKeyValue;
  }

  public static String getRecentAppsValue(LauncherActivity a) {
    return a.recentAppsValue;
  }

  /**
   * Used as "da_activity" in every report and passed to the splash time check in nextStep.
   */
  @Override
  @NonNull
  public String getPageName() {
    return "Launcher界面";
  }

  /**
   * Reports home presses, recent-apps presses and "fs_gesture" dismissals that happen while this
   * screen is up, along with the splash load state at that moment.
   */
  public class CloseDialogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Defensive check so a null intent returns before getAction is read.
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        /**
         * 检查home点击或recent_apps点击
         */
        String reason = intent.getStringExtra(getReasonKey(LauncherActivity.this));
        Log.d(logTag, "onReceive: reason = " + reason);
        if (TextUtils.equals(reason, getHomeKeyValue(LauncherActivity.this)) ||
            TextUtils.equals(reason, getRecentAppsValue(LauncherActivity.this)) ||
            TextUtils.equals(reason, "fs_gesture")) {
          // One builder is applied twice. It is sent first as "da_ui_home", then sent again with
          // an event name added as "da_ui_activity_event", so the second report carries every key
          // of the first.
          BiReport report = BiReport.builder().putKey("da_activity", getPageName())
              .putKey("da_splash_load_status", getSplashLoadStatus(LauncherActivity.this))
              .putKey("da_key_type", reason);
          // The ad keys are added only after a splash load has started (status 1 or 2).
          if (getSplashLoadStatus(LauncherActivity.this) != -1) {
            report.putKey("da_code_launch", SplashManager.isCodeLaunch() ? 1 : 2)
                .putKey("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
                .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"));
          }
          report.apply("da_ui_home");
          report.putKey("da_ui_event_name", "HomeClick").apply("da_ui_activity_event");
        }
      }
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back key events are consumed here, so key dispatch does not reach onBackPressed below.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // 不响应back
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Target of delayFinish. The checks skip finish when the activity is already finishing or
   * destroyed by the time the delay ends.
   */
  private void finishDelayed() {
    Log.d(logTag, "delayFinish run");
    if (!this.isFinishing() && !this.isDestroyed()) {
      this.finish();
    }
  }

  /**
   * Listener called with the new user id after privacy agreement when no id existed yet. A
   * non-empty delivery platform forces isNav to true and stores it.
   */
  private void initTouFangPlatform(String nuserId) {
    String touFangPlatFrom = DualaidApkInfoUser.getTouFangPlatFrom(appContext);
    LogUtil.debug(logTag, "firstNUserIdGet: " + ABTestManager.getAbKeyList() + ", "
        + touFangPlatFrom);
    platformChecked = true;
    if (!TextUtils.isEmpty(touFangPlatFrom)) {
      helloPrefs.edit().putBoolean("nav", true).apply();
      isNav = true;
    }
    // CP init runs off the UI thread while nextStep is posted to the UI thread. If the 1200 ms
    // fallback from handleUserAgreePrivacy already ran nextStep, its hasNextStep guard makes this
    // call return at once.
    ThreadUtil.runOnBackground(this::initCp);
    ThreadUtil.runOnUiThread(this::nextStepAfterInit);
  }

  private void nextStepDelayed() {
    nextStep();
  }

  /**
   * Pulls both ad frequency configs; onRemoteAbConfigGet runs this on an IO thread.
   */
  private void initAdSdk() {
    NetRequestUtil util = NetRequestUtil.instance;
    util.pullAdAllFrequencyConfig(appContext);
    util.pullAdFrequencyConfig(appContext);
  }

  private void onRemoteAbConfigGet() {
    LogUtil.debug(logTag, "onRemoteAbConfigGet: " + ABTestManager.getAbKeyList());
    ThreadUtil.runOnIoThread(this::initAdSdk);
  }

  /**
   * Any Throwable from CP.init, including Errors, is caught, so the launch continues.
   */
  private void initCp() {
    try {
      CP.init(appContext);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void nextStepAfterInit() {
    nextStep();
  }

  private void nextStepAfterPermission() {
    nextStep();
  }

  /**
   * Reached from onCreate, the permission callback, the user-id listener and the delayed fallback.
   * hasNextStep makes only the first of these calls proceed.
   */
  public final void nextStep() {
    Log.d(logTag, "nextStep: hasNextStep = " + hasNextStep + ", jumpToMain = " +
        jumpToMain + ", mIsNav = " + isNav);
    if (hasNextStep) {
      return;
    }
    hasNextStep = true;
    String touFangPlatFrom = DualaidApkInfoUser.getTouFangPlatFrom(appContext);
    Log.d(logTag, "nextStep: isNav = " + isNav + ", " + touFangPlatFrom +
        ", " + (System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(appContext)));
    // The time check is skipped, leaving timeOk false and no splash ad, only when isNav is false,
    // no delivery platform is set, and a special channel or version flag is on.
    if (this.isNav || !TextUtils.isEmpty(touFangPlatFrom) || !hasSpecialPlatform(appContext)) {
      SplashManager.ensureInit();
      timeOk = SplashManager.getInstance().checkTimeIsOk(appContext,
          1, getPageName());
    }
    Log.d(logTag, "nextStep: timeIsOk = " + timeOk);

    // The onCreate event report is sent only for a plain LauncherActivity, not for
    // SubLauncherActivity.
    if (isOnlyLauncherUi(this)) {
      Intent intent = getIntent();
      String from = intent.getStringExtra("from");
      BiReport.builder().putKey("da_activity", getPageName())
          .putKey("da_time_ok", !timeOk ? 2 : 1)
          .putKey("da_from", from).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
    }
    AdNewConfigUtil.loadAdConfig();
    Intent intent = getIntent();
    String from = intent.getStringExtra("from");
    // Launches coming back from "hello" or "update" are not counted as new starts.
    if (!TextUtils.equals(from, "hello") && !TextUtils.equals(from, "update")) {
      StatisticUtil.reportStart(appContext);
      TouTiaoApiUtil.checkLaunchSelfTimes(appContext);
    }
    startLaunchFlow();
  }

  /**
   * 功能：启动流程，比较通用
   */
  public final void startLaunchFlow() {
    // Stores in "optAdStart" whether the splash path will run. On that path the version check is
    // delayed 1000 ms; otherwise it runs at once.
    final boolean splashFlow = privacyAgreed && timeOk;
    helloPrefs.edit().putBoolean("optAdStart", splashFlow).apply();
    Runnable startVersionCheck = () -> startVersionCheck();
    if (!splashFlow) {
      startVersionCheck.run();
    } else {
      ThreadUtil.runOnUiThreadDelayed(startVersionCheck, 1000);
    }
    // initAfterCreate only logs and then calls initStart.
    initAfterCreate();
  }

  /**
   * 功能:开始版本校验
   */
  private void startVersionCheck() {
    try {
      // Without an update bundle, the normal check runs through GUB and marks versionCheckStarted.
      // With a bundle, VersionCheckService is started directly and the flag stays unchanged.
      if (fromCkBundle == null) {
        startVersionCheckService();
      } else {
        //直接进行更新
        Intent intent = new Intent(hostContext, VersionCheckService.class);
        hostContext.startService(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 启动检查新版本的服务
   */
  public final void startVersionCheckService() {
    // The flag is set before starting the service, so a later startVersionCheckService2(false)
    // does not start it again.
    versionCheckStarted = true;
    GUB.startServiceForCheckNewVersion(hostContext);
  }

  /**
   * Starts the version check after the main screen was started, unless this launcher already
   * started one; force starts it in any case.
   */
  public final void startVersionCheckService2(boolean force) {
    // Example: the direct-to-main branch of initStart already started the check, so the call with
    // force false at the end of initStart does nothing.
    LogUtil.debug(logTag, "startVersionCheckService2: force = " + force + ", started = " + versionCheckStarted);
    if (force || !versionCheckStarted) {
      startVersionCheckService();
    }
  }

  /**
   * Callback target for the reward ad. A non-null ad stores the current time, and
   * startMainActivity loads the reward ad again only while getTimeSmorning() is later than this
   * stored time.
   */
  private void startMainWithReward(Intent intent, RewardAvd rewardAvd) {
    LogUtil.debug(logTag, "startMainActivity: " + rewardAvd);
    if (rewardAvd != null) {
      SpM.putLong(hostContext, "user_phone_info", "main_reward_ad_show_time",
          System.currentTimeMillis());
    }
    handleLoadAdResult(rewardAvd, intent);
  }

  private void startMainWithSplash(Intent intent, SplashAvd splashAvd) {
    handleLoadAdResult(splashAvd, intent);
  }

  /**
   * Shared end of both ad paths. It sets status 2 and, when a splash tag exists, uploads action 5
   * for a null ad or 2 for a loaded one, then launches the main screen.
   */
  public final void handleLoadAdResult(BaseAvd baseAvd, Intent intent) {
    splashLoadStatus = 2;
    Log.d(logTag, "handleLoadAdResult call: " + baseAvd + ", "
        + AdStatisticUtil.INSTANCE.getSplashTag());

    if (baseAvd == null) {
      // 这里报fail结果给开屏
      SplashManager.getInstance().setReady(false);
      if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
        AdStatisticUtil.uploadSplashAction(hostContext,
            AdStatisticUtil.AD_POSITION.MAIN, AdStatisticUtil.INSTANCE.getSplashTag(),
            5);
      }
    } else {
      if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
        AdStatisticUtil.uploadSplashAction(hostContext,
            AdStatisticUtil.AD_POSITION.MAIN, AdStatisticUtil.INSTANCE.getSplashTag(),
            2);
      }
    }
    startActivitySafely(intent);
    // Finishes only when guided is true and no update bundle is held. initStart sets guided to
    // true before calling startMainActivity, so the usual path finishes 500 ms after the launch.
    if (guided && fromCkBundle == null) {
      delayFinishDefault();
    }
  }

  /**
   * 启动主界面，必要时先加载开屏或激励广告
   */
  public final void startMainActivity() {
    // The main screen is started with NEW_TASK. "from" is always "hello" whatever the incoming
    // value, and "uid" (only when 0 or above) and a non-empty "pkgName" are copied from the
    // launching intent.
    final Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Intent intent1 = getIntent();
    if (intent1 != null) {
      String from = intent1.getStringExtra("from");
      LogUtil.debug(logTag, "startMainActivity: from = " + from);
      intent.putExtra("from", "hello");
      int uid = intent1.getIntExtra("uid", -1);
      if (uid >= 0) {
        intent.putExtra("uid", uid);
      }
      String pkg = intent1.getStringExtra("pkgName");
      LogUtil.debug(logTag, "startMainActivity: uid = " + uid + ", pkg = " + pkg);
      if (!TextUtils.isEmpty(pkg)) {
        intent.putExtra("pkgName", pkg);
      }
    }
    intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
    AdAwakeStatisticUtil.INSTANCE.checkCacheClickInfo();
    LogUtil.debug(logTag, "startMainActivity: mFromCkService = " + fromCkBundle + ", " +
        "hasNewVersion = " + hasNewVersion + ", timeIsOk = " + timeOk + ", userAgree = " + privacyAgreed);
    // While an update is pending (a bundle or hasNewVersion), the main screen is not started here;
    // the update callback's onCancel restarts the flow.
    if (fromCkBundle != null || hasNewVersion) {
      Log.d(logTag, "startMainActivity: mFromCkService has value");
    } else {
      // Reset on each call. A shown gesture page sets it again, which blocks every
      // startActivitySafely call that follows.
      jumpToGesture = false;
      if (FeatureFlags.isGesturePasswordEnabled()) {
        GesturePasswordService service = ServiceRegistry.getInstance()
            .getService("gesture_password_service", GesturePasswordService.class);
        if (service != null && service.showIfNeeded(this, getIntent(), true, 1)) {
          LogUtil.debug(logTag, "startMainActivity: jump gesture password page");
          jumpToGesture = true;
        }
      }
      // SplashManager's readiness follows timeOk for this launch.
      SplashManager.getInstance().setReady(timeOk);
      GUB.initPrivacyForAd(getApplicationContext());
      if (privacyAgreed && timeOk) {
        SplashPreloader.preload(getApplicationContext());
        Log.d(logTag, "startMainActivity: loadSplash in launcher " + splashLoadStatus);
        setContentViewHello();
        // While status is 1, a repeated call (for example initStart from onNewIntent) does not
        // start a second load. Status 2 allows a new load.
        if (splashLoadStatus != 1) {
          splashLoadStatus = 1;
          boolean loadRewardAd = false;
          if (ABTestManager.isMainRewardAdEnabled()) {
            long rewardAdTime = SpM.getLong(hostContext, "user_phone_info",
                "main_reward_ad_show_time", 0);
            // Example: a stored time of 0 (never shown) makes diff positive, so the reward ad
            // loads. Once the stored time is later than getTimeSmorning(), diff is 0 or less and
            // the splash ad is used instead.
            long smorningTime = DualaidApkInfoUser.getTimeSmorning();
            long diff = smorningTime - rewardAdTime;
            loadRewardAd = diff > 0;
            LogUtil.debug(logTag, "startMainActivity: loadRewardAd = " + loadRewardAd + ", "
                + smorningTime + ", " + rewardAdTime + ", diffTime = " + diff);
          }
          if (loadRewardAd) {
            RewardAdLoader.INSTANCE.loadRewardAd(hostContext.getApplicationContext(),
                rewardedAd -> {
                  startMainWithReward(intent, rewardedAd);
                });
          } else {
            // The bottom launch view is shown only on the splash path, above the ad area.
            if (bottomLaunchView != null) {
              bottomLaunchView.setVisibility(View.VISIBLE);
            }
            SplashLoadManager.getOrCreateInstance().loadSplash(hostContext, 1, splashAd -> {
              startMainWithSplash(intent, splashAd);
            });
          }
        }
      } else {
        // On a code launch the hello layout is shown and finishing waits 500 ms; otherwise it
        // waits 200 ms.
        if (SplashManager.isCodeLaunch()) {
          setContentViewHello();
        }
        startActivitySafely(intent);
        Log.e(logTag, "finish00012");
        if (SplashManager.isCodeLaunch()) {
          delayFinish(500);
        } else {
          delayFinish(200);
        }
      }
    }
  }

  /**
   * 延迟关闭当前页面
   *
   * @param delay 延迟毫秒数
   */
  public final void delayFinish(int delay) {
    // Each call posts its own runnable. Extra runnables do no harm because finishDelayed checks
    // the activity state first.
    Log.d(logTag, "delayFinish: " + delay);
    ThreadUtil.runOnUiThreadDelayed(this::finishDelayed, delay);
  }

  public final void delayFinishDefault() {
    delayFinish(500);
  }

  /**
   * Exceptions from startActivity are logged rather than thrown, so the caller's delayed finish
   * still runs.
   */
  public final void startActivitySafely(Intent intent) {
    if (jumpToGesture) {
      return;
    }
    try {
      startActivity(intent);
    } catch (Exception e) {
      Log.e(logTag, "call: has exception = " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * With a user id already present, the flow continues at once. Otherwise it registers listeners
   * for the id and the AB config, and schedules nextStep after 1200 ms, so the flow goes on even
   * if the id listener never fires.
   */
  public final void handleUserAgreePrivacy() {
    String nuserId = NUserHelper.getNUserId(appContext);
    Log.d(logTag, "handleUserAgreePrivacy: " + nuserId);
    if (!TextUtils.isEmpty(nuserId)) {
      onPrivacyAgreed();
      nextStep();
    } else {
      BiManager.INSTANCE.setOnRemoteAbConfigListener(this::onRemoteAbConfigGet);
      NUserHelper.INSTANCE.setNUserIdListener(this::initTouFangPlatform);
      onPrivacyAgreed();
      ThreadUtil.runOnUiThreadDelayed(this::nextStepDelayed, 1200);
    }
  }

  /**
   * Returns true when any of the four channel or version flags is on; the context is unused.
   */
  public final boolean hasSpecialPlatform(Context context) {
    boolean r = false;
    if (FeatureFlags.isLimitedChannel() || FeatureFlags.isRetainChannel()
        || FeatureFlags.isRetainVersion() || FeatureFlags.isLimitedVersion()) {
      r = true;
    }
    return r;
  }

  /**
   * Marks agreement, informs GUB, reports the event and loads the default display style. On the
   * main path, initStart later replaces displayStyle with the global_config value.
   */
  public final void onPrivacyAgreed() {
    privacyAgreed = true;
    GUB.agreePrivacy(hostContext.getApplicationContext());
    BiReport.builder().putKey("da_activity", getPageName())
        .putKey("da_time_ok", !timeOk ? 2 : 1)
        .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
    displayStyle = GlobalConfig.getDefaultStyle(hostContext);
  }

  /**
   * 创建后继续启动流程
   */
  public final void initAfterCreate() {
    com.bravorio.fsds.util.LogUtil.info(logTag, "onCreateMethod: ");
    initStart();
  }

  /**
   * 初始化代理类
   */
  public final void initProxy() {
    // The registry may hold no startup proxy. Exceptions are logged so onCreate continues.
    try {
      StartupProxy startupProxy = ServiceRegistry.getInstance().getService("startup", StartupProxy.class);
      if (startupProxy == null) {
        return;
      }
      startupProxy.start();
    } catch (Exception e) {
      Log.e(logTag, "initProxy:" + e.getMessage());
    }
  }

  /**
   * 功能:新用户的欢迎页面加载
   */
  public final boolean initStart() {
    // When isNav is false this runs the first-run navigation branch and usually returns inside it.
    // A direct-to-main run falls through to the main path below with isNav already stored as true.
    LogUtil.debug(logTag, "mIsNav = " + isNav);
    if (!isNav) {
      if (privacyAgreed) {
        // Removing queued messages first leaves at most one pending message 0 after repeated
        // calls.
        uiHandler.removeMessages(0);
        Message message = uiHandler.obtainMessage(0);
        uiHandler.sendMessageDelayed(message, 100);
      }
      // 删除游戏中心资源目录
      String gameResDir = getGameResDir();
      // Deletes the game center resource directory on the first-run path when it exists.
      if (gameResDir != null && new File(gameResDir).exists()) {
        deleteRecursively(new File(gameResDir));
      }
      guided = helloPrefs.getBoolean("guide_viewed", false);
      LogUtil.debug(logTag, "initStart: mGuided = " + guided);
      if (!guided) {
        FirstLaunchHelper.getInstance().init(hostContext);
      }
      isDefaultStyle = (displayStyle == 7);
      Intent intent = new Intent();
      // Opens the navigation screen unless the app is multi-app or a direct-to-main flag is on. In
      // that case the version code is saved, the version check starts, and nav is stored as true.
      if (!DualaidApkInfoUser.isMultiApp()
          && !FeatureFlags.isMainFirstChannel() && !FeatureFlags.isDirectMainChannel()
          && !FeatureFlags.isDirectMainVersion()) {
        intent.setClassName(this, NavigationActivity.class.getName());
      } else {
        intent.setClassName(this, MainActivity.class.getName());
        SpUtils.saveVersionCode(hostContext);
        startVersionCheckService();
        helloPrefs.edit().putBoolean("nav", true).apply();
        isNav = true;
        jumpToMain = true;
      }
      intent.setPackage(this.getPackageName());
      intent.putExtra("defDisplayStyle", displayStyle);
      LogUtil.debug(logTag, "enter Nav2");
      if (!jumpToMain) {
        startActivity(intent);
      }
      deleteAdCache();
      // navDone is static, so other instances in the same process see it and the handler's message
      // 0 skips its service start.
      navDone = true;
      if (privacyAgreed) {
        Intent intent2 = new Intent("com.galtenor.kxqp.action.init");
        intent2.setComponent(
            new ComponentName(hostContext.getPackageName(), SmtServService.class.getName()));
        intent2.putExtra("defDisplayStyle", displayStyle);
        ActivityIconHelper.startServiceCompat(hostContext, intent2);
      }
      // After launching navigation the launcher finishes and returns; the main path below runs
      // only when jumpToMain is set.
      if (!jumpToMain) {
        Log.e(logTag, "finish00011");
        finish();
        return true;
      }
    }
    // Main path: it records the platform type, loads the display styles, then opens the main
    // screen.
    guided = helloPrefs.getBoolean("guide_viewed", false);
    LogUtil.debug(logTag, "initStart: mGuided = " + guided);
    int type = GUB.getPlatformType();
    int oldType = platformPrefs.getInt("ptype", -1);
    //游戏中心是否是第一次运行 true=第一次
    boolean firstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
    LogUtil.debug(logTag, "initStart: mFirstStart = " + firstStart);
    //1、没有记录过type，或记录的type与当前的不一致
    if (oldType == -1 || (oldType > 0 && type != oldType)) {
      guided = false;
      helloPrefs.edit().remove("guide_viewed").apply();
      extractInfoPrefs.edit().remove("gameCenterFirstStart").apply();
    }
    // 2、旧的ptype记录不存在或者和当前的Ptype不一致
    if (oldType < 0 || type != oldType) {
      // commit writes synchronously, so the new type is stored before the flow continues.
      platformPrefs.edit().putInt("ptype", type).commit();
    }
    LogUtil.debug(logTag, "initStart: mGuided = " + guided);
    // guided is forced to true right after any reset; the reset only clears the stored preference
    // keys.
    guided = true;
    // Read from preferences and -1 when absent, replacing any value set by onPrivacyAgreed.
    displayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
    fallbackDisplayStyle = globalConfigPrefs.getInt("defDisplayStyle2", fallbackDisplayStyle);
    DisplayStyleUtil.setStyle(fallbackDisplayStyle);
    String abtype = globalConfigPrefs.getString("abTestType", null);
    Log.d(logTag, "initStart: abtype = " + abtype);
    // abTestType is written only when absent, from the style of that first run.
    if (abtype == null) {
      globalConfigPrefs.edit().putString("abTestType", GlobalConfig.getDefKey(displayStyle))
          .apply();
    }
    // Read only for the log line below.
    int mainVersion = platformPrefs.getInt("new_main_version", -1);
    LogUtil.debug(logTag, "startMain>>>1 : " + mainVersion);
    startMainActivity();
    // force is false, so no second check starts when this instance already started one.
    startVersionCheckService2(false);
    return true;
  }

  /**
   * 功能:删除广告缓存
   */
  public final void deleteAdCache() {
    // The ad config file sits under the app root directory; it is deleted only when it exists as a
    // regular file.
    String gameResDir = GUB.getAppRootDir(this);
    File adFile = new File(gameResDir, "game_res/adverinfo.cfg");
    if (adFile.exists() && adFile.isFile()) {
      adFile.delete();
    }
  }

  /**
   * 功能:递归删除文件夹
   */
  public void deleteRecursively(File file) {
    // Regular files are deleted directly; for anything else the method recurses into each child.
    if (file.isFile()) {
      file.delete();
      return;
    }
    // 递归删除目录中的子目录下
    File[] files = file.listFiles();
    // listFiles returns null for an unreadable path or a non-directory, and that case is skipped.
    if (files != null) {
      for (File childFile : files) {
        deleteRecursively(childFile);
      }
    }
  }

  /**
   * 发送关闭欢迎页面的广播
   */
  public void finishSelfWithBroadCast(Context context) {
    // Sends the action finishReceiver listens for. Each registered LauncherActivity instance then
    // finishes itself, subject to its exact-class check.
    Log.d(logTag, "finishSelfWithBroadCast: ");
    context.sendBroadcast(new Intent(context.getPackageName() + "action.finish.hello"));
  }

  /**
   * 底部启动视图
   */
  public final void findBottomLaunchView() {
    // findViewById returns null when the current layout has no such view.
    bottomLaunchView = findViewById(com.bravorio.version.R.id.rl_bottom_launch);
  }

  /**
   * 功能:获取游戏中心资源目录
   */
  public String getGameResDir() {
    // The fragments are joined in array order into one relative path with a leading slash, which
    // is then appended to a storage root.
    String gameResDir = "";
    String[] dirs = {
        "/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"
    };
    for (String dir : dirs) {
      gameResDir = gameResDir + dir;
    }
    String sdDir = null;
    // Uses the external storage root when it is mounted; otherwise it falls back to the app's data
    // directory.
    boolean sdCardExist =
        Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    // 判断sd卡是否存在
    if (sdCardExist) {
      // 获取根目录
      sdDir = Environment.getExternalStorageDirectory().toString() + gameResDir;
    }
    if (TextUtils.isEmpty(sdDir)) {
      String sdDirApk = this.getApplicationInfo().dataDir + gameResDir;
      sdDir = sdDirApk;
    }
    return sdDir;
  }

  public final boolean isOnlyLauncherUi(Activity activity) {
    // True only for an exact LauncherActivity, not for SubLauncherActivity or other activities.
    boolean isOnlyLauncher = !(activity instanceof SubLauncherActivity)
        && activity instanceof LauncherActivity;
    Log.d(logTag, "isOnlyLauncherUI: " + isOnlyLauncher);
    return isOnlyLauncher;
  }

  /**
   * 功能:检测系统剩余空间是否满足条件
   */
  public final boolean isLowMemory() {
    // Any exception leaves the result false, so the launch goes on as if space were sufficient.
    boolean lowMemory = false;
    try {
      // 取得/data分区剩余空间
      StatFs stat = new StatFs("/data");
      stat.restat("/data");
      long availableBlocks = stat.getAvailableBlocksLong();
      long blockSize = stat.getBlockSizeLong();
      // Example: 10,000 free blocks of 4096 bytes is 40,960,000 bytes, about 39 MB. That is below
      // the 52,428,800-byte (50 MB) threshold, so the result is low.
      long availableSpare = availableBlocks * blockSize;
      LogUtil.debug(logTag, "Memory:" + availableSpare / 1024 / 1024 + "M");
      if (availableSpare < memoryThreshold) {
        lowMemory = true;
      }
    } catch (Exception e) {
      LogUtil.debug(logTag, "checkMemory" + e.getMessage());
    }
    return lowMemory;
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(logTag, "onResume: ");
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.debug(logTag, "onDestroy: ");
    // Dismisses the dialog so it does not outlive the activity window.
    if (agreementDialog != null) {
      agreementDialog.dismiss();
    }
    // Clears "add_game" each time the launcher is destroyed.
    helloPrefs.edit().putString("add_game", "").apply();
    // Each unregister is wrapped separately, so a failure for one receiver does not stop the
    // others.
    try {
      if (closeDialogReceiver != null) {
        unregisterReceiver(closeDialogReceiver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (extraReceiver != null) {
        unregisterReceiver(extraReceiver);
        extraReceiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Stops the countdown ticks so the handler cannot call initStart after destroy.
    uiHandler.removeMessages(20);
    // receiverRegistered is static. Unregistering is tried only while it is true, and then the
    // flag is cleared.
    if (finishReceiver != null && receiverRegistered) {
      try {
        unregisterReceiver(finishReceiver);
      } catch (Exception e) {
      }
      receiverRegistered = false;
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String nuserId = NUserHelper.getNUserId(hostContext);
    LogUtil.debug(logTag, "onNewIntent: " + intent + ", timeIsOk = " +
        timeOk + ", " + nuserId);
    // Reruns initStart for a new intent only when isNav is true, the privacy helper allows a
    // start, and a user id exists.
    if (isNav && PrivacyDialogHelper.canStart(this) && !TextUtils.isEmpty(nuserId)) {
      initStart();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(logTag, "onPause: " + splashLoadStatus);
    // Pause reports are sent only after a splash load has started.
    if (splashLoadStatus == 1 || splashLoadStatus == 2) {
      BiReport.builder().putKey("da_activity", getPageName())
          .putKey("da_splash_load_status", splashLoadStatus)
          .putKey("da_code_launch", SplashManager.isCodeLaunch() ? 1 : 2)
          .apply("da_ui_pause");
      BiReport.builder().putKey("da_activity", getPageName())
          .putKey("da_splash_load_status", splashLoadStatus)
          .putKey("da_code_launch", SplashManager.isCodeLaunch() ? 1 : 2)
          .putKey("da_ui_event_name", "onPause").apply("da_ui_activity_event");
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    LogUtil.debug(logTag, "onRequestPermissionsResult");
    // Only the first result is checked. The shared callback is one-shot and cleared after use. A
    // denial also goes to PermissionResultHandler with the full arrays.
    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (ListenerHelper.permissionCallback != null) {
        ListenerHelper.permissionCallback.onGranted();
        ListenerHelper.permissionCallback = null;
      }
    } else {
      if (ListenerHelper.permissionCallback != null) {
        ListenerHelper.permissionCallback.onDenied();
        ListenerHelper.permissionCallback = null;
      }
      PermissionResultHandler.handlePermissionResult(hostContext, permissions, grantResults, requestCode);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Intent intent = getIntent();
    String nuserId = NUserHelper.getNUserId(hostContext);
    LogUtil.debug(logTag, "onWindowFocusChanged: " + intent + ", timeIsOk = " +
        timeOk + ", " + nuserId);
    // Nothing happens until a user id exists. Then a null intent with timeOk false finishes the
    // screen, and otherwise finishNavActivity may close the navigation screen.
    if (!TextUtils.isEmpty(nuserId)) {
      if (intent == null) {
        if (!timeOk) {
          Log.e(logTag, "finish00017");
          finish();
        }
      } else {
        finishNavActivity(intent);
      }
    }
  }

  /**
   * A non-empty "from" extra sends the package name followed by "action.finish.self"; without it
   * nothing is sent.
   */
  public final void finishNavActivity(Intent intent) {
    String from = null;
    try {
      from = intent.getStringExtra("from");
      LogUtil.debug(logTag, "finishNavActivity: hello = " + from);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(from)) {
      Intent intentIncoming = new Intent(hostContext.getPackageName() + "action.finish.self");
      hostContext.sendBroadcast(intentIncoming);
    }
  }

  @Override
  public void finish() {
    LogUtil.debug(logTag, "finish: " + guided);
    super.finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    Log.d(logTag, "onBackPressed: ");
    BiReport.builder().putKey("da_activity", getPageName())
        .putKey("da_ui_event_name", "onBackPressed")
        .apply("da_ui_activity_event");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the flag is already in effect while the base class's onCreate
    // runs.
    applyStatusBarOnCreate = false;
    super.onCreate(savedInstanceState);
    hostContext = this;
    appContext = getApplicationContext();
    // The platform, extractInfo and version-record stores are opened with MODE_MULTI_PROCESS;
    // global_config and hello are private.
    platformPrefs = this.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
    extractInfoPrefs = this.getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS);
    globalConfigPrefs = this.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    helloPrefs = this.getSharedPreferences("hello", Context.MODE_PRIVATE);
    SharedPreferences recordVersions = this.getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS);
    initProxy();
    if (closeDialogReceiver == null) {
      closeDialogReceiver = new CloseDialogReceiver();
    }
    // Registered on each onCreate; the null check above reuses the receiver instance for this
    // activity.
    registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    Intent intent = getIntent();
    String from = null;
    if (intent != null) {
      from = intent.getStringExtra("from");
      Log.d(logTag, "onCreate: from = " + from);
      // The update bundle is taken only from "update" launches. It is static, so it stays set
      // until onCancel clears it.
      if (TextUtils.equals(from, "update")) {
        fromCkBundle = intent.getBundleExtra("fromCkService");
      }
    }
    int localVersionCode = CkServiceManager.getInstance(hostContext).getLocalVersionCode();
    Log.d(logTag, "onCreate: localVersionCode = " + localVersionCode);
    // The key includes the version code; for example, code 120 reads "hasNewVersion_120".
    hasNewVersion = recordVersions.getBoolean("hasNewVersion_" + localVersionCode, false);
    // A held update bundle combined with a launch from "hello" finishes at once without setting a
    // layout.
    if (fromCkBundle != null && TextUtils.equals(from, "hello")) {
      LogUtil.debug(logTag, "onCreate: from nav finish");
      Log.e(logTag, "finish00010");
      finish();
      return;
    }
    LogUtil.debug(logTag, "onCreate: fromCkService = " + fromCkBundle + ", " + hasNewVersion);
    // Update flow: handleUpdate runs between setHandling(true) and setHandling(false). onCancel
    // clears the update state and opens the main screen or reruns initStart; onDismiss finishes.
    if (fromCkBundle != null) {
      setContentViewHello();
      CkServiceManager.getInstance(hostContext).setHandling(true);
      CkServiceManager.getInstance(hostContext).handleUpdate(hostContext, fromCkBundle);
      CkServiceManager.getInstance(hostContext).setHandling(false);
      CkServiceManager.getInstance(hostContext).setUpdateCallback(new CkServiceManager.UpdateCallback() {
        @Override
        public void onCancel() {
          fromCkBundle = null;
          hasNewVersion = false;
          if (FeatureFlags.skipGuideAfterUpdate()) {
            guided = true;//导航页面已显示过
            launchMainStatic(LauncherActivity.this);
          } else {
            launchNavFlowStatic(LauncherActivity.this);
          }
        }

        @Override
        public void onDismiss() {
          Log.d(logTag, "onClickRight: finish");
          finish();
        }
      });
    }
    // When space is low, only the dialog is shown: no finish receiver, no privacy flow and no
    // nextStep. Its button finishes the screen.
    if (isLowMemory()) {
      // 不满足空间要求直接提示
      showLowMemoryDialog(hostContext.getString(com.bravorio.version.R.string.low_memory),
          hostContext.getString(com.bravorio.version.R.string.dialog_i_know));
    } else {
      //游戏中心是否为第一次启动
      gameCenterFirst = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
      LogUtil.debug(logTag, "onCreate: " + gameCenterFirst);
      LogUtil.debug(logTag, "onCreate: defValue=" + true);
      DualaidApkInfoUser.isMultiApp();
      // 是否隐藏hello
      isNav = helloPrefs.getBoolean("nav", true);
      privacyAgreed = GUB.isUserAgree(hostContext);
      LogUtil.debug(logTag, "onCreate: userAgree = " + privacyAgreed + ", mIsNav = " + isNav);

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(hostContext.getPackageName() + "action.finish.hello");
      // The finish broadcast comes only from this app, so the receiver is not exported (Android
      // 13 and later take the flag, and require it from Android 14 on).
      if (Build.VERSION.SDK_INT >= 33) {
        hostContext.registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        hostContext.registerReceiver(finishReceiver, intentFilter);
      }
      // Static flag read by onDestroy to decide whether to unregister finishReceiver.
      receiverRegistered = true;
      LogUtil.debug(logTag, "onCreate: nav = " + isNav + ", userAgree = " + privacyAgreed);
      // Shows the welcome layout and agreement when navigation or agreement is missing. Otherwise,
      // if a permission request is pending, it shows the layout and waits for the callback; if
      // not, it continues at once.
      if (!isNav || !privacyAgreed) {
        showHelloAndAgreement();
      } else if (PermissionHelper.requestIfNeeded(hostContext, () -> {
        nextStepAfterPermission();
      })) {
        setContentViewHello();
      } else {
        nextStep();
      }
    }
  }


  /**
   * 功能:显示欢迎界面和用户协议
   */
  public final void showHelloAndAgreement() {
    //第一步显示开屏界面
    setContentViewHello();
    //第二步显示隐私权政策对话框
    showAgreementDialog();
  }

  /**
   * 功能:显示隐私权政策的对话框
   */
  public final void showAgreementDialog() {
    // Each call creates a new helper and replaces the field, which onDestroy dismisses.
    agreementDialog = new PrivacyDialogHelper();
    agreementDialog.showPrivacyDialog(hostContext, new PrivacyDialogHelper.DialogListener() {
      @Override
      public void onAgree() {
        handleAgreePrivacyStatic(LauncherActivity.this);
        // The click is reported after the agreement has been handled.
        PrivacyDialogHelper.reportEvent(getContext(LauncherActivity.this), "同意并继续按钮的点击次数", 84000, 1);
      }

      @Override
      public void onDisagree() {
        // For any of the listed flags, declining opens a retain dialog as a second chance;
        // declining that dialog finishes. Without these flags, declining finishes at once.
        if (FeatureFlags.isDirectMainChannel() || FeatureFlags.isDirectMainVersion()
            || FeatureFlags.isGesturePasswordEnabled()
            || FeatureFlags.isRetainChannel() || FeatureFlags.isRetainVersion()
            || FeatureFlags.isMainFirstChannel()) {
          getAgreementDialog(LauncherActivity.this).showRetainDialog(getContext(LauncherActivity.this),
             new PrivacyDialogHelper.DialogListener() {
                @Override
                public void onAgree() {
                  handleAgreePrivacyStatic(LauncherActivity.this);
                }

                @Override
                public void onDisagree() {
                  Log.d(logTag, "onLeftClick: finish");
                  finish();
                }
              });
        } else {
          Log.d(logTag, "onLeftClick: finish");
          finish();
        }
      }
    }, LauncherActivity::ignoreBackKey);
  }

  /**
   * 功能:设置欢迎界面
   */
  public final void setContentViewHello() {
    // Logs the literal text "null".
    Log.d(logTag, "setContentViewHello: " + null);
    try {
      // Exceptions from setFullScreenFlags are ignored so the layout is still set.
      setFullScreenFlags();
    } catch (Exception e) {
    }
    super.setTransparentStatusBar(true);
    // The hello layout is set before findBottomLaunchView looks up its bottom view.
    setContentView(com.bravorio.version.R.layout.activity_hello);
    findBottomLaunchView();
  }

  /**
   * 加入全屏flags
   */
  public final void setFullScreenFlags() {
    // The FULLSCREEN window flag is cleared; full screen is then applied through system UI flags
    // below.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Window window = getWindow();
    if (Build.VERSION.SDK_INT >= 28) {
      // Android p 支持异形屏的操作
      WindowManager.LayoutParams attributes = window.getAttributes();
      try {
        // The cutout mode field is set by reflection on Android 9 and later. Failures are printed
        // and the window keeps its previous mode.
        Field layoutInDisplayCutoutModeField = attributes.getClass()
            .getDeclaredField("layoutInDisplayCutoutMode");
        layoutInDisplayCutoutModeField.setAccessible(true);
        int layoutInDisplayCutoutMode = 1;
        layoutInDisplayCutoutModeField.set(attributes, layoutInDisplayCutoutMode);
        window.setAttributes(attributes);
      } catch (Exception e) {
        //NoSuchFieldException IllegalAccessException
        e.printStackTrace();
      }
    }
    ((ViewGroup) getWindow().getDecorView())
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    // A transparent status bar lets the full-screen layout show behind it.
    getWindow().setStatusBarColor(Color.TRANSPARENT);
  }

  /**
   * 功能:检测空间不足时显示提示对话框
   */
  public final void showLowMemoryDialog(String message, String action) {
    // At most one low-space dialog shows at a time.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      return;
    }
    // The dialog cannot be cancelled, so only its right button, which dismisses it and finishes
    // the activity, closes it.
    loadingDialog = DialogUtil.createDialog(hostContext, message, true, "",
        action, new DialogUtil.DialogCallback() {
          @Override
          public void onLeftClick(Dialog dialog) {
          }

          @Override
          public void onRightClick(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
              Log.e(logTag, "finish00030");
              finish();
            }
          }
        });
    if (loadingDialog != null) {
      loadingDialog.setCancelable(false);
    }
    if (loadingDialog != null && !loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

}

/*
 * Decides whether a splash ad may be shown at a screen position, and turns each ad SDK lifecycle
 * event into analytics reports. checkTimeIsOk is the gate run before loading. It skips VIP, paying
 * and subscribed users, then applies stored per-position intervals, a global minimum gap since the
 * last splash and a few extra checks, and reports the start and the outcome. handleSplashStatistic
 * then takes one event at a time: request, fill, fail, timeout, show, click or exposure. It sends
 * BI reports, a platform report and a generic event 163. One shared instance holds the per-load
 * state, which reset and release clear: requested and filled platforms, the first-fill flag, the
 * click count and the exposure flag. A show event creates the uniqueId that later reports carry
 * and arms a two-second timer, which a later exposure event cancels.
 */
package app.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.JsonBuilder2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoApiUtil;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.FeatureFlags;
import com.bravorio.fsds.account.VipUtil;
import startup.TrackerTask;
import com.bravorio.fsds.account.AdTimeUtil;
import com.bravorio.fsds.ads.banner.ShareUtil;
import com.bravorio.fsds.ads.banner.Md5Util;
import com.bravorio.fsds.common.SpUtil;
import com.bravorio.fsds.pay.ali.PayUtil;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.version.AppInfo;

import app.abtest.ABTestManager;
import adfield.AdFieldUtil;
import adlog.AdLogReporter;
import admodel.AdItem;
import adreport.AdReportSender;
import app.config.GlobalConfig;
import netrequest.NetRequestUtil;
import phoneinfo.PhoneInfoUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开屏广告管理类
 */
public class SplashManager {

    /**
     * The single shared manager handed out by getInstance. Because it is shared, the per-load
     * fields below carry over between splash screens until reset or release clears them.
     */
    public static SplashManager instance;

    /**
     * Stored for the screen that shows the splash and returned by getCallback. release sets it to
     * null, and no method in this class calls onComplete.
     */
    public SplashCallback callback;

    /**
     * A click is reported only while this is 0. The first click of a load raises it to 1, where it
     * stays until reset sets it back to 0.
     */
    public int adClickCount = 0;

    /**
     * Makes "广告平台填充" go out once per load, on the first fill event from any platform. reset clears
     * it.
     */
    public boolean firstFillReported = false;

    /**
     * Platforms whose first request event already produced a "广告平台开始拉取" report in this load. Keys
     * are adPlat values and only their presence is checked.
     */
    public final Map<Integer, Boolean> requestedPlats = new HashMap<>();

    /**
     * Works like requestedPlats but for fill events, so each platform adds at most one "全部广告平台填充"
     * report per load.
     */
    public final Map<Integer, Boolean> filledPlats = new HashMap<>();

    /**
     * Two-second timer armed after a show event from a platform below 1000. An exposure event
     * (1006), a newer show or release cancels it.
     */
    public CountDownTimer timeoutTimer;

    /**
     * Set by the exposure event 1006 and cleared only by reset. The show-fail timer reports a
     * failure only while this is false.
     */
    public boolean showCallbackDone = false;

    /**
     * Read from the stored "first_ad_show_4" flag on each exposure event and copied into the
     * first-click report. A click is therefore tagged with the value from the latest exposure.
     */
    public boolean firstShow;

    /**
     * Counts request events since the last reset. It is only written to the log.
     */
    public int loadCount = 0;

    /**
     * Launch stage that tags reports as cold or hot start. It starts at 0, addLaunchStatus raises
     * it to at most 2, and values 0 and 1 both mean cold.
     */
    public static int launchStatus;

    /**
     * Raised by one on every ensureInit call and never lowered in this class.
     */
    public static int launchCounter;

    /** Price of the splash ad picked for showing by the last parallel load. */
    public static int bestPrice;

    public final int baseStatus = 1;

    /**
     * Read and written only through setReady and isReady; release sets it back to false.
     */
    public boolean ready = false;

    /**
     * Set on each show event to the device aid, an underscore and the current millisecond time.
     * buildBaseReport and the fail, click, exposure and self-render reports copy it, so a show and
     * what follows it share one id. It is null until the first show.
     */
    public String uniqueId;

    /**
     * Single-method callback registered by the splash screen; this class only stores it and hands
     * it back.
     */
    public interface SplashCallback {
        void onComplete();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Increments only while launchStatus is at most 1, so repeated calls go 0 → 1 → 2 and then
     * stay at 2. The second call is the one that makes isColdStart return false.
     */
    public static void addLaunchStatus() {
        Log.d("SplashManager", "addLauchStatus: " + launchStatus);
        if (launchStatus <= 1 && launchStatus < 5) {
            launchStatus++;
        }
    }

    /**
     * 是否冷启动
     *
     * @return true表示冷启动
     */
    public static boolean isColdStart() {
        // Both 0 (before any addLaunchStatus call) and 1 count as a cold start.
        return launchStatus <= 1;
    }

    /**
     * Creates the shared instance if needed and counts one launch flow of this process.
     */
    public static void ensureInit() {
        getInstance();
        launchCounter++;
    }

    /**
     * 是否代码冷启动: true while the process is in its first launch flow (no flow, or only one,
     * counted by `ensureInit`).
     */
    public static boolean isCodeLaunch() {
        return launchCounter <= 1;
    }

    /**
     * Whether the main screen (position 1) may show a splash ad now. The frequency rules of
     * `checkTimeIsOk` decide; VIP, paying and subscribed users never get one.
     */
    public boolean shouldShowSplash(Context context) {
        // Passes the caller's simple class name as the da_activity value of the frequency-control
        // reports.
        return checkTimeIsOk(context, 1, context.getClass().getSimpleName());
    }

    /**
     * Drops the callback, stops a pending show-failure timer and clears the per-load state when
     * the screen that owns the splash goes away.
     */
    public void release() {
        // Cancelling here keeps a pending timer from reporting a show failure after the owning
        // screen is gone.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        callback = null;
        ready = false;
        // reset clears the maps and per-load flags but leaves uniqueId and firstShow as they were.
        reset();
    }

    /**
     * 获取开屏广告管理类实例
     */
    public static SplashManager getInstance() {
        // The second null check inside the class lock stops a thread that waited on the lock from
        // replacing an instance another thread has just created. Later calls return the existing
        // instance without locking.
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置回调接口
     *
     * @param callback 回调接口
     */
    public void setCallback(SplashCallback callback) {
        this.callback = callback;
        Log.d("SplashManager", "setCallBackForUser: " + callback);
    }

    /**
     * 获取回调接口
     *
     * @return 回调接口
     */
    public SplashCallback getCallback() {
        return callback;
    }

    /**
     * Returns whether a splash may show at position source. It sends a "频控判断开始" report and, except
     * in the KV3 branch, one outcome report with its reason. The result is false for VIP, paying
     * or subscribed users, for KV3 users more than three days past their new-user time, when
     * checkOldManAtPosition refuses, when position 5 has never launched the dual app, when
     * AdTimeUtil refuses, or when the minimum gap since the last splash of any position has not
     * passed.
     */
    public boolean checkTimeIsOk(Context context, int source, String from) {

        LogUtil.log("SplashManager", "getTimeIsOk: " + "position = " + source);
        // The pay state is reset for the main screen before PayUtil.isPaying is read below, so
        // that check sees the fresh state.
        if (source == 1) {
            PayUtil.resetPayState();
        }
        long diffTime;
        boolean timeIsOk = false;
        BiReport.builder()
                .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(source))
                .putKey("da_ad_type_new", "开屏广告")
                .putKey("da_ad_pull_status", "频控判断开始")
                .putKey("da_activity", from)
                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .apply("da_ad_event_show");
        int miniTime = 0;
        // Users who are VIP, paying or subscribed skip every stored-interval read and go straight
        // to the "VIP用户" failure report.
        if (!VipUtil.isVip(context) && !PayUtil.isPaying(context) && !VipUtil.isSubscribed(context)) {
            SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            SharedPreferences spTime = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
            // Both per-position settings live under a prefix built by InitFactory in the
            // "adSwitcher" store. A missing key reads as 0.
            String keyPre = InitFactory.getPref("sl", source);

            int timeInteral = sp.getInt(keyPre + "time", 0);
            miniTime = sp.getInt(keyPre + "minInterTime", 0);
            long nowTime = System.currentTimeMillis();
            // The key comes from getLastTimeKey, which every position except 4 and 5 shares. A
            // missing value reads as 0.
            long lastTime = spTime.getLong(getLastTimeKey(source), 0);
            // Math.abs keeps the gap positive even if the clock moved backwards. Here diffTime is
            // only logged before it is overwritten below.
            diffTime = Math.abs(nowTime - lastTime) / 1000;
            LogUtil.log("SplashManager", "getTimeIsOk: " + "ti = " + timeInteral + "s , "
                    + "diffTime = " + diffTime + "s"
                    + ", lastTime = " + lastTime + ", "
                    + "min = " + miniTime + "s");
            // KV3 用户在新用户时间满3天后不展示
            if (ABTestManager.isKvLevel3Enabled() && (nowTime - GlobalConfig.getNewUserTime(context) > 3 * 24 * 60 * 60 * 1000L)) {
                // Three days is 259,200,000 ms. Past that, KV3 users keep timeIsOk false, and this
                // branch sends no failure report.
                Log.d("SplashManager", "getTimeIsOk: KV3 after 3 day");
            } else {
                // The time config is refreshed before isTimeOk so the check uses the current
                // settings for this position.
                AdTimeUtil.refreshTimeConfig(context, source);
                timeIsOk = AdTimeUtil.isTimeOk(context, timeInteral, lastTime, miniTime, source);
                // Positions 4 and 5 are looked up under other ids for this check; every other
                // position is passed as is.
                boolean signal = ShareUtil.checkOldManAtPosition(context, source == 4 ? 8
                        : source == 5 ? 13 : source);
                Log.d("SplashManager", "getTimeIsOk: checkOldMan = " + signal + ", timeIsOk = " + timeIsOk);
                if (!signal) {
                    timeIsOk = false;
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(source))
                            .putKey("da_ad_type_new", "开屏广告")
                            .putKey("da_ad_pull_status", "频控不满足")
                            .putKey("da_activity", from)
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_time_not_ok_reason", "新用户")
                            .apply("da_ad_event_show");
                } else {
                    // Position 5 goes on to the interval checks only once the dual app has been
                    // launched successfully; every other position always goes on.
                    if (source != 5 || DualaidApkInfoUser.isLaunchAppSuccess(context)) {
                        int flag = 0;
                        if (timeIsOk) {
                            // Second gate: the gap since the last splash shown at any position, as
                            // recorded by AdFieldUtil. For example, with miniTime 30 s and a show
                            // 10 s ago, 10 < 30 makes timeIsOk false with flag 1. Position 8 is
                            // exempt.
                            long lastShow = AdFieldUtil.INSTANCE.getLastShowTime();
                            diffTime = Math.abs(System.currentTimeMillis() - lastShow) / 1000;
                            LogUtil.log("SplashManager", "getTimeIsOk: otherDiffTime = " + diffTime + "s, lastShow = " + lastShow);
                            if (source != 8 && diffTime < miniTime) {
                                timeIsOk = false;
                                flag = 1;
                            }
                        } else {
                            // When AdTimeUtil already refused, diffTime is set to 0 only for the
                            // log line.
                            diffTime = 0;
                        }
                        LogUtil.log("SplashManager", "getTimeIsOk: " + "diffTime = " + diffTime + "s(" + diffTime + "), "
                                + "timeIsOk = "
                                + timeIsOk + ", "
                                + "miniTime = "
                                + miniTime + "s");

                        LogUtil.log("SplashManager", "getTimeIsOk: end timeIsOk = " + timeIsOk);
                        if (timeIsOk) {
                            BiReport.builder()
                                    .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(source))
                                    .putKey("da_ad_type_new", "开屏广告")
                                    .putKey("da_ad_pull_status", "频控满足")
                                    .putKey("da_activity", from)
                                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                                    .apply("da_ad_event_show");
                        } else {
                            // flag 1 marks a minimum-gap failure ("最小间隔时间未到"); flag 0 means
                            // AdTimeUtil refused ("频控时间未到").
                            BiReport.builder()
                                    .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(source))
                                    .putKey("da_ad_type_new", "开屏广告")
                                    .putKey("da_ad_pull_status", "频控不满足")
                                    .putKey("da_activity", from)
                                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                                    .putKey("da_ad_time_not_ok_reason", flag != 0 ? "最小间隔时间未到" : "频控时间未到")
                                    .apply("da_ad_event_show");
                        }
                    } else {
                        timeIsOk = false;
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(source))
                                .putKey("da_ad_type_new", "开屏广告")
                                .putKey("da_ad_pull_status", "频控不满足")
                                .putKey("da_activity", from)
                                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_time_not_ok_reason", "未启动过双开应用")
                                .apply("da_ad_event_show");
                    }
                }
            }
        } else {
            timeIsOk = false;
            BiReport.builder()
                    .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(source))
                    .putKey("da_ad_type_new", "开屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_activity", from)
                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "VIP用户")
                    .apply("da_ad_event_show");
            return timeIsOk;
        }

        return timeIsOk;
    }

    /**
     * Stored last-show key: position 5 and position 4 each have their own key, and every other
     * position, including 1, 2 and 3, shares "lasttime".
     */
    public final String getLastTimeKey(int position) {
        String key = "lasttime";
        switch (position) {
            case 5:
                key = "switch_lasttime";
                break;
            case 4:
                key = "home_lasttime";
                break;
        }
        return key;
    }

    /**
     * A null item is ignored. A "关闭广告" event is also recorded in AdFieldUtil as "点击关闭" under
     * "splash_<position>" before the BI click report goes out.
     */
    public void reportAdClick(AdItem adItem, String eventName) {
        if (adItem == null) {
            return;
        }
        if (TextUtils.equals(eventName, "关闭广告")) {
            AdFieldUtil.INSTANCE.recordClick("splash_" + adItem.getPosition(), "点击关闭");
        }
        BiReport biReport = buildBaseReport(adItem);
        biReport.putKey("da_pull_status", eventName);
        biReport.apply("da_ad_event_click");
    }

    /**
     * params must be non-null. Any present has_deeplink_click or load_deeplink_click value must be
     * integer text, or Integer.parseInt throws. Absent entries and an empty pkgName are left out
     * of the report.
     */
    public void reportDeeplinkLeave(AdItem adItem, Map<String, Object> params, boolean fullyCovered) {
        if (adItem == null) {
            return;
        }
        BiReport biReport = buildBaseReport(adItem);
        if (fullyCovered) {
            biReport.putKey("da_pull_status", "deeplink离开app完全遮盖");
        } else {
            biReport.putKey("da_pull_status", "deeplink离开app");
        }
        Object materialObj = params.get("material_type");
        if (materialObj != null) {
            biReport.putKey("da_ad_material_type", String.valueOf(materialObj));
        }
        Object pkgNameObj = params.get("pkgName");
        if (pkgNameObj != null) {
            String pkg = String.valueOf(pkgNameObj);
            if (!TextUtils.isEmpty(pkg)) {
                biReport.putKey("da_ad_pkgname", pkg);
            }
        }
        Object hasDeeplinkObj = params.get("has_deeplink_click");
        Object loadDeeplinkObj = params.get("load_deeplink_click");
        Object deeplinkObj = params.get("deeplink_pre");
        if (hasDeeplinkObj != null) {
            biReport.putKey("da_is_deeplink", Integer.parseInt(hasDeeplinkObj.toString()));
        }
        if (loadDeeplinkObj != null) {
            biReport.putKey("da_load_deeplink", Integer.parseInt(loadDeeplinkObj.toString()));
        }
        if (deeplinkObj != null) {
            biReport.putKey("da_deeplink_pre", deeplinkObj.toString());
        }
        biReport.apply("da_ad_event_click");
    }

    /**
     * Reports exposure or click of the remove-ads entry on a splash. Type 2 uses the banner labels
     * and every other type the button labels. Only the two event names below send anything; any
     * other name returns before applying, and a null name throws in the string switch.
     */
    public void reportAdEvent(AdItem adItem, String eventName) {
        if (adItem == null) {
            return;
        }
        String viewSuffix;
        String exposeStatus;
        String clickStatus;
        String positionName = AdFieldUtil.INSTANCE.getPositionName(adItem.getPosition());
        if (adItem.getType() == 2) {
            viewSuffix = "-去广告横幅";
            exposeStatus = "去广告横幅曝光";
            clickStatus = "会员去广告横幅点击";
        } else {
            viewSuffix = "-去广告按钮";
            exposeStatus = "去广告按钮曝光";
            clickStatus = "会员去广告按钮点击";
        }
        // View name is the position name plus the type name for 4 plus the suffix, e.g. position
        // name + type name + "-去广告按钮".
        String viewName = positionName + AdFieldUtil.INSTANCE.getTypeName(4) + viewSuffix;
        BiReport biReport = buildBaseReport(adItem);
        switch (eventName) {
            case "da_ad_event_show":
                biReport.putKey("da_ad_pull_status", exposeStatus)
                        .putKey("da_ad_diff_load_time", AdFieldUtil.INSTANCE.getDiffLoadTime("splash_" + adItem.getPosition()));
                // A separate view-exposure event is sent next to the detailed BI show report; the
                // click branch does the same with clickView.
                BiReport.builder().exposureView(positionName, viewName);
                break;
            case "da_ad_event_click":
                biReport.putKey("da_pull_status", clickStatus);
                AdFieldUtil.INSTANCE.recordClick("splash_" + adItem.getPosition(), "点击去广告");
                BiReport.builder().clickView(positionName, viewName);
                break;
            default:
                return;
        }
        biReport.apply(eventName);
    }


    /**
     * Arms the show-failure check for a show event. CountDownTimer posts to a Handler on the
     * thread that builds it, which is why the show branch schedules this on the main thread.
     * report is the builder already applied as "广告jar展示回调": on timeout it is overwritten with the
     * failure status and a fresh foreground flag, then applied again.
     */
    private void startShowFailTimer(BiReport report) {
        // A timer left from an earlier show is cancelled, so only the latest show is watched.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.d("SplashManager", "onFinish: " + "AD_PLAT_SHOW_FAIL：" + showCallbackDone);
                // A failure is reported only if no exposure event has set showCallbackDone since
                // the last reset.
                if (!showCallbackDone) {
                    report.putKey("da_ad_pull_status", "广告平台展示回调失败")
                            .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                            .apply("da_ad_event_show");
                }
            }
        };
        timeoutTimer.start();
    }

    /**
     * Common fields of the click and remove-ads reports, including the uniqueId of the latest
     * show. Price text "120" gives 120. Empty text, "null" or "12.5" fail the digit checks and
     * give 0. Own-platform ads always report 0, as in handleSplashStatistic.
     */
    @NonNull
    public final BiReport buildBaseReport(AdItem adItem) {
        boolean isFusionAdPlat = AvdsFactory.isOwnAdPlat(adItem.getPlat());
        int adPrice = TextUtils.isEmpty(adItem.getPrice()) || !TextUtils.isDigitsOnly(adItem.getPrice()) ? 0 : Integer.parseInt(adItem.getPrice());
        if (isFusionAdPlat && adPrice > 0) {
            adPrice = 0;
        }
        return BiReport.builder()
                .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(adItem.getPosition()))
                .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                .putKey("da_ad_plat", adItem.getPlat())
                .putKey("da_ad_id", adItem.getId())
                .putKey("da_ad_price", adPrice)
                .putKey("da_ad_unique_id", uniqueId)
                .putKey("da_install_day", adItem.getInstallDay())
                .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                .putKey("da_tag", adItem.getTag());
    }

    /**
     * Clears only per-load state. It does not cancel timeoutTimer, and it leaves uniqueId and
     * firstShow alone.
     */
    public void reset() {
        adClickCount = 0;
        firstFillReported = false;
        showCallbackDone = false;
        loadCount = 0;
        requestedPlats.clear();
        filledPlats.clear();
    }

    /**
     * Turns one ad SDK event into reports: 1000 request, 1001 fill, 1002 fail, 1003 timeout, 1004
     * show, 1005 click, 1006 exposure, 1007 factory status, 1008 self-render exposure. Each event
     * may send BI reports, an AdReportSender call and a generic event 163 carrying a JSON extra.
     * The method is synchronized so the shared maps and flags change one event at a time.
     * parallelAdBean must be non-null, and map must hold an integer "adPlat".
     */
    public synchronized void handleSplashStatistic(final Context context, final int event, final Map<String, Object> map, final int position, final ParallelAdBean parallelAdBean) {
        LogUtil.log("SplashManager", "handleSplashStatistic: " + event + ", " + map + ", " + position + ", " + "thread-name = " + Thread.currentThread().getName());
        // With a null map, nothing at all is reported.
        if (map == null) {
            Log.e("SplashManager", "handleSplashStatistic: map is null");
            return;
        }
        final boolean isNow = parallelAdBean.getIs_now();
        // A missing or non-numeric adPlat makes parseInt throw, since a missing key becomes the
        // text "null". A missing adId or tag becomes the text "null".
        final int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
        final int realPlat = adPlat;
        final String adId = String.valueOf(map.get("adId"));
        final String tag = String.valueOf(map.get("tag"));
        Object displaySource = map.get("da_ad_display_source");
        final String displaySourceStr = displaySource == null ? "" : String.valueOf(displaySource);
        Object factory = map.get("factory");
        // toInt returns -2 for a missing or bad value, which the max clamps to 0.
        final int installDay = Math.max(0, toInt(map.get("install_day")));
        final Object priceType = map.get("price_type");
        // price_type, fusionAdPlat and layout are cast directly, so each must be an Integer when
        // present. realTag 1 is reported as bidding ("竞价") and anything else as fixed price
        // ("固价").
        int realTag = priceType != null ? (int) priceType : -1;
        final Object fusionAdPlat = map.get("fusionAdPlat");
        // 融合广告的子平台，未提供时与adPlat相同
        final int subPlat = fusionAdPlat == null ? adPlat : (int) fusionAdPlat;

        final int action = event;
        int price = 0;
        // Price is read only for fill, show, exposure, self-render and click events; every other
        // event reports 0.
        if (action == 1004
                || action == 1001
                || action == 1006
                || action == 1008
                || action == 1005) {
            String priceObj = String.valueOf(map.get("price"));
            String price_pObj = String.valueOf(map.get("price_param"));
            String win_price = String.valueOf(map.get("win_price"));
            LogUtil.log("SplashManager", "handleSplashResult: action = " + action + ", " + adPlat + ", " + adId + ", "
                    + "tag = "
                    + tag
                    + ", "
                    + "priceObj = " + priceObj + ", winPrice = " + win_price
                    + ", pricePObj = " + price_pObj);
            // Precedence is price over price_param over win_price. For example, price "null",
            // price_param "50" and win_price "80" give 80, then 50, and price is not digits, so
            // the result is 50.
            if (!TextUtils.isEmpty(win_price) && TextUtils.isDigitsOnly(win_price)) {
                price = Integer.parseInt(win_price);
            }

            // When price is empty or "null" and price_param is present, price_param must be
            // integer text, or parseInt throws.
            if ((TextUtils.isEmpty(priceObj) || "null".equalsIgnoreCase(priceObj)) && map.get("price_param") != null) {
                price = Integer.parseInt(price_pObj);
            }
            // 有price时优先采用price
            if (!TextUtils.isEmpty(priceObj) && TextUtils.isDigitsOnly(priceObj)) {
                price = Integer.parseInt(priceObj);
            }
        }
        // Own-platform ads always report a price of 0, as in buildBaseReport.
        if (AvdsFactory.isOwnAdPlat(adPlat) && price > 0) {
            price = 0;
        }
        int realPrice = price;
        int factoryInt = toInt(factory);
        final Object layout = map.get("layout");
        // -1 marks a missing layout. Event 181 gets its content and is sent only when a layout is
        // present.
        int layoutInt = layout != null ? (int) layout : -1;
        final int realLayout = layoutInt;
        Object from = map.get("da_ad_from");

        final String fromStr = from == null ? "" : String.valueOf(from);
        String eventJsonStr;
        JsonBuilder2 builder = JsonBuilder2.create()
                .reset()
                .put("apkVer", AppInfo.getApkVersion(context))
                .putString("adId", adId)
                .put("action", action)
                .putString("tag", tag);

        builder.putString("ty", AdFieldUtil.INSTANCE.getStrategyType("splash"));
        JsonBuilder2 eventLayoutBuilder = JsonBuilder2.create().reset();
        if (layoutInt != -1)
            eventLayoutBuilder.putString("adId", adId).put("action", event).put("layout", layoutInt);
        if (position == 1) { // 主界面开屏记录冷/热启动状态
            // 1 means cold and 2 means hot, using the same threshold as isColdStart.
            int status = launchStatus > 1 ? 2 : 1;
            LogUtil.log("SplashManager", "handleSplashStatistic: " + "status : " + status);
            builder.put("status", status);
        }
        // A missing factory gives -2 from toInt and is left out of the JSON.
        if (factoryInt >= 0) builder.put("factory", factoryInt);
        // 平台28以广告id作为上报平台
        final int bi_plat = adPlat == 28 ? Integer.parseInt(adId) : adPlat;

        // For platform 28 the report plat is the adId, so adId must be integer text there. Event
        // 163's extra is set only after the switch, so fields that a case adds to builder are
        // included.
        final BiEventBuilder biBuilder = BiEventBuilder.create()
                .reset()
                .setEventId(163)
                .setPlat(bi_plat)
                .setPosition(position);
        final BiEventBuilder eventBuilderLayout = BiEventBuilder.create()
                .reset()
                .setEventId(181)
                .setPlat(bi_plat)
                .setPosition(position)
                .setExtra(eventLayoutBuilder.toJsonString());
        final int realAdPrice = realPrice;
        final String realFrom = fromStr;
        int rangerAction;
        final int realInstallDay = installDay;

        String descriptionStr;

        switch (action) {
            case 1000: {
                descriptionStr = "请求";
                rangerAction = 0;
                // Counted for the log on every request, including repeats from the same platform.
                loadCount++;
                LogUtil.log("SplashManager", "handleSplashStatistic: loadCount = " + loadCount + ", " + realInstallDay);
                if (FeatureFlags.isEnabled()) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_id_pull_status", "广告位id请求")
                            .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", realFrom)
                            .putKey("da_id_price_type", realTag == 1 ? "竞价" : "固价")
                            .putKey("da_install_day", realInstallDay)
                            .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                            .apply("da_ad_event_show");
                }

                // 广告平台开始拉取
                final boolean needReportRealRequest = !requestedPlats.containsKey(adPlat); // 如果没有上报过
                // Only the first request per platform in a load gets the "开始拉取" report; later
                // requests from that platform send only the flag-gated id report above.
                if (needReportRealRequest) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台开始拉取")
                            .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", realFrom)
                            .putKey("da_id_price_type", realTag == 1 ? "竞价" : "固价")
                            .putKey("da_install_day", realInstallDay)
                            .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                            .apply("da_ad_event_show");
                    requestedPlats.put(adPlat, Boolean.TRUE);
                }
                break;
            }
            case 1001: {
                descriptionStr = "请求成功";
                rangerAction = 1;
                // 首次填充
                if (!firstFillReported) {
                    // The flag is set before the report, so only the first fill of the load from
                    // any platform produces "广告平台填充".
                    firstFillReported = true;
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台填充")
                            .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", realFrom)
                            .putKey("da_install_day", realInstallDay)
                            .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                            .apply("da_ad_event_show");
                }
                // 每个平台首次填充
                if (!filledPlats.containsKey(adPlat)) {
                    // Each platform's first fill in the load adds its own report, independent of
                    // the single first-fill report above.
                    filledPlats.put(adPlat, Boolean.TRUE);
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "全部广告平台填充")
                            .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", realFrom)
                            .putKey("da_install_day", realInstallDay)
                            .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                            .apply("da_ad_event_show");
                }
                // The id-level fill report is sent when the feature flag is on or the platform is
                // a TopOn one, and carries the parsed price and the load's onlyId.
                if (FeatureFlags.isEnabled() || AvdsFactory.isToponAd(adPlat)) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_id_pull_status", "广告位id填充")
                            .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", realFrom)
                            .putKey("da_ad_price", realAdPrice)
                            .putKey("da_id_price_type", realTag == 1 ? "竞价" : "固价")
                            .putKey("da_install_day", realInstallDay)
                            .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                            .putKey("da_ad_only_id", parallelAdBean.getOnlyId())
                            .apply("da_ad_event_show");
                }
                // bidding_price is added only when price_param is exactly -1 and price parses to a
                // value of 0 or more. For example, price "75" with price_param "-1" adds 75. A
                // missing price_param gives -2 and adds nothing.
                int bidPrice = toInt(map.get("price"));
                if (toInt(map.get("price_param")) == -1 && bidPrice >= 0) {
                    builder.put("bidding_price", bidPrice);
                }
                break;
            }
            case 1002: {
                descriptionStr = "请求失败";
                rangerAction = 2;
                Object errorMsg = map.get("errorMsg");
                Object errorCode = map.get("errorCode");
                String errorMsgStr = String.valueOf(errorMsg);
                int errorCodeInt;
                // A missing code becomes "null", fails the digit check and gives -1. An empty or
                // over-long digit string passes isDigitsOnly but makes parseInt throw, which the
                // catch also maps to -1.
                try {
                    String errorCodeStr = String.valueOf(errorCode);
                    if (TextUtils.isDigitsOnly(errorCodeStr)) {
                        errorCodeInt = Integer.parseInt(errorCodeStr);
                    } else {
                        errorCodeInt = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SplashManager", "has exception = " + e.getMessage());
                    errorCodeInt = -1;
                }
                LogUtil.log("SplashManager", "onHandle: error = " + errorMsgStr + ", " + errorCodeInt);

                // Whether a load-error report goes out for this platform is left to AdFieldUtil.
                if (AdFieldUtil.INSTANCE.shouldReportLoadError(context, adPlat)) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台拉取失败")
                            .putKey("da_ad_display_source", displaySourceStr)
                            .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                            .putKey("da_ad_unique_id", uniqueId)
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_ad_price", realAdPrice)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", realFrom)
                            .putKey("da_install_day", realInstallDay)
                            .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                            .putKey("da_ad_load_error_code", errorCodeInt)
                            .putKey("da_ad_load_error_msg", errorMsgStr)
                            .apply("da_ad_event_show");
                }
                break;
            }
            case 1003: {
                descriptionStr = "请求超时";
                rangerAction = 3;
                // A timeout sends only the platform report (action 3) and the generic event 163.
                break;
            }
            case 1004: {
                descriptionStr = "展示";
                rangerAction = 4;
                LogUtil.log("SplashManager", "handleSplashStatistic: 展示 loadCount = " + loadCount);
                // For eligible own-platform ads the stored "kf_show_low_value_order" flag is set
                // to true once and never cleared here.
                if (ABTestManager.isKf1Enabled() && AvdsFactory.isOwnAdPlat(adPlat) && AdFieldUtil.INSTANCE.checkOwnAdAction(context, adId)) {
                    boolean showLowValueOrder = SpUtil.getBoolean(context, "alipay", "kf_show_low_value_order", false);
                    if (!showLowValueOrder) {
                        SpUtil.putBoolean(context, "alipay", "kf_show_low_value_order", true);
                    }
                }
                // Uploads the show action, code 3, for the matching AdStatisticUtil position.
                AdStatisticUtil.uploadSplashAction(context, toAdPosition(position), tag, 3);
                // A new id is made for every show before its report is built, so this show and its
                // later exposure, click and fail reports share it.
                uniqueId = PhoneInfoUser.getAid(context) + "_" + System.currentTimeMillis();
                AdLogReporter.reportShow(context, String.valueOf(realPlat), adId);
                final BiReport biReport = BiReport.builder()
                        .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告jar展示回调")
                        .putKey("da_ad_display_source", displaySourceStr)
                        .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_plat_sub", subPlat)
                        .putKey("da_ad_plat_name_sub", AdFieldUtil.INSTANCE.getPlatName(adPlat, subPlat))
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", realAdPrice)
                        .putKey("da_price_type", parallelAdBean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", realFrom)
                        .putKey("da_install_day", realInstallDay)
                        .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                        .putKey("da_ad_diff_load_time", AdFieldUtil.INSTANCE.getDiffLoadTime("splash_" + position))
                        .putKey("da_ad_only_id", parallelAdBean.getOnlyId());
                // The load is marked as shown before the report is applied.
                AdFieldUtil.INSTANCE.markLoadShown();
                // Platforms 1000 and above add material and package fields and get no show-fail
                // timer.
                if (adPlat >= 1000) {
                    final Object materialObj = map.get("material_type");
                    final Object pkgNameObj = map.get("pkgName");
                    biReport.putKey("da_ad_material_type", String.valueOf(materialObj));
                    if (!TextUtils.isEmpty(String.valueOf(pkgNameObj))) {
                        final String pkg = String.valueOf(pkgNameObj);
                        biReport.putKey("da_ad_pkgname", pkg);
                    }
                    biReport.apply("da_ad_event_show");
                } else {
                    // Platforms below 1000 apply the report, then arm the two-second timer on the
                    // main thread. An exposure event cancels it; otherwise it reports
                    // "广告平台展示回调失败".
                    biReport.apply("da_ad_event_show");
                    // 2s内未收到平台展示回调则上报展示失败
                    ThreadUtil.runOnMainThread(() -> startShowFailTimer(biReport));
                }
                if (map.containsKey("win_price")) {
                    // The value is cast to Integer here, though it was read as text above, so
                    // win_price must be an Integer when present.
                    builder.put("win_price", (Integer) map.get("win_price"));
                    Log.d("SplashManager", "handleSplashStatistic: " + "展示" + builder.toJsonString());
                }
                if (realLayout != -1) {
                    // isNow on the parallel bean picks a real-time send over a delayed one; the
                    // same rule applies to event 163 at the end.
                    if (isNow) {
                        eventBuilderLayout.sendRealtime(context.getApplicationContext());
                    } else {
                        eventBuilderLayout.sendDelayed(context.getApplicationContext());
                    }
                }
                // The material report runs in the background only when both image url and creative
                // id are non-null. It reads the caller's map after this method returns.
                if (map.containsKey("ad_image_url") && map.get("ad_image_url") != null && map.containsKey("ad_creative_id") && map.get("ad_creative_id") != null) {
                    ThreadUtil.runInBackground(() -> reportAdImage(adId, realPlat, map, realAdPrice, context));
                }

                break;
            }
            case 1005: {
                descriptionStr = "点击";
                rangerAction = 6;
                // Decided before any change, from the per-load count.
                boolean firstClick = adClickCount < 1;

                Log.d("SplashManager", "handleSplashStatistic: " + "点击 adClickStatisticCount = " + adClickCount);
                // Own-platform clicks go to AdToPayUtil on every click, before the first-click
                // check.
                if (AvdsFactory.isOwnAdPlat(adPlat)) {
                    AdToPayUtil.INSTANCE.ownPageAdClick(context, map, position, 4);
                }
                if (firstClick) {
                    // The count rises before reporting. Later clicks in the same load hit the else
                    // branch and return early, which skips the platform report and event 163.
                    adClickCount++;
                    AdStatisticUtil.uploadSplashAction(context, toAdPosition(position), tag, 4);
                    final BiReport clickReport = BiReport.builder()
                            .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_unique_id", uniqueId)
                            .putKey("da_pull_status", "广告素材点击")
                            .putKey("da_ad_display_source", displaySourceStr)
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_plat_sub", subPlat)
                            .putKey("da_ad_plat_name_sub", AdFieldUtil.INSTANCE.getPlatName(adPlat, subPlat))
                            .putKey("da_ad_id", adId)
                            .putKey("da_ad_price", realAdPrice)
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", realFrom)
                            .putKey("da_id_price_type", realTag == 1 ? "竞价" : "固价")
                            .putKey("da_price_type", parallelAdBean.getLowPriceAd() ? "未满足价格" : null)
                            .putKey("da_install_day", realInstallDay)
                            .putKey("da_is_first_show", firstShow ? "是" : "否")
                            .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"));
                    // Platforms 1000 and above add material, package and deeplink fields; the
                    // deeplink values must be integer text when present.
                    if (adPlat >= 1000) {
                        Object materialObj = map.get("material_type");
                        if (materialObj != null) {
                            clickReport.putKey("da_ad_material_type", String.valueOf(materialObj));
                        }
                        Object pkgNameObj = map.get("pkgName");
                        if (pkgNameObj != null) {
                            String pkg = String.valueOf(pkgNameObj);
                            if (!TextUtils.isEmpty(pkg)) {
                                clickReport.putKey("da_ad_pkgname", pkg);
                            }
                        }
                        Object hasDeeplinkObj = map.get("has_deeplink_click");
                        Object loadDeeplinkObj = map.get("load_deeplink_click");
                        if (hasDeeplinkObj != null) {
                            clickReport.putKey("da_is_deeplink", Integer.parseInt(hasDeeplinkObj.toString()));
                        }
                        if (loadDeeplinkObj != null) {
                            clickReport.putKey("da_load_deeplink", Integer.parseInt(loadDeeplinkObj.toString()));
                        }
                        Object pre = map.get("deeplink_pre");
                        if (pre != null) {
                            clickReport.putKey("da_deeplink_pre", pre.toString());
                        }
                    }
                    clickReport.apply("da_ad_event_click");
                    // After the click report, the click is recorded as "点击广告素材" and TouTiaoApiUtil
                    // is told about it; both happen only on the first click of a load.
                    AdFieldUtil.INSTANCE.recordClick("splash_" + position, "点击广告素材");
                    TouTiaoApiUtil.checkAdClickOnce(context);

                    if (realLayout != -1) {
                        if (isNow) {
                            eventBuilderLayout.sendRealtime(context.getApplicationContext());
                        } else {
                            eventBuilderLayout.sendDelayed(context.getApplicationContext());
                        }
                    }

                } else {
                    // 只统计第一次点击
                    return;
                }
                break;
            }
            case 1008: {
                descriptionStr = "自渲染曝光";
                // Self-render exposure has no platform report (-1) but still sends event 163.
                rangerAction = -1;
                BiReport.builder()
                        .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告自渲染曝光")
                        .putKey("da_ad_display_source", displaySourceStr)
                        .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", realAdPrice)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", realFrom)
                        .putKey("da_install_day", realInstallDay)
                        .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                        .apply("da_ad_event_show");
                if (realLayout != -1) {
                    if (isNow) {
                        eventBuilderLayout.sendRealtime(context.getApplicationContext());
                    } else {
                        eventBuilderLayout.sendDelayed(context.getApplicationContext());
                    }
                }
                break;
            }
            case 1007: {
                descriptionStr = "广告工厂状态";
                // Factory status only labels the log and sends event 163.
                rangerAction = -1;
                break;
            }
            case 1006: {
                // Stopping the timer and setting the flag mean a pending show-fail report never
                // goes out after this exposure.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                showCallbackDone = true;
                descriptionStr = "曝光";
                // The default is true only when no upgrade apk is present, and a stored value wins
                // over it. Once true, it is saved as false. For example, a first install without
                // the key gives true, then stores false, so every later exposure gives false.
                boolean firstShow = !DualaidApkInfoUser.checkHasUpgradeApk(context);
                this.firstShow = SpUtil.getBoolean(context, "adConfig", "first_ad_show_4", firstShow);
                if (this.firstShow) {
                    SpUtil.putBoolean(context, "adConfig", "first_ad_show_4", false);
                }
                BiReport.builder()
                        .putKey("da_ad_position_new", AdFieldUtil.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdFieldUtil.INSTANCE.getTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告平台展示回调")
                        .putKey("da_ad_display_source", displaySourceStr)
                        .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_plat_sub", subPlat)
                        .putKey("da_ad_plat_name_sub", AdFieldUtil.INSTANCE.getPlatName(adPlat, subPlat))
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", realAdPrice)
                        .putKey("da_price_type", parallelAdBean.getLowPriceAd() ? "未满足价格" : null)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", realFrom)
                        .putKey("da_id_price_type", realTag == 1 ? "竞价" : "固价")
                        .putKey("da_install_day", realInstallDay)
                        .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"))
                        .putKey("da_is_first_show", this.firstShow ? "是" : "否")
                        .putKey("da_ad_only_id", parallelAdBean.getOnlyId())
                        .apply("da_ad_event_show");
                // The platform report uses action 5 for exposure.
                rangerAction = 5;
                break;
            }
            default: {
                // Unknown events have no label and no platform report, but event 163 is still
                // sent.
                descriptionStr = null;
                rangerAction = -1;
                break;
            }
        }

        String adPlatStr = "";
        // The position label is used only in the log line below; positions outside 1 to 5 log an
        // empty label.
        switch (position) {
            case 1:
                adPlatStr = "主界面";
                break;
            case 2:
                adPlatStr = "应用开屏";
                break;
            case 3:
                adPlatStr = "快捷方式";
                break;
            case 4:
                adPlatStr = "HOME";
                break;
            case 5:
                adPlatStr = "切换应用";
                break;
        }
        // Platform action codes: request 0, fill 1, fail 2, timeout 3, show 4, exposure 5, click
        // 6. Events with -1 skip this call.
        if (rangerAction != -1) {
            AdReportSender adReportSender = AdReportSender.getInstance();
            adReportSender.reportSplash(String.valueOf(realPlat), adId, rangerAction, realAdPrice);
        }
        // The JSON is built after the switch so fields added by a case, such as bidding_price or
        // win_price, are included.
        eventJsonStr = builder.toJsonString();
        LogUtil.log("SplashManager", "handleSplashStatistic: \t"
                + "tag: " + tag + ", "
                + "ty = " + AdFieldUtil.INSTANCE.getStrategyType("splash") + ", "
                + "adPlat: " + adPlat + ", " + "\t"
                + adId + ", " + "\t\t"
                + event + ":" + descriptionStr + ", " + "\t\t"
                + position + ":" + adPlatStr + ", " + "\t\t"
                + (isNow ? "实时" : "非实时") + ", " + "\t\t" + eventJsonStr);

        // Sent with the application context, in real time or delayed according to isNow.
        if (biBuilder != null) {
            biBuilder.setExtra(eventJsonStr);
            if (isNow) {
                biBuilder.sendRealtime(context.getApplicationContext());
            } else {
                biBuilder.sendDelayed(context.getApplicationContext());
            }
        }

    }


    /**
     * 广告素材信息上报
     *
     * @param adId    广告ID
     * @param adPlat  广告平台
     * @param map     附加数据
     * @param price   价格
     * @param context 上下文
     */
    public static void reportAdImage(String adId, int adPlat, Map<String, Object> map, int price, Context context) {
        // Builds the material record: ad id, platform, creative id, image url, price and an MD5 of
        // the url text. Any exception, such as from building the JSON or sending the request, is
        // printed and swallowed, so nothing is thrown to the background task that calls this.
        JSONObject adMediaInfo = new JSONObject();
        try {
            adMediaInfo
                    .put("adId", adId)
                    .put("adPlat", adPlat)
                    .put("img_id", map.get("ad_creative_id"))
                    .put("img_url", map.get("ad_image_url"))
                    .put("price", price)
                    .put("img_md5", Md5Util.encode(String.valueOf(map.get("ad_image_url"))));
            NetRequestUtil.instance.reportAdMediaInfo(context, AdFieldUtil.INSTANCE.getTypeName(4), adMediaInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    public final AdStatisticUtil.AD_POSITION toAdPosition(int position) {
        // Positions not listed, such as 8, fall back to MAIN.
        AdStatisticUtil.AD_POSITION result = AdStatisticUtil.AD_POSITION.MAIN;
        switch (position) {
            case 1:
                result = AdStatisticUtil.AD_POSITION.MAIN;
                break;
            case 2:
                result = AdStatisticUtil.AD_POSITION.APP;
                break;
            case 3:
                result = AdStatisticUtil.AD_POSITION.SHORT;
                break;
            case 7:
                result = AdStatisticUtil.AD_POSITION.POOL;
                break;
            case 4:
                result = AdStatisticUtil.AD_POSITION.HOME;
                break;
            case 5:
                result = AdStatisticUtil.AD_POSITION.SWITCH;
                break;
        }
        return result;
    }

    public final int toInt(Object obj) {
        // -2 is the sentinel for null or text that does not parse, which keeps a real -1 apart
        // from a missing value. For example, "12" gives 12, while "abc", null and 3.5 (text "3.5")
        // all give -2.
        int result = -2;
        if (obj != null) {
            try {
                result = Integer.parseInt(String.valueOf(obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

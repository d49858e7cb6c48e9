package com.bravorio.fsds.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.bravorio.fsds.account.VipUtil;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adsocket.AdPositionUtil;
import adsocket.AdSocketClient;

/**
 * Loads and shows the interstitial of one position. loadAd asks the ad server for the units of
 * the position and tries them from the highest price down until one loads; the loaded ad is shown
 * at once when auto show is on, or later through showAd / show. The listener hears show, click,
 * pause / resume / stop of the ad page and the end of the ad (onInsertAdFinish, with a null ad
 * when nothing could be shown). VIP users get no interstitials.
 */
public class InsertAdManager {
    private static final String TAG = "InsertAdManager";
    public static final int AD_TYPE = 2;

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOADED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CLOSED = 4;
    public static final int STATUS_SHOWING = 9;

    /** 127 turns interstitials off; set from the "insert" part of the ad config. */
    public static int disableFlag = 0;
    /** Whether the back-to-home interstitial may wait the configured delay; from the ad config. */
    public static boolean delayEnabled = false;

    public interface InsertAdListener {
        void onAdShow(ParallelAdBean bestParallelAdBean, InterstitialAvd bestInsertAd);

        void onAdDestroy(Activity activity);

        void onAdClick(int adPlat, String adId);

        void setInterstitialAdJumpTime();

        void onAdTapped();

        void onStop(Activity activity, int adPlat);

        void onInsertAdFinish(ParallelAdBean bestParallelAdBean, InterstitialAvd bestInsertAd);

        void onPause(Activity activity);

        void onResume(Activity activity);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Activity hostActivity;
    private InsertAdListener listener;
    private boolean autoShow;
    private boolean canClose;
    private int position = -1;
    private int status = STATUS_IDLE;
    private AdSocketClient client;
    private final List<ParallelAdBean> candidates = new ArrayList<>();
    private ParallelAdBean loadingBean;
    private InterstitialAvd loadingAd;
    private ParallelAdBean bestBean;
    private InterstitialAvd bestAd;
    private InterstitialAvd closedAd;
    private boolean shown;
    private long jumpTime;

    private static JSONObject insertConfig(Context context) {
        JSONObject config = AdConfigUtil.getAdConfigJson(context);
        JSONObject insert = config != null ? config.optJSONObject("insert") : null;
        if (insert != null) {
            disableFlag = insert.optInt("disableFlag", 0);
            delayEnabled = insert.optBoolean("delay", false);
        }
        return insert;
    }

    /**
     * Whether an interstitial may be shown at a position now: not for VIP users, not when turned
     * off, and only when the position's interval ("ch_<position>time", seconds) has passed since
     * its last interstitial.
     */
    public static boolean isInsertTimeOk(Context context, int position, Map<String, Object> extra, String uiName) {
        if (VipUtil.isVipUser(context) || VipUtil.isVipActive(context)) {
            return false;
        }
        insertConfig(context);
        if (disableFlag == 127) {
            return false;
        }
        com.bravorio.fsds.account.AdTimeUtil.refreshTimeConfig(context, position, InitFactory.KEY_CH);
        SharedPreferences sp = context.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE);
        SharedPreferences spTime = context.getSharedPreferences(InitFactory.ADTIMESP_NAME, Context.MODE_PRIVATE);
        String keyPre = InitFactory.getPref(InitFactory.KEY_CH, position);
        if (!sp.contains(keyPre + InitFactory.KEY_TIME)) {
            Log.d(TAG, "isInsertTimeOk: no interstitial at position " + position + ", " + uiName);
            return false;
        }
        int interval = sp.getInt(keyPre + InitFactory.KEY_TIME, 0);
        long last = spTime.getLong(keyPre + InitFactory.KEY_LASTTIME, 0);
        long passed = Math.abs(System.currentTimeMillis() - last) / 1000;
        Log.d(TAG, "isInsertTimeOk: " + position + ", " + uiName + ", interval = " + interval + ", passed = " + passed);
        return passed >= interval;
    }

    public void setContext(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    public void setListener(InsertAdListener listener) {
        this.listener = listener;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public int getInsertStatus() {
        return status;
    }

    /** 0 still loading, 1 loaded and waiting to be shown, 2 nothing to wait for. */
    public int getInsertStrategyStatus() {
        switch (status) {
            case STATUS_LOADING:
                return 0;
            case STATUS_LOADED:
                return 1;
            default:
                return 2;
        }
    }

    public InterstitialAvd getBestAd() {
        return bestAd;
    }

    public ParallelAdBean getBestBean() {
        return bestBean;
    }

    /** Milliseconds after showing at which the host may leave the ad page; 0 means never. */
    public long getJumpTime() {
        return jumpTime;
    }

    public boolean isClosed(InterstitialAvd ad) {
        return ad != null && ad == closedAd;
    }

    public boolean isShown() {
        return shown;
    }

    public void loadAd(Context context, int position) {
        if (context == null) {
            return;
        }
        if (this.context == null) {
            setContext(context);
        }
        this.position = position;
        if (VipUtil.isVipUser(context) || VipUtil.isVipActive(context)) {
            finish();
            return;
        }
        if (status == STATUS_LOADING || status == STATUS_SHOWING) {
            return;
        }
        JSONObject insert = insertConfig(context);
        jumpTime = insert != null ? insert.optLong("jumpTime", 0) : 0;
        status = STATUS_LOADING;
        Context app = context.getApplicationContext();
        AdSocketClient socket = new AdSocketClient();
        client = socket;
        socket.setSource("insert");
        socket.setAdType(AD_TYPE);
        socket.setPositionName(AdPositionUtil.toPositionName(position));
        socket.setListener(new AdSocketClient.SocketListener() {
            @Override
            public void onConnectServerSuccess() {
            }

            @Override
            public void onGetSessionId() {
            }

            @Override
            public void onAdSdkDone(List<ParallelAdBean> beans) {
                handler.post(() -> {
                    candidates.clear();
                    candidates.addAll(beans);
                    Collections.sort(candidates, (a, b) -> Integer.compare(b.getPrice(), a.getPrice()));
                    loadNext(app);
                });
            }

            @Override
            public void onAdApiDone(List<ParallelAdBean> beans) {
            }

            @Override
            public void onTimeOut() {
            }

            @Override
            public void onDisconnect() {
            }
        });
        new Thread(() -> {
            if (!socket.connect(app)) {
                handler.post(() -> {
                    if (client == socket) {
                        onNoAd();
                    }
                });
            }
        }, "InsertAdManager").start();
    }

    private void loadNext(Context app) {
        if (status != STATUS_LOADING) {
            return;
        }
        while (!candidates.isEmpty()) {
            ParallelAdBean bean = candidates.remove(0);
            AvdsFactory factory = InitFactory.initAdFactory(app, bean.getAdPlat());
            if (factory == null) {
                continue;
            }
            factory.setAd_source(bean.getAdPlat());
            Object ad = factory.getAD(AD_TYPE);
            if (!(ad instanceof InterstitialAvd)) {
                continue;
            }
            InterstitialAvd avd = (InterstitialAvd) ad;
            loadingBean = bean;
            loadingAd = avd;
            Map<String, Object> data = new HashMap<>();
            data.put("adId", bean.getAdId());
            data.put("adPlat", bean.getAdPlat());
            data.put("win_ratio", client != null ? client.getWinRatio() : 0);
            final int timeout = bean.getOut_time() > 0 ? bean.getOut_time() : 5000;
            handler.postDelayed(() -> {
                if (loadingAd == avd && status == STATUS_LOADING) {
                    Log.d(TAG, "loadNext: time out " + bean);
                    avd.destroy();
                    loadNext(app);
                }
            }, timeout);
            avd.applyInterstitialAvd(context != null ? context : app, createCallBack(app, bean, avd), null, data);
            return;
        }
        onNoAd();
    }

    private AvdParallelCallBack createCallBack(Context app, ParallelAdBean bean, InterstitialAvd avd) {
        return new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int action, Map<String, Object> data) {
                super.onAdHandle(action, data);
                handler.post(() -> onAction(app, action, data, bean, avd));
            }

            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                handler.post(() -> onClosed(avd));
            }
        };
    }

    private void onAction(Context app, int action, Map<String, Object> data, ParallelAdBean bean, InterstitialAvd avd) {
        switch (action) {
            case 1001:
                if (loadingAd != avd || status != STATUS_LOADING) {
                    return;
                }
                loadingAd = null;
                loadingBean = null;
                bestAd = avd;
                bestBean = bean;
                status = STATUS_LOADED;
                Log.d(TAG, "loaded: " + bean);
                if (autoShow && hostActivity != null) {
                    showAd(hostActivity, position);
                }
                break;
            case 1002:
                if (loadingAd == avd) {
                    Log.d(TAG, "no fill: " + bean + ", " + data);
                    avd.destroy();
                    loadNext(app);
                }
                break;
            case 1004:
                shown = true;
                status = STATUS_SHOWING;
                recordShowTime(app);
                if (listener != null) {
                    listener.onAdShow(bean, avd);
                    listener.setInterstitialAdJumpTime();
                }
                break;
            case 1005:
                if (listener != null) {
                    listener.onAdClick(bean.getAdPlat(), bean.getAdId());
                }
                break;
            default:
                break;
        }
    }

    private void recordShowTime(Context app) {
        String keyPre = InitFactory.getPref(InitFactory.KEY_CH, position);
        app.getSharedPreferences(InitFactory.ADTIMESP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(keyPre + InitFactory.KEY_LASTTIME, System.currentTimeMillis()).apply();
    }

    private void onClosed(InterstitialAvd avd) {
        closedAd = avd;
        status = STATUS_CLOSED;
        if (listener != null) {
            listener.onInsertAdFinish(bestBean, null);
        }
    }

    private void onNoAd() {
        status = STATUS_FAILED;
        finish();
    }

    private void finish() {
        if (listener != null) {
            listener.onInsertAdFinish(bestBean, null);
        }
    }

    /** Shows the loaded interstitial on activity; when it is still loading it shows once loaded. */
    public void showAd(Activity activity, int position) {
        hostActivity = activity;
        if (status == STATUS_LOADING) {
            autoShow = true;
            return;
        }
        if (bestAd == null || status != STATUS_LOADED) {
            if (listener != null) {
                listener.onAdShow(bestBean, null);
            }
            return;
        }
        bestAd.showAd2(activity);
    }

    /** Shows a loaded interstitial on the host page (the home screen). */
    public void show(Activity activity) {
        showAd(activity, position);
    }

    /** The host page is back in front: an interstitial shown over it has ended. */
    public void onHostResume() {
        if (shown && status == STATUS_SHOWING && canClose) {
            onClosed(bestAd);
        }
    }

    public void onPauseAd() {
        if (bestAd != null) {
            bestAd.onPause();
        }
        if (listener != null && hostActivity != null) {
            listener.onPause(hostActivity);
        }
    }

    public void onResumeAd() {
        if (bestAd != null) {
            bestAd.onResume();
        }
        if (listener != null && hostActivity != null) {
            listener.onResume(hostActivity);
        }
    }

    /** Drops the current round so loadAd can start a new one. */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        if (client != null) {
            client.release();
            client = null;
        }
        candidates.clear();
        if (loadingAd != null) {
            loadingAd.destroy();
        }
        loadingAd = null;
        loadingBean = null;
        if (bestAd != null && status != STATUS_SHOWING) {
            bestAd.destroy();
        }
        bestAd = null;
        bestBean = null;
        shown = false;
        status = STATUS_IDLE;
    }

    /** Releases everything; from tells who asked (1 the splash page). */
    public void destroy(int from) {
        Log.d(TAG, "destroy: from = " + from + ", status = " + status);
        if (bestAd != null) {
            bestAd.destroy();
        }
        status = STATUS_SHOWING == status ? STATUS_CLOSED : status;
        reset();
        listener = null;
        hostActivity = null;
        context = null;
    }
}

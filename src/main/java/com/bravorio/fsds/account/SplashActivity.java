/*
 * Shows a splash ad, an interstitial ad, or both, in one full-screen activity, based on the intent
 * extras "position" and "interstitial_position", where -1 means none. onCreate either reuses a
 * preloaded splash ad from mSplashManager or loads one, and dealInterstitialAvd starts an
 * InsertAdManager. Splash events come back through mAdCallback into handleSplashResult, which
 * builds the bottom bar and the pay button and starts the countdown. The main-looper mHandler
 * drives the countdown and the timeouts, plus a check 300 ms after each resume. That check reads
 * flags shared with the lifecycle callbacks: mHasPaused, mStopped, mAdHasClicked, mHomeReturned
 * and mAdToPayTapped. Every exit goes through finishSelf or finishSelfWithType, which act per
 * position, and destroySplash then runs once, guarded by mHasDestroy.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nuser.NUserHelper;

import com.android.app.alone.AloneManager;
import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.SplashAvd;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.NoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.ui.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.version.HostActivity;
import com.bravorio.version.R;
import com.bravorio.fsds.ads.banner.InsertAdManager;
import com.bravorio.fsds.ads.banner.ProducerBridge;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.ATFU;

import adcache.AdConfigSwitch;
import adcache.HighPriceAdCache;
import adcache.SecondPriceAdCache;

import app.config.GlobalConfig;
import app.config.LifeCycleUtil;

import adfield.AdFieldUtil;

import app.abtest.ABTestManager;

import prefs.PreferenceHelper;

import app.splash.SplashLoadManager;
import app.splash.SplashLoadManager2;
import app.splash.SplashManager;

import ad.model.AdPubConfig;
import admodel.LoginChecker;

import insertad.InsertAdCache;

import page.PageNameProvider;
import page.UrlProvider;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

public class SplashActivity extends BaseTransparentFragmentActivity implements PageNameProvider {

    /**
     * Message codes handled by mHandler. The countdown message ticks once a second and the resume
     * message is posted 300 ms after each resume. The interstitial timeout is posted with the
     * interstitial's jump time.
     */
    private static final int MSG_TIME_COUNT_DOWN = 1;
    private static final int MSG_RESUME_START_APP = 2;
    private static final int MSG_TIME_OUT = 3;
    private static final int MSG_INTERSTITIAL_TIME_OUT = 4;
    /**
     * Modes for finishSelfWithType, compared only against its adType argument. AD_DISMISS marks
     * the splash done and lets a pending interstitial keep the page open. AD_DISMISS_DIRECT skips
     * that interstitial check and closes straight away.
     */
    private static final int AD_DISMISS = 4;
    private static final int AD_DISMISS_DIRECT = -1;

    public String TAG = "SplashActivity";
    public Context mContext;
    public ViewGroup mSplashContainer;
    public ViewGroup mAdsContainer;
    public TextView mSkipView;
    public RelativeLayout mBottomView;
    public RelativeLayout mBottomViewOppo;
    public TextView mAdToPayBtn;
    /**
     * Seconds left on the splash countdown. startJumpTimer sets it, each MSG_TIME_COUNT_DOWN tick
     * lowers it by one, and it is clamped at 0.
     */
    public int mCountDown;
    public boolean mAdHasShow = false;

    /**
     * Set by onPause and by the interstitial listener's onPause, and cleared in handleResume.
     * While it is true, countdown expiry and splash dismissal are held back.
     */
    public boolean mHasPaused = false;
    /**
     * mHasStop stops toLaunchApp from opening the host screen after the user has left. It is
     * cleared on resume, on a new intent and when the interstitial is destroyed.
     */
    public boolean mHasStop;
    /**
     * mStopped survives a resume unless a pay tap happened. The post-resume message uses it to
     * treat a stopped interstitial as clicked, then clears it.
     */
    public boolean mStopped;
    /**
     * Splash slot from the "position" extra, -1 when there is no splash. The static starters send
     * 1 for "main" and 8 for "notify", and pullSplashOrInsertAd sends 4 for "home" and 5 for
     * "switch".
     */
    public int mSplashPosition;
    public String mIntentFrom;
    public ImageView mLogoView;
    public TextView mAppNameView;
    public View mDescriptView;
    /**
     * Becomes true only in finishSelfWithType, for an AD_DISMISS with a splash position. Until
     * then, finishSelf refuses to close the page over a running splash.
     */
    public boolean mSplashDone;
    public int mInsertPosition;
    /**
     * Prefix from InitFactory.getPref. rememberSplashTime appends "failedcount" and "lasttime" to
     * it in the "adSwitcher" preferences.
     */
    public String mPrefKey;
    public boolean mHasDestroy;
    public int mUser;
    public String mGameLib;
    public String mGameId;
    public TextView mUserIdView;
    /**
     * mSplashShown is true once showAd has been called. It feeds the "da_ad_has_show" reports and
     * is reset by destroySplash.
     */
    public boolean mSplashTimeout = false;
    public boolean mSplashShown = false;
    public ParallelAdBean mParallelAdBean;
    public long mStartTime;
    public SharedPreferences mPrefs;
    public boolean mBtnShown;
    /**
     * Pay-button config for this slot, or null. It is null when the ad comes from an own platform,
     * and the pay button is then never built.
     */
    public NoAdBtnBean mNoAdBtnBean;
    public boolean mHomeReturned;
    /**
     * Set when a dismissal arrives while the page is paused. handleResume sees it and performs the
     * dismissal on the next resume.
     */
    public boolean mHasHandleAdDismiss;
    public boolean mAdToPayClicked;
    public boolean mVipMode;
    public InsertAdManager.InsertAdListener mInsertListener;

    /**
     * Bound to the main looper, so every branch below may touch views. destroySplash removes all
     * of its messages and posted runnables at once.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.log(TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case MSG_INTERSTITIAL_TIME_OUT:
                    LogUtil.log(TAG, "handleMessage: MSG_INTERSTITIAL_TIME_OUT ," + mHasPaused + ", " + mInterstitialClicked + ", " + mHomeReturned + ", " + mAdToPayTapped);
                    // When the jump time runs out after the user clicked the interstitial and
                    // left, went home, or tapped pay, the page is only marked as shown. The resume
                    // check then closes it. Otherwise the ad is allowed to close, and the page
                    // finishes unless the ad reports its jump as closed.
                    if ((mInterstitialClicked && mHasPaused) || mHomeReturned || mAdToPayTapped) {
                        mInterstitialShown = true;
                    } else {
                        if (mInsertAd != null) {
                            mInsertAd.setCanClose(true);
                        }
                        if (!isInterstitialJumpClosed()) {
                            finishSelf();
                        }
                    }
                    break;
                case MSG_TIME_OUT:
                    Log.e(TAG, "handleMessage: MSG_TIME_OUT load ad time out ");
                    mSplashTimeout = true;
                    finishSelfWithType(AD_DISMISS);
                    break;
                case MSG_TIME_COUNT_DOWN:
                    // Example: startJumpTimer(5) sets 6. Ticks lower it to 0 about 6 seconds
                    // later, when rescheduling stops and the expiry check below runs.
                    mCountDown--;
                    Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN " + mCountDown + ", " + mAdHasClicked + ", " + mHasPaused +
                        ", clickToPay=" + mAdToPayTapped + ", " + mBtnShown);
                    // Clearing the pending tick before sending the next one keeps a single tick
                    // queued, even if jumpTimeStart has also scheduled one.
                    mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                    if (mCountDown <= 0) {
                        mCountDown = 0;
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1 * 1000);
                    }
                    // The skip label is reset to its fixed text on every tick; the count itself is
                    // not shown.
                    if (mSkipView.getVisibility() == View.VISIBLE && mCountDown > 0) {
                        mSkipView.setText(getString(R.string.skip_text));
                    }
                    // Expiry ends the splash only when the user has not clicked, paused or tapped
                    // pay. Otherwise the return path through MSG_RESUME_START_APP closes it.
                    if (mCountDown == 0 && !mAdHasClicked && !mHasPaused && !mAdToPayTapped) {
                        // mBtnShown is set only when handleSplashResult placed the pay button
                        // beside the skip view. Only then are the close ("关闭广告") and countdown-end
                        // ("倒计时结束") labels reported.
                        if (mBtnShown) {
                            SplashManager.getInstance().reportAdClick(mAdInfo, "关闭广告");
                            SplashManager.getInstance().reportAdClick(mAdInfo, "倒计时结束");
                        }
                        finishSelfWithType(AD_DISMISS);
                    }
                    break;
                case MSG_RESUME_START_APP:
                    LogUtil.log(TAG, "handleMessage: MSG_RESUME_START_APP adHasClicked = " + mAdHasClicked + ", interstitialAdHasClicked = " + mInterstitialClicked + ", mIsHome = "
                            + mHomeReturned + ", clickToPay = " + mAdToPayTapped + ", " + mInterstitialShown + ", " + mSplashDone);
                    // For platforms 116 and 117, a stop of the page is treated as if the
                    // interstitial had been clicked.
                    int bestAdPlat = getBestInterstitialAdPlat();
                    boolean hasClickAd = bestAdPlat == 116 || bestAdPlat == 117;
                    // Nothing happens on a plain resume. The block runs only if a click, stop,
                    // home press or pay tap took the user away, or if the jump timeout marked the
                    // interstitial shown.
                    if (mAdHasClicked || (hasClickAd && mStopped) || mInterstitialClicked || mHomeReturned || mAdToPayTapped
                        || mInterstitialShown
                    ) {
                        boolean autoClose = AvdsFactory.insertAutoClosePlat(bestAdPlat);
                        // A pay tap counts as a VIP action only if the user is now VIP. The tap
                        // flag is cleared so the next resume does not act on it again.
                        boolean vipAction = mAdToPayTapped ? (VipUtil.isVipUser(mContext) || VipUtil.isVipActive(mContext)) : false;
                        mAdToPayTapped = false;
                        Log.d(TAG, "handleMessage: " + vipAction + ", mCountDown=" + mCountDown + ", " + autoClose
                            + ", " + mStopped);
                        // The interstitial is closed when one exists and one of these holds: it
                        // was marked shown, the pay tap produced VIP, or it was clicked and its
                        // platform auto-closes or the page stopped.
                        if (mInsertPosition != -1
                            && (mInterstitialShown || vipAction ||
                                ((hasClickAd || mInterstitialClicked) &&
                                    (autoClose || mStopped)))
                        ) {
                            if (mInterstitialShown && (mInsertAd != null)) {
                                mInsertAd.setCanClose(true);
                            }
                            boolean jumpClosed = isInterstitialJumpClosed();
                            // Auto-close platforms are reset so a later resume does not see the
                            // old click again.
                            if (autoClose) {
                                mInterstitialClicked = false;
                                mInsertAd.reset();
                            }
                            // These platforms finish the page even when the ad reports its jump as
                            // closed.
                            if (!jumpClosed || bestAdPlat == 112 || bestAdPlat == 133
                                    || bestAdPlat == 145 || bestAdPlat == 79
                                    || bestAdPlat == 147) {
                                finishSelf();
                            }
                        }
                        // Returning while the splash is still running counts as closing it. The
                        // close is reported (plus countdown end if it reached 0), the ticks are
                        // stopped and the splash ends.
                        if (mSplashPosition != -1 && !mSplashDone) {
                            SplashManager.getInstance().reportAdClick(mAdInfo, "关闭广告");
                            if (mCountDown == 0) SplashManager.getInstance().reportAdClick(mAdInfo, "倒计时结束");
                            mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                            finishSelfWithType(AD_DISMISS);
                        }
                        // The departure flags are reset so the next resume starts clean;
                        // mInterstitialShown is left as it is.
                        mAdHasClicked = false;
                        mStopped = false;
                        mInterstitialClicked = false;
                        mHomeReturned = false;
                    }
                    break;
            }
        }
    };
    /**
     * One-shot guard, so that finishSelfWithType opens the host screen at most once.
     */
    public boolean mToLaunchApp = false;
    public String mAdTitle = "";
    /**
     * Default manager for slots that load on demand. onCreate replaces it for position 1 with
     * SplashLoadManager.obtainInstance() and reads that manager's best ad right away.
     */
    public SplashLoadManager2 mSplashManager = new SplashLoadManager2();
    public AdPubConfig mSplashConfig;
    public SplashAvd mSplashAvd;
    public InsertAdManager mInsertAd;
    /**
     * Counts load-cache broadcasts at interstitial position 2, limiting them to one per page.
     */
    public int mInsertFinishTimes = 0;
    public Runnable mInitRunnable;
    public boolean mAdHasClicked;
    public boolean mInterstitialClicked;
    public boolean mAdToPayTapped;

    /**
     * Posted 200 ms after finishSelfWithType as a final close, for branches that did not finish
     * the page themselves.
     */
    private void finishActivitySafely() {
        if (!isFinishing()) {
            Log.d(TAG, "finish004");
            finish();
        }
    }

    /**
     * Registered as the refresh callback when a splash is clicked, and active only when
     * ABTestManager.isKa6Enabled(). For position 1 it reloads the interstitial manager shared
     * through AdFieldUtil at slot 1, then detaches it. Otherwise it reloads this page's own
     * manager. Managers with status 9 are left alone.
     */
    private void refreshAllAd() {
        if (!ABTestManager.isKa6Enabled()) return;
        if (mSplashPosition == 1) {
            AdFieldUtil afu = AdFieldUtil.INSTANCE;
            InsertAdManager insertManager = afu.getInsertManager();
            Log.d(TAG, "handleSplashResult: ");
            if (insertManager != null && insertManager.getInsertStatus() != 9) {
                insertManager.reset();
                insertManager.loadAd(mContext, 1);
                afu.setInsertManager(null);
            }
        } else if (mInsertAd != null && mInsertAd.getInsertStatus() != 9) {
            mInsertAd.reset();
            mInsertAd.loadAd(mContext, mInsertPosition);
        }
        // Every slot except 2 and 3 also sends the package-scoped refresh broadcast.
        if (!(mSplashPosition == 2 || mSplashPosition == 3)) {
            Intent intent = new Intent(mContext.getPackageName() + ".action.refresh_all_ad");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Posted 100 ms after handleSplashResult decides a pay entry is visible.
     */
    private void reportShowEvent() {
        SplashManager.getInstance().reportAdEvent(mAdInfo, "da_ad_event_show");
    }

    public LoginChecker mAdInfo;
    /**
     * Goes through the same callback as an ad-side dismissal, type 1. The adDismissed latch
     * therefore reports the close only once.
     */
    private void onSkipClick(View view) {
        mAdCallback.onAdDismiss(1);
    }

    /**
     * Posted 5 s after isContinueShowInsert shows a ready interstitial, to empty the shared cache.
     */
    public static void releaseInsertAd() {
        InsertAdCache.clear();
    }

    /**
     * Runs 500 ms after a pay tap on position 1 (when the GlobalConfig feature is on) or on
     * position 8. It closes the splash behind the pay screen.
     */
    private void onAdToPayHomeBack() {
        if (mAdCallback != null) mAdCallback.onAdDismiss(4);
        finishSelfWithType(AD_DISMISS);
    }

    /**
     * Setting mAdToPayTapped stops the countdown from closing the page. It also lets
     * onHomeOrRecentClick and the resume check treat the pay screen as the user's next step.
     */
    private void onAdToPayClick(View view) {
        mAdToPayTapped = true;
        Log.d(TAG, "onAdToPayClickListener: " + mAdToPayTapped + ", " + mSplashPosition);
        if (mAdInfo != null) SplashManager.getInstance().reportAdEvent(mAdInfo, "da_ad_event_click");
        Intent intent = GameUtil.getGameIntent(this);
        if (mSplashPosition == 3
                || mInsertPosition == 3) {
            intent.putExtra("from", "shortcut");
        }
        intent.putExtra("ad_position", mSplashPosition);
        intent.putExtra("ad_type", 4);
        startActivity(intent);
        // && binds tighter than ||, so this reads (feature enabled and position 1) or position 8.
        if (GlobalConfig.isFeatureEnabled(mContext) && mSplashPosition == 1
                || mSplashPosition == 8) {
            mHandler.postDelayed(() -> onAdToPayHomeBack(), 500);
        }
    }

    /**
     * Posted 800 ms after a home or recent press. finish() runs destroySplash, which also clears
     * the ready flag.
     */
    private void finishAfterPay() {
        Log.d(TAG, "finish001");
        if (mInsertPosition != -1) isInterstitialJumpClosed();
        finish();
        SplashManager.getInstance().setReady(false);
    }

    /**
     * Runs when ResumeHelper invokes the callback registered in onCreate. A paused page ignores it
     * unless the pause came from a pay tap.
     */
    private void onHomeOrRecentClick() {
        if (mHasPaused && !mAdToPayTapped) {
            Log.d(TAG, "onCreate: User click home or recent, but current ui is Pause");
            return;
        }
        Log.d(TAG, "User click home or recent, " + "splashPostion = " + mSplashShown + ", "
            + "insertPosition = " + mInsertPosition);
        // Pages with a splash or interstitial report the event and schedule finishAfterPay.
        // Interstitial position 5 is the exception and keeps its page.
        if (mSplashPosition != -1 || mInsertPosition != -1) {
            BiReport report = BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_splash_pos", mSplashPosition)
                .putKey("da_insert_pos", mInsertPosition);
            if (mSplashPosition != -1) {
                String splashTag = AdStatisticUtil.INSTANCE.getSplashTag();
                if (!TextUtils.isEmpty(splashTag)) {
                    report.putKey("da_tag", splashTag)
                        .putKey("da_strategy_type", AdFieldUtil.INSTANCE.getStrategyType("splash"));
                }
            }
            if (mSplashPosition == 1
                    || mSplashPosition == 3
                    || mSplashPosition == 8) {
                report.putKey("da_code_launch", SplashManager.isColdStart() ? 1 : 2);
                if (mSplashPosition == 1
                        || mSplashPosition == 8) {
                    report.putKey("da_best_ad", mSplashManager.getBestAd() != null ? "da_success" : "da_fail")
                        .putKey("da_ad_has_show", mSplashShown ? 1 : 0);
                }
            }
            report.apply("da_ui_home");
            report.putKey("da_ui_event_name", "HomeClick")
                .apply("da_ui_activity_event");
            if (mInsertPosition != 5) {
                mHandler.postDelayed(() -> finishAfterPay(), 800);
            }
        }
        // Checked by the interstitial timeout and the resume message, which close the ads instead
        // of waiting.
        mHomeReturned = true;
        if (mInsertPosition != 5) {
            overridePendingTransition(0, 0);
        }
    }

    public boolean mAdViewSkipFlag = false;

    /**
     * Posted to mAdsContainer so the container is laid out before the preloaded ad is attached. If
     * showAd fails, the splash is dismissed at once.
     */
    private void onCreateSplashView() {
        if (isFinishing()) return;
        String nuserId = NUserHelper.getNUserId(this);
        if (!TextUtils.isEmpty(nuserId)) {
            mUserIdView = findViewById(R.id.tv_nuser_id);
            mUserIdView.setVisibility(View.VISIBLE);
            mUserIdView.setText(nuserId);
        }
        mSplashShown = true;
        checkAppBgShow(true);
        boolean result = mSplashManager.showAd(this, mAdsContainer);
        Log.d(TAG, "onCreate: showSplash = " + result);
        if (!result) handleSplashDismiss();

        // Platform 50 is closed right after showing; handleLoadAdSuccess checks that.
        if (mSplashAvd != null) handleLoadAdSuccess();
    }

    /**
     * Callback for loadSplash. The statistic is uploaded before the isFinishing check, so a result
     * that arrives after the page closed is still recorded: code 2 for a loaded ad, 5 for a miss
     * that has a tag.
     */
    private void onSplashAdResult(AdStatisticUtil.AD_POSITION position, SplashAvd avd) {
        Log.d(TAG, "onCreate: call ad: " + avd + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        mSplashAvd = avd;
        if (mSplashAvd != null) {
            mParallelAdBean = mSplashManager.getBestBean();
            AdStatisticUtil.uploadSplashAction(mContext, position, AdStatisticUtil.INSTANCE.getSplashTag(), 2);
        } else if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
            AdStatisticUtil.uploadSplashAction(mContext, position, AdStatisticUtil.INSTANCE.getSplashTag(), 5);
        }
        if (isFinishing()) return;
        checkAppBgShow(true);
        // A loaded ad without a best bean is treated as a miss.
        if (avd == null || mParallelAdBean == null) {
            handleSplashDismiss();
            return;
        }
        // Cached ads report through the price cache that holds them, so this callback is
        // registered there as well: type 2 is the second-price cache, type 1 the high-price cache.
        if (mParallelAdBean.getFromCache()) {
            if (mParallelAdBean.getCacheType() == 2) {
                SecondPriceAdCache.registerCallback(mAdCallback);
            } else if (mParallelAdBean.getCacheType() == 1) {
                HighPriceAdCache.registerCallback(mAdCallback);
            }
        }
        mSplashManager.setCallBack(mAdCallback);
        avd.setContext(this);
        String nuserId = NUserHelper.getNUserId(this);
        if (!TextUtils.isEmpty(nuserId)) {
            mUserIdView = findViewById(R.id.tv_nuser_id);
            mUserIdView.setVisibility(View.VISIBLE);
            mUserIdView.setText(nuserId);
        }
        boolean result = mSplashManager.showAd(this, mAdsContainer);
        if (!result) {
            handleSplashDismiss();
        }
        mSplashShown = true;
        handleLoadAdSuccess();
    }

    private void onStopFinish() {
        Log.d(TAG, "onStop: hasStartMain finish");
        finish();
    }

    /**
     * Starts the splash at position 1 with from set to "main".
     */
    public static void enterMainSplash(Activity activity) {
        enterSplashActivity(activity, 1);
    }

    public static void enterSplashActivity(Context context, int position) {
        Log.d("SplashActivity", "enterSplashActivity: loadSplash " + context + ", " + position);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("position", position);
        String from;
        if (position == 1) {
            from = "main";
        } else if (position == 8) {
            // Position 8 clears the task so the splash becomes the new root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            from = "notify";
        } else {
            from = "未知";
        }
        intent.putExtra("from", from);
        context.startActivity(intent);
        // The no-animation override exists only on an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Same as pullSplashOrInsertAd; used as the target of the delayed post.
     */
    public static void pullSplashOrInsertAdDelayed(Context context, int position, Runnable jumpRunnable) {
        pullSplashOrInsertAd(context, position, jumpRunnable);
    }

    /**
     * Decides whether to open this activity for a resume-style slot. The splash is allowed only at
     * position 4, when ResumeHelper does not block it and the time check passes. The interstitial
     * uses InsertAdManager's own time check. Each extra is set only when its own check passes, so
     * onCreate reads -1 for the other. Example: position 5 with the interstitial due sends only
     * "interstitial_position"=5, so mSplashPosition stays -1.
     */
    public static void pullSplashOrInsertAd(Context context, int position, Runnable jumpRunnable) {
        Log.d("SplashActivity", "pullSplashOrInsertAd: position = " + position);
        String uiName = "未知";
        String from = uiName;
        String url = null;
        try {
            // The page name comes from PageNameProvider, then the Activity class name if it is
            // still empty, else "未知". Lookup errors are only printed.
            if (context instanceof PageNameProvider) {
                PageNameProvider provider = (PageNameProvider) context;
                if (provider != null) {
                    uiName = provider.getPageName();
                }
            }
            if (context instanceof UrlProvider) {
                UrlProvider provider = (UrlProvider) context;
                if (provider != null) {
                    url = provider.getUrl();
                }
            }
            if (TextUtils.isEmpty(uiName) && context instanceof Activity) {
                Activity activity = (Activity)context;
                uiName = activity.getClass().getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.log("SplashActivity", "pullSplashOrInsertAd: uiName = " + uiName + ", url = " + url);
        BiReport.builder().putKey("da_activity", uiName)
            .putKey("da_ui_event_name", "pullAdEnter")
            .putKey("da_ui-position", String.valueOf(position))
            .putKey("da_url", url).apply("da_ui_activity_event");
        SplashManager.addLaunchStatus();
        if (position == 4) {
            from = "home";
            BiReport.builder().putKey("da_activity",
                uiName).putKey("da_ui_event_name",
                "homeBack").putKey("da_url", url)
                .apply("da_ui_activity_event");
        } else if (position == 5) {
            from = "switch";
        }
        Intent intent = new Intent(context, SplashActivity.class);
        boolean timeIsOk = false;
        if (position == 4
            && !ResumeHelper.isAdShowBlocked(context)) {
            timeIsOk = SplashManager.getInstance().checkTimeIsOk(context, position, uiName);
        }
        if (timeIsOk) {
            intent.putExtra("position", position);
        }
        boolean timeIsOk2 = InsertAdManager.isInsertTimeOk(context, position,
            null, uiName);
        // A disableFlag of 127 turns the interstitial off whatever the time check says.
        if (InsertAdManager.disableFlag == 127) timeIsOk2 = false;
        if (timeIsOk2) {
            // jumpRunnable runs only when an interstitial will be shown, before the activity
            // starts.
            if (jumpRunnable != null) jumpRunnable.run();
            intent.putExtra("interstitial_position", position);
        }
        boolean shouldStart = timeIsOk || timeIsOk2;
        Log.d("SplashActivity", "pullSplashOrInsertAd: timeIsOk = " + timeIsOk + ", "
            + timeIsOk2 + ", " + from);
        if (shouldStart) {
            intent.putExtra("from", from);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Activity activity = (Activity) context;
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Waits "home_show_main_time" ms (default 0) before pulling, but only when
     * InsertAdManager.delayEnabled is set and the delay is positive.
     */
    public static void pullSplashOrInsertAdWithDelay(Context context, int position, Runnable jumpRunnable) {
        int delayTime = PreferenceHelper.getInt(context, "home_show_main_time", 0);
        LogUtil.log("SplashActivity", "pullSplashOrInsertAd: " + delayTime + ", " + InsertAdManager.delayEnabled);
        if (InsertAdManager.delayEnabled && delayTime > 0) {
            ThreadUtil.postDelayed(() -> pullSplashOrInsertAdDelayed(context,
                position, jumpRunnable), delayTime);
        } else {
            pullSplashOrInsertAd(context, position, jumpRunnable);
        }
    }

    // Decides whether the interstitial keeps this page open after the splash is done
    public final boolean isContinueShowInsert() {
        // VIP users and pages without a splash get false. Status 0 turns on auto-show and keeps
        // the page. Status 1 shows a ready ad now; with no ad it keeps the page only while the
        // splash runs. Status 2 gives false, and any other status keeps the page. Called from
        // finishSelfWithType, mSplashDone has just been set, so status 1 with no ad gives false
        // there.
        if (mSplashPosition != -1 && mInsertAd != null
            && !VipUtil.isVipUser(mContext) && !VipUtil.isVipActive(mContext)) {
            int insertStrategyStatus = mInsertAd.getInsertStrategyStatus();
            Log.d(TAG, "isContinueShowInsert: insertStrategyStatus = " + insertStrategyStatus
                + ", mSplashDone = " + mSplashDone);
            if (insertStrategyStatus == 0) {
                if (mInsertAd != null) {
                    mInsertAd.setAutoShow(true);
                }
            } else if (insertStrategyStatus == 1) {
                if (mInsertAd.getBestAd() == null) {
                    return !mSplashDone;
                }
                ThreadUtil.postDelayed(() -> releaseInsertAd(), 5000);
                mInsertAd.setListener(mInsertListener);
                mInsertAd.showAd(this, mInsertPosition);
            } else if (insertStrategyStatus == 2) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Restarts the tick 1 s out. The earlier tick is removed so only one chain runs.
     */
    public final void jumpTimeStart() {
        Log.d(TAG, "jumpTimeStart: " + mCountDown);
        if (mSkipView.getVisibility() == View.VISIBLE) {
            mSkipView.setText(getString(R.string.skip_text));
        }
        mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
    }

    /**
     * Resets the failure count and stamps the last show time under mPrefKey. It also writes two
     * slot-specific timestamps to "adSwitcherTime". Example: position 4 writes "home_lasttime" and
     * "home_splash_lasttime". Positions 1 and unlisted ones use the plain "lasttime" key.
     */
    public final void rememberSplashTime() {
        LogUtil.log(TAG, "rememberSplashTime: pref = " + mPrefKey);
        mPrefs.edit().putInt(mPrefKey + "failedcount", 0).apply();
        mPrefs.edit().putLong(mPrefKey + "lasttime", System.currentTimeMillis()).apply();
        SharedPreferences timePrefs = GlobalConfig.getApplication().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        String lastTimeKey = "lasttime";
        String splashTimeKey;
        if (mSplashPosition == 1) {
            splashTimeKey = "main_splash_lasttime";
        } else if (mSplashPosition == 2) {
            lastTimeKey = "icon_lasttime";
            splashTimeKey = "shortcut_splash_lasttime";
        } else if (mSplashPosition == 3) {
            lastTimeKey = "shortcut_lasttime";
            splashTimeKey = "shortcut_splash_lasttime";
        } else if (mSplashPosition == 4) {
            lastTimeKey = "home_lasttime";
            splashTimeKey = "home_splash_lasttime";
        } else if (mSplashPosition == 5) {
            lastTimeKey = "switch_lasttime";
            splashTimeKey = "switch_splash_lasttime";
        } else {
            splashTimeKey = "shortcut_splash_lasttime";
        }
        Log.d(TAG, "rememberSplashTime: lastTimeKey = " + lastTimeKey + ", " + mSplashPosition);
        timePrefs.edit().putLong(lastTimeKey, currentTime).apply();
        timePrefs.edit().putLong(splashTimeKey, currentTime).apply();
    }

    /**
     * Called from onResume and from the interstitial listener's onResume. A dismissal deferred
     * during the pause runs now and returns early, so no resume message is queued.
     */
    public final void handleResume() {
        Log.d(TAG, "onResume: adHasClicked = " + mAdHasClicked + ", mHasHandleAdDismiss " + mHasHandleAdDismiss
            + ", mSplashDone = " + mSplashDone + ", " + mAdToPayTapped + ", " + mStopped);
        mHasPaused = false;
        mHasStop = false;
        if (mAdToPayTapped) {
            mStopped = false;
        }
        if (mHasHandleAdDismiss && !mSplashDone) {
            mAdToPayTapped = false;
            mStopped = false;
            handleSplashDismiss();
            return;
        }
        if (mSplashAvd != null) {
            mSplashAvd.onResume();
        }
        if (mSplashManager != null && mSplashManager.getBestAd() != null) {
            mSplashManager.getBestAd().onResume();
        }
        // The 300 ms delay lets onPause cancel this check if the page leaves again at once.
        mHandler.sendEmptyMessageDelayed(MSG_RESUME_START_APP, 300);
    }

    /**
     * Pay button with 12 dp corners.
     */
    public final void setAdToPayButton(NoAdBtnBean noAdBtnBean, TextView tvBtn) {
        setBtnAdToPay(noAdBtnBean, tvBtn, 12);
    }

    /**
     * Two colors give a left-to-right gradient and a start color alone gives a solid fill. With
     * neither, the drawable keeps the default GradientDrawable fill. A null bean or view does
     * nothing.
     */
    public final void setBtnAdToPay(NoAdBtnBean noAdBtnBean, TextView tvBtn, int cornerDp) {
        if (noAdBtnBean == null || tvBtn == null) return;
        Log.d(TAG, "setBtnAdToPay: " + tvBtn + ", " + noAdBtnBean);
        tvBtn.setVisibility(View.VISIBLE);
        tvBtn.setText(noAdBtnBean.getBtnText());
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setShape(GradientDrawable.RECTANGLE);
        backDrawable.setCornerRadius(DisplayUtil.dpToPx(mContext, cornerDp));
        String colorStart = noAdBtnBean.getBtnColorStart();
        String colorEnd = noAdBtnBean.getBtnColorEnd();
        if (!TextUtils.isEmpty(colorStart) && !TextUtils.isEmpty(colorEnd)) {
            backDrawable.setColors(new int[]{Color.parseColor(colorStart), Color.parseColor(colorEnd)});
            backDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            backDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        } else if (!TextUtils.isEmpty(colorStart)) {
            backDrawable.setColor(Color.parseColor(colorStart));
        }
        tvBtn.setBackground(backDrawable);
        tvBtn.setTextColor(Color.parseColor(noAdBtnBean.getBtnTextColor()));
        tvBtn.setOnClickListener(mPayClickListener);
        if (noAdBtnBean.getAnimType() == 2) {
            AdToPayUtil.scaleAnimation(tvBtn);
        }
    }

    /**
     * Must run before super.onCreate and setContentView, because requestWindowFeature has to
     * precede content. On Android P and later, reflection sets layoutInDisplayCutoutMode to 1
     * (short edges in the platform API); failures are only printed.
     */
    public final void setupFullScreenWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field lpCutoutMode;
            try {
                lpCutoutMode = lp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                lpCutoutMode.setAccessible(true);
                lpCutoutMode.set(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((ViewGroup) getWindow().getDecorView())
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * In alone mode with from "mirror", or when home skip is enabled, it only sets RESULT_OK.
     * Otherwise it starts HostActivity with the game extras that onCreate copied for positions 2
     * and 3.
     */
    public final void toLaunchApp() {
        Log.d(TAG, "toLaunchApp: " + mUser + ", " + mGameLib);
        if (AloneManager.INSTANCE.isAloneMode()) {
            String from = getIntent().getStringExtra("from");
            Log.d(TAG, "toLaunchApp: from=" + from);
            if (TextUtils.equals(from, "mirror")) {
                setResult(Activity.RESULT_OK);
                return;
            }
        }
        if (BuildFlags.isHomeSkipEnabled()) {
            setResult(Activity.RESULT_OK);
            return;
        }
        Intent intent = new Intent(mContext, HostActivity.class);
        intent.putExtra("user", mUser);
        intent.putExtra("gamelib", mGameLib);
        intent.putExtra("gameid", mGameId);
        intent.putExtra("vp", mVipMode);
        intent.putExtra("from", TAG);
        startActivity(intent);
    }

    /**
     * mAdTitle gains a splash or interstitial suffix once an ad shows, so later reports name the
     * ad type.
     */
    @NonNull
    @Override
    public String getPageName() {
        return "开屏页面" + mAdTitle;
    }

    /**
     * Cleanup runs as soon as finish is called rather than waiting for onDestroy; the mHasDestroy
     * guard stops the second call from onDestroy.
     */
    @Deprecated
    @Override
    public void finish() {
        super.finish();
        Log.d(TAG, "finish: ");
        destroySplash();
    }

    /**
     * Applies only when the page serves positions 2, 4 or 5. With neither BuildFlags option on, it
     * only hides the root, and only for interstitial position 5 on a hide request. Otherwise it
     * shows or hides the root as asked. mRootView must already be set by initView.
     */
    public final void checkAppBgShow(boolean show) {
        Log.d(TAG, "checkAppBgShow: " + show + ", " + mSplashPosition + ", " + mInsertPosition);
        if (!(mSplashPosition == 2 || mInsertPosition == 2
            || mSplashPosition == 4
            || mInsertPosition == 4
            || mSplashPosition == 5)) return;
        if (!(BuildFlags.isHomeSkipEnabled() || BuildFlags.isShowDisplay())) {
            if (mInsertPosition == 5 && !show) {
                mRootView.setVisibility(View.GONE);
            }
        } else {
            mRootView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the bottom area once the splash shows. An alternative bottom view replaces
     * mBottomView when the layout has one. The pay-button config is looked up with positions 4 and
     * 5 mapped to 8 and 13.
     */
    public final void checkSplashBottomView(int adPlat) {
        mBottomViewOppo = findViewById(R.id.splashBottomView_OPPO);
        Log.d(TAG, "checkSplashBottomView: " + mBottomViewOppo + ", " + mBottomView);

        mBottomView = mBottomViewOppo == null ? mBottomView : mBottomViewOppo;

        int position = mSplashPosition;
        if (position == 4) {
            position = 8;
        } else if (position == 5) {
            position = 13;
        }

        String nuserId = NUserHelper.getNUserId(this);
        if (!TextUtils.isEmpty(nuserId)) {
            mUserIdView = mBottomView.findViewById(R.id.tv_nuser_id);
            mUserIdView.setVisibility(View.VISIBLE);
            mUserIdView.setText(nuserId);
        }
        mNoAdBtnBean = AdConfigUtil.getNoAdBtnBean(position);
        if (AvdsFactory.isOwnAdPlat(adPlat)) mNoAdBtnBean = null;
        // Platforms 119 and 121 get a text label pinned to the top end of the bottom view.
        if (adPlat == 119 || adPlat == 121) {
            TextView textView = new TextView(mContext);
            textView.setText("OPPO广告");
            textView.setTextSize(16);
            textView.setBackgroundResource(R.drawable.dr_adv);
            textView.setTextColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.setMarginEnd(10);
            layoutParams.topMargin = 10;
            mBottomView.addView(textView, layoutParams);
        }
        if (mNoAdBtnBean != null) {
            int style = mNoAdBtnBean.getStyle();
            int placement = mNoAdBtnBean.getPlacement();
            // Placement 1 with style 3 uses the bottom-b layout. A placement-2 banner that
            // inflates returns early and skips the logo lookups below. Everything else uses the
            // default bottom layout.
            if (placement == 1 && style == 3) {
                LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom_b, mBottomView);
                mAdToPayBtn = findViewById(R.id.bottom_btn_ad_to_pay);
                setAdToPayButton(mNoAdBtnBean, mAdToPayBtn);
            } else {
                if (placement == 2 && setBannerAdToPay(mNoAdBtnBean)) {
                    return;
                }
                showBottomAdView();
            }
        } else {
            showBottomAdView();
        }

        mLogoView = findViewById(R.id.iv_logo);
        mAppNameView = findViewById(R.id.tv_app_name);
        mDescriptView = findViewById(R.id.tv_descript);
    }

    /**
     * Does nothing without an interstitial position. With no splash the ad shows itself as soon as
     * it loads; otherwise isContinueShowInsert decides after the splash. The listener is kept in
     * mInsertListener so that decision can reattach it.
     */
    public final void dealInterstitialAvd(final Activity activity) {
        Log.d(TAG, "dealInterstitialAvd: " + mInsertPosition);
        if (mInsertPosition == -1) return;
        mInsertAd = new InsertAdManager();
        if (mSplashPosition == -1) {
            mInsertAd.setAutoShow(true);
        }
        if (mInsertPosition != -1) {
            mInsertAd.setContext(this);
        }
        InsertAdManager.InsertAdListener listener = new InsertAdManager.InsertAdListener() {
            @Override
            public void onAdShow(ParallelAdBean bestParallelAdBean, InterstitialAvd bestInsertAd) {
                Log.d(TAG, "onAdShow: interstitialAdManager show: " + mInsertPosition + ", splashPosition = "
                    + mSplashPosition + ", onInsertAdFinishTimes = " + mInsertFinishTimes
                    + ", mSplashDone = " + mSplashDone + ", bestInsertAd = " + bestInsertAd
                    + ", bestParallelAdBean = " + bestParallelAdBean);
                if (isFinishing()) return;
                // At position 2 the first shown ad triggers one delayed load-cache broadcast.
                if (!AdConfigSwitch.isAdConfigOff()) {
                    if (mInsertPosition == 2 && mInsertFinishTimes < 1 && bestInsertAd != null) {
                        mInsertFinishTimes++;
                        Log.d(TAG, "onAdShow: sendBroadcast ACTION_LOAD_CACHE");
                        ThreadUtil.postDelayed(() -> loadCacheOnShow(),1500);
                    }
                }
                mAdTitle = "-" + AdFieldUtil.INSTANCE.getPosName(mInsertPosition) + "-插屏广告";
                AdFieldUtil.INSTANCE.markLoadShown();
                // At position 4 the background is hidden only when an ad is really present; other
                // positions show it.
                if (mInsertPosition == 4) {
                    if (bestInsertAd != null) {
                        checkAppBgShow(false);
                    }
                } else {
                    checkAppBgShow(true);
                }
                // With nothing to show, the page finishes, unless a splash is still running.
                if ((bestParallelAdBean == null || bestInsertAd == null)
                    && (mSplashPosition == -1 || mSplashDone)) {
                    finishSelf();
                }
            }

            private void loadCacheOnShow() {
                Log.d(TAG, "onAdShow: sendBroadcast ACTION_LOAD_CACHE delay");
                Intent intent = new Intent(mContext.getPackageName() + ".action.load.insert.cache");
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onAdDestroy(Activity activity) {
                String clsName = activity.getComponentName().getClassName();
                Log.d(TAG, "onDestory: interstitialAdManager destory: " + clsName);
                mHasStop = false;
                int bestInterstitialAdPlat = getBestInterstitialAdPlat();
                if (bestInterstitialAdPlat == 145) {
                    finishSelf();
                }
            }

            @Override
            public void onAdClick(int adPlat, String adId) {
                Log.d(TAG, "onAdClick: interstitialAdManager click: " + adPlat + ", adId = " + adId);
                mInterstitialClicked = true;
            }

            @Override
            public void setInterstitialAdJumpTime() {
                long jumpTime = mInsertAd.getJumpTime();
                Log.d(TAG, "setInterstitialAdJumpTime: jumpTime = " + jumpTime);
                if (jumpTime != 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIME_OUT, jumpTime);
                }
            }

            @Override
            public void onAdTapped() {
                mAdToPayTapped = true;
            }

            @Override
            public void onStop(Activity activity, int adPlat) {
                Log.d(TAG, "onStop: interstitialAdManager adPlat = " + adPlat + ", interstitialAdHasClicked = " + mInterstitialClicked);
                mHasStop = true;
                mStopped = true;
            }

            @Override
            public void onInsertAdFinish(ParallelAdBean bestParallelAdBean, InterstitialAvd bestInsertAd) {
                Log.d(TAG, "onInsertAdFinish: interstitialAdManager finish, mSplashDone = " + mSplashDone +
                    ", splashPosition = " + mSplashPosition + ", onInsertAdFinishTimes = " + mInsertFinishTimes + ", " + bestInsertAd);
                if (!AdConfigSwitch.isAdConfigOff()) {
                    // At position 2 an empty result still triggers one delayed load-cache
                    // broadcast, sharing the once-only counter with onAdShow.
                    if (mInsertPosition == 2 && mInsertFinishTimes < 1
                        && bestInsertAd == null) {
                        mInsertFinishTimes++;
                        Log.d(TAG, "onInsertAdFinish: sendBroadcast ACTION_LOAD_CACHE");
                        ThreadUtil.postDelayed(() -> loadCacheOnFinish(), 1500);
                    }
                }
                // A loaded ad keeps the page open; it closes later through the show or timeout
                // paths.
                if (bestInsertAd != null) return;
                if (mHasDestroy) return;
                if (mSplashPosition == -1 || mSplashDone) {
                    finishSelf();
                }
            }

            private void loadCacheOnFinish() {
                Log.d(TAG, "onInsertAdFinish: sendBroadcast ACTION_LOAD_CACHE delay");
                Intent intent = new Intent(mContext.getPackageName() + ".action.load.insert.cache");
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onPause(Activity activity) {
                Log.d(TAG, "onPause: interstitialAdManager pause");
                mHasPaused = true;
            }

            @Override
            public void onResume(Activity activity) {
                Log.d(TAG, "onResume: interstitialAdManager resume");
                handleResume();
            }
        };
        mInsertListener = listener;
        mInsertAd.setListener(listener);
        mInsertAd.loadAd(activity, mInsertPosition);
    }

    /**
     * Style 3 inflates the banner with no separate button, so the whole banner is the click
     * target. Style 2 inflates the banner with a button and a 15 dp VIP badge. Other styles return
     * false so the caller falls back to the default bottom view.
     */
    public final boolean setBannerAdToPay(NoAdBtnBean noAdBtnBean) {
        View view = null;
        int style = noAdBtnBean.getStyle();
        switch (style) {
            case 3:
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_2, mBottomView);
                TextView title = findViewById(R.id.banner_ad_to_pay_title);
                TextView subTitle = findViewById(R.id.banner_ad_to_pay_sub_title);
                View arrow = findViewById(R.id.banner_ad_to_pay_arrow);
                View bannerArrow = findViewById(R.id.banner_arrow);
                arrow.setBackground(AdToPayUtil.getWhiteArrowDrawable(mContext));
                bannerArrow.setBackground(AdToPayUtil.getBtnServerDrawable(
                    noAdBtnBean, DisplayUtil.dpToPx(mContext, 19), 1));
                title.setText(noAdBtnBean.getTitle());
                subTitle.setText(noAdBtnBean.getSubTitle());
                title.setTextColor(Color.parseColor(noAdBtnBean.getTitleColor()));
                subTitle.setTextColor(Color.parseColor(noAdBtnBean.getTitleColor()));
                if (noAdBtnBean.getAnimType() == 2) {
                    AdToPayUtil.scaleAnimation(bannerArrow);
                }
                break;
            case 2:
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_1, mBottomView);
                mAdToPayBtn = findViewById(R.id.bottom_btn_ad_to_pay);
                TextView titleTv = findViewById(R.id.banner_ad_to_pay_title);
                titleTv.setText(noAdBtnBean.getTitle());
                titleTv.setTextColor(Color.parseColor(noAdBtnBean.getTitleColor()));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.superscript_vip);
                int size = DisplayUtil.dpToPx(mContext, 15);
                drawable.setBounds(0, 0, size, size);
                titleTv.setCompoundDrawables(drawable, null, null, null);
                setBtnAdToPay(noAdBtnBean, mAdToPayBtn, 18);
                break;
            default:
                return false;
        }
        // The inflated banner is centered, made clickable and given a 12 dp background from the
        // bean's background colors, using the same rules as the button.
        view = findViewById(R.id.banner_ad_to_pay);
        if (view != null) {
            ((RelativeLayout.LayoutParams) (view.getLayoutParams())).addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setOnClickListener(mPayClickListener);
            GradientDrawable backDrawable = new GradientDrawable();
            backDrawable.setShape(GradientDrawable.RECTANGLE);
            backDrawable.setCornerRadius(DisplayUtil.dpToPx(mContext, 12));
            String colorStart = noAdBtnBean.getBgColorStart();
            String colorEnd = noAdBtnBean.getBgColorEnd();
            if (!TextUtils.isEmpty(colorStart) && !TextUtils.isEmpty(colorEnd)) {
                backDrawable.setColors(new int[]{
                    Color.parseColor(colorStart), Color.parseColor(colorEnd)});
                backDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                backDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(colorStart)) {
                backDrawable.setColor(Color.parseColor(colorStart));
            }
            view.setBackground(backDrawable);
        }
        return true;
    }

    /**
     * A single listener instance shared by every pay button and banner.
     */
    public View.OnClickListener mPayClickListener = this::onAdToPayClick;

    /**
     * Shared by the splash manager and the price caches. handleSplashResult receives its events,
     * and the adDismissed latch reports a close once per page.
     */
    public final CallBackForAdAction mAdCallback = new CallBackForAdAction() {

        private boolean adDismissed;

        @Override
        public void onHandle(int code, Map<String, Object> mapData) {
            handleSplashResult(code, mapData);
        }

        @Override
        public void onAdDismiss(int type) {
            Log.d(TAG, "setCallBackForAdParallel onAdDismiss: " + type);
            int bestAdPlat = getBestAdPlat();
            // Platforms 70, 72 and 79 ignore dismissal after a click; the resume check ends the
            // splash instead.
            if ((bestAdPlat == 70 || bestAdPlat == 72
                || bestAdPlat == 79)
                && mAdHasClicked) {
            } else {
                if (mAdInfo != null && !adDismissed) {
                    adDismissed = true;
                    SplashManager.getInstance().reportAdClick(mAdInfo, "关闭广告");
                    // Type 3 also reports a playback error ("视频播放错误") and type 2 a countdown end.
                    if (type == 3) SplashManager.getInstance().reportAdClick(mAdInfo, "视频播放错误");
                    if (type == 2) SplashManager.getInstance().reportAdClick(mAdInfo, "倒计时结束");
                }
                handleSplashDismiss();
            }
        }

        @Override
        public void onRemember() {
            rememberSplashTime();
        }
    };

    /**
     * Idempotent cleanup. It unregisters the resume callback and clears the ready flag. It
     * destroys the splash ad unless the platform is 50. It drops all handler work, and destroys
     * the interstitial manager and the splash manager.
     */
    public final void destroySplash() {
        Log.d(TAG, "destroy: mHasDestroy=" + mHasDestroy);
        if (mHasDestroy) {
            return;
        }
        ResumeHelper.removeCallback(mInitRunnable);
        SplashManager.getInstance().setReady(false);
        mHasDestroy = true;
        mSplashShown = false;
        if (mSplashAvd != null && getBestAdPlat() != 50) {
            mSplashAvd.destory();
        }
        mHandler.removeCallbacksAndMessages(null);
        // Interstitial position 3 also clears the global lifecycle listeners.
        if (mInsertPosition == 3) {
            LifeCycleUtil.listeners.clear();
        }
        if (mInsertAd != null) {
            mInsertAd.destroy(1);
        }
        mSplashManager.destroy();
    }

    public boolean mInterstitialShown = false;

    /**
     * Depth-first search: a nested group is searched fully before its later siblings. It returns
     * the first TextView whose text contains "跳过" (skip), or null.
     */
    public final TextView findSkipTextView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Log.d(TAG, "findTextViewWithSkipText: child=" + child);
            if (child instanceof ViewGroup) {
                TextView onChild = findSkipTextView((ViewGroup) child);
                if (onChild != null) {
                    return onChild;
                }
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (textView.getText().toString().contains("跳过")) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Refuses to close while a splash is still running, so interstitial events cannot remove the
     * page from under it.
     */
    public final void finishSelf() {
        com.bravorio.fsds.util.LogUtil.logFile(TAG, "finishSelf: mSplashDone = "
            + mSplashDone + ", splashPosition = " + mSplashPosition);
        if (mSplashPosition != -1 && !mSplashDone) {
            return;
        }
        finishSelfWithType(AD_DISMISS_DIRECT);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: adHasShow = " + mAdHasShow + ", adHasClicked = " + mAdHasClicked + ", " + mInsertPosition);
        BiReport.builder().putKey("da_activity", getPageName())
            .putKey("da_splash_pos", mSplashPosition)
            .putKey("da_insert_pos", mInsertPosition)
            .putKey("da_ui_event_name", "onBackPressed")
            .apply("da_ui_activity_event");
        // Back is ignored while an interstitial is loaded, and during the first 15 s. Math.abs
        // keeps a backward clock change inside that window.
        if (mInsertPosition != -1 && mInsertAd != null && mInsertAd.getBestAd() != null) {
            Log.d(TAG, "onBackPressed: has BestInsertAd");
            return;
        }
        if (Math.abs(System.currentTimeMillis() - mStartTime) < 15000) {
            Log.d(TAG, "onBackPressed: in 15s");
            return;
        }
        finishSelfWithType(AD_DISMISS);
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate.
        setupFullScreenWindow();
        super.onCreate(savedInstanceState);
        mStartTime = System.currentTimeMillis();
        Log.d(TAG, "onCreate: splashFlags = " + getWindow().getAttributes().flags
                + ", " + (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
        mContext = this;
        mAdToPayTapped = false;
        mStopped = false;
        mSplashConfig = AdConfigUtil.getAdPubConfig(this);
        // Ready stays true until destroySplash or finishSelfWithType clears it.
        SplashManager.getInstance().setReady(true);
        setContentView(R.layout.activity_splash);
        mPrefs = GlobalConfig.getApplication().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        mInitRunnable = () -> onHomeOrRecentClick();
        ResumeHelper.addCallback(mInitRunnable);
        // Resetting lastShowTime lets a click in this session restamp it.
        ResumeHelper.lastShowTime = 0;
        mHomeReturned = false;
        mHasHandleAdDismiss = false;
        mBtnShown = false;
        mSplashPosition = intent.getIntExtra("position", -1);
        mInsertPosition = intent.getIntExtra("interstitial_position", -1);
        mIntentFrom = intent.getStringExtra("from");
        Log.d(TAG, "onCreate: intentFrom = " + mIntentFrom);
        BiReport report = BiReport.builder()
            .putKey("da_activity", getPageName())
            .putKey("da_splash_pos", mSplashPosition)
            .putKey("da_insert_pos", mInsertPosition);
        if (TextUtils.isEmpty(mIntentFrom)) mIntentFrom = "other";
        report.putKey("da_from", mIntentFrom);
        // Position 1 takes the preloaded manager, so the best-ad report below reflects the
        // preload.
        if (mSplashPosition == 1) {
            mSplashManager = SplashLoadManager.obtainInstance();
        }
        if (mSplashPosition == 1
            || mSplashPosition == 3
            || mSplashPosition == 8) {
            if (mSplashPosition == 3) SplashManager.addLaunchStatus();
            report.putKey("da_best_ad", mSplashManager.getBestAd() != null ? "da_success" : "da_fail")
                .putKey("da_code_launch", SplashManager.isColdStart() ? 1 : 2)
                .putKey("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
                .putKey("da_strategy_type",
                    AdFieldUtil.INSTANCE.getStrategyType("splash"));
        }
        report.putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event");
        Log.d(TAG, "onCreate: splashPosition = " + mSplashPosition + ", " + mInsertPosition);
        // With neither slot, finishSelf reaches finishSelfWithType(AD_DISMISS_DIRECT) before
        // initView runs. That mode does not touch mSplashContainer; no position branch matches,
        // and the posted finishActivitySafely closes the page.
        if (mSplashPosition == -1 && mInsertPosition == -1) {
            finishSelf();
            return;
        }
        initView();
        // Positions 2 and 3 start with the background hidden and carry the game extras that
        // toLaunchApp passes on.
        if (mSplashPosition == 3
            || mSplashPosition == 2
            || mInsertPosition == 3
            || mInsertPosition == 2) {
            checkAppBgShow(false);
            mGameLib = intent.getStringExtra("gamelib");
            mUser = intent.getIntExtra("user", 0);
            mGameId = intent.getStringExtra("gameid");
            mVipMode = getIntent().getBooleanExtra("vp", false);
        }
        mPrefKey = InitFactory.getPref("sl", mSplashPosition);
        if (mSplashPosition != -1) {
            // Unlisted positions keep MAIN as their statistics slot.
            AdStatisticUtil.AD_POSITION pos = AdStatisticUtil.AD_POSITION.MAIN;
            switch (mSplashPosition) {
                case 1:
                    pos = AdStatisticUtil.AD_POSITION.MAIN;
                    break;
                case 2:
                    pos = AdStatisticUtil.AD_POSITION.APP;
                    break;
                case 3:
                    pos = AdStatisticUtil.AD_POSITION.SHORT;
                    break;
                case 8:
                    pos = AdStatisticUtil.AD_POSITION.NOTIFICATION;
                    break;
                case 4:
                    pos = AdStatisticUtil.AD_POSITION.HOME;
                    break;
                case 5:
                    pos = AdStatisticUtil.AD_POSITION.SWITCH;
                    break;
                case 7:
                    pos = AdStatisticUtil.AD_POSITION.POOL;
                    break;
                default:
                    break;
            }
            // Only position 1 reuses a preloaded ad; every other slot loads one.
            if (mSplashPosition == 1) {
                mSplashAvd = mSplashManager.getBestAd();
                mParallelAdBean = mSplashManager.getBestBean();
            }
            Log.d(TAG, "onCreate: splashPosition = " + mSplashPosition +
                ", bestSplash = " + mSplashAvd + ", bestParallelAdBean = " + mParallelAdBean);
            if (mSplashAvd == null || mParallelAdBean == null) {
                // Copied into an effectively final local for the lambda.
                AdStatisticUtil.AD_POSITION finalPos = pos;
                mSplashManager.loadSplash(mContext, mSplashPosition, (splashAvd) -> onSplashAdResult(finalPos, splashAvd));
            } else {
                if (mParallelAdBean.getFromCache()) {
                    if (mParallelAdBean.getCacheType() == 2) {
                        SecondPriceAdCache.registerCallback(mAdCallback);
                    } else if (mParallelAdBean.getCacheType() == 1) {
                        HighPriceAdCache.registerCallback(mAdCallback);
                    }
                }
                mSplashManager.setCallBack(mAdCallback);
                // Posted so the preloaded ad attaches after the container is laid out.
                mAdsContainer.post(() -> onCreateSplashView());
            }
        }
        // The interstitial starts loading whatever happened with the splash.
        dealInterstitialAvd(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + mSplashAvd);
        destroySplash();
    }

    /**
     * The new intent is not passed to setIntent, so later getIntent calls still return the
     * launching intent. Interstitial position 3 tries to close, subject to the splash gate in
     * finishSelf.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log(TAG, "onNewIntent: splashPosition = " + mSplashPosition +
            ", mInsertPosition = " + mInsertPosition);
        mHasStop = false;
        BiReport report = BiReport.builder()
            .putKey("da_activity", getPageName())
            .putKey("da_splash_pos", mSplashPosition)
            .putKey("da_insert_pos", mInsertPosition);
        if (mSplashPosition != -1) {
            String splashTag = AdStatisticUtil.INSTANCE.getSplashTag();
            if (!TextUtils.isEmpty(splashTag)) {
                report.putKey("da_tag", splashTag)
                    .putKey("da_strategy_type",
                        AdFieldUtil.INSTANCE.getStrategyType("splash"));
            }
        }
        if (mSplashPosition == 1
            || mSplashPosition == 3) {
            report.putKey("da_code_launch", SplashManager.isColdStart() ? 1 : 2);
            if (mSplashPosition == 1) {
                report.putKey("da_best_ad", mSplashManager.getBestSdkAd() != null ? "da_success" : "da_fail")
                    .putKey("da_ad_has_show", mSplashShown ? 1 : 0);
            }
        }
        report.putKey("da_ui_event_name", "onNewIntent")
            .apply("da_ui_activity_event");
        if (mInsertPosition == 3) {
            finishSelf();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log(TAG, "onPause: adHasClicked = " + mAdHasClicked);
        AdShakeManager.getInstance(mContext).pause();
        // Cancels a pending post-resume check so it cannot act while the page is hidden.
        mHandler.removeMessages(MSG_RESUME_START_APP);
        mHasPaused = true;
        if (mSplashAvd != null) {
            mSplashAvd.onPause();
        }
        if (mInsertAd != null) {
            mInsertAd.onPauseAd();
        }
        if (mSplashManager != null) {
            if (mSplashManager.getBestAd() != null) {
                mSplashManager.getBestAd().onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResume();
        Log.d(TAG, "onResume: splashFlags = " + getWindow().getAttributes().flags
            + ", " + (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
        if (mInsertAd != null) {
            mInsertAd.onResumeAd();
        }
        AdShakeManager.getInstance(mContext).resume();
    }

    @Override
    public void onStop() {
        // Exceptions from super.onStop are printed, not thrown.
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int adPlat = getBestInterstitialAdPlat();
        // For an interstitial on platform 31, a stop counts only after a click or home press. This
        // keeps toLaunchApp possible when the ad merely covers the page.
        if (mInsertPosition != -1 && adPlat == 31) {
            if (mAdHasClicked || mHomeReturned || mInterstitialClicked) {
                mHasStop = true;
            }
        } else {
            mHasStop = true;
        }
        mStopped = true;
        Log.d(TAG, "onStop: " + adPlat);
        // With show type 1, position 1 handed off to ProducerBridge instead of finishing, so the
        // page finishes 200 ms after it stops.
        if (mSplashConfig != null
            && mSplashConfig.getShowType() == 1
            && mAdToPayClicked) {
            ThreadUtil.postDelayed(() -> onStopFinish(), 200);
        }
    }

    /**
     * Single exit path. An AD_DISMISS hides the splash container. A second AD_DISMISS on a page
     * with both slots, after the splash is done, returns early. Otherwise it marks the splash done
     * and destroys its ad and the shake manager, then acts per position. Example: splash 3 with
     * interstitial 3 and the countdown ending: mSplashDone becomes true, status 0 keeps the page,
     * and a later finishSelf passes DIRECT and launches the host unless stopped.
     */
    public final void finishSelfWithType(int adType) {
        LogUtil.log(TAG, "finishSelf: adHasClicked = " + mAdHasClicked + ", toLaunchApp = "
            + mToLaunchApp + ", hasOnPause = " + mHasPaused + ", splashPosition = " + mSplashPosition
            + ", mInsertPosition = " + mInsertPosition + ", mSplashDone = "
            + mSplashDone + ", adType = " + adType);
        if (adType == AD_DISMISS) mSplashContainer.setVisibility(View.GONE);
        if (adType == AD_DISMISS && mSplashPosition != -1 && mInsertPosition != -1 && mSplashDone) {
            return;
        }
        if (mSplashPosition != -1 && (adType == AD_DISMISS)) {
            mSplashDone = true;
            if (mSplashAvd != null) {
                mSplashAvd.destory();
            }
            AdShakeManager.getInstance(mContext).destroy();
        }
        // The branches are else-if, so a page with splash 1 and an interstitial takes only this
        // branch.
        if (mSplashPosition == 1) {
            Intent pushIntent = getIntent();
            if (pushIntent == null) pushIntent = new Intent();
            // Show type 1 forwards the launch intent through ProducerBridge and sets
            // mAdToPayClicked, which onStop checks to finish later.
            if (mSplashConfig != null && mSplashConfig.getShowType() == 1) {
                new ProducerBridge().onIntent(mContext, pushIntent);
                mAdToPayClicked = true;
            } else {
                Log.d(TAG, "finish003");
                finish();
            }
        } else if (mSplashPosition == 2
            || mInsertPosition == 2) {
            if (adType != AD_DISMISS_DIRECT
                && mInsertPosition == 2 && isContinueShowInsert()) {
                Log.d(TAG, "finishSelf: ------return, " + adType + ", " + mInsertPosition);
                return;
            }
            checkAppBgShow(false);
            // The user callback is cleared before onComplete, so it runs at most once.
            SplashManager.SplashCallback callBackForUser = SplashManager.getInstance().getCallback();
            LogUtil.log(TAG, "finishSelf: callBackForUser"
                + callBackForUser);
            if (callBackForUser != null) {
                SplashManager.getInstance().setCallback(null);
                callBackForUser.onComplete();
            }
        } else if (mSplashPosition == 3
            || mInsertPosition == 3) {
            if (adType != AD_DISMISS_DIRECT
                && mInsertPosition == 3 && isContinueShowInsert()) {
                Log.d(TAG, "finishSelf: ------return222, " + adType + ", " + mInsertPosition);
                return;
            }
            Log.d(TAG, "finishSelf: toLaunchApp=" + mToLaunchApp + ", mHasStop=" + mHasStop);
            // The host screen is not opened after the user has already left.
            if (!mToLaunchApp && !mHasStop) {
                mToLaunchApp = true;
                toLaunchApp();
            }
        } else if (mSplashPosition == 4 ||
            mInsertPosition == 4) {
            checkAppBgShow(false);
            if (adType != AD_DISMISS_DIRECT
                && mInsertPosition == 4 && isContinueShowInsert()) {
                return;
            }
            finish();
        } else if (mSplashPosition == 5
            || mInsertPosition == 5) {
            checkAppBgShow(false);
            if (adType != AD_DISMISS_DIRECT
                && mInsertPosition == 5 && isContinueShowInsert()) {
                return;
            }
            finish();
        }
        // Common tail: clear the ready flag and drop the transition. A close 200 ms later covers
        // branches that returned no finish.
        SplashManager.getInstance().setReady(false);
        overridePendingTransition(0, 0);
        mHandler.postDelayed(() -> finishActivitySafely(), 200);
    }

    /**
     * Returns -1 when no best splash ad exists.
     */
    public final int getBestAdPlat() {
        int adSource = -1;
        if (mSplashManager != null && mSplashManager.getBestAd() != null) {
            adSource = mSplashManager.getBestAd().getAd_source();
        }
        Log.d(TAG, "getBestAdPlat: adSource=" + adSource);
        return adSource;
    }

    /**
     * Returns -1 when there is no interstitial manager or no best bean.
     */
    public final int getBestInterstitialAdPlat() {
        int adSource = -1;
        if (mInsertAd != null) {
            ParallelAdBean bean = mInsertAd.getBestBean();
            if (bean != null) {
                adSource = bean.getAdPlat();
            }
        }
        Log.d(TAG, "getBestInterstitialAdPlat: adSource=" + adSource);
        return adSource;
    }

    /**
     * Returns false when there is no interstitial manager.
     */
    public final boolean isInterstitialJumpClosed() {
        boolean isClosed = false;
        if (mInsertAd != null) {
            InterstitialAvd bestAd = mInsertAd.getBestAd();
            isClosed = mInsertAd.isClosed(bestAd);
        }
        Log.d(TAG, "handleInterstitialJumpAd: isClose = " + isClosed);
        return isClosed;
    }

    /**
     * Platform 50 records the show time and ends the splash at once. It is called after showAd and
     * on event 1001.
     */
    public final void handleLoadAdSuccess() {
        Log.d(TAG, "handleLoadAdSuccess: ");
        if (getBestAdPlat() == 50) {
            Log.d(TAG, "xiaomi ad");
            rememberSplashTime();
            finishSelfWithType(4);
        }
    }

    public final void showAdViews() {
        if (mBottomView != null) {
            mBottomView.setVisibility(View.VISIBLE);
        }
        // Positions 1 and 4 hide the description and set the app name and icon; other positions
        // show the description.
        if (mSplashPosition == 1
            || mSplashPosition == 4) {
            if (mDescriptView != null) mDescriptView.setVisibility(View.GONE);
            if (mAppNameView != null) mAppNameView.setText(R.string.app_name);
            if (mLogoView != null) mLogoView.setImageResource(R.drawable.icon);
        } else {
            if (mDescriptView != null) mDescriptView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While paused, the dismissal is only recorded; handleResume completes it.
     */
    public final void handleSplashDismiss() {
        if (LogUtil.logEnabled) {
            com.bravorio.fsds.util.LogUtil.logFile(TAG, "handleSplashDismiss: " + mHasPaused);
        } else {
            Log.d(TAG, "handleSplashDismiss: " + mHasPaused);
        }
        mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
        if (!mHasPaused) {
            finishSelfWithType(AD_DISMISS);
            mHasHandleAdDismiss = false;
        } else {
            mHasHandleAdDismiss = true;
        }
    }

    /**
     * Each map value goes through String.valueOf, so a missing key reads as "null". A digits-only
     * win_price replaces price, and an empty or "null" price falls back to price_param. Example:
     * price "null", win_price "120" gives "120"; win_price "null", price "null" gives price_param.
     */
    public final void handleSplashResult(int adPlatType, Map<String, Object> mapData) {
        Object objPlat = mapData.get("adPlat");
        int adPlat = objPlat == null ? 0 : Integer.parseInt(String.valueOf(objPlat));
        String adId = String.valueOf(mapData.get("adId"));
        String tag = String.valueOf(mapData.get("tag"));
        Object objPrice = mapData.get("price");
        String price = String.valueOf(objPrice);
        Object objPriceP = mapData.get("price_param");
        String priceP = String.valueOf(objPriceP);
        String winPrice = String.valueOf(mapData.get("win_price"));
        LogUtil.log(TAG, "handleSplashResult: " + adPlat + ", " + adId + ", " +
            adPlatType + ", tag = " + tag + ", priceObj = " + price + ", winPrice = " +
            winPrice + ", pricePObj = " + priceP + ", position = " + mSplashPosition);

        boolean needShowAdToPay = false;
        if (!TextUtils.isEmpty(winPrice)) {
            if (TextUtils.isDigitsOnly(winPrice)) price = winPrice;
        }
        if (TextUtils.isEmpty(price) || price.equalsIgnoreCase("null")) price = priceP;
        if (adPlatType == 1004) {
            LogUtil.log(TAG, "handleSplashResult: price = " + price + ", " + mSplashPosition);
        }

        // Event codes: 1002 and 1003 end the splash, 1001 is a load, 1004 a show, 1005 a click.
        // 1006 adjusts the pay button for platforms 17 and 93.
        switch (adPlatType) {
            case 1002:
                // 关闭广告后结束当前activity
                finishSelfWithType(AD_DISMISS);
                break;
            case 1001:
                handleLoadAdSuccess();
                break;
            case 1003:
                finishSelfWithType(AD_DISMISS);
                break;
            case 1004: {
                AdFieldUtil afu = AdFieldUtil.INSTANCE;
                mAdTitle = "-" + afu.getPosName(mSplashPosition) + "-开屏广告";
                mAdViewSkipFlag = false;
                // The bottom view is built before the pay-button branches below, which rely on
                // mNoAdBtnBean and mAdToPayBtn.
                checkSplashBottomView(adPlat);
                if (adPlat == 100) {
                    mSkipView.setVisibility(View.VISIBLE);
                }
                Object objView = mapData.get("adView");
                View adView = objView == null ? null : (ViewGroup) objView;
                mAdInfo = new LoginChecker(mSplashPosition, adPlat, adId, price, tag);
                mAdInfo.setInstallDay(mParallelAdBean == null ? 0 : mParallelAdBean.getInstallDay());
                if (mNoAdBtnBean != null) {
                    int style = mNoAdBtnBean.getStyle();
                    int placement = mNoAdBtnBean.getPlacement();
                    mAdInfo.setPlacement(placement);
                    if (placement == 1 && style == 2){
                        Object objShow = mapData.get("show_jump");
                        // A missing "show_jump" counts as true.
                        boolean showJump = objShow == null || !!(boolean) objShow;
                        if ((adPlat == 31 && !showJump) ||
                            adPlat == 100) {
                            mSkipView.setVisibility(View.VISIBLE);
                            mAdToPayBtn.setVisibility(View.VISIBLE);
                            setAdToPayButton(mNoAdBtnBean, mAdToPayBtn);
                            mBtnShown = true;
                            needShowAdToPay = true;
                        } else if (adPlat == 17 || adPlat == 93) {
                            // For platforms 17 and 93 the button is placed later, on event 1006,
                            // next to the ad's own skip text.
                            mAdViewSkipFlag = true;
                        } else {
                            Log.d(TAG, "handleSplashStatistic: noAdBtnBean=" + mNoAdBtnBean + ", " + adView);
                            if (adView != null) {
                                TextView tvBtn = adView.findViewById(R.id.btn_ad_to_pay);
                                setAdToPayButton(mNoAdBtnBean, tvBtn);
                                needShowAdToPay = true;
                            }
                        }
                    } else if (style == 3 || placement == 2 && style != 1) {
                        needShowAdToPay = true;
                    }
                }
                // When AvdsFactory.isVivoPlat reports the platform, a yellow label is added to the
                // ad view 120 dp from the top.
                if (AvdsFactory.isVivoPlat(adPlat) && adView != null) {
                    // Adds an ad label on top of the vivo splash view
                    TextView tvVivo = new TextView(mContext);
                    tvVivo.setText("VIVO广告");
                    tvVivo.setTextSize(16);
                    tvVivo.setPadding(10, 10, 10, 10);
                    GradientDrawable backDrawable = new GradientDrawable();
                    backDrawable.setColor(Color.parseColor("#ffd000"));
                    backDrawable.setCornerRadius(10f);
                    tvVivo.setBackground(backDrawable);
                    tvVivo.setTextColor(Color.parseColor("#000000"));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = DisplayUtil.dip2px(mContext, 120);
                    ((ViewGroup) adView).addView(tvVivo, layoutParams);
                }
                rememberSplashTime();
                showAdViews();
                Object objTime = mapData.get("jump_time");
                // jump_time must be an Integer when present; missing means 0, which gives the
                // default countdown.
                int circleTime = objTime != null ? (Integer)objTime : 0;
                startJumpTimer(circleTime);
                mAdHasShow = true;
                if (Boolean.TRUE.equals(ATFU.getAdDebugEnabled(mContext))) {
                    ToastUtil.show(mContext, "开屏-平台:" + adPlat + ", Id:" + adId
                        + ", tag: " + tag + ", " + afu.getStrategyType("splash")
                        + ", price = " + price);
                }
                break;
            }
            case 1005:
                // Click statistics and deep-link tracking run only on the first click. For
                // platforms at 1000 and above, leaving the app is reported on pause (false) and on
                // stop (true).
                if (!mAdHasClicked) {
                    AdAwakeStatisticUtil.INSTANCE.click(this, adPlat, adId);
                    if (adPlat >= 1000) {
                        AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp(this, mapData,
                            new LifeCycleUtil.ActivityLifecycleListener() {
                            @Override
                            public void onActivityCreated(Activity activity) {

                            }

                            @Override
                            public void onActivityStarted(Activity activity) {

                            }

                            @Override
                            public void onActivityResumed(Activity activity) {

                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                SplashManager.getInstance().reportDeeplinkLeave(mAdInfo, mapData, false);
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                SplashManager.getInstance().reportDeeplinkLeave(mAdInfo, mapData, true);
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {

                            }
                        });
                    }
                }
                AdFieldUtil afu1 = AdFieldUtil.INSTANCE;
                // After a click, ads are refreshed through refreshAllAd and the next splash is
                // preloaded. lastShowTime is stamped with the click time.
                afu1.setRefreshCallback(() -> refreshAllAd());
                afu1.preloadSplash(mContext);
                mAdHasClicked = true;
                ResumeHelper.lastShowTime = System.currentTimeMillis();
                break;
            case 1006:
                // Needs a pay config and the flag set by event 1004.
                if (mNoAdBtnBean == null || !mAdViewSkipFlag) break;
                if (adPlat == 17 || adPlat == 93) {
                    Object objView = mapData.get("adView");
                    View adView = objView == null ? null : (ViewGroup) objView;
                    if (adView != null) {
                        TextView tvSkip = findSkipTextView((ViewGroup) adView);
                        if (tvSkip != null) {
                            int[] locationSkip = new int[2];
                            tvSkip.getLocationInWindow(locationSkip);
                            // The button is placed only when the skip text sits right of the
                            // window's left edge.
                            if (locationSkip[0] > 0) {
                                Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashResult: location=" + Arrays.toString(locationSkip)
                                    + ", " + tvSkip.getWidth() + ", " + DisplayUtil.getScreenWidth(mContext));
                                mAdToPayBtn.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mAdToPayBtn.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                // The right margin puts the button's right edge 40 px left of the
                                // skip text. Example: screen 1080, skip x 900 gives a margin of
                                // 220 and a right edge at 860.
                                layoutParams.rightMargin = DisplayUtil.getScreenWidth(mContext) - locationSkip[0] + 40;
                                layoutParams.topMargin = locationSkip[1];
                            }
                        }
                        Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashStatistic: textView=" + tvSkip);
                    }
                    setAdToPayButton(mNoAdBtnBean, mAdToPayBtn);
                    needShowAdToPay = true;
                }
                break;
        }
        LogUtil.log(TAG, "handleSplashResult: showBtnAdToPay=" + needShowAdToPay);
        if (needShowAdToPay) {
            ThreadUtil.postDelayed(() -> reportShowEvent(), 100);
        }
    }

    public final void startJumpTimer(int adCircleTime) {
        // Example: 0 gives 7 ticks and 5 gives 6, so the page outlasts the ad's own timer by a
        // second.
        mCountDown = adCircleTime == 0 ? 7 : adCircleTime + 1;
        jumpTimeStart();
    }

    public final void showBottomAdView() {
        // Merges the default bottom layout into mBottomView and takes its outside pay button.
        LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom, mBottomView);
        mAdToPayBtn = findViewById(R.id.outside_btn_ad_to_pay);
        mBottomView.setGravity(Gravity.CENTER);
    }

    /**
     * Must run before any view field is used; onCreate calls it right after the no-slot exit.
     */
    public final void initView() {
        Log.d(TAG, "initView: ");
        mRootView = findViewById(R.id.rl_root);
        mSkipView = findViewById(R.id.tv_jump);
        mSkipView.setOnClickListener((view) -> onSkipClick(view));
        mSplashContainer = findViewById(R.id.splash_container);
        mSplashContainer.setVisibility(View.VISIBLE);
        mAdsContainer = findViewById(R.id.adsRl);
        mBottomView = findViewById(R.id.splashBottomView);
    }

    public View mRootView;
}

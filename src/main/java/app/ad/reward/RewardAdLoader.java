package app.ad.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.android.app.content.avds.RewardAvd;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the reward video that the launcher may show instead of the splash ad on the way to the
 * main screen. The callback is called exactly once on the main thread: with the loaded ad, or with
 * null when no ad factory or ad is available, the load fails, or no answer comes within
 * {@link #LOAD_TIMEOUT_MS}.
 */
public final class RewardAdLoader {
    public static final RewardAdLoader INSTANCE = new RewardAdLoader();

    private static final String TAG = "RewardAdLoader";
    /** Default reward platform, the same default that RewardAdUtil uses. */
    private static final int REWARD_PLATFORM = 17;
    /** Ad type code of a reward video in AvdsFactory.getAD. */
    private static final int AD_TYPE_REWARD = 8;
    public static final long LOAD_TIMEOUT_MS = 5000L;

    public interface Callback {
        void onResult(@Nullable RewardAvd rewardAd);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RewardAdLoader() {
    }

    public void loadRewardAd(Context context, Callback callback) {
        final AtomicBoolean done = new AtomicBoolean(false);
        RewardAvd ad = null;
        try {
            AvdsFactory factory = InitFactory.initAdFactory(context, REWARD_PLATFORM);
            if (factory != null) {
                ad = factory.getAD(AD_TYPE_REWARD);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadRewardAd: " + e.getMessage());
        }
        Log.d(TAG, "loadRewardAd: ad = " + ad);
        if (ad == null) {
            deliver(done, callback, null);
            return;
        }
        final RewardAvd rewardAd = ad;
        mainHandler.postDelayed(() -> {
            if (!done.get()) {
                Log.d(TAG, "loadRewardAd: timeout");
                rewardAd.destory();
            }
            deliver(done, callback, null);
        }, LOAD_TIMEOUT_MS);
        rewardAd.applyReward(context, new AvdParallelCallBack() {
            @Override
            public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData data) {
                deliver(done, callback, rewardAd);
            }

            @Override
            public void onError(String msg, int code) {
                Log.d(TAG, "onError: " + msg + ", " + code);
                deliver(done, callback, null);
            }
        }, new HashMap<>());
    }

    private void deliver(AtomicBoolean done, Callback callback, @Nullable RewardAvd ad) {
        if (!done.compareAndSet(false, true) || callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(ad);
        } else {
            mainHandler.post(() -> callback.onResult(ad));
        }
    }
}

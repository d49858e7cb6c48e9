package adtask;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;

import java.util.List;

/**
 * One request for an ad of one type at one slot: the ad platforms are tried in the configured
 * order until one hands out an ad object. The ad itself is then loaded and shown by its owner.
 *
 * @param <T> the ad class (NativeAvd for a banner, NativeListAvd for list ads)
 */
public class AdTask<T> {
    private static final String TAG = "AdTask";

    public final Context context;
    /** Ad type code of AvdsFactory.getAD (1: banner). */
    public final int adType;
    /** Where the request comes from (first show, refresh timer, back to the page ...). */
    public final int requestPath;
    /** The slot (ad position id) the ad is shown in. */
    public final String slot;
    private boolean cancelled;

    public AdTask(Context context, int adType, int requestPath, String slot) {
        this.context = context;
        this.adType = adType;
        this.requestPath = requestPath;
        this.slot = slot;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** The ad object of the first platform that has one; null when none has or when cancelled. */
    public T obtain() {
        if (cancelled || context == null) {
            return null;
        }
        List<Integer> order = FactoryData.getOrderAdsFactory(false, context, adType);
        if (order == null) {
            return null;
        }
        for (Integer plat : order) {
            try {
                AvdsFactory factory = InitFactory.initAdFactory(context, plat);
                if (factory == null) {
                    continue;
                }
                T ad = factory.getAD(adType);
                if (ad != null) {
                    return ad;
                }
            } catch (Exception e) {
                Log.e(TAG, "obtain: " + plat + ": " + e.getMessage());
            }
        }
        return null;
    }
}

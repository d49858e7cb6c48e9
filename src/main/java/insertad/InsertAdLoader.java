package insertad;

import android.app.Activity;

import com.bravorio.fsds.ads.banner.InsertAdManager;

/**
 * Loads the interstitial of a position without showing it and keeps it in {@link InsertAdCache}
 * for the page that shows it later.
 */
public class InsertAdLoader {

    public static void load(Activity activity, int position, InsertAdManager.InsertAdListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InsertAdManager manager = new InsertAdManager();
        manager.setContext(activity);
        manager.setAutoShow(false);
        manager.setCanClose(true);
        if (listener != null) {
            manager.setListener(listener);
        }
        InsertAdCache.put(position, manager);
        manager.loadAd(activity, position);
    }
}

package lifecycle;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets parts of the app hear when the main screen comes back to the front: the main activity calls
 * notifyResume from onResume, and every registered listener is told, on the main thread.
 */
public final class ResumeNotifier {

    public interface OnResumeListener {
        void onResume(Activity activity);
    }

    private static final CopyOnWriteArrayList<OnResumeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private ResumeNotifier() {
    }

    public static void addListener(OnResumeListener listener) {
        if (listener != null) {
            LISTENERS.addIfAbsent(listener);
        }
    }

    public static void removeListener(OnResumeListener listener) {
        LISTENERS.remove(listener);
    }

    public static void notifyResume(Activity activity) {
        for (OnResumeListener listener : LISTENERS) {
            listener.onResume(activity);
        }
    }
}

/*
 * Tracks live activities and per-activity cleanup holders in static lists, and forwards framework
 * lifecycle callbacks to listeners registered by activity class name. registerActivityLifecycle
 * installs a single callback set, only in the process whose name equals the package name. Each
 * callback looks up its listener by the activity's full class name. Creation adds the activity to
 * the list; destruction removes it, releases its holders and only then notifies the listener. The
 * activity list becomes null when it empties and is rebuilt on the next add, so readers of
 * getActivities must handle null.
 */
package app.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.ProcessUtil;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * @desc 生命周期回调工具类
 */
public class LifeCycleUtil {

    /**
     * Ordered list of tracked activities; it becomes null when the last one is removed.
     */
    public static List<Activity> activities = new LinkedList<>();
    /**
     * Holders waiting for their activity to be destroyed; releaseHolders removes the ones that
     * match.
     */
    public static List<ActivityHolder> holders = new LinkedList<>();

    /**
     * Listeners keyed by full activity class name; a later registerListener for the same name
     * replaces the earlier one.
     */
    public static final HashMap<String, ActivityLifecycleListener> listeners = new HashMap<>();

    public static void trackActivity(Activity activity) {
        addActivity(activity);
    }

    public static void untrackActivity(Activity activity) {
        removeActivity(activity);
    }

    public static void addActivity(Activity activity) {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        // The contains check keeps the same activity from being listed twice when it is tracked
        // again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void addHolder(ActivityHolder holder) {
        if (holders == null) {
            holders = new LinkedList<>();
        }
        // Same duplicate guard as addActivity, using equals on the holder.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public static boolean isMainProcess(Context context, String processName) {
        String pkg = context.getPackageName();
        // True only when the process name equals the package name exactly. A null name is not the
        // main process, and a process named like pkg:remote returns false.
        if (processName == null || !processName.equals(pkg)) {
            return false;
        }
        return true;
    }

    public static void registerActivityLifecycle(Application app, String procName) {
        // When ProcessUtil.isLifecycleEnabled reports false, no callbacks are registered, so no
        // activities or holders are tracked through them.
        if (!ProcessUtil.isLifecycleEnabled(app)) {
            return;
        }
        final boolean mainProcess = isMainProcess(app, procName);
        Log.d("LifeCycleUtil", "registerActivityLifeCycle: mainProcess=" + mainProcess + ", pName = " + procName);
        if (mainProcess) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                    trackActivity(activity);
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log("LifeCycleUtil", "onActivityCreated: " + name);
                    // Both checks are needed: containsKey skips names never registered, and the
                    // null check skips a name registered with a null listener.
                    ActivityLifecycleListener listener = listeners.get(name);
                    if (!listeners.containsKey(name)) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onActivityCreated(activity);

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    ActivityLifecycleListener listener = listeners.get(name);
                    if (!listeners.containsKey(name)) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onActivityStarted(activity);
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log("LifeCycleUtil", "onActivityResumed: " + name + ", " + listeners);
                    ActivityLifecycleListener listener = listeners.get(name);
                    if (!listeners.containsKey(name)) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onActivityResumed(activity);

                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log("LifeCycleUtil", "onActivityPaused: " + name + ", " + listeners);
                    ActivityLifecycleListener listener = listeners.get(name);
                    if (!listeners.containsKey(name)) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onActivityPaused(activity);

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    ActivityLifecycleListener listener = listeners.get(name);
                    if (!listeners.containsKey(name)) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onActivityStopped(activity);

                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // The activity is untracked and its holders released before the listener runs,
                    // so the listener already sees the list without this activity.
                    LifeCycleUtil.untrackActivity(activity);
                    releaseHolders(activity);
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log("LifeCycleUtil", "onActivityDestroyed: " + name + ", " + listeners);
                    ActivityLifecycleListener listener = listeners.get(name);
                    if (!listeners.containsKey(name)) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onActivityDestroyed(activity);
                }
            });
        }
    }

    public static void removeActivity(Activity activity) {
        if (LifeCycleUtil.activities == null) {
            return;
        }
        LifeCycleUtil.activities.remove(activity);
        // The list drops to null instead of staying empty; addActivity recreates it.
        if (LifeCycleUtil.activities.size() == 0) {
            LifeCycleUtil.activities = null;
        }

    }

    public static void finishAllActivities() {
        List<Activity> activities = getActivities();
        if (activities == null) {
            return;
        }
        // finish only requests closing; the activity leaves the list later, through
        // onActivityDestroyed.
        for (Activity acc : activities) {
            if (acc != null) {
                Log.d("LifeCycleUtil", "removeAllActivities: finish " + acc);
                acc.finish();
            }
        }
    }

    public static void releaseHolders(Activity activity) {
        if (LifeCycleUtil.holders != null && !LifeCycleUtil.holders.isEmpty()) {
            Iterator<ActivityHolder> it = LifeCycleUtil.holders.iterator();
            while (it.hasNext()) {
                ActivityHolder holder = it.next();
                // Holders are matched by reference, so only those built with this exact activity
                // instance are released.
                if (holder.activity == activity) {
                    // destroy runs while the holder still has its activity. Then the reference is
                    // cleared, and the holder is removed through the iterator, which avoids a
                    // ConcurrentModificationException during the loop.
                    holder.destroy();
                    holder.clearActivity();
                    it.remove();
                }
            }
        }
    }


    /**
     * 注册生命周期监听器
     *
     * @param activityName 组件名
     * @param listener     回调监听
     */
    public static void registerListener(String activityName, final ActivityLifecycleListener listener) {
        Log.d("LifeCycleUtil", "setOnCycleListener: activity=" + activityName);
        // Passing null as the listener keeps the name in the map but turns its callbacks into
        // no-ops.
        listeners.put(activityName, listener);
    }

    /**
     * Receives the forwarded callbacks for one registered activity class;
     * onActivitySaveInstanceState is not forwarded.
     */
    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

}

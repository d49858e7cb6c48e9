/*
 * Shows the device's memory split into system, running apps and remaining, above a grid of running
 * apps gathered across every user, and lets the user force-stop one app or every app not on the
 * white list. onResume waits for GameUtil.isReady, then reloadInBackground builds the task list on
 * a worker thread and posts the results back to the main-thread handler. Message 2 swaps in the
 * new list, refreshes the texts and adapter, and starts the progress animation, which messages 1
 * and 0 then step along. taskList, viewMap and the cleaning flag are shared between the adapter,
 * the clean paths and the reload, and cleaning blocks a second clean until message 2 clears it.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.AppStateManager;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.wra.PMW;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 任务管理，内存管理界面
 */
public class TaskManagerActivity extends BaseActivity2 {

    public MemoryItemView osLayout;
    public MemoryItemView myLayout;
    public MemoryItemView lastLayout;
    public ImageButton backButton;
    public Button cleanButton;
    public Button whiteListButton;
    /**
     * Only index 0 gets the adapter and is used by the clean paths; indexes 1 and 2 are only
     * looked up in initViews.
     */
    public GridView[] gridViews = new GridView[3];
    public View[] lineViews = new View[3];
    public TaskViewHolder currentHolder;
    public TaskAdapter adapter;
    public SegmentedProgressBar progressBar;
    public RelativeLayout progerssLayout;
    public RelativeLayout contentLayout;
    public Context context;
    /**
     * Percentages of totalMemory on a 0 to 100 scale, set in updateViews and read by the progress
     * steps in the handler.
     */
    public float osPercent;
    public float runningPercent;
    //own memory
    public String ownMemoryText;
    public String packageName;
    /**
     * All three are in MB and are written on the worker thread in loadRunningApps before message 2
     * is sent.
     */
    public float totalMemory;
    public float runningMemory;
    public float osMemory;
    /**
     * Locale.US keeps '.' as the decimal point, so Float.parseFloat in loadRunningApps can read
     * ownMemoryText back; "#0.##" keeps at most two decimals, for example 1536 kB / 1024 gives
     * "1.5".
     */
    public DecimalFormat defaultFormat = new DecimalFormat("#0.##", new DecimalFormatSymbols(Locale.US));
    public DecimalFormat memoryFormat;
    //使用HashMap把Info和View关联起来,便于刷新正在删除情况
    public HashMap<TaskInfo, View> viewMap = new HashMap<>();
    public PackageManager packageManager;
    public PMW cacheManager;
    public TaskUtils cleaner;
    /**
     * Scratch holder for the resource id being looked up; it has no meaning between calls.
     */
    public int tempResId = 0;
    public int enterAnim;
    public int exitAnim;
    //运行中应用列表
    public ArrayList<TaskInfo> taskList;
    /**
     * Set by the clean button or a row click and cleared by message 2, or at once when there is
     * nothing to clean; while it is set, further clean requests only show a toast.
     */
    public boolean cleaning = false;

    /**
     * Runs on the main looper, so every case may touch views; worker threads reach the UI only
     * through this handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Cases 1 and 0 both move the bar one step per 10 ms tick, starting from the current
            // progress.
            int oldCount = progressBar.getProgress();
            switch (msg.what) {
                // Second phase: continues to osPercent + runningPercent. With runningPercent 20
                // and osPercent 50, case 1 stops after setting 21, and this case then steps from
                // 22 and stops after setting 71.
                case 0:
                    progressBar.setProgress(oldCount + 1);
                    if (oldCount + 1 <= osPercent + runningPercent) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 10);
                    }
                    break;
                // First phase, started by updateViews: climbs to runningPercent, then hands over
                // to case 0 with no delay.
                case 1:
                    progressBar.setProgress(oldCount + 1);
                    if (oldCount + 1 <= runningPercent) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 10);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 0);
                    }
                    break;
                // Sent by loadRunningApps after its list update was posted, so taskList already
                // holds the new entries here; the first call creates the adapter, and later calls
                // only notify it.
                case 2:
                    handler.removeMessages(2);
                    //2.更新textview
                    updateViews();
                    //3.更新过滤后的GridView并设置适配器
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new TaskAdapter();
                        gridViews[0].setAdapter(adapter);
                    }
                    progerssLayout.setVisibility(View.GONE);
                    cleanButton.setClickable(true);
                    contentLayout.setVisibility(View.VISIBLE);
                    cleaning = false;
                    break;
                // Polls every 500 ms until GameUtil.isReady, after onResume first waited 1000 ms.
                case 3:
                    //刷新前台APP
                    handler.removeMessages(3);
                    if (GameUtil.isReady()) {
                        reloadInBackground();
                    } else {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                // arg1 holds a string resource id; 0 or less shows nothing.
                case 4:
                    if (msg.arg1 > 0) {
                        ToastUtil2.showToastResId(context, msg.arg1, ToastUtil2.duration);
                    }
            }
        }
    };

    /**
     * Returns null if the lookup throws; the adapter uses it for this app's own row when the list
     * is empty.
     */
    public Drawable getAppIcon() {
        Drawable ico = null;
        try {
            ico = GameUtil.loadAppIcon(packageManager.getApplicationInfo(packageName, 0), packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ico;
    }

    public String getAppLabel() {
        String appName = null;
        try {
            appName = GameUtil.loadAppLabel(packageManager.getApplicationInfo(packageName, 0), packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Reads this process's private dirty Dalvik memory, which the platform reports in kB, and
     * returns it as a formatted MB string.
     */
    public String readAppMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{pid});
        // No answer from the system for this pid: nothing is counted for this app.
        if (memoryInfo == null || memoryInfo.length == 0) {
            return memoryFormat.format(0) + "";
        }
        // kB / 1024 gives MB, for example 20480 kB gives "20".
        return memoryFormat.format(memoryInfo[0].dalvikPrivateDirty / 1024.0f) + "";
    }

    /**
     * The list is created once and then updated in place by the posted block in loadRunningApps,
     * so the adapter keeps the same list object.
     */
    public final void reloadInBackground() {
        cacheManager = PMW.getInstance();
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        ThreadUtil.runInBackground(() -> loadRunningApps());
    }

    /**
     * Runs on a worker thread: it collects per-user running apps, computes the memory totals, and
     * hands both to the main thread.
     */
    private void loadRunningApps() {
        try {
            int userCount = AppStateManager.getUserCount(context);
            List<TaskInfo> infos = new ArrayList<>();
            List<TaskInfo> infosTmp = new ArrayList<>();
            Map<String, Long> memMap = AppStateManager.getInstance().getMemoryMap();
            long taskTotalMemory = 0;
            // Covers user ids 0 up to and including userCount, so userCount + 1 users are scanned.
            for (int u = 0; u <= userCount; u++) {
                //获取所有用户的运行app
                SparseArray<HashMap<String, Object>> runningAppMemoryInfos = cacheManager.getRunningAppMemory(u);
                Log.d("TaskManagerActivity", "runningAppMemoryInfos2.size():" + runningAppMemoryInfos.size() + ", u = " + u + ", memMap = " + memMap.size());
                for (int i = 0; i < runningAppMemoryInfos.size(); i++) {
                    HashMap<String, Object> data = runningAppMemoryInfos.get(runningAppMemoryInfos.keyAt(i));
                    // pss is summed raw into taskTotalMemory and divided by 1024 for the row
                    // value, so it is treated as kB.
                    String pkg = data.get("pkg").toString();
                    String pss = data.get("pss").toString();
                    AppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, u, pkg);
                    // Falls back to a fresh query when the cached lookup misses; both get -1 as
                    // their first argument.
                    if (appInfo == null) {
                        appInfo = InitialData.getInstance(context).queryAppInfo(-1, u, pkg, true);
                    }
                    String appName = null;
                    Drawable appIcon = null;
                    if (appInfo != null) {
                        appName = appInfo.getAppName();
                        appIcon = new BitmapDrawable(context.getResources(), ConnectionChecker.loadIcon(appInfo, context));
                    }
                    // Apps without both a name and an icon are left out of the list and out of
                    // taskTotalMemory, so their memory counts toward osMemory.
                    if (appIcon != null && appName != null) {
                        taskTotalMemory = taskTotalMemory + Long.parseLong(pss);
                        TaskInfo taskInfo = new TaskInfo();
                        taskInfo.setUid(u);
                        taskInfo.setIcon(appIcon);
                        taskInfo.setPackageName(pkg);
                        taskInfo.setMemory(Float.parseFloat(pss) / 1024.0f);
                        taskInfo.setLabel(appName);
                        infosTmp.add(taskInfo);
                    }

                }
                //合并进程
                mergeDuplicates(infosTmp);
                infos.addAll(infosTmp);
                infosTmp.clear();
            }
            //更新列表
            handler.post(() -> {
                int bigSize = infos.size();
                int smallSize = taskList.size();
                int n = Math.max(bigSize, smallSize);
                for (int i = 0; i < n; i++) {
                    if (i < bigSize) {
                        TaskInfo taskInfo = infos.get(i);
                        if (taskInfo != null) {
                            if (i < smallSize) {
                                taskList.set(i, taskInfo);
                            } else {
                                taskList.add(taskInfo);
                            }
                        }
                    } else {
                        // drop surplus old entries; each removal shifts the next one to bigSize
                        taskList.remove(bigSize);
                    }
                }
            });
            // /proc/meminfo gives kB, so dividing by 1024 gives MB.
            totalMemory = (float) readTotalMemory() / 1024f;
            ownMemoryText = readAppMemory();
            // When no app was found, this app's own usage is counted, which matches the single
            // own-app row the adapter then shows.
            if (infos.isEmpty()) {
                runningMemory = (float) taskTotalMemory / 1024 + Float.parseFloat(ownMemoryText);
            } else {
                runningMemory = (float) taskTotalMemory / 1024;
            }
            long usedMemory = getUsedSystemMemory();
            // Used memory in kB minus the listed apps' pss in kB, converted to MB; for example
            // 2,800,000 kB used and 512,000 kB of apps gives 2234.375 MB.
            osMemory = (usedMemory - taskTotalMemory) / 1024f;
            // Reached only if nothing above threw; after an exception no message 2 is sent, so the
            // progress layout stays shown and cleaning stays set.
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each later entry with the same package and uid adds its memory to the first such entry and
     * is queued for removal; for example A=10, B=5 and C=3 of one app leave A at 18. Any exception
     * stops the scan, and only the merges done so far are kept.
     */
    public final void mergeDuplicates(List<TaskInfo> infos) {
        List<TaskInfo> removeList = new ArrayList<>();
        try {
            for (int i = 0; i < infos.size(); ++i) {
                String pkg = infos.get(i).getPackageName();
                int uid = infos.get(i).getUid();
                for (int j = i + 1; j < infos.size(); ++j) {
                    if (pkg.equals(infos.get(j).getPackageName()) && uid == infos.get(j).getUid()) {
                        infos.get(i).setMemory(infos.get(i).getMemory() + infos.get(j).getMemory());
                        removeList.add(infos.get(j));
                    }
                }
            }
        } catch (Exception e) {
        }
        // Removing after the scan keeps the indexes stable while the nested loops run.
        infos.removeAll(removeList);
    }

    /**
     * Shrinks the view's height linearly to 0 over 300 ms, then sets it GONE; the listener, if
     * given, fires when the animation ends.
     */
    public final void animateCollapse(final View view, Animation.AnimationListener listener) {
        //SET ACTION WHILE CLOSING VIEW
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // For example, a height of 200 at interpolatedTime 0.25 gives 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        a.setDuration(300);
        view.startAnimation(a);
    }

    /**
     * After the row collapses, it stops that task, drops it from the list and reloads; the click
     * handler has already set cleaning, and message 2 clears it.
     */
    public final void animateRemoveItem(final View view, final int position) {
        animateCollapse(view, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeTaskAt(position);
                // Must run before the list removal, since after it get(position) would return the
                // next task.
                viewMap.remove(taskList.get(position));
                taskList.remove(position);
                TaskViewHolder holder = (TaskViewHolder) view.getTag();
                // Marks the collapsed view so getView inflates a new row instead of reusing this
                // one.
                holder.removing = true;
                reloadInBackground();
            }
        });
    }

    /**
     * Cleans every non-whitelisted task. It kills them at once if none is on screen; otherwise it
     * slides the visible rows out and kills the tasks when the animation starts. Either way it
     * reloads afterwards.
     */
    public final void cleanApps() {
        int canCleanCount = 0;
        boolean isNoVisible = true;
        gridViews[0].setEnabled(false);
        int firstVisible = gridViews[0].getFirstVisiblePosition();
        int lastVisible = gridViews[0].getLastVisiblePosition();
        Log.d("TaskManagerActivity", "first" + firstVisible + "last" + lastVisible);
        final ArrayList<TaskInfo> willBeRemovedInfos = new ArrayList<TaskInfo>();
        for (int i = 0; i < taskList.size(); i++) {
            if (!cleaner.isInWhiteList(taskList.get(i).getPackageName(), taskList.get(i).getUid())) {
                willBeRemovedInfos.add(taskList.get(i));
                // A task counts as visible only if its index lies within the grid's first and last
                // visible positions.
                if (i >= firstVisible && i <= lastVisible) {
                    isNoVisible = false;
                }
            }
        }
        canCleanCount = willBeRemovedInfos.size();
        // Nothing to clean: the flag and the grid are restored here, because no reload and so no
        // message 2 will follow.
        if (canCleanCount == 0) {
            cleaning = false;
            gridViews[0].setEnabled(true);
            return;
        }
        //不显示删除动画
        if (isNoVisible) {
            // Tasks where isMultiEnabled is true are joined as "pkg_uid" entries separated by ';',
            // for example "p1_0;p2_2", and passed in one killPackages call; the other tasks are
            // force-stopped one at a time.
            StringBuilder pkgStr = new StringBuilder();
            boolean first = true;
            for (TaskInfo taskInfo : willBeRemovedInfos) {
                if (!VersionManager.getInstance().isMultiEnabled(context, taskInfo.getPackageName(), taskInfo.getUid())) {
                    killTask(taskInfo.getPackageName(), taskInfo.getUid());
                } else {
                    if (first) {
                        first = false;
                    } else {
                        pkgStr.append(";");
                    }
                    pkgStr.append(taskInfo.getPackageName()).append("_").append(taskInfo.getUid());
                }
                //标记清理
                AppStateManager.getInstance().markCleaned(taskInfo.getPackageName(), taskInfo.getUid());
            }
            if (pkgStr.length() > 0) {
                AppStateManager.getInstance().killPackages(context, pkgStr.toString(), 1);
            }
            reloadInBackground();
        } else {
            //显示删除动画
            gridViews[0].setEnabled(false);
            Log.d("TaskManagerActivity", "first" + firstVisible + "last" + lastVisible);
            // Only tasks with a bound view get an animator. Each animator runs for 100 ms.
            List<Animator> animators = new ArrayList<>();
            AnimatorSet animatorSet = new AnimatorSet();
            View itemView;
            int itemWidth = gridViews[0].getWidth();
            for (int i = 0; i < willBeRemovedInfos.size(); i++) {
                TaskInfo info = willBeRemovedInfos.get(i);
                itemView = viewMap.get(info);
                if (itemView != null) {
                    TaskViewHolder viewHolder = (TaskViewHolder) itemView.getTag();
                    viewHolder.removing = true;
                    // Each row slides right by the grid's full width.
                    animators.add(ObjectAnimator.ofFloat(itemView, "translationX", 0, itemWidth));
                }
            }
            animatorSet.playSequentially(animators);
            animatorSet.setDuration(100);
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The list and map are cleared so the reload refills them with fresh entries.
                    taskList.clear();
                    viewMap.clear();
                    reloadInBackground();
                    gridViews[0].setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    // Runs the same kill-and-mark steps as the branch for rows off screen, here at
                    // the start of the slide.
                    if (taskList.size() != 0) {
                        StringBuilder pkgStr = new StringBuilder();
                        boolean first = true;
                        for (TaskInfo taskInfo : willBeRemovedInfos) {
                            if (!VersionManager.getInstance().isMultiEnabled(context, taskInfo.getPackageName(), taskInfo.getUid())) {
                                killTask(taskInfo.getPackageName(), taskInfo.getUid());
                            } else {
                                if (first) {
                                    first = false;
                                } else {
                                    pkgStr.append(";");
                                }
                                pkgStr.append(taskInfo.getPackageName()).append("_").append(taskInfo.getUid());
                            }
                            //标记清理
                            AppStateManager.getInstance().markCleaned(taskInfo.getPackageName(), taskInfo.getUid());
                        }
                        if (pkgStr.length() > 0) {
                            AppStateManager.getInstance().killPackages(context, pkgStr.toString(), 1);
                        }
                    }
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Per-row view references stored as the row's tag.
     */
    public class TaskViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public ImageView finishIcon;
        public TextView nameText;
        public TextView memoryText;
        /**
         * Set when the row has collapsed or is sliding out, which stops getView from reusing it.
         */
        public boolean removing = false;
    }

    /**
     * Binds taskList to gridViews[0]; when the list is null or empty it shows one row for this app
     * itself.
     */
    public class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count is 1 when there is no task, for that single own-app row.
            if (taskList != null && taskList.size() > 0) {
                return taskList.size();
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated when there is nothing to reuse, for position 0 every time, or
            // when the old row is marked removing.
            if (convertView == null || position == 0 || ((TaskViewHolder) convertView.getTag()).removing) {
                tempResId = R.layout.task_list_item;
                convertView = LayoutInflater.from(TaskManagerActivity.this).inflate(tempResId, null);
                currentHolder = new TaskViewHolder();
                tempResId = R.id.game_item_ll;
                currentHolder.container = (LinearLayout) convertView.findViewById(tempResId);
                tempResId = R.id.task_game_iv;
                currentHolder.icon = (ImageView) convertView.findViewById(tempResId);
                tempResId = R.id.iv_finish;
                currentHolder.finishIcon = (ImageView) convertView.findViewById(tempResId);
                tempResId = R.id.task_game_tv;
                currentHolder.nameText = (TextView) convertView.findViewById(tempResId);
                tempResId = R.id.task_memory_tv;
                currentHolder.memoryText = (TextView) convertView.findViewById(tempResId);
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (TaskViewHolder) convertView.getTag();
            }
            // Task row: its click starts the collapse-and-kill of that task unless a clean is
            // already running.
            if (taskList != null && taskList.size() != 0) {
                currentHolder.container.setVisibility(View.VISIBLE);
                currentHolder.icon.setImageDrawable(taskList.get(position).getIcon());
                currentHolder.finishIcon.setVisibility(View.VISIBLE);
                currentHolder.memoryText.setText(memoryFormat.format(taskList.get(position).getMemory()) + " M");
                int uid = taskList.get(position).getUid();
                // A uid above 0 gets uid + 1 after the label, for example uid 2 shows "Label 3".
                currentHolder.nameText.setText(taskList.get(position).getLabel() + (uid > 0 ? " " + (uid + 1) : ""));
                final View itemView = convertView;
                currentHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!cleaning) {
                            cleaning = true;
                            animateRemoveItem(itemView, position);
                        } else {
                            ToastUtil2.showToastResId(context, R.string.loading3, ToastUtil2.duration);
                        }
                    }
                });
            } else {
                // Own-app row: it shows the text from readAppMemory and has no click handler set
                // here.
                currentHolder.container.setVisibility(View.VISIBLE);
                currentHolder.icon.setImageDrawable(getAppIcon());
                currentHolder.nameText.setText(getAppLabel());
                currentHolder.memoryText.setText(ownMemoryText + " M");
                //this app's own entry cannot be removed
                currentHolder.finishIcon.setVisibility(View.GONE);
            }
            // Records which view now shows this task so cleanApps can animate it.
            if (taskList != null && taskList.size() != 0) {
                TaskInfo info = taskList.get(position);
                viewMap.put(info, convertView);
            }
            return convertView;
        }
    }

    /**
     * Force-stops the task at this index and marks it cleaned; the caller removes it from the list
     * afterwards.
     */
    public final void removeTaskAt(final int position) {
        String pkg = taskList.get(position).getPackageName();
        int uid = taskList.get(position).getUid();
        killTask(pkg, uid);
        //标记清理
        AppStateManager.getInstance().markCleaned(pkg, uid);
    }

    @NonNull
    @Override
    public String getPageTitle() {
        return "内存管理与清理";
    }

    /**
     * Stops one package for one user id through AppStateManager.
     */
    public final void killTask(String pkg, int uid) {
        AppStateManager.getInstance().forceStop(context, pkg, uid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        packageName = this.getPackageName();
        setContentView(R.layout.activity_task_manager);
        BiReport.builder()
                .putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        memoryFormat = defaultFormat;
        packageManager = this.getPackageManager();
        cleaner = TaskUtils.getInstance(context);
        initViews();
    }

    public final void initViews() {
        tempResId = R.id.task_content_list;
        gridViews[0] = (GridView) findViewById(tempResId);
        // These ids are looked up by name at runtime; the white-list button below is only wired
        // when its id is found.
        tempResId = ResourceUtil.getId(context, "task_line2");
        lineViews[1] = (View) findViewById(tempResId);
        tempResId = ResourceUtil.getId(context, "task_content_list2");
        gridViews[1] = (GridView) findViewById(tempResId);
        tempResId = ResourceUtil.getId(context, "task_line3");
        lineViews[2] = (View) findViewById(tempResId);
        tempResId = ResourceUtil.getId(context, "task_content_list3");
        gridViews[2] = (GridView) findViewById(tempResId);
        tempResId = R.id.task_progressbar;
        progressBar = (SegmentedProgressBar) findViewById(tempResId);
        tempResId = R.id.os_task_layout;
        osLayout = (MemoryItemView) findViewById(tempResId);
        tempResId = R.id.my_task_layout;
        myLayout = (MemoryItemView) findViewById(tempResId);
        tempResId = R.id.last_task_layout;
        lastLayout = (MemoryItemView) findViewById(tempResId);
        tempResId = R.id.ib_back;
        backButton = (ImageButton) findViewById(tempResId);
        tempResId = R.id.progerss_layout;
        progerssLayout = (RelativeLayout) findViewById(tempResId);
        tempResId = R.id.content_layout;
        contentLayout = (RelativeLayout) findViewById(tempResId);
        osLayout.setDrawableName(R.drawable.task_dot_my);
        myLayout.setDrawableName(R.drawable.task_dot_os);
        lastLayout.setDrawableName(R.drawable.task_dot_last);
        osLayout.setNameText(R.string.task_os_memory);
        myLayout.setNameText(R.string.app_name);
        lastLayout.setNameText(R.string.task_last_memory);
        tempResId = R.drawable.button_back_normal_black;
        backButton.setImageDrawable(getResources().getDrawable(tempResId));
        //初始化按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tempResId = R.id.task_clean;
        cleanButton = (Button) findViewById(tempResId);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiEventBuilder.getInstance().create()
                        .setEventId(110)
                        .setType(0)
                        .build()
                        .report(context);
                // A taskList of null means no load has started yet, so the clean is refused until
                // onResume has run.
                if (!cleaning && taskList != null) {
                    cleaning = true;
                    // killBackgroundApps runs on its own thread while cleanApps runs on the UI
                    // thread at the same time.
                    new Thread() {
                        public void run() {
                            long start = System.currentTimeMillis();
                            cleaner.killBackgroundApps();
                            long end = System.currentTimeMillis();
                            Message message = handler.obtainMessage(4);
                            message.arg1 = R.string.clean_complete;
                            // Holds the "clean complete" toast until about 2 s after the start.
                            handler.sendMessageDelayed(message, end - start > 2000 ? 0 : 2000 - (end - start));
                        }
                    }.start();
                    cleanApps();
                } else {
                    ToastUtil2.showToastResId(context, R.string.loading3, ToastUtil2.duration);
                }
            }
        });
        tempResId = ResourceUtil.getId(context, "task_whiteList");
        // ResourceUtil.getId returning 0 or less means the layout has no such button.
        if (tempResId > 0) {
            whiteListButton = (Button) findViewById(tempResId);
            whiteListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TaskManagerActivity.this, WhiteListActivity.class));
                    TaskManagerActivity.this.overridePendingTransition(enterAnim, exitAnim);
                }
            });
        }
        // Setting these after the listener is fine, since they are read only when the click
        // happens.
        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;
    }

    /**
     * Starts from 0 progress; remaining memory is total - os - running, for example 4000 - 2000 -
     * 500 = 1500 MB, giving 50% and 12.5%.
     */
    public void updateViews() {
        progressBar.setProgress(0);
        String osStr = (memoryFormat.format(osMemory)) + "";
        osLayout.setMemoryText(osStr);
        String myStr = (memoryFormat.format(runningMemory)) + "";
        myLayout.setMemoryText(myStr);
        lastLayout.setMemoryText((memoryFormat.format(totalMemory - osMemory - runningMemory)) + "");
        osPercent = osMemory / totalMemory * 100;
        runningPercent = runningMemory / totalMemory * 100;
        progressBar.setMyMemory(runningPercent);
        // Starts the two-phase progress animation in the handler.
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns used memory in kB: MemTotal in kB minus availMem, which is in bytes, divided by
     * 1024. For example 3,800,000 kB - 1,024,000,000 / 1024 = 2,800,000 kB.
     */
    public long getUsedSystemMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mInfo);
        long usedMemSize =
                (long) (readTotalMemory() - mInfo.availMem / 1024.0f);
        return usedMemSize;
    }

    /**
     * Returns MemTotal in kB, or 0 if the file cannot be opened or read.
     */
    public long readTotalMemory() {
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 2 * 1024);
            String line = bufferedReader.readLine();
            // Only the first line is read, and it must carry "MemTotal:"; all non-digits are
            // stripped, so "MemTotal:   3809876 kB" gives 3809876. A line without the label makes
            // substring throw, and that is not caught here.
            initial_memory = Long.parseLong(line.substring(line.indexOf("MemTotal:")).replaceAll("\\D+", ""));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the contents are cleared, because the list is shared with the adapter.
        if (taskList != null) {
            taskList.clear();
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        progerssLayout.setVisibility(View.VISIBLE);
        cleanButton.setClickable(false);
        if (GameUtil.isReady()) {
            reloadInBackground();
        } else {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

}

/*
 * Lists the app entries of all slots with a lock toggle per row, locked entries grouped first
 * under their own header. loadApps gathers entries on a ThreadUtil worker and reads the
 * comma-separated locked keys from the "lock_app" preferences. It moves locked entries to the
 * front and drops keys that matched no entry through updateLockedApps. It then posts to the main
 * thread, where the results are copied into apps and the handler refreshes the adapter. Shared
 * state is apps, lockedKeys and the loading flag that prevents overlapping loads. Clicking a row
 * flips the lock through AppLockManager and reloads.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewFinder;
import com.bravorio.version.R;
import com.bravorio.version.UidManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.galtenor.kxqp.util.ButtonStyler;

/**
 * 功能说明：应用锁主界面
 */
public class LockAppActivity extends BaseActivity2 {
    public Context context;
    public ListView listView;
    public List<AppEntry> apps;
    /**
     * loading is true while a worker load is running and is cleared by the handler. showLoading
     * decides whether loadApps reveals the loading layout.
     */
    public boolean loading = false, showLoading = true;
    public AppListAdapter adapter;
    /**
     * Stored lock keys of the form package name, underscore, index (for example pkg_1). The worker
     * rebuilds this list, and the adapter places its section headers from its size.
     */
    public List<String> lockedKeys;
    public LinearLayout loadingLayout;
    public LinearLayout emptyLayout;

    public SharedPreferences prefs;
    public ViewHolder holder;
    /**
     * Scratch holder for resource ids. getView overwrites it with each layout, view and string id
     * it looks up, so its value between calls carries no meaning.
     */
    public int layoutId;


    /**
     * Message 0 ends a load: it clears loading and hides the loading layout. It then shows either
     * the list or the empty layout. loadApps calls it directly from its posted runnable.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loading = false;
                // The adapter is created and attached on the first finished load. Later loads only
                // notify it, since it reads the same apps list.
                if (adapter == null) {
                    adapter = new AppListAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                loadingLayout.setVisibility(View.INVISIBLE);
                if (adapter.getCount() == 0) {
                    showEmptyLayout();
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    public final void initBackButton() {
        ImageView back = (ImageView) findViewById(R.id.back);
        Resources resources = getResources();
        back.setImageDrawable(resources.getDrawable(R.drawable.button_back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The loading layout is shown even when a load is already running. The guard then returns, so
     * only one worker runs at a time. onCreate and onResume both call this, so the onResume call
     * right after creation is skipped while the first load is still running.
     */
    public final void loadApps() {
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loading) {
            return;
        }
        loading = true;
        ThreadUtil.execute(new Runnable() {

            public void run() {
                final List<AppEntry> appsResult = new ArrayList<>();
                int slotNum = UidManager.getMaxUid(context);
                // Slots run from 0 through getMaxUid inclusive, hence the + 1. Slots returning no
                // entries add nothing.
                for (int i = 0; i < slotNum + 1; i++) {
                    ArrayList<AppEntry> apps = InitialData.getInstance(LockAppActivity.this).getAppList(-1, i);
                    if (apps.size() == 0) {
                        continue;
                    }
                    appsResult.addAll(apps);
                }

                // An empty preference splits into a single empty string, so the loop stops at once
                // and lockedKeys ends up empty. For "a,,b" only "a" is kept.
                String strKey = prefs.getString("lock_app_package", "");
                String[] strLockKeyArray = strKey.split(",");
                if (strLockKeyArray != null && strLockKeyArray.length > 0) {
                    lockedKeys.clear();
                    // 遇到空项即停止读取
                    for (int j = 0; j < strLockKeyArray.length && strLockKeyArray[j].length() > 0; j++) {
                        lockedKeys.add(strLockKeyArray[j]);
                    }
                } else {
                    lockedKeys.clear();
                }

                List<String> lockedApps = new ArrayList<>();
                int appCount = appsResult.size();
                int pos = 0;
                // Moves locked entries to the front, keeping their order. Removing at i and
                // inserting at pos only shifts the entries before i, so the next index is still
                // correct. Example: [A, B*, C, D*] becomes [B*, A, C, D*] at i=1, then [B*, D*, A,
                // C] at i=3. lockedApps collects the matched keys in that same order.
                for (int i = 0; i < appCount; i++) {
                    AppEntry app = appsResult.get(i);
                    int index = app.getIndex();
                    String key = app.getPackageName() + "_" + index;
                    if (lockedKeys.contains(key)) {
                        appsResult.remove(app);
                        lockedApps.add(key);
                        appsResult.add(pos, app);
                        pos++;
                    }

                }

                // Runs on the worker thread, before anything is posted, so lockedKeys already
                // holds only the matched keys when the list refreshes.
                updateLockedApps(lockedApps);

                handler.post(new Runnable() {
                    public void run() {
                // Overwrites apps in place instead of replacing the list the adapter reads. Slots
                // beyond the new size are removed at index newCount. Example: old 5, new 3 sets 0
                // to 2, then removes at 3 twice, leaving 3 entries.
                int oldCount = apps.size();
                int newCount = appsResult.size();
                int maxCount = Math.max(oldCount, newCount);
                for (int i = 0; i < maxCount; i++) {
                    AppEntry app = null;
                    if (i < newCount) {
                        app = appsResult.get(i);

                    } else if (newCount < apps.size()) {
                        // 删除多余的旧条目
                        apps.remove(newCount);
                        continue;
                    }
                    if (app != null) {
                        if (i < oldCount) {
                            apps.set(i, app);
                        } else {
                            apps.add(app);
                        }
                    }

                }
                // Called directly because this runnable already runs on the main looper. It ends
                // the load and refreshes the list.
                handler.handleMessage(handler.obtainMessage(0));
                    }
                });
            }
        });
    }

    public final void initListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                holder = (ViewHolder) view.getTag();
                // The holder comes from the clicked row's tag, set in getView. An entry whose lock
                // key is empty is ignored. If the key is in lockedKeys the entry is unlocked and
                // its button switched to the off drawable; otherwise it is locked.
                if (apps.size() > 0) {
                    AppEntry app = apps.get(position);
                    String key = AppLockManager.getInstance().getLockKey(app);
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    boolean isLocked = lockedKeys.contains(key);
                    if (isLocked) {
                        ButtonStyler.setBgDrawable(holder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_off), "lockapp_off");
                        AppLockManager.getInstance().unlockApp(context, app);
                    } else {
                        ButtonStyler.setBgDrawable(holder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_on), "lockapp_on");
                        AppLockManager.getInstance().lockApp(context, app);
                        //点击锁app的时候上传数据，版本号423及以上才上传
                        if (DualaidApkInfoUser.getFirstApkVersion(context) >= 423) {
                            // Event 119 goes out with source 2 when isTicketBound is true and
                            // source 1 otherwise.
                            if (SpStateNative.getInstance().isTicketBound(context)) {
                                BiEventBuilder
                                        .getInstance()
                                        .newEvent()
                                        .setCode(119)
                                        .setSource(2)
                                        .build()
                                        .send(context);
                            } else {
                                BiEventBuilder
                                        .getInstance()
                                        .newEvent()
                                        .setCode(119)
                                        .setSource(1)
                                        .build()
                                        .send(context);
                            }
                        }
                        holder.lockButton.setBackgroundResource(R.drawable.lockapp_on);
                    }
                    // Reloads the entries and the stored keys so the list is regrouped into its
                    // locked and unlocked sections.
                    loadApps();
                }
            }

        });
    }

    /**
     * Does nothing if either view is missing.
     */
    public final void showEmptyLayout() {
        if (listView != null && emptyLayout != null) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * prefs, lockedKeys and apps must exist before loadApps starts the worker: the worker reads
     * the first two, and the posted merge writes into apps.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_lockapp);
        context = this;
        prefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        lockedKeys = new ArrayList<>();
        listView = (ListView) findViewById(R.id.app_listview_app);

        int color = ResourceUtil2.getColor(context, R.color.security_lock_bg_color);
        ButtonStyler.setBgColor(listView, color, "list");
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_all);
        emptyLayout = (LinearLayout) findViewById(R.id.add_no_app_layout);
        ButtonStyler.setBgColor(emptyLayout, ResourceUtil2.getColor(context, R.color.security_lock_bg_color), "list");
        apps = new ArrayList<>();
        loadApps();
        initListeners();
        initBackButton();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads so that lock changes made elsewhere show up when the screen returns.
     */
    public void onResume() {
        super.onResume();
        loadApps();
    }

    /**
     * Keeps only the stored keys that matched an entry. Each key left over is passed to
     * AppLockManager.unlockKey. Example: stored [a_0, b_1, c_0], matched [a_0, c_0]; b_1 is
     * unlocked and lockedKeys becomes [a_0, c_0].
     */
    public final void updateLockedApps(List<String> lockedApps) {
        if (lockedKeys == null || lockedKeys.size() == 0) {
            return;
        }

        // Equal sizes mean every stored key matched an entry when no key repeats, so nothing is
        // unlocked.
        if (lockedApps == null || lockedApps.size() == lockedKeys.size()) {
            return;
        }
        for (String key : lockedApps) {
            lockedKeys.remove(key);
        }

        List<String> lockedKeysCopy = new ArrayList<>();
        lockedKeysCopy.addAll(lockedKeys);

        for (String key : lockedKeysCopy) {
            AppLockManager.getInstance().unlockKey(context, key);
        }

        // The matched keys replace the list, in the order the entries were found.
        lockedKeys.clear();
        lockedKeys.addAll(lockedApps);
    }

    /**
     * getItem returns the position itself, not the entry. Rows and clicks read apps directly.
     */
    public class AppListAdapter extends BaseAdapter {
        public AppListAdapter() {
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int pos) {
            return pos;
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Fields shared by every getView call, not per-row state. Each call overwrites both before
         * use.
         */
        public View rowView;
        public ViewHolder rowHolder;

        public View getView(int pos, View view, ViewGroup parent) {

            if (null != view) {
                rowView = view;
                rowHolder = (ViewHolder) view.getTag();
            } else {
                // A new row is inflated only when no recycled view is passed. Its holder is stored
                // as the row's tag so recycling and the click listener can get it back.
                layoutId = R.layout.listview_lockapp;
                if (layoutId > 0) {
                    rowView = View.inflate(getApplicationContext(), layoutId, null);
                    rowHolder = new ViewHolder();
                    layoutId = R.id.lock_game_item_root;
                    rowHolder.rootView = rowView.findViewById(layoutId);
                    ButtonStyler.setBgDrawable(rowHolder.rootView, ResourceUtil2.getDrawable(context, R.drawable.app_list_item_selector), "rootView");
                    layoutId = R.id.lock_rl_list_item;
                    rowHolder.itemLayout = rowView.findViewById(layoutId);
                    layoutId = R.id.tv_app_name;
                    rowHolder.appName = (TextView) rowView.findViewById(layoutId);
                    ButtonStyler.setTextColor(rowHolder.appName, ResourceUtil2.getColor(context, R.color.add_game_app_color), "tv_app_name");
                    layoutId = R.id.iv_app_icon;
                    rowHolder.appIcon = (ImageView) rowView.findViewById(layoutId);
                    layoutId = R.id.but_lockapp;
                    rowHolder.lockButton = (Button) rowView.findViewById(layoutId);

                    layoutId = R.id.lock_game_item_header_layout;
                    rowHolder.headerLayout = rowView.findViewById(layoutId);
                    layoutId = R.id.lock_game_item_header;
                    rowHolder.headerText = (TextView) rowView.findViewById(layoutId);
                    ButtonStyler.setTextColor(rowHolder.headerText, ResourceUtil2.getColor(context, R.color.add_game_app_color), "holder.tvHeader");
                    View headerLl = ViewFinder.findViewById(R.id.lock_game_item_header_ll, rowView);
                    ButtonStyler.setBgColor(headerLl, ResourceUtil2.getColor(context, R.color.security_lock_bg_color), "lock_game_item_header_ll");
                }
                rowView.setTag(rowHolder);
            }

            AppEntry app = apps.get(pos);

            // Icon lookup order is the entry's bitmap, then ImageCache by icon name. An icon name
            // without a path separator is then treated as a drawable resource name in this
            // package. Anything else goes to GlideUtil.
            Bitmap icon = app.getIcon();
            if (icon != null) {
                rowHolder.appIcon.setImageDrawable(new BitmapDrawable(icon));
            } else {
                icon = ImageCache.getInstance(context).getBitmap(app.getIconName());
                if (icon != null) {
                    rowHolder.appIcon.setImageDrawable(new BitmapDrawable(icon));
                } else {
                    String uri = app.getIconName();
                    if (!TextUtils.isEmpty(uri) && !uri.contains(File.separator)) {
                        int imageResource = context.getResources().getIdentifier(uri, "drawable", getPackageName());
                        Drawable image = context.getResources().getDrawable(imageResource);
                        rowHolder.appIcon.setImageDrawable(image);
                    } else {
                        GlideUtil.setUseAppIcon(context, app, rowHolder.appIcon);
                    }
                }
            }

            // Index 0 shows only the label and a space. Index 1 shows the label followed by 2, so
            // numbering starts at 2 for extra copies.
            String text = "";
            if (app.getIndex() != 0) {
                text = text + (app.getIndex() + 1);
            }
            rowHolder.appName.setText(app.getLabel() + " " + text);

            // Headers rely on locked entries sitting at the front, as loadApps orders them. With 5
            // entries and 2 locked keys, row 0 shows the locked header with (2), row 2 the
            // unlocked header with (3), and all other rows hide it.
            String key = AppLockManager.getInstance().getLockKey(app);
            if (lockedKeys.size() > 0 && lockedKeys.contains(key)) {
                ButtonStyler.setBgDrawable(rowHolder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_on), "lockapp_on");
                if (pos == 0) {
                    rowHolder.headerLayout.setVisibility(View.VISIBLE);
                    layoutId = R.string.lockapp_lock;
                    String headerContent = getResources().getString(layoutId);
                    rowHolder.headerText.setText(headerContent + "(" + lockedKeys.size() + ")");
                } else {
                    rowHolder.headerLayout.setVisibility(View.GONE);
                }
            } else {
                ButtonStyler.setBgDrawable(rowHolder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_off), "lockapp_off");
                if (pos == lockedKeys.size()) {
                    rowHolder.headerLayout.setVisibility(View.VISIBLE);
                    layoutId = R.string.lockapp_unlock;
                    String headerContent = getResources().getString(layoutId);
                    rowHolder.headerText.setText(headerContent + "(" + (apps.size() - lockedKeys.size()) + ")");
                } else {
                    rowHolder.headerLayout.setVisibility(View.GONE);
                }
            }

            return rowView;

        }

    }

    /**
     * Row views cached in each row's tag, so getView and the click listener avoid repeated
     * lookups.
     */
    public static class ViewHolder {
        public View rootView;
        public View itemLayout;
        public TextView appName;
        public ImageView appIcon;
        public Button lockButton;
        public View headerLayout;
        public TextView headerText;
    }

}

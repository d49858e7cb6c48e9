package com.bravorio.fsds.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravorio.version.AppInfo;
import com.bravorio.version.GameAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.List;

/**
 * White list of the memory manager: the clones ticked here are left running by a clean. The list
 * is kept by TaskUtils ("pkg_uid" entries) and saved when the page is left.
 */
public class WhiteListActivity extends BaseActivity2 {
    private final List<GameAppInfo> apps = new ArrayList<>();
    private ListView listView;

    @Override
    public String getPageTitle() {
        return "白名单";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button back = new Button(this);
        back.setText(android.R.string.ok);
        back.setOnClickListener(v -> finish());
        root.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        loadApps();
    }

    private void loadApps() {
        TaskUtils taskUtils = TaskUtils.getInstance(this);
        List<String> labels = new ArrayList<>();
        for (AppInfo info : InitialData.getInstance(this).getAllApps()) {
            if (info == null || info.getPackageName() == null || info.getPackageName().isEmpty()) {
                continue;
            }
            GameAppInfo app = new GameAppInfo();
            app.packageName = info.getPackageName();
            app.appName = info.getAppName();
            app.uid = info.getUid();
            apps.add(app);
            // Users above 0 get a suffix of uid + 1, as in the memory manager list.
            labels.add(app.getAppName() + (app.getUid() > 0 ? " " + (app.getUid() + 1) : ""));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < apps.size(); i++) {
            listView.setItemChecked(i, taskUtils.isInWhiteList(apps.get(i).getAppPackageName(), apps.get(i).getUid()));
        }
    }

    /** The ticked clones. */
    public List<GameAppInfo> getCheckedApps() {
        List<GameAppInfo> checked = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (listView.isItemChecked(i)) {
                checked.add(apps.get(i));
            }
        }
        return checked;
    }

    @Override
    public void onPause() {
        super.onPause();
        TaskUtils.getInstance(this).saveWhiteList(getCheckedApps());
    }
}

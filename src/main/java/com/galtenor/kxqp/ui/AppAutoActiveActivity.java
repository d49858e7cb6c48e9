/*
 * Settings screen for automatic app waking: it shows an on/off switch and the current wake period,
 * both kept in the "global_config_from_server" preferences file. The switch writes "switch_status"
 * and starts or stops AutoActiveHelper at once. The period row opens a dialog whose list is built
 * from periodOptions; its confirm button writes "active_app_peroid" and refreshes the row label.
 * PeriodAdapter and PeriodItem hold the dialog's list state: the item click listener moves the
 * single checked flag, and the confirm listener reads it back through getSelectedPeriod. Entering
 * and leaving the screen each send an analytics event, and the leaving one carries the switch
 * state.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.core.Analytics;
import com.mibelor.maid.core.AutoActiveHelper;
import com.bravorio.fsds.account.BaseActivity;
import com.mibelor.maid.core.DialogHelper;
import com.bravorio.fsds.common.SpHelper;
import com.mibelor.maid.core.SwitchButton;
import com.galtenor.kxqp.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用自动唤醒设置界面
 */
public class AppAutoActiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Choices offered in the period dialog; a stored period that is not in this array leaves every
     * row unchecked.
     */
    private static int[] periodOptions = { 20, 30, 40, 50, 60 };

    /**
     * Holds this activity so the anonymous listeners and the adapter can reach resources and
     * preferences.
     */
    private Context context;
    /**
     * Label of the current period, set in initViews and rewritten by the dialog's confirm button,
     * which checks it for null because initViews may skip setting it.
     */
    private TextView periodText;
    /**
     * Only one period dialog is kept; showPeriodDialog replaces it, and the confirm button
     * dismisses it through this field.
     */
    private Dialog periodDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_app_auto_active);
        initViews();
        // Reports step 1 of the event once the views are ready; onDestroy sends step 2.
        Analytics.getInstance().getReporter().setDesc("进入应用自动唤醒设置界面").setEventId(78000).setStep(1).build().report(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads the switch with the same default (true) as initViews, so an unset value is
        // reported as open with extra "1", and a closed switch gives "2".
        Boolean isOpen = SpHelper.getBoolean(context, "global_config_from_server", "switch_status", true);
        String status = isOpen ? "1" : "2";
        Analytics.getInstance().getReporter().setDesc("离开应用自动唤醒设置界面时的状态").setEventId(78000)
                .setStep(2).setExtra(status).report(context);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Each view is wired only when its resource id is non-zero; the tag number set here
        // selects the branch in onClick.
        int backId = R.id.iv_back;
        if (backId != 0) {
            View backView = findViewById(backId);
            backView.setTag(1);
            backView.setOnClickListener(this);
        }

        int toggleId = R.id.acitve_toggle;
        if (toggleId != 0) {
            SwitchButton toggle = (SwitchButton) findViewById(toggleId);
            boolean switchStatus = SpHelper.getBoolean(context, "global_config_from_server", "switch_status", true);
            // Shows the stored state, defaulting to on when nothing was saved.
            toggle.setToggleIndrect(switchStatus);
            toggle.setOnSwitchButtonClickListener(new SwitchButton.OnSwitchButtonClickListener() {
                @Override
                public void onSwitchChanged(SwitchButton view, boolean isChecked) {
                    // Persists the new state before starting or stopping, so the value read on
                    // return and in onDestroy matches what the helper was told.
                    SpHelper.putBoolean(context, "global_config_from_server", "switch_status", isChecked);
                    if (isChecked) {
                        AutoActiveHelper.start(context);
                    } else {
                        AutoActiveHelper.stop(context, true);
                    }
                }
            });
        }

        int activeAppItemId = R.id.activie_app_item;
        if (activeAppItemId != 0) {
            View activeAppSetView = findViewById(activeAppItemId);
            // Tag 2 makes this row open the period dialog.
            activeAppSetView.setTag(2);
            activeAppSetView.setOnClickListener(this);
        }

        int periodId = R.id.tv_select_peroid;
        if (periodId != 0) {
            periodText = (TextView) findViewById(periodId);
            // The default of 20 matches the fallback in getSelectedPeriod; for a stored 30 the
            // label becomes 30 followed by the unit string.
            int period = SpHelper.getInt(context, "global_config_from_server", "active_app_peroid", 20);
            periodText.setText(period + context.getResources().getString(R.string.app_auto_active_peroid_unit));
        }
    }

    @Override
    public void onClick(View v) {
        // Turns the tag back into a number: 1 closes the screen, 2 opens the dialog, and any other
        // value does nothing.
        int tag = Integer.parseInt(String.valueOf(v.getTag()));
        switch (tag) {
            case 1:
                finish();
                break;
            case 2:
                showPeriodDialog();
                break;
        }
    }

    /**
     * Builds a fresh dialog on every call and marks the row that matches the stored period; only
     * the confirm button saves, so picking a row alone changes nothing stored.
     */
    private void showPeriodDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_peroid_ly, null);
        if (view == null) {
            return;
        }

        // A dialog still on screen is dismissed before the field is overwritten, so no older one
        // stays visible.
        if (periodDialog != null && periodDialog.isShowing()) {
            periodDialog.dismiss();
        }

        int style = R.style.pop_custom_dialog_theme;
        int bgColor = R.color.dialog_bg_color;
        periodDialog = new Dialog(context, style);
        periodDialog.setContentView(view);
        Window window = periodDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(bgColor);
            WindowManager.LayoutParams winAttr = window.getAttributes();
            winAttr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Runs after the width is set and before the height and gravity, so those two always
            // end up as WRAP_CONTENT and CENTER.
            DialogHelper.applyLayoutParams(context, winAttr);
            winAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
            winAttr.gravity = Gravity.CENTER;
            window.setAttributes(winAttr);
        }

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        final List<PeriodItem> periods = new ArrayList<>();
        int cur = SpHelper.getInt(context, "global_config_from_server", "active_app_peroid", 20);
        for(int i = 0; i < periodOptions.length; i++) {
            PeriodItem periodItem = new PeriodItem();
            periodItem.setPeriod(periodOptions[i]);
            String unit = context.getResources().getString(R.string.app_auto_active_peroid_unit);
            periodItem.setLabel(periodOptions[i] + unit);
            // With a stored 30, only the second item (period 30) starts checked.
            if (cur == periodOptions[i]) {
                periodItem.setChecked(true);
            } else {
                periodItem.setChecked(false);
            }
            periods.add(periodItem);
        }

        final PeriodAdapter adapter = new PeriodAdapter();
        adapter.setItems(periods);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("AppAutoActiveActivity", "onItemClick: " + position);
                // Clears every flag and then sets the tapped one, keeping exactly one row checked;
                // for example, tapping position 3 selects period 50.
                for(int i = 0; i < periods.size(); i++) {
                    periods.get(i).setChecked(false);
                }
                periods.get(position).setChecked(true);
                // The adapter's list holds these same PeriodItem objects, so setItems just reloads
                // them before the redraw.
                adapter.setItems(periods);
                adapter.notifyDataSetChanged();
            }
        });

        View sureView = view.findViewById(R.id.tv_sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to 20 when no row is checked, which happens if the stored value was
                // not one of the options and the user tapped nothing.
                int checkPeroid = adapter.getSelectedPeriod();
                Log.d("AppAutoActiveActivity", "onClick: checkPeroid = " + checkPeroid);
                SpHelper.putInt(context, "global_config_from_server", "active_app_peroid", checkPeroid);
                if (periodText != null) {
                    periodText.setText(checkPeroid + context.getResources().getString(R.string.app_auto_active_peroid_unit));
                }
                if (periodDialog != null && periodDialog.isShowing()) {
                    periodDialog.dismiss();
                }
            }
        });
        periodDialog.show();
    }


    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout root;
        TextView periodText;
        CheckBox checkBox;
    }

    class PeriodAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own list; setItems clears it and copies the references in, so the
         * PeriodItem objects stay shared with the caller.
         */
        private List<PeriodItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public PeriodItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated and given a holder; recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_active_app_ly, null);
                holder = new ViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
                holder.periodText = (TextView) convertView.findViewById(R.id.tv_peroid);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both fields are set on every call, because a recycled row still shows its previous
            // item's state.
            holder.checkBox.setChecked(getItemAt(position).isChecked());
            holder.periodText.setText(getItemAt(position).getLabel());
            return convertView;
        }

        public void setItems(List<PeriodItem> newItems) {
            items.clear();
            items.addAll(newItems);
        }

        public int getSelectedPeriod() {
            // Returns the first checked item's period; the click listener keeps at most one item
            // checked.
            for(PeriodItem item : items) {
                if (item.isChecked()) {
                    return item.getPeriod();
                }
            }
            return 20;
        }
    }

    /**
     * Plain holder for one row: the period value, its label text, and whether it is the chosen
     * one.
     */
    class PeriodItem {
        private int period;
        private String label;
        private boolean checked;

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}

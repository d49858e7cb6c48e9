package com.android.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.bravorio.fsds.ads.banner.MarketUtil;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.version.R;

/**
 * Notification settings of the app (from the "my" tab, Android 8 and later). The switch shows
 * whether the app may post notifications; the app can't change that itself, so the switch and
 * the button open the system notification settings of the app, and the state is read again when
 * the user comes back.
 */
public class MessageSettingActivity extends Activity {

    public Switch notificationSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = DensityUtil.dp2px(this, 16f);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(R.string.message_setting);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        root.addView(title);

        notificationSwitch = new Switch(this);
        notificationSwitch.setText(R.string.message_setting);
        notificationSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 52f));
        rowParams.topMargin = pad;
        root.addView(notificationSwitch, rowParams);
        notificationSwitch.setOnClickListener(v -> {
            // The click must not change the shown state: it only leads to the system page.
            refreshState();
            MarketUtil.openNotificationSettings(this);
        });

        Button goSetting = new Button(this);
        goSetting.setText(R.string.go_setting);
        goSetting.setOnClickListener(v -> MarketUtil.openNotificationSettings(this));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(goSetting, buttonParams);
        setContentView(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    public final void refreshState() {
        notificationSwitch.setChecked(NotificationManagerCompat.from(this).areNotificationsEnabled());
    }
}

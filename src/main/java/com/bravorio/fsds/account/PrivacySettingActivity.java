package com.bravorio.fsds.account;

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

import com.bravorio.fsds.ads.banner.MarketUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.version.GUB;
import com.bravorio.version.R;

/**
 * Privacy management and permissions (from the "my" tab): the switch for personalised ads
 * ("privacy_setting_status" in "app_info", on by default, read by the ad set-up through
 * GUB.initPrivacyForAd), and a way to the system page of the app's permissions.
 */
public class PrivacySettingActivity extends Activity {
    public static final String PREFS = "app_info";
    public static final String KEY_PRIVACY_SETTING_STATUS = "privacy_setting_status";

    public Switch personalSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = DensityUtil.dp2px(this, 16f);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(R.string.privacy_setting);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        root.addView(title);

        personalSwitch = new Switch(this);
        personalSwitch.setText(R.string.privacy_personal_ad);
        personalSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        personalSwitch.setChecked(isPersonalAdEnabled());
        personalSwitch.setOnCheckedChangeListener((button, checked) -> setPersonalAdEnabled(checked));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 52f));
        rowParams.topMargin = pad;
        root.addView(personalSwitch, rowParams);

        TextView permissionLabel = new TextView(this);
        permissionLabel.setText(R.string.privacy_system_permission);
        permissionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        permissionLabel.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = pad;
        root.addView(permissionLabel, labelParams);

        Button goSetting = new Button(this);
        goSetting.setText(R.string.go_setting);
        goSetting.setOnClickListener(v -> MarketUtil.openAppSettings(this, getPackageName()));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(goSetting, buttonParams);
        setContentView(root);
    }

    public final boolean isPersonalAdEnabled() {
        return SpM.getBoolean(this, PREFS, KEY_PRIVACY_SETTING_STATUS, true).booleanValue();
    }

    /** Stores the switch and applies it to the ad set-up at once. */
    public final void setPersonalAdEnabled(boolean enabled) {
        SpM.putBoolean(this, PREFS, KEY_PRIVACY_SETTING_STATUS, enabled);
        GUB.initPrivacyForAd(getApplicationContext());
    }
}

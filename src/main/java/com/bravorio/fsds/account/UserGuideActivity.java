/*
 * Shows a numbered list of beginner tips whose text comes from string resources looked up by name.
 * loadGuideItems walks the keys user_guide_info_1, user_guide_info_2_<variant>, user_guide_info_3
 * and onward, stopping at the first key that yields no text. Item 2's variant is chosen by
 * matching the device's brand and model against brandKeywords. Each item is formatted with the app
 * name and a group string, taken from the appsConfig preferences or a bundled fallback. Taps are
 * routed by view tag: 0 closes the page with a slide-out, and 1 opens FaqActivity.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;

public class UserGuideActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Keywords are tried in array order and the first one contained wins, so the order matters
     * where keywords overlap.
     */
    public static final String[] brandKeywords = {
            "huawei", "xiaomi", "meizu",
            "oppor7", "oppor9", "oppor11", "vivo"
    };

    public LinearLayout contentLayout;
    public ImageView backButton;
    public TextView moreHelpView;
    public int enterAnim;
    public int exitAnim;
    public Context context;

    public static String getBrand() {
        return Build.BRAND;
    }

    @NonNull
    @Override
    public String getPageName() {
        return "新手必读";
    }

    /**
     * overridePendingTransition must follow finish for the slide-right exit to take effect.
     */
    public final void closePage() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public final String getModel() {
        return Build.MODEL;
    }

    public final void loadGuideItems() {
        if (contentLayout == null) {
            return;
        }

        // Clearing first stops a repeated call from appending a second copy of the list.
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        String model = getModel();
        Log.d("UserGuideActivity", "model = " + model);
        String brand = getBrand();
        Log.d("UserGuideActivity", "brand = " + brand);
        // Whitespace is stripped and the result is lowercased, so brand Foo and model Bar 9 Pro
        // give foobar9pro, which the keywords are then searched in.
        String[] data = (brand + model).split("\\s+");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.length; ++i) {
            s.append(data[i]);
        }

        String stringBuilder = s.toString().toLowerCase();
        Log.d("UserGuideActivity", "stringBuilder = " + stringBuilder);
        int index = 1;
        // The condition stays true because index only grows; the loop ends through the break on a
        // missing key.
        while (index > 0) {
            StringBuilder stringBuilder1 = new StringBuilder("user_guide_info_");
            stringBuilder1.append(index);
            // Only item 2 depends on the device; if no keyword is found its key is
            // user_guide_info_2_default.
            if (index == 2) {
                String match = "";
                stringBuilder1.append("_");
                for (int i = 0; i < brandKeywords.length; ++i) {
                    if (stringBuilder.contains(brandKeywords[i])) {
                        match = brandKeywords[i];
                        break;
                    }
                }

                Log.d("UserGuideActivity", "phoneTypeResult = " + match);
                if (TextUtils.isEmpty(match)) {
                    stringBuilder1.append("default");
                } else {
                    stringBuilder1.append(match);
                }

                Log.d("UserGuideActivity", "str 2 = " + stringBuilder1.toString());
            }
            Log.d("UserGuideActivity", "str = " + stringBuilder1.toString());
            String guideItem = ResourceUtil.getString(context, stringBuilder1.toString());
            Log.d("UserGuideActivity", "user_guide_info_content = " + guideItem);
            if (TextUtils.isEmpty(guideItem)) {
                break;
            }

            TextView mTextView = new TextView(context);
            mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mTextView.setTextColor(Color.parseColor("#333333"));

            // A stored, non-empty group value overrides the bundled string.
            SharedPreferences prefs = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
            String appQQGroup = prefs.getString("qg", null);
            if (appQQGroup == null || appQQGroup.length() == 0) {
                appQQGroup = ResourceUtil2.getString(context, R.string.qq_group);
            }

            // guideItem is a format string that receives the app name first and the group second,
            // and each item is prefixed with its number, as in "2. text".
            mTextView.setText(index + ". " + String.format(guideItem, ResourceUtil2.getString(context, R.string.app_name), appQQGroup));
            contentLayout.addView(mTextView);
            ++index;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Assigned before initViews and loadGuideItems, which both use context for resources and
        // new views.
        context = this;
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;
        setContentView(ResourceUtil2.getLayout(context, R.layout.activity_user_guide));
        initViews();
        loadGuideItems();
    }


    public final void initViews() {
        contentLayout = findViewById(R.id.ll_content);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        backButton.setTag(0);
        backButton.setImageResource(R.drawable.button_back_normal_black);
        TextView titleView = findViewById(R.id.title);
        titleView.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));

        moreHelpView = findViewById(R.id.tv_more_help);
        moreHelpView.setOnClickListener(this);
        moreHelpView.setTag(1);
        // While hidden this view takes no taps, so the FAQ branch in onClick is not reached.
        moreHelpView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // closePage runs after the default back handling to add the slide-right exit animation.
        super.onBackPressed();
        closePage();
    }

    @Override
    public void onClick(View paramView) {
        // Tags are set in initViews: 0 for back and 1 for more help.
        int id = Integer.valueOf(paramView.getTag().toString());
        switch (id) {
            case 0:
                closePage();
                break;
            case 1:
                startActivity(new Intent(context, FaqActivity.class));
                overridePendingTransition(enterAnim, exitAnim);
                break;
        }
    }
}

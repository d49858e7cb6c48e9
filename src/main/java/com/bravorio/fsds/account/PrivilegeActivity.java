package com.bravorio.fsds.account;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.account.banner.PayActivity;

import app.rights.RightsCompareAdapter;

/**
 * The VIP privileges page that an official message opens: the table comparing what normal,
 * ad-free and VIP users get, and a button to the VIP purchase page.
 */
public class PrivilegeActivity extends BaseActivity2 {

    @Override
    public String getPageTitle() {
        return "会员特权";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("<");
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText(getPageTitle());
        bar.addView(title);
        root.addView(bar);

        RecyclerView rights = new RecyclerView(this);
        rights.setLayoutManager(new GridLayoutManager(this, 4));
        rights.setAdapter(new RightsCompareAdapter(this));
        root.addView(rights, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button buy = new Button(this);
        buy.setText(getPageTitle());
        buy.setOnClickListener(v -> openPayPage());
        root.addView(buy, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** The VIP purchase page, as the message center opens it. */
    private void openPayPage() {
        Intent intent = new Intent();
        if (FeatureGate.useNewPayPage(this)) {
            intent.setComponent(new ComponentName(this, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(this, PayActivity.class);
        }
        startActivity(intent);
    }
}

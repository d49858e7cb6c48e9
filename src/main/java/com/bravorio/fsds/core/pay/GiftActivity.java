package com.bravorio.fsds.core.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravorio.fsds.account.WebViewActivity;
import com.galtenor.kxqp.util.CommonData;

/**
 * The share-for-gift page behind the VIP pay page's gift icon: the backend's gift page, shown in
 * the app's web view ("click_url" may name another address).
 */
public class GiftActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("click_url"))) {
            getIntent().putExtra("click_url", CommonData.url("/gift"));
        }
        super.onCreate(savedInstanceState);
    }
}

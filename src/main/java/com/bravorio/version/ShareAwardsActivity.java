package com.bravorio.version;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravorio.fsds.account.WebViewActivity;
import com.galtenor.kxqp.util.CommonData;

/**
 * The share-awards page (rewards earned by sharing the app): the backend's page, shown in the
 * app's web view ("click_url" may name another address).
 */
public class ShareAwardsActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("click_url"))) {
            getIntent().putExtra("click_url", CommonData.url("/share_awards"));
        }
        super.onCreate(savedInstanceState);
    }
}

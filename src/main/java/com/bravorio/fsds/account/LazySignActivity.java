package com.bravorio.fsds.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The daily sign-in page (H5, "click_url") opened after a login that came from a mission. It is
 * the in-app web page with the logged-in account's rid added to the address, so the page signs
 * in that account.
 */
public class LazySignActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("click_url");
        if (!TextUtils.isEmpty(url) && SpStateNative.getInstance().isLoggedIn(this)) {
            String rid = SpStateNative.getInstance().getRid(this);
            if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                intent.putExtra("click_url", Uri.parse(url).buildUpon()
                        .appendQueryParameter("rid", rid).build().toString());
            }
        }
        super.onCreate(savedInstanceState);
    }
}

package com.bravorio.fsds.account;

/**
 * Shows a web page from a per-app start notice; the address comes in the "click_url" extra.
 */
public class WebActivity extends WebViewActivity {
}

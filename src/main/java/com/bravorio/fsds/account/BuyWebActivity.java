package com.bravorio.fsds.account;

/**
 * Shows the web page of a limited-time purchase offer (one-yuan buy) whose address comes in the
 * "click_url" extra.
 */
public class BuyWebActivity extends WebViewActivity {
}

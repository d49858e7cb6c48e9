package com.bravorio.fsds.core;

import com.bravorio.fsds.account.WebViewActivity;

/**
 * Shows a protocol page (membership and auto-renewal agreements) whose address comes in the
 * "click_url" extra.
 */
public class ProtocolWebActivity extends WebViewActivity {
}

package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the app: protocols, privacy, help, messages, activity pages. Extras:
 * "click_url" the address; "browserType" "system" hands the address to the system browser
 * instead (used for downloads); "from" names the entry for logs. Back goes back in the page
 * history before it leaves.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("click_url");
        Log.d(TAG, "onCreate: from=" + intent.getStringExtra("from") + ", url=" + url);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (TextUtils.equals(intent.getStringExtra("browserType"), "system")) {
            openInBrowser(url);
            finish();
            return;
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                // Web addresses stay in this page; other schemes (market:, tel: ...) go to the app
                // that handles them.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                openInBrowser(request.getUrl().toString());
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    private void openInBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no app opens " + url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

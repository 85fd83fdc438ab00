/*
 * Full-screen WebView that loads the URL carried in the intent extra; createIntent builds that
 * intent.
 */
package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends BaseActivity {
    /**
     * createIntent and onCreate both use this extra key, so the two must stay in step.
     */
    private static final String EXTRA_URL = "url";

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

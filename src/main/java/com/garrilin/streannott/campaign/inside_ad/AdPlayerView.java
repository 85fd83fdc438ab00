package com.garrilin.streannott.campaign.inside_ad;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a web ad: JavaScript on, transparent, and made visible once its page has loaded.
 */
public class AdPlayerView extends WebView {

    public AdPlayerView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setVisibility(VISIBLE);
            }
        });
    }
}

/*
 * Stand-in for Google Mobile Ads' AdView (an ad service; the served 19.0.1 lacks LoadAdError).
 * loadAd with a unit id shows a plain box labelled "Ad" and reports it loaded; without one the
 * load fails. A tap reports the ad clicked, opened and closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (adSize.getWidth() * density));
        setHeight((int) (adSize.getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                adListener.onAdFailedToLoad(new LoadAdError(1, "No ad unit id", "com.google.android.gms.ads"));
            } else {
                setText("Ad");
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.rgb(255, 214, 0));
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        adListener = new AdListener() {
        };
    }
}

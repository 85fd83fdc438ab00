/*
 * Collects string parameters for one Firebase Analytics event in a Bundle through chained append
 * calls, then logs the event with buildAndSend. The Segment methods ignore that Bundle and send
 * their own screen or track call. Each append writes under a fixed key, so calling the same append
 * twice keeps only the last value. The Bundle is never cleared, so a builder that is reused sends
 * earlier parameters again.
 */
package com.garrilin.streannott.analytics;

import android.os.Bundle;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

/**
 * Fills a Firebase Analytics event's parameters in a chain and sends it; Segment events go
 * straight out.
 */
public class FirebaseAnalyticsBundleBuilder {
    private final Bundle mBundle = new Bundle();

    /**
     * Every public append goes through here and returns this, which is what lets calls be chained.
     */
    private FirebaseAnalyticsBundleBuilder append(String key, String value) {
        mBundle.putString(key, value);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendScreen(String screen) {
        return append("screen", screen);
    }

    public FirebaseAnalyticsBundleBuilder appendAction(String action) {
        return append("action", action);
    }

    /**
     * The content ID, name and type use Firebase's predefined parameter constants, while the other
     * appends use custom keys.
     */
    public FirebaseAnalyticsBundleBuilder appendContentID(String contentId) {
        return append(FirebaseAnalytics.Param.ITEM_ID, contentId);
    }

    public FirebaseAnalyticsBundleBuilder appendContentName(String contentName) {
        return append(FirebaseAnalytics.Param.ITEM_NAME, contentName);
    }

    public FirebaseAnalyticsBundleBuilder appendContentType(String contentType) {
        return append(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
    }

    public FirebaseAnalyticsBundleBuilder appendId(String id) {
        return append("id", id);
    }

    public FirebaseAnalyticsBundleBuilder appendType(String type) {
        return append("type", type);
    }

    public FirebaseAnalyticsBundleBuilder appendClickActionURL(String url) {
        return append("click_action_url", url);
    }

    /**
     * Logs under the given event name with whatever has been appended so far; the Firebase
     * instance is taken from the application.
     */
    public void buildAndSend(String event) {
        FirebaseAnalytics.getInstance(AppController.getInstance()).logEvent(event, mBundle);
    }

    public void sendSegmentScreenVisitedEvent(String screen) {
        Analytics.with(AppController.getInstance()).screen(screen);
    }

    /**
     * The ad's id, name and type and the screen are always sent; the error property is added only
     * when errorMessage is not null, as for a failure event.
     */
    public void sendSegmentAdEvent(InsideAd insideAd, String event, String errorMessage, String screen) {
        Properties properties = new Properties()
                .putValue("ad_id", insideAd.getId())
                .putValue("ad_name", insideAd.getName())
                .putValue("ad_type", insideAd.getType())
                .putValue("screen", screen);
        if (errorMessage != null)
            properties.putValue("error", errorMessage);
        Analytics.with(AppController.getInstance()).track(event, properties);
    }
}

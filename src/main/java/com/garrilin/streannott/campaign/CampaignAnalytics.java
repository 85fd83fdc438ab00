/*
 * Sends Firebase Analytics Campaign events for inside ads; the request and error variants differ
 * only in their action parameter.
 */
package com.garrilin.streannott.campaign;

import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;

public class CampaignAnalytics {

    public static void sendRequestCampaign(String screen, InsideAd insideAd) {
        send("Request", screen, insideAd);
    }

    public static void sendErrorCampaign(String screen, InsideAd insideAd) {
        send("Error", screen, insideAd);
    }

    /**
     * Every event carries the action, the screen, and the ad's id, name and type.
     */
    private static void send(String action, String screen, InsideAd insideAd) {
        new FirebaseAnalyticsBundleBuilder()
                .appendAction(action)
                .appendScreen(screen)
                .appendContentID(insideAd.getId())
                .appendContentName(insideAd.getName())
                .appendContentType(insideAd.getType())
                .buildAndSend("Campaign");
    }
}

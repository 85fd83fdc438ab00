/*
 * Serializable data holder for one inside ad, carried inside a Campaign; its id, name and type
 * feed the analytics events. Gson fills the fields by name from the campaign JSON, and no values
 * are checked. clientIp, description_url and the full-screen flag have getters only.
 */
package com.garrilin.streannott.campaign.inside_ad.model;

import java.io.Serializable;

public class InsideAd implements Serializable {
    private String id;
    private String name;
    private String url;
    private String type;
    private boolean muteInsideAd;
    private int startAfterSeconds;
    private int adLoadbalancingWeight;
    private boolean showInsideAdsInFullScreen;
    private String clientIp;
    /**
     * The underscore in the name matters, because Gson matches field names directly to JSON keys.
     */
    private String description_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMuteInsideAd() {
        return muteInsideAd;
    }

    public void setMuteInsideAd(boolean muteInsideAd) {
        this.muteInsideAd = muteInsideAd;
    }

    public int getStartAfterSeconds() {
        return startAfterSeconds;
    }

    public void setStartAfterSeconds(int startAfterSeconds) {
        this.startAfterSeconds = startAfterSeconds;
    }

    public int getAdLoadbalancingWeight() {
        return adLoadbalancingWeight;
    }

    public void setAdLoadbalancingWeight(int adLoadbalancingWeight) {
        this.adLoadbalancingWeight = adLoadbalancingWeight;
    }

    public boolean getShowInsideAdsInFullScreen() {
        return showInsideAdsInFullScreen;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getDescription_url() {
        return description_url;
    }
}

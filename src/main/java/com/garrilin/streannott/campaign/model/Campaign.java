/*
 * Holds what the campaign endpoints return: an optional inside ad and an optional inside poll,
 * both null after the no-argument constructor. Because it is Serializable, it can be passed in
 * fragment arguments, as GoogleAdsFragment does.
 */
package com.garrilin.streannott.campaign.model;

import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;

import java.io.Serializable;

public class Campaign implements Serializable {
    private InsideAd insideAd;
    private Poll insidePoll;

    public Campaign() {
    }

    public Campaign(InsideAd insideAd, Poll insidePoll) {
        this.insideAd = insideAd;
        this.insidePoll = insidePoll;
    }

    public InsideAd getInsideAd() {
        return insideAd;
    }

    public void setInsideAd(InsideAd insideAd) {
        this.insideAd = insideAd;
    }

    public Poll getInsidePoll() {
        return insidePoll;
    }

    public void setInsidePoll(Poll insidePoll) {
        this.insidePoll = insidePoll;
    }
}

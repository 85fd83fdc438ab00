/*
 * Builds ready-made Campaign objects from the sample ads in InsideAdUnits and the sample poll in
 * PollUnits. Each method returns a new campaign that holds one inside ad, and one of them also
 * adds a poll.
 */
package com.garrilin.streannott.campaign;

import com.garrilin.streannott.campaign.inside_ad.InsideAdUnits;
import com.garrilin.streannott.campaign.inside_poll.PollUnits;
import com.garrilin.streannott.campaign.model.Campaign;

public class CampaignUnits {

    public static Campaign getCampaignWithVastAd() {
        Campaign campaign = new Campaign();
        campaign.setInsideAd(InsideAdUnits.getVastInsideAd());
        return campaign;
    }

    public static Campaign getCampaignWithVastErrorAd() {
        Campaign campaign = new Campaign();
        campaign.setInsideAd(InsideAdUnits.getVastInsideAdWithError());
        return campaign;
    }

    /**
     * Pairs a VAST ad that errors with a poll, so the display code can take the path where the
     * poll follows an ad failure.
     */
    public static Campaign getCampaignWithVastErrorAdAndInsidePoll() {
        Campaign campaign = new Campaign();
        campaign.setInsideAd(InsideAdUnits.getVastInsideAdWithError());
        campaign.setInsidePoll(PollUnits.getPoll());
        return campaign;
    }

    public static Campaign getCampaignWithLocalImageAd() {
        Campaign campaign = new Campaign();
        campaign.setInsideAd(InsideAdUnits.getLocalImageInsideAd());
        return campaign;
    }
}

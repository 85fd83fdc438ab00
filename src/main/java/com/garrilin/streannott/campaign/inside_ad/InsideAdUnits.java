/*
 * Builds fixed sample InsideAd objects, each a new instance with an id, a name, a URL and a type.
 * Two are of type "vast" and carry ad tag URLs; the third is of type "local_image" and carries an
 * image URL. All three are unmuted and start after 10 seconds.
 */
package com.garrilin.streannott.campaign.inside_ad;

import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;

public class InsideAdUnits {
    public static InsideAd getVastInsideAd() {

        InsideAd insideAd = new InsideAd();
        insideAd.setId("123");
        insideAd.setName("Vast Inside Ad ");
        insideAd.setUrl("https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dlinear&correlator=");
        insideAd.setType("vast");
        insideAd.setMuteInsideAd(false);
        insideAd.setStartAfterSeconds(10);

        return insideAd;
    }
    public static InsideAd getVastInsideAdWithError() {

        InsideAd insideAd = new InsideAd();
        insideAd.setId("124");
        insideAd.setName("Vast Inside Ad With Error");
        insideAd.setUrl("https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/externals&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dredirecterror&nofb=1&correlator=");
        insideAd.setType("vast");
        insideAd.setMuteInsideAd(false);
        insideAd.setStartAfterSeconds(10);
        // Only this sample sets a load-balancing weight; the other two keep the InsideAd default.
        insideAd.setAdLoadbalancingWeight(1);
        return insideAd;
    }
    public static InsideAd getLocalImageInsideAd() {

        InsideAd insideAd = new InsideAd();
        insideAd.setId("125");
        insideAd.setName("Local Image Inside Ad");
        insideAd.setUrl("https://images.example/wp-content/uploads/2019/09/placeholder.png");
        insideAd.setType("local_image");
        insideAd.setMuteInsideAd(false);
        insideAd.setStartAfterSeconds(10);
        return insideAd;
    }

}

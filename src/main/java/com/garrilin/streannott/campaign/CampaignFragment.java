/*
 * Shows one campaign in its container, choosing between an inside ad and an inside poll when the
 * view model delivers a campaign. When both exist, the one with the higher weight is shown first
 * and the other is parked in mAd or mPoll. The parked item is shown when the first one completes
 * or fails, and each hand-off clears the parked slot so the chain ends in hide. Web ads report
 * back through a JavaScript bridge posted to mHandler, while other ad events arrive through the
 * GoogleImaListener methods. The host activity must implement CampaignCallback and is told to show
 * or hide only when visibility actually changes.
 */
package com.garrilin.streannott.campaign;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.garrilin.streannott.R;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class CampaignFragment extends Fragment implements GoogleImaPlayerFragment.GoogleImaListener, PollFragment.PollListener {

    private CampaignViewModel mViewModel;
    private CampaignCallback mListener;
    private Handler mHandler = new Handler();
    /**
     * Tracks what the host was last told, so repeated show or hide calls reach CampaignCallback
     * once per change.
     */
    private boolean isShown = false;

    /**
     * Ad waiting to be shown after the current poll completes; null when nothing is queued.
     */
    private InsideAd mAd;
    /**
     * Poll waiting to be shown after the current ad completes or fails; null when nothing is
     * queued.
     */
    private Poll mPoll;

    public static CampaignFragment newInstance() {
        return new CampaignFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.campaign_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delayed call in requestCampaign reads mViewModel, which is assigned only here.
        mViewModel = ViewModelProviders.of(this).get(CampaignViewModel.class);
        mViewModel.getCampaign().observe(getViewLifecycleOwner(), campaign -> {
            if (campaign != null && (campaign.getInsideAd() != null || campaign.getInsidePoll() != null))
                if(campaign.getInsideAd() != null && campaign.getInsidePoll() != null) {
                    // Ties go to the ad: with both weights at 5, the ad plays first and the poll
                    // is parked until the ad completes or fails.
                    if(campaign.getInsideAd().getAdLoadbalancingWeight() >= campaign.getInsidePoll().getAdLoadbalancingWeight())
                        showAd(campaign.getInsideAd(), campaign.getInsidePoll());
                    else
                        showPoll(campaign.getInsidePoll(), campaign.getInsideAd());
                }
                else if(campaign.getInsideAd() != null)
                    showAd(campaign.getInsideAd(), null);
                else if(campaign.getInsidePoll() != null)
                    showPoll(campaign.getInsidePoll(),null);
        });
    }

    private void showPoll(Poll poll, InsideAd insideAd) {
        show();
        // commitNow places the poll fragment synchronously, so it is already in the container when
        // this method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.campaignContainer, PollFragment.newInstance(poll)).commitNow();
        if(insideAd != null)
            mAd = insideAd;
        // Clearing mPoll stops a later adCompleted or adError from showing this poll a second
        // time.
        mPoll = null;
    }

    private void showAd(InsideAd insideAd, Poll poll) {
        // Display waits one second. A type other than vast, local_image or local_video displays
        // nothing and does not notify the host.
        mHandler.postDelayed(() -> {
            if ("vast".equals(insideAd.getType())) {
                showVast(insideAd);
            } else if ("local_image".equals(insideAd.getType())) {
                showImageAd(insideAd);
            } else if ("local_video".equals(insideAd.getType())) {
                showVideoAd(insideAd);
            }
        }, 1000);
        if(poll != null)
            mPoll = poll;
        mAd = null;
    }

    @Override
    public void onAttach(Context context) {
        // The locale-adjusted context goes to the superclass, but the CampaignCallback check uses
        // the context that was passed in.
        super.onAttach(Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context)));
        if (context instanceof CampaignCallback) {
            mListener = (CampaignCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CampaignCallback");
        }
    }

    public void requestCampaign(String adId, String adPartnerId, String channelId) {
        // The view model request runs 500 ms later; the one-argument overload sends null partner
        // and channel ids.
        mHandler.postDelayed(() -> mViewModel.requestCampaign(adId, adPartnerId, channelId), 500);
    }

    public void requestCampaign(String adId) {
        requestCampaign(adId, null, null);
    }

    public interface CampaignCallback {
        void show();

        void hide();
    }

    private void showImageAd(InsideAd insideAd) {
        showWebAd(insideAd);
    }

    private void showVast(InsideAd insideAd) {
        showInContainer(insideAd);
    }

    private void showVideoAd(InsideAd insideAd) {
        showWebAd(insideAd);
    }

    private CampaignView getCampaignView() {
        return getView().findViewById(R.id.campaignContainer);
    }

    /**
     * A VAST ad's events reach this fragment through the host activity.
     */
    private CampaignView showInContainer(InsideAd insideAd) {
        CampaignView campaignView = getCampaignView();
        // The mute flag maps to 0 for muted and 1 for sound, the value CampaignView checks before
        // adding unmuted=1 to the ad URL.
        campaignView.showAd(insideAd, insideAd.isMuteInsideAd() ? 0 : 1);
        return campaignView;
    }

    private void showWebAd(InsideAd insideAd) {
        // Only web ads get this bridge, which the page's script sees as an object named Android.
        showInContainer(insideAd).getAdPlayerView().addJavascriptInterface(new WebAdInterface(insideAd), "Android");
    }

    /**
     * The web ad player page's bridge. Its calls come off the main thread.
     */
    public class WebAdInterface {
        private final InsideAd mInsideAd;

        WebAdInterface(InsideAd insideAd) {
            mInsideAd = insideAd;
        }

        @JavascriptInterface
        public void startAd() {
            // Each bridge call is reposted through mHandler, so the fragment callbacks run on that
            // handler's looper thread rather than on the bridge thread.
            mHandler.post(() -> adReady(mInsideAd));
        }

        @JavascriptInterface
        public void stopAd() {
            mHandler.post(() -> adCompleted(mInsideAd));
        }

        @JavascriptInterface
        public void adError() {
            mHandler.post(() -> CampaignFragment.this.adError(mInsideAd, null));
        }
    }

    private void show() {
        if(!isShown) {
            mListener.show();
            isShown = true;
        }
    }

    private void hide() {
        if(isShown) {
            mListener.hide();
            isShown = false;
        }
    }

    @Override
    public void adClicked(InsideAd ad) {

    }

    /**
     * Completion and error end the same way: a parked poll is shown, otherwise the host is told to
     * hide.
     */
    @Override
    public void adCompleted(InsideAd ad) {
        if(mPoll != null)
            showPoll(mPoll, null);
        else
            hide();
    }

    @Override
    public void adError(InsideAd ad, String error) {
        if(mPoll != null)
            showPoll(mPoll, null);
        else
            hide();
    }

    @Override
    public void adSkipped(InsideAd ad) {

    }

    @Override
    public void adSkippable(InsideAd ad) {

    }

    @Override
    public void adVolumeChanged(InsideAd ad, int volume) {

    }

    @Override
    public void adReady(InsideAd ad) {
        // The container is made visible only once the ad reports that it is ready, and then the
        // host is notified.
        getCampaignView().show();
        show();
    }

    @Override
    public void pollCompleted() {
        // A parked ad is shown with no poll behind it, so its completion ends in hide.
        if(mAd != null)
            showAd(mAd, null);
        else
            hide();
    }
}

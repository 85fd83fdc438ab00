/*
 * Framework fragment (android.app, not AndroidX) that builds a medium-rectangle AdView in code,
 * loads one ad and forwards the AdListener callbacks to the host activity together with the
 * campaign it was created for. The host must implement GoogleAdsInterface, and the campaign comes
 * from the arguments set by newInstance. After each load, a Handler timer reports expiry;
 * destroying the view cancels the timer and releases the AdView.
 */
package com.garrilin.streannott.googleadsmanager;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.campaign.model.Campaign;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Shows a Google medium-rectangle ad and reports its events to the host activity.
 */
public class GoogleAdsFragment extends Fragment {
    private static final String ARG_CAMPAIGN = "campaign";
    // A loaded Google ad may be shown for one hour.
    private static final long AD_LIFETIME_MS = 60 * 60 * 1000;

    private Campaign mCampaign;
    private GoogleAdsInterface mListener;
    private AdView mAdView;
    /**
     * Bound to the looper of the thread that creates the fragment and used only for the expiry
     * timer.
     */
    private final Handler mHandler = new Handler();

    public interface GoogleAdsInterface {
        void onRectangleAdLoaded(Campaign rectangleCampaign);

        void onRectangleAdFailedToLoad(Campaign rectangleCampaign, LoadAdError adError);

        void onRectangleAdOpened(Campaign rectangleCampaign);

        void onRectangleAdClicked(Campaign rectangleCampaign);

        void onRectangleAdClosed(Campaign rectangleCampaign);

        void onRectangleAdExpired(Campaign rectangleCampaign);
    }

    public static GoogleAdsFragment newInstance(Campaign campaign) {
        GoogleAdsFragment fragment = new GoogleAdsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CAMPAIGN, campaign);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement GoogleAdsInterface, or attaching throws
        // ClassCastException.
        mListener = (GoogleAdsInterface) context;
        // Read when the fragment attaches, so newInstance must have set the arguments; the same
        // campaign is passed back in every callback.
        mCampaign = (Campaign) getArguments().getSerializable(ARG_CAMPAIGN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // The unit id comes from the stored reseller and is null when no reseller has been stored.
        mAdView.setAdUnitId(GoogleAdsManager.getRectangleManager().getAdUnitId());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mListener.onRectangleAdLoaded(mCampaign);
                // Each load schedules its own expiry 3,600,000 ms later; a later load adds another
                // timer rather than replacing the first.
                mHandler.postDelayed(() -> mListener.onRectangleAdExpired(mCampaign), AD_LIFETIME_MS);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mListener.onRectangleAdFailedToLoad(mCampaign, adError);
            }

            @Override
            public void onAdOpened() {
                mListener.onRectangleAdOpened(mCampaign);
            }

            @Override
            public void onAdClicked() {
                mListener.onRectangleAdClicked(mCampaign);
            }

            @Override
            public void onAdClosed() {
                mListener.onRectangleAdClosed(mCampaign);
            }
        });
        // Loading starts as soon as the view is created, before it is attached to the layout.
        mAdView.loadAd(new AdRequest.Builder().build());
        return mAdView;
    }

    @Override
    public void onDestroyView() {
        // Removes every pending expiry callback, so none fires after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Releases the AdView; it must not be used after this call.
        mAdView.destroy();
        super.onDestroyView();
    }
}

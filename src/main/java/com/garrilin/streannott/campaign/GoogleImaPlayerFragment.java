/*
 * Plays one VAST ad tag through ExoPlayer with the IMA ads loader, over a black placeholder video,
 * and reports the ad's lifecycle to the host activity. Which factory method built the fragment
 * decides where reports go: to GoogleImaPlayerListener as a Campaign, or to GoogleImaListener as
 * an InsideAd. onCreate reads the arguments, then onCreateView builds the tag URL, the loader, the
 * player and the mute toggle in that order, and onDestroyView releases the loader and player. IMA
 * errors and the STARTED, COMPLETED and SKIPPED events pass through the public *Event methods,
 * which pick a listener by mHasCampaign and do nothing when that listener is null.
 */
package com.garrilin.streannott.campaign;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.garrilin.streannott.R;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class GoogleImaPlayerFragment extends Fragment {
    private static final String TAG = GoogleImaPlayerFragment.class.getSimpleName();

    /**
     * Both factories store the InsideAd under this key; the campaign factory takes it from
     * campaign.getInsideAd(), so init can read the tag data on either path.
     */
    private static final String ARG_INSIDE_AD = "param1";
    private static final String ARG_VOLUME = "param2";
    private static final String ARG_HAS_CAMPAIGN = "hasCampaign";
    private static final String ARG_CAMPAIGN = "campaign";

    /**
     * Starting volume, passed to ExoPlayer.setVolume, where 0 is silent and 1 is full; the toggle
     * only ever sets 0 or 1.
     */
    private int mVolume;
    private InsideAd mInsideAd;
    /**
     * Routes every event: true sends it to mListenerPlayer with mCampaign, false sends it to
     * mListener with mInsideAd.
     */
    private boolean mHasCampaign;
    private GoogleImaListener mListener = null;
    private GoogleImaPlayerListener mListenerPlayer = null;
    private Campaign mCampaign;


    private ImaAdsLoader mImaAdsLoader;
    private SimpleExoPlayer mExoPlayer;
    private PlayerView mPlayerView;
    private View mVolumeView;
    private String adUrl;


    public interface GoogleImaListener {
        void adClicked(InsideAd insideAd);

        void adCompleted(InsideAd insideAd);

        void adSkippable(InsideAd insideAd);

        void adSkipped(InsideAd insideAd);

        void adReady(InsideAd insideAd);

        void adError(InsideAd insideAd, String error);

        void adVolumeChanged(InsideAd insideAd, int volume);
    }

    public interface GoogleImaPlayerListener {
        void adClicked(Campaign campaign);

        void adCompleted(Campaign campaign);

        void adSkippable(Campaign campaign);

        void adSkipped(Campaign campaign);

        void adReady(Campaign campaign);

        void adError(Campaign campaign, String error);

        void adVolumeChanged(Campaign campaign, int volume);
    }


    public GoogleImaPlayerFragment() {

    }

    public static GoogleImaPlayerFragment newInstance(Campaign campaign, int volume) {
        GoogleImaPlayerFragment fragment = new GoogleImaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INSIDE_AD, campaign.getInsideAd());
        args.putInt(ARG_VOLUME, volume);
        args.putBoolean(ARG_HAS_CAMPAIGN, true);
        args.putSerializable(ARG_CAMPAIGN, campaign);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No campaign is stored, so mCampaign is read back as null and mHasCampaign is false.
     */
    public static GoogleImaPlayerFragment newInstance(InsideAd insideAd, int volume) {
        GoogleImaPlayerFragment fragment = new GoogleImaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INSIDE_AD, insideAd);
        args.putInt(ARG_VOLUME, volume);
        args.putBoolean(ARG_HAS_CAMPAIGN, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInsideAd = (InsideAd) getArguments().getSerializable(ARG_INSIDE_AD);
            mVolume = getArguments().getInt(ARG_VOLUME);
            mHasCampaign = getArguments().getBoolean(ARG_HAS_CAMPAIGN);
            mCampaign = (Campaign) getArguments().getSerializable(ARG_CAMPAIGN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_google_ima_player, container, false));
    }

    /**
     * The order matters: the views must exist before setPlayer and setVolume use them, adUrl must
     * be built before setPlayer parses it, and the loader must exist before setPlayer hands it to
     * the media source factory.
     */
    private View init(View view) {
        findViews(view);
        adUrl = Helper.populateVASTURL(getActivity(), mInsideAd.getUrl(), mInsideAd.getClientIp(), mInsideAd.getDescription_url());
        initImaAdsLoader();
        setPlayer();
        setVolume();
        return view;
    }

    private void findViews(View view) {
        mPlayerView = view.findViewById(R.id.vastPlayer);
        mVolumeView = view.findViewById(R.id.adVolume);
    }

    private void initImaAdsLoader() {
        // Both the VAST fetch and the ad media load are given 15000 ms, that is 15 s.
        mImaAdsLoader = new ImaAdsLoader.Builder(getActivity())
                .setMediaLoadTimeoutMs(15000)
                .setVastLoadTimeoutMs(15000)
                .setAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent event) {
                        // A null event, a null error or an empty message falls back to "Unknown
                        // error", so listeners never receive null or empty text.
                        if (event != null && event.getError() != null && !TextUtils.isEmpty(event.getError().getMessage()))
                            errorEvent(event.getError().getMessage());
                        else
                            errorEvent("Unknown error");
                    }
                })
                .setAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent event) {
                        // Only STARTED, COMPLETED and SKIPPED reach the event methods; every other
                        // ad event is ignored.
                        switch (event.getType()) {
                            case STARTED:
                                adStartedEvent();
                                break;
                            case COMPLETED:
                                adCompletedEvent();
                                break;
                            case SKIPPED:
                                adSkippedEvent();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .build();
    }

    private void setPlayer() {

        ((SurfaceView) mPlayerView.getVideoSurfaceView()).setZOrderOnTop(true);
        ((SurfaceView) mPlayerView.getVideoSurfaceView()).setZOrderMediaOverlay(true);

        // Every HTTP request from this factory sends a fixed desktop browser user-agent string.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36");

        // The same loader is returned whatever the ads configuration is, so this player serves only
        // the tag built in init.
        MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory)
                .setAdsLoaderProvider(adsConfiguration -> {
                    return mImaAdsLoader;
                })
                .setAdViewProvider(mPlayerView);

        // The ads are played over a black placeholder video
        Uri dummyContentSource = Uri.parse("asset://black.mp4");
        // The tag URL comes from init; MediaItem.Builder attaches it to the placeholder content,
        // so the ads loader requests the ads for this item.
        Uri adTagUri = Uri.parse(adUrl);
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(dummyContentSource)
                .setAdTagUri(adTagUri)
                .build();


        // The player is built with the custom media source factory so that the MediaItem's ad tag
        // goes through mImaAdsLoader.
        mExoPlayer = new SimpleExoPlayer.Builder(getActivity()).setMediaSourceFactory(mediaSourceFactory).build();

        mPlayerView.setPlayer(mExoPlayer);
        // ImaAdsLoader must have its player set before the player is prepared at the prepare call
        // below.
        mImaAdsLoader.setPlayer(mExoPlayer);

        mPlayerView.setUseController(false);
        // The int argument widens to float, so a volume of 1 becomes 1.0f.
        mExoPlayer.setVolume(mVolume);
        mExoPlayer.setMediaItem(mediaItem);
        mExoPlayer.prepare();
        // Playback starts as soon as the player is ready, and the ad plays before the placeholder
        // content.
        mExoPlayer.setPlayWhenReady(true);
    }

    private void setVolume() {
        // Any volume above 0 mutes; a volume of 0 restores 1, not the original mVolume. The
        // listener hears the new value before the player changes. Example: mVolume 1, a click
        // sends 0 and shows the off icon, and a second click sends 1 and shows the up icon.
        mVolumeView.setOnClickListener(v -> {
            if (mExoPlayer.getVolume() > 0) {
                volumeChangedEvent(0);
                mExoPlayer.setVolume(0);
                ((ImageView) mVolumeView.findViewById(R.id.image)).setImageResource(R.drawable.ic_volume_off_white_18dp);
            } else {
                volumeChangedEvent(1);
                mExoPlayer.setVolume(1);
                ((ImageView) mVolumeView.findViewById(R.id.image)).setImageResource(R.drawable.ic_volume_up_white_18dp);
            }
        });

        // The first icon matches the starting volume, so mVolume 0 shows the off icon.
        if (mVolume > 0)
            ((ImageView) mVolumeView.findViewById(R.id.image)).setImageResource(R.drawable.ic_volume_up_white_18dp);
        else
            ((ImageView) mVolumeView.findViewById(R.id.image)).setImageResource(R.drawable.ic_volume_off_white_18dp);
    }


    /**
     * Releases the loader and the player that onCreateView made for this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView builds a fresh loader and player, so both are released here, once per
        // view.
        mImaAdsLoader.release();
        mExoPlayer.release();
    }

    /**
     * Drops the listener references so the host is not kept after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
        mListener = null;
        mListenerPlayer = null;
    }

    @Override
    public void onAttach(Context context) {
        // super receives a context switched to the saved language, but the instanceof checks below
        // test the original context.
        super.onAttach(Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context)));
        Log.d(TAG, "onAttach: ");
        // A host that implements both interfaces is bound as both.
        if (context instanceof GoogleImaListener) {
            mListener = (GoogleImaListener) context;
        }
        // An exception is thrown only when the host implements neither interface; a host with only
        // GoogleImaListener passes with mListenerPlayer left null.
        if (context instanceof GoogleImaPlayerListener) {
            mListenerPlayer = (GoogleImaPlayerListener) context;
        } else if (mListener == null) {
            throw new RuntimeException(context.toString()
                    + " must implement GoogleImaListener");
        }
    }

    /**
     * Called on the IMA STARTED event; after reporting adReady it also shows the volume control.
     */
    public void adStartedEvent() {
        if (mHasCampaign) {
            if (mListenerPlayer != null) {
                mListenerPlayer.adReady(mCampaign);
            }
        } else {
            if (mListener != null) {
                mListener.adReady(mInsideAd);
            }
        }
        mVolumeView.setVisibility(View.VISIBLE);
    }

    public void adCompletedEvent() {
        if (mHasCampaign) {
            if (mListenerPlayer != null) {
                mListenerPlayer.adCompleted(mCampaign);
            }
        } else {
            if (mListener != null) {
                mListener.adCompleted(mInsideAd);
            }
        }
    }

    public void adSkippedEvent() {
        if (mHasCampaign) {
            if (mListenerPlayer != null) {
                mListenerPlayer.adSkipped(mCampaign);
            }
        } else {
            if (mListener != null) {
                mListener.adSkipped(mInsideAd);
            }
        }
    }

    /**
     * The toggle calls this before it changes the player's volume, passing 0 or 1.
     */
    public void volumeChangedEvent(int volume) {
        if (mHasCampaign) {
            if (mListenerPlayer != null) {
                mListenerPlayer.adVolumeChanged(mCampaign, volume);
            }
        } else {
            if (mListener != null) {
                mListener.adVolumeChanged(mInsideAd, volume);
            }
        }
    }

    /**
     * Receives the message from onAdError, or "Unknown error" when there is none.
     */
    public void errorEvent(String error) {
        if (mHasCampaign) {
            if (mListenerPlayer != null) {
                mListenerPlayer.adError(mCampaign, error);
            }
        } else {
            if (mListener != null) {
                mListener.adError(mInsideAd, error);
            }
        }
    }

}

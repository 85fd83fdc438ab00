/*
 * Stand-in for the ExoPlayer IMA extension's ImaAdsLoader, which is not served (an ad service).
 * It fetches the VAST tag within the VAST timeout and reports a started ad, completed after its VAST
 * duration, or an AdError with its message, on the main thread. The ad media itself is not played:
 * the content goes on.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImaAdsLoader implements AdsLoader {
    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean released;
    private volatile long adDurationMs;

    private ImaAdsLoader(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        private int vastLoadTimeoutMs = 5000;
        private AdErrorEvent.AdErrorListener adErrorListener;
        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
        }

        /** No ad media is loaded here, so this timeout has nothing to bound. */
        public Builder setMediaLoadTimeoutMs(int mediaLoadTimeoutMs) {
            return this;
        }

        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) {
            this.vastLoadTimeoutMs = vastLoadTimeoutMs;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(this);
        }
    }

    @Override
    public void setPlayer(Player player) {
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        new Thread(() -> {
            AdError error = loadVast(adTagDataSpec.uri.toString());
            handler.post(() -> {
                if (released)
                    return;
                // This playback state has no ad groups, unlike the library's loader, which marks
                // ad groups from the ad response's cue points.
                eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
                if (error != null)
                    builder.adErrorListener.onAdError(new AdErrorEvent() {
                        public AdError getError() {
                            return error;
                        }

                        public Object getUserRequestContext() {
                            return null;
                        }
                    });
                else {
                    report(AdEvent.AdEventType.STARTED);
                    handler.postDelayed(() -> report(AdEvent.AdEventType.COMPLETED), adDurationMs);
                }
            });
        }).start();
    }

    private void report(AdEvent.AdEventType type) {
        if (!released)
            builder.adEventListener.onAdEvent(new AdEvent() {
                public AdEventType getType() {
                    return type;
                }

                // getAd() is null in this stub, whereas the IMA SDK's STARTED and COMPLETED events
                // carry the Ad they refer to.
                public Ad getAd() {
                    return null;
                }

                public Map<String, String> getAdData() {
                    return null;
                }
            });
    }

    /** Null when the tag answers with a VAST document that holds an ad. */
    private AdError loadVast(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(builder.vastLoadTimeoutMs);
            connection.setReadTimeout(builder.vastLoadTimeoutMs);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS,
                        "VAST request failed: HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in).useDelimiter("\\A")) {
                String vast = scanner.hasNext() ? scanner.next() : "";
                if (!vast.matches("(?s).*<Ad[\\s>].*"))
                    return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "VAST response has no ad");
                Matcher duration = Pattern.compile("<Duration>(\\d+):(\\d+):(\\d+)").matcher(vast);
                if (duration.find())
                    adDurationMs = 1000L * (Integer.parseInt(duration.group(1)) * 3600
                            + Integer.parseInt(duration.group(2)) * 60 + Integer.parseInt(duration.group(3)));
            }
            return null;
        } catch (SocketTimeoutException e) {
            return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_LOAD_TIMEOUT, "VAST load timed out: " + url);
        } catch (IOException e) {
            return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR, "VAST request failed: " + e);
        }
    }

    /**
     * stop is empty here, while the library's stop deregisters the event listener; in this stub,
     * events keep arriving until release.
     */
    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}

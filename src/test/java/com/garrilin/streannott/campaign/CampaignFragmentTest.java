/*
 * Runs CampaignFragment inside a Robolectric host activity against the test server's campaigns and
 * checks the order in which the ad and the poll appear and the host is told to show or hide. Each
 * test requests one of the server's campaigns by key, then drives the web ad by calling its
 * JavaScript bridge directly and answers the poll by clicking its first answer, waiting between
 * steps for views to appear. The host records show, hide and campaign-ready callbacks in one list,
 * and most tests compare that whole list, so both order and count matter. The last test calls
 * CampaignView's poll methods on a view that is not attached to anything, to check that showPoll
 * leaves it gone until a user is stored.
 */
package com.garrilin.streannott.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilin.streannott.R;
import com.garrilin.streannott.ServerBase;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.PollUnits;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.model.User;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Polls in CampaignView, CampaignFragment's order of ad and poll, sample units.
 */
public class CampaignFragmentTest extends ServerBase {

    /**
     * A host activity as the app would have: it shows or hides the fragment and forwards VAST
     * events. It also notes when a campaign's VAST ad is ready.
     */
    public static class Host extends AppCompatActivity implements CampaignFragment.CampaignCallback,
            GoogleImaPlayerFragment.GoogleImaListener, GoogleImaPlayerFragment.GoogleImaPlayerListener {
        /**
         * Callbacks in arrival order; tests compare the full list, so a duplicated or extra show
         * or hide fails them.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * One fragment per activity instance, added in onCreate, so it is attached by the time
         * request() calls requestCampaign on it.
         */
        final CampaignFragment fragment = CampaignFragment.newInstance();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            // commitNow runs the transaction synchronously, so the fragment's views, including
            // campaignContainer, exist as soon as setup() returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }

        public void show() {
            calls.add("show");
        }

        public void hide() {
            calls.add("hide");
        }

        /**
         * Every InsideAd callback goes straight to the fragment; of the Campaign overloads below,
         * only adReady does anything, adding "campaign ready" to calls.
         */
        public void adClicked(InsideAd ad) {
            fragment.adClicked(ad);
        }

        public void adCompleted(InsideAd ad) {
            fragment.adCompleted(ad);
        }

        public void adSkippable(InsideAd ad) {
            fragment.adSkippable(ad);
        }

        public void adSkipped(InsideAd ad) {
            fragment.adSkipped(ad);
        }

        public void adReady(InsideAd ad) {
            fragment.adReady(ad);
        }

        public void adError(InsideAd ad, String error) {
            fragment.adError(ad, error);
        }

        public void adVolumeChanged(InsideAd ad, int volume) {
            fragment.adVolumeChanged(ad, volume);
        }

        public void adClicked(Campaign campaign) {
        }

        public void adCompleted(Campaign campaign) {
        }

        public void adSkippable(Campaign campaign) {
        }

        public void adSkipped(Campaign campaign) {
        }

        public void adReady(Campaign campaign) {
            calls.add("campaign ready");
        }

        public void adError(Campaign campaign, String error) {
        }

        public void adVolumeChanged(Campaign campaign, int volume) {
        }
    }

    private Host host;

    /**
     * setup() takes the activity through create, start and resume; the instance is kept in host
     * because campaignView() and answer() read it.
     */
    private Host request(String adId) {
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.fragment.requestCampaign(adId);
        return host;
    }

    private CampaignView campaignView() {
        return host.findViewById(R.id.campaignContainer);
    }

    private CampaignFragment.WebAdInterface waitForWebAd() {
        // Robolectric runs no page script, so the test waits until the ad player's WebView has
        // loaded a URL, takes the object registered as its "Android" interface and calls startAd,
        // stopAd or adError on it itself.
        waitFor(() -> shadowOf(campaignView().getAdPlayerView()).getLastLoadedUrl() != null);
        return (CampaignFragment.WebAdInterface) shadowOf(campaignView().getAdPlayerView()).getJavascriptInterface("Android");
    }

    private PollView waitForPoll() {
        waitFor(() -> CampaignAdTest.find(campaignView(), PollView.class) != null);
        return CampaignAdTest.find(campaignView(), PollView.class);
    }

    private void answer(PollView poll) {
        // Child 0 is the question text (see showPollNeedsStoredUser), so child 1 is the first
        // answer; idling the main looper runs the tasks the click queued before the test asserts.
        poll.getChildAt(1).performClick();
        shadowOf(host.getMainLooper()).idle();
    }

    @Test
    public void equalWeightsShowAdThenPoll() {
        request("equal");
        waitForWebAd().startAd();
        // Waiting for exactly ["show"] before stopAd pins the show to the ad starting.
        waitFor(() -> host.calls.equals(Arrays.asList("show")));
        waitForWebAd().stopAd();
        answer(waitForPoll());
        // The server's "equal" campaign pairs a-image (weight 5) with a poll of weight 5; the ad
        // runs first, and across ad and poll only one show and one hide are expected.
        assertEquals(Arrays.asList("show", "hide"), host.calls);
    }

    @Test
    public void pollFollowsAdErrorToo() {
        request("equal");
        waitForWebAd().adError();
        waitForPoll();
        // After an ad error the poll still appears, and at that point exactly one show and no hide
        // have been recorded.
        assertEquals(Arrays.asList("show"), host.calls);
    }

    @Test
    public void heavierPollComesFirstThenAd() {
        request("poll-first");
        // "poll-first" pairs a-light (weight 1) with a poll of weight 5, so the poll is awaited
        // and answered before the web ad is even looked for.
        answer(waitForPoll());
        waitForWebAd().startAd();
        waitForWebAd().stopAd();
        waitFor(() -> host.calls.equals(Arrays.asList("show", "hide")));
    }

    @Test
    public void vastAdAloneIsShownThroughTheHostUntilItCompletes() {
        request("ad-only");
        // "ad-only" holds only a-vast, so no bridge call is made: show must come on its own, and
        // hide must follow with no further action from the test.
        waitFor(() -> host.calls.equals(Arrays.asList("show")));
        assertTrue(campaignView().getContainerView().isShown());
        waitFor(() -> host.calls.equals(Arrays.asList("show", "hide")));
    }

    @Test
    public void campaignVastAdIsReadyForAHostOfBothListeners() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Skips requestCampaign and hands the view a Campaign whose VAST ad points at this
        // server's /vast/a-vast; the only call expected is the host's adReady(Campaign).
        campaignView().showAd(new Campaign(CampaignAdTest.ad("a-vast", "vast", "http://localhost:" + server.port() + "/vast/a-vast"), null), 0);
        waitFor(() -> host.calls.equals(Arrays.asList("campaign ready")));
    }

    @Test
    public void pollAloneIsShownThenHidden() {
        request("poll-only");
        answer(waitForPoll());
        assertEquals(Arrays.asList("show", "hide"), host.calls);
    }

    @Test
    public void showPollNeedsStoredUser() {
        // The view gets a fresh host as its context but is not added to it; with no stored user,
        // showPoll must leave it GONE.
        CampaignView view = new CampaignView(Robolectric.buildActivity(Host.class).setup().get());
        view.showPoll(PollUnits.getPoll());
        assertEquals(View.GONE, view.getVisibility());

        // A user parsed from JSON holding only the id "u1" is enough for the next showPoll to
        // build the poll.
        UserDatabaseProvider.provideUserDataSource().save(new Gson().fromJson("{\"id\":\"u1\"}", User.class));
        view.showPoll(CampaignUnits.getCampaignWithVastErrorAdAndInsidePoll());
        PollView poll = CampaignAdTest.find(view, PollView.class);
        assertEquals(PollUnits.getPoll().getQuestion(), ((TextView) poll.getChildAt(0)).getText().toString());
        // The question sits at index 0, with three more children after it.
        assertEquals(4, poll.getChildCount());
        // destroyPoll must remove the PollView from the view's hierarchy, so find no longer
        // reaches it.
        view.destroyPoll();
        assertEquals(null, CampaignAdTest.find(view, PollView.class));
    }
}

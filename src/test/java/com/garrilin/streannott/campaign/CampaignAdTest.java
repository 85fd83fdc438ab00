/*
 * Exercises the campaign ad area on the login screen against the stub server. Each test first
 * opens LoginActivity and waits for a new impression on "login-vast", so the VAST ad has loaded.
 * It then feeds ads in through onAdReceivedInterface or CampaignView.showAd and checks the view
 * tree, the player, the web view and the server's impression counts. The find helper walks the
 * decor view to locate AdView and PlayerView instances by class.
 */
package com.garrilin.streannott.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.ServerBase;
import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The login campaign ad and the VAST player.
 */
public class CampaignAdTest extends ServerBase {
    /**
     * Kept so rotationResizesCampaignView can send a configuration change to the same activity
     * instance.
     */
    private ActivityController<LoginActivity> controller;

    /** Opens the login screen and waits until its "login" campaign's VAST ad is ready. */
    private LoginActivity openLoginWithAd() {
        storeReseller();
        // The count is read before opening because the server is shared across tests; only a rise
        // past it shows this activity's ad loaded.
        int impressions = server.impressions("login-vast");
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> server.impressions("login-vast") > impressions);
        return controller.get();
    }

    /**
     * Builds an InsideAd with only id, type and URL set, for feeding ads straight to the activity
     * or the view.
     */
    static InsideAd ad(String id, String type, String url) {
        InsideAd ad = new InsideAd();
        ad.setId(id);
        ad.setType(type);
        ad.setUrl(url);
        return ad;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * instance of the type, or null when none exists.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void loginCampaignVastAdIsShown() {
        CampaignView campaignView = openLoginWithAd().findViewById(R.id.campaignView);
        assertTrue(campaignView.getContainerView().isShown());
    }

    @Test
    public void muteButtonTogglesVolumeAndIcon() {
        LoginActivity login = openLoginWithAd();
        ImageView icon = login.findViewById(R.id.image);
        // The ad starts muted with the volume-off icon; one click on adVolume should set the
        // player's volume to 1 and switch to the volume-up icon.
        assertEquals(R.drawable.ic_volume_off_white_18dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        login.findViewById(R.id.adVolume).performClick();
        assertEquals(1f, ((PlayerView) login.findViewById(R.id.vastPlayer)).getPlayer().getVolume(), 0f);
        assertEquals(R.drawable.ic_volume_up_white_18dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recreatedPlayerViewReleasesTheOldPlayer() {
        LoginActivity login = openLoginWithAd();
        Player old = ((PlayerView) login.findViewById(R.id.vastPlayer)).getPlayer();
        CampaignView campaignView = login.findViewById(R.id.campaignView);
        // The player fragment sits in the campaign container, so it is looked up by that
        // container's id.
        android.app.Fragment player = login.getFragmentManager().findFragmentById(campaignView.getContainerView().getId());
        // Detaching and reattaching rebuilds the fragment's view; the old player must then be
        // idle, which shows it was released.
        login.getFragmentManager().beginTransaction().detach(player).commitNow();
        login.getFragmentManager().beginTransaction().attach(player).commitNow();
        assertEquals(Player.STATE_IDLE, old.getPlaybackState());
    }

    @Test
    public void failedVastTagShowsRectangleAdUntilItIsClosed() {
        LoginActivity login = openLoginWithAd();
        // The /vast/none tag is expected to give no playable ad, so a rectangle AdView should
        // appear and go away once clicked.
        login.onAdReceivedInterface(new Campaign(ad("x", "vast", "http://localhost:" + server.port() + "/vast/none"), null));
        waitFor(() -> find(login.getWindow().getDecorView(), AdView.class) != null
                && find(login.getWindow().getDecorView(), AdView.class).isShown());
        find(login.getWindow().getDecorView(), AdView.class).performClick();
        waitFor(() -> find(login.getWindow().getDecorView(), AdView.class) == null);
    }

    @Test
    public void unreachableVastTagWithoutRectangleUnitRemovesAd() {
        LoginActivity login = openLoginWithAd();
        // Saving "{}" leaves the reseller without a rectangle unit id. After the unreachable tag
        // fails, the player must be removed with no AdView in its place.
        AppDatabaseProvider.provideBasicResellerDataSource().save(new Gson().fromJson("{}", BasicResellerDTO.class));
        login.onAdReceivedInterface(new Campaign(ad("y", "vast", "http://localhost:1/vast"), null));
        waitFor(() -> find(login.getWindow().getDecorView(), PlayerView.class) == null);
        assertNull(find(login.getWindow().getDecorView(), AdView.class));
    }

    @Test
    public void webAdLoadsAdPlayerPageAndItsBridgeWorks() {
        LoginActivity login = openLoginWithAd();
        Campaign campaign = CampaignUnits.getCampaignWithLocalImageAd();
        login.onAdReceivedInterface(campaign);
        CampaignView campaignView = login.findViewById(R.id.campaignView);
        ShadowWebView page = shadowOf(campaignView.getAdPlayerView());
        waitFor(() -> page.getLastLoadedUrl() != null);
        // The loaded page must be Helper's ad player URL with "&unmuted=1" appended.
        assertEquals(Helper.prepareWebViewAdURL(login, campaign.getInsideAd()) + "&unmuted=1", page.getLastLoadedUrl());

        // The object registered as the "Android" JavaScript interface is called as page script
        // would. startAd should count impression "125", learnMore should open WebViewActivity, and
        // resize should set the width to 200.
        LoginActivity.WebAppInterface bridge = (LoginActivity.WebAppInterface) page.getJavascriptInterface("Android");
        bridge.startAd();
        waitFor(() -> server.impressions("125") > 0);
        bridge.learnMore("https://example.com/offer");
        assertEquals(WebViewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        bridge.resize(200, 100);
        waitFor(() -> campaignView.getWidth() == 200);
    }

    @Test
    public void affiliateBannerLoadsAfterItsDelayAndCountsImpression() {
        CampaignView campaignView = openLoginWithAd().findViewById(R.id.campaignView);
        InsideAd banner = ad("banner", "affiliate_banners", "http://localhost:" + server.port() + "/media/banner.svg");
        // With a 2 s start delay the impression is expected at once, while the page loads only
        // after the looper clock moves on 2 s.
        banner.setStartAfterSeconds(2);
        campaignView.showAd(banner, 1);
        waitFor(() -> server.impressions("banner") == 1);
        assertNull(shadowOf(campaignView.getAdPlayerView()).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(banner.getUrl(), shadowOf(campaignView.getAdPlayerView()).getLastLoadedUrl());
    }

    @Test
    public void rotationResizesCampaignView() {
        LoginActivity login = openLoginWithAd();
        // "+land" switches Robolectric's qualifiers to landscape, and configurationChange delivers
        // the new configuration to the same activity.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(login.getResources().getConfiguration());
        controller.configurationChange(landscape);
        // The view is expected to be half the screen width at 16:9 with integer division. For a
        // width of 470, the height is 470 / 16 * 9 = 29 * 9 = 261, not 264.
        int width = login.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(width, login.findViewById(R.id.campaignView).getLayoutParams().width);
        assertEquals(width / 16 * 9, login.findViewById(R.id.campaignView).getLayoutParams().height);
    }
}

/*
 * Shows campaign content inside one FrameLayout, using a poll view, a web ad player, or a fragment
 * placed in the inner mContainer. Showing a poll destroys the ad player, and fetching the ad
 * player destroys the poll, so the two never coexist. showInsideAd waits for a measured width and
 * then sizes the content to full screen or 16:9. It then either commits a GoogleImaPlayerFragment
 * for VAST ads or loads a prepared URL into the web player. Fragment work goes through the
 * platform FragmentManager of the context cast to Activity, so the view must be built with an
 * Activity context.
 */
package com.garrilin.streannott.campaign;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.inside_ad.AdPlayerView;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.googleadsmanager.GoogleAdsFragment;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.Helper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class CampaignView extends FrameLayout {
    private FrameLayout mContainer;
    private AdPlayerView mAdPlayerView = null;
    private PollView mPollView = null;
    /**
     * Set true when showInsideAd starts and false in destroyAdPlayer; setAdPlaying lets callers
     * override it.
     */
    private boolean isAdPlaying = false;
    private CompositeDisposable mDisposable = new CompositeDisposable();

    public CampaignView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CampaignView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CampaignView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The inner container gets a generated id because the fragment transactions below target it by
     * id; it and this view both match the parent.
     */
    private void init(Context context) {
        setForegroundGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        mContainer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mContainer.setLayoutParams(params);
        setLayoutParams(params);
        mContainer.setId(View.generateViewId());
        addView(mContainer);
    }

    public void showPoll(Campaign campaign) {
        showInsidePoll(campaign, campaign.getInsidePoll());
    }

    public void showPoll(Poll poll) {
        showInsidePoll(null, poll);
    }

    public void showInsidePoll(Campaign campaign, Poll poll) {
        // Any ad player is torn down first. Without a stored user, the view is hidden and no poll
        // is built. loadPoll runs only when the poll view is first created; later calls reuse that
        // view and its loaded poll until destroyPoll clears it.
        destroyAdPlayer();
        if(UserDatabaseProvider.provideUserDataSource().getUser() == null)
            setVisibility(GONE);
        else {
            if(mPollView == null) {
                mPollView = new PollView(getContext());
                if (campaign != null)
                    mPollView.loadPoll(campaign);
                else
                    mPollView.loadPoll(poll);
            }
            // Detaching first is needed because addView throws when the child still has a parent.
            if(mPollView.getParent() != null)
                ((ViewGroup) mPollView.getParent()).removeView(mPollView);
            addView(mPollView);
            setVisibility(VISIBLE);
            mPollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mPollView.requestLayout();
        }
    }

    /**
     * Visibility becomes INVISIBLE only when a poll existed; otherwise nothing changes.
     */
    public void destroyPoll() {
        if (mPollView != null) {
            removeView(mPollView);
            mPollView.removeAllViews();
            mPollView = null;
            setVisibility(INVISIBLE);
        }
    }

    private void playAd(String url, int startAfter) {
        // startAfter is in milliseconds. The new Handler binds to the calling thread's looper, so
        // the load runs on that thread.
        new Handler().postDelayed(() -> {
            playAd(url);
        }, startAfter);
    }

    private void playAd(String url) {
        getAdPlayerView().loadUrl(url);
    }

    /**
     * Every call removes any poll. The player is created once, added at index 0 so it sits beneath
     * the other children, and starts INVISIBLE.
     */
    public WebView getAdPlayerView() {
        destroyPoll();
        if(mAdPlayerView == null) {
            mAdPlayerView = new AdPlayerView(getContext());
            mAdPlayerView.setVisibility(INVISIBLE);
            if(mAdPlayerView.getParent() != null)
                ((ViewGroup) mAdPlayerView.getParent()).removeView(mAdPlayerView);
            addView(mAdPlayerView, 0);
        }
        return mAdPlayerView;
    }

    public void releaseAdAudioFocus() {
        mAdPlayerView.getRootView().clearFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no poll present, this calls getAdPlayerView, which creates the ad player as a side
        // effect just to center it.
        if(mPollView != null)
            ((LayoutParams) mPollView.getLayoutParams()).gravity = Gravity.CENTER;
        else
            ((LayoutParams) getAdPlayerView().getLayoutParams()).gravity = Gravity.CENTER;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void destroyAdPlayer() {
        isAdPlaying = false;
        if(mAdPlayerView != null) {
            // On API 26 and later, every fragment listed by the activity's platform fragment
            // manager is removed, not only the one in mContainer, with state loss allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<Fragment> cachedFragments = ((Activity) getContext()).getFragmentManager().getFragments();
                if (cachedFragments.size() > 0) {
                    for (Fragment fragment : cachedFragments) {
                        ((Activity) getContext()).getFragmentManager().beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }
                }
            }

            mContainer.removeAllViews();
            mAdPlayerView.destroy();
            removeView(mAdPlayerView);
            mAdPlayerView = null;
        }
    }

    public void showAd(Campaign campaign, int shouldPlaySound) {
        showInsideAd(campaign, campaign.getInsideAd(), shouldPlaySound);
    }

    public void showAd(InsideAd insideAd, int shouldPlaySound) {
        showInsideAd(null, insideAd, shouldPlaySound);
    }

    public void showInsideAd(Campaign campaign, InsideAd insideAd, int shouldPlaySound) {
        isAdPlaying = true;
        // A zero width means layout has not happened yet. The listener removes itself, so the
        // retry runs once, and by then the width is available for sizing.
        if(getMeasuredWidth() == 0) {
            // Not measured yet; retry once layout has happened
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showInsideAd(campaign, insideAd, shouldPlaySound);
                }
            });
            return;
        }

        if (insideAd != null && "vast".equals(insideAd.getType())) {
            // The container is hidden while the IMA fragment is placed; show() makes it visible
            // again.
            mContainer.setVisibility(GONE);
            if (campaign != null) {
                ((Activity) getContext()).getFragmentManager().beginTransaction()
                        .replace(mContainer.getId(), GoogleImaPlayerFragment.newInstance(campaign, shouldPlaySound))
                        .disallowAddToBackStack()
                        .commitAllowingStateLoss();
            } else {
                ((Activity) getContext()).getFragmentManager().beginTransaction()
                        .replace(mContainer.getId(), GoogleImaPlayerFragment.newInstance(insideAd, shouldPlaySound))
                        .disallowAddToBackStack()
                        .commitAllowingStateLoss();
            }
            mContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            // The non-full-screen height is 16:9 of the measured width, using integer division: a
            // width of 1080 gives 1080/16 = 67, then 67*9 = 603 pixels.
            if(insideAd.getShowInsideAdsInFullScreen())
                mContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            else
                mContainer.getLayoutParams().height = (getMeasuredWidth()/16)*9;

        } else {
            // Other types play in the web ad player, which uses the same full-screen or 16:9
            // height rule.
            mContainer.setVisibility(GONE);
            if(insideAd != null && insideAd.getType() != null) {

                if(insideAd.getShowInsideAdsInFullScreen())
                    getAdPlayerView().getLayoutParams().height = LayoutParams.MATCH_PARENT;
                else
                    getAdPlayerView().getLayoutParams().height = (getMeasuredWidth()/16)*9;

                if (insideAd.getType().equals("vast") || insideAd.getType().equals("local_video") || insideAd.getType().equals("selfie_ad") || insideAd.getType().equals("local_image")) {
                    String finalUrl = Helper.prepareWebViewAdURL(getContext(), insideAd);

                    Log.d("Campaign", "showAd with url: " + finalUrl);
                    // The flag is appended with & when the URL already has a query and with ?
                    // otherwise; for example, a URL ending in ?id=3 becomes ?id=3&unmuted=1.
                    if(shouldPlaySound == 1) // sound 1 = true
                        playAd(finalUrl + ((finalUrl.contains("?")) ? "&" : "?") + "unmuted=1", 0);
                    else
                        playAd(finalUrl, 0);

                } else if (insideAd.getType().equals("affiliate_banners")) {

                    // Affiliate banners load their own URL after startAfterSeconds, so a value of
                    // 5 becomes a 5000 ms delay. The impression is sent at once, before the
                    // delayed load.
                    playAd(insideAd.getUrl(), insideAd.getStartAfterSeconds() * 1000);

                    RetrofitTasks.putInsideAdImpression(insideAd.getId());
                }
            }
        }
    }

    /**
     * Places the ads fragment in the inner container without changing visibility; call show() to
     * reveal it.
     */
    public void prepareRectangleMediumAd(Campaign campaign) {
        ((Activity) getContext()).getFragmentManager().beginTransaction()
                .replace(mContainer.getId(), GoogleAdsFragment.newInstance(campaign))
                .disallowAddToBackStack()
                .commitAllowingStateLoss();
    }

    public void show() {
        // Both levels must be visible, because the VAST path hides the inner container.
        setVisibility(VISIBLE);
        getContainerView().setVisibility(VISIBLE);
    }

    public FrameLayout getContainerView() {
        return mContainer;
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    public void setAdPlaying(boolean adPlaying) {
        isAdPlaying = adPlaying;
    }
}

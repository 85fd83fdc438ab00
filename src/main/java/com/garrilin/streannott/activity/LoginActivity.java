/*
 * Runs the login screen. onCreate loads the stored reseller, logs the screen visit, sets up the
 * form through init, fills in saved credentials and asks for a "login" campaign. loginUser checks
 * the fields and starts a Login task. Its token callbacks either store the credentials and fetch
 * user data, or run a fallback request and retry. Ad callbacks from the campaign view, rectangle
 * ads and a JavaScript bridge show, hide and report the inside ad. A broadcast receiver,
 * registered from onResume to onPause, refreshes user, service or reseller data on request.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.inellipse.exo2player.ExoPlayerSingleton;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.CampaignAnalytics;
import com.garrilin.streannott.campaign.CampaignView;
import com.garrilin.streannott.campaign.GoogleImaPlayerFragment;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.googleadsmanager.GoogleAdsFragment;
import com.garrilin.streannott.googleadsmanager.GoogleAdsManager;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface,
        Login.TokenListener, OnAdReceivedInterface, GoogleImaPlayerFragment.GoogleImaListener,
        GoogleAdsFragment.GoogleAdsInterface {

    /**
     * Disabled while a login request is running and enabled again by enableAllButtons.
     */
    public Button login_login_btn;
    private CampaignView mCampaignView;
    private EditText login_username, login_password;
    /**
     * Each login attempt replaces this with a new dialog. Every dismiss checks for null because no
     * dialog exists before the first attempt.
     */
    public ProgressDialog pd;
    /**
     * Compared against "phone", "tablet" and "stb" to choose orientation locks, register controls
     * and back behaviour.
     */
    private String mDeviceKind;
    private BasicResellerDTO mBasicReseller;
    /**
     * The last inside ad received. It is stored even when the activity is not visible, so it is
     * kept apart from whether the ad is shown.
     */
    private InsideAd mActiveInsideAd;
    /**
     * mUsername and mPassword keep the last submitted credentials so tokenError can send them to
     * the fallback request and retry with them.
     */
    private String mUsername;
    private String mPassword;
    /**
     * Holds the fallback password subscription. It is disposed in onDestroy so no result reaches a
     * destroyed activity.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read before init, because init restarts through the splash screen and finishes when this
        // is null.
        mBasicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Login")
                .buildAndSend("OpenScreen");
        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Login");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));
        mDeviceKind = Helper.getDeviceKind(this);

        // init can call finish and return early. The rest of onCreate still runs after it.
        init();

        if (login_username != null && login_password != null) {
            // Saved credentials are filled in only when the stored username is not purely numeric
            // (see isRealUser).
            if (isRealUser(SharedPreferencesHelper.getUsername())) {
                login_username.setText(SharedPreferencesHelper.getUsername());
                login_password.setText(SharedPreferencesHelper.getPassword());
            }
        }

        // Requests the campaign for the "login" placement. This activity, which implements
        // OnAdReceivedInterface, is passed in, and onAdReceivedInterface handles a returned
        // campaign.
        RetrofitTasks.getActiveCampaign(this, null, null, "login",
                SharedPreferencesHelper.getUserId(), this, -1, -1L);

        // Created here but registered only in onResume, so broadcasts are handled only while the
        // screen is in the foreground.
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
    }

    /**
     * Matches the whole name against an optional minus sign and digits. For example, "12345" and
     * "-7" give false, while "anna" and "user1" give true.
     */
    private boolean isRealUser(String userName){
        if (userName.matches("-?\\d+")){
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void onResume() {
        // Marks the app visible before any ad arrives, because onAdReceivedInterface checks
        // AppController.isActivityVisible.
        AppController.activityResumed();
        // The action string must equal the one senders broadcast, or onReceive never runs.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
        ApplicationLayoutDTO appLayout = AppDatabaseProvider.provideApplicationLayoutDataSource().getApplicationLayout();
        if (appLayout != null) {
            // A null Boolean means no restriction. Only an explicit false locks portrait, for
            // phones here and for tablets below. Other device kinds, such as "stb", are never
            // locked.
            if (appLayout.getAllowLandscapePhones() != null &&
                    !appLayout.getAllowLandscapePhones() && mDeviceKind.equals("phone")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (appLayout.getAllowLandscapeTablets() != null &&
                    !appLayout.getAllowLandscapeTablets() && mDeviceKind.equals("tablet"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The ad is sized to 16:9 at full width in portrait and half width otherwise. With integer
        // division, a 1080 px portrait width gives 1080 by (1080/16)*9 = 67*9 = 603, and a 1920 px
        // landscape width gives 960 by 540.
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        float widthFactor = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? 1.0f : 0.5f;
        int width = (int) (screenWidth * widthFactor);
        RelativeLayout.LayoutParams adVideoParams = new RelativeLayout.LayoutParams(width, (width/16)*9);
        mCampaignView.setLayoutParams(adVideoParams);
        mCampaignView.requestLayout();
    }

    /**
     * Инициализация на контролите.
     */
    private void init() {
        login_username = findViewById(R.id.login_username);
        login_password = findViewById(R.id.login_password);
        login_login_btn = findViewById(R.id.login_login_btn);
        TextView login_forgot_password = findViewById(R.id.login_forgot_password);
        mCampaignView = findViewById(R.id.campaignView);

        // Ако ресселлерДТО е нулл, рестарт на апп-та през сплаш екрана
        if (mBasicReseller == null) {
            startActivity(new Intent(this, SplashscreenActivity.class));
            finish();
            return;
        }

        Button login_register_btn = findViewById(R.id.login_register_btn);
        TextView login_register_text = findViewById(R.id.login_register_text);

        // Register controls stay visible only on an stb whose reseller does not restrict
        // registration from the app. Every other device, and a restricted stb, hides them.
        if ((mDeviceKind != null && !mDeviceKind.equals("stb"))
                || (mBasicReseller.isRestrictUserRegistrationFromAppSTB() && mDeviceKind.equals("stb"))) {
            login_register_btn.setVisibility(View.GONE);
            login_register_text.setVisibility(View.GONE);
        } else {
            login_register_btn.setVisibility(View.VISIBLE);
            login_register_text.setVisibility(View.VISIBLE);
        }

        // IME_MASK_ACTION strips the option flags, so a Next or Done key submits like the login
        // button. Returning true consumes every editor action, including ones not handled here.
        login_password.setOnEditorActionListener((textView, actionId, event) -> {
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                    loginUser(null);
                    break;
            }
            return true;
        });

        login_forgot_password.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));

    }

    /**
     * Not cancelable, so the user cannot dismiss it while the request runs. It is closed by
     * enableAllButtons, onPause, onDestroy or the fallback error path.
     */
    private void showLoginProgress() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * Called with a null view from the password keyboard action. Text is trimmed only to test for
     * emptiness, and the untrimmed text is sent. The username is checked first, so only one field
     * error shows at a time.
     */
    public void loginUser(View v) {
        if (login_username != null && login_password != null) {
            if (login_username.getText().toString().trim().length() == 0)
                login_username.setError(getString(R.string.invalid_value));
            else if (login_password.getText().toString().trim().length() == 0)
                login_password.setError(getString(R.string.invalid_value));
            else
                loginWithUsernameAndPassword(login_username.getText().toString(), login_password.getText().toString());
        }
    }

    /**
     * The credentials are stored before the connectivity check so the fallback in tokenError can
     * reuse them. When offline, only the network dialog appears and the button stays enabled.
     */
    private void loginWithUsernameAndPassword(String username, String password) {
        mUsername = username;
        mPassword = password;
        if (ConnectionHelper.isConnectedToInternet(this)) {
            new Login(this).execute(username, password);
            // Records that this session came from a real login rather than a skip.
            SharedPreferencesHelper.putLoggedWithSkip(false);
            disableAllButtons();
            showLoginProgress();
        } else {
           ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (AppController.isUserLoggedIn)
            getMenuInflater().inflate(R.menu.menu_login_logged, menu);
        else
            getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by their localized title rather than by id. About only shows a toast
        // and then falls through to super. Any exception here finishes the activity.
        try {
            if (item.getTitle().equals(getString(R.string.menu_about))) {
                Toast.makeText(this, getString(R.string.menu_about), Toast.LENGTH_SHORT).show();
            } else if (item.getTitle().equals(getString(R.string.shop))) {
                startActivity(new Intent(this, ShopActivity.class));
                return true;
            } else if (item.getTitle().equals(getString(R.string.menu_language))) {
                startActivity(new Intent(this, LanguageActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
            return true;
        }
    }

    @Override
    public void tokenResponse(Token token) {
        // Saves the text currently in the fields, not mUsername and mPassword, then the token.
        // After that it fetches the user, services and reseller, passing pd to that task.
        SharedPreferencesHelper.putUsername(login_username.getText().toString());
        SharedPreferencesHelper.putPassword(login_password.getText().toString());
        SharedPreferencesHelper.putToken(token);

        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, null);
    }

    @Override
    public void tokenError(String message) {
        // The fallback request runs on the io scheduler and reports on the main thread, so the
        // retry and the alert touch the UI safely. Success repeats the full login with the stored
        // credentials, which opens a new dialog. Failure shows the wrong-credentials alert.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().getProvidedPasswordTvn("YOUR_API_KEY", mUsername, mPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectResponse -> {
                    loginWithUsernameAndPassword(mUsername, mPassword);
                }, error -> {
                    showWrongUsernamePassword();
                    if (pd != null) {
                        pd.dismiss();
                    }
                }));
        // Runs at once, before the fallback responds. The button is re-enabled and the dialog
        // dismissed while that request is still pending.
        enableAllButtons();
    }

    private void showResetPasswordDialog() {
        showSnackbarMessageWithAction(R.string.password_reset_security, R.string.ok);
    }

    /**
     * Диалог за грешен username и парола
     */
    private void showWrongUsernamePassword() {
        // The texts are resolved in the language the user selected in the app rather than the
        // device locale.
        Helper.showAlert(this,
                LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters_title, SharedPreferencesHelper.getSelectedLanguage(), this),
                LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters, SharedPreferencesHelper.getSelectedLanguage(), this),
                LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), this));
        Logger.log("tokenError");
    }

    /**
     * Only the login button is blocked. Register and forgot-password stay active during a request.
     */
    private void disableAllButtons() {
        login_login_btn.setEnabled(false);
    }

    private void enableAllButtons() {
        // Also dismisses the progress dialog, so enabling the button and ending the wait always
        // happen together.
        login_login_btn.setEnabled(true);
        if (pd != null)
            pd.dismiss();
    }

    @Override
    protected void onPause() {
        AppController.activityPaused();
        Logger.log("LOGIN ON PAUSE");
        if (pd != null)
            pd.dismiss();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is guarded.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // onPause normally runs first and has already unregistered, so this second attempt
            // usually throws and is ignored.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        mCompositeDisposable.dispose();
        Logger.log("LOGIN ON DESTROY");
        if (pd != null)
            pd.dismiss();
        enableAllButtons();
        // The shared player is stopped and reset unless floating playback is active, so a floating
        // video keeps running after login.
        if (!AppController.isFloatingPlaying) {
            ExoPlayerSingleton.getInstance().getPlayer().stop(true);
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the "tokenBroadcastInfo" extra. Each recognised value triggers one refresh
     * call, and unmatched values do nothing.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String tokenBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
                if (tokenBroadcastInfo.equals("getUserServices")) {
                    RetrofitTasks.getOnlyUserServices(context);
                } else if (tokenBroadcastInfo.equals("getUserAsync")) {
                    RetrofitTasks.getOnlyUser(true);
                } else if (tokenBroadcastInfo.equals("getResellerFull")) {
                    RetrofitTasks.getOnlyReseller(context);
                } else if (tokenBroadcastInfo.equals("getApplicationLayout")) {

                }
            }
        }
    }

    @Override
    public void onAdReceivedInterface(Campaign campaign) {
        // Campaigns without an inside ad are ignored. The ad is stored first, and it is reported
        // and shown only when the app is visible.
        if (campaign == null || campaign.getInsideAd() == null) return;
        mActiveInsideAd = campaign.getInsideAd();
        if (!AppController.isActivityVisible()) return;
        sendSegmentAdRequested(mActiveInsideAd);
        CampaignAnalytics.sendRequestCampaign("Login", mActiveInsideAd);
        // A start delay of zero shows the ad immediately. The mute flag maps to volume 0,
        // otherwise 1.
        mActiveInsideAd.setStartAfterSeconds(0);
        mCampaignView.showAd(mActiveInsideAd, mActiveInsideAd.isMuteInsideAd() ? 0 : 1);
        // Exposes WebAppInterface to the ad page's JavaScript under the name "Android". This is
        // how the page reports start, error, clicks and size.
        mCampaignView.getAdPlayerView().addJavascriptInterface(new WebAppInterface(this, mActiveInsideAd), "Android");
    }

    public void goToRegister(View v){
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public void adError(InsideAd insideAd, String fullMessage) {

        // After reporting the failure, supported rectangle ads get the same inside ad wrapped in a
        // Campaign as a fallback. Their onRectangleAd callbacks then show or hide the view.
        // Otherwise the player is torn down.
        if (insideAd != null) {
            sendSegmentAdFailed(insideAd, fullMessage);
            CampaignAnalytics.sendErrorCampaign("Login", insideAd);
            if (GoogleAdsManager.getRectangleManager().isSupported()) {
                Campaign voidCampaign = new Campaign(insideAd, null);
                mCampaignView.prepareRectangleMediumAd(voidCampaign);
            } else {
                hideAds();
            }
        }
    }

    @Override
    public void adReady(InsideAd insideAd) {
        // Shows the view, records an impression on the server and logs a successful PlayInsideAd
        // event plus a displayed event.
        if (insideAd != null) {
            mCampaignView.show();
            RetrofitTasks.putInsideAdImpression(insideAd.getId());
            FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Success")
                    .appendContentID(insideAd.getId())
                    .appendContentName(insideAd.getName());
            builder.appendContentType("Inside_ad");
            builder.buildAndSend("PlayInsideAd");
            sendSegmentAdDisplayed(insideAd);
        }
    }

    @Override
    public void adClicked(InsideAd insideAd) {
    }

    @Override
    public void adVolumeChanged(InsideAd insideAd, int volumeStatus) {

    }

    @Override
    public void onRectangleAdLoaded(Campaign rectangleCampaign) {
        // Posted to the UI thread so both views become visible on the main thread, whichever
        // thread delivers the callback.
        runOnUiThread(() -> {
            mCampaignView.setVisibility(View.VISIBLE);
            mCampaignView.getContainerView().setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onRectangleAdFailedToLoad(Campaign rectangleCampaign, LoadAdError adError) {

    }

    @Override
    public void onRectangleAdOpened(Campaign rectangleCampaign) {

    }

    @Override
    public void onRectangleAdClicked(Campaign rectangleCampaign) {

    }

    @Override
    public void onRectangleAdClosed(Campaign rectangleCampaign) {
        // Closing and expiry (next callback) both tear down the ad player the same way.
        hideAds();
    }

    @Override
    public void onRectangleAdExpired(Campaign rectangleCampaign) {
        hideAds();
    }

    private void hideAds() {
        // Posted to the view's queue so it runs on the UI thread. Loading is stopped before the
        // player is destroyed.
        mCampaignView.post(() -> {
            mCampaignView.getAdPlayerView().stopLoading();
            mCampaignView.destroyAdPlayer();
        });
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS counts as unavailable, including ones the user could
        // resolve.
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void adCompleted(InsideAd insideAd) {

    }

    @Override
    public void adSkipped(InsideAd insideAd) {

    }

    @Override
    public void adSkippable(InsideAd insideAd) {

    }

    @Override
    public void onBackPressed() {
        // Only an stb whose reseller allows registration goes back to LoginConnectActivity and
        // finishes. Everywhere else, back is consumed without calling super, so the screen stays.
        if(mDeviceKind.equals("stb") && !(mBasicReseller.isRestrictUserRegistrationFromAppSTB() && mDeviceKind.equals("stb"))) {
            Intent intent = new Intent(this, LoginConnectActivity.class);
            startActivity(intent);
            finish();
        } else {
           return;
        }
    }

    /**
     * Its methods are called by page JavaScript on a WebView background thread. Because of that,
     * changes to views are posted or run through runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;
        InsideAd insideAd;

        WebAppInterface(Context c, InsideAd ad) {
            mContext = c;
            insideAd = ad;
        }

        @JavascriptInterface
        public void startAd() {
            // Records the impression, then sends the same success analytics as adReady.
            RetrofitTasks.putInsideAdImpression(insideAd.getId());
            if (insideAd != null) {
                sendSegmentAdDisplayed(insideAd);
                FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                        .appendAction("Success")
                        .appendContentID(insideAd.getId())
                        .appendContentName(insideAd.getName());
                builder.appendContentType("Inside_ad");
                builder.buildAndSend("PlayInsideAd");
            }
        }

        @JavascriptInterface
        public void adError() {

            // Tears down the player the same way hideAds does, then reports the failure without a
            // message.
            mCampaignView.post(()-> {
                mCampaignView.getAdPlayerView().stopLoading();
                mCampaignView.destroyAdPlayer();
            });

            if (insideAd != null) {
                sendSegmentAdFailed(insideAd, null);
                FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder()
                        .appendAction("Error")
                        .appendContentID(insideAd.getId())
                        .appendContentName(insideAd.getName());
                builder.appendContentType("Inside_ad");
                builder.buildAndSend("PlayInsideAd");
            }
        }

        @JavascriptInterface
        public void stopAd() {
            // stopAd and sound only log. Neither changes playback or volume.
            Logger.log("JavascriptInterface stopAd" );
        }

        @JavascriptInterface
        public void sound(int percentage) {
            Logger.log("JavascriptInterface sound " + percentage);
        }

        @JavascriptInterface
        public void learnMore(String url) {
            Logger.log("JavascriptInterface learnMore " + url);
            // Opens the page's URL in the in-app WebViewActivity and logs the click with the ad
            // id, type, URL and "Login" screen.
            startActivity(WebViewActivity.createIntent(LoginActivity.this, url));
            new FirebaseAnalyticsBundleBuilder()
                    .appendId(insideAd.getId())
                    .appendType(insideAd.getType())
                    .appendClickActionURL(url)
                    .appendScreen("Login")
                    .buildAndSend("LearnMore");
        }

        @JavascriptInterface
        public void resize(float width, float height) {
            runOnUiThread(() -> {
                // The sizes from the page are truncated to int pixels. onConfigurationChanged
                // later replaces these params with its own 16:9 size.
                mCampaignView.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
            });
        }
    }

    private void sendSegmentAdDisplayed(InsideAd insideAd) {
        // All three helpers tag events with the "login" placement. Only the failure event carries
        // a message.
        new FirebaseAnalyticsBundleBuilder().sendSegmentAdEvent(insideAd, "Ad Displayed",
                null, "login");
    }

    private void sendSegmentAdRequested(InsideAd insideAd) {
        new FirebaseAnalyticsBundleBuilder().sendSegmentAdEvent(insideAd, "Ad Requested",
                null, "login");
    }

    private void sendSegmentAdFailed(InsideAd insideAd, String errorMessage) {
        new FirebaseAnalyticsBundleBuilder().sendSegmentAdEvent(insideAd, "Ad Failed",
                errorMessage, "login");
    }
}

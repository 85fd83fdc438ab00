/*
 * Drives the login flow under Robolectric against the stub server, from the splash screen through
 * entering credentials to the menus and token refresh. Most tests call storeReseller first, since
 * LoginActivity without a stored reseller sends the user back to the splash. Helpers fill the two
 * fields and press Done, read the next started activity, and wait for an alert with an exact
 * message. Asynchronous results are awaited with ServerBase.waitFor rather than asserted at once.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.garrilin.streannott.R;
import com.garrilin.streannott.ServerBase;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, login screen set-up, log in, menu and links, token refresh.
 */
public class LoginTest extends ServerBase {

    private static LoginActivity openLogin() {
        // setup runs create, start, post-create, resume and the rest, so the activity is ready for
        // input on return.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        EditText passwordField = login.findViewById(R.id.login_password);
        passwordField.setText(password);
        // The editor action Done on the password field is what submits the form; no button is
        // clicked.
        passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so
        // successive calls see successive launches in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void waitForAlert(String message) {
        // The newest dialog must carry exactly this message; an older dialog with the same text
        // does not count once a newer one appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void splashStoresResellerAndOpensLogin() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
        // The splash must have saved the reseller to the database, not only opened the next
        // screen.
        assertTrue(AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller() != null);
        // The stored layout is expected to disallow landscape on phones.
        assertFalse(AppDatabaseProvider.provideApplicationLayoutDataSource().getApplicationLayout().getAllowLandscapePhones());
    }

    @Test
    public void splashWithoutServerShowsNetworkProblem() {
        // Nothing listens on port 1, so the splash's request fails; ServerBase restores api.url
        // before the next test.
        System.setProperty("api.url", "http://localhost:1/");
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        waitForAlert("Please check your network connection and try again");
    }

    @Test
    public void loginWithoutStoredResellerGoesBackToSplash() {
        // No storeReseller here, so the activity finishes at once and the next launch must be the
        // splash.
        LoginActivity login = openLogin();
        assertTrue(login.isFinishing());
        assertEquals(SplashscreenActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void phoneFillsSavedUserHidesRegisterAndKeepsPortrait() {
        storeReseller();
        SharedPreferencesHelper.putUsername("demo");
        SharedPreferencesHelper.putPassword("demo-pass");
        LoginActivity login = openLogin();
        // The default qualifiers give a phone: the saved password is expected in its field, the
        // register button hidden and the orientation locked to portrait.
        assertEquals("demo-pass", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_register_btn).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
    }

    @Test
    public void numericSavedUsernameIsNotFilledIn() {
        storeReseller();
        // A username of only digits is expected to stay out of the field, unlike "demo" in the
        // test above.
        SharedPreferencesHelper.putUsername("38977123");
        assertEquals("", ((EditText) openLogin().findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    @Config(qualifiers = "television")
    public void stbShowsRegisterAndBackOpensLoginConnect() {
        // With the television qualifier, Helper.getDeviceKind reports "stb"; there the register
        // text is expected to show and back to open LoginConnectActivity.
        storeReseller();
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_register_text).getVisibility());
        login.onBackPressed();
        assertEquals(LoginConnectActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void loginStoresTokenUserServicesResellerAndShowsLoggedMenu() {
        storeReseller();
        LoginActivity login = openLogin();
        logIn(login, "demo", "demo-pass");
        // The static flag was reset in ServerBase, so its turning true marks this login's
        // completion.
        waitFor(() -> AppController.isUserLoggedIn);
        assertEquals("demo", SharedPreferencesHelper.getUsername());
        assertNotNull(SharedPreferencesHelper.getToken().getAccess_token());
        // The stub server is expected to answer with user id "u1" and a services array of one
        // entry.
        assertEquals("u1", UserDatabaseProvider.provideUserDataSource().getUser().getId());
        assertEquals(1, UserDatabaseProvider.provideUserServicesDataSource().get().size());
        // The progress dialog pd must be closed once login succeeds.
        assertFalse(login.pd.isShowing());
        // The PopupMenu only supplies an empty Menu for the activity to fill; the logged-in menu
        // is expected to include the shop item.
        Menu menu = new PopupMenu(login, null).getMenu();
        login.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_shop));
    }

    @Test
    public void emptyFieldIsMarked() {
        storeReseller();
        LoginActivity login = openLogin();
        // A single space is expected to count as empty and put an error on the password field.
        logIn(login, "demo", " ");
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
    }

    @Test
    public void withoutNetworkLoginShowsNetworkProblem() {
        storeReseller();
        LoginActivity login = openLogin();
        // With no active network, ConnectionHelper.isConnectedToInternet returns false before any
        // request goes out.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, "demo", "demo-pass");
        waitForAlert("Please check your network connection and try again");
    }

    @Test
    public void partnerAccountLogsInAfterPartnerCheck() {
        storeReseller();
        // The stub treats "tvnviewer" differently from "demo", and login is expected to finish
        // only after its partner check.
        logIn(openLogin(), "tvnviewer", "tvn-pass");
        waitFor(() -> AppController.isUserLoggedIn);
        assertEquals("tvnviewer", SharedPreferencesHelper.getUsername());
    }

    @Test
    public void wrongPasswordShowsWrongCredentials() {
        storeReseller();
        logIn(openLogin(), "demo", "wrong");
        waitForAlert("Wrong username or password");
    }

    @Test
    public void menuAndLinksOpenTheirScreens() {
        storeReseller();
        LoginActivity login = openLogin();
        // Only a title is set on these items, so the activity is expected to choose the action
        // from the title. About shows a toast and the others start screens.
        login.onOptionsItemSelected(new RoboMenuItem().setTitle("About"));
        assertEquals("About", ShadowToast.getTextOfLatestToast());
        login.onOptionsItemSelected(new RoboMenuItem().setTitle("Shop"));
        assertEquals(ShopActivity.class.getName(), nextStarted(login));
        login.onOptionsItemSelected(new RoboMenuItem().setTitle("Language"));
        assertEquals(LanguageActivity.class.getName(), nextStarted(login));
        login.findViewById(R.id.login_forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted(login));
        // performClick calls the listener even though the register button is GONE on a phone.
        login.findViewById(R.id.login_register_btn).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void unauthorizedRequestRefreshesTokenAndIsRepeated() {
        storeReseller();
        // A real token is fetched first so that a valid refresh token is at hand.
        Token token = AppController.getInstance().getApiInterface().getToken("password", "demo", "demo-pass").blockingGet();
        openLogin();
        // The stored token has an access token the server rejects but a genuine refresh token. The
        // next request is therefore expected to be refused, refreshed and repeated.
        SharedPreferencesHelper.putToken(new Gson().fromJson("{\"access_token\":\"stale\",\"refresh_token\":\""
                + token.getRefresh_token() + "\"}", Token.class));
        RetrofitTasks.getOnlyUser(true);
        // The user row appearing shows that the repeated request succeeded, and the stored access
        // token must no longer be "stale".
        waitFor(() -> UserDatabaseProvider.provideUserDataSource().getUser() != null);
        assertNotEquals("stale", SharedPreferencesHelper.getToken().getAccess_token());
    }
}

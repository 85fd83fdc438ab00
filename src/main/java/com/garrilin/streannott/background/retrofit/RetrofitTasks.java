/*
 * Static wrappers that subscribe to ApiInterface calls and save the results locally: user data
 * through UserDatabaseProvider and SharedPreferencesHelper, reseller and layout through
 * AppDatabaseProvider. Authorized calls build their Bearer header from the saved token at the
 * moment of the call. The single-resource refreshes share authorized, which on a 401 fetches a new
 * token, saves it and broadcasts the failing request's name so a registered receiver can retry it.
 * Most calls run on an IO thread and deliver on the main thread; no subscription is kept, so
 * nothing cancels them.
 */
package com.garrilin.streannott.background.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.interfaces.SearchCallback;
import com.garrilin.streannott.model.User;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

public class RetrofitTasks {

    private static ApiInterface api() {
        return AppController.getInstance().getApiInterface();
    }

    private static String authorization() {
        // The token is read from preferences on every call, so a request made after refreshToken
        // saved a new token uses the new access token.
        return "Bearer " + SharedPreferencesHelper.getToken().getAccess_token();
    }

    /**
     * The listener gets the screen's campaign; it is not called when there is none.
     */
    public static void getActiveCampaign(Context context, String adPartnerId, String channelId, String screen, String userId,
                                         OnAdReceivedInterface listener, int position, long time) {
        // Errors, whether HTTP or network, are only logged.
        api().getActiveCampaign(adPartnerId, channelId, screen, userId, position, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onAdReceivedInterface, error -> Logger.log("getActiveCampaign " + error.getMessage()));
    }

    /**
     * Loads and stores user, user services and reseller, then starts next (and finishes the
     * activity) or, without next, refreshes the activity's menu.
     */
    public static void getUserAndUserServicesAndResellerOnLogin(Activity activity, ProgressDialog pd, Intent next) {
        String authorization = authorization();
        // zip combines only when all three requests succeed, and if any one fails the error path
        // runs instead; the combiner runs before observeOn, so the storage writes happen off the
        // main thread.
        Single.zip(api().getUser(authorization), api().getUserServices(authorization), api().getResellerFull(authorization),
                (user, services, reseller) -> {
                    storeUser(user);
                    UserDatabaseProvider.provideUserServicesDataSource().save(services);
                    storeReseller(reseller);
                    return user;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // The flag is set only after the user, the services and the reseller have all
                    // been saved.
                    AppController.isUserLoggedIn = true;
                    if (pd != null)
                        pd.dismiss();
                    if (next != null) {
                        activity.startActivity(next);
                        activity.finish();
                    } else {
                        activity.invalidateOptionsMenu();
                    }
                }, error -> {
                    // On failure the dialog is closed, but the login flag is left unchanged,
                    // nothing navigates and a 401 does not trigger a refresh here.
                    if (pd != null)
                        pd.dismiss();
                    Logger.log("getUserAndUserServicesAndResellerOnLogin " + error.getMessage());
                });
    }

    public static void getOnlyUserServices(Context context) {
        authorized(api().getUserServices(authorization()), true, "getUserServices",
                services -> UserDatabaseProvider.provideUserServicesDataSource().save(services));
    }

    /**
     * With async false no schedulers are applied, so subscribing runs the request on the calling
     * thread, which waits until storeUser or the error handler has finished.
     */
    public static void getOnlyUser(boolean async) {
        authorized(api().getUser(authorization()), async, "getUserAsync", RetrofitTasks::storeUser);
    }

    public static void getOnlyReseller(Context context) {
        authorized(api().getResellerFull(authorization()), true, "getResellerFull", RetrofitTasks::storeReseller);
    }

    /**
     * A 401 refreshes the token, and the broadcast then has the registered receiver repeat the
     * request named by tokenBroadcastInfo.
     */
    private static <T> void authorized(Single<T> request, boolean async, String tokenBroadcastInfo, Consumer<T> store) {
        if (async)
            request = request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        request.subscribe(store, error -> {
            // Only HTTP 401, such as an expired access token, starts a refresh; other HTTP codes
            // and network errors are logged with the request name.
            if (error instanceof HttpException && ((HttpException) error).code() == 401)
                refreshToken(tokenBroadcastInfo);
            else
                Logger.log(tokenBroadcastInfo + " " + error.getMessage());
        });
    }

    private static void refreshToken(String tokenBroadcastInfo) {
        // Uses the saved refresh token; if the refresh itself fails it is only logged and no
        // broadcast is sent, so the original request is never retried.
        api().refreshToken("refresh_token", SharedPreferencesHelper.getToken().getRefresh_token())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    // The token has to be saved before the broadcast, because the retried request
                    // builds its header from the saved token.
                    SharedPreferencesHelper.putToken(token);
                    // The action and extra names are the contract with the receiver; the info is
                    // the name passed in, such as getUserServices, getUserAsync or
                    // getResellerFull.
                    AppController.getInstance().sendBroadcast(new Intent("tokenBroadcastReceiverIntent")
                            .putExtra("tokenBroadcastInfo", tokenBroadcastInfo));
                }, error -> Logger.log("refreshToken " + error.getMessage()));
    }

    private static void storeUser(User user) {
        UserDatabaseProvider.provideUserDataSource().save(user);
        SharedPreferencesHelper.putUserId(user.getId());
    }

    /**
     * Public so the splash screen can store the reseller it loads without authorization in the
     * same way; the application layout is saved as a separate record.
     */
    public static void storeReseller(BasicResellerDTO reseller) {
        AppDatabaseProvider.provideBasicResellerDataSource().save(reseller);
        AppDatabaseProvider.provideApplicationLayoutDataSource().save(reseller.getApplicationLayout());
    }

    /**
     * There is no observeOn, because both outcomes only log, so they run on the IO thread.
     */
    public static void putInsideAdImpression(String id) {
        api().putInsideAdImpression(id)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Logger.log("impression " + id), error -> Logger.log("impression " + error.getMessage()));
    }

    /**
     * Both callback methods run on the main thread.
     */
    public static void search(String query, SearchCallback callback) {
        api().search(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}

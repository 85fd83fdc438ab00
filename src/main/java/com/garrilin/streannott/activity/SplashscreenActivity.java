/*
 * Fetches the reseller without authorization as soon as the activity is created, stores it through
 * RetrofitTasks, then replaces this screen with the login screen. On failure it shows the
 * network-problem dialog and stays on this screen. The request runs on an IO thread and delivers
 * its result on the main thread, and it is disposed when the activity is destroyed.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.util.ConnectionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher: loads and stores the reseller with its application layout, then opens the login.
 */
public class SplashscreenActivity extends BaseActivity {
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisposable.add(AppController.getInstance().getApiInterface().getReseller()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reseller -> {
                    RetrofitTasks.storeReseller(reseller);
                    // Calling finish takes the splash out of the back stack, so Back from the
                    // login does not return here.
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }, error -> ConnectionHelper.showNetworkProblemDialog(this)));
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a response that is still pending, so it cannot start the login from a
        // destroyed activity.
        mDisposable.dispose();
        super.onDestroy();
    }
}

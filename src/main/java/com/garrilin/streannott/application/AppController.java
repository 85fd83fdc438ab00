package com.garrilin.streannott.application;

import android.app.Application;

import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.inellipse.exo2player.ExoPlayerSingleton;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController extends Application {
    public static boolean isUserLoggedIn = false;
    public static boolean isFloatingPlaying = false;
    private static boolean activityVisible;
    private static AppController instance;
    private ApiInterface apiInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ExoPlayerSingleton.init(this);
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * The API server: the api_base_url setting, or the system property api.url when it is set.
     */
    public String getBaseUrl() {
        return System.getProperty("api.url", getString(R.string.api_base_url));
    }

    public ApiInterface getApiInterface() {
        if (apiInterface == null)
            apiInterface = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiInterface.class);
        return apiInterface;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }
}

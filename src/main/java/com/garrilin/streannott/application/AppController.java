/*
 * Application subclass that holds process-wide state: a static self-reference set in onCreate,
 * login and visibility flags, a lazily built Retrofit API client and a lazily opened SQLite
 * helper. Other classes reach the client and the database through getInstance, so neither can be
 * used before onCreate has run. The API client parses JSON with Gson and returns RxJava 2 Single
 * and Completable types.
 */
package com.garrilin.streannott.application;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.inellipse.exo2player.ExoPlayerSingleton;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController extends Application {
    public static boolean isUserLoggedIn = false;
    public static boolean isFloatingPlaying = false;
    /**
     * activityResumed sets this and activityPaused clears it; it is only accurate if callers pair
     * those calls.
     */
    private static boolean activityVisible;
    private static AppController instance;
    private ApiInterface apiInterface;
    private SQLiteOpenHelper database;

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
        // Built on the first call and reused after that; the base URL is read only then, so
        // changing api.url later has no effect on this client.
        if (apiInterface == null)
            apiInterface = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiInterface.class);
        return apiInterface;
    }

    /**
     * The app's SQLite database, opened on first use and kept open.
     */
    public SQLiteDatabase getDatabase() {
        // Version 1 with a single key-value table, where name is the primary key and json holds
        // the stored text.
        if (database == null)
            database = new SQLiteOpenHelper(this, "streannott.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE store (name TEXT PRIMARY KEY, json TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        // The first call creates the file and the table through onCreate; later calls return the
        // database that is already open.
        return database.getWritableDatabase();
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

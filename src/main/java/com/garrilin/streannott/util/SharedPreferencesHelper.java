/*
 * Keeps login and app settings in the private "streannott" preferences file, reached through the
 * AppController instance unless a context is given. Writes use apply, so the disk write happens
 * later, while reads in the same process see the new value at once. The token and the Android Auto
 * content are kept as Gson JSON strings.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

public class SharedPreferencesHelper {
    private static final Gson GSON = new Gson();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("streannott", Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        return preferences(AppController.getInstance());
    }

    private static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getUsername() {
        // A missing username or password reads as "", while a missing user id reads as null.
        return preferences().getString("username", "");
    }

    public static void putUsername(String username) {
        put("username", username);
    }

    public static String getPassword() {
        return preferences().getString("password", "");
    }

    public static void putPassword(String password) {
        put("password", password);
    }

    public static String getUserId() {
        return preferences().getString("userId", null);
    }

    public static void putUserId(String userId) {
        put("userId", userId);
    }

    public static Token getToken() {
        // With no token stored, getString returns null and Gson.fromJson(null) gives null, so
        // callers get null rather than an exception.
        return GSON.fromJson(preferences().getString("token", null), Token.class);
    }

    public static void putToken(Token token) {
        put("token", GSON.toJson(token));
    }

    public static void putLoggedWithSkip(boolean loggedWithSkip) {
        preferences().edit().putBoolean("loggedWithSkip", loggedWithSkip).apply();
    }

    public static String getSelectedLanguage() {
        return getSelectedLanguage(AppController.getInstance());
    }

    public static String getSelectedLanguage(Context context) {
        // Without a stored choice this falls back to the language code of the device's default
        // locale, such as "en".
        return preferences(context).getString("language", Locale.getDefault().getLanguage());
    }

    public static List<FeaturedContentDTO> getAndroidAutoContent() {
        // The TypeToken keeps the element type, so Gson builds FeaturedContentDTO objects instead
        // of maps; nothing stored yields null.
        return GSON.fromJson(preferences().getString("androidAutoContent", null),
                new TypeToken<List<FeaturedContentDTO>>() {}.getType());
    }

    public static void setAndroidAutoContent(List<FeaturedContentDTO> content) {
        put("androidAutoContent", GSON.toJson(content));
    }
}

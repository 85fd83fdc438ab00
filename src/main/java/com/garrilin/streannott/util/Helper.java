/*
 * Static UI and URL helpers: an action-bar text view, the device kind from the configuration, a
 * plain alert dialog, a context in another language, and the URLs for the web ad player and VAST
 * ad tags. None keeps state; each works from its arguments, the app's configuration and
 * AppController's base URL.
 */
package com.garrilin.streannott.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;

import java.util.Locale;

public class Helper {

    /**
     * The app name stands in the action bar; showBack makes it a back button, showTitle adds the
     * screen title.
     */
    public static View createActionBarCustomView(Activity activity, boolean showBack, boolean showTitle) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        // Text is assembled as optional "‹ ", the app name, then optional " · " plus the activity
        // title; with both flags off it is the bare app name.
        view.setText((showBack ? "‹ " : "") + activity.getString(R.string.app_name) + (showTitle ? " · " + activity.getTitle() : ""));
        if (showBack)
            view.setOnClickListener(v -> activity.onBackPressed());
        return view;
    }

    public static String getDeviceKind(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Television UI mode is checked before screen size, so a large TV still reports "stb";
        // LoginTest's "television" qualifier relies on this.
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION)
            return "stb";
        // 600 dp smallest width is the tablet threshold: 600 gives "tablet", 599 gives "phone".
        return configuration.smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static void showAlert(Context context, String title, String message, String ok) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(ok, null).show();
    }

    public static Context changeLocale(Context context, String language) {
        // The current configuration is copied, so the original context keeps its locale and only
        // the returned context resolves resources in the new language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    /**
     * The web ad player page on the API server, told the ad's type, id and URL.
     */
    public static String prepareWebViewAdURL(Context context, InsideAd insideAd) {
        // Appends the "adplayer" path segment to the base URL and adds type, id and url as query
        // parameters, each encoded by Uri.Builder. CampaignAdTest expects the loaded page to be
        // this URL plus "&unmuted=1".
        return Uri.parse(AppController.getInstance().getBaseUrl()).buildUpon().appendPath("adplayer")
                .appendQueryParameter("type", insideAd.getType())
                .appendQueryParameter("id", insideAd.getId())
                .appendQueryParameter("url", insideAd.getUrl())
                .build().toString();
    }

    /**
     * Fills an empty correlator= with a fresh value and adds the client IP and description URL
     * when they are given.
     */
    public static String populateVASTURL(Context context, String url, String clientIp, String descriptionUrl) {
        // The lookahead matches only an empty correlator, one followed by & or the end of the
        // string. So "?correlator=&sz=1" gets the current time in milliseconds inserted, while
        // "?correlator=5" stays as it is.
        Uri.Builder builder = Uri.parse(url.replaceAll("correlator=(?=&|$)", "correlator=" + System.currentTimeMillis())).buildUpon();
        // TextUtils.isEmpty treats null and "" alike, so ip and description_url are appended only
        // when they carry a value.
        if (!TextUtils.isEmpty(clientIp))
            builder.appendQueryParameter("ip", clientIp);
        if (!TextUtils.isEmpty(descriptionUrl))
            builder.appendQueryParameter("description_url", descriptionUrl);
        return builder.build().toString();
    }
}

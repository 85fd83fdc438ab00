/*
 * Looks up a string resource in the given language without changing the locale of the context
 * passed in.
 */
package com.garrilin.streannott.util;

import android.content.Context;

public class LocaleHelper {
    public static String getStringWithLocaleById(int id, String language, Context context) {
        return Helper.changeLocale(context, language).getString(id);
    }
}

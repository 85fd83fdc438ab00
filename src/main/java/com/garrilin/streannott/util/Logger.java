/*
 * Writes the message at debug level under the "Streannott" tag; a null message is logged as
 * "null".
 */
package com.garrilin.streannott.util;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("Streannott", String.valueOf(message));
    }
}

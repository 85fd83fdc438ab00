/*
 * Checks for a connected active network and shows the standard network-problem alert through
 * Helper.showAlert.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrilin.streannott.R;

public class ConnectionHelper {
    public static boolean isConnectedToInternet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline.
        // LoginTest sets it to null to force the network alert.
        return info != null && info.isConnected();
    }

    public static void showNetworkProblemDialog(Context context) {
        Helper.showAlert(context, context.getString(R.string.network_problem_title),
                context.getString(R.string.network_problem), context.getString(R.string.ok));
    }
}

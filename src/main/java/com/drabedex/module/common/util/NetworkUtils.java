/*
 * Reports connectivity from the active network, read through the application context held by
 * AppUtils, so AppUtils.init must have run first.
 */
package com.drabedex.module.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when the service or the active network is missing, and both checks
        // below treat that as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Available means a connection is possible, not that one is established; isConnected
        // checks the latter.
        return info != null && info.isAvailable();
    }

    public static boolean isNetAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }
}

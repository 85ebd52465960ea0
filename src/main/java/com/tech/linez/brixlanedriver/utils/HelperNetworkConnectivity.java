/*
 * Returns true only when the ConnectivityManager exists, has an active network and that network is
 * connected; any missing piece gives false, so callers can skip requests offline.
 */
package com.tech.linez.brixlanedriver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class HelperNetworkConnectivity {
    public static boolean isInternetConnectivityAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}

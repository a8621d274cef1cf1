/*
 * Reports whether the device has an active, connected network, using the application context's
 * ConnectivityManager.
 */
package com.pellefen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pellefen.BlinkApplication;

public class ConnectivityHelper {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BlinkApplication.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null, which reads as unavailable.
        return info != null && info.isConnected();
    }
}

package com.library.moudles.necessary.ui.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returned when no network is connected. It matches neither TYPE_WIFI nor TYPE_MOBILE.
     */
    public static final int TYPE_NONE = -1;

    /**
     * The ConnectivityManager type of the active connected network, for example TYPE_WIFI or
     * TYPE_MOBILE (0).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }
}

/*
 * Opens WifiActivity in a new task in response to network broadcasts, using the "start_wifi"
 * preferences to limit how often that happens. Nothing happens within 15 seconds of the time
 * stored under "start_app". A signal-strength change opens the screen at most once every 15
 * minutes, tracked under "start_time". A connectivity change opens it whenever the active network
 * is Wi-Fi or mobile, with no such limit.
 */
package com.library.moudles.necessary.ui.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {

    private SharedPreferences.Editor editor;
    private SharedPreferences startPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            startPrefs = context.getSharedPreferences("start_wifi", Context.MODE_PRIVATE);
            editor = startPrefs.edit();
            //启动15秒后开始检测
            long startAppTime = startPrefs.getLong("start_app", 0);
            // With no stored time the default of 0 passes this check at once. Because of Math.abs,
            // a stored time more than 15 seconds in the future also passes.
            if ((Math.abs(System.currentTimeMillis() - startAppTime)) > 15000) {
                if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    long time = startPrefs.getLong("start_time", 0);
                    if ((Math.abs(System.currentTimeMillis() - time)) > 15 * 60 * 1000) {
                        startWifiActivity(context);
                        // The time is stored only after startActivity returns, so a start that
                        // throws leaves the limit open for the next broadcast.
                        editor.putLong("start_time", System.currentTimeMillis());
                        editor.apply();
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    int net = NetworkUtils.getNetworkType(context);
                    if ((ConnectivityManager.TYPE_WIFI == net) || (net == ConnectivityManager.TYPE_MOBILE)) {
                        startWifiActivity(context);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including the one from a null action, is logged and the broadcast is
            // dropped.
            e.printStackTrace();
        }

    }

    private void startWifiActivity(Context context) {
        Intent mIntent = new Intent(context, WifiActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an activity, such as a receiver's.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}

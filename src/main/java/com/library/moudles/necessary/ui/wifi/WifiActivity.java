/*
 * Screen that shows the current Wi-Fi network name and a live download speed, with a banner ad
 * below them. onCreate binds the views and sets up the toolbar, then showWifiInfo reads the SSID
 * and starts a NetworkSpeedMonitor. The monitor's messages arrive in messageHandler, which writes
 * them into the speed text, and onDestroy stops the monitor. onResume shows the banner again once
 * the interval from AdConfig has passed since the time stored under "show_native_ad_time". The
 * toolbar menu either opens MyAdWallActivity or closes the screen.
 */
package com.library.moudles.necessary.ui.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.ui.adwall.MyAdWallActivity;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

public class WifiActivity extends BaseAdActivity {
    private Toolbar toolbar;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private RelativeLayout adLayout;
    private TextView speedText;
    private TextView ssidText;
    private NetworkSpeedMonitor monitor;

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        findViews();
        toolbar.setTitle("Wifi");
        toolbar.setBackgroundColor(Color.parseColor("#2f5fcf"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showWifiInfo();
        // The banner is shown once when the screen is created; onResume may show it again later.
        AdDispatcher.getInstance().showBanner(this, adLayout, 0);
    }

    /**
     * Shows the current connection and starts the speed
     * monitor, so it must run after findViews because both text views are written.
     */
    private void showWifiInfo() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();


        // getSSID usually returns the network name wrapped in double quotes, so the quotes appear
        // in the text.
        ssidText.setText(wifiInfo.getSSID());
        // The monitor only posts to messageHandler; its Timer thread never writes to the views
        // itself.
        monitor = new NetworkSpeedMonitor(this, messageHandler);
        monitor.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences nativeAdSP = getSharedPreferences("native_ad", MODE_PRIVATE);
        Long nativeAdTime = nativeAdSP.getLong("show_native_ad_time", 0);
        // A stored time of 0 means nothing has been recorded yet, and then no banner is shown
        // here. With an interval of 30 seconds, a time stored 31,000 ms ago passes the check
        // below, while one stored 29,000 ms ago does not.
        if (nativeAdTime != 0) {
            if ((System.currentTimeMillis() - nativeAdTime) > (Integer.valueOf(AdConfig.getNativeAdIntervalSeconds()) * 1000)) {
                try {
                    // Any failure while showing the banner is swallowed, so resuming the screen
                    // does not crash because of it.
                    AdDispatcher.getInstance().showBanner(this, adLayout, 0);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the Timer thread keeps running and keeps posting to the handler of a
        // destroyed screen.
        monitor.stop();
    }

    /**
     * Built while the activity is constructed on the main thread, so messages are handled there,
     * where setting view text is allowed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // msg.obj is the speed string built by NetworkSpeedMonitor.
                    speedText.setText(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        speedText = findViewById(R.id.text_speed);
        ssidText = findViewById(R.id.text_name);
        adLayout = findViewById(R.id.relative_ad_8);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.other_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ad_1) {
            Intent intent = new Intent(this, MyAdWallActivity.class);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, including items neither branch matches, so each click
        // counts as handled.
        return true;
    }
}

/*
 * Shows the device's battery state on one screen. A receiver for the sticky battery-changed
 * broadcast is registered in onCreate and unregistered in onDestroy, and it turns each update into
 * a percentage. That percentage drives the percent label, a table-based time label and the fill of
 * CustomBatteryView. updateChargingState either starts the view's fill animation while charging or
 * stops it and sets a fixed fill level. A banner is placed in adContainer on create, and placed
 * again on resume once a stored timestamp is older than the configured interval.
 */
package com.library.moudles.necessary.ui.custombattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.ui.adwall.MyAdWallActivity;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

public class CustomBatteryActivity extends BaseAdActivity {
    /**
     * Descending percentages from 98 to 2 in steps of 2, 49 entries. updateRemainingTime reads
     * them by fixed index, so reordering the array changes which label each level gets, and
     * shortening it throws ArrayIndexOutOfBoundsException.
     */
    private int[] levelThresholds;
    private CustomBatteryView batteryView;
    private TextView batteryPercentText;
    private TextView timeRemainingText;
    private TextView statusText;
    private RelativeLayout adContainer;
    private Toolbar toolbar;
    /**
     * Runs on the main thread for every battery change. It also runs once right after registration
     * because the broadcast is sticky, so the labels fill in without waiting for the next change.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            int currentPower = intent.getIntExtra("level", 0);
            int maxPower = intent.getIntExtra("scale", 0);
            // Level over scale as a percentage, truncated by the int cast: level 57 with scale 100
            // gives 57, and level 199 with scale 200 gives 99 rather than 100.
            int batteryPct = (int) ((currentPower / (float) maxPower) * 100);
            updateRemainingTime(batteryPct);
            batteryPercentText.setText(batteryPct + "%");
            // A missing status extra falls back to BATTERY_STATUS_UNKNOWN, which
            // updateChargingState handles in its default branch.
            int chargingState = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            updateChargingState(chargingState, batteryPct);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up in findViews, which must run after setContentView and
        // before the toolbar is used below. Otherwise toolbar is still null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging);
        findViews();
        toolbar.setTitle("Battery");
        toolbar.setBackgroundColor(Color.parseColor("#1f3351"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Filled before the receiver is registered, so updateRemainingTime never reads a null
        // array.
        levelThresholds = new int[]{98, 96, 94, 92, 90, 88, 86, 84, 82, 80, 78, 76, 74, 72, 70, 68, 66, 64, 62, 60, 58, 56, 54, 52, 50, 48, 46, 44, 42, 40, 38, 36, 34, 32, 30, 28, 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2};
        // Paired with unregisterReceiver in onDestroy, so updates keep arriving for as long as the
        // activity exists, including while it is in the background.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
         AdDispatcher.getInstance().showBanner(this,adContainer,0);
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        batteryView = findViewById(R.id.battery_1);
        batteryPercentText = findViewById(R.id.text_electricity);
        timeRemainingText = findViewById(R.id.text_need_time);
        statusText = findViewById(R.id.text_1);
        adContainer = findViewById(R.id.relative_ad_4);
    }

  @Override
    public void onResume() {
        super.onResume();
        Long originalLastSaveTime = getSharedPreferences("native_ad", Context.MODE_PRIVATE).getLong("show_native_ad_time", 0);
        // Zero, the default when nothing was saved, skips the re-show entirely. With an interval
        // of 30 seconds, the saved time must be more than 30000 ms old.
        if (originalLastSaveTime != 0 && (System.currentTimeMillis() - originalLastSaveTime) > Integer.valueOf(AdConfig.getIntervalSeconds()) * 1000) {
            // onResume also runs right after onCreate, so on first start the banner can be
            // requested twice when the stored time is already old.
            AdDispatcher.getInstance().showBanner(this, adContainer, 0);
        }
    }

    /**
     * While charging, the fill level is left to the animation, and a full battery always shows a
     * full fill; the percent only sets the fill in the default branch. The status label is hidden
     * only when the battery is not charging, not full and above 20 percent, and exactly 20 counts
     * as low.
     */
    private void updateChargingState(int chargingState, int batteryPercent) {
        switch (chargingState) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                // startAnimation does nothing while an animation thread is running, so repeated
                // charging updates do not start more threads.
                batteryView.startAnimation();
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("Charging");
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryView.stopAnimation();
                batteryView.setLevel(100);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("Already Full");
                break;
            default:
                batteryView.stopAnimation();
                if (batteryPercent <= 20) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("Low battery");
                } else {
                    statusText.setVisibility(View.GONE);
                }
                // setLevel scales by 100 into the drawable's 0 to 10000 range: 57 becomes 5700.
                batteryView.setLevel(batteryPercent);
                break;
        }

    }

    /**
     * Each check overwrites the previous text, and thresholds are tested from the lowest (2, index
     * 48) to the highest (98, index 0), so the label comes from the highest threshold not above
     * now. For now = 57, the last check that passes is 56 at index 21, so the text becomes 6h
     * 8min; 58 fails. Below 2 no check passes and the previous text stays. The value grows with
     * the level and reaches 10h 2min at 98 and above.
     */
    public void updateRemainingTime(int now) {
        if (now >= levelThresholds[48]) {
            timeRemainingText.setText("25min");
        }
        if (now >= levelThresholds[47]) {
            timeRemainingText.setText("36min");
        }
        if (now >= levelThresholds[46]) {
            timeRemainingText.setText("48min");
        }
        if (now >= levelThresholds[45]) {
            timeRemainingText.setText("57min");
        }
        if (now >= levelThresholds[44]) {
            timeRemainingText.setText("1h 12min");
        }
        if (now >= levelThresholds[43]) {
            timeRemainingText.setText("1h 25min");
        }
        if (now >= levelThresholds[42]) {
            timeRemainingText.setText("1h 34min");
        }
        if (now >= levelThresholds[41]) {
            timeRemainingText.setText("1h 42min");
        }
        if (now >= levelThresholds[40]) {
            timeRemainingText.setText("1h 59min");
        }
        if (now >= levelThresholds[39]) {
            timeRemainingText.setText("2h 12min");
        }
        if (now >= levelThresholds[38]) {
            timeRemainingText.setText("2h 25min");
        }
        if (now >= levelThresholds[37]) {
            timeRemainingText.setText("2h 37min");
        }
        if (now >= levelThresholds[36]) {
            timeRemainingText.setText("2h 57min");
        }
        if (now >= levelThresholds[35]) {
            timeRemainingText.setText("3h 13min");
        }
        if (now >= levelThresholds[34]) {
            timeRemainingText.setText("3h 28min");
        }
        if (now >= levelThresholds[33]) {
            timeRemainingText.setText("3h 36min");
        }
        if (now >= levelThresholds[32]) {
            timeRemainingText.setText("3h 49min");
        }
        if (now >= levelThresholds[31]) {
            timeRemainingText.setText("3h 56min");
        }
        if (now >= levelThresholds[30]) {
            timeRemainingText.setText("4h 14min");
        }
        if (now >= levelThresholds[29]) {
            timeRemainingText.setText("4h 17min");
        }
        if (now >= levelThresholds[28]) {
            timeRemainingText.setText("4h 26min");
        }
        if (now >= levelThresholds[27]) {
            timeRemainingText.setText("4h 37min");
        }
        if (now >= levelThresholds[26]) {
            timeRemainingText.setText("4h 58min");
        }
        if (now >= levelThresholds[25]) {
            timeRemainingText.setText("5h 14min");
        }
        if (now >= levelThresholds[24]) {
            timeRemainingText.setText("5h 23min");
        }
        if (now >= levelThresholds[23]) {
            timeRemainingText.setText("5h 44min");
        }
        if (now >= levelThresholds[22]) {
            timeRemainingText.setText("5h 51min");
        }
        if (now >= levelThresholds[21]) {
            timeRemainingText.setText("6h 8min");
        }
        if (now >= levelThresholds[20]) {
            timeRemainingText.setText("6h 19min");
        }
        if (now >= levelThresholds[19]) {
            timeRemainingText.setText("6h 26min");
        }
        if (now >= levelThresholds[18]) {
            timeRemainingText.setText("6h 37min");
        }
        if (now >= levelThresholds[17]) {
            timeRemainingText.setText("6h 43min");
        }
        if (now >= levelThresholds[16]) {
            timeRemainingText.setText("6h 58min");
        }
        if (now >= levelThresholds[15]) {
            timeRemainingText.setText("7h 14min");
        }
        if (now >= levelThresholds[14]) {
            timeRemainingText.setText("7h 26min");
        }
        if (now >= levelThresholds[13]) {
            timeRemainingText.setText("7h 37min");
        }
        if (now >= levelThresholds[12]) {
            timeRemainingText.setText("7h 41min");
        }
        if (now >= levelThresholds[11]) {
            timeRemainingText.setText("7h 49min");
        }
        if (now >= levelThresholds[10]) {
            timeRemainingText.setText("7h 56min");
        }
        if (now >= levelThresholds[9]) {
            timeRemainingText.setText("8h 13min");
        }
        if (now >= levelThresholds[8]) {
            timeRemainingText.setText("8h 29min");
        }
        if (now >= levelThresholds[7]) {
            timeRemainingText.setText("8h 37min");
        }
        if (now >= levelThresholds[6]) {
            timeRemainingText.setText("8h 49min");
        }
        if (now >= levelThresholds[5]) {
            timeRemainingText.setText("9h 4min");
        }
        if (now >= levelThresholds[4]) {
            timeRemainingText.setText("9h 16min");
        }
        if (now >= levelThresholds[3]) {
            timeRemainingText.setText("9h 25min");
        }
        if (now >= levelThresholds[2]) {
            timeRemainingText.setText("9h 37min");
        }
        if (now >= levelThresholds[1]) {
            timeRemainingText.setText("9h 49min");
        }
        if (now >= levelThresholds[0]) {
            timeRemainingText.setText("10h 2min");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so battery broadcasts stop reaching this activity
        // once it is destroyed.
        unregisterReceiver(batteryReceiver);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_toolbar, menu);
        return true;
    }

    /**
     * Returns true for every item, so no selection is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ad_1) {
            Intent intent = new Intent(CustomBatteryActivity.this, MyAdWallActivity.class);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and only closes this
            // screen.
            finish();
        }
        return true;
    }
}

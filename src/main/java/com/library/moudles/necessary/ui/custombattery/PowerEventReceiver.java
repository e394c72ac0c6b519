/*
 * Reacts to screen-on, unlock and power plug events. The first two run onUserPresent, which may
 * post a shortcut notification and open AppAccelerateActivity. The last two open
 * CustomBatteryActivity.
 */
package com.library.moudles.necessary.ui.custombattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.library.moudles.necessary.backstage.ShortcutNotificationHelper;
import com.library.moudles.necessary.ui.cleanaccelerate.AppAccelerateActivity;

public class PowerEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws inside the try and is caught, so such an intent is ignored.
        try {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                onUserPresent(context);
            } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) ||
                    intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                startBatteryActivity(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBatteryActivity(Context context) {
        Intent batteryIntent = new Intent(context, CustomBatteryActivity.class);
        // Needed because the activity is started from a receiver's context rather than from an
        // activity.
        batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(batteryIntent);
    }

    private void onUserPresent(Context context) {
        long now = System.currentTimeMillis();
        long lastCleanTime = Long.parseLong(ShortcutNotificationHelper.loadPreference(context, "xq_sp", "time", "0"));
        // The time is stored as a string, and the default "0" parses to 0, which suppresses the
        // notification. The threshold is 30 minutes, or 1800000 ms.
        if (lastCleanTime != 0 && (now - lastCleanTime) > 30 * 60 * 1000) {
            ShortcutNotificationHelper.showNotification(context);
        }
        SharedPreferences spVersion = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spVersion.edit();
        long lastPhoneBoostTime = spVersion.getLong("MemoryBoostTime", 0);
        // Math.abs makes a stored time in the future count as elapsed too. A missing key reads as
        // 0, so the first event launches the screen. The timestamp written below then blocks
        // further launches for 30 seconds, such as a screen-on followed by an unlock.
        long sinceLastBoost = Math.abs(System.currentTimeMillis() - lastPhoneBoostTime);
        if (sinceLastBoost > 30 * 1000) {
            //direct to boost
            Intent toAppAccelerateIntent = new Intent(context, AppAccelerateActivity.class);
            toAppAccelerateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toAppAccelerateIntent);
            editor.putLong("MemoryBoostTime", System.currentTimeMillis());
            editor.apply();
        }
    }
}

/*
 * Shows a settings screen with two switches, a toolbar with an Up arrow and an ad banner. Each
 * switch's on/off state is read from shared preferences and written back. onCreate looks up the
 * views and sets each switch from its stored value. It then attaches a listener that saves every
 * later change at once, so the stored value and the switch stay in step.
 */
package com.garredor.foo.messenger.like.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseActivity;

public class SettingsActivity extends BaseActivity {
    private SwitchCompat notificationSwitch;
    private SwitchCompat screenSwitch;
    private Toolbar toolbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private RelativeLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Looks up the views and stores them in fields, so it must run
        // before the toolbar and switches are used.
        findViews();

        toolbar.setTitle("Settings");
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both switch values live in the "switch_settings" file under the
        // keys used below.
        prefs = getSharedPreferences("switch_settings", MODE_PRIVATE);
        editor = prefs.edit();

        // A key that has never been written reads as true, so both switches start on until the
        // user turns one off.
        if (prefs.getBoolean("switch_notification", true)) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        notificationSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // apply writes the change in the background without blocking the UI thread; the
                // same editor serves both switches.
                editor.putBoolean("switch_notification", b);
                editor.apply();
                // The switch already shows b here, and setChecked with an unchanged state fires no
                // listener, so this call does not loop.
                notificationSwitch.setChecked(b);
            }
        });

        if (prefs.getBoolean("switch_screen", true)) {
            screenSwitch.setChecked(true);
        } else {
            screenSwitch.setChecked(false);
        }
        screenSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                editor.putBoolean("switch_screen", b);
                editor.apply();
                screenSwitch.setChecked(b);
            }
        });

        // Puts a banner into the ad container found in findViews.
        AdDispatcher.getInstance().showBanner(this, adLayout, 0);
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationSwitch = findViewById(R.id.switch_notification);
        screenSwitch = findViewById(R.id.switch_screen);
        adLayout = findViewById(R.id.relative_ad_15);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Up behaves as Back and closes this screen; super still runs and its result is
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows a tips screen with the app name in its toolbar, an up arrow that closes it and a button
 * that opens the system usage access settings.
 */
package com.garredor.foo.messenger.like.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseActivity;

/**
 * Opened by MainActivity when there are no usage stats: says that usage access is needed for the
 * statistics and opens its settings.
 */
public class TipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        // Must come before getSupportActionBar, which returns the action bar set here.
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btn_open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen opens on top of this one, so back returns here.
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen, returning to the one below it.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

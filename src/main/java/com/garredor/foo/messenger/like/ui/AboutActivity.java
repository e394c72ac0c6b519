/*
 * Shows the app's version under a toolbar with an up arrow and fills two banner ad containers,
 * each through a different ad helper.
 */
package com.garredor.foo.messenger.like.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseActivity;
import com.garredor.foo.messenger.like.notification.NotificationHelper;

public class AboutActivity extends BaseActivity {


    private Toolbar toolbar;
    private TextView versionText;
    private RelativeLayout adLayout13, adLayout14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must run first: the toolbar, the version text and both ad containers stay null until
        // findViews assigns them.
        findViews();
        toolbar.setTitle("About");
        setupToolbar(toolbar);
        // The up arrow shown here produces the android.R.id.home item handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        versionText.setText(NotificationHelper.getAppVersion(this));
        BannerAdManager.getInstance().showBanner(this, adLayout13);
        AdDispatcher.getInstance().showBanner(this, adLayout14, 0);

    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        versionText = findViewById(R.id.text_version);
        adLayout13 = findViewById(R.id.relative_ad_13);
        adLayout14 = findViewById(R.id.relative_ad_14);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow acts like the back key. Every item, handled or not, still goes on to the
        // superclass, whose result is returned.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}

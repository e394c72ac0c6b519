/*
 * Shows the privacy policy page in a WebView under a toolbar with an up arrow, and fills one
 * banner ad container.
 */
package com.garredor.foo.messenger.like.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {
    private Toolbar toolbar;
    private WebView webView;
    private RelativeLayout adLayout18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_mian);
        // findViews assigns the toolbar, WebView and ad container, so it must come before any of
        // them is used.
        findViews();
        toolbar.setTitle("Privacy Policy");
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The page is fetched over the network each time the screen is created; no WebView
        // settings or client are changed here before loading.
        webView.loadUrl("https://cdn.example/privacy/privacy.html");

        BannerAdManager.getInstance().showBanner(this,adLayout18);

    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        adLayout18 = findViewById(R.id.relative_ad_18);
        webView = findViewById(R.id.webview);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow acts like back; the item still goes on to the superclass, whose result is
        // returned.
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

/*
 * Shows one web page in a WebView with JavaScript on, under a toolbar with an Up arrow and above
 * an ad banner. The page address arrives as the "name" extra of the starting intent.
 */
package com.garredor.foo.messenger.like.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseActivity;

public class WebAppActicity extends BaseActivity {
    private Toolbar toolbar;
    private WebView webView;
    private RelativeLayout adLayout;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_main);
        // Looks up the views, which the next lines need.
        findViews();

        toolbar.setTitle(R.string.app_name);
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Kept in a field so the WebViewClient below can load it again.
        url = intent.getStringExtra("name");
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String requestedUrl) {
                webView.loadUrl(url);
                return true;
            }
        });

        // The banner fills the container found in findViews.
        BannerAdManager.getInstance().showBanner(this, adLayout);
    }

    private void findViews() {
        webView = findViewById(R.id.wb);
        toolbar = findViewById(R.id.toolbar);
        adLayout = findViewById(R.id.relative_ad_3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Up behaves as Back and closes this screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}

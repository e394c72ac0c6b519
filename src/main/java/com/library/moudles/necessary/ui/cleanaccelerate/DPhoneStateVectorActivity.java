/*
 * Shows a status page that is titled by the "type" extra and carries a banner ad and a second ad
 * slot. Both ads are requested once on creation. Each time the screen resumes they are requested
 * again, but only when a stored timestamp is older than the configured interval. Back and up
 * simply close the page.
 */
package com.library.moudles.necessary.ui.cleanaccelerate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

public class DPhoneStateVectorActivity extends BaseAdActivity {

	private Toolbar toolbar;
	private RelativeLayout bannerAdLayout;
	private RelativeLayout nativeAdLayout;
	private ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_state);
		initViews();

		// Both known types set the same purple colour and differ only in title; any other value,
		// including null, leaves the title and background as the layout defines them.
		if ("clean".equals(getIntent().getStringExtra("type"))) {
			toolbar.setTitle(R.string.garbage_cleaning);
			toolbar.setBackgroundColor(Color.parseColor("#6966f5"));
			scrollView.setBackgroundColor(Color.parseColor("#6966f5"));
		} else if ("accelerate".equals(getIntent().getStringExtra("type"))) {
			toolbar.setTitle(R.string.memory_acceleration);
			toolbar.setBackgroundColor(Color.parseColor("#6966f5"));
			scrollView.setBackgroundColor(Color.parseColor("#6966f5"));
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		showBanners();
	}

	/**
	 * An exception from either call is ignored, and if the banner call throws, the second slot is
	 * not requested.
	 */
	private void showBanners() {
		try {
			BannerAdManager.getInstance().showBanner(this, bannerAdLayout);
			AdDispatcher.getInstance().showBanner(this, nativeAdLayout, 0);
		} catch (Exception e) {
		}
	}

	private void initViews() {
		toolbar = findViewById(R.id.toolbar);
		bannerAdLayout = findViewById(R.id.relative_ad_1);
		nativeAdLayout = findViewById(R.id.relative_ad_2);
		scrollView = findViewById(R.id.scrollView);
	}

	@Override
	public void onResume() {
		super.onResume();
		showAdsIfDue();
	}

	private void showAdsIfDue() {
		SharedPreferences preferencesNative = getSharedPreferences("native_ad", Context.MODE_PRIVATE);
		Long lastClickNativeAdTime = preferencesNative.getLong("show_native_ad_time", 0);
		// A stored value of 0 means no timestamp was recorded, so nothing is re-shown; otherwise
		// the elapsed milliseconds must exceed the interval times 1000, so an interval of 30 needs
		// more than 30000 ms.
		if (lastClickNativeAdTime != 0 && System.currentTimeMillis() - lastClickNativeAdTime > Integer.valueOf(AdConfig.getIntervalSeconds()) * 1000) {
			try{
				AdDispatcher.getInstance().showBanner(this, nativeAdLayout, 0);
			}catch (Exception e){}
		}

		SharedPreferences preferencesBanner = getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
		Long lastClickBannerAdTime = preferencesBanner.getLong("show_banner_ad_time", 0);
		// The banner re-show is not wrapped in try, unlike the call above.
		if (lastClickBannerAdTime != 0 && System.currentTimeMillis() - lastClickBannerAdTime > Integer.valueOf(AdConfig.getIntervalSeconds()) * 1000) {
			BannerAdManager.getInstance().showBanner(this, bannerAdLayout);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// No next screen is opened, so this page ends the clean/accelerate flow.
		finish();
	}
}

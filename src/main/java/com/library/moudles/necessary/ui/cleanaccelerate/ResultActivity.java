/*
 * Shows the result of a clean or accelerate run and offers the other task as the next step. The
 * "type" extra sets isCleaning, and isCleaning chooses the title, images, message and the screen
 * that the tile opens. The tile switches between AppAccelerateActivity and AppCleanActivity. Back
 * leads on to DPhoneStateVectorActivity with a matching type. On resume, each ad slot is requested
 * again once its stored timestamp is older than the configured interval.
 */
package com.library.moudles.necessary.ui.cleanaccelerate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

import java.util.Random;

public class ResultActivity extends BaseAdActivity {

	private Toolbar mToolBar;
	private ImageView mSuccessImg;
	private TextView mMessage;
	private TextView tvName;
	private ImageView mImageView;
	private RelativeLayout mCleanLayout;
	
	private RelativeLayout mAdLayout1, nativeAdLayout;
	/**
	 * Set once in onCreate and read again in onBackPressed to choose the type passed on.
	 */
	private boolean isCleaning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accelerate_result);
		findViews();

		String type = getIntent().getStringExtra("type");
		// Only the exact string "accelerate" selects the acceleration result; "clean", null or any
		// other value counts as cleaning.
		if ("accelerate".equals(type)) {
			isCleaning = false;
		} else {
			isCleaning = true;
		}

		Random random = new Random();
		if (isCleaning) {
			mToolBar.setTitle(R.string.garbage_cleaning);
			mSuccessImg.setImageResource(R.drawable.clean_success);
			// nextInt(200) plus 180 gives 180 to 379, so a draw of 20 shows "Cleaning rubbish
			// 200MB".
			int cleanSize = random.nextInt(200) + 180;
			mMessage.setText("Cleaning rubbish " + cleanSize + "MB");
			mImageView.setImageResource(R.drawable.phone_booster);
			tvName.setText(R.string.memory_acceleration);
			// After a clean, the tile offers acceleration, and finish removes this result from the
			// back stack first.
			mCleanLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
					Intent intent = new Intent(ResultActivity.this, AppAccelerateActivity.class);
					startActivity(intent);
				}
			});
		} else {
			mToolBar.setTitle(R.string.memory_acceleration);
			mSuccessImg.setImageResource(R.drawable.acc_success);
			int cleanSize2 = random.nextInt(200) + 180;
			mMessage.setText("Memory Released " + cleanSize2 + "MB");
			mImageView.setImageResource(R.drawable.junk_clean);
			tvName.setText(R.string.garbage_cleaning);
			// After an acceleration, the tile offers cleaning instead.
			mCleanLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
					Intent intent = new Intent(ResultActivity.this, AppCleanActivity.class);
					startActivity(intent);
				}
			});
		}

		// The colour is applied after both branches, so it is the same for either type.
		mToolBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		BannerAdManager.getInstance().showBanner(this, mAdLayout1);
		// The native slot uses the same third argument of 0 that the status page uses.
		AdDispatcher.getInstance().showBanner(this, nativeAdLayout, 0);
	}

	private void findViews() {
		mToolBar = findViewById(R.id.toolbar);
		mSuccessImg = findViewById(R.id.img_success);
		mMessage = findViewById(R.id.text_msg);
		mImageView = findViewById(R.id.img_icon);
		tvName = findViewById(R.id.text_name);
		mCleanLayout = findViewById(R.id.linear_claen);
		mAdLayout1 = findViewById(R.id.relative_ad_24);
		nativeAdLayout = findViewById(R.id.relative_ad_25);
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
		finish();
		Intent intent = new Intent(ResultActivity.this, DPhoneStateVectorActivity.class);
		// The type passed on mirrors isCleaning, so the status page gets the title that matches
		// this result.
		if (isCleaning) {
			intent.putExtra("type", "clean");
		} else {
			intent.putExtra("type", "accelerate");
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences preferencesNative = getSharedPreferences("native_ad", Context.MODE_PRIVATE);
		Long lastClickNativeAdTime = preferencesNative.getLong("show_native_ad_time", 0);
		// The native slot needs strictly more than the interval to pass; at exactly 30000 ms with
		// an interval of 30 it is not requested.
		if (lastClickNativeAdTime != 0 && System.currentTimeMillis() - lastClickNativeAdTime > Integer.valueOf(AdConfig.getIntervalSeconds()) * 1000) {
			try{
				AdDispatcher.getInstance().showBanner(this, nativeAdLayout, 0);
			}catch (Exception ex){}
		}

		SharedPreferences preferencesBanner = getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
		Long lastClickBannerAdTime = preferencesBanner.getLong("show_banner_ad_time", 0);
		// The banner check uses >=, so at exactly the interval the banner is requested while the
		// native slot is not.
		if (lastClickBannerAdTime != 0 && System.currentTimeMillis() - lastClickBannerAdTime >= Integer.valueOf(AdConfig.getIntervalSeconds()) * 1000) {
			BannerAdManager.getInstance().showBanner(this, mAdLayout1);
		}
	}
}

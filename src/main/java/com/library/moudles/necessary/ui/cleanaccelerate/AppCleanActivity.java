/*
 * Plays a garbage-cleaning animation and then hands off to ResultActivity with type "clean". Two
 * ring images turn in opposite directions for four seconds each. Only the counter-clockwise ring's
 * end opens the result screen. On creation it saves an optional "time" extra into shared
 * preferences, shows a banner, and puts a random number in the message text. The back key and the
 * up arrow open the result screen at once.
 */
package com.library.moudles.necessary.ui.cleanaccelerate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ShortcutNotificationHelper;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

import java.util.Random;

public class AppCleanActivity extends BaseAdActivity {

	private Toolbar mToolBar;
	private ImageView mImage1, mImage2;
	private TextView mMessage;
	private RelativeLayout mAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_main_1);
		findViews();

		mToolBar.setTitle(R.string.garbage_cleaning);
		mToolBar.setBackgroundColor(Color.parseColor("#1767d8"));
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String timeStr = getIntent().getStringExtra("time");
		// A null or empty "time" extra leaves the stored preference unchanged, and any other value
		// is saved under file "xq_sp", key "time".
		if (!TextUtils.isEmpty(timeStr)) {
			ShortcutNotificationHelper.savePreference(this, "xq_sp", "time", getIntent().getStringExtra("time"));
		}

		BannerAdManager.getInstance().showBanner(this, mAdLayout);

		RotateAnimation mAnimation = new RotateAnimation(0, 1440, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(4000);
		mAnimation.setFillBefore(false);
		mAnimation.setFillAfter(true);
		// This clockwise ring has no listener, so its end does nothing.
		mImage2.startAnimation(mAnimation);

		// counter-rotating ring; opens the result screen when done
		final RotateAnimation mAnimation1 = new RotateAnimation(0, -1440, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Both rings last 4000 ms, but only this one's listener acts on completion.
		mAnimation1.setDuration(4000);
		mAnimation1.setFillBefore(false);
		mAnimation1.setFillAfter(true);
		mAnimation1.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			// finish comes before the result screen starts, so going back from the result screen
			// skips this animation.
			public void onAnimationEnd(Animation animation) {
				finish();
				Intent intent = new Intent(AppCleanActivity.this, ResultActivity.class);
				intent.putExtra("type", "clean");
				startActivity(intent);

			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		mImage1.startAnimation(mAnimation1);

		Random random = new Random();
		// nextInt(200) returns 0 to 199, so the shown value is 180 to 379; for example, a draw of
		// 57 displays "237".
		int cleanSize = random.nextInt(200) + 180;
		mMessage.setText(cleanSize + "");
	}

	private void findViews() {
		mToolBar = findViewById(R.id.toolbar);
		mImage1 = findViewById(R.id.img_ring_1);
		mImage2 = findViewById(R.id.img_ring_2);
		mMessage = findViewById(R.id.text_msg);
		mAdLayout = findViewById(R.id.relative_ad_38);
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
		// Uses the same exit as the animation's end, so both paths reach the clean result.
		finish();
		Intent intent = new Intent(AppCleanActivity.this, ResultActivity.class);
		intent.putExtra("type", "clean");
		startActivity(intent);
	}
}

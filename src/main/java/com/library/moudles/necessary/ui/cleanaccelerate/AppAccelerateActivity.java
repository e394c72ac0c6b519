/*
 * Plays a memory-acceleration animation and then hands off to ResultActivity with type
 * "accelerate". A ring image spins four full turns in four seconds, and then a rocket image slides
 * 800 pixels upward in 600 ms. When the rocket finishes, the activity closes itself and opens the
 * result screen. The back key and the toolbar's up arrow skip the animation and open the same
 * result screen straight away. A banner ad is placed in mAdLayout while the screen is being
 * created.
 */
package com.library.moudles.necessary.ui.cleanaccelerate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

public class AppAccelerateActivity extends BaseAdActivity {

	private Toolbar mToolBar;
	private ImageView mRingImg, mRocketImg;
	private RelativeLayout mAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accelerate_main);
		// The view fields stay null until findViews runs, so it has to come before any toolbar or
		// animation call.
		findViews();

		mToolBar.setTitle(R.string.memory_acceleration);
		mToolBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		setSupportActionBar(mToolBar);
		// Enabling home-as-up makes the arrow send android.R.id.home to onOptionsItemSelected,
		// which sends it on to onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		BannerAdManager.getInstance().showBanner(this, mAdLayout);

		startAccelerateAnimation();
	}

	private void findViews() {
		mToolBar = findViewById(R.id.toolbar);
		mRingImg = findViewById(R.id.img_ring);
		mRocketImg = findViewById(R.id.img_rocket);
		mAdLayout = findViewById(R.id.relative_ad_23);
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
		// finish comes before startActivity, so going back from the result screen does not return
		// here.
		finish();
		Intent intent = new Intent(AppAccelerateActivity.this, ResultActivity.class);
		intent.putExtra("type", "accelerate");
		startActivity(intent);
	}

	private void startAccelerateAnimation() {
		// rocket ring
		RotateAnimation rotateAnimation = new RotateAnimation(0, 1440, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 1440 degrees is four turns around the image centre (0.5 of its own width and height),
		// which over 4000 ms is 360 degrees per second.
		rotateAnimation.setDuration(4000);
		rotateAnimation.setFillBefore(false);
		// With fillAfter the ring stays at its final angle instead of snapping back.
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			// The rocket starts moving only after the ring stops, so the whole sequence takes
			// about 4.6 seconds.
			public void onAnimationEnd(Animation animation) {
				// rocket leave
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -800);
				// The Y offset runs from 0 to -800 pixels, which is upward, and fillAfter leaves
				// the rocket at the moved position.
				translateAnimation.setDuration(600);
				translateAnimation.setFillBefore(false);
				translateAnimation.setFillAfter(true);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					// Ends the sequence the same way onBackPressed does, closing this screen and
					// opening the accelerate result.
					public void onAnimationEnd(Animation animation) {
						finish();
						Intent intent = new Intent(AppAccelerateActivity.this, ResultActivity.class);
						intent.putExtra("type", "accelerate");
						startActivity(intent);
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				mRocketImg.startAnimation(translateAnimation);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		mRingImg.startAnimation(rotateAnimation);
	}
}

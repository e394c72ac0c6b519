package com.library.moudles.necessary.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.ui.adwall.MyAdWallActivity;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

public class CameraVideoActivity extends BaseAdActivity {

    private RelativeLayout adLayout;
    private ImageView imageView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_1);
        findViews();
        toolbar.setTitle("Photo");
        toolbar.setBackgroundColor(Color.parseColor("#3f51b5"));
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showPhoto();
        showBanner();
    }


    private void showBanner() {
        AdDispatcher.getInstance().showBanner(this, adLayout, 0);
    }


    private void showPhoto() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("path"))) {
            if ("camera".equals(getIntent().getStringExtra("type"))) {
                try {
                    Bitmap mybitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
                    imageView.setImageBitmap(mybitmap);
                } catch (Exception ex) {
                }
            } else if ("video".equals(getIntent().getStringExtra("type"))) {
                imageView.setImageBitmap(VideoThumbnails.getVideoThumbnail(getIntent().getStringExtra("path")));
            }
        }
    }

    private void findViews() {
        adLayout = findViewById(R.id.relative_ad_7);
        imageView = findViewById(R.id.img_1);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        showNativeAdIfDue();
    }

    private void showNativeAdIfDue() {
        SharedPreferences preferences = getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        long adTime = preferences.getLong("show_native_ad_time", 0);
        if (adTime != 0 && System.currentTimeMillis() - adTime > Integer.valueOf(AdConfig.getNativeAdIntervalSeconds()) * 1000) {
            AdDispatcher.getInstance().showBanner(this, adLayout, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.other_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ad_1) {
            startActivity(new Intent(this, MyAdWallActivity.class));
        } else if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}

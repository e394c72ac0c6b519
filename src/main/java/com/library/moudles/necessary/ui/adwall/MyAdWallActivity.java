package com.library.moudles.necessary.ui.adwall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.ui.cleanaccelerate.AppAccelerateActivity;
import com.library.moudles.necessary.ui.cleanaccelerate.AppCleanActivity;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

public class MyAdWallActivity extends BaseAdActivity {

    private RelativeLayout adLayout20, adLayout21, cleanLayout, boosterLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_app_wall);
        findViews();

        toolbar.setTitle("Ad Wall");
        toolbar.setBackgroundColor(Color.parseColor("#3D69FF"));
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showBanners();
        setClickListeners();
    }

    private void showBanners() {
        BannerAdManager.getInstance().showBanner(this, adLayout20);
        AdDispatcher.getInstance().showBanner(this, adLayout21, 0);
    }

    private void setClickListeners() {
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAdWallActivity.this, AppCleanActivity.class);
                startActivity(intent);
            }
        });

        boosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAdWallActivity.this, AppAccelerateActivity.class);
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        adLayout20 = findViewById(R.id.relative_ad_20);
        adLayout21 = findViewById(R.id.relative_ad_21);
        toolbar = findViewById(R.id.toolbar);
        cleanLayout = findViewById(R.id.relative_clean);
        boosterLayout = findViewById(R.id.relative_booster);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

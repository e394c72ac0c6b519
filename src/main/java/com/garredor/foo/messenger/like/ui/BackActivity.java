/*
 * Shows how many times the user's recent chat apps have been launched, and on back sends the user
 * to the home screen. onCreate binds to AppService, and when the connection arrives the callback
 * sums each recent app's click count into totalTimes and writes the total into the text view. The
 * binding is released in onDestroy.
 */
package com.garredor.foo.messenger.like.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.appuse.ChatAppBean;
import com.garredor.foo.messenger.like.base.BaseActivity;
import com.garredor.foo.messenger.like.service.AppService;

import java.util.ArrayList;
import java.util.List;

public class BackActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView timesText;
    /**
     * Running total of click counts; it starts at zero when the activity is created and is only
     * ever added to.
     */
    private long totalTimes = 0;
    private ServiceConnection serviceConnection;
    private List<ChatAppBean> appList = new ArrayList<>();
    private AppService appService;
    private RelativeLayout adLayout10, adLayout11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        initViews();
        toolbar.setTitle(R.string.app_name);
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                appService = ((AppService.AppBinder) service).getService();
                //获取应用程序列表
                appList = appService.getRecentApps();
                // Example: recent apps with click counts 5 and 3 make totalTimes 8, shown as "8";
                // concatenating the empty string turns the long into text.
                for(ChatAppBean appBean:appList){
                    totalTimes = totalTimes + appBean.getClickCount();
                }
                timesText.setText(totalTimes+"");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE starts AppService if it isn't running, so its onCreate (app loading,
        // usage-stats lookup) runs before the connection callback.
        bindService(new Intent(this, AppService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        showBanners();

    }

    private void showBanners() {
        BannerAdManager.getInstance().showBanner(this, adLayout10);
        AdDispatcher.getInstance().showBanner(this, adLayout11, 0);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        timesText = findViewById(R.id.text_times);
        adLayout10 = findViewById(R.id.relative_ad_10);
        adLayout11 = findViewById(R.id.relative_ad_11);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After finishing, a new-task home intent brings up the launcher, so back leaves the app
        // instead of returning to MainActivity.
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceConnection is set in onCreate before binding, so this releases the binding made
        // there.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }
}

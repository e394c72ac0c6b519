/*
 * Shows click statistics for chat apps: a total count, a pie chart and a list with one row per
 * app. It binds to AppService and takes the service's recent-app list. The first update builds the
 * list adapter and the banner; later updates only refresh them. Whatever happens with the service,
 * the screen closes itself and opens MainActivity after a delay, or earlier on Back or Up.
 * onDestroy cancels the delayed task and unbinds the service.
 */
package com.garredor.foo.messenger.like.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.appuse.ChatAppBean;
import com.garredor.foo.messenger.like.base.BaseActivity;
import com.garredor.foo.messenger.like.base.ItemAdapter;
import com.garredor.foo.messenger.like.service.AppService;
import com.garredor.foo.messenger.like.widget.NecessaryPieView;

import java.util.ArrayList;
import java.util.List;

public class Splash2Activity extends BaseActivity {
    private Toolbar toolbar;
    private TextView countText;
    private RecyclerView appsRecycler;
    private RelativeLayout adLayout;
    private NecessaryPieView pieView;    // pie chart of the click counts per app

    /**
     * Starts empty so the helpers below work before the service connects. It is replaced by the
     * service's list, or by a new empty list when the service returns null.
     */
    private List<ChatAppBean> apps = new ArrayList<>();
    /**
     * Sum of all apps' click counts, recomputed on each updateView.
     */
    private long totalClicks;
    private AppService service;
    private ItemAdapter adapter;
    private ServiceConnection serviceConnection;
    private Runnable openMainTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        findViews();
        // Asks AdDispatcher to preload its ads before any banner is shown.
        AdDispatcher.getInstance().preloadAll(this);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Service connection callbacks arrive on the main thread, so the views can be
                // updated directly from here.
                service = ((AppService.AppBinder) iBinder).getService();
                apps = service.getRecentApps();
                if (apps == null) {
                    apps = new ArrayList<>();
                }
                updateView();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // BIND_AUTO_CREATE starts AppService if it is not running. It is unbound
        // in onDestroy.
        bindService(new Intent(this, AppService.class), serviceConnection, BIND_AUTO_CREATE);

        setupToolbar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After 8000 ms this screen closes and opens MainActivity, whether or not the service has
        // connected, unless Back or Up has closed it first (onDestroy drops the task).
        openMainTask = new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(Splash2Activity.this, MainActivity.class);
                startActivity(intent);
            }
        };
        adLayout.postDelayed(openMainTask, 8000);
    }

    /**
     * Looks up the views. It must run before setupToolbar and
     * postDelayed use them.
     */
    private void findViews() {
        pieView = findViewById(R.id.pv_content);
        countText = findViewById(R.id.tv_click_count);
        appsRecycler = findViewById(R.id.rv_click_apps);
        toolbar = findViewById(R.id.toolbar);
        adLayout = findViewById(R.id.relative_ad_12);
    }


    private void updateView() {
        // The total is computed first because both branches display it.
        computeTotalClicks();

        // adapter is null only on the first call; a later connection just refreshes the existing
        // list, pie and count.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            pieView.setParts(getPartValues());
            countText.setText(String.valueOf(totalClicks));
        } else {
            pieView.setParts(getPartValues());

            appsRecycler.setLayoutManager(new LinearLayoutManager(this));
            appsRecycler.setItemAnimator(new DefaultItemAnimator());
            // bindItem reads from the apps field, so each row shows the icon, label and count of
            // the app at its position; a count of 4 shows as "4 x".
            adapter = new ItemAdapter(apps, R.layout.item_app_click) {
                @Override
                public void bindItem(ItemAdapter.ViewHolder viewHolder, int position) {
                    ImageView appIcon = (ImageView) viewHolder.findView(R.id.iv_app);
                    TextView appName = (TextView) viewHolder.findView(R.id.tv_name);
                    TextView appClicks = (TextView) viewHolder.findView(R.id.tv_count);
                    ChatAppBean appInfo = apps.get(position);

                    appIcon.setImageDrawable(appInfo.getIcon());
                    appName.setText(appInfo.getLabel());
                    appClicks.setText(appInfo.getClickCount() + " x");
                }
            };
            appsRecycler.setAdapter(adapter);
            countText.setText(String.valueOf(totalClicks));

            // The banner is set up only once, together with the adapter.
            BannerAdManager.getInstance().showBanner(Splash2Activity.this, adLayout);
        }
    }

    private void computeTotalClicks() {
        totalClicks = 0;
        if (apps != null) {
            for (ChatAppBean info : apps) {
                // For counts 3, 5 and 2 the total is 10.
                totalClicks += info.getClickCount();
            }
        }
    }

    private long[] getPartValues() {
        long[] parts;
        if (apps != null) {
            // There is one part per app in list order, so the pie's segments follow the list's
            // rows. An empty list gives an empty array, which NecessaryPieView.setParts turns into
            // four equal parts.
            parts = new long[apps.size()];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = apps.get(i).getClickCount();
            }
        } else {
            parts = new long[0];
        }
        return parts;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up leaves for MainActivity rather than returning to the previous screen; every menu
            // item is reported as handled.
            case android.R.id.home:
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
        return true;
    }

    //真正实现响应按钮的功能，就在实现该方法的时候通过判断来实现
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as Up and consumes the key, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the delayed task would still open MainActivity after the screen had already
        // been closed.
        adLayout.removeCallbacks(openMainTask);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }
}

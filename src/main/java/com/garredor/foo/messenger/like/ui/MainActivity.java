/*
 * Runs the main screen: a drawer, a toolbar menu and a pager of four fragment tabs, plus a set of
 * background start-up tasks. onCreate builds the views, drawer and tabs, and opens TipsActivity
 * when the usage-stats query comes back empty. initAfterDelay then starts services, posts a
 * one-minute weather page and a six-second permission check on delayHandler, and registers
 * broadcast receivers. Those receivers, the permission result and onResume can each open further
 * screens or ads. onDestroy undoes the handler posts and receiver registrations made during
 * start-up.
 */
package com.garredor.foo.messenger.like.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ShortcutNotificationHelper;
import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.keepalive.KeepAliveService;
import com.library.moudles.necessary.ui.adwall.MyAdWallActivity;
import com.library.moudles.necessary.ui.camera.VideoThumbnails;
import com.library.moudles.necessary.ui.cleanaccelerate.AppAccelerateActivity;
import com.library.moudles.necessary.ui.custombattery.PowerEventReceiver;
import com.library.moudles.necessary.ui.weather.IWeatherActivity;
import com.library.moudles.necessary.ui.weather.WeatherManager;
import com.library.moudles.necessary.ui.wifi.WifiReceiver;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseActivity;
import com.garredor.foo.messenger.like.fragment.AppListFragment;
import com.garredor.foo.messenger.like.fragment.SmsFragment;
import com.garredor.foo.messenger.like.fragment.SocialListFragment;
import com.garredor.foo.messenger.like.fragment.StatisticFragment;
import com.garredor.foo.messenger.like.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Collects the permissions found missing when the delayed check runs; it becomes the array
     * passed to requestPermissions.
     */
    private List<String> deniedPermissions = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's own
     * request.
     */
    private final static int PERMISSIONS_REQUEST_CODE = 292;
    /**
     * Checked one by one on API 23 and above; among these, only fine location decides whether
     * weather loading starts after the user answers.
     */
    private final static String[] requiredPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NavigationView navigationView;
    private TabPagerAdapter pagerAdapter;
    private WifiReceiver wifiReceiver;
    private PowerEventReceiver batteryReceiver;
    private UsageStatsManager usageStatsManager;
    // Runs the delayed start-up steps; onDestroy drops those still waiting.
    private Handler delayHandler = new Handler();
    /**
     * 自定义系统事件广播接收器
     */
    private BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Only the two actions added in registerReceivers arrive here, so any other action
            // falls through both branches.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                // The float cast keeps the ratio from truncating: level 15 of scale 100 gives
                // 0.15, so 15 percent, which is at or below 20 and opens AppAccelerateActivity.
                // Integer division would give 0 for every level below the scale.
                int percentage = (int) (((float) level / scale) * 100);
                if (percentage <= 20) {
                    Intent lowBatteryIntent = new Intent(MainActivity.this, AppAccelerateActivity.class);
                    startActivity(lowBatteryIntent);
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // 每隔一刻钟打开天气页面
                Calendar calendar = Calendar.getInstance();
                // TIME_TICK comes once a minute, so the minute test passes on one tick per quarter
                // hour; the page also needs non-empty cached weather JSON.
                int minute = calendar.get(Calendar.MINUTE);
                if ((minute == 0 || minute == 15 ||  minute == 30 || minute == 45)
                            && !TextUtils.isEmpty(WeatherManager.getInstance().getWeatherJson(MainActivity.this))) {
                    Intent weatherIntent = new Intent(MainActivity.this, IWeatherActivity.class);
                    startActivity(weatherIntent);
                }
            }
        }
    };

    /**
     * UsageStatsManager, queried in onCreate through queryRecentUsageStats, exists from API 21 on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        setupDrawer();
        setupTabs();
        // An empty result, which the platform returns when usage access hasn't been granted, sends
        // the user to TipsActivity; start-up continues either way.
        if (queryRecentUsageStats().isEmpty()) {
            Intent intent = new Intent(this, TipsActivity.class);
            startActivity(intent);
        }
        initAfterDelay();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        viewPager = findViewById(R.id.vp_content);
        tabLayout = findViewById(R.id.tl_title);
    }

    private void setupDrawer() {
        setupToolbar(toolbar);
        toolbar.setTitle(R.string.app_name);
        // Header view 0 holds the version label; the drawer menu items are handled by the listener
        // set below.
        View headerView = navigationView.getHeaderView(0);
        TextView versionText = headerView.findViewById(R.id.text_version);
        versionText.setText(NotificationHelper.getAppVersion(this));
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's drawer button to the drawer, and syncState makes its icon
        // match the drawer's current open or closed state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // A null tint shows the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        // Select settings by default
        navigationView.setCheckedItem(R.id.nav_settings);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_settings:
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        break;
                    case R.id.nav_privacy:
                        Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_about:
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                    default:
                        break;
                }
                // Every pick, unknown ones included, closes the drawer and returns true, so the
                // item is shown as selected.
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for every item, so the superclass never sees a menu selection;
        // android.R.id.home opens the drawer from the left.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.ad:
                startActivity(new Intent(this, MyAdWallActivity.class));
                break;
            default:
                break;
        }
        return true;
    }

    private void setupTabs() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //手动设置icon
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        // Tab indexes follow the fragment order in TabPagerAdapter. A missing tab, for instance if
        // getCount returned fewer than four, throws here and aborts onCreate.
        if (tab0 != null) {
            tab0.setIcon(R.drawable.chat_before);
        } else {
            throw new NullPointerException("tab0");
        }
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab1 != null) {
            tab1.setIcon(R.drawable.rj);
        } else {
            throw new NullPointerException("tab1");
        }
        TabLayout.Tab tab2 = tabLayout.getTabAt(2);
        if (tab2 != null) {
            tab2.setIcon(R.drawable.scale_before);
        } else {
            throw new NullPointerException("tab2");
        }
        TabLayout.Tab tab3 = tabLayout.getTabAt(3);
        if (tab3 != null) {
            tab3.setIcon(R.drawable.message_before);
        } else {
            throw new NullPointerException("tab3");
        }

    }

    /**
     * Serves a fixed array of four fragments created together in the constructor. pageCount must
     * equal the array length, since getItem indexes the array directly and any position past its
     * end throws.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private int pageCount = 4;
        private Fragment[] fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new Fragment[]{
                    new AppListFragment(),
                    new SocialListFragment(),
                    new StatisticFragment(),
                    new SmsFragment()
            };
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the drawer open only closes it; otherwise BackActivity opens on top. Returning
        // true in both cases keeps default back handling from finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                startActivity(new Intent(this, BackActivity.class));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //  得到过去一整年的使用统计情况，根据应用包名即可获得使用频率
   private List<UsageStats> queryRecentUsageStats() {
        // Fetches the manager on each call and stores it in the field, which nothing else assigns.
        usageStatsManager = obtainUsageStatsManager();
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        long fromTime = calendar.getTimeInMillis();
        // Daily buckets over the last calendar year; onCreate uses only whether the list is empty.
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, fromTime, now);
    }

    private UsageStatsManager obtainUsageStatsManager() {
        return (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only after creation.
        showInterstitialAdIfDue();
    }

    // Interstitial Ad.
    private void showInterstitialAdIfDue() {
        SharedPreferences sharedPreferences = getSharedPreferences("interstitialAd",
                Context.MODE_PRIVATE);
        Long prefTime = sharedPreferences.getLong("show_time", 0);
        // No stored time (the default 0) means no ad. Example: a stored 1,000,000 ms and a current
        // 1,020,000 ms give dur 20,000, which is at least 16,000, so the interstitial is shown.
        if (prefTime == 0) {
            return;
        }
        long currTime = System.currentTimeMillis();
        long dur = currTime - prefTime;
        if (dur >= 16 * 1000) {
            AdDispatcher.getInstance().showInterstitialAt(MainActivity.this, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacksAndMessages(null);
        // wifiReceiver stays null below API 24, so it is unregistered only where registerReceivers
        // created it.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        // 注销自定义系统事件广播接收者
        if (systemEventReceiver != null) {
            // unregisterReceiver throws for a receiver that was never registered, so this relies
            // on registerReceivers having run during onCreate.
            unregisterReceiver(systemEventReceiver);
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Starts services, schedules delayed tasks and registers receivers
     */
    private void initAfterDelay() {
        // Keep alive.
        startService(new Intent(this, KeepAliveService.class));
        // shortcut
        ShortcutNotificationHelper.createShortcut(this, R.drawable.icons);
        // notification
        NotificationHelper.showNotification(this);

        // Weather
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one minute (60000 ms) after onCreate unless onDestroy cancels it first; the
                // weather page opens only when cached weather JSON exists.
                if (!TextUtils.isEmpty(WeatherManager.getInstance().getWeatherJson(MainActivity.this))) {
                    Intent weatherIntent = new Intent(MainActivity.this, IWeatherActivity.class);
                    startActivity(weatherIntent);
                }
            }
        }, 60000L);

        // permission
        requestPermissionsDelayed();
        // register receiver
        registerReceivers();
    }

    private void registerReceivers() {
        // notification wifi receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only on API 24 and above: from then on the platform no longer delivers
            // CONNECTIVITY_ACTION to manifest-declared receivers, so it has to be registered at
            // runtime.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            wifiReceiver = new WifiReceiver();
            registerReceiver(wifiReceiver, filter);
        }

        //notification charge state change receiver
        try {
            // A failure here is swallowed, so VideoThumbnails.startWatching and the system-event
            // registration below still run.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            batteryReceiver = new PowerEventReceiver();
            registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
        }
        VideoThumbnails.startWatching(MainActivity.this);

        //自定义系统通知
        IntentFilter customFilters = new IntentFilter();
        // TIME_TICK reaches only receivers registered in code, not ones declared in the manifest,
        // so systemEventReceiver is registered here and lasts as long as this activity.
        customFilters.addAction(Intent.ACTION_BATTERY_CHANGED);
        customFilters.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(systemEventReceiver, customFilters);
    }

    /**
     * Request permissions asynchronously
     */
    private void requestPermissionsDelayed() {
        // Fires six seconds (6000 ms) after onCreate, unless onDestroy cancels it first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runtime permission checks exist only from API 23; below that, permissions were
                // granted at install, so the weather path runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // check required permissions
                    for (String permission : requiredPermissions) {
                        // check
                        int permissionCheck = ActivityCompat.checkSelfPermission(
                                MainActivity.this, permission);
                        // add to missing permissions
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }

                    // request permissions
                    if (deniedPermissions.size() > 0) {
                        // The weather start then waits for onRequestPermissionsResult. With
                        // nothing missing, weather loads at once from the cached city or, on first
                        // run, from a location request.
                        ActivityCompat.requestPermissions(MainActivity.this,
                                deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                PERMISSIONS_REQUEST_CODE);
                    } else {
                        // weather
                        if (WeatherManager.getInstance().hasCachedCity(MainActivity.this)) {
                            WeatherManager.getInstance().fetchWeather(MainActivity.this,
                                    WeatherManager.getInstance().getCachedCity(MainActivity.this));
                        } else {
                            // first time.
                            WeatherManager.getInstance().requestLocation(MainActivity.this);
                        }
                    }
                } else {
                    // weather
                    if (WeatherManager.getInstance().hasCachedCity(MainActivity.this)) {
                        WeatherManager.getInstance().fetchWeather(MainActivity.this,
                                WeatherManager.getInstance().getCachedCity(MainActivity.this));
                    } else {
                        // first time.
                        WeatherManager.getInstance().requestLocation(MainActivity.this);
                    }
                }
            }
        }, 6000L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null) return;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // Weather loading starts if fine location was granted, whatever happened to the
                // other permissions, and is skipped otherwise.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // weather
                    if (WeatherManager.getInstance().hasCachedCity(MainActivity.this)) {
                        WeatherManager.getInstance().fetchWeather(MainActivity.this,
                                WeatherManager.getInstance().getCachedCity(MainActivity.this));
                    } else {
                        // first time.
                        WeatherManager.getInstance().requestLocation(MainActivity.this);
                    }
                }
                break;
        }
    }

}

/*
 * Exercises MainActivity's side effects end to end in the Robolectric host. It covers the tips
 * screen when usage stats are missing; the keep-alive service, shortcut broadcast and ongoing
 * notification; the drawer items and Settings switches; the ad wall and Back handling; the sites,
 * SMS and battery paths; and the delayed permission request followed by a weather fetch. setUp
 * binds a fresh AppService for every test. startMain builds the activity, idles and clears what it
 * started, so nextStarted only sees starts the test itself causes. SmsProvider stands in for the
 * system SMS provider, and a WeatherStubServer answers the weather request.
 */
package com.garredor.foo.messenger.like.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.TestApps;
import com.garredor.foo.messenger.like.notification.NotificationHelper;
import com.library.moudles.necessary.backstage.keepalive.KeepAliveService;
import com.library.moudles.necessary.stubs.weather.WeatherStubServer;
import com.library.moudles.necessary.ui.adwall.MyAdWallActivity;
import com.library.moudles.necessary.ui.cleanaccelerate.AppAccelerateActivity;
import com.library.moudles.necessary.ui.weather.WeatherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.net.BindException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApps.bindAppService();
    }

    @Test
    public void onCreateOpensTipsOnlyWithoutUsageStatsAndStartsItsServices() throws Exception {
        // No usage stats exist yet, so creating the screen must start TipsActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tips = shadowOf(main).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        TipsActivity tipsActivity = Robolectric.buildActivity(TipsActivity.class, tips).setup().get();
        tipsActivity.findViewById(R.id.btn_open_settings).performClick();
        // The tips button leads to the usage access settings page.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(tipsActivity).getNextStartedActivity().getAction());

        // onCreate also starts KeepAliveService. The service is then created on its own to check
        // its start mode.
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), keepAlive.getComponent().getClassName());
        KeepAliveService service = Robolectric.setupService(KeepAliveService.class);
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(keepAlive, 0, 1));
        boolean shortcut = false;
        // Any broadcast with the launcher's install-shortcut action counts, and |= keeps the hit
        // once found.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction());
        }
        assertTrue(shortcut);

        // The notification's tap opens MainActivity.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(233);
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the RemoteViews gives real views whose click fires the notification's pending
        // intent.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        content.findViewById(R.id.relative_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With usage stats, no tips.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.whatsapp")
                        .setFirstTimeStamp(System.currentTimeMillis() - 3600000L)
                        .setLastTimeStamp(System.currentTimeMillis()).build());
        // Clears earlier starts so the null check below sees only what the second activity
        // started.
        shadowOf(app).clearNextStartedActivities();
        // Usage stats now exist for a chat package, so no tips screen should open.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void drawerOpensSettingsPrivacyAboutAndSettingsKeepTheirSwitches() {
        MainActivity main = startMain();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        TextView header = (TextView) nav.getHeaderView(0).findViewById(R.id.text_version);
        assertEquals("v1.0", header.getText().toString());

        // Runs the item as a tap would, through the view's item-selected listener.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent settingsIntent = nextStarted(main, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        // Both switches start on.
        assertTrue(switchOf(settings, R.id.switch_notification).isChecked());
        assertTrue(switchOf(settings, R.id.switch_screen).isChecked());
        switchOf(settings, R.id.switch_notification).performClick();
        // Rebuilding from the same intent shows the value was saved, not just toggled in the view.
        // Each click flips only its own switch.
        settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertFalse(switchOf(settings, R.id.switch_notification).isChecked());
        assertTrue(switchOf(settings, R.id.switch_screen).isChecked());
        switchOf(settings, R.id.switch_screen).performClick();
        settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertFalse(switchOf(settings, R.id.switch_notification).isChecked());
        assertFalse(switchOf(settings, R.id.switch_screen).isChecked());

        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                nextStarted(main, PrivacyActivity.class)).setup().get();
        // The privacy screen loads its page into the WebView on creation.
        assertEquals("https://cdn.example/privacy/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());

        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                nextStarted(main, AboutActivity.class)).setup().get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void adItemOpensAdWallAndBackClosesDrawerElseOpensBackActivity() {
        MainActivity main = startMain();
        // true means the menu handled the ad item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.ad));
        nextStarted(main, MyAdWallActivity.class);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Home opens the drawer here rather than going back.
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Without settling, the drawer would still be mid-slide and isDrawerOpen would not yet
        // report the end state.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, Back only closes it and starts nothing.
        pressBack(main);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(main).getNextStartedActivity());
        // With the drawer closed, Back starts BackActivity.
        pressBack(main);
        nextStarted(main, BackActivity.class);
    }

    @Test
    public void sitesTabOpensTappedSiteAndLinksReloadIt() {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) main.findViewById(R.id.gv);
        assertEquals(48, grid.getAdapter().getCount());
        // getView builds position 8's cell directly, so its label is checked without a laid-out
        // grid.
        View cell = grid.getAdapter().getView(8, null, grid);
        assertEquals("Gmail", ((TextView) cell.findViewById(R.id.tv)).getText().toString());
        // performItemClick takes the view, position and id; here the position and id are both 8.
        grid.performItemClick(cell, 8, 8);
        Intent site = nextStarted(main, WebAppActicity.class);
        // The site's address travels in the "name" extra.
        assertEquals("https://mail.google.com/mail/u/0/", site.getStringExtra("name"));

        WebAppActicity web = Robolectric.buildActivity(WebAppActicity.class, site).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.wb);
        assertEquals("https://mail.google.com/mail/u/0/", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebView linkView = new WebView(web);
        // A link tap is consumed: the client returns true and loads the site's own address into
        // that view instead of the link.
        assertTrue(client.shouldOverrideUrlLoading(linkView, "https://example.com/elsewhere"));
        assertEquals("https://mail.google.com/mail/u/0/", shadowOf(linkView).getLastLoadedUrl());
    }

    @Test
    public void smsTabListsInboxNewestFirstAndIsEmptyWithoutProviderOrPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // The permission is granted but no provider is registered for "sms", so the list is empty.
        assertEquals(0, smsList(startMain()).getAdapter().getItemCount());

        SmsProvider provider = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        provider.add("inbox", "+100", "older", 1000000000000L);
        provider.add("inbox", "+200", "newest", 1600000000000L);
        provider.add("inbox", "+300", "middle", 1300000000000L);
        // A sent message, which the inbox list must leave out.
        provider.add("sent", "+400", "sent by me", 1700000000000L);
        RecyclerView list = smsList(startMain());
        // Three inbox rows; the sent one is excluded.
        assertEquals(3, list.getAdapter().getItemCount());
        // Newest first by date: 1600000000000 > 1300000000000 > 1000000000000.
        String[] order = {"+200", "+300", "+100"};
        for (int i = 0; i < order.length; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            assertEquals(order[i], ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        }
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("newest", ((TextView) first.findViewById(R.id.tv_body)).getText().toString());
        // The time text must match the app's own formatter for the same value.
        assertEquals(NotificationHelper.formatTime(1600000000000L),
                ((TextView) first.findViewById(R.id.tv_time)).getText().toString());

        // With the permission denied again, the list is empty even though the provider still holds
        // messages.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        assertEquals(0, smsList(startMain()).getAdapter().getItemCount());
    }

    @Test
    public void batteryAtFifteenPercentOpensBoosterAndAtEightyDoesNot() {
        MainActivity main = startMain();
        // level/scale = 15/100 = 15%, low enough to open the booster screen.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(main, AppAccelerateActivity.class);
        // 80% is above that cutoff, so nothing starts.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsRequestedAfterSixSecondsAndLocationGrantFetchesWeather() throws Exception {
        MainActivity main = startMain();
        // Five seconds in, nothing has been requested yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(main).getLastRequestedPermission());
        // The sixth second triggers one request for six permissions, with fine location last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(6, asked.length);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[5]);
        // Reused so the replies below match the request just made.
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;

        // Seeds the cached city the weather request is expected to use; the stub's answer must
        // then contain it.
        app.getSharedPreferences("weather", Context.MODE_PRIVATE).edit().putString("city", "London").commit();
        WeatherStubServer server = startWeatherServer();
        try {
            int[] denied = {PackageManager.PERMISSION_DENIED};
            // A denied location reply must fetch nothing, so after a second the cache is still
            // empty.
            main.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, denied);
            Thread.sleep(1000);
            assertEquals("", WeatherManager.getInstance().getWeatherJson(main));

            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            int[] granted = {PackageManager.PERMISSION_GRANTED};
            // The fetch runs on a worker thread, so the cache is polled every 50 ms for up to 100
            // × 50 = 5000 ms.
            main.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, granted);
            String json = "";
            for (int i = 0; i < 100 && json.isEmpty(); i++) {
                Thread.sleep(50);
                json = WeatherManager.getInstance().getWeatherJson(main);
            }
            // The JSON itself is the failure message, showing what was cached.
            assertTrue(json, json.contains("\"city\":\"London\""));
        } finally {
            // Stops the server even when an assertion fails, freeing the port for later runs.
            server.stop();
        }
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the tips screen and any other start from onCreate, so each test reads only its own
        // starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static Intent nextStarted(MainActivity main, Class<?> screen) {
        // Idles first so that a start posted to the main looper has happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The screen's name labels the failure when nothing was started.
        assertNotNull(screen.getName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static SwitchCompat switchOf(SettingsActivity settings, int id) {
        return (SwitchCompat) settings.findViewById(id);
    }

    /** The key reaches onKeyDown on a device in touch mode; the host focuses a tab, so call it. */
    private static void pressBack(MainActivity main) {
        // true means the key was consumed.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** The host draws no frames, so the drawer's slide is stepped by hand as each frame would. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms, about one second of frames, each followed by the scroll step a drawn
        // frame would run.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static RecyclerView smsList(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) main.findViewById(R.id.rv_sms);
    }

    /** Another build may hold the port for a moment: wait for it. */
    private static WeatherStubServer startWeatherServer() throws Exception {
        // Up to 61 tries 500 ms apart, about 30 s in all, before the BindException is rethrown.
        for (int i = 0; ; i++) {
            WeatherStubServer server = new WeatherStubServer(WeatherStubServer.DEFAULT_PORT);
            try {
                server.start();
                return server;
            } catch (BindException e) {
                if (i == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The system's SMS provider: one table per folder (content://sms/inbox, ...). */
    public static class SmsProvider extends TestApps.QueryProvider {
        /**
         * An in-memory database, created anew with each provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // One table per folder, named as the URI's last segment.
            db.execSQL("CREATE TABLE inbox (address TEXT, body TEXT, date INTEGER)");
            db.execSQL("CREATE TABLE sent (address TEXT, body TEXT, date INTEGER)");
            return true;
        }

        /**
         * Writes a row straight into a folder's table, bypassing the provider's insert, which does
         * nothing.
         */
        void add(String folder, String address, String body, long date) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            values.put("date", date);
            db.insert(folder, null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

    }
}

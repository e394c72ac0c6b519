/*
 * Exercises the library's utility screens, broadcast receivers and media watcher under Robolectric
 * by starting activities, sending broadcasts and reading back which activity intent comes next.
 * Setup empties the banner and native ad queues and the media rows, because those are static lists
 * shared across tests. Most checks go through next(), which takes the next started intent off the
 * application shadow and matches its class and optional type extra. start() then builds that
 * screen from the intent, so a test can follow a chain of screens. A content provider registered
 * under the media authority serves image rows to the photo tests.
 */
package com.library.moudles.necessary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.graphics.drawable.DrawerArrowToggleDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garredor.foo.messenger.like.TestApps;
import com.garredor.foo.messenger.like.ui.MainActivity;
import com.library.moudles.necessary.backstage.ShortcutNotificationHelper;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.backstage.ads.BannerAdManager2;
import com.library.moudles.necessary.backstage.ads.NativeAdManager;
import com.library.moudles.necessary.backstage.ads.NativeAdManager2;
import com.library.moudles.necessary.backstage.keepalive.KeepAliveService;
import com.library.moudles.necessary.ui.adwall.MyAdWallActivity;
import com.library.moudles.necessary.ui.back.BackActivity;
import com.library.moudles.necessary.ui.camera.CameraVideoActivity;
import com.library.moudles.necessary.ui.camera.VideoThumbnails;
import com.library.moudles.necessary.ui.cleanaccelerate.AppAccelerateActivity;
import com.library.moudles.necessary.ui.cleanaccelerate.AppCleanActivity;
import com.library.moudles.necessary.ui.cleanaccelerate.DPhoneStateVectorActivity;
import com.library.moudles.necessary.ui.cleanaccelerate.ResultActivity;
import com.library.moudles.necessary.ui.custombattery.CustomBatteryActivity;
import com.library.moudles.necessary.ui.custombattery.CustomBatteryView;
import com.library.moudles.necessary.ui.custombattery.PowerEventReceiver;
import com.library.moudles.necessary.ui.wifi.WifiActivity;
import com.library.moudles.necessary.ui.wifi.WifiReceiver;
import com.libs.libs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * The provider treats a query on exactly this URI as the newer-than-id form, and any other URI
     * as a single item.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BannerAdManager.getInstance().preloadedBanners.clear();
        BannerAdManager.getInstance().cachedBanners.clear();
        BannerAdManager2.getInstance().pendingBanners.clear();
        BannerAdManager2.getInstance().readyBanners.clear();
        NativeAdManager.getInstance().primaryAds.clear();
        NativeAdManager.getInstance().secondaryAds.clear();
        NativeAdManager2.getInstance().preloadedNatives.clear();
        NativeAdManager2.getInstance().cachedNatives.clear();
        MediaProvider.rows.clear();
    }

    @Test
    public void cleanRunsToResultWhoseTileBoostsAndBackShowsCleanState() {
        // The time extra is expected to be saved under xq_sp, which is checked below.
        Intent start = new Intent(app, AppCleanActivity.class).putExtra("time", "12345");
        AppCleanActivity clean = Robolectric.buildActivity(AppCleanActivity.class, start).create().get();
        // The clean screen must not move on before four seconds of looper time, and starting the
        // next screen finishes it.
        assertTrue(millisUntilAScreenStarts() >= 4000);
        assertTrue(clean.isFinishing());
        // The size text must parse as an integer from 180 to 379.
        int size = Integer.parseInt(text(clean, R.id.text_msg));
        assertTrue(size >= 180 && size < 380);
        assertNotNull(clean.findViewById(R.id.img_ring_1).getAnimation());
        assertNotNull(clean.findViewById(R.id.img_ring_2).getAnimation());
        assertEquals("12345", ShortcutNotificationHelper.loadPreference(app, "xq_sp", "time", "0"));
        // The result screen is built from the intent the clean screen started, and its tile leads
        // to the boost screen.
        ResultActivity result = start(next(ResultActivity.class, "clean"));
        result.findViewById(R.id.linear_claen).performClick();
        next(AppAccelerateActivity.class, null);

        // On a fresh result screen, back opens the state screen, whose toolbar title must be the
        // garbage_cleaning string.
        result = start(new Intent(app, ResultActivity.class).putExtra("type", "clean"));
        result.onBackPressed();
        DPhoneStateVectorActivity state = start(next(DPhoneStateVectorActivity.class, "clean"));
        assertEquals(app.getString(R.string.garbage_cleaning),
                ((Toolbar) state.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void boostRingThenRocketThenResultWhoseTileCleans() {
        AppAccelerateActivity boost = Robolectric.buildActivity(AppAccelerateActivity.class).create().get();
        // Boost runs a ring and then a rocket animation, and must use at least 4.6 seconds of
        // looper time before the result screen starts.
        assertTrue(millisUntilAScreenStarts() >= 4600);
        assertTrue(boost.isFinishing());
        assertNotNull(boost.findViewById(R.id.img_ring).getAnimation());
        assertNotNull(boost.findViewById(R.id.img_rocket).getAnimation());
        ResultActivity result = start(next(ResultActivity.class, "accelerate"));
        result.findViewById(R.id.linear_claen).performClick();
        next(AppCleanActivity.class, null);
    }

    @Test
    public void backOnCleanAndUpOnBoostOpenTheirResults() {
        // Leaving either screen early still opens its result: back on the clean screen, the home
        // menu item on the boost screen.
        AppCleanActivity clean = Robolectric.buildActivity(AppCleanActivity.class).create().get();
        clean.onBackPressed();
        next(ResultActivity.class, "clean");
        AppAccelerateActivity boost = Robolectric.buildActivity(AppAccelerateActivity.class).create().get();
        shadowOf(boost).clickMenuItem(android.R.id.home);
        assertTrue(boost.isFinishing());
        next(ResultActivity.class, "accelerate");
    }

    @Test
    public void batteryScreenFillsFromStickyBroadcast() {
        // Sent as sticky, so the receiver the battery screen registers gets it immediately on
        // registration.
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
        CustomBatteryActivity screen = Robolectric.buildActivity(CustomBatteryActivity.class).setup().get();
        idle();
        assertEquals("57%", text(screen, R.id.text_electricity));
        // At 57% discharging the time text reads 6h 8min. The level maps to 5700 in the clip
        // drawable's 0 to 10000 range, that is, percent times 100.
        assertEquals("6h 8min", text(screen, R.id.text_need_time));
        assertEquals(View.GONE, screen.findViewById(R.id.text_1).getVisibility());
        assertEquals(5700, batteryView(screen).clipDrawable.getLevel());
    }

    @Test
    public void batteryStatesAndLowThreshold() throws InterruptedException {
        CustomBatteryActivity screen = Robolectric.buildActivity(CustomBatteryActivity.class).setup().get();
        CustomBatteryView view = batteryView(screen);
        TextView status = (TextView) screen.findViewById(R.id.text_1);

        // Charging starts an animation that moves the clip level. The loop sets the level to 7777,
        // then sleeps and idles in turn for up to two seconds until it changes, which proves the
        // ticks run.
        sendBattery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("Charging", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        view.clipDrawable.setLevel(7777);
        for (int i = 0; i < 100 && view.clipDrawable.getLevel() == 7777; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotEquals(7777, view.clipDrawable.getLevel());

        // Ticks of the charging animation queued behind the broadcast must not undo the full level.
        app.sendBroadcast(battery(95, BatteryManager.BATTERY_STATUS_FULL));
        // The short sleep lets pending animation ticks come due, so the idle runs them after the
        // full broadcast, and the level must still read 10000.
        Thread.sleep(50);
        idle();
        assertEquals("Already Full", status.getText().toString());
        assertEquals(10000, view.clipDrawable.getLevel());

        // Discharging at 15% shows the low-battery text and 1h 34min. At 21% the status is hidden
        // and at 20% it is shown, so 20 still counts as low and 21 does not.
        sendBattery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("Low battery", status.getText().toString());
        assertEquals(1500, view.clipDrawable.getLevel());
        assertEquals("1h 34min", text(screen, R.id.text_need_time));
        sendBattery(21, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(View.GONE, status.getVisibility());
        sendBattery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void powerEventsOpenBatteryAndBoostThrottledAndCleanNotification() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered directly with the application so the broadcasts below reach it.
        app.registerReceiver(new PowerEventReceiver(), filter);

        // Both plugging in and unplugging open the battery screen.
        broadcast(Intent.ACTION_POWER_CONNECTED);
        next(CustomBatteryActivity.class, null);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        next(CustomBatteryActivity.class, null);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the clean time 29 minutes back, screen-on opens the booster without posting a
        // notification. A second screen-on right after starts nothing, which is the boost
        // throttle.
        ShortcutNotificationHelper.savePreference(app, "xq_sp", "time", (System.currentTimeMillis() - 29 * 60 * 1000) + "");
        broadcast(Intent.ACTION_SCREEN_ON);
        next(AppAccelerateActivity.class, null);
        assertEquals(0, shadowOf(nm).size());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A boost time 31 seconds back lets screen-on boost again. A clean time 31 minutes back
        // causes the cleaning notification to be posted, so the threshold lies between 29 and 31
        // minutes.
        app.getSharedPreferences("version", 0).edit()
                .putLong("MemoryBoostTime", System.currentTimeMillis() - 31 * 1000).commit();
        ShortcutNotificationHelper.savePreference(app, "xq_sp", "time", (System.currentTimeMillis() - 31 * 60 * 1000) + "");
        broadcast(Intent.ACTION_SCREEN_ON);
        next(AppAccelerateActivity.class, null);
        Notification notification = shadowOf(nm).getNotification(233);
        // The notification's remote views are inflated into a real view so the clean button's
        // click can be fired. The cleaner it opens must carry a time extra.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        content.findViewById(R.id.btn_clean).performClick();
        idle();
        Intent clean = next(AppCleanActivity.class, null);
        assertNotNull(clean.getStringExtra("time"));
    }

    @Test
    public void wifiReceiverOpensWifiOnConnectAndThrottlesRssi() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        app.registerReceiver(new WifiReceiver(), filter);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Connected Wi-Fi and connected mobile each open the Wi-Fi screen, while disconnected
        // Wi-Fi and no network open nothing.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        next(WifiActivity.class, null);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        next(WifiActivity.class, null);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The first signal-strength change opens the screen and a second right after does not.
        // Backdating the stored start time by just over fifteen minutes lets the next one through.
        broadcast(WifiManager.RSSI_CHANGED_ACTION);
        next(WifiActivity.class, null);
        broadcast(WifiManager.RSSI_CHANGED_ACTION);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.getSharedPreferences("start_wifi", 0).edit()
                .putLong("start_time", System.currentTimeMillis() - 15 * 60 * 1000 - 1000).commit();
        broadcast(WifiManager.RSSI_CHANGED_ACTION);
        next(WifiActivity.class, null);
    }

    @Test
    public void wifiScreenShowsSsidAndSpeedEverySecond() throws InterruptedException {
        // The screen is expected to show the SSID wrapped in double quotes.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ActivityController<WifiActivity> screen = Robolectric.buildActivity(WifiActivity.class).setup();
        WifiActivity wifi = screen.get();
        assertEquals("\"HomeNet\"", text(wifi, R.id.text_name));
        // The speed text fills in from a repeating tick; the loop waits up to three seconds for
        // the first one.
        for (int i = 0; i < 60 && text(wifi, R.id.text_speed).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(text(wifi, R.id.text_speed).endsWith(" kb/s"));

        // Once the screen is gone, the ticks stop.
        screen.pause().stop().destroy();
        idle();
        ((TextView) wifi.findViewById(R.id.text_speed)).setText("");
        // After the text is blanked, 1.5 seconds covers more than one one-second tick, so text
        // written back would mean the ticks outlived the screen.
        Thread.sleep(1500);
        idle();
        assertEquals("", text(wifi, R.id.text_speed));
    }

    @Test
    public void photoReceiverOpensBoosterCleanerAndPhotoScreen() throws Exception {
        // The receiver is found through the manifest. An added package opens the booster and
        // starts the keep-alive service; a removed one opens the cleaner.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x")));
        next(AppAccelerateActivity.class, null);
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.x")));
        next(AppCleanActivity.class, null);

        // A new-picture broadcast for image 7. Without storage read permission the photo screen
        // opens with an empty path; once permission is granted, the path comes from the provider's
        // _data column.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.rows.add(new Object[]{7L, "/sdcard/DCIM/p7.jpg"});
        Intent picture = new Intent("android.hardware.action.NEW_PICTURE")
                .setDataAndType(Uri.withAppendedPath(IMAGES, "7"), "image/jpeg");
        deliver(picture);
        assertEquals("", next(CameraVideoActivity.class, "camera").getStringExtra("path"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        deliver(picture);
        assertEquals("/sdcard/DCIM/p7.jpg", next(CameraVideoActivity.class, "camera").getStringExtra("path"));
    }

    @Test
    public void photoWatcherOpensNewPhotoOnceAndScreenShowsIt() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.rows.add(new Object[]{1L, "/sdcard/DCIM/old.jpg"});
        // The watcher starts while only row 1 exists. A real 3 by 2 pixel PNG is then written so
        // the photo screen can decode it later.
        VideoThumbnails.startWatching(app);
        File photo = new File(app.getCacheDir(), "new.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaProvider.rows.add(new Object[]{2L, photo.getPath()});
        // The change notification leads the provider to return row 2 to the watcher. The second
        // notification finds nothing new and starts nothing.
        app.getContentResolver().notifyChange(IMAGES, null);
        idle();
        Intent open = next(CameraVideoActivity.class, "camera");
        assertEquals(photo.getPath(), open.getStringExtra("path"));
        app.getContentResolver().notifyChange(IMAGES, null);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        CameraVideoActivity screen = start(open);
        ImageView image = (ImageView) screen.findViewById(R.id.img_1);
        // A width of 3 confirms the screen decoded the file at the intent's path.
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void adWallTilesOpenCleanerAndBooster() {
        // Each tile on the ad wall opens its tool screen.
        MyAdWallActivity wall = Robolectric.buildActivity(MyAdWallActivity.class).setup().get();
        wall.findViewById(R.id.relative_clean).performClick();
        next(AppCleanActivity.class, null);
        wall.findViewById(R.id.relative_booster).performClick();
        next(AppAccelerateActivity.class, null);
    }

    @Test
    public void backScreenConfirmGoesHomeAndCancelCloses() {
        // Confirm starts a home-category intent; cancel finishes the screen.
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        back.findViewById(R.id.btn_confirm).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        back.findViewById(R.id.btn_cancel).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void shortcutBroadcastOpensMainActivity() {
        // The shortcut is requested by broadcast. The last broadcast sent must carry the install
        // action and a shortcut intent that targets the main activity.
        ShortcutNotificationHelper.createShortcut(app, R.mipmap.ic_launcher);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unusedWidgetsInflateAndDraw() {
        // Native graphics mode draws for real, so canvas content can be compared. The older
        // battery view maps level 45 to a clip level of 4500, the same percent-times-100 rule.
        Activity activity = Robolectric.buildActivity(MyAdWallActivity.class).setup().get();
        com.selmetra.library.ui.battery.CustomBatteryView old =
                new com.selmetra.library.ui.battery.CustomBatteryView(activity, null);
        old.setLevel(45);
        assertEquals(4500, old.clipDrawable.getLevel());

        DrawerArrowToggleDrawable arrow = new DrawerArrowToggleDrawable(activity);
        assertTrue(arrow.getIntrinsicWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        arrow.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // At full progress the arrow drawable must paint something, so the bitmap differs from a
        // blank one of the same size.
        arrow.setProgress(1f);
        arrow.draw(new Canvas(bitmap));
        assertFalse(bitmap.sameAs(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The media store's images: rows of _id and _data, queried by item or by "_id > ?". */
    public static class MediaProvider extends TestApps.QueryProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row is filtered in turn. A single-item URI matches on its last path segment;
            // the collection URI matches ids greater than the first selection argument. args[0] is
            // read only in the collection case, so item queries may pass no arguments.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            for (Object[] row : rows) {
                long id = (Long) row[0];
                boolean item = !IMAGES.equals(uri);
                if (item ? uri.getLastPathSegment().equals(id + "") : id > Long.parseLong(args[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

    }

    /**
     * Builds and fully sets up the activity named by the intent's component, passing the intent
     * along so its extras reach the screen.
     */
    private <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) loadClass(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Turns a missing class into a test failure instead of a checked exception.
     */
    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pops the next started intent, so each call consumes one start. It fails when nothing was
     * started, or when the class, or a non-null type, differs.
     */
    private Intent next(Class<?> screen, String type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (type != null) {
            assertEquals(type, intent.getStringExtra("type"));
        }
        return intent;
    }

    /** Hands the intent to the manifest receivers that resolve it, as the system does. */
    private void deliver(Intent intent) throws Exception {
        // Exactly one manifest receiver must match; a new instance of it is then called directly
        // on the test thread.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) loadClass(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, intent);
    }

    /** Runs the main looper task by task; Robolectric's frames advance the clock as they run. */
    private long millisUntilAScreenStarts() {
        // Stops at the first started activity or after 10000 tasks. It uses peek so the intent
        // stays in place for next().
        long begin = SystemClock.uptimeMillis();
        for (int i = 0; i < 10000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(shadowOf(app).peekNextStartedActivity());
        return SystemClock.uptimeMillis() - begin;
    }

    /**
     * Sends the broadcast and then idles, so registered receivers run before the test checks.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private void sendBattery(int level, int status) {
        app.sendBroadcast(battery(level, status));
        idle();
    }

    /**
     * The scale is 100, so the level is the percentage directly.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", status);
    }

    /**
     * Builds a network info of the given type in the connected or disconnected state.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    private static CustomBatteryView batteryView(Activity screen) {
        return (CustomBatteryView) screen.findViewById(R.id.battery_1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks the chat-app screens against the per-package click counts the app keeps in the
 * "click_app" preferences. The screens are the app grid and its tap, the statistics on the splash,
 * the main statistics tab, BackActivity and AppService's recent-apps list. setUp empties the ad
 * managers' queues and installs two chat apps plus one non-chat app in an unrelated order. Each
 * test then seeds counts, binds a fresh AppService, builds a screen and idles the main looper
 * before reading views. The pie is checked through its private parts array, and lists through the
 * rows currently laid out.
 */
package com.garredor.foo.messenger.like;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garredor.foo.messenger.like.appuse.ChatAppBean;
import com.garredor.foo.messenger.like.service.AppService;
import com.garredor.foo.messenger.like.ui.BackActivity;
import com.garredor.foo.messenger.like.ui.MainActivity;
import com.garredor.foo.messenger.like.ui.Splash2Activity;
import com.garredor.foo.messenger.like.widget.NecessaryPieView;
import com.library.moudles.necessary.backstage.ads.InterstitialAdManager;
import com.library.moudles.necessary.backstage.ads.InterstitialAdManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatAppsTest {

    private static final String WHATSAPP = "com.whatsapp";
    private static final String TELEGRAM = "org.telegram.messenger";
    private static final String SKYPE = "com.skype.raider";
    /**
     * Installed but not a chat app, so it must never appear in any list.
     */
    private static final String NOTES = "com.example.notes";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The ad managers are singletons, so their queues would otherwise carry ads from one test
        // into the next.
        InterstitialAdManager.getInstance().primaryAds.clear();
        InterstitialAdManager.getInstance().secondaryAds.clear();
        InterstitialAdManager2.getInstance().pendingAds.clear();
        InterstitialAdManager2.getInstance().readyAds.clear();
        // Installed in an order other than MessengerAppLoader's, with one app that is not a chat app.
        TestApps.install(TELEGRAM, "Telegram");
        TestApps.install(NOTES, "Notes");
        TestApps.install(WHATSAPP, "WhatsApp");
    }

    @Test
    public void chatAppsTabListsChatAppsAndTapOpensTheApp() {
        TestApps.bindAppService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_app_list);
        // The grid order differs from the install order and the non-chat app is absent, so the
        // list follows the app's own chat-app ordering.
        assertEquals(Arrays.asList("WhatsApp", "Telegram"), rows(grid, R.id.tv_name));
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.iv_app)).getDrawable());
        }

        // Clearing first means the next started activity read below can only come from the tap.
        shadowOf(app).clearNextStartedActivities();
        // Row 1 is the second chat app. The tap must record one click for it and launch the
        // launcher activity that TestApps.install registered.
        grid.getChildAt(1).performClick();
        idle();
        assertEquals(1, clicks().getLong(TELEGRAM, 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(TELEGRAM, opened.getComponent().getPackageName());
    }

    @Test
    public void splashShowsClickStatisticsAndBackOrUpOpensMain() {
        // No clicks: total 0, the pie's four equal parts, no rows; Up opens MainActivity.
        TestApps.bindAppService();
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        idle();
        // With nothing clicked, the test expects four equal parts rather than an empty pie.
        assertStatistics(splash, "0", new long[]{1, 1, 1, 1});
        assertTrue(rows(list(splash), R.id.tv_name, R.id.tv_count).isEmpty());
        shadowOf(splash).clickMenuItem(android.R.id.home);
        assertOpensMain(splash);

        // Clicks recorded: most clicked first; Back opens MainActivity.
        clicks().edit().putLong(WHATSAPP, 2).putLong(TELEGRAM, 5).commit();
        TestApps.bindAppService();
        splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        idle();
        // The total is 2 + 5 = 7, and the parts run largest first: {5, 2}.
        assertStatistics(splash, "7", new long[]{5, 2});
        // Each row is the name and count texts joined by a space, so a count of 5 reads "5 x"
        // after the name.
        assertEquals(Arrays.asList("Telegram 5 x", "WhatsApp 2 x"),
                rows(list(splash), R.id.tv_name, R.id.tv_count));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpensMain(splash);
    }

    @Test
    public void statisticsTabShowsClickStatistics() {
        clicks().edit().putLong(WHATSAPP, 1).putLong(TELEGRAM, 3).commit();
        TestApps.bindAppService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(2);
        idle();
        // The total is 1 + 3 = 4, with parts {3, 1}.
        assertStatistics(main, "4", new long[]{3, 1});
        assertEquals(Arrays.asList("Telegram 3 x", "WhatsApp 1 x"),
                rows(list(main), R.id.tv_name, R.id.tv_count));
    }

    @Test
    public void backActivityShowsTotalAndBackOrUpGoesHome() {
        clicks().edit().putLong(WHATSAPP, 3).putLong(TELEGRAM, 1).commit();
        TestApps.bindAppService();
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        idle();
        // 3 + 1 = 4 clicks in total.
        assertEquals("4", ((TextView) back.findViewById(R.id.text_times)).getText().toString());
        // Unlike the splash, leaving this screen goes to the home launcher, not to MainActivity.
        back.onBackPressed();
        assertGoesHome(back);

        // The first instance has finished, so a new one is needed to test the Up path.
        back = Robolectric.buildActivity(BackActivity.class).setup().get();
        idle();
        shadowOf(back).clickMenuItem(android.R.id.home);
        assertGoesHome(back);
    }

    @Test
    public void recentAppsCountLaunchesFromUsageStatsElseClicks() {
        // Called directly, without binding, to read getRecentApps.
        AppService service = Robolectric.setupService(AppService.class);
        // Without usage stats: recorded clicks, most clicked first, never-clicked apps left out.
        TestApps.install(SKYPE, "Skype");
        clicks().edit().putLong(WHATSAPP, 1).putLong(TELEGRAM, 3).commit();
        // counts keeps list order, so this also checks that the most clicked app comes first.
        assertEquals("{org.telegram.messenger=3, com.whatsapp=1}", counts(service.getRecentApps()));

        // With usage stats: launch counts of installed chat apps; never launched and other apps out.
        ShadowUsageStatsManager usm = shadowOf(
                (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, usage(WHATSAPP, 4));
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, usage(TELEGRAM, 0));
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, usage(SKYPE, 2));
        // Expected result: the 4 counts, the 0 is dropped as never launched, the 2 counts, and the
        // 9 is dropped because that app is not a chat app.
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, usage(NOTES, 9));
        // A second day's bucket adds to the app's one entry.
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, usage(WHATSAPP, 3));
        List<ChatAppBean> recent = service.getRecentApps();
        // Keyed by package, so this part of the check does not depend on order.
        Map<String, Long> launches = new HashMap<>();
        for (ChatAppBean bean : recent) {
            launches.put(bean.getPackageName(), bean.getClickCount());
        }
        Map<String, Long> expected = new HashMap<>();
        expected.put(WHATSAPP, 7L);
        expected.put(SKYPE, 2L);
        assertEquals(expected, launches);
        // The map would hide a package listed twice, and the size check catches it.
        assertEquals(2, recent.size());
    }

    private static UsageStats usage(String packageName, int launches) {
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 3600000L)
                .setLastTimeStamp(now).setLastTimeUsed(now).build();
        // The builder takes no launch count, so the private field is set reflectively.
        ReflectionHelpers.setField(stats, "mLaunchCount", launches);
        return stats;
    }

    /**
     * Renders the apps in list order, for example "{a=3, b=1}". The separator is added only once
     * something follows the opening brace.
     */
    private static String counts(List<ChatAppBean> apps) {
        StringBuilder sb = new StringBuilder("{");
        for (ChatAppBean bean : apps) {
            sb.append(sb.length() > 1 ? ", " : "").append(bean.getPackageName()).append('=')
                    .append(bean.getClickCount());
        }
        return sb.append('}').toString();
    }

    private SharedPreferences clicks() {
        // The preferences file that holds the app's click counts, keyed by package name.
        return app.getSharedPreferences("click_app", Context.MODE_PRIVATE);
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity activity) {
        // The splash and MainActivity share this id for the click list.
        return (RecyclerView) activity.findViewById(R.id.rv_click_apps);
    }

    private static void assertStatistics(Activity activity, String total, long[] parts) {
        assertEquals(total, ((TextView) activity.findViewById(R.id.tv_click_count)).getText().toString());
        NecessaryPieView pie = (NecessaryPieView) activity.findViewById(R.id.pv_content);
        // parts is private in the pie, so it is read reflectively.
        assertArrayEquals(parts, (long[]) ReflectionHelpers.getField(pie, "parts"));
    }

    private static void assertOpensMain(Activity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void assertGoesHome(Activity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Home is an ACTION_MAIN intent carrying CATEGORY_HOME.
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
    }

    /** The texts of each shown row, the given views joined by a space. */
    private static List<String> rows(RecyclerView list, int... ids) {
        // Only children currently attached to the RecyclerView are read, so rows outside the
        // laid-out area are not included.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int id : ids) {
                sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }
}

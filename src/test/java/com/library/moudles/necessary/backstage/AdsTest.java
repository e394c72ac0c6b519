/*
 * Drives the ad managers and their dispatcher under Robolectric, and asserts which queued or
 * freshly loaded ad each slot shows and what a chat tap does around an interstitial. Every test
 * starts from empty queues because the managers are singletons whose lists would otherwise carry
 * over between tests. Tests fill the queues directly with hand-built cache entries and then call
 * the dispatcher or a manager. They drain the main looper so posted load and close callbacks run.
 * Finally they read queue sizes, slot views, started intents and the timestamps the managers write
 * to shared preferences.
 */
package com.library.moudles.necessary.backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.TestApps;
import com.garredor.foo.messenger.like.ui.AboutActivity;
import com.garredor.foo.messenger.like.ui.MainActivity;
import com.garredor.foo.messenger.like.ui.Splash2Activity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.moudles.necessary.backstage.ads.common.AdCache;
import com.library.moudles.necessary.backstage.ads.common.AdListUtil;
import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.backstage.ads.BannerAdManager2;
import com.library.moudles.necessary.backstage.ads.InterstitialAdManager;
import com.library.moudles.necessary.backstage.ads.InterstitialAdManager2;
import com.library.moudles.necessary.backstage.ads.NativeAdManager;
import com.library.moudles.necessary.backstage.ads.NativeAdManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Package installed as an app in each setup; the chat-tap tests expect the started intent to
     * target it.
     */
    private static final String PKG = "com.whatsapp";

    private Application app;

    /**
     * The clear calls reach into each manager's list fields directly. The global counts asserted
     * later are expected to sum these lists, so an entry left from an earlier test would shift
     * them.
     */
    @Before
    public void clearQueues() {
        app = RuntimeEnvironment.getApplication();
        BannerAdManager.getInstance().preloadedBanners.clear();
        BannerAdManager.getInstance().cachedBanners.clear();
        BannerAdManager2.getInstance().pendingBanners.clear();
        BannerAdManager2.getInstance().readyBanners.clear();
        InterstitialAdManager.getInstance().primaryAds.clear();
        InterstitialAdManager.getInstance().secondaryAds.clear();
        InterstitialAdManager2.getInstance().pendingAds.clear();
        InterstitialAdManager2.getInstance().readyAds.clear();
        NativeAdManager.getInstance().primaryAds.clear();
        NativeAdManager.getInstance().secondaryAds.clear();
        NativeAdManager2.getInstance().preloadedNatives.clear();
        NativeAdManager2.getInstance().cachedNatives.clear();
        // Installed again before each test so opening this package resolves. The package used for
        // the gone case is never installed, which is why nothing starts there.
        TestApps.install(PKG, "WhatsApp");
    }

    @Test
    public void splashPreloadsAndAboutSlotsShowBannerAndNative() {
        // After the splash is set up and the looper idles, the cache is expected to hold two
        // interstitials, two natives and at least one banner.
        TestApps.bindAppService();
        Robolectric.buildActivity(Splash2Activity.class).setup();
        idle();
        assertEquals(2, AdCache.getInstance().getInterstitialCount());
        assertEquals(2, AdCache.getInstance().getNativeCount());
        assertTrue(AdCache.getInstance().getBannerCount() > 0);

        // The About screen takes a banner into one slot and a native into the other. The native
        // sits one level deeper, wrapped in a ViewGroup, and using it drops the native count from
        // 2 to 1. Showing each kind also records a display time in its own preference file.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RelativeLayout banner = (RelativeLayout) about.findViewById(R.id.relative_ad_13);
        RelativeLayout nativeSlot = (RelativeLayout) about.findViewById(R.id.relative_ad_14);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, nativeSlot.getVisibility());
        assertTrue(((ViewGroup) nativeSlot.getChildAt(0)).getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(1, AdCache.getInstance().getNativeCount());
        assertTrue(pref("banner_ad", "show_banner_ad_time") > 0);
        assertTrue(pref("native_ad", "show_native_ad_time") > 0);

        // Nothing loaded: the banner slot stays hidden.
        BannerAdManager.getInstance().preloadedBanners.clear();
        BannerAdManager.getInstance().cachedBanners.clear();
        // The idle runs any posted work before the check, so the hidden, empty slot is the settled
        // state and not a moment before a load.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        banner = (RelativeLayout) about.findViewById(R.id.relative_ad_13);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void showBannerFollowsNativeSequence() {
        // Code 1 (slot 0) serves NativeAdManager2's queue, code 2 (slot 1) NativeAdManager's.
        AdCache.CachedNative first = nativeEntry(now());
        AdCache.CachedNative second = nativeEntry(now());
        NativeAdManager2.getInstance().cachedNatives.add(first);
        NativeAdManager.getInstance().secondaryAds.add(second);
        // Taking the native for slot 0 removes it from NativeAdManager2's queue, so the global
        // native count falls from 2 to 1; slot 1 then takes the other and the count reaches 0.
        RelativeLayout slot0 = container();
        AdDispatcher.getInstance().showBanner(app, slot0, 0);
        assertEquals(View.VISIBLE, slot0.getVisibility());
        assertSame(first.getAdView(), ((ViewGroup) slot0.getChildAt(0)).getChildAt(0));
        assertEquals(1, AdCache.getInstance().getNativeCount());
        RelativeLayout slot1 = container();
        AdDispatcher.getInstance().showBanner(app, slot1, 1);
        assertEquals(View.VISIBLE, slot1.getVisibility());
        assertSame(second.getAdView(), ((ViewGroup) slot1.getChildAt(0)).getChildAt(0));
        assertEquals(0, AdCache.getInstance().getNativeCount());

        // Empty queues at slot 0: a fresh load shows once it arrives.
        slot0 = container();
        // The slot is hidden at once while the load is pending and turns visible only after the
        // looper delivers the load callback.
        AdDispatcher.getInstance().showBanner(app, slot0, 0);
        assertEquals(View.GONE, slot0.getVisibility());
        idle();
        assertEquals(View.VISIBLE, slot0.getVisibility());

        // Slot 1 is the last: its failed load stops there and the slot stays hidden.
        slot1 = container();
        AdDispatcher.getInstance().showBanner(app, slot1, 1);
        idle();
        assertEquals(View.GONE, slot1.getVisibility());
    }

    @Test
    public void mainActivityResumeShowsInterstitialSixteenSecondsAfterTheLast() {
        // The queued secondary interstitial is what the resume is expected to show; its removal
        // from the queue is the sign it was shown.
        InterstitialAdManager.getInstance().secondaryAds.add(interstitialEntry(now()));
        TestApps.bindAppService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class)
                .create().start().postCreate(null);
        // Set just before the resume: creating the screen takes real time.
        long last = now() - 16 * 1000;
        // A show time exactly sixteen seconds back makes the interval gate due at resume. The
        // check afterwards expects the manager to have overwritten it with a later time.
        app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit()
                .putLong("show_time", last).commit();
        main.resume().visible();
        assertEquals(0, InterstitialAdManager.getInstance().secondaryAds.size());
        assertTrue(pref("interstitialAd", "show_time") > last);
    }

    @Test
    public void chatTapShowsDueAdAndOpensAppOnCloseElseOpensAtOnce() {
        // Two primary interstitials: the first tap consumes one, and the remaining one shows that
        // later taps within the interval leave the queue alone.
        InterstitialAdManager.getInstance().primaryAds.add(interstitialEntry(now()));
        InterstitialAdManager.getInstance().primaryAds.add(interstitialEntry(now()));
        AdDispatcher.getInstance().showAdOrOpen(app, 0, PKG);
        assertEquals(1, InterstitialAdManager.getInstance().primaryAds.size());
        // Nothing starts while the ad is up; the app should open only once idling delivers the
        // ad's close callback.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        assertAppOpened();

        // Second tap within the interval: no ad is due, the app opens at once.
        AdDispatcher.getInstance().showAdOrOpen(app, 0, PKG);
        assertAppOpened();
        assertEquals(1, InterstitialAdManager.getInstance().primaryAds.size());
        // The same gate holds back the screens' interstitial.
        AdDispatcher.getInstance().showInterstitialAt(app, 0);
        assertEquals(1, InterstitialAdManager.getInstance().primaryAds.size());

        // An ad closed for an app that is gone, from either pool: nothing opens.
        InterstitialAdManager.getInstance().secondaryAds.add(interstitialEntry(now()));
        // Clearing the show time on each pass makes the gate due again. Two passes use up the
        // remaining primary ad and the secondary one, and the final assert confirms the primary
        // queue is empty.
        for (int pool = 0; pool < 2; pool++) {
            clearShowTime();
            AdDispatcher.getInstance().showAdOrOpen(app, 0, "com.example.gone");
            idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertEquals(0, InterstitialAdManager.getInstance().primaryAds.size());
    }

    @Test
    public void adSequenceFallsThroughEmptySlotsToDirectOpen() {
        // Code 1 empty: slot 1 (code 2) serves InterstitialAdManager2, the app opens on close.
        InterstitialAdManager2.getInstance().readyAds.add(interstitialEntry(now()));
        // The ready ad is taken at once, but the app opens only after idling.
        AdDispatcher.getInstance().showAdOrOpen(app, 0, PKG);
        assertEquals(0, InterstitialAdManager2.getInstance().readyAds.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        assertAppOpened();

        // Every queue empty: the sequence reaches code 3, which opens the app at once.
        clearShowTime();
        // With the show time cleared the gate is due, yet no ad exists to show, so the show time
        // stays unwritten and reads back as 0.
        AdDispatcher.getInstance().showAdOrOpen(app, 0, PKG);
        assertAppOpened();
        assertEquals(0L, pref("interstitialAd", "show_time"));
        // Without a package, code 3 shows and opens nothing.
        AdDispatcher.getInstance().showInterstitialAt(app, 0);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Either manager at the last slot with no ad still opens the app.
        InterstitialAdManager.getInstance().showInterstitial(app, 2, PKG);
        // No idle is needed here: with no ad to show, the app opens at once.
        assertAppOpened();
        InterstitialAdManager2.getInstance().showInterstitial(app, 2, PKG);
        assertAppOpened();
    }

    @Test
    public void closedScreenIsNotHeldByAdManagers() throws InterruptedException {
        // The queued banner gives the About screen an ad view to attach during setup.
        BannerAdManager.getInstance().preloadedBanners.add(bannerEntry(now()));
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Slot 1 is NativeAdManager's, which loads a view with the screen's context.
        AdDispatcher.getInstance().showBanner(about.get(), new RelativeLayout(about.get()), 1);
        idle();
        // Destroying through the controller and dropping the controller reference leaves the weak
        // reference as the test's only link to the activity. Any strong path that keeps it alive
        // must come from the ad managers or the views they hold.
        WeakReference<AboutActivity> closed = new WeakReference<>(about.pause().stop().destroy().get());
        about = null;
        idle();
        // System.gc is only a request, so the loop retries up to twenty times, about one second in
        // all, before asserting the screen was collected.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }

    @Test
    public void queuesDropUsedAndExpiredAndKeepFiveNewest() {
        // One captured instant keeps every load time relative to the same moment, so the exact
        // equalities below hold.
        long now = now();
        AdCache.CachedBanner used = bannerEntry(now);
        used.setUsed(true);
        // This entry is one second past the expiry window. The used entry is dropped too even
        // though it is fresh, so only the entry loaded one second ago survives.
        AdCache.CachedBanner expired = bannerEntry(now - AdListUtil.EXPIRY_MILLIS - 1000);
        AdCache.CachedBanner fresh = bannerEntry(now - 1000);
        assertEquals(Arrays.asList(fresh), AdListUtil.removeExpired(Arrays.asList(used, expired, fresh)));

        List<AdCache.CachedInterstitialAd> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // For i from 0 to 6, i*7%10 gives 0,7,4,1,8,5,2 seconds back, all distinct. Sorted
            // newest first and cut to five, they are 0,1,2,4,5, so the fifth entry is now-5000.
            seven.add(interstitialEntry(now - (i * 7 % 10) * 1000));
        }
        List<AdCache.CachedInterstitialAd> kept = AdListUtil.sortByTimeDesc(seven);
        assertEquals(5, kept.size());
        for (int i = 1; i < kept.size(); i++) {
            assertTrue(kept.get(i - 1).getLoadTime() >= kept.get(i).getLoadTime());
        }
        assertEquals(now, kept.get(0).getLoadTime());
        assertEquals(now - 5000, kept.get(4).getLoadTime());

        // A manager's load prunes its queue the same way.
        BannerAdManager.getInstance().preloadedBanners.add(expired);
        // The load is expected to prune the expired entry and add a new one, leaving a single
        // entry that is not the old one.
        BannerAdManager.getInstance().preloadBanner(app);
        idle();
        assertEquals(1, BannerAdManager.getInstance().preloadedBanners.size());
        assertTrue(BannerAdManager.getInstance().preloadedBanners.get(0) != expired);
    }

    @Test
    public void globalCountsSpanAllQueuesAndCapPreloading() {
        // Three banners spread over two managers' lists. At a global count of three, the
        // cached-banner preload is expected to add nothing; the interstitial and native blocks
        // below test the same cap.
        BannerAdManager2.getInstance().readyBanners.add(bannerEntry(now()));
        BannerAdManager2.getInstance().pendingBanners.add(bannerEntry(now()));
        BannerAdManager.getInstance().preloadedBanners.add(bannerEntry(now()));
        assertEquals(3, AdCache.getInstance().getBannerCount());
        BannerAdManager.getInstance().preloadCachedBanner(app);
        idle();
        assertEquals(0, BannerAdManager.getInstance().cachedBanners.size());

        InterstitialAdManager2.getInstance().pendingAds.add(interstitialEntry(now()));
        InterstitialAdManager2.getInstance().readyAds.add(interstitialEntry(now()));
        InterstitialAdManager.getInstance().secondaryAds.add(interstitialEntry(now()));
        assertEquals(3, AdCache.getInstance().getInterstitialCount());
        InterstitialAdManager.getInstance().preloadPrimary(app);
        idle();
        assertEquals(0, InterstitialAdManager.getInstance().primaryAds.size());

        NativeAdManager.getInstance().primaryAds.add(nativeEntry(now()));
        NativeAdManager.getInstance().secondaryAds.add(nativeEntry(now()));
        NativeAdManager2.getInstance().preloadedNatives.add(nativeEntry(now()));
        assertEquals(3, AdCache.getInstance().getNativeCount());
        NativeAdManager2.getInstance().preloadNative(app);
        idle();
        assertEquals(0, NativeAdManager2.getInstance().cachedNatives.size());
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Runs every task queued on the paused main looper, where these tests receive ad load and
     * close callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next started activity intent, so consecutive calls each need a fresh start.
     */
    private void assertAppOpened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("app not opened", started);
        assertEquals(PKG, started.getPackage());
    }

    /**
     * Reads a stored timestamp, returning 0 when the key was never written.
     */
    private long pref(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    /**
     * Clears the whole interstitial preference file, which resets the show time so the next tap
     * finds an ad due.
     */
    private void clearShowTime() {
        app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * New slots start visible, so a GONE result proves the dispatcher hid them.
     */
    private RelativeLayout container() {
        RelativeLayout layout = new RelativeLayout(app);
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    /**
     * Entries are built directly around ad objects that were never loaded. Only the view and the
     * load time are set, so the used flag keeps its default of not used.
     */
    private AdCache.CachedBanner bannerEntry(long loadTime) {
        AdCache.CachedBanner entry = new AdCache.CachedBanner();
        entry.setAdView(new AdView(app));
        entry.setLoadTime(loadTime);
        return entry;
    }

    private AdCache.CachedInterstitialAd interstitialEntry(long loadTime) {
        AdCache.CachedInterstitialAd entry = new AdCache.CachedInterstitialAd();
        entry.setAd(new InterstitialAd(app));
        entry.setLoadTime(loadTime);
        return entry;
    }

    private AdCache.CachedNative nativeEntry(long loadTime) {
        AdCache.CachedNative entry = new AdCache.CachedNative();
        entry.setAdView(new NativeExpressAdView(app));
        entry.setLoadTime(loadTime);
        return entry;
    }
}

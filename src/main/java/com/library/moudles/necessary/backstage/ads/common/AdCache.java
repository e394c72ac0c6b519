/*
 * Counts are summed from the managers' public lists on every call and never stored, so they always
 * reflect the lists as they are at that moment. The native count covers both of NativeAdManager2's
 * lists, and preloadNative and fetchNative both compare it against a cap of 3. The nested entry
 * classes share CachedEntry's used flag and load time, which AdListUtil reads to drop stale
 * entries and order the rest.
 */
package com.library.moudles.necessary.backstage.ads.common;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.backstage.ads.BannerAdManager2;
import com.library.moudles.necessary.backstage.ads.InterstitialAdManager;
import com.library.moudles.necessary.backstage.ads.InterstitialAdManager2;
import com.library.moudles.necessary.backstage.ads.NativeAdManager;
import com.library.moudles.necessary.backstage.ads.NativeAdManager2;

/**
 * Counts the loaded ads that the managers hold in their public queues, for the global caps, and
 * defines the queue entries.
 */
public class AdCache {

    private static AdCache instance = null;

    private AdCache() {
    }

    /**
     * Created on first call. AdCache keeps no state of its own, so the instance only gives access
     * to the counts.
     */
    public static AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    public int getBannerCount() {
        return BannerAdManager.getInstance().preloadedBanners.size()
                + BannerAdManager.getInstance().cachedBanners.size()
                + BannerAdManager2.getInstance().pendingBanners.size()
                + BannerAdManager2.getInstance().readyBanners.size();
    }

    public int getInterstitialCount() {
        return InterstitialAdManager.getInstance().primaryAds.size()
                + InterstitialAdManager.getInstance().secondaryAds.size()
                + InterstitialAdManager2.getInstance().pendingAds.size()
                + InterstitialAdManager2.getInstance().readyAds.size();
    }

    /**
     * Both of NativeAdManager2's lists count here, so they share the cap. For example, 2 preloaded
     * plus 1 cached gives 3, which stops fetchNative from queuing more even though the preloaded
     * list has its own limit of 2.
     */
    public int getNativeCount() {
        return NativeAdManager.getInstance().primaryAds.size()
                + NativeAdManager.getInstance().secondaryAds.size()
                + NativeAdManager2.getInstance().preloadedNatives.size()
                + NativeAdManager2.getInstance().cachedNatives.size();
    }

    /**
     * A loaded ad in a queue: whether it was used and when it was loaded, in milliseconds.
     */
    public static class CachedEntry {
        /**
         * Set true when a view is taken out to be shown; removeExpired drops any entry with this
         * flag.
         */
        private boolean used;
        /**
         * Milliseconds from System.currentTimeMillis at load time, used for both the one-hour
         * expiry and the newest-first order.
         */
        private long loadTime;

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        public long getLoadTime() {
            return loadTime;
        }

        public void setLoadTime(long loadTime) {
            this.loadTime = loadTime;
        }
    }

    public static class CachedBanner extends CachedEntry {
        private AdView adView;

        public AdView getAdView() {
            return adView;
        }

        public void setAdView(AdView adView) {
            this.adView = adView;
        }
    }

    public static class CachedInterstitialAd extends CachedEntry {
        private InterstitialAd ad;

        public InterstitialAd getAd() {
            return ad;
        }

        public void setAd(InterstitialAd ad) {
            this.ad = ad;
        }
    }

    /**
     * The held view may still have a parent, so the show methods detach it before adding it
     * elsewhere.
     */
    public static class CachedNative extends CachedEntry {
        private NativeExpressAdView adView;

        public NativeExpressAdView getAdView() {
            return adView;
        }

        public void setAdView(NativeExpressAdView adView) {
            this.adView = adView;
        }
    }
}

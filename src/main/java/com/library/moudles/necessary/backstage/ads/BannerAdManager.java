/*
 * Keeps two in-memory pools of loaded banner AdViews and places one in a caller's RelativeLayout.
 * preloadBanner and preloadCachedBanner start loads. Their listeners push each loaded view onto
 * the front of a pool. showBanner takes the head of the preloaded pool first, then the cached
 * pool, and otherwise hands the container to BannerAdManager2. Each show detaches the view from
 * any old parent and moves it into the container. It then marks the view used, drops it from its
 * pool and stores the show time in the "banner_ad" preferences.
 */
package com.library.moudles.necessary.backstage.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.library.moudles.necessary.backstage.ads.common.AdCache;
import com.library.moudles.necessary.backstage.ads.common.AdListUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager {
    private static BannerAdManager instance = null;

    private BannerAdManager() {}

    /**
     * Filled by fetchCachedBanner and read only when preloadedBanners is empty; index 0 is the
     * entry shown next.
     */
    public List<AdCache.CachedBanner> cachedBanners = new ArrayList<>();
    /**
     * Filled by fetchBanner; showBanner drains this pool before it looks at cachedBanners.
     */
    public List<AdCache.CachedBanner> preloadedBanners = new ArrayList<>();

    /**
     * Builds the instance on the first call and reuses it after that, so every caller shares the
     * same two pools.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void showBanner(Context context, RelativeLayout bannerView) {
        if (bannerView != null) {
            // The container is hidden first; only a show path that finds a view makes it visible
            // again, and BannerAdManager2 receives it in this hidden state.
            bannerView.setVisibility(View.GONE);
            bannerView.setGravity(Gravity.CENTER_HORIZONTAL);
            if ((preloadedBanners != null && preloadedBanners.size() > 0)) {
                showPreloadedBanner(context, bannerView);
            } else if (cachedBanners != null && cachedBanners.size() > 0) {
                showCachedBanner(context, bannerView);
            } else {
                // Nothing loaded yet: hand over to the other banner source
                BannerAdManager2.getInstance().showBanner(context, bannerView);
            }
        }
    }

    private void showCachedBanner(Context context, RelativeLayout bannerView) {
        bannerView.setVisibility(View.VISIBLE);
        AdView adView = cachedBanners.get(0).getAdView();
        // An Android view can have only one parent, and addView throws if the reused AdView is
        // still attached elsewhere; this clears every child of the old parent, not only the ad.
        ViewGroup parent = (ViewGroup)adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        bannerView.removeAllViews();
        bannerView.addView(adView);
        // The entry is flagged used before it is removed, so any other holder of the same
        // CachedBanner sees it as spent.
        cachedBanners.get(0).setUsed(true);
        cachedBanners.remove(0);
        SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Both show paths write this key with apply(), which saves asynchronously, so it holds the
        // time of the latest banner shown from either pool.
        editor.putLong("show_banner_ad_time", System.currentTimeMillis());

        editor.apply();
    }

    private void showPreloadedBanner(Context context, RelativeLayout bannerView) {
        bannerView.setVisibility(View.VISIBLE);
        AdView adView = preloadedBanners.get(0).getAdView();
        ViewGroup parent = (ViewGroup)adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        bannerView.removeAllViews();
        bannerView.addView(adView);
        preloadedBanners.get(0).setUsed(true);
        preloadedBanners.remove(0);
        SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("show_banner_ad_time", System.currentTimeMillis());

        editor.apply();
    }

    public void preloadBanner(Context context) {
        if (TextUtils.isEmpty("BANNER_AD_UNIT_ID")) {
            return;
        }

        // A load starts only while fewer than two preloaded banners are held; loads still in
        // flight are not counted, so repeated calls can start several.
        if (preloadedBanners.size() < 2 && preloadedBanners.size() <= 10) {
            fetchBanner(context);
        }
    }

    private void fetchBanner(final Context context) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("BANNER_AD_UNIT_ID");
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // The size is checked again on load because other loads may have filled the pool
                // in the meantime; a surplus view is simply not kept.
                if (preloadedBanners.size() < 2) {
                    AdCache.CachedBanner cachedBanner = new AdCache.CachedBanner();

                    cachedBanner.setAdView(adView);
                    cachedBanner.setUsed(false);
                    cachedBanner.setLoadTime(System.currentTimeMillis());
                    preloadedBanners.add(0, cachedBanner);
                    // The field is replaced by the lists AdListUtil returns, so the pool's order
                    // and contents after this are whatever those helpers produce.
                    preloadedBanners = AdListUtil.removeExpired(preloadedBanners);
                    preloadedBanners = AdListUtil.sortByTimeDesc(preloadedBanners);
                }

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

    }

    public void preloadCachedBanner(Context context) {
        if (TextUtils.isEmpty("BANNER_AD_UNIT_ID")) {
            return;
        }

        // The gate uses AdCache's banner count, not only this pool's size; for example, with a
        // count of 2 and 4 cached views, a load still starts.
        if (AdCache.getInstance().getBannerCount() < 3 && cachedBanners.size() <= 10) {
            fetchCachedBanner(context);
        }
    }

    private void fetchCachedBanner(final Context context) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("BANNER_CACHED_AD_UNIT_ID");
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // AdCache's count is rechecked at load time; if it has reached 3 while the request
                // was out, the loaded view is dropped.
                if (AdCache.getInstance().getBannerCount() < 3) {
                    AdCache.CachedBanner cachedBanner = new AdCache.CachedBanner();

                    cachedBanner.setAdView(adView);
                    cachedBanner.setUsed(false);
                    cachedBanner.setLoadTime(System.currentTimeMillis());
                    cachedBanners.add(0, cachedBanner);
                    cachedBanners = AdListUtil.removeExpired(cachedBanners);
                    cachedBanners = AdListUtil.sortByTimeDesc(cachedBanners);
                }

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
}

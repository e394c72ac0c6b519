/*
 * Keeps two in-memory pools of preloaded AdMob interstitial ads and shows one on request, or hands
 * off to AdDispatcher when ads are switched off or both pools are empty. Callers fill the pools
 * with preloadPrimary and preloadSecondary. Each loaded ad is put at the front of its list, and
 * the list is then rebuilt through AdListUtil.removeExpired and AdListUtil.sortByTimeDesc.
 * showInterstitial tries the secondary pool first: it shows that pool's first entry, marks it
 * used, removes it and stores the show time under "interstitialAd". If a package name was given,
 * that app is launched when the ad closes.
 */
package com.library.moudles.necessary.backstage.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.library.moudles.necessary.backstage.ads.common.AdCache;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.backstage.ads.common.AdListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告管理
 */

public class InterstitialAdManager {

    /**
     * Primary pool, newest first after each load. It is replaced wholesale by the lists returned
     * from AdListUtil, so outside holders of the old reference see stale data.
     */
    public List<AdCache.CachedInterstitialAd> primaryAds = new ArrayList<>();
    /**
     * Secondary pool. Preloading and the load callback both stop adding once it holds 2 entries.
     */
    public List<AdCache.CachedInterstitialAd> secondaryAds = new ArrayList<>();

    private static InterstitialAdManager instance = null;

    private InterstitialAdManager() {

    }

    /**
     * Lazily creates the single shared instance on first call, so both pools live for the whole
     * process.
     */
    public static InterstitialAdManager getInstance() {

        if (instance == null) {
            instance = new InterstitialAdManager();
        }

        return instance;
    }

    /**
     * 启动插屏广告
     */

    public void showInterstitial(final Context context, final int level, final String packageName) {

        // When the config switch equals "0", no cached ad is used and control goes straight to the
        // dispatcher's next level.
        if ("0".equals(AdConfig.getSwitch())) {

            if (TextUtils.isEmpty(packageName)) {
                // Advances only while a later level exists. With a sequence of "a,b,c" (length 3),
                // level 0 goes to 1 and level 1 goes to 2, while level 2 stops and nothing is
                // shown.
                if (level < AdConfig.getAdSequence().split(",").length - 1) {
                    AdDispatcher.getInstance().showInterstitialAt(context, level + 1);
                }
            } else {
                // Past the last level, showAdOrOpen opens the package itself.
                AdDispatcher.getInstance().showAdOrOpen(context, level + 1, packageName);
            }

            return;

        }


        // Secondary is preferred. A non-empty list whose first element is null counts as empty and
        // falls through.
        if (secondaryAds != null && secondaryAds.size() > 0 && secondaryAds.get(0) != null) {

            showFromSecondary(context, packageName);

        } else if (primaryAds != null && primaryAds.size() > 0 && primaryAds.get(0) != null) {

            showFromPrimary(context, packageName);

        } else {

            //当前广告为null，处理相关操作

            if (TextUtils.isEmpty(packageName)) {
                // Same fallback as the switched-off path, taken when neither pool has a usable
                // first ad.
                if (level < AdConfig.getAdSequence().split(",").length - 1) {
                    AdDispatcher.getInstance().showInterstitialAt(context, level + 1);
                }
            } else {
                // Past the last level, showAdOrOpen opens the package itself.
                AdDispatcher.getInstance().showAdOrOpen(context, level + 1, packageName);
            }


        }


    }


    /**
     * 优先从二线请求池中获取广告
     */

    private void showFromSecondary(final Context context, final String packageName) {

        // The listener is set after show, replacing the load listener from requestSecondary, so
        // only the close event matters from here on.
        secondaryAds.get(0).getAd().show();
        secondaryAds.get(0).getAd().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //打开其余app
                if (!TextUtils.isEmpty(packageName)) {
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);

                    // Null when the app is gone or has no launcher screen.
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Marking and removing the entry makes the next call take the following ad rather than
        // reshowing this one.
        secondaryAds.get(0).setUsed(true);
        secondaryAds.remove(0);

        // Stores the show time in epoch milliseconds; apply writes to disk asynchronously.
        SharedPreferences sp = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("show_time", System.currentTimeMillis());
        edit.apply();

    }


    /**
     * 从一线请求池中获取广告
     */

    private void showFromPrimary(final Context context, final String packageName) {
        // Mirrors showFromSecondary for the primary pool.
        primaryAds.get(0).getAd().show();
        primaryAds.get(0).getAd().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //打开其余app
                if (!TextUtils.isEmpty(packageName)) {
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);

                    // Null when the app is gone or has no launcher screen.
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            }
        });

        primaryAds.get(0).setUsed(true);
        primaryAds.remove(0);

        SharedPreferences sp = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("show_time", System.currentTimeMillis());
        edit.apply();

    }


    /**
     * 预加载一线广告池
     */

    public void preloadPrimary(final Context context) {

        // The check is on a fixed literal, so it returns early only if that unit ID text is empty.
        if (TextUtils.isEmpty("YOUR_PRIMARY_INTERSTITIAL_AD_UNIT_ID")) {
            return;
        }

        // Skips requesting once AdCache reports 3 or more interstitials.
        if (AdCache.getInstance().getInterstitialCount() >= 3) {
            return;
        }

        // The request goes ahead at sizes 0 through 5, so the pool can grow to 6 entries.
        if (primaryAds.size() > 5) {
            return;
        }

        requestPrimary(context);

    }

    /**
     * 请求一线广告
     */

    private void requestPrimary(final Context context) {
        // Each request builds a fresh InterstitialAd. loadAd is called before the listener is
        // attached.
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId("YOUR_PRIMARY_INTERSTITIAL_AD_UNIT_ID");
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Rechecked at load time because other requests may have been cached while this
                // one was loading.
                if (AdCache.getInstance().getInterstitialCount() >= 3) {
                    return;
                }

                if (ad != null && ad.isLoaded()) {

                    AdCache.CachedInterstitialAd cachedInterstitialAd = new AdCache.CachedInterstitialAd();
                    cachedInterstitialAd.setLoadTime(System.currentTimeMillis());
                    cachedInterstitialAd.setUsed(false);
                    cachedInterstitialAd.setAd(ad);

                    // Inserted at index 0. The expiry filter and time sort that follow decide the
                    // final order.
                    primaryAds.add(0, cachedInterstitialAd);

                    primaryAds = AdListUtil.removeExpired(primaryAds);
                    primaryAds = AdListUtil.sortByTimeDesc(primaryAds);

                }
            }
        });

    }


    /**
     * 预加载二线广告池
     */

    public void preloadSecondary(final Context context) {

        if (TextUtils.isEmpty("YOUR_SECONDARY_INTERSTITIAL_AD_UNIT_ID")) {
            return;
        }

        // Caps the secondary pool at 2 before issuing a request.
        if (secondaryAds.size() >= 2) {
            return;
        }

        if (secondaryAds.size() > 5) {
            return;
        }

        requestSecondary(context);

    }


    /**
     * 请求二线广告
     */

    private void requestSecondary(final Context context) {

        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId("YOUR_SECONDARY_INTERSTITIAL_AD_UNIT_ID");
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Rechecked because several requests can be in flight. With two preloads started
                // at size 0, both loads are added and reach 2, and any third would be discarded
                // here.
                if (secondaryAds.size() >= 2) {
                    return;
                }

                if (ad != null && ad.isLoaded()) {

                    AdCache.CachedInterstitialAd cachedInterstitialAd = new AdCache.CachedInterstitialAd();
                    cachedInterstitialAd.setLoadTime(System.currentTimeMillis());
                    cachedInterstitialAd.setUsed(false);
                    cachedInterstitialAd.setAd(ad);

                    secondaryAds.add(0, cachedInterstitialAd);

                    secondaryAds = AdListUtil.removeExpired(secondaryAds);
                    secondaryAds = AdListUtil.sortByTimeDesc(secondaryAds);

                }
            }
        });

    }


}

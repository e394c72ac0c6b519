/*
 * Shows native express ads in a caller's RelativeLayout and keeps two in-memory pools of loaded
 * views for that. showNative hides the container and inflates a wrapper layout. It prefers the
 * head of secondaryAds, then primaryAds. If both are empty, it loads a fresh view straight into
 * the container. When the native switch is off, or that live load fails, the container passes to
 * AdDispatcher at the next level of the native sequence. The two preload methods fill the pools
 * through load listeners, gated by AdCache's native count. Every successful show records a
 * timestamp in the "native_ad" preferences.
 */
package com.library.moudles.necessary.backstage.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.library.moudles.necessary.backstage.ads.common.AdCache;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.backstage.ads.common.AdListUtil;
import com.libs.libs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告管理
 */

public class NativeAdManager {


    /**
     * Filled by requestPrimaryNative; showNative uses it only when the secondary pool has no
     * usable head.
     */
    public List<AdCache.CachedNative> primaryAds = new ArrayList<>();
    /**
     * Filled by requestSecondaryNative; showNative checks this pool first.
     */
    public List<AdCache.CachedNative> secondaryAds = new ArrayList<>();


    private static NativeAdManager instance = null;

    private NativeAdManager() {

    }

    /**
     * Builds the instance on the first call; every caller then shares the same pools.
     */
    public static NativeAdManager getInstance() {

        if (instance == null) {
            instance = new NativeAdManager();
        }

        return instance;
    }


    /**
     * 启动原生广告
     */

    public void showNative(final Context context, final RelativeLayout nativeRoot, final int level) {


        // A null container ends the call without passing control to the next level.
        if (nativeRoot == null) {
            return;
        }

        // A switch value of "0" turns native off, and control goes straight to the next level.
        // With a sequence of three entries, levels 0 and 1 pass on to levels 1 and 2, while level
        // 2 is the last and does nothing.
        if ("0".equals(AdConfig.getSwitch())) {

            if (level < AdConfig.getNativeSequence().split(",").length - 1) {
                AdDispatcher.getInstance().showBanner(context, nativeRoot, level + 1);
            }

            return;
        }


        //容器隐藏掉
        nativeRoot.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The wrapper is inflated against nativeRoot for its layout params but is not attached
        // here; whichever show path runs attaches it.
        final FrameLayout adLayout = (FrameLayout) inflater.inflate(R.layout.adx_native_view, nativeRoot, false);


        // A null head counts as empty, so the call falls through to the primary pool and then to a
        // live request.
        if (secondaryAds != null && secondaryAds.size() > 0 && secondaryAds.get(0) != null) {

            showFromSecondary(context, adLayout, nativeRoot, level);

        } else if (primaryAds != null && primaryAds.size() > 0 && primaryAds.get(0) != null) {

            showFromPrimary(context, adLayout, nativeRoot, level);

        } else {

            //当前广告为null，处理相关操作

            //请求原生广告
            loadAndShowNative(context, nativeRoot, level, adLayout);

        }


    }

    /**
     * 从一线缓存请求池中获取广告
     */
    private void showFromPrimary(final Context context, final FrameLayout adLayout, final RelativeLayout nativeRoot, final int level) {
        //显示容器
        nativeRoot.setVisibility(View.VISIBLE);

        adLayout.removeAllViews();
        // The head entry is the one shown; its view may still belong to an earlier wrapper, which
        // is why it is detached first.
        NativeExpressAdView adView = primaryAds.get(0).getAdView();

        //在开始插入新的广告格式时，需要从其父级中删除该部分。 如果不这样做，那么这将会崩溃
        final ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        adLayout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

        // The container is cleared so that it holds only this wrapper.
        nativeRoot.removeAllViews();
        nativeRoot.addView(adLayout);

        // Each cached ad is shown once: it is flagged used and then leaves the pool.
        primaryAds.get(0).setUsed(true);
        primaryAds.remove(0);

        //广告不为null，处理相关操作
        SharedPreferences sp = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Both cache paths and the live load write this key with apply(), so it holds the latest
        // native display time whichever path showed the ad.
        edit.putLong("show_native_ad_time", System.currentTimeMillis());
        edit.apply();
    }

    /**
     * 从二线缓存请求池中获取广告
     */
    private void showFromSecondary(final Context context, final FrameLayout adLayout, final RelativeLayout nativeRoot, final int level) {


        //显示容器
        nativeRoot.setVisibility(View.VISIBLE);

        adLayout.removeAllViews();
        NativeExpressAdView adView = secondaryAds.get(0).getAdView();

        //在开始插入新的广告格式时，需要从其父级中删除该部分。 如果不这样做，那么这将会崩溃
        final ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        adLayout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

        nativeRoot.removeAllViews();
        nativeRoot.addView(adLayout);

        secondaryAds.get(0).setUsed(true);
        secondaryAds.remove(0);

        //广告不为null，处理相关操作
        SharedPreferences sp = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("show_native_ad_time", System.currentTimeMillis());
        edit.apply();
    }

    /**
     * 请求原生广告
     */
    private void loadAndShowNative(final Context context, final RelativeLayout nativeRoot, final int level, final FrameLayout adLayout) {

        // This view goes into no pool; it is loaded for this call and shown directly.
        NativeExpressAdView adView = new NativeExpressAdView(context);

        //计算适合屏幕的广告大小
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The width is the screen's width in dp less 20, clamped to 280..1200.
        int adWidth = AdListUtil.pxToDp(context, displayMetrics.widthPixels) - 20;
        if (adWidth < 280) {
            adWidth = 280;
        } else if (adWidth > 1200) {
            adWidth = 1200;
        }
        // The height is the width times 159/320, less 20, then clamped. For a 360 dp screen the
        // width is 340, and 340 * 159 / 320 gives 168 in integer math; less 20 that is 148, which
        // is raised to the 250 floor.
        int adHeight = adWidth * 159 / 320 - 20;
        if (adHeight < 250) {
            adHeight = 250;
        } else if (adHeight > 1200) {
            adHeight = 1200;
        }
        AdSize adSize = new AdSize(adWidth, adHeight);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdUnitId("");
        adView.setAdSize(adSize);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        adView.setVideoOptions(videoOptions);
        // Videos start muted.
        VideoController videoController = adView.getVideoController();
        // The video callback only calls through to the default behaviour.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);


                // On failure the same container moves to the next level, as on the disabled-switch
                // path; on the last level nothing else is tried and the container stays hidden.
                if (level < AdConfig.getNativeSequence().split(",").length - 1) {
                    AdDispatcher.getInstance().showBanner(context, nativeRoot, level + 1);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // The container was hidden by showNative and becomes visible only once this load
                // succeeds.
                super.onAdLoaded();

                //显示容器
                nativeRoot.setVisibility(View.VISIBLE);

                //广告不为null，处理相关操作
                SharedPreferences sp = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putLong("show_native_ad_time", System.currentTimeMillis());
                edit.apply();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

        // Loading starts before the view is attached; it goes into the container at once, but
        // stays out of sight until onAdLoaded shows the container.
        adView.loadAd(adRequest);

        adLayout.removeAllViews();
        //在开始插入新的广告格式时，需要从其父级中删除该部分。 如果不这样做，那么这将会崩溃
        final ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        adLayout.addView(adView);

        nativeRoot.removeAllViews();
        nativeRoot.addView(adLayout);
    }


    /**
     * 预加载一线广告池
     */

    public void preloadPrimaryNative(final Context context) {

        if (TextUtils.isEmpty("")) {
            return;
        }

        // A native count of 3 or more in AdCache stops preloading of this pool.
        if (AdCache.getInstance().getNativeCount() >= 3) {
            return;
        }

        // The pool may reach six entries, because only a size above 5 is rejected.
        if (primaryAds.size() > 5) {
            return;
        }

        requestPrimaryNative(context);

    }

    /**
     * 请求一线广告
     */

    private void requestPrimaryNative(final Context context) {

        // Kept as a final local so the load callback caches this exact view.
        final NativeExpressAdView adView = new NativeExpressAdView(context);

        //计算适合屏幕的广告大小
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int adWidth = AdListUtil.pxToDp(context, displayMetrics.widthPixels) - 20;
        if (adWidth < 280) {
            adWidth = 280;
        } else if (adWidth > 1200) {
            adWidth = 1200;
        }
        int adHeight = adWidth * 159 / 320 - 20;
        if (adHeight < 250) {
            adHeight = 250;
        } else if (adHeight > 1200) {
            adHeight = 1200;
        }
        AdSize adSize = new AdSize(adWidth, adHeight);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdUnitId("");
        adView.setAdSize(adSize);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        adView.setVideoOptions(videoOptions);
        VideoController videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Failures are ignored: the pool just does not grow, and a later preload call can
                // try again.
                super.onAdFailedToLoad(i);


            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The count is rechecked at load time because it may have reached 3 while the
                // request was out; the loaded view is then dropped.
                if (AdCache.getInstance().getNativeCount() >= 3) {
                    return;
                }

                AdCache.CachedNative cachedNative = new AdCache.CachedNative();
                cachedNative.setAdView(adView);
                cachedNative.setUsed(false);
                cachedNative.setLoadTime(System.currentTimeMillis());

                // The entry goes in at the head, and the field is then replaced by the results of
                // AdListUtil's expiry filter and time sort, so the next head shown is whatever
                // that ordering puts first.
                primaryAds.add(0, cachedNative);

                primaryAds = AdListUtil.removeExpired(primaryAds);
                primaryAds = AdListUtil.sortByTimeDesc(primaryAds);


            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

        // Nothing here attaches the view to a container; it reaches the screen only through
        // showFromPrimary.
        adView.loadAd(adRequest);

    }


    /**
     * 预加载二线广告池
     */

    public void preloadSecondaryNative(final Context context) {

        if (TextUtils.isEmpty("")) {
            return;
        }

        if (AdCache.getInstance().getNativeCount() >= 3) {
            return;
        }

        // As with the primary pool, this pool may reach six entries, because only a size above 5
        // is rejected.
        if (secondaryAds.size() > 5) {
            return;
        }

        requestSecondaryNative(context);

    }

    /**
     * 请求二线广告
     */

    private void requestSecondaryNative(final Context context) {

        // Kept final so that the load callback caches this exact view.
        final NativeExpressAdView adView = new NativeExpressAdView(context);

        //计算适合屏幕的广告大小
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int adWidth = AdListUtil.pxToDp(context, displayMetrics.widthPixels) - 20;
        if (adWidth < 280) {
            adWidth = 280;
        } else if (adWidth > 1200) {
            adWidth = 1200;
        }
        int adHeight = adWidth * 159 / 320 - 20;
        if (adHeight < 250) {
            adHeight = 250;
        } else if (adHeight > 1200) {
            adHeight = 1200;
        }
        AdSize adSize = new AdSize(adWidth, adHeight);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdUnitId("");
        adView.setAdSize(adSize);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        adView.setVideoOptions(videoOptions);
        VideoController videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed secondary load is dropped silently; it does not move control to the
                // next level as the live load does.
                super.onAdFailedToLoad(i);


            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The AdCache native count gates both pools, so loads into the primary pool can
                // also stop this one from growing.
                if (AdCache.getInstance().getNativeCount() >= 3) {
                    return;
                }

                AdCache.CachedNative cachedNative = new AdCache.CachedNative();
                cachedNative.setAdView(adView);
                cachedNative.setUsed(false);
                cachedNative.setLoadTime(System.currentTimeMillis());

                secondaryAds.add(0, cachedNative);

                // The field is reassigned to the helpers' returned lists, so the pool's contents
                // and order come from AdListUtil.
                secondaryAds = AdListUtil.removeExpired(secondaryAds);
                secondaryAds = AdListUtil.sortByTimeDesc(secondaryAds);


            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

        // The view reaches the screen only if showNative later takes it from the secondary pool.
        adView.loadAd(adRequest);

    }


}

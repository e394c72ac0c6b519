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
 * Singleton with two queues of loaded native express views. fetchCachedNative fills
 * preloadedNatives from NATIVE_AD_UNIT_ID, and fetchNative fills cachedNatives from
 * NATIVE_BACKUP_AD_UNIT_ID.
 */
public class NativeAdManager2 {
    private static NativeAdManager2 instance = null;
    private NativeAdManager2() {}

    public List<AdCache.CachedNative> cachedNatives = new ArrayList<>();
    public List<AdCache.CachedNative> preloadedNatives = new ArrayList<>();

    public static NativeAdManager2 getInstance() {
        if (instance == null) {
            instance = new NativeAdManager2();
        }
        return instance;
    }

    /**
     * index is this source's position in the comma-separated AdConfig ad sequence. With 3 entries,
     * index 0 and 1 pass on to index + 1, while index 2 stops and leaves the container as it is.
     */
    public void showNative(final Context context, final RelativeLayout bannerView, final int index) {
        if (bannerView != null) {
            // Native ads switched off: move on to the next ad source in the sequence
            if ("0".equals(AdConfig.getNativeAdSwitch())) {
                if (index < (AdConfig.getAdSequence().split(",").length - 1)) {
                    AdDispatcher.getInstance().showBanner(context, bannerView, index + 1);
                }
            } else {
                // Stays hidden until an ad is shown from a queue or a fresh load succeeds.
                bannerView.setVisibility(View.GONE);

                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without attaching, since each path clears the container before adding
                // it.
                final FrameLayout child = (FrameLayout) inflater.inflate(R.layout.adx_native_view, bannerView, false);

                // Preloaded entries win over cached ones, and with both empty a fresh request is
                // made.
                if ((preloadedNatives != null && preloadedNatives.size() > 0) && (preloadedNatives.get(0) != null)) {
                    showPreloadedNative(context, child, bannerView);
                } else if (cachedNatives != null && cachedNatives.size() > 0 && cachedNatives.get(0) != null) {
                    showCachedNative(context, child, bannerView);
                } else {
                    loadNativeWithFallback(context, bannerView, index, child);
                }
            }
        }
    }

    /**
     * Takes the head of cachedNatives, shows it, drops it from the list and saves the show time in
     * milliseconds under show_native_ad_time.
     */
    private void showCachedNative(Context context, FrameLayout child, RelativeLayout bannerView) {
        bannerView.setVisibility(View.VISIBLE);
        child.removeAllViews();
        NativeExpressAdView nativeAdView = cachedNatives.get(0).getAdView();
        // A view can have only one parent, and addView throws if it still has one, so the old
        // parent is cleared first. That removes all of its children.
        ViewGroup parent = (ViewGroup) nativeAdView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        child.addView(nativeAdView);
        // Replaces the listener set at fetch time, so a later load event on this view no longer
        // adds it to a cache list.
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }
        });

        bannerView.removeAllViews();
        bannerView.addView(child);
        cachedNatives.get(0).setUsed(true);
        cachedNatives.remove(0);
        SharedPreferences sharedPreferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("show_native_ad_time", System.currentTimeMillis());

        editor.apply();
    }

    /**
     * Same steps as showCachedNative, taking from preloadedNatives.
     */
    private void showPreloadedNative(Context context, FrameLayout child, RelativeLayout bannerView) {
        bannerView.setVisibility(View.VISIBLE);
        child.removeAllViews();
        NativeExpressAdView nativeAdView = preloadedNatives.get(0).getAdView();
        ViewGroup parent = (ViewGroup) nativeAdView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        child.addView(nativeAdView);
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }
        });

        bannerView.removeAllViews();
        bannerView.addView(child);
        preloadedNatives.get(0).setUsed(true);
        preloadedNatives.remove(0);
        SharedPreferences sharedPreferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("show_native_ad_time", System.currentTimeMillis());

        editor.apply();
    }

    /**
     * Requests a fresh ad from NATIVE_AD_UNIT_ID and places the view at once, but the container
     * becomes visible only in onAdLoaded.
     */
    private void loadNativeWithFallback(final Context context, final RelativeLayout bannerView, final int index, final FrameLayout child) {
        NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int width;
        int height;
        // Ad size is clamped to 280..1200 wide and 250..1200 high
        screenWidth = AdListUtil.pxToDp(context, screenWidth);
        width = screenWidth - 20;
        if (width < 280) {
            width = 280;
        } else if (width > 1200) {
            width = 1200;
        }

        height = width * 159 / 320 - 20;
        if (height < 250) {
            height = 250;
        } else if (height > 1200) {
            height = 1200;
        }

        AdSize adSize = new AdSize(width, height);

        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAdView.setAdUnitId("NATIVE_AD_UNIT_ID");
        nativeAdView.setAdSize(adSize);
        // Video creatives start muted.
        nativeAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
        VideoController videoController = nativeAdView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Retry once with the backup ad unit
                NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;

                int width;
                int height;
                screenWidth = AdListUtil.pxToDp(context, screenWidth);
                width = screenWidth - 20;
                if (width < 280) {
                    width = 280;
                } else if (width > 1200) {
                    width = 1200;
                }

                height = width * 159 / 320 - 20;
                if (height < 250) {
                    height = 250;
                } else if (height > 1200) {
                    height = 1200;
                }

                AdSize adSize = new AdSize(width, height);

                AdRequest adRequest = new AdRequest.Builder().build();
                // The listener below does not retry again, so the backup unit is tried at most
                // once per call.
                nativeAdView.setAdUnitId("NATIVE_BACKUP_AD_UNIT_ID");
                nativeAdView.setAdSize(adSize);
                nativeAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
                VideoController videoController = nativeAdView.getVideoController();
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                nativeAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Both units failed: try the next ad source in the sequence
                        if (index < (AdConfig.getAdSequence().split(",").length - 1)) {
                            AdDispatcher.getInstance().showBanner(context, bannerView, index + 1);
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {

                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // This is the only place the container becomes visible on this path. While
                        // loading and after a failure it stays hidden.
                        bannerView.setVisibility(View.VISIBLE);

                        SharedPreferences sharedPreferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putLong("show_native_ad_time", System.currentTimeMillis());

                        editor.apply();
                    }
                });

                // Loading starts before the view is attached. The new view replaces the failed one
                // inside child, and child replaces whatever the container held.
                nativeAdView.loadAd(adRequest);

                child.removeAllViews();
                ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                child.addView(nativeAdView);

                bannerView.removeAllViews();
                bannerView.addView(child);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                bannerView.setVisibility(View.VISIBLE);

                SharedPreferences sharedPreferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putLong("show_native_ad_time", System.currentTimeMillis());

                editor.apply();
            }
        });

        // The view is placed right after the request starts, and the container stays hidden until
        // the load succeeds.
        nativeAdView.loadAd(adRequest);

        child.removeAllViews();
        ViewGroup parent = (ViewGroup) nativeAdView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        child.addView(nativeAdView);

        bannerView.removeAllViews();
        bannerView.addView(child);
    }

    public void preloadNative(Context context) {
        if (TextUtils.isEmpty("NATIVE_BACKUP_AD_UNIT_ID")) {
            return;
        }

        // Fills cachedNatives through fetchNative, gated on the native count in AdCache below 3
        // and this list at no more than 5 entries.
        if (AdCache.getInstance().getNativeCount() < 3 && cachedNatives.size() <= 5) {
            fetchNative(context);
        }
    }

    private void fetchNative(final Context context) {
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int width;
        int height;

        screenWidth = AdListUtil.pxToDp(context, screenWidth);
        width = screenWidth - 20;
        if (width < 280) {
            width = 280;
        } else if (width > 1200) {
            width = 1200;
        }

        height = width * 159 / 320 - 20;
        if (height < 250) {
            height = 250;
        } else if (height > 1200) {
            height = 1200;
        }

        AdSize adSize = new AdSize(width, height);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId("NATIVE_BACKUP_AD_UNIT_ID");
        adView.setAdSize(adSize);
        adView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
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
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is dropped, with nothing queued and no retry.
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The count is re-checked at load time, since several requests may be in flight.
                // New entries go to the head, and the filter and trim helpers then replace the
                // list field.
                if (AdCache.getInstance().getNativeCount() < 3) {
                    AdCache.CachedNative cachedNative = new AdCache.CachedNative();
                    cachedNative.setAdView(adView);
                    cachedNative.setUsed(false);
                    cachedNative.setLoadTime(System.currentTimeMillis());
                    cachedNatives.add(0, cachedNative);
                    cachedNatives = AdListUtil.removeExpired(cachedNatives);
                    cachedNatives = AdListUtil.sortByTimeDesc(cachedNatives);
                }

            }
        });

        adView.loadAd(adRequest);
    }

    public void preloadCachedNative(Context context) {
        if (TextUtils.isEmpty("NATIVE_AD_UNIT_ID")) {
            return;
        }

        // Fills preloadedNatives through fetchCachedNative while fewer than 2 are held.
        if (preloadedNatives.size() < 2 && preloadedNatives.size() <= 5) {
            fetchCachedNative(context);
        }
    }

    private void fetchCachedNative(final Context context) {
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int width;
        int height;

        screenWidth = AdListUtil.pxToDp(context, screenWidth);
        width = screenWidth - 20;
        if (width < 280) {
            width = 280;
        } else if (width > 1200) {
            width = 1200;
        }

        height = width * 159 / 320 - 20;
        if (height < 250) {
            height = 250;
        } else if (height > 1200) {
            height = 1200;
        }

        AdSize adSize = new AdSize(width, height);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId("NATIVE_AD_UNIT_ID");
        adView.setAdSize(adSize);
        adView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Re-checked on load so concurrent requests add no more than the 2-entry limit.
                if (preloadedNatives.size() < 2) {
                    AdCache.CachedNative cachedNative = new AdCache.CachedNative();
                    cachedNative.setAdView(adView);
                    cachedNative.setUsed(false);
                    cachedNative.setLoadTime(System.currentTimeMillis());
                    preloadedNatives.add(0, cachedNative);
                    preloadedNatives = AdListUtil.removeExpired(preloadedNatives);
                    preloadedNatives = AdListUtil.sortByTimeDesc(preloadedNatives);
                }

            }
        });

        adView.loadAd(adRequest);
    }
}

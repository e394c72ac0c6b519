/*
 * Keeps two lists of loaded AdMob banners and places the head of one into a container, preferring
 * pendingBanners over readyBanners. If both lists are empty, the container is left hidden. Preload
 * methods start one load per call, subject to the shared AdCache banner count and the list size.
 * The load listener puts the new banner at the front and then replaces the list with the results
 * of AdListUtil's removeExpired and sortByTimeDesc. Each placement records "show_banner_ad_time"
 * in the "banner_ad" preferences.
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
import com.library.moudles.necessary.backstage.ads.common.AdCache.CachedBanner;
import com.library.moudles.necessary.backstage.ads.common.AdListUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager2 {

    private static BannerAdManager2 instance=null;
    /**
     * Public and replaced by the lists AdListUtil returns after every load.
     */
    public List<CachedBanner> readyBanners=new ArrayList<>();
    public List<CachedBanner> pendingBanners=new ArrayList<>();

    private BannerAdManager2(){

    }

    public static BannerAdManager2 getInstance(){
        if(instance==null){
            instance=new BannerAdManager2();
        }
        return instance;
    }


    public void showBanner(Context context, RelativeLayout rlContainer){

        // A null container makes the call a no-op, leaving both lists unchanged.
        if(rlContainer!=null){
            rlContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            // Hidden first, so a call with no cached banner leaves no empty space; the show
            // methods make it visible again.
            rlContainer.setVisibility(View.GONE);

            if(pendingBanners!=null && pendingBanners.size()>0){
                showPendingBanner(context,rlContainer);
            }else{
                if(readyBanners!=null && readyBanners.size()>0){
                    showReadyBanner(context,rlContainer);
                }
            }
        }
    }


    private void showReadyBanner(Context context,RelativeLayout rlContainer){
        rlContainer.setVisibility(View.VISIBLE);
        AdView currentBanner=readyBanners.get(0).getAdView();
        // An Android View may have only one parent, so the banner is detached from wherever it was
        // shown before; removeAllViews also clears that old parent's other children.
        ViewGroup vg=(ViewGroup)currentBanner.getParent();
        if(vg!=null){
            vg.removeAllViews();
        }
        // Cleared so the container holds only this one banner.
        rlContainer.removeAllViews();
        rlContainer.addView(currentBanner);

        // The head is dropped so each cached banner is placed once.
        readyBanners.get(0).setUsed(true);
        readyBanners.remove(0);

        SharedPreferences preferences=context.getSharedPreferences("banner_ad",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        // Records when a banner was last placed; no code here reads this value back.
        editor.putLong("show_banner_ad_time",System.currentTimeMillis());
        editor.apply();
    }

    private void showPendingBanner(Context context,RelativeLayout rlContainer){
        rlContainer.setVisibility(View.VISIBLE);
        AdView currentBanner=pendingBanners.get(0).getAdView();
        ViewGroup vg=(ViewGroup)currentBanner.getParent();
        if(vg!=null){
            vg.removeAllViews();
        }
        rlContainer.removeAllViews();
        rlContainer.addView(currentBanner);

        // As with the ready list, the head is marked used and dropped, so the next call takes the
        // following banner.
        pendingBanners.get(0).setUsed(true);
        pendingBanners.remove(0);

        SharedPreferences preferences=context.getSharedPreferences("banner_ad",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putLong("show_banner_ad_time",System.currentTimeMillis());
        editor.apply();
    }

    public void preloadPendingBanner(Context context){
        if(!TextUtils.isEmpty("")){
            // The size test uses <=, so a list that already holds 10 banners can still grow to 11.
            if(AdCache.getInstance().getBannerCount()<3){
                if(pendingBanners.size()<=10){
                    loadPendingBanner(context);
                }
            }
        }
    }

    public void preloadReadyBanner(Context context){
        if(!TextUtils.isEmpty("")){
            if(AdCache.getInstance().getBannerCount()<3){
                if(readyBanners.size()<=10){
                    loadReadyBanner(context);
                }
            }
        }
    }

    private void loadPendingBanner(Context context){
        // A new AdView is built for each load from the context given, with the standard BANNER
        // size.
        AdView adView=new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("");
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

                // The AdCache count is checked again on arrival, because it may have changed
                // during loading; if the limit is reached, the loaded banner is simply not kept.
                if(AdCache.getInstance().getBannerCount()<3) {
                    CachedBanner cachedBanner=new CachedBanner();
                    cachedBanner.setAdView(adView);
                    cachedBanner.setUsed(false);
                    cachedBanner.setLoadTime(System.currentTimeMillis());

                    // Inserted at index 0, before the list is passed through AdListUtil.
                    pendingBanners.add(0,cachedBanner);
                    pendingBanners=AdListUtil.removeExpired(pendingBanners);
                    pendingBanners=AdListUtil.sortByTimeDesc(pendingBanners);
                }
            }
        });
        // The listener is attached before loadAd, so the onAdLoaded callback cannot be missed.
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void loadReadyBanner(Context context){
        AdView adView=new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("");
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

                if(AdCache.getInstance().getBannerCount()<3) {
                    CachedBanner cachedBanner=new CachedBanner();
                    cachedBanner.setAdView(adView);
                    cachedBanner.setUsed(false);
                    cachedBanner.setLoadTime(System.currentTimeMillis());

                    readyBanners.add(0,cachedBanner);
                    readyBanners=AdListUtil.removeExpired(readyBanners);
                    readyBanners=AdListUtil.sortByTimeDesc(readyBanners);
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

}

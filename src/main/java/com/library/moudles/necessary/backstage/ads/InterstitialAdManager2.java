/*
 * Holds two lists of loaded interstitials and either shows one or passes the request on to the
 * next slot. When the switch reads "0", or when both lists are empty, control returns to
 * AdDispatcher with num+1. Otherwise the head of pendingAds, or failing that of readyAds, is shown
 * and then removed. The close listener opens packageName if one was given, and "show_time" is
 * written so AdDispatcher can throttle later calls. Preloads start a load when the AdCache
 * interstitial count is under 3 and the list holds at most 5 ads.
 */
package com.library.moudles.necessary.backstage.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.library.moudles.necessary.backstage.ads.common.AdCache;
import com.library.moudles.necessary.backstage.ads.common.AdCache.CachedInterstitialAd;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.library.moudles.necessary.backstage.ads.common.AdListUtil;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManager2 {

    private static InterstitialAdManager2 instance=null;
    public List<CachedInterstitialAd> readyAds=new ArrayList<>();
    public List<CachedInterstitialAd> pendingAds=new ArrayList<>();

    public static InterstitialAdManager2 getInstance(){
        if(instance==null){
            instance=new InterstitialAdManager2();
        }
        return instance;
    }

    private InterstitialAdManager2(){

    }

    /**
     * Example: with a sequence of "2,2", num 0 and nothing cached, this calls
     * showInterstitialAt(1), which returns here with num 1; the test 1 < 1 then fails and the
     * chain stops.
     */
    public void showInterstitial(Context context, int num, String packageName){
        if("0".equals(AdConfig.getSwitch())){
            if(TextUtils.isEmpty(packageName)){
                // The length-1 bound stops the hand-off at the last slot, so without a package
                // name nothing further is tried.
                if(num<AdConfig.getAdSequence().split(",").length-1){
                    AdDispatcher.getInstance().showInterstitialAt(context,num+1);
                }
            }else{
                // Past the last slot, showAdOrOpen opens the package itself.
                AdDispatcher.getInstance().showAdOrOpen(context,num+1,packageName);
            }
        }else{
            // The pending list is checked before the ready list, and a null head counts as empty.
            if(pendingAds!=null && pendingAds.size()>0 && pendingAds.get(0)!=null){ //看是否有现成的
                showPendingAd(context,packageName);
            }else{
                if(readyAds!=null && readyAds.size()>0 && readyAds.get(0)!=null){ //看是否有现成的
                    showReadyAd(context,packageName);
                }else{
                    skipToNext(context,num,packageName);
                }
            }
        }
    }

    /**
     * Repeats the switch-off branch; "show_time" is not written here, so the next slot faces the
     * same interval check.
     */
    private void skipToNext(Context context,int num,String packageName){
        if(TextUtils.isEmpty(packageName)){
            if(num<AdConfig.getAdSequence().split(",").length-1){
                AdDispatcher.getInstance().showInterstitialAt(context,num+1);
            }
        }else{
            // Past the last slot, showAdOrOpen opens the package itself.
            AdDispatcher.getInstance().showAdOrOpen(context,num+1,packageName);
        }
    }



    private void showReadyAd(Context context,String packageName){
        // The listener set next replaces the load listener from loadReadyAd, so closing this ad
        // launches the package.
        readyAds.get(0).getAd().show();
        readyAds.get(0).getAd().setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if(!TextUtils.isEmpty(packageName)){
                    Intent intent=context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // Null when the app is gone or has no launcher screen.
                    if(intent!=null){
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Marked used and removed, so the same ad object is never offered twice from this list.
        readyAds.get(0).setUsed(true);
        readyAds.remove(0);
        //记录最后一个广告显示时间
        SharedPreferences preferences=context.getSharedPreferences("interstitialAd",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        // This timestamp is the one AdDispatcher compares against the configured interval.
        editor.putLong("show_time",System.currentTimeMillis());
        editor.apply();
    }

    private void showPendingAd(Context context,String packageName){
        pendingAds.get(0).getAd().show();
        pendingAds.get(0).getAd().setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if(!TextUtils.isEmpty(packageName)){
                    Intent intent=context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // Null when the app is gone or has no launcher screen.
                    if(intent!=null){
                        context.startActivity(intent);
                    }
                }
            }
        });
        pendingAds.get(0).setUsed(true);
        pendingAds.remove(0);
        //记录最后一个广告显示时间
        SharedPreferences preferences=context.getSharedPreferences("interstitialAd",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putLong("show_time",System.currentTimeMillis());
        editor.apply();
    }

    public void preloadReadyAd(Context context){
        if(!TextUtils.isEmpty("")){
            if(AdCache.getInstance().getInterstitialCount()<3){
                // Because of <=, a list already holding 5 ads can still reach 6.
                if(readyAds.size()<=5){
                    loadReadyAd(context);
                }
            }
        }
    }

    private void loadReadyAd(Context context){
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId("");
        AdRequest request = new AdRequest.Builder().build();
        // The listener is set right after loadAd on the same call, so it is in place for the load
        // result.
        ad.loadAd(request);
        ad.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The count is checked again on arrival; if the limit has been reached, the loaded
                // ad is not cached.
                if(AdCache.getInstance().getInterstitialCount()<3) {
                    // isLoaded guards against caching an ad that cannot be shown yet.
                    if(ad!=null && ad.isLoaded()){
                        CachedInterstitialAd cachedInterstitialAd=new CachedInterstitialAd();
                        cachedInterstitialAd.setLoadTime(System.currentTimeMillis());
                        cachedInterstitialAd.setUsed(false);
                        cachedInterstitialAd.setAd(ad);

                        // Added at the head, then the list is replaced by AdListUtil's filtered
                        // and sorted copies.
                        readyAds.add(0,cachedInterstitialAd);
                        readyAds= AdListUtil.removeExpired(readyAds);
                        readyAds=AdListUtil.sortByTimeDesc(readyAds);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    public void preloadPendingAd(Context context){
        if(!TextUtils.isEmpty("")){
            if(AdCache.getInstance().getInterstitialCount()<3){
                if(pendingAds.size()<=5){
                    loadPendingAd(context);
                }
            }
        }
    }

    private void loadPendingAd(Context context){
        // Mirrors loadReadyAd, but fills pendingAds, which showInterstitial drains first.
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId("");
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);
        ad.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The same arrival check as for ready ads applies, so neither list grows while
                // AdCache is at or above 3.
                if(AdCache.getInstance().getInterstitialCount()<3) {
                    if(ad!=null && ad.isLoaded()){
                        CachedInterstitialAd cachedInterstitialAd=new CachedInterstitialAd();
                        cachedInterstitialAd.setLoadTime(System.currentTimeMillis());
                        cachedInterstitialAd.setUsed(false);
                        cachedInterstitialAd.setAd(ad);

                        pendingAds.add(0,cachedInterstitialAd);
                        pendingAds=AdListUtil.removeExpired(pendingAds);
                        pendingAds=AdListUtil.sortByTimeDesc(pendingAds);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

}

/*
 * Routes banner and interstitial requests to ad managers by reading a comma-separated sequence
 * from AdConfig and taking the entry at the caller's slot index num. Interstitial paths are
 * throttled by the "show_time" value in the "interstitialAd" preferences, which
 * InterstitialAdManager2 writes after showing an ad. When InterstitialAdManager2 has nothing
 * cached, it calls back into showInterstitialAt or showAdOrOpen with num+1, so the sequence is
 * walked one slot at a time. preloadAll starts cache loads in every manager, and exceptions in the
 * show paths are swallowed.
 */
package com.library.moudles.necessary.backstage.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.library.moudles.necessary.backstage.ads.common.AdConfig;

public class AdDispatcher {

    /**
     * Created by the first getInstance call and kept in this static field from then on.
     */
    private static AdDispatcher instance=null;


    public static AdDispatcher getInstance(){
        if(instance==null){
            instance=new AdDispatcher();
        }
        return instance;
    }

    private AdDispatcher(){

    }

    //显示banner广告
    public void showBanner(Context context, RelativeLayout rlContainer, int num){
        try {
            // For example, a sequence of "2,1" with num 1 gives "1" and routes to
            // NativeAdManager2; trim lets "2, 1" match the same way.
            String[]list=AdConfig.getNativeSequence().split(",");
            // A num past the end shows nothing; a negative num throws on the array access and is
            // swallowed by the catch.
            if(num>=list.length){
                return;
            }
            String nativeRate=list[num].trim();
            switch (nativeRate){
                case "1":
                    NativeAdManager2.getInstance().showNative(context,rlContainer,num);
                    break;
                case "2":
                    NativeAdManager.getInstance().showNative(context,rlContainer,num);
                    break;
                // Entries "3" and "4", and any unmatched value, leave the container untouched.
                case "3":
                    break;
                case "4":
                    break;
            }
        }catch (Exception e){
            //忽略异常
        }
    }

    //显示插屏广告
    public void showInterstitialAt(Context context,int num){
        try {
            SharedPreferences preferences=context.getSharedPreferences("interstitialAd",Context.MODE_PRIVATE);
            Long time=preferences.getLong("show_time",0L);
            // With an interval of "30" the threshold is 30000 ms, so a show 10 s ago blocks this
            // call; Math.abs also lets a clock set backwards count as elapsed, and a non-numeric
            // interval throws into the catch.
            if (Math.abs((System.currentTimeMillis()-time))>(Integer.valueOf(AdConfig.getIntervalSeconds())*1000)){
                String[]list=AdConfig.getAdSequence().split(",");
                if(num>=list.length){
                    return;
                }
                String pageRate=list[num].trim();
                // -1 stays for any entry other than "1" to "4", so the second switch matches no
                // case.
                int pageNum=-1;
                // For example, with a sequence of "2,1,3" and num 0, entry "2" maps to pageNum 1,
                // which uses InterstitialAdManager2.
                switch (pageRate){
                    case "1":
                        pageNum=0;
                        break;
                    case "2":
                        pageNum=1;
                        break;
                    case "3":
                        pageNum=2;
                        break;
                    case "4":
                        pageNum=3;
                        break;
                }
                switch (pageNum){
                    case 0:
                        // A null package name means nothing is launched after the ad closes.
                        InterstitialAdManager.getInstance().showInterstitial(context,num,null);
                        break;
                    case 1:
                        InterstitialAdManager2.getInstance().showInterstitial(context,num,null);
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
            }
        }catch (Exception e){
            //忽略异常
        }
    }

    //显示广告 或者 跳转到app
    public void showAdOrOpen(Context context,int num,String packageName){
        try {
            SharedPreferences preferences=context.getSharedPreferences("interstitialAd",Context.MODE_PRIVATE);
            Long time=preferences.getLong("show_time",0L);
            // The sequence is split before the check so the range test can join the interval test
            // in one condition.
            String[]list=AdConfig.getAdSequence().split(",");
            // If the interval has not passed or num is out of range, no ad is due and the app is
            // opened straight away.
            if (Math.abs((System.currentTimeMillis()-time))>(Integer.valueOf(AdConfig.getIntervalSeconds())*1000) && num<list.length){
                String pageRate=list[num].trim();
                int pageNum=-1;
                switch (pageRate){
                    case "1":
                        pageNum=0;
                        break;
                    case "2":
                        pageNum=1;
                        break;
                    case "3":
                        pageNum=2;
                        break;
                    case "4":
                        pageNum=3;
                        break;
                }
                switch (pageNum){
                    case 0:
                        InterstitialAdManager.getInstance().showInterstitial(context,num,packageName);
                        break;
                    case 1:
                        InterstitialAdManager2.getInstance().showInterstitial(context,num,packageName);
                        break;
                    // Slot value "3" opens the app with no ad at all.
                    case 2:
                        if(!TextUtils.isEmpty(packageName)){
                            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                        }
                        break;
                    // Slot value "4" and any unknown entry do nothing here, and unlike the else
                    // branch they do not open the app either.
                    case 3:
                        break;
                }
            }else if(!TextUtils.isEmpty(packageName)){
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            }
        }catch (Exception e){
            //忽略异常
        }
    }

    public void preloadAll(Context context){
        // The constant comes first, so a null switch value simply skips preloading.
        if("1".equals(AdConfig.getSwitch())){

            // Each call only starts an asynchronous load; the caches fill later, from the
            // managers' load listeners.
            NativeAdManager2.getInstance().preloadNative(context);
            NativeAdManager2.getInstance().preloadCachedNative(context);

            BannerAdManager.getInstance().preloadCachedBanner(context);
            BannerAdManager.getInstance().preloadBanner(context);

            InterstitialAdManager.getInstance().preloadPrimary(context);
            InterstitialAdManager.getInstance().preloadSecondary(context);

            BannerAdManager2.getInstance().preloadPendingBanner(context);
            BannerAdManager2.getInstance().preloadReadyBanner(context);

            InterstitialAdManager2.getInstance().preloadReadyAd(context);
            InterstitialAdManager2.getInstance().preloadPendingAd(context);

            NativeAdManager.getInstance().preloadPrimaryNative(context);
            NativeAdManager.getInstance().preloadSecondaryNative(context);
        }
    }

}

/*
 * Builds the list of installed chat apps and a per-app launch tally for screens bound to it in the
 * same process. onCreate starts the chat-app load and fetches the usage-stats service, and
 * getInstalledApps and getRecentApps both read the fields it sets. getRecentApps prefers the
 * system's daily usage stats for the past year and merges them into one bean per installed app. It
 * hands off to AppUsageManager when no stats come back or none match. Clients reach the instance
 * through AppBinder.
 */
package com.garredor.foo.messenger.like.service;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garredor.foo.messenger.like.appuse.AppUsageManager;
import com.garredor.foo.messenger.like.appuse.ChatAppBean;
import com.garredor.foo.messenger.like.appuse.ChatAppLoader;
import com.garredor.foo.messenger.like.appuse.MessengerAppLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：获取手机上已经安装的应用列表，并统计应用的使用次数
 */
public class AppService extends Service {
    //存放手机上已经安装的应用程序
    private List<ChatAppBean> installedApps;
    //保存应用被使用的次数
    private List<ChatAppBean> recentApps;
    private UsageStatsManager usageStatsManager;
    private AppUsageManager appHelper = new AppUsageManager();

    /**
     * Local binder: getService hands the client this very service object, so callers invoke its
     * methods directly rather than through IPC.
     */
    public class AppBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }

    @Override
    public void onCreate() {
        //开启service，去调用手机上已安装的应用程序
        new MessengerAppLoader().loadChatApps(this, new ChatAppLoader.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(LinkedList<ChatAppBean> data) {
                // Replaces any list that getInstalledApps has already filled in synchronously.
                installedApps = data;
            }
        });
        usageStatsManager = obtainUsageStatsManager();
    }

    public List<ChatAppBean> getInstalledApps() {
        // A screen may bind before the loader's thread delivers: look the apps up now then.
        if (installedApps == null) {
            installedApps = MessengerAppLoader.findChatApps(this);
        }
        return installedApps;
    }

    /**
     * 如果有使用统计，按统计中的启动次数返回应用，否则交给 AppUsageManager 处理
     *
     * @return
     */
    public List<ChatAppBean> getRecentApps() {
        // Called for its side effect: it ensures installedApps is filled before the matching loops
        // and fallbacks below read it.
        getInstalledApps();
        // Empty stats, which the platform returns without usage access, go to AppUsageManager. The
        // first call builds a sorted list; later calls only call refresh and return the list built
        // earlier.
        if (queryRecentUsageStats().isEmpty()) {
            if (recentApps == null || recentApps.isEmpty()){
                recentApps = appHelper.sortByUsage(this, installedApps);
            }else {
                appHelper.refresh(this);
            }
        } else {
            List<UsageStats> stats = queryRecentUsageStats();
            if(null != recentApps){
                // Rebuilt from scratch on each call so counts don't pile up across calls; a list
                // handed out earlier is the same object being refilled.
                recentApps.clear();
            } else {
                recentApps = new ArrayList<>();
            }
            // Each stat entry is compared with every installed app by package name, so stats for
            // packages not in installedApps are ignored.
            for (int i = 0; i < stats.size(); i++) {
                for (int j = 0; j < installedApps.size(); j++) {
                    if (stats.get(i).getPackageName().equals(installedApps.get(j).getPackageName())) {
                        try {
                            // 通过反射读取 UsageStats 中的启动次数
                            Field declaredField = stats.get(i).getClass().getDeclaredField("mLaunchCount");
                            // The launch count is read reflectively; if the field is missing or
                            // unreadable, the exception is caught below and only this stat entry
                            // is skipped.
                            int launchCount = declaredField.getInt(stats.get(i));
                            if (launchCount > 0) {
                                // Stats come one per app and day: an app already listed adds this
                                // day's launches to its entry.
                                ChatAppBean bean = null;
                                for (ChatAppBean listed : recentApps) {
                                    if (listed.getPackageName().equals(installedApps.get(j).getPackageName())) {
                                        bean = listed;
                                    }
                                }
                                if (bean == null) {
                                    bean = new ChatAppBean();
                                    bean.setPackageName(installedApps.get(j).getPackageName());
                                    bean.setLabel(installedApps.get(j).getLabel());
                                    bean.setIcon(installedApps.get(j).getIcon());
                                    bean.setLastUsedTime(stats.get(i).getLastTimeUsed());
                                    recentApps.add(bean);
                                }
                                // Example: two daily entries for one package with 3 and 2 launches
                                // leave one bean whose click count rose by 5 and whose last-used
                                // time is the later of the two.
                                bean.setLastUsedTime(Math.max(bean.getLastUsedTime(), stats.get(i).getLastTimeUsed()));
                                bean.setClickCount(bean.getClickCount() + launchCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Also reached when stats exist but no installed app matched with launches above zero.
        if(recentApps == null || recentApps.isEmpty()){
            recentApps = appHelper.sortByUsage(this,installedApps);
        }
        return recentApps;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AppBinder();
    }

    //获取应用使用情况的服务
    private UsageStatsManager obtainUsageStatsManager() {
        return (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
    }

    //  得到过去一整年的使用统计情况，根据应用包名即可获得使用频率
    private List<UsageStats> queryRecentUsageStats() {
        // The window runs from now back one calendar year and is bucketed by day, which is why
        // getRecentApps merges several entries per package.
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        long fromTime = calendar.getTimeInMillis();
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, fromTime, now);
    }

}

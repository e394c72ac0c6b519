/*
 * Orders a list of chat apps by how often each was opened, using per-package counters kept in the
 * "click_app" shared preferences. recordClick adds one to a package's counter and stores the time
 * of the click. sortByUsage keeps the list it is given, reads each counter through getClickCount,
 * and returns only the apps with a nonzero count, most-clicked first. refresh repeats that pass
 * over the same list, so it does nothing until sortByUsage has run once.
 */
package com.garredor.foo.messenger.like.appuse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Sort Manager
 */
public class AppUsageManager {
    private List<ChatAppBean> apps;
    /**
     * This is the same list object that sortByUsage returns, and refresh clears and refills it in
     * place, so a caller holding the returned reference sees the new order.
     */
    private List<ChatAppBean> sortedApps;

    public List<ChatAppBean> sortByUsage(Context context, List<ChatAppBean> apps) {
        this.apps = apps;
        sortedApps = new LinkedList<>();
        updateClickCounts(context);
        return sortedApps;
    }

    private void updateClickCounts(Context context) {
        sortedApps.clear();

        long clickCount = 0;

        for (ChatAppBean app : apps) {
            clickCount = getClickCount(context, app.getPackageName());
            // Apps with no recorded click are left out of the result, so an empty result means
            // none of the given apps has been clicked yet.
            if (clickCount == 0) {
                continue;
            }

            // The count is copied into the bean because its compareTo orders by this field.
            app.setClickCount(clickCount);
            sortedApps.add(app);
        }

        // compareTo puts higher counts first, so counts 3, 7 and 1 come out as 7, 3, 1.
        Collections.sort(sortedApps);
    }

    public void refresh(Context context) {
        if (apps != null) {
            updateClickCounts(context);
        }
    }

    /**
     * Save click count
     *
     * @param context     place
     * @param packageName package name
     */
    public static void recordClick(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        // The counter becomes the stored value plus one, starting from 0 when the package has no
        // entry yet.
        prefs.edit().putLong(packageName, getClickCount(context, packageName) + 1).apply();
        // The click time is stored under the package name with "time" appended, which keeps it
        // apart from the counter key for the same package.
        prefs.edit().putLong(packageName + "time", System.currentTimeMillis()).apply();
    }

    /**
     * Get click count
     *
     * @param context     place
     * @param packageName package name
     * @return click count
     */
    private static long getClickCount(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        return prefs.getLong(packageName, 0);
    }
}

/*
 * Both helpers build and return new lists and leave their argument unchanged, so callers must
 * assign the result back, as NativeAdManager2 does. They are called as removeExpired and then
 * sortByTimeDesc, which also trims.
 */
package com.library.moudles.necessary.backstage.ads.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the managers' ad queues: used and expired entries out, newest first, at most MAX_SIZE.
 */
public class AdListUtil {

    /**
     * A loaded ad is served for at most an hour.
     */
    public static final long EXPIRY_MILLIS = 60 * 60 * 1000;
    public static final int MAX_SIZE = 5;

    private AdListUtil() {
    }

    public static <T extends AdCache.CachedEntry> List<T> removeExpired(List<T> entries) {
        long now = System.currentTimeMillis();
        List<T> kept = new ArrayList<>();
        for (T entry : entries) {
            // Age is compared strictly. An entry loaded 59 minutes ago is kept, while one loaded
            // exactly 3,600,000 ms ago is dropped.
            if (!entry.isUsed() && now - entry.getLoadTime() < EXPIRY_MILLIS) {
                kept.add(entry);
            }
        }
        return kept;
    }

    public static <T extends AdCache.CachedEntry> List<T> sortByTimeDesc(List<T> entries) {
        List<T> sorted = new ArrayList<>(entries);
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                // Comparing b to a gives descending order, so the newest load comes first.
                return Long.compare(b.getLoadTime(), a.getLoadTime());
            }
        });
        // Trimming after sorting keeps the five newest entries; a list of 7 loses its two oldest.
        return sorted.size() > MAX_SIZE ? new ArrayList<>(sorted.subList(0, MAX_SIZE)) : sorted;
    }

    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before the cast rounds to the nearest dp. For example, 1080 px at density 3.0
        // gives 360.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

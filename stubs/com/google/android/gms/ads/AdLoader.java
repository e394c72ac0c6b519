/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this project
 * calls, with plain behaviour that lets its code run (see README.md).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The ad unit id and listener of one ad. A load is answered on the main looper: loaded when an ad
 * unit id is set, failed when it is empty. The listener is read when the answer arrives, so one
 * set right after loadAd gets it.
 */
final class AdLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    String adUnitId;
    AdListener adListener;
    boolean loaded;

    void load() {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                if (adListener != null && ok) {
                    adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /** Reports the shown ad closed, on the main looper. */
    void close() {
        loaded = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}

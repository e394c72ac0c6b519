/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this project
 * calls, with plain behaviour that lets its code run (see README.md).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Answers a load on the main looper: loaded when an ad unit id is set, failed when it is empty.
 * The listener is read when the answer arrives, so one set right after loadAd gets it.
 */
abstract class AdLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    abstract AdListener listener();

    abstract void onLoaded();

    void load(String adUnitId) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onLoaded();
                }
                AdListener listener = listener();
                if (listener != null) {
                    if (ok) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            }
        });
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}

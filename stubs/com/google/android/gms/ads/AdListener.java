/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this project
 * calls, with plain behaviour that lets its code run (see README.md).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}

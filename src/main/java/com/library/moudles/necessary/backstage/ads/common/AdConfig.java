package com.library.moudles.necessary.backstage.ads.common;

/**
 * Ad settings, kept as the Strings the callers parse. Sequences are comma-separated codes read by
 * AdDispatcher: in the ad sequence "1" and "2" pick an interstitial manager and "3" opens the app
 * directly; in the native sequence "1" and "2" pick a native manager.
 */
public class AdConfig {

    private AdConfig() {
    }

    public static String getSwitch() {
        return "1";
    }

    public static String getNativeAdSwitch() {
        return "1";
    }

    public static String getAdSequence() {
        return "1,2,3";
    }

    public static String getNativeSequence() {
        return "1,2";
    }

    /**
     * Seconds between two interstitials. MainActivity asks for one 16 s after the last, so this
     * stays below that.
     */
    public static String getIntervalSeconds() {
        return "15";
    }

    public static String getNativeAdIntervalSeconds() {
        return "30";
    }
}

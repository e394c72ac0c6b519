/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this project
 * calls, with plain behaviour that lets its code run (see README.md).
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The code a load with no ad unit id fails with. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this project
 * calls, with plain behaviour that lets its code run (see README.md).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}

// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, kept out by the rules):
// it only logs the call; no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "stand-in: initialize " + applicationCode + " (no ads are served)");
    }
}

// Stand-in for com.startapp.android.publish.adsCommon.StartAppAd (StartApp ads SDK, kept out by the
// rules): no splash and no back ad is ever shown; the calls only log.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * The constructor ignores its context and keeps nothing.
 */
public class StartAppAd {
    private static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        Log.i(TAG, "stand-in: splash disabled");
    }

    public static void onBackPressed(Context context) {
        Log.i(TAG, "stand-in: back pressed (no ad)");
    }
}

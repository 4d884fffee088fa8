// Stand-in for com.startapp.android.publish.adsCommon.StartAppSDK (StartApp ads SDK, kept out by
// the rules): it only logs; no ad network is reached.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * returnAdsEnabled is ignored; no return ad ever shows.
 */
public class StartAppSDK {
    private static final String TAG = "StartAppSDK";

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        Log.i(TAG, "stand-in: init " + appId + " (no ads are served)");
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        Log.i(TAG, "stand-in: consent " + consentType + "=" + enabled + " at " + timestamp);
    }
}

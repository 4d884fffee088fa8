// Stand-in for com.tappx.sdk.android.TappxInterstitial (Tappx ads SDK, kept out by the rules): no
// ad ever loads. loadAd reports NO_FILL to the listener on the main looper, isReady() is false and
// show() only logs.
package com.tappx.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TappxInterstitial {
    private static final String TAG = "TappxInterstitial";

    private final String appKey;
    private TappxInterstitialListener listener;

    /**
     * The context goes unused here, while the Tappx class needs one to load and show its ads.
     */
    public TappxInterstitial(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "stand-in: loadAd " + appKey + " (no ad is served)");
        new Handler(Looper.getMainLooper()).post(() -> {
            TappxInterstitialListener current = listener;
            if (current != null) {
                current.onInterstitialLoadFailed(this, TappxAdError.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        Log.i(TAG, "stand-in: show (no ad)");
    }

    public void destroy() {
        listener = null;
    }
}

// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, kept out by the
// rules): no ad ever loads, so isLoaded() is false and show() only logs. A test may call
// setLoadedForTests(true) to make isLoaded() report a loaded ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    /**
     * The flag is static, so one value holds for every instance, and show() leaves it set, while a
     * shown SDK ad is spent.
     */
    private static volatile boolean loadedForTests;

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    /** Test hook, not in the real SDK: what isLoaded() answers from now on. */
    public static void setLoadedForTests(boolean loaded) {
        loadedForTests = loaded;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("InterstitialAd", "stand-in: loadAd " + adUnitId + " (no ad is served)");
    }

    public boolean isLoaded() {
        return loadedForTests;
    }

    public void show() {
        Log.i("InterstitialAd", "stand-in: show " + adUnitId);
    }
}

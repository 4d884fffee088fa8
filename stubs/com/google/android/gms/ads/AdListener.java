// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, kept out by the rules):
// the banner events the app overrides; they do nothing here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

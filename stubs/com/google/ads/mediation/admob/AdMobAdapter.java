// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK, kept out by the
// rules): only its class is used, as the key of an ad request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}

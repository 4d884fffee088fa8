// Stand-in for com.google.ads.consent.ConsentInformation (Google's Consent SDK for ads, kept out
// by the rules): no consent server is asked. An update answers NON_PERSONALIZED on the main looper,
// and the request location counts as outside the EEA unless the setting consent.eea is true.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Log.i("ConsentInformation", "stand-in: consent update for " + Arrays.toString(publisherIds)
                + " answers NON_PERSONALIZED");
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onConsentInfoUpdated(ConsentStatus.NON_PERSONALIZED));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Boolean.getBoolean reads a JVM system property and is true only for the text "true" in
        // any case, so leaving it unset gives false.
        return Boolean.getBoolean("consent.eea");
    }
}

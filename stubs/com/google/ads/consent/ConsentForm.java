// Stand-in for com.google.ads.consent.ConsentForm (Google's Consent SDK for ads, kept out by the
// rules): there is no consent form to load, so load() reports an error to the listener on the
// main looper and show() only logs.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
    }

    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onConsentFormError("stand-in: no consent form is available"));
        }
    }

    public void show() {
        Log.i("ConsentForm", "stand-in: show (no consent form)");
    }

    /** Keeps only the listener; the form options have no form to go on. */
    public static class Builder {
        private ConsentFormListener listener;

        /**
         * Both arguments are ignored, while the Consent SDK keeps the privacy policy URL to show
         * in its form.
         */
        public Builder(Context context, URL appPrivacyPolicyURL) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}

// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener (Google's Consent SDK for ads,
// kept out by the rules).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}

// Stand-in for com.google.ads.consent.ConsentStatus (Google's Consent SDK for ads, kept out by the
// rules).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

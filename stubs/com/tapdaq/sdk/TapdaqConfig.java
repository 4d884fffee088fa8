// Stand-in for com.tapdaq.sdk.TapdaqConfig (Tapdaq ads SDK, kept out by the rules): the stand-in
// Tapdaq serves no ads, so the settings it is given are dropped.
package com.tapdaq.sdk;

public class TapdaqConfig {
    public void setConsentGiven(boolean consentGiven) {
    }

    public void setIsAgeRestrictedUser(boolean ageRestrictedUser) {
    }

    public void setAutoReloadAds(boolean autoReloadAds) {
    }
}

// Stand-in for com.tapdaq.sdk.TapdaqConfig (Tapdaq ads SDK, kept out by the rules): it only keeps
// the settings it is given.
package com.tapdaq.sdk;

public class TapdaqConfig {
    private boolean consentGiven;
    private boolean ageRestrictedUser;
    private boolean autoReloadAds;

    public void setConsentGiven(boolean consentGiven) {
        this.consentGiven = consentGiven;
    }

    public void setIsAgeRestrictedUser(boolean ageRestrictedUser) {
        this.ageRestrictedUser = ageRestrictedUser;
    }

    public void setAutoReloadAds(boolean autoReloadAds) {
        this.autoReloadAds = autoReloadAds;
    }
}

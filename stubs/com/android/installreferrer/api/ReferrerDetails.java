// Stand-in for com.android.installreferrer.api.ReferrerDetails (Play Install Referrer library,
// kept out by the rules): the referrer string comes from the setting install.referrer (default
// empty); the two timestamps are 0.
package com.android.installreferrer.api;

/**
 * The referrer string is whatever the package-private constructor receives, while the Play library
 * reads it from the Play Store service.
 */
public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0L;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0L;
    }
}

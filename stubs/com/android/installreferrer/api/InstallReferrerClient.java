// Stand-in for com.android.installreferrer.api.InstallReferrerClient (Play Install Referrer
// library, kept out by the rules): no Play Store is asked. startConnection reports OK on the main
// looper, and getInstallReferrer gives the setting install.referrer (default empty).
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK));
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(System.getProperty("install.referrer", ""));
    }

    public void endConnection() {
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /**
     * Only OK is defined here, while the library's InstallReferrerResponse also has codes such as
     * SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED.
     */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;

        private InstallReferrerResponse() {
        }
    }
}

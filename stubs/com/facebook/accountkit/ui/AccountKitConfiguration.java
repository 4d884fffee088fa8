// Stand-in for com.facebook.accountkit.ui.AccountKitConfiguration (Facebook Account Kit, kept out
// by the rules): the login settings handed to AccountKitActivity as a Parcelable extra.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {
    private final LoginType loginType;
    private final AccountKitActivity.ResponseType responseType;
    private final String initialAuthState;
    private final boolean receiveSMS;
    private final boolean readPhoneStateEnabled;
    private final boolean facebookNotificationsEnabled;

    private AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType,
                                    String initialAuthState, boolean receiveSMS,
                                    boolean readPhoneStateEnabled, boolean facebookNotificationsEnabled) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.initialAuthState = initialAuthState;
        this.receiveSMS = receiveSMS;
        this.readPhoneStateEnabled = readPhoneStateEnabled;
        this.facebookNotificationsEnabled = facebookNotificationsEnabled;
    }

    AccountKitActivity.ResponseType getResponseType() {
        return responseType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginType.name());
        dest.writeString(responseType.name());
        dest.writeString(initialAuthState);
        dest.writeInt(receiveSMS ? 1 : 0);
        dest.writeInt(readPhoneStateEnabled ? 1 : 0);
        dest.writeInt(facebookNotificationsEnabled ? 1 : 0);
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            return new AccountKitConfiguration(LoginType.valueOf(in.readString()),
                    AccountKitActivity.ResponseType.valueOf(in.readString()), in.readString(),
                    in.readInt() != 0, in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private String initialAuthState;
        private boolean receiveSMS;
        private boolean readPhoneStateEnabled;
        private boolean facebookNotificationsEnabled;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setReceiveSMS(boolean receiveSMS) {
            this.receiveSMS = receiveSMS;
            return this;
        }

        public AccountKitConfigurationBuilder setInitialAuthState(String initialAuthState) {
            this.initialAuthState = initialAuthState;
            return this;
        }

        public AccountKitConfigurationBuilder setReadPhoneStateEnabled(boolean readPhoneStateEnabled) {
            this.readPhoneStateEnabled = readPhoneStateEnabled;
            return this;
        }

        public AccountKitConfigurationBuilder setFacebookNotificationsEnabled(boolean facebookNotificationsEnabled) {
            this.facebookNotificationsEnabled = facebookNotificationsEnabled;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, initialAuthState, receiveSMS,
                    readPhoneStateEnabled, facebookNotificationsEnabled);
        }
    }
}

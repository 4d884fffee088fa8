// Stand-in for com.facebook.accountkit.ui.AccountKitConfiguration (Facebook Account Kit, kept out
// by the rules): the login settings handed to AccountKitActivity as a Parcelable extra. The stand-in
// sign-in asks nothing, so only the response type is kept, for AccountKitActivity's log.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {
    private final AccountKitActivity.ResponseType responseType;

    private AccountKitConfiguration(AccountKitActivity.ResponseType responseType) {
        this.responseType = responseType;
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
        dest.writeString(responseType.name());
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            return new AccountKitConfiguration(AccountKitActivity.ResponseType.valueOf(in.readString()));
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    public static class AccountKitConfigurationBuilder {
        private final AccountKitActivity.ResponseType responseType;

        /**
         * loginType is dropped, while Account Kit keeps it to choose between phone and email
         * sign-in.
         */
        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.responseType = responseType;
        }

        /**
         * This setter and the three below ignore their argument, while Account Kit stores each
         * option and its screen honours it.
         */
        public AccountKitConfigurationBuilder setReceiveSMS(boolean receiveSMS) {
            return this;
        }

        public AccountKitConfigurationBuilder setInitialAuthState(String initialAuthState) {
            return this;
        }

        public AccountKitConfigurationBuilder setReadPhoneStateEnabled(boolean readPhoneStateEnabled) {
            return this;
        }

        public AccountKitConfigurationBuilder setFacebookNotificationsEnabled(boolean facebookNotificationsEnabled) {
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(responseType);
        }
    }
}

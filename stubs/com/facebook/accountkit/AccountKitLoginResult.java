// Stand-in for com.facebook.accountkit.AccountKitLoginResult (Facebook Account Kit, kept out by the
// rules): the result AccountKitActivity returns, always an authorization code (response type
// CODE), never an access token, an error or a cancel.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {
    private final String authorizationCode;

    public AccountKitLoginResult(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return false;
    }

    public AccessToken getAccessToken() {
        return null;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorizationCode);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult(in.readString());
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}

// Stand-in for com.facebook.accountkit.AccessToken (Facebook Account Kit, kept out by the rules):
// the stand-in sign-in answers with an authorization code only, so none is made.
package com.facebook.accountkit;

public final class AccessToken {
    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}

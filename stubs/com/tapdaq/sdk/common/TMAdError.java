// Stand-in for com.tapdaq.sdk.common.TMAdError (Tapdaq ads SDK, kept out by the rules): the
// stand-in Tapdaq never fails, so none is made; only the member the app reads.
package com.tapdaq.sdk.common;

public class TMAdError {
    private final String errorMessage;

    TMAdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

// Stand-in for com.facebook.accountkit.AccountKitError (Facebook Account Kit, kept out by the
// rules): the stand-in sign-in never fails, so none is made; only the members the app reads.
package com.facebook.accountkit;

public final class AccountKitError {
    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    /**
     * Account Kit defines many error types, but this enum has only INTERNAL_ERROR.
     */
    public enum Type {
        INTERNAL_ERROR("An internal error occurred");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}

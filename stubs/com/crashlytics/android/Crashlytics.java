// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting, not served): it
// sends nothing and only logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "stand-in: logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "stand-in: user " + identifier);
    }
}

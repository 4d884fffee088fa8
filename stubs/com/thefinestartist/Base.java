// Stand-in for com.thefinestartist.Base (the FinestWebView author's utils library, not served): it
// keeps the application context that FinestWebView.Builder hands it, for ContextUtil.
package com.thefinestartist;

import android.content.Context;

public class Base {
    private static Context context;

    private Base() {
    }

    public static void initialize(Context context) {
        Base.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

// Stand-in for com.thefinestartist.utils.content.ContextUtil (the FinestWebView author's utils
// library, not served): the application context kept by Base, or null before any
// FinestWebView.Builder was made.
package com.thefinestartist.utils.content;

import android.content.Context;

import com.thefinestartist.Base;

public class ContextUtil {
    private ContextUtil() {
    }

    public static Context getContext() {
        return Base.getContext();
    }
}

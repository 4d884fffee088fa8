/*
 * Returns Glide's request manager for a context cast to AppRequestManager; the cast throws
 * ClassCastException if Glide returns another type.
 */
package com.telrevo.earn.money.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideProvider {

    public static AppRequestManager with(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}

/*
 * Called by RequestHelper.getBitmap only when a bitmap was decoded.
 */
package com.privinex.sdk.rest.callback;

import android.graphics.Bitmap;

/**
 * A downloaded image, called on the main thread. It is not called when the download fails.
 */
public interface BitmapCallback {
    void onSuccess(Bitmap bitmap);
}

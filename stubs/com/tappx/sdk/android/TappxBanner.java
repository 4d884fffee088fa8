// Stand-in for com.tappx.sdk.android.TappxBanner (Tappx ads SDK, kept out by the rules): an empty
// view the layouts hold; it never shows an ad.
package com.tappx.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TappxBanner extends FrameLayout {
    public TappxBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the Tappx banner releases the ad it loaded.
     */
    public void destroy() {
    }
}

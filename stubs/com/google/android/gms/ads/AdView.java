// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads banner, kept out by the
// rules): an empty view the layouts hold; it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad loads, so the listener is never told anything. */
    public void setAdListener(AdListener adListener) {
    }
}

// Stand-in for com.tappx.sdk.android.TappxAdError (Tappx ads SDK, kept out by the rules).
package com.tappx.sdk.android;

public enum TappxAdError {
    NO_FILL
}

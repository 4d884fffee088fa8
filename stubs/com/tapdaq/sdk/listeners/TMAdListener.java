// Stand-in for com.tapdaq.sdk.listeners.TMAdListener (Tapdaq ads SDK, kept out by the rules): the
// ad events, doing nothing unless overridden. The stand-in Tapdaq only ever reports a failed load.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;

public class TMAdListener {
    public void didFailToLoad(TMAdError error) {
    }
}

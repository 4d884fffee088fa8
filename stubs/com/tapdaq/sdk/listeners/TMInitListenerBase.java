// Stand-in for com.tapdaq.sdk.listeners.TMInitListenerBase (Tapdaq ads SDK, kept out by the
// rules): the initialisation events, doing nothing unless overridden.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;

public class TMInitListenerBase {
    public void didInitialise() {
    }

    public void didFailToInitialise(TMAdError error) {
    }
}

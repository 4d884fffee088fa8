package com.telrevo.earn.money.listeners;

import com.tapdaq.sdk.listeners.TMAdListener;

/**
 * Listener for the Tapdaq interstitial and video loads; their events need no handling.
 */
public class NoOpAdListener extends TMAdListener {
}

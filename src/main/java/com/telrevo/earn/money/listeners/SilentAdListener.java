package com.telrevo.earn.money.listeners;

import com.tapdaq.sdk.listeners.TMAdListener;

/**
 * Listener for the Tapdaq rewarded video load; its events pass without handling.
 */
public class SilentAdListener extends TMAdListener {
}

/*
 * Has no state or defaults, so an implementing host must define both callbacks.
 */
package com.telrevo.earn.money.utils;

/**
 * Told by the list screens when they are set up and when they are shown. Neither call closes the
 * host.
 */
public interface Finishable {
    void onFinished();

    void onScreenShown();
}

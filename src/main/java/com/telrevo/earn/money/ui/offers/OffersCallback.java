/*
 * Declares one callback, onOffersChanged, to tell a listener that offers changed.
 */
package com.telrevo.earn.money.ui.offers;

public interface OffersCallback {
    void onOffersChanged();
}

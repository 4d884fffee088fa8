/*
 * Callback of ApiClient.getOffers. offers is a List of Offer, and errorBody is the body text or
 * null.
 */
package com.privinex.sdk.rest.callback;

/**
 * Answer of a page of offers, called on the main thread: the status (204 when there are no more
 * offers), the page as a List of Offer and the number of offers in it.
 */
public interface OffersCallback {
    void onSuccess(int statusCode, Object offers, int size);

    void onFailure(int statusCode, Object errorBody);
}

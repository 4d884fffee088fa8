/*
 * Callback of ApiClient.getCompletedOffers, which calls exactly one of the two methods.
 */
package com.privinex.sdk.callback;

import java.util.ArrayList;
import java.util.Map;

/**
 * The offers completed since the last check, each a map of its currency count and currency name,
 * called on the main thread.
 */
public interface CompletedOffersCallback {
    void onSuccess(ArrayList<Map<String, String>> completedOffers);

    /**
     * errorBody is the response text, or null when no answer came; the status is not passed.
     */
    void onFailure(Object errorBody);
}

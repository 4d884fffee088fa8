/*
 * Shared by ApiClient and RequestHelper.get. The model is either a parsed object or raw body text,
 * depending on which Reply handled the answer.
 */
package com.privinex.sdk.rest.callback;

/**
 * Answer of an offer-wall request, called on the main thread. onSuccess gets every answer the
 * server sent with a status below 500 that the call expects (for example 404 for surveys without
 * a profile); onFailure gets the rest, with status 0 when no answer came.
 */
public interface ApiCallback {
    void onSuccess(int statusCode, Object model);

    /**
     * errorBody is the body text, or null when no answer came.
     */
    void onFailure(int statusCode, Object errorBody);
}

// Stand-in for com.google.firebase.functions.HttpsCallableResult (Firebase callable functions, not
// served here): the "result" of the reply as plain values (Map, List, String, Long, Double, Boolean).
package com.google.firebase.functions;

/**
 * Holds the decoded reply result, returned unchanged.
 */
public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

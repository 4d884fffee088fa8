// Stand-in for com.google.firebase.functions.FirebaseFunctions (Firebase callable functions, not
// served here): calls go over HTTP to the setting functions.url (the backend stand-in).
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    /**
     * Works without the initialized FirebaseApp that the library's getInstance needs.
     */
    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}

// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, not served here).
// Its ID token is "local." + uid, which the backend stand-in reads the uid from, unless the setting
// auth.token gives another (the backend refuses it with 401); an empty auth.token fails the fetch.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** A user without an email is an anonymous one. */
    public boolean isAnonymous() {
        // The SDK takes this flag from the sign-in provider, not from a missing email.
        return TextUtils.isEmpty(email);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored, because nothing is ever refreshed.
        String token = System.getProperty("auth.token", "local." + uid);
        return token.isEmpty() ? Tasks.forException(new Exception("No ID token: offline"))
                : Tasks.forResult(new GetTokenResult(token));
    }
}

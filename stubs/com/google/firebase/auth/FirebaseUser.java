// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, not served here).
// Its ID token is "local." + uid, which the backend stand-in reads the uid from.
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
        return TextUtils.isEmpty(email);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("local." + uid));
    }
}

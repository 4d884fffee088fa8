// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, a sign-in service
// that can't be had here): the app is always signed in as the user of the settings auth.uid and
// auth.email (defaults local-user / user@example.com).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        // This returns a new user on every call and never null, while the SDK returns null when no
        // one is signed in.
        return new FirebaseUser(System.getProperty("auth.uid", "local-user"),
                System.getProperty("auth.email", "user@example.com"));
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.forResult(new AuthResult() {
        });
    }
}

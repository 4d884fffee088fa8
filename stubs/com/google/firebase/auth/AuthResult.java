// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not served here):
// the app only waits for the sign-in task, so it has no members.
package com.google.firebase.auth;

public interface AuthResult {
}

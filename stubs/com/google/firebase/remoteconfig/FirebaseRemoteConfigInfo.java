// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (Firebase Remote Config,
// not served here).
package com.google.firebase.remoteconfig;

/**
 * Lacks Firebase's fetch time and status getters.
 */
public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}

// Stand-in for com.pollfish.interfaces.PollfishSurveyNotAvailableListener (Pollfish surveys SDK,
// kept out by the rules).
package com.pollfish.interfaces;

/**
 * Called once by PollFish.initWith.
 */
public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}

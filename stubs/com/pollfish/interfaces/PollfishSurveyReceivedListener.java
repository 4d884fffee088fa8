// Stand-in for com.pollfish.interfaces.PollfishSurveyReceivedListener (Pollfish surveys SDK, kept
// out by the rules).
package com.pollfish.interfaces;

/**
 * PollFish here never calls it.
 */
public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}

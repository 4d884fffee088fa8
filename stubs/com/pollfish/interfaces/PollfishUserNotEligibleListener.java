// Stand-in for com.pollfish.interfaces.PollfishUserNotEligibleListener (Pollfish surveys SDK, kept
// out by the rules).
package com.pollfish.interfaces;

/**
 * PollFish here never calls it.
 */
public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}

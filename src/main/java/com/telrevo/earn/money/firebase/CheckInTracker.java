/*
 * Firebase-mapped record of a user's check-in state: the next grant time and the login streak.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CheckInTracker {
    public long NextEligibleGrant;
    public int LoginStreak;
}

/*
 * Maps one user record in the database: credits, flags, ids, check-in state, notification tokens
 * and timestamps, several of them stored under capitalized keys through PropertyName.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class UserModel {
    public long credits;
    public boolean hasRated, signup_bonus;
    public String uid, peanutId, referredby,shortid;
    /**
     * Stored under the key CheckInTracker rather than under the field name.
     */
    @PropertyName("CheckInTracker")
    public CheckInTracker loginBonus;
    public ArrayList<String> notificationTokens = new ArrayList<>();
    @PropertyName("AdgateTime")
    public long adgate;
    @PropertyName("AdscendTime")
    public long adscend;
    @PropertyName("VideoRewardTime")
    public long lastVideoTime;

    public UserModel() {
    }

    /**
     * Builds a map holding only uid and notificationTokens; no other fields are included.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("notificationTokens", notificationTokens);

        return result;
    }
}

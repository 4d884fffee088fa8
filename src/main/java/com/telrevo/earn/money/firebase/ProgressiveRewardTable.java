/*
 * Wraps a map from string keys to LevelTracker entries that starts empty; the getter returns the
 * field itself and is kept out of database mapping.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class ProgressiveRewardTable {

    public Map<String, LevelTracker> rewardTable = new HashMap<>();

    @Exclude
    public Map<String, LevelTracker> getRewardTable() {
        return rewardTable;
    }
}

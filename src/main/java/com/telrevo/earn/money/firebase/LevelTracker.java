/*
 * One progressive reward level: a minimum streak and its reward, mapped by field name.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class LevelTracker {
    public int MinStreak,Reward;

}

/*
 * Carries a cool-down value from the database; its getter is excluded from mapping.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;

public class Game2048Data {
    public int coolDown;

    @Exclude
    public int getCoolDownTimer() {
        return coolDown;
    }
}

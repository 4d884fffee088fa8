/*
 * Carries a wheel cool-down and its list of WheelValues from the database; both getters return the
 * fields directly.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;

import java.util.List;

public class WheelData {
    public int coolDown;
    public List<WheelValues> values;

    @Exclude
    public int getCoolDownTimer() {
        return coolDown;
    }

    @Exclude
    public List<WheelValues> getWheelValues() {
        return values;
    }
}

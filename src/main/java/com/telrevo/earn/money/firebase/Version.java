/*
 * Holds a minimum and a current version number from the database; the accessors are excluded, so
 * the public fields min and current alone define the mapped properties.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Version {

    public long min, current;

    public Version() {
    }

    @Exclude
    public long getCurrent() {
        return current;
    }

    @Exclude
    public void setCurrent(long current) {
        this.current = current;
    }

    @Exclude
    public long getMin() {
        return min;
    }

    @Exclude
    public void setMin(long min) {
        this.min = min;
    }
}

/*
 * Holds a referral description mapped from the database; the getter and setter are excluded, so
 * only the public field is mapped.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Refer {
    public String desc;

    public Refer() {

    }

    @Exclude
    public String getDesc() {
        return desc;
    }

    @Exclude
    public void setDesc(String desc) {
        this.desc = desc;
    }

}

package com.telrevo.earn.money.firebase.adgate;

import com.google.a.a.c_2;

/**
 * The nested reward block of an offer. The string constants are the keys named in the field
 * annotations.
 */
public class AdgateReward {
    private static final String FIELD_CPM = "cpm";
    private static final String FIELD_REQUIREMENTS = "requirements";
    private static final String FIELD_ANCHOR = "anchor";
    private static final String FIELD_DESCRIPTION = "description";
    @c_2(a = FIELD_CPM)
    private double mCpm;
    @c_2(a = FIELD_REQUIREMENTS)
    private String mRequirement;
    @c_2(a = FIELD_ANCHOR)
    private String mAnchor;
    @c_2(a = FIELD_DESCRIPTION)
    private String mDescription;

    public void setCpm(double cpm) {
        this.mCpm = cpm;
    }

    public double getCpm() {
        return mCpm;
    }

    public void setRequirement(String requirement) {
        this.mRequirement = requirement;
    }

    public String getRequirement() {
        return mRequirement;
    }

    public void setAnchor(String anchor) {
        this.mAnchor = anchor;
    }

    public String getAnchor() {
        return mAnchor;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}

/*
 * Holds the reward details nested under an offer's "adgate_rewards" key. Gson fills it through the
 * serialized key names rather than the setters.
 */
package com.telrevo.earn.money.firebase.adgate;

import com.google.gson.annotations.SerializedName;

public class AdgateReward {
    private static final String FIELD_CPM = "cpm";
    private static final String FIELD_REQUIREMENTS = "requirements";
    private static final String FIELD_ANCHOR = "anchor";
    private static final String FIELD_DESCRIPTION = "description";
    /**
     * The cpm value is a double. An absent key leaves it at 0.0, and a JSON string that is not
     * numeric makes the whole parse throw.
     */
    @SerializedName(value = FIELD_CPM)
    private double mCpm;
    @SerializedName(value = FIELD_REQUIREMENTS)
    private String mRequirement;
    @SerializedName(value = FIELD_ANCHOR)
    private String mAnchor;
    @SerializedName(value = FIELD_DESCRIPTION)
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

/*
 * Holds one parsed lead-offers reply, an integer status plus a list of LeadOffers, filled by Gson
 * and tolerant of unknown keys when read from Firebase Realtime Database.
 */
package com.telrevo.earn.money.firebase.lead;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@IgnoreExtraProperties
public class LeadOffersResponse {

    private static final String FIELD_STATUS = "status";
    private static final String FIELD_DATA = "data";

    /**
     * The constants bind the Gson names to the JSON keys "status" and "data", so renaming the
     * fields leaves the wire format unchanged.
     */
    @SerializedName(FIELD_STATUS)
    private int mStatus;
    @SerializedName(FIELD_DATA)
    private List<LeadOffers> mLeadData;


    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public List<LeadOffers> getmLeadData() {
        return mLeadData;
    }

    public void setmLeadData(List<LeadOffers> mLeadData) {
        this.mLeadData = mLeadData;
    }


}

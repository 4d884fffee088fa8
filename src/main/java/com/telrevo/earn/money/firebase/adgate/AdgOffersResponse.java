/*
 * Wraps a reply holding an integer "status" and a "data" array of AdgOffers.
 * AdgUtility.getResponseFromString fills it through Gson by field. A missing "data" key leaves the
 * list null, and a missing status reads 0.
 */
package com.telrevo.earn.money.firebase.adgate;

import com.google.gson.annotations.SerializedName;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

@IgnoreExtraProperties
public class AdgOffersResponse {
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_DATA = "data";
    @SerializedName(value = FIELD_STATUS)
    private int mStatus;
    @SerializedName(value = FIELD_DATA)
    private List<AdgOffers> mLeadData;

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public List<AdgOffers> getmLeadData() {
        return mLeadData;
    }

    public void setmLeadData(List<AdgOffers> mLeadData) {
        this.mLeadData = mLeadData;
    }
}

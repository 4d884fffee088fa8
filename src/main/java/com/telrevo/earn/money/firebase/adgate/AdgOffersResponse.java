package com.telrevo.earn.money.firebase.adgate;

import com.google.a.a.c_2;
import com.google.firebase.a.i;

import java.util.List;

/**
 * Wraps a numeric status together with the list of offers under "data".
 */
@i
public class AdgOffersResponse {
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_DATA = "data";
    @c_2(a = FIELD_STATUS)
    private int mStatus;
    @c_2(a = FIELD_DATA)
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

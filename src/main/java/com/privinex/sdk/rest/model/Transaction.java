/*
 * Gson reads this from the transactions response through the annotated keys.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's history. A completed offer has no clickId; an open one has the click's
 * id and the hours since the click.
 */
public class Transaction {
    @SerializedName("offer_name")
    public String offerName;
    @SerializedName("offer_id")
    public String offerId;
    @SerializedName("click_id")
    public String clickId;
    /**
     * Kept as the server's text, unparsed.
     */
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("currency_adjustment")
    public String currencyAdjustment;
    /**
     * An int, so an entry without the key gets 0.
     */
    @SerializedName("hours")
    public int hours;
    /**
     * Private and reached only through getDescription.
     */
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getOfferName() {
        return offerName;
    }
}

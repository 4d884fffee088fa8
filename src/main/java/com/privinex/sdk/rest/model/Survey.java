/*
 * Gson reads this from the surveys response. An instance created with the no-arg constructor has
 * every field null or 0.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A survey offered to the user. An empty Survey stands for the create-profile row.
 */
public class Survey implements Data {
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("currency_count")
    public String currencyCount;
    /**
     * An int, so a missing key gives 0.
     */
    @SerializedName("duration")
    public int duration;
    @SerializedName("click_url")
    public String clickURL;
}

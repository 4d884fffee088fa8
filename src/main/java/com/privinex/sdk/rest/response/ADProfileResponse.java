/*
 * Gson reads this from the profile.json response of ApiClient.getADProfile.
 */
package com.privinex.sdk.rest.response;

import com.google.gson.annotations.SerializedName;
import com.privinex.sdk.rest.model.Customization;

/**
 * The publisher's offer-wall profile: the currency's name, whether profile surveys are on, and
 * the wall's customization (null when the publisher has none).
 */
public class ADProfileResponse {
    @SerializedName("currency_name")
    public String currencyName;
    /**
     * A missing key gives false.
     */
    @SerializedName("is_profile_surveys")
    public boolean isProfileSurveys;
    @SerializedName("customization")
    public Customization customization;
}

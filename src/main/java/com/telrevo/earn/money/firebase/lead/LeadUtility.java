/*
 * Converts lead-offer JSON with Gson for the JsonPojoUtility contract: a whole reply into
 * LeadOffersResponse, a bare array into a LeadOffers list, and such a list back into a JSON
 * string.
 */
package com.telrevo.earn.money.firebase.lead;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrevo.earn.money.firebase.JsonPojoUtility;

import java.lang.reflect.Type;
import java.util.List;

public class LeadUtility extends JsonPojoUtility<LeadOffersResponse, List<LeadOffers>> {
    @Override
    public LeadOffersResponse getResponseFromString(String json) {
        Type type = new TypeToken<LeadOffersResponse>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    @Override
    public List<LeadOffers> getDataFromString(String json) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds LeadOffers objects instead of untyped maps.
        Type type = new TypeToken<List<LeadOffers>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    @Override
    public String getStringToJson(List<LeadOffers> data) {
        Type type = new TypeToken<List<LeadOffers>>() {
        }.getType();
        return new Gson().toJson(data, type);
    }
}

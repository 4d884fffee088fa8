/*
 * Turns JSON text into the offer types and back with Gson, to meet the JsonPojoUtility contract.
 * Each call builds a fresh Gson and a TypeToken whose anonymous subclass keeps the full generic
 * type, such as List<AdgOffers>, which a class literal would erase.
 */
package com.telrevo.earn.money.firebase.adgate;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.telrevo.earn.money.firebase.JsonPojoUtility;

import java.lang.reflect.Type;
import java.util.List;

public class AdgUtility extends JsonPojoUtility<AdgOffersResponse, List<AdgOffers>> {

    @Override
    public AdgOffersResponse getResponseFromString(String strJson) {
        Type type = new TypeToken<AdgOffersResponse>() {
        }.getType();
        return new Gson().fromJson(strJson, type);
    }

    @Override
    public List<AdgOffers> getDataFromString(String strJson) {
        // A null or empty string gives null, not an empty list.
        Type type = new TypeToken<List<AdgOffers>>() {
        }.getType();
        return new Gson().fromJson(strJson, type);
    }

    @Override
    public String getStringToJson(List<AdgOffers> list) {
        Type type = new TypeToken<List<AdgOffers>>() {
        }.getType();
        return new Gson().toJson(list, type);
    }
}

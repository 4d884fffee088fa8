package com.telrevo.earn.money.firebase.adgate;

import com.google.a.c.a_2;
import com.google.a.f_2;
import com.telrevo.earn.money.firebase.JsonPojoUtility;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Converts between JSON text and the offer types. Each call builds a new converter, and nothing is
 * shared between calls.
 */
public class AdgUtility extends JsonPojoUtility<AdgOffersResponse, List<AdgOffers>> {

    @Override
    public AdgOffersResponse getResponseFromString(String strJson) {
        Type type = new a_2<AdgOffersResponse>() {
        }.getType();
        return new f_2().a(strJson, type);
    }

    @Override
    public List<AdgOffers> getDataFromString(String strJson) {
        Type type = new a_2<List<AdgOffers>>() {
        }.getType();
        return new f_2().a(strJson, type);
    }

    @Override
    public String getStringToJson(List<AdgOffers> list) {
        Type type = new a_2<List<AdgOffers>>() {
        }.getType();
        return new f_2().a(list, type);
    }
}

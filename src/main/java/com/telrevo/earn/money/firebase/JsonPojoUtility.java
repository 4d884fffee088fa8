/*
 * Abstract converter between JSON strings and objects: T is a parsed response, and V is a data
 * object converted both ways.
 */
package com.telrevo.earn.money.firebase;

public abstract class JsonPojoUtility<T,V> {

    public abstract T getResponseFromString(String response);
    public abstract String getStringToJson(V object);
    public abstract V getDataFromString(String json);
}

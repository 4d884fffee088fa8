/*
 * Holds a single key string parsed from the key property of a JSON reply.
 */
package com.telrevo.earn.money.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WebResponse {

    @Expose
    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}

/*
 * Holds a parsed server reply for an ad request: a numeric result code plus a nested Data object
 * carrying a key and a message, both read back only through the getters.
 */
package com.telrevo.earn.money.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdResponse {

    @Expose
    @SerializedName("result")
    private int result;
    @SerializedName("data")
    @Expose
    public Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName("key")
        String key;
        @SerializedName("message")
        String message;

        public String getMessage() {
            return message;
        }

        public String getKey() {
            return key;
        }
    }
}

/*
 * Holds a parsed server reply to a redeem request: a numeric result and a nested Data object with
 * a key and a message.
 */
package com.telrevo.earn.money.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedeemResponse {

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

    /**
     * Non-static inner class, so each instance is tied to an enclosing RedeemResponse.
     */
    public class Data {
        @SerializedName("key")
        String key;
        @SerializedName("message")
        String message;

        public String getKey() {
            return key;
        }

        public String getMessage() {
            return message;
        }
    }
}

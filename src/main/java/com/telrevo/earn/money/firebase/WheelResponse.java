/*
 * Holds a parsed server reply for a wheel spin: a numeric result and a Data object with an index
 * and a message.
 */
package com.telrevo.earn.money.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WheelResponse {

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
     * Non-static inner class whose package-private fields are read through the getters.
     */
    public class Data {
        @SerializedName("message")
        String message;
        @SerializedName("index")
        int index;

        public int getIndex() {
            return index;
        }

        public String getMessage() {
            return message;
        }
    }
}

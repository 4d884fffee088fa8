/*
 * Gson writes these fields under the annotated keys as the POST body of
 * ApiClient.sendSupportRequest.
 */
package com.privinex.sdk.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * A support ticket about one open offer.
 */
public class SupportRequest {
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("reason")
    public String reason;
    @SerializedName("message")
    public String message;
    @SerializedName("offer_name")
    public String offerName;
    @SerializedName("offer_id")
    public String offerId;
    @SerializedName("click_id")
    public String clickId;
    @SerializedName("timestamp")
    public String timestamp;

    /**
     * Lists every field, with unset ones shown as the text null.
     */
    @Override
    public String toString() {
        return "SupportRequest{name=" + name + ", email=" + email + ", reason=" + reason
                + ", message=" + message + ", offerName=" + offerName + ", offerId=" + offerId
                + ", clickId=" + clickId + ", timestamp=" + timestamp + "}";
    }
}

/*
 * Serves fixed identifier strings from one shared instance. The getters hold no state, so every
 * caller sees the same values.
 */
package com.telrevo.earn.money.utils;

/**
 * The ad and survey networks' ids and keys. otSec is the video reward's shared secret, which
 * signs the endWheel request.
 */
public class NetworkKeys {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final NetworkKeys instance = new NetworkKeys();

    public static NetworkKeys getInstance() {
        return instance;
    }

    public String amId() {
        return "YOUR_ADWALL_ID";
    }

    public String amKey() {
        return "YOUR_PUBLISHER_ID";
    }

    public String heyId() {
        return "YOUR_TAPDAQ_APP_ID";
    }

    public String otSec() {
        // Reads the ot.secret system property and falls back to the literal when the property is
        // unset.
        return System.getProperty("ot.secret", "YOUR_OT_SECRET");
    }

    public String pfId() {
        return "YOUR_POLLFISH_API_KEY";
    }

    public String rateId() {
        return "YOUR_RATE_TEXT";
    }

    public String rateTitle() {
        return "YOUR_RATE_TITLE";
    }

    public String rcKey() {
        return "YOUR_RECAPTCHA_SITE_KEY";
    }

    public String thId() {
        return "YOUR_THEOREMREACH_API_KEY";
    }
}

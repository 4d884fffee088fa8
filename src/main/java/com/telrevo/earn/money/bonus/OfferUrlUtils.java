package com.telrevo.earn.money.bonus;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class OfferUrlUtils {
    /**
     * Uses the same query layout as the lead redirect in LeadOffersFragment, but with a fixed
     * package name and no sid. Values are not encoded.
     */
    public static String buildOfferUrl(String baseUrl, String adId, String gid) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        return baseUrl + "?devad_id="
                + adId + "&gid="
                + gid + "&gid_category="
                + 40 + "&package="
                + "com.telrevo.earn.money" + "&dev_mnf="
                + manufacturer + "&dev_mod="
                + model;
    }

    public static String getUserAgent(Context context) {
        // Any failure while creating the WebView gives an empty user agent.
        try {
            WebView webView = new WebView(com.thefinestartist.utils.content.ContextUtil.getContext());
            WebSettings webSettings = webView.getSettings();
            return webSettings.getUserAgentString();
        } catch (Exception e) {
        }

        return "";
    }
}

package com.privinex.sdk.ui;

import android.content.Context;

import com.privinex.sdk.callback.CompletedOffersCallback;
import com.privinex.sdk.rest.ApiClient;

/**
 * Asks the offer wall which offers the user completed since the last check, for the host app to
 * tell the user.
 */
public class CompletedOffers {

    public static void getCompletedOffers(Context context, String publisherId, String appId, String userId,
                                          CompletedOffersCallback callback) {
        ApiClient.getInstance().getCompletedOffers(publisherId, appId, userId, callback);
    }
}

// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase, a
// service that can't be had here): it only keeps the events and user properties it is told, in the
// static fields below, so a run can read them back; the user id and screen are dropped.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    /** Names of the logged events, in order; loggedParams holds each one's parameters. */
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    public static final List<Bundle> loggedParams = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The class lock keeps loggedEvents and loggedParams the same length, so index i in one
        // list matches index i in the other.
        synchronized (FirebaseAnalytics.class) {
            loggedEvents.add(name);
            loggedParams.add(params == null ? null : new Bundle(params));
        }
    }

    public void setUserProperty(String name, String value) {
        // A null value is stored as null, while the SDK clears the property instead.
        userProperties.put(name, value);
    }

    public void setUserId(String id) {
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }

    public static class Event {
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String VIEW_ITEM = "view_item";

        protected Event() {
        }
    }

    public static class Param {
        public static final String CHECKOUT_STEP = "checkout_step";
        public static final String CURRENCY = "currency";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";

        protected Param() {
        }
    }
}

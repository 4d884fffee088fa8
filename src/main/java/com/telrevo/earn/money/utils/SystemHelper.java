/*
 * Collects static helpers with no shared state. They cover a background read of the advertising id
 * into preferences, a reflective drawable lookup, analytics and log shortcuts, and an MD5 hex
 * digest. They also cover database writes into a user's record and a one-shot alarm for the next
 * day. Database paths come from AppHelper, and stored values go through PrefsHelper.
 */
package com.telrevo.earn.money.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.services.VideoAlarmReceiver;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;

/**
 * Device, analytics, database and alarm chores the screens share.
 */
public class SystemHelper {

    /**
     * Reads the advertising id on a worker thread (the lookup may not run on the main thread) and
     * stores it as the "ad_id" pref. Nothing is stored when it cannot be read.
     */
    public static void fetchAdId(Context context) {
        // The application context outlives the calling screen, so the thread holds no reference to
        // an activity.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                // A null id is skipped, leaving any previously stored value in place.
                if (info != null && info.getId() != null) {
                    PrefsHelper.putString(appContext, "ad_id", info.getId());
                }
            } catch (Exception e) {
                Log.w(AppHelper.firebaseProjectId, "Advertising id not available: " + e.getMessage());
            }
        }).start();
    }

    /**
     * The drawable named after the label, for example "angel" gives R.drawable.angel; 0 when there
     * is none.
     */
    public static int getEmojiResId(String label) {
        try {
            // Reflection on the generated R.drawable class; getInt(null) reads the static field's
            // resource id.
            return R.drawable.class.getField(label).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    public static void logEvent(Context context, String event, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    public static void logWarning(Class<?> source, String message) {
        Log.w(source.getSimpleName(), message);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Each of the 16 digest bytes gives two digits, 32 in all, and a negative byte such as
            // -1 prints as "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Writes the updates under the reference; keys may be child paths.
     */
    public static void saveData(DatabaseReference reference, Map<String, Object> updates) {
        // updateChildren writes all entries in one atomic update and leaves other children
        // untouched.
        reference.updateChildren(updates);
    }

    /**
     * Writes the updates into the user's record.
     */
    public static void saveUserField(String uid, Map<String, Object> updates) {
        // Example: uid "u1" writes under production/users/data/u1.
        saveData(FirebaseDatabase.getInstance().getReference(AppHelper.usersDataUrl + uid), updates);
    }

    /**
     * Sends the DAILY action to VideoAlarmReceiver a day from now, which reminds the user to check
     * in again. A later call replaces the pending alarm.
     */
    public static void scheduleDailyAlarm(Context context) {
        Intent intent = new Intent(context, VideoAlarmReceiver.class);
        intent.setAction("com.telrevo.earn.money.action.DAILY");
        // The same component, action and request code 1 give back the same PendingIntent, which is
        // how a later call's alarm replaces the earlier one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Adding one day of the year keeps the wall-clock time and rolls into the next year on the
        // last day.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        // RTC_WAKEUP wakes the device. On newer Android versions, set() may deliver somewhat later
        // than the requested time.
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
}

/*
 * Holds static constants and stateless helpers. The project id doubles as a log tag, the path
 * strings address realtime database nodes, and the format helpers render credits and amounts in
 * the default locale. showNotification builds its channel, tap intent and notification on each
 * call and always posts under the same id.
 */
package com.telrevo.earn.money.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telrevo.earn.money.MainNavigationActivity;
import com.telrevo.earn.money.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The log tag, the database paths and the number formats the screens share, and the one
 * notification the app posts.
 */
public class AppHelper {
    public static final String firebaseProjectId = "telrevo-earn-money";

    public static final String appUrl = "production/app";
    // The user's id is appended: production/users/data/<uid>.
    public static final String usersDataUrl = "production/users/data/";
    public static final String offerwallUrl = "production/offerwall";
    public static final String makeMoneyUrl = "production/makemoney";
    // The gift cards GiftsListFragment lists.
    public static final String giftCardsUrl = "production/gifts";
    // Formatted with the user's id.
    public static final String offersUrlFormat = "production/users/completed/%s";
    public static final String giftsUrlFormat = "production/users/gifts/%s";

    /**
     * Used both for the channel created on Android O and later and by the builder, which must name
     * the same channel to be shown there.
     */
    private static final String channelId = "rewards";

    /**
     * Grouped whole number, for example 12500 gives "12,500" in an English locale.
     */
    public static String formatCount(long count) {
        // Uses the default locale's grouping, so the separators differ from device to device.
        return NumberFormat.getIntegerInstance().format(count);
    }

    /**
     * Two decimals, for example 5 gives "5.00".
     */
    public static String formatDecimal(double value) {
        // Rounds half-even and uses the default locale's decimal sign: 0.125 gives "0.12", and
        // some locales show "5,00".
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * Posts the message under the app name; a tap opens the main screen.
     */
    public static void showNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android O onward. Creating one with an existing id again still
        // leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainNavigationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.coin_stake)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The fixed id 1 makes each new message replace the one still showing.
        manager.notify(1, builder.build());
    }
}

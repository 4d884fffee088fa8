// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging, a
// push host that can't be had here). deliverToken and deliverMessage (not in the real library)
// play the push host: they start the app's service declared for
// com.google.firebase.MESSAGING_EVENT with the token or the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Firebase calls onNewToken and onMessageReceived on a background thread, but onStartCommand here
 * calls them on the service's main thread and then stops the service for that start.
 */
public class FirebaseMessagingService extends Service {
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Starts the app's messaging service with a new token; returns the intent it was started with. */
    public static Intent deliverToken(Context context, String token) {
        Intent intent = forService(context, ACTION_NEW_TOKEN).putExtra("token", token);
        context.startService(intent);
        return intent;
    }

    /** Starts the app's messaging service with a message; returns the intent it was started with. */
    public static Intent deliverMessage(Context context, RemoteMessage message) {
        Intent intent = forService(context, ACTION_RECEIVE).putExtras(message.bundle);
        context.startService(intent);
        return intent;
    }

    private static Intent forService(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        // With no matching service the intent stays bound only by package, and nothing is
        // delivered unless the app handles the action itself.
        if (!services.isEmpty()) {
            intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                    services.get(0).serviceInfo.name));
        }
        return intent;
    }
}

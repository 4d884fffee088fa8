/*
 * Tests the app's background paths: alarms and broadcasts whose receiver enqueues work that runJob
 * then performs, and push tokens and messages fed through the messaging service. Results are read
 * back from LocalStore, the default prefs and the posted notifications, and asynchronous writes
 * are awaited with Host.settle. Credits start at 1250.
 */
package com.telrevo.earn.money.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.LocalStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrevo.earn.money.Host;
import com.telrevo.earn.money.MainNavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarms (through VideoAlarmReceiver to JobReceiver) and push. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static final String USER = "production/users/data/local-user";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the work the receiver enqueued (Robolectric does not run jobs). The receiver itself ran on the
     * main looper, so a throw there (e.g. two job ids for one JobIntentService) fails the test.
     */
    private static void runJob(Intent intent) {
        shadowOf(Looper.getMainLooper()).idle();
        // setupService creates the service, and onHandleWork then runs the work on the test
        // thread, so it finishes before runJob returns.
        Robolectric.setupService(JobReceiver.class).onHandleWork(intent);
    }

    private static String lastNotificationText(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertTrue(!all.isEmpty());
        // EXTRA_TEXT of the notification posted last; String.valueOf turns a missing text into
        // "null".
        return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void videoAlarmGrantsCoinsThroughEndWheel() throws Exception {
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        Host.settle();
        activity.scheduleVideoAlarm();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is not waited for: its PendingIntent is taken and sent by hand, and the intent
        // it wraps is given to runJob as the job's work.
        PendingIntent operation = alarms.getNextScheduledAlarm().operation;
        Intent fired = shadowOf(operation).getSavedIntent();
        operation.send();
        runJob(fired);
        // The reward lifts credits from 1250 to 1255 and leaves exactly one video transaction.
        assertTrue(Host.settle(() -> Long.valueOf(1255L).equals(LocalStore.get(USER + "/credits"))));
        assertEquals(1, ((java.util.Map<?, ?>) LocalStore.get(USER + "/videoTransactions")).size());
    }

    @Test
    public void dailyAlarmPostsTheReminder() {
        // setPackage makes the broadcast explicit to this app, so its receiver gets it; the same
        // intent is then run as the job.
        Intent daily = new Intent("com.telrevo.earn.money.action.DAILY").setPackage(app.getPackageName());
        app.sendBroadcast(daily);
        runJob(daily);
        assertEquals("Sign in to collect daily reward.", lastNotificationText(app));
    }

    /** A referral install's referrer reaches the user record through the main screen. */
    @Test
    public void packageAddedSavesTheReferrer() {
        Robolectric.buildActivity(MainNavigationActivity.class).setup();
        Host.settle();
        // URL-encoded: decoded, it reads utm_source=x&utm_medium=referral&utm_term=friend42, and
        // the utm_term value friend42 is what gets saved.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app"))
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dx%26utm_medium%3Dreferral%26utm_term%3Dfriend42");
        // The receiver is called directly on the test thread rather than through a broadcast.
        new VideoAlarmReceiver().onReceive(app, added);
        runJob(added);
        // Saved in the default prefs at once, and in the user record after the write lands.
        assertEquals("friend42", PreferenceManager.getDefaultSharedPreferences(app).getString("isReferredByUser", null));
        assertTrue(Host.settle(() -> "friend42".equals(LocalStore.get(USER + "/referredby"))));
    }

    @Test
    public void pushSavesNewTokenAndShowsMessage() {
        assertEquals("local-user", LocalStore.get(USER + "/uid"));
        // deliverToken only records a service start; the service is built by hand with that
        // intent, with start id 1 here and 2 below.
        Intent started = FirebaseMessagingService.deliverToken(app, "push-token-1");
        assertEquals(MyFirebaseMessagingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(MyFirebaseMessagingService.class, started).create().startCommand(0, 1);
        // The token list is exactly this one token.
        assertTrue(Host.settle(() -> Collections.singletonList("push-token-1")
                .equals(LocalStore.get(USER + "/notificationTokens"))));

        Bundle message = new Bundle();
        message.putString("from", "sender");
        // The notification body key in the message data; its text becomes the posted
        // notification's text.
        message.putString("gcm.notification.body", "You earned 50 credits");
        started = FirebaseMessagingService.deliverMessage(app, new RemoteMessage(message));
        Robolectric.buildService(MyFirebaseMessagingService.class, started).create().startCommand(0, 2);
        assertEquals("You earned 50 credits", lastNotificationText(app));
    }

    /** The video job tells the result receiver it was given. */
    @Test
    public void videoJobTellsItsResultReceiver() {
        List<Bundle> told = new ArrayList<>();
        JobResultReceiver<Bundle> receiver = new JobResultReceiver<>(new JobResultReceiver.ResultCallback<Bundle>() {
            public void onSuccess(Bundle data) {
                told.add(data);
            }

            public void onError() {
            }
        });
        // data goes in as the int 7 and comes back in the receiver's success bundle as a string.
        runJob(new Intent("com.telrevo.earn.money.action.VIDEO").putExtra("coins", 5).putExtra("data", 7)
                .putExtra("receiver", receiver));
        // told.get(0) throws if onSuccess never ran, so this also checks that the receiver was
        // told.
        assertEquals("Result JobIntent Service 7", told.get(0).getString("data"));
    }

    /** A video reward the backend refuses (it checks another secret) is told to the user. */
    @Test
    public void refusedVideoRewardIsReported() {
        // The job runs while ot.secret is app-secret and the wait runs while it is server-secret;
        // finally clears the property even if an assertion fails.
        System.setProperty("ot.secret", "app-secret");
        try {
            runJob(new Intent("com.telrevo.earn.money.action.VIDEO").putExtra("coins", 5));
            System.setProperty("ot.secret", "server-secret");
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Host.settle(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        } finally {
            System.clearProperty("ot.secret");
        }
        assertEquals("Video reward could not be collected.", lastNotificationText(app));
        // A refused reward leaves the credits at 1250.
        assertEquals(1250L, LocalStore.get(USER + "/credits"));
    }
}

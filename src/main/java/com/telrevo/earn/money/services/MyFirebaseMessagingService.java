/*
 * Firebase Cloud Messaging service with two jobs. A new registration token is added to the
 * signed-in user's notificationTokens list in the Realtime Database. An incoming message is
 * logged, and any notification body is shown as a local notification.
 */
package com.telrevo.earn.money.services;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrevo.earn.money.firebase.UserModel;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.SystemHelper;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String logTag = AppHelper.firebaseProjectId;

    @Override
    public void onNewToken(String token) {
        saveNotificationToken(token);
    }

    private void saveNotificationToken(String token) {
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Tokens that arrive before sign-in are not stored.
            if (user == null)
                return;
            String uid = user.getUid();
            // The node production/users/data/<uid> holds the UserModel; keepSynced keeps it cached
            // locally.
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child("production").child("users")
                    .child("data").child(uid);
            dbRef.keepSynced(true);
            // addValueEventListener stays registered after the first read, so this check runs
            // again on each later change to the node.
            dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        UserModel userModel = dataSnapshot.getValue(UserModel.class);
                        // The write is skipped when the node is missing, when its uid is empty, or
                        // when the token is already listed, which keeps duplicates out.
                        if (userModel != null && !TextUtils.isEmpty(userModel.uid) && !userModel.notificationTokens.contains(token)) {
                            userModel.notificationTokens.add(token);
                            Map<String, Object> update = new HashMap<>();
                            update.put("notificationTokens", userModel.notificationTokens);
                            // Only the notificationTokens field is written, as the whole updated
                            // list.
                            SystemHelper.saveUserField(uid, update);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(logTag, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());
        }

        // Data-only messages are just logged; only a notification payload's body is shown to the
        // user.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            AppHelper.showNotification(this, remoteMessage.getNotification().getBody());
        }
    }
}

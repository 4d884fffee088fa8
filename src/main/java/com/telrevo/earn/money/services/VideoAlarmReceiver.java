/*
 * Broadcast receiver that logs the incoming action and passes the intent to
 * JobReceiver.enqueueEvent, which queues only the video, daily and package-added actions.
 */
package com.telrevo.earn.money.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrevo.earn.money.utils.AppHelper;

public class VideoAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(AppHelper.firebaseProjectId, "In video receiver:" + intent.getAction());
        JobReceiver.enqueueEvent(context, intent);
    }
}

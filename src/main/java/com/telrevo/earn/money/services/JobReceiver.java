/*
 * Runs background work for three intent actions through JobIntentService. The video action signs a
 * reward request and sends it to the backend, the daily action shows a reminder notification, and
 * the package-added action parses install-referrer data and stores the referring user.
 * enqueueEvent, called from VideoAlarmReceiver, queues the work, and onHandleWork dispatches on
 * the same action strings on a worker thread.
 */
package com.telrevo.earn.money.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.WheelResponse;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.NetworkKeys;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.utils.SystemHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobReceiver extends JobIntentService {

    /**
     * Only the three known actions are queued, all under job ID 1; any other intent is dropped
     * silently.
     */
    public static void enqueueEvent(Context context, Intent intent) {
        if ("com.telrevo.earn.money.action.VIDEO".equals(intent.getAction())) {
            JobReceiver.enqueueWork(context, JobReceiver.class, 1, intent);
        } else if ("com.telrevo.earn.money.action.DAILY".equals(intent.getAction())) {
            JobReceiver.enqueueWork(context, JobReceiver.class, 1, intent);
        } else if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            JobReceiver.enqueueWork(context, JobReceiver.class, 1, intent);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if ("com.telrevo.earn.money.action.VIDEO".equals(intent.getAction())) {
            try {
                // A missing "coins" extra reads as 0 from the Bundle.
                collectVideoReward(intent.getExtras().getInt("coins"));

                // The receiver gets RESULT_OK as soon as the request is started, not when the
                // backend answers, since sending is asynchronous.
                if (intent.hasExtra("receiver")) {
                    JobResultReceiver receiver = intent.getParcelableExtra("receiver");
                    Bundle bundle = new Bundle();
                    bundle.putString("data", String.format(Locale.getDefault(),
                            "Result JobIntent Service %d", intent.getExtras().getInt("data")));
                    receiver.onReceiveResult(Activity.RESULT_OK, bundle);
                }
            } catch (UnsupportedEncodingException e) {
                // Both checked exceptions arise while building the signature; they are logged, no
                // request is sent and the receiver is not told.
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else if ("com.telrevo.earn.money.action.DAILY".equals(intent.getAction())) {
            AppHelper.showNotification(this, "Sign in to collect daily reward.");
        } else if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            handleReferrer(intent.getExtras());
        }
    }


    /**
     * The signature is the MD5 of time, transaction ID, user ID, coins and secret joined with no
     * separators, e.g. time 1000, ID "t", user "u" and 5 coins hash "1000tu5" followed by the
     * secret. A signed-in user is required.
     */
    private void collectVideoReward(int coins) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final String secret = NetworkKeys.getInstance().otSec();
        final long now = Calendar.getInstance().getTimeInMillis();
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final String trnsId = UUID.randomUUID().toString();
        final String sig = SystemHelper.md5(now + trnsId + userId + coins + secret);

        // getIdToken(true) forces a fresh token from the server, and the listener runs once that
        // fetch completes.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(task -> sendVideoReward(coins, userId, trnsId, now, sig, task));
    }

    /**
     * If the token fetch fails, nothing is sent and no notification is shown.
     */
    private void sendVideoReward(int coins, String userId, String trnsId, long now, String sig, Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            ApiService apiService = RetrofitClient.create(ApiService.class);
            String idToken = task.getResult().getToken();
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + idToken);

            // now is sent as decimal text, the same digits that went into the signature.
            Call<WheelResponse> request = apiService.endWheel(headers, coins, userId, trnsId, String.valueOf(now), sig);
            request.enqueue(new Callback<WheelResponse>() {
                @Override
                public void onResponse(Call<WheelResponse> call, Response<WheelResponse> response) {
                    // A successful HTTP status needs no action; a non-2xx status and a network
                    // failure both notify the user.
                    if (response.isSuccessful()) {
                    } else {
                        AppHelper.showNotification(getApplicationContext(), "Video reward could not be collected.");
                    }
                }

                @Override
                public void onFailure(Call<WheelResponse> call, Throwable t) {
                    AppHelper.showNotification(getApplicationContext(), "Video reward could not be collected.");
                }
            });
        }
    }


    /**
     * The referrer string is URL-decoded once, split on '&' into key=value parts, and each key and
     * value is decoded again. A null referrer makes URLDecoder throw NullPointerException, which
     * ends the method early.
     */
    private void handleReferrer(Bundle bundle) {
        String referrerString = bundle.getString("referrer");
        SystemHelper.logWarning(getClass(), "Referrer is: " + referrerString);
        String referrer = null;
        try {
            SystemHelper.logWarning(getClass(), " received data: " + URLDecoder.decode(referrerString, "UTF-8"));
            referrer = URLDecoder.decode(referrerString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        HashMap<String, String> pairs = new HashMap<String, String>();

        if (referrerString != null && referrer != null) {
            try {
                String[] parts = referrer.split("&");// This will split utm data source one by one

                for (String part : parts) {
                    // A part without '=' gives one element and is skipped; with several '=' only
                    // the first two pieces count, e.g. "a=b=c" stores a to b.
                    String[] pair = part.split("="); // This will split further into key value part
                    if (pair.length < 2) continue; // a parameter without a value is skipped

                    pairs.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8")); // this will store data in Map

                }
            } catch (Exception e) {
            }
        }

        // fetch the invite link params
        if (pairs.containsKey("utm_medium") && pairs.containsKey("utm_term")) {
            // Both keys must be present. Only a utm_medium of exactly "referral" sends the local
            // broadcast, but utm_term is saved in any case, e.g. "utm_medium=cpc&utm_term=abc"
            // stores "abc" with no broadcast.
            if (pairs.get("utm_medium").equals("referral")) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.example.rewards.INSTALL_REFER_ACTION")
                        .putExtra("user", pairs.get("utm_term")));
            }

            SystemHelper.logWarning(getClass(), " refrred by: " + pairs.get("utm_term"));
            PrefsHelper.putString(this, getString(R.string.isReferredByUser), pairs.get("utm_term"));
        }

    }
}

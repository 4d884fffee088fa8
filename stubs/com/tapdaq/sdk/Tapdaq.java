// Stand-in for com.tapdaq.sdk.Tapdaq (Tapdaq ads SDK, kept out by the rules): initialize reports
// success on the main looper, so the app goes on; no ad ever loads (the loads only log, and the
// app's load listeners handle no event), no rewarded video is ever ready, and showing one only logs.
package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListenerBase;

/**
 * Every load and show call drops its listener, so no load outcome or reward callback is ever made,
 * where the SDK reports each one; initialize ignores the keys and config and always reports
 * success.
 */
public class Tapdaq {
    private static final String TAG = "Tapdaq";
    private static Tapdaq instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tapdaq() {
    }

    public static synchronized Tapdaq getInstance() {
        if (instance == null) {
            instance = new Tapdaq();
        }
        return instance;
    }

    public void initialize(Activity activity, String applicationId, String clientKey, TapdaqConfig config,
                           TMInitListenerBase listener) {
        Log.i(TAG, "stand-in: initialize " + applicationId + " (no ads are served)");
        mainHandler.post(listener::didInitialise);
    }

    public void loadInterstitial(Activity activity, String placementTag, TMAdListener listener) {
        noFill("interstitial", placementTag);
    }

    public void loadVideo(Activity activity, String placementTag, TMAdListener listener) {
        noFill("video", placementTag);
    }

    public void loadRewardedVideo(Activity activity, String placementTag, TMAdListener listener) {
        noFill("rewarded video", placementTag);
    }

    public boolean isRewardedVideoReady(Context context, String placementTag) {
        return false;
    }

    public void showRewardedVideo(Activity activity, String placementTag, String hashedUserId,
                                  TMAdListener listener) {
        Log.i(TAG, "stand-in: no rewarded video to show for " + placementTag);
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    private void noFill(String kind, String placementTag) {
        Log.i(TAG, "stand-in: no " + kind + " for " + placementTag);
    }
}

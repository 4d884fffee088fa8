// Stand-in for com.pollfish.main.PollFish (Pollfish surveys SDK, kept out by the rules): there is
// never a survey. initWith tells the "survey not available" listener so on the main looper,
// isPollfishPresent() is false, and show()/hide() only log.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

/**
 * releaseMode, the position and the received and not-eligible listeners are accepted and dropped,
 * so those listeners are never called, where the SDK reports a survey or ineligibility through
 * them.
 */
public class PollFish {
    private static final String TAG = "PollFish";

    private PollFish() {
    }

    public static void initWith(Activity activity, ParamsBuilder params) {
        Log.i(TAG, "stand-in: initWith " + params.apiKey + " (no surveys are served)");
        PollfishSurveyNotAvailableListener listener = params.surveyNotAvailableListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onPollfishSurveyNotAvailable);
        }
    }

    public static void show() {
        Log.i(TAG, "stand-in: show (no survey)");
    }

    public static void hide() {
        Log.i(TAG, "stand-in: hide");
    }

    public static boolean isPollfishPresent() {
        return false;
    }

    /** Keeps the api key and the "survey not available" listener, the only ones initWith uses. */
    public static class ParamsBuilder {
        private final String apiKey;
        private PollfishSurveyNotAvailableListener surveyNotAvailableListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder requestUUID(String requestUUID) {
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public ParamsBuilder indicatorPosition(Position indicatorPosition) {
            return this;
        }

        public ParamsBuilder customMode(boolean customMode) {
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            surveyNotAvailableListener = listener;
            return this;
        }

        public ParamsBuilder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener listener) {
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}

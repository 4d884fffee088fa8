// Stand-in for theoremreach.com.theoremreach.TheoremReach (TheoremReach surveys SDK, kept out by
// the rules): there is never a survey; isSurveyAvailable() is false and the calls only log.
package theoremreach.com.theoremreach;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TheoremReach {
    private static final String TAG = "TheoremReach";
    private static TheoremReach instance;

    private TheoremReach() {
    }

    public static synchronized TheoremReach initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId,
                                                                                    Activity activity) {
        Log.i(TAG, "stand-in: init " + apiKey + " for " + userId + " (no surveys are served)");
        return getInstance();
    }

    public static synchronized TheoremReach getInstance() {
        if (instance == null) {
            instance = new TheoremReach();
        }
        return instance;
    }

    public void onResume(Context context) {
    }

    public void onPause() {
    }

    /**
     * The SDK answers whether a survey is ready for this user; this stub's answer never changes.
     */
    public boolean isSurveyAvailable() {
        return false;
    }

    public void showRewardCenter() {
        Log.i(TAG, "stand-in: showRewardCenter (no surveys)");
    }
}

// Stand-in for com.google.android.gms.safetynet.SafetyNetClient (Google Play services SafetyNet,
// not served): verifyWithRecaptcha asks no server and succeeds with a token "recaptcha." + a
// random part, the form the backend stand-in accepts.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class SafetyNetClient {
    SafetyNetClient(Context context) {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        Log.i("SafetyNet", "stand-in: reCAPTCHA for site key " + siteKey + " passes locally");
        TaskCompletionSource<SafetyNetApi.RecaptchaTokenResponse> source = new TaskCompletionSource<>();
        source.setResult(new SafetyNetApi.RecaptchaTokenResponse(
                "recaptcha." + UUID.randomUUID().toString().replace("-", "")));
        return source.getTask();
    }
}

// Stand-in for com.facebook.accountkit.ui.AccountKitActivity (Facebook Account Kit phone sign-in,
// kept out by the rules): no phone number is asked and no SMS is sent. The screen finishes at once
// with RESULT_OK and an AccountKitLoginResult under "account_kit_log_in_result" whose
// authorization code is "ak-code-" + 12 digits, the form the backend stand-in's OTP check accepts.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.accountkit.AccountKitLoginResult;

import java.security.SecureRandom;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION =
            "AccountKitActivity.AccountKitConfiguration";

    public enum ResponseType {
        CODE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration only feeds the log line below, whereas Account Kit's screen uses it to
        // set up the phone sign-in flow.
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        Log.i("AccountKit", "stand-in: sign-in passes locally, response type "
                + (configuration == null ? null : configuration.getResponseType()));
        StringBuilder code = new StringBuilder("ak-code-");
        SecureRandom random = new SecureRandom();
        // Each pass appends one digit from 0 to 9, giving for example ak-code-042917365180, where
        // Account Kit's code comes from its server after an SMS check.
        for (int i = 0; i < 12; i++) {
            code.append(random.nextInt(10));
        }
        Intent data = new Intent();
        data.putExtra("account_kit_log_in_result", new AccountKitLoginResult(code.toString()));
        setResult(RESULT_OK, data);
        finish();
    }
}

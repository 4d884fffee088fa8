/*
 * Confirms a gift redemption through a phone-number login. On first creation it launches the login
 * screen with a fresh random state value. When a login succeeds, it sends the returned
 * authorization code to the verify endpoint, together with the signed-in Firebase user's id and
 * the gift id from the launching intent. It then shows a dialog whose button leads back to the
 * main navigation screen. onCreate must read giftId before the login starts, because verifyOtp
 * reads that field later. The progressDialog and resultDialog fields are shared between the
 * request and its asynchronous callbacks.
 */
package com.telrevo.earn.money.ui.redeem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.firebase.auth.FirebaseAuth;
import com.telrevo.earn.money.MainNavigationActivity;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.RedeemResponse;
import com.telrevo.earn.money.services.ApiService;
import com.telrevo.earn.money.services.RetrofitClient;
import com.telrevo.earn.money.utils.AppHelper;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityUserAuth extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so that the dialogs, toasts and intents built inside
     * anonymous callbacks can use it.
     */
    private Context context;
    /**
     * onCreate replaces this with the "giftId" intent extra, which is null when the extra is
     * absent. The value is passed as is to verifyGiftOtp.
     */
    private String giftId = "";
    /**
     * Holds a new random UUID each time the login is launched; it is handed to the login screen as
     * its initial auth state.
     */
    private String requestState;
    private ProgressDialog progressDialog;
    /**
     * Starts at 0. onAuth sets it to -1 on its first call, which changes what the next call does.
     */
    private int otpState;
    private AlertDialog resultDialog;

    /**
     * The first call only moves otpState from 0 to -1. Any later call opens MainNavigationActivity
     * with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
     */
    public void onAuth(View view) {
        if (otpState == 0) {
            otpState = -1;
        } else {
            startActivity(new Intent(context, MainNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * Passes the permission result straight to the superclass and does nothing else with it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Configures a phone-number login that returns an authorization code rather than an access
     * token, with SMS reading enabled.
     */
    private void startAccountKitLogin() {

        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.CODE);
        configurationBuilder.setReceiveSMS(true);
        requestState = UUID.randomUUID().toString();
        configurationBuilder.setInitialAuthState(requestState);
        configurationBuilder.setFacebookNotificationsEnabled(true);
        configurationBuilder.setReadPhoneStateEnabled(true);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // Request code 10101 must match the check in onActivityResult; any other value would leave
        // the login result unhandled.
        startActivityForResult(intent, 10101);
    }

    /**
     * Gives layouts a View-taking entry point to the same back behaviour as the system back key
     * and the toolbar home button.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the login request are handled; any other request code is passed to the
        // superclass and ignored here.
        if (requestCode == 10101) {
            // The login screen returns its result as a parcelable stored under this extra key.
            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            final String toastMessage;
            // A login error or a cancelled login closes this screen without sending any
            // verification request.
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                this.finish();
            } else if (loginResult.wasCancelled()) {
                this.finish();
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                }
                FirebaseAuth auth = FirebaseAuth.getInstance();
                // This user id goes to verifyGiftOtp as a plain argument, next to giftId and the
                // authorization code.
                String userId = auth.getCurrentUser().getUid();
                // Send result
                verifyOtp(userId, loginResult.getAuthorizationCode());
                // enqueue in verifyOtp returns at once, so this log line runs after the request
                // has been queued, not after the server has answered.
                Log.e(AppHelper.firebaseProjectId, "Auth code received");
            }
        }
    }

    /**
     * The progress dialog cannot be cancelled and stays up until the call returns. A result of 200
     * shows the verified dialog and any other result shows the failed one. A null body closes
     * the progress dialog and says that verification failed.
     */
    private void verifyOtp(String userId, String code) {

        // Kept in a field so that both onResponse and onFailure can dismiss it once the call ends.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Authenticating OTP");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService taskService = RetrofitClient.create(ApiService.class);

        // enqueue runs the call asynchronously. Retrofit on Android delivers these callbacks on
        // the main thread, so they can touch views and dialogs directly.
        taskService.verifyGiftOtp(userId, giftId, code).enqueue(new Callback<RedeemResponse>() {
            @Override
            public void onResponse(Call<RedeemResponse> call, Response<RedeemResponse> response) {

                // The isShowing check means dismiss is only called on a dialog that is still
                // visible.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (response.body() != null) {
                    if (response.body().getResult() == 200) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("OTP verified");
                        builder.setCancelable(false);
                        builder.setMessage("Your payout will be successfully processed..");
                        // The button dismisses the dialog and starts MainNavigationActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP. That flag removes this activity only if
                        // MainNavigationActivity is already below it in the task, since finish is
                        // not called here.
                        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            if (resultDialog != null) {
                                resultDialog.dismiss();
                                startActivity(new Intent(context, MainNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });

                        // The field is assigned before show, so it is already set by the time the
                        // button handler tests it for null.
                        resultDialog = builder.create();
                        resultDialog.show();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("OTP failed verification");
                        builder.setCancelable(false);
                        builder.setMessage("Go back to payout history to verify your number..");
                        // The failure dialog leads to the same place as the success dialog; only
                        // the title and message differ.
                        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            if (resultDialog != null) {
                                resultDialog.dismiss();
                                startActivity(new Intent(context, MainNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });

                        resultDialog = builder.create();
                        resultDialog.show();
                    }
                } else {
                    // With no body, only a toast is shown and the screen stays open, with no route
                    // back other than the back key.
                    Toast.makeText(context, "OTP failed verification", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<RedeemResponse> call, Throwable t) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A network failure closes the screen with a message.
                Toast.makeText(context, R.string.check_internet, Toast.LENGTH_LONG).show();
                // The screen is closed right after the toast is queued; the toast still appears
                // because it is not tied to this activity's window.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // Stored before anything else, because verifyOtp and its callbacks read context rather
        // than this.
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Confirm Gift Order");
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Must run before startAccountKitLogin, because the verification request later sends this
        // value.
        giftId = getIntent().getStringExtra("giftId");

        // The login starts on the first onCreate only; a recreated activity gets the pending
        // login's result.
        if (savedInstanceState == null) {
            startAccountKitLogin();
        }
    }

    /**
     * Adds no menu items; the toolbar shows only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow, android.R.id.home, acts as a back press; the item is then still
        // passed to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does only what the superclass does. Both onBackPressed(View) and the up arrow end here.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}

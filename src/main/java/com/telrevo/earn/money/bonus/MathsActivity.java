/*
 * Hosts a web-based maths quiz in a WebView, loading it only after the device passes a SafetyNet
 * reCAPTCHA check and the signed-in Firebase user has a fresh ID token. onCreate sets up the
 * window, banner ad and WebView, then calls attestDevice. Its success path runs requestAuthToken
 * and then loadGameUrl, which adds both tokens to the quiz URL as query parameters. The page
 * reaches the activity through WebAppBridge, registered as "Android", and its endGame call shows a
 * claim dialog that runs the same verification and reload chain again. attestDevice writes the
 * same "last2048SpinTime" preference as GameTwoZeroActivity, so the two share that timestamp.
 */
package com.telrevo.earn.money.bonus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.telrevo.earn.money.MainNavigationActivity;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.NetworkKeys;
import com.telrevo.earn.money.utils.PrefsHelper;

import java.util.Calendar;
import java.util.Map;

public class MathsActivity extends AppCompatActivity {

    private WebView webView;
    private Toast exitToast;
    /**
     * Time of the last ACTION_DOWN, used by the touch listener to tell a long press from a tap.
     */
    private long lastTouchTime;
    /**
     * Forced to true in onCreate, so the WebView cache is always cleared before the quiz loads.
     */
    private boolean clearCacheOnLoad;
    ProgressDialog progressDialog;
    private long lastBackPressTime;
    private AdView adView;

    private Handler handler = new Handler();
    private Runnable noOpRunnable = new Runnable() {
        @Override
        public void run() {
            // No-op
        }
    };
    /**
     * The null and isShowing checks make this harmless once the dialog is gone.
     */
    private Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing both callbacks keeps queued runnables from running against a destroyed
            // activity.
            handler.removeCallbacks(noOpRunnable);
            handler.removeCallbacks(dismissLoadingTask);
        }
    }

    /**
     * Exposed to page script as Android; endGame is the hook that starts a new claim.
     */
    public class WebAppBridge {

        Context context;

        WebAppBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showInterstitial() {
        }

        @JavascriptInterface
        public void endGame() {
            showGameOverDialog();
        }

        @JavascriptInterface
        public void verify() {
        }
    }

    private void showGameOverDialog() {
        // Not cancelable; Claim re-runs attestDevice, which on success reloads the quiz with new
        // tokens.
        AlertDialog.Builder builder = ( new AlertDialog.Builder( this ) )
                .setTitle( "Game Over" )
                .setCancelable(false)
                .setMessage("Claim your coins")
                .setPositiveButton("Claim", (dialog, which) -> {
                    dialog.dismiss();
                    attestDevice("");
                });
        builder.create().show();
    }

    /**
     * Latest non-empty reCAPTCHA token, also passed straight to requestAuthToken.
     */
    private String attestToken;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "ShowToast", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        applyFullscreen(isFullscreenEnabled());


        boolean accelerometerRotationEnabled = false;

        try {
            accelerometerRotationEnabled = Settings.System.getInt(
                    getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (SettingNotFoundException e) {
            Log.d("2048_MainActivity", "Settings could not be loaded");
        }
        final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Only large and xlarge screens with auto-rotate on follow the sensor; smaller screens
        // keep the declared orientation.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (accelerometerRotationEnabled) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        // Uses the same layout as GameTwoZeroActivity, which supplies adView and mainWebView.
        setContentView(R.layout.content_game_two_zero);
        adView = (AdView) findViewById(R.id.adView);
        // Resolves a URL from preferences and the "gameData" map the same way GameTwoZeroActivity
        // does, but the two assignments after this block replace its result.
        gameUrl = PrefsHelper.getString(this, "game2048Url", null);
        if (gameUrl == null) {
            PrefsHelper.putString(this, "game2048Url", "https://game-host.example/games/2048/v1/index.html");
        }
        gameUrl = PrefsHelper.getString(this, "game2048Url", "https://game-host.example/games/2048/v1/index.html");
        LinkedTreeMap map = null;
        String json = PrefsHelper.getString(this, "gameData", null);
        if (json != null) {
            map = (LinkedTreeMap) new Gson().fromJson(json.toString(), Map.class);
        }

        if (map != null) {
           String defaultUrl = (String) map.get("game2048");
            if ( !gameUrl.equals(defaultUrl) ) {
                gameUrl = defaultUrl;
                clearCacheOnLoad = true;
            }
        }
        // Both values are overridden unconditionally: the cache is always flushed, and the fixed
        // quiz address replaces any URL chosen above.
        clearCacheOnLoad = true;
        gameUrl = "https://game-host.example/games/MathQuiz/index.html";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("402A96A52E6DDA62CC4C64F484B0080F")
                .build();
        // The banner is hidden when no ad loads and shown once one arrives.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
        webView = findViewById(R.id.mainWebView);
        // Attached before any page loads so the quiz script can call Android.endGame.
        webView.addJavascriptInterface(new WebAppBridge(this), "Android");

        webView.setWebViewClient(new WebViewClient());
        if (clearCacheOnLoad) {
            webView.clearCache(true);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setRenderPriority(RenderPriority.HIGH);
        // Puts WebView database files in the app's databases directory, one level above
        // getFilesDir.
        settings.setDatabasePath(getFilesDir().getParentFile().getPath() + "/databases");

        // Nothing is loaded into the WebView here; the quiz appears only once verification and the
        // token request succeed and loadGameUrl runs.
        attestDevice("");
        // A long press toggles fullscreen: for example, down at 10 000 ms and up at 12 500 ms
        // exceeds 2 000 ms and flips the saved preference, while a quick tap does nothing.
        // Returning false lets the WebView still handle the event.
        webView.setOnTouchListener((v, event) -> {
            long currentTime = System.currentTimeMillis();
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    Math.abs(currentTime - lastTouchTime) > 2000) {
                boolean enableFullscreen = !isFullscreenEnabled();
                saveFullscreen(enableFullscreen);
                applyFullscreen(enableFullscreen);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchTime = currentTime;
            }

            return false;
        });

        exitToast = Toast.makeText(getApplicationContext(),
                R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the current time under "last2048SpinTime" before verification, so it is written even
     * if verification fails. On a non-empty token it continues to requestAuthToken; an empty token
     * stops with no feedback. A failure logs the status and returns to MainNavigationActivity with
     * activities above it cleared.
     */
    private void attestDevice(String nonce) {
        String tag = AppHelper.firebaseProjectId;
        PrefsHelper.putLong(this, "last2048SpinTime", Calendar.getInstance().getTimeInMillis());
        SafetyNet.getClient(this)
                .verifyWithRecaptcha(NetworkKeys.getInstance().rcKey())
                .addOnSuccessListener(this, result -> {
                    // Indicates communication with the service was successful.
                    if ( !result.getTokenResult().isEmpty() ) {
                        Log.e(tag, "Received token:" + nonce);
                        attestToken = result.getTokenResult();
                        requestAuthToken(attestToken);
                    }
                })
                .addOnFailureListener(this, e -> {
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        String message = CommonStatusCodes.getStatusCodeString(apiException.getStatusCode());
                        Log.d(tag, "Error message: " + message);
                    } else {
                        Log.d(tag, "Unknown type of error: " + e.getMessage());
                    }
                    Intent intent = new Intent(this, MainNavigationActivity.class);
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                });
    }

    /**
     * The nonce parameter carries the reCAPTCHA token from attestDevice. The ID token request
     * forces a refresh, and getCurrentUser is dereferenced directly, so a signed-in user is
     * required.
     */
    private void requestAuthToken(String nonce) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.getIdToken(true)
                .addOnCompleteListener(task -> loadGameUrl(nonce, firebaseUser, task));
    }

    /**
     * On success, loads gameUrl with "?key=" plus the reCAPTCHA token and "&token=" plus the ID
     * token added, so the page receives both. For example, a token pair abc and xyz yields
     * index.html?key=abc&token=xyz. On failure, only a check-internet toast appears and the
     * WebView keeps what it had.
     */
    private void loadGameUrl(String nonce, FirebaseUser firebaseUser, Task<GetTokenResult> task) {
        if (task.isSuccessful() ) {
            String token = task.getResult().getToken();
            Log.e(AppHelper.firebaseProjectId, firebaseUser.getUid() + " :gameurl:" + gameUrl);
            webView.loadUrl(gameUrl + "?key=" + nonce + "&token=" + token);
        } else {
            Toast.makeText(this, R.string.check_internet, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate never calls restoreState, so after recreation verification runs again and the
        // quiz is reloaded with new tokens.
        webView.saveState(outState);
    }

    private boolean isFullscreenEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "is_fullscreen_pref", defaultFullscreen);
    }

    /**
     * Used when "is_fullscreen_pref" has never been saved.
     */
    private static boolean defaultFullscreen = true;
    private void applyFullscreen(boolean enableFullscreen) {
        if (!enableFullscreen) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void saveFullscreen(boolean enableFullscreen) {
        Editor prefEditor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();
        prefEditor.putBoolean("is_fullscreen_pref", enableFullscreen);
        // apply updates the in-memory preferences at once, so the next isFullscreenEnabled call
        // sees the new value.
        prefEditor.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

    /**
     * Resolved in onCreate and read later by loadGameUrl when the tokens arrive.
     */
    private String gameUrl;
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();

        // A press more than 3500 ms after the recorded one only shows the toast; a second press
        // within 3500 ms cancels it and leaves. For example, presses 2 s apart exit, and presses 5
        // s apart each show the toast.
        if (Math.abs(currentTime - lastBackPressTime) > 3500) {
            exitToast.show();
            lastBackPressTime = currentTime;
        } else {
            exitToast.cancel();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items leaves the options menu empty.
        return true;
    }
}

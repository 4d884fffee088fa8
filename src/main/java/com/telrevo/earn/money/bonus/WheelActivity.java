/*
 * Shows a prize wheel built from cached wheel settings, lets the user request a spin from a
 * server, and animates the resulting credit gain. A spin goes from the play button through a
 * forced Firebase ID-token refresh to an authenticated Retrofit call. The server returns the slice
 * index, the wheel animates to it, and the wheel's selection callback applies the reward. The
 * spinning flag and the play button's enabled state are shared across these callbacks and are
 * reset on the failure paths so the user can retry and leave the screen. After a reward, cached
 * offers may replace the play button with an offers button that opens a fragment.
 */
package com.telrevo.earn.money.bonus;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.telrevo.earn.money.MyApp;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.StatusError;
import com.telrevo.earn.money.firebase.WheelData;
import com.telrevo.earn.money.firebase.WheelResponse;
import com.telrevo.earn.money.firebase.WheelValues;
import com.telrevo.earn.money.firebase.adgate.AdgOffers;
import com.telrevo.earn.money.firebase.adgate.AdgUtility;
import com.telrevo.earn.money.firebase.lead.LeadOffers;
import com.telrevo.earn.money.firebase.lead.LeadUtility;
import com.telrevo.earn.money.services.ApiService;
import com.telrevo.earn.money.services.ErrorParser;
import com.telrevo.earn.money.services.RetrofitClient;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.utils.SystemHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rubikstudio.library.LuckyWheelView;

public class WheelActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private LuckyWheelView luckyWheel;
    private Button playButton;
    private ProgressDialog progressDialog;
    /**
     * True from the moment a spin is requested until the reward is applied or a request fails;
     * while it is true, back navigation is ignored.
     */
    private boolean spinning;
    private TextView coolDownText;
    /**
     * Wheel slices in display order, one per cached wheel value; the reward callback reads each
     * slice's amount back from its topText.
     */
    List<rubikstudio.library.model.LuckyItem> wheelItems = new ArrayList<>();
    private TextView wheelDescText;
    private InterstitialAd interstitialAd;
    private TextView creditsText;
    /**
     * Slice background colors, applied in rotation by slice position.
     */
    private Integer[] sliceColors = {0xfffff3e0, 0xffffcc80, 0xffffe0b2};
    private Button offersButton;
    private RelativeLayout mainLayout;
    private Animation bounceAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_main);

        // Ads are set up only when the stored adEnabled preference is true; otherwise
        // interstitialAd stays null.
        if (PrefsHelper.getBoolean(this, "adEnabled", false)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_spin_id));
            loadRewardedAd();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        wheelDescText = (TextView) findViewById(R.id.wheelDesc);
        coolDownText = (TextView) findViewById(R.id.spinCoolDown);
        coolDownText.setVisibility(View.GONE);

        creditsText = findViewById(R.id.textCredits);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        long credits = PrefsHelper.getLong(this, "credits", 0L);
        // Counts the display up from zero to the stored balance; because the start value is zero,
        // the end of this animation never triggers an ad.
        scheduleCreditsAnimation(0, credits);


        // Cached wheel settings as JSON; when they are absent, a default WheelData is used and its
        // values decide whether the wheel gets built below.
        String wheelDataStr = PrefsHelper.getString(this, "wheelData", null);
        WheelData wheelData = new WheelData();
        if (wheelDataStr != null) {
            wheelData = new Gson().fromJson(wheelDataStr, WheelData.class);
        }

        // The current wall-clock time in milliseconds.
        long now = Calendar.getInstance().getTimeInMillis();
        long lastSpinTime = PrefsHelper.getLong(this, "lastSpinTime", 0L);
        // The cooldown is stored in minutes and compared in seconds. Example: a coolDown of 30
        // gives 1800 seconds; a last spin 700 seconds ago is still inside it, and the text shows
        // 30 - 700/60 = 30 - 11 = 19 minutes, since both divisions truncate.
        int timeDelta = wheelData.coolDown * 60;
        long timeSinceLastSpin = now / 1000 - lastSpinTime / 1000;
        // A stored time of zero means no spin was ever recorded, so no cooldown message is shown.
        // The message is informational only; the play button is still enabled and the server reply
        // decides whether a spin happens.
        if (timeSinceLastSpin < timeDelta && lastSpinTime != 0L) {
            coolDownText.setVisibility(View.VISIBLE);
            coolDownText.setText("Next spin available after " + (
                    (timeDelta / 60) - (timeSinceLastSpin / 60))
                    + " minutes");
        }

        luckyWheel = findViewById(R.id.luckyWheel);
        playButton = findViewById(R.id.play);
        offersButton = findViewById(R.id.btnOffers);
        playButton.setEnabled(true);

        // Without wheel values the method stops before the click and selection listeners are
        // attached, so the enabled play button does nothing.
        if (wheelData.getWheelValues() == null || wheelData.getWheelValues().size() <= 0) {
            return;
        }

        int i = 0;
        for (WheelValues values : wheelData.getWheelValues()) {
            rubikstudio.library.model.LuckyItem data = new rubikstudio.library.model.LuckyItem();
            data.topText = String.valueOf(values.getValue());
            data.icon = R.drawable.reverb_icon;
            // Colors cycle through the three entries, so the fourth slice reuses the first color.
            data.color = sliceColors[i % sliceColors.length];
            wheelItems.add(data);
            i++;
        }

        luckyWheel.setData(wheelItems);
        // Sets how many full turns the wheel makes before it stops on the target.
        luckyWheel.setRound(randomRounds());
        playButton.setOnClickListener(this::onPlayClick);
        // The balance captured at creation is the base of the reward animation, not a fresh read
        // from preferences.
        luckyWheel.setLuckyRoundItemSelectedListener(index -> applyWheelReward(credits, index));
    }

    private void onPlayClick(View view) {
        spin();
    }

    /**
     * Runs when the wheel stops. It animates the balance up by the slice value and logs the
     * earning. If offers are cached and video is enabled, it also swaps the play button for the
     * offers button.
     */
    private void applyWheelReward(long credits, int index) {
        try {
            // The selected index is used minus one, so an index of 1 maps to the first slice.
            // Example: with credits of 100 and a slice reading 25, the balance animates from 100
            // to 125.
            scheduleCreditsAnimation(credits, credits + Integer.parseInt(wheelItems.get(index - 1).topText));
            Bundle params = new Bundle();
            params.putString("virtual_currency_name", "WheelReward");
            params.putString("value", wheelItems.get(index - 1).topText);
            SystemHelper.logEvent(this, "earn_virtual_currency", params);

            List<Object> offersDataModels = new ArrayList<>();
            String leadOffersDataString = PrefsHelper.getString(this, "leadOffers", "");
            String adgOffersDataString = PrefsHelper.getString(this, "adgOffers", "");
            // Lead and Adg offers are parsed only when at least one cached string is non-empty;
            // each list is added only if parsing returns non-null.
            if (!TextUtils.isEmpty(leadOffersDataString) || !TextUtils.isEmpty(adgOffersDataString)) {
                List<LeadOffers> leadData = new LeadUtility().getDataFromString(leadOffersDataString);
                if (leadData != null) {
                    offersDataModels.addAll(leadData);
                }

                List<AdgOffers> adgData = new AdgUtility().getDataFromString(adgOffersDataString);
                if (adgData != null) {
                    offersDataModels.addAll(adgData);
                }

                boolean video = PrefsHelper.getBoolean(this, "videoEnabled", false);
                // The offers button appears only when some offers exist and the videoEnabled
                // preference is true; in that case the play button is hidden.
                if (offersDataModels.size() > 0 && video) {
                    playButton.setVisibility(View.GONE);
                    offersButton.setVisibility(View.VISIBLE);
                    offersButton.setOnClickListener(this::onOffersClick);
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric slice label skips the animation, the logging and the offer check, but
            // the flag below is still cleared.
            e.printStackTrace();
        }

        // The flag is cleared here rather than when the server replies, which keeps back
        // navigation blocked while the wheel is turning.
        spinning = false;
    }

    private void onOffersClick(View view) {
        showLeadOffersFragment(mainLayout);
    }

    /**
     * Hides the given view, unless it is null, and puts the lead offers fragment in its container,
     * replacing any fragment already there.
     */
    private void showLeadOffersFragment(View content) {
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.leadOffersFragment, LeadOffersFragment.newInstance(32767), "LeadOffersFragment")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a count from 10 to 19 inclusive.
     */
    private int randomRounds() {
        return new Random().nextInt(10) + 10;
    }

    /**
     * Disables the button and shows a non-cancelable progress dialog before requesting a fresh ID
     * token, so a second tap cannot start a parallel request.
     */
    private void spin() {
        playButton.setEnabled(false);
        spinning = true;
        progressDialog = new ProgressDialog(WheelActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Passing true makes Firebase refresh the token instead of returning a cached one.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(this::onAuthTokenReceived);
    }

    /**
     * When the token arrives, it calls the wheel endpoint with a Bearer header. If fetching the
     * token fails, it resets the flag, re-enables the button and dismisses the dialog without
     * showing any message.
     */
    private void onAuthTokenReceived(Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            ApiService service = RetrofitClient.create(ApiService.class);
            String idToken = task.getResult().getToken();
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + idToken);

            Call<WheelResponse> call = service.startWheel(headers);

            Callback<WheelResponse> wheelCallback = new Callback<WheelResponse>() {
                @Override
                public void onResponse(Call<WheelResponse> call, final Response<WheelResponse> response) {
                    // The dialog is dismissed on every server reply, successful or not.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (response.isSuccessful()) {
                        ((MyApp) getApplication()).getExecutors().mainThread()
                                .execute(() -> handleSpinResponse(response));
                    } else {
                        // For an error status, the button is re-enabled and the parsed error
                        // message is shown on the main thread.
                        spinning = false;
                        playButton.setEnabled(true);
                        final StatusError status = ErrorParser.parseError(response);
                        ((MyApp) getApplication()).getExecutors().mainThread()
                                .execute(() -> showSpinError(status));
                    }
                }

                // An index of -1 means the server declined the spin and supplied a message, which
                // is shown both as a toast and in the description text. Any other index animates
                // the wheel to that slice and records the spin time that drives the cooldown text
                // on the next launch.
                private void handleSpinResponse(Response<WheelResponse> response) {
                    timber.log.Timber.tag(AppHelper.firebaseProjectId).e("Index in wheel:%s", response.body().getData().getIndex());
                    if (response.body().getData().getIndex() != -1) {
                        // After a successful spin the play button stays disabled for the rest of
                        // this activity instance; only onCreate enables it again.
                        luckyWheel.startLuckyWheelWithTargetIndex(response.body().getData().getIndex());
                        PrefsHelper.putLong(WheelActivity.this, "lastSpinTime",
                                Calendar.getInstance().getTimeInMillis());
                    } else {
                        spinning = false;
                        playButton.setEnabled(true);
                        Toast.makeText(WheelActivity.this, response.body().getData().getMessage(), Toast.LENGTH_SHORT).show();
                        wheelDescText.setText(response.body().getData().getMessage());
                    }
                }

                private void showSpinError(StatusError status) {
                    Toast.makeText(WheelActivity.this, status.message(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(Call<WheelResponse> call, Throwable t) {
                    spinning = false;
                    // Network-level failures arrive as IOException and get the check-internet
                    // message; other errors show their own message.
                    boolean offline = t instanceof IOException;

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    playButton.setEnabled(true);
                    Toast.makeText(WheelActivity.this, offline ? getString(R.string.check_internet) : t.getMessage(), Toast.LENGTH_LONG).show();
                }
            };

            call.enqueue(wheelCallback);
        } else {
            spinning = false;
            playButton.setEnabled(true);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Posts the count animation to the main-thread executor. animateCredits takes the target
     * first, so the two values are passed in swapped positions.
     */
    private void scheduleCreditsAnimation(long fromValue, long toValue) {
        ((MyApp) getApplication()).getExecutors().mainThread()
                .execute(() -> animateCredits(toValue, fromValue));
    }

    /**
     * Animates the displayed balance from fromValue to toValue over one second using int values,
     * then bounces the text.
     */
    private void animateCredits(long toValue, long fromValue) {
        ValueAnimator countAnimation = new ValueAnimator();
        countAnimation.setObjectValues((int) fromValue, (int) toValue);
        countAnimation.addUpdateListener(this::updateCreditsText);
        countAnimation.setEvaluator((TypeEvaluator<Integer>) WheelActivity::interpolateCredits);
        countAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                creditsText.startAnimation(bounceAnimation);
                // A start of zero marks the initial count-up, so only reward animations can
                // trigger the paced ad. A user whose balance was zero before the spin therefore
                // also gets no ad.
                if (fromValue != 0) {
                    showRewardedAd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        countAnimation.setDuration(1000);

        countAnimation.start();
    }

    /**
     * Formats the current animated number into the currency string resource.
     */
    private void updateCreditsText(ValueAnimator animation) {
        creditsText.setText(String.format(getString(R.string.currency_name),
                String.valueOf(animation.getAnimatedValue())));
    }

    /**
     * Linear interpolation rounded to the nearest int. Example: from 100 to 150 at fraction 0.5
     * gives 125.
     */
    private static Integer interpolateCredits(float fraction, Integer startValue, Integer endValue) {
        return java.lang.Math.round(startValue + (endValue - startValue) * fraction);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while spinning; the toolbar home button also goes through this
        // method.
        if (!spinning) {
            super.onBackPressed();
        }
    }

    private void loadRewardedAd() {
    }

    /**
     * The application's pacing logic decides whether an ad is actually shown.
     */
    private void showRewardedAd() {
        ((MyApp) getApplication()).showAdIfPaced(this);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

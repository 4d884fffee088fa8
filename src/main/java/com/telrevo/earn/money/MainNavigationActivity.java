/*
 * Runs the main screen of a rewards app. It starts the ad, survey, crash and analytics libraries,
 * wires a drawer and a bottom bar that swap fragments in R.id.content, and keeps an animated coin
 * counter in the toolbar. onCreate drives start-up: setupViews starts remote config, the shared
 * app record, two offer feeds and the FCM token, then loadUserData listens on the user's own
 * database record and copies its values into PrefsHelper for other screens. That listener also
 * opens the install-referrer client, whose callback leads to handleInstallReferrer.
 * requiredVersion from the app record gates a blocking update dialog, and onDestroy removes the
 * listeners, callbacks and receiver added along the way.
 */
package com.telrevo.earn.money;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.installreferrer.api.InstallReferrerStateListener;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;
import com.telrevo.earn.money.listeners.NoOpAdListener;
import com.telrevo.earn.money.listeners.SilentAdListener;
import com.telrevo.earn.money.bonus.BaseBonusActivity;
import com.telrevo.earn.money.bonus.LeadOffersFragment;
import com.telrevo.earn.money.firebase.AppDataModel;
import com.telrevo.earn.money.firebase.CheckInTracker;
import com.telrevo.earn.money.firebase.Game2048Data;
import com.telrevo.earn.money.firebase.JsonPojoUtility;
import com.telrevo.earn.money.firebase.LevelTracker;
import com.telrevo.earn.money.firebase.RedeemResponse;
import com.telrevo.earn.money.firebase.UserModel;
import com.telrevo.earn.money.firebase.WheelData;
import com.telrevo.earn.money.firebase.adgate.AdgOffersResponse;
import com.telrevo.earn.money.firebase.adgate.AdgUtility;
import com.telrevo.earn.money.firebase.lead.LeadOffersResponse;
import com.telrevo.earn.money.firebase.lead.LeadUtility;
import com.telrevo.earn.money.services.ApiService;
import com.telrevo.earn.money.services.RetrofitClient;
import com.telrevo.earn.money.services.VideoAlarmReceiver;
import com.telrevo.earn.money.ui.GiftsListFragment;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.ui.bonus.GameColorFragment;
import com.telrevo.earn.money.ui.bonus.GameEmoFragment;
import com.telrevo.earn.money.ui.bonus.GameStateListener;
import com.telrevo.earn.money.ui.offers.OffersCallback;
import com.telrevo.earn.money.ui.offers.OffersCompletedFragment;
import com.telrevo.earn.money.ui.offers.OffersListFragment;
import com.telrevo.earn.money.ui.redeem.RedeemFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.Finishable;
import com.telrevo.earn.money.utils.MessageHelper;
import com.telrevo.earn.money.utils.NetworkKeys;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.utils.SystemHelper;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMInitListenerBase;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import theoremreach.com.theoremreach.TheoremReach;

/**
 * The activity is its own listener for the install-referrer client, the drawer, the toolbar
 * fragment, the bonus games and the offer lists, and several of those callbacks have empty bodies.
 * The user, appContext, credits and handler fields are shared by lifecycle methods, database
 * listeners and runnables; appContext is set in onCreate before any listener that reads it is
 * registered.
 */
@SuppressWarnings("FieldCanBeLocal")
public class MainNavigationActivity extends BaseBonusActivity
        implements InstallReferrerStateListener,
        NavigationView.OnNavigationItemSelectedListener,
        ToolbarFragment.HostCallback,
        GameStateListener,
        OffersListFragment.RefreshListener,
        OffersCallback, Finishable {

    /**
     * Resumes the Tapdaq and TheoremReach sessions that onPause pauses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // pollfishParams is built only when user.isAnonymous() is false. Re-initialising on each resume and
        // hiding at once keeps the indicator hidden until onSurveyConfirmed calls show.
        if (pollfishParams != null) {
            PollFish.initWith(this, pollfishParams);
            PollFish.hide();
        }
        Tapdaq.getInstance().onResume(this);
        TheoremReach.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // super runs first, then the survey and ad sessions opened in onResume are paused.
        super.onPause();
        TheoremReach.getInstance().onPause();
        Tapdaq.getInstance().onPause(this);
    }

    /**
     * Delay between retries of pollRunnable while no ad may be shown: 5 * 1000 = 5000 ms.
     */
    private long pollRetryDelay = 5 * 1000;

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results are passed on to the base class unchanged; nothing is handled in this class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog object is kept rather than cleared, so onStart can show the same instance
        // again while requiredVersion is still above the threshold.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // requiredVersion starts at 0 and is only set once loadAppData receives the app record, so
        // on a first start this check fails and loadAppData shows its own dialog; later starts of
        // the same activity reshow updateDialog here.
        if (requiredVersion > 125110L) {
            if (updateDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle("Update App");
                // Not cancelable, so back presses and outside taps don't close it; only the update
                // button does.
                builder.setCancelable(false);
                builder.setMessage("New version is required to continue..");

                builder.setPositiveButton(getString(R.string.update), this::onUpdateClicked);
                updateDialog = builder.create();
                updateDialog.show();
            } else {
                updateDialog.show();
            }
        }
    }

    /**
     * Dismisses the dialog and opens the store listing for this package through a market: URI; if
     * starting that activity throws, the exception is swallowed and the user stays on this screen.
     */
    private void onUpdateClicked(DialogInterface dialogInterface, int i) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception ignored) {

        }
    }

    private AlertDialog updateDialog;
    /**
     * Minimum version from the app record; it stays 0 until loadAppData gets data, which keeps
     * both update dialogs hidden.
     */
    private long requiredVersion = 0;
    /**
     * Last survey price reported by the survey listener; showSurveyDialog offers a survey only
     * when this is above 0.
     */
    private int surveyReward = 0;

    /**
     * The order of steps matters: ad SDKs and the banner view are set up first, appContext and
     * user are set before setupViews and loadUserData because their listeners read both, and the
     * referral receiver is registered last.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_main2);
        SystemHelper.fetchAdId(this);

        // The banner view is kept in a field so onDestroy can destroy it.
        tappxBanner=(TappxBanner) findViewById(R.id.tappx_banner);

        // Tapdaq is configured with consent given, no age restriction and ads that reload
        // themselves; initialisation reports to TapdaqInitListener, which loads the ad placements
        // on success.
        TapdaqConfig config = new TapdaqConfig();
        config.setConsentGiven(true);
        config.setIsAgeRestrictedUser(false);
        config.setAutoReloadAds(true);

        Tapdaq.getInstance().initialize(this,
                NetworkKeys.getInstance().heyId(),
                "YOUR_TAPDAQ_CLIENT_KEY",
                config, new TapdaqInitListener());

        startAppAd = new StartAppAd(this);
        // initAds creates the Tappx interstitial and starts loading it, so handleBottomNavigation
        // can show it once it reports ready.
        initAds();

        // Records the login time in Unix seconds by dividing milliseconds by 1000, so 12345678 ms
        // becomes the string "12345".
        FirebaseAnalytics
                .getInstance(this).setUserProperty("user_prop_login_time",
                String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appContext = this;
        user =  FirebaseAuth.getInstance().getCurrentUser();
        // Assumes a signed-in user; getCurrentUser returns null otherwise. Consent is requested
        // only when user.isAnonymous() is false.
        if (!user.isAnonymous()) {
            onSignedOut();
            // Records StartApp consent as given, stamped with the current time, before the consent
            // information request is sent.
            StartAppSDK.setUserConsent(this,
                    "pas",
                    System.currentTimeMillis(),
                    true);
            requestConsentInfo();
        }


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(MainNavigationActivity::showActionSnackbar);

        // The toggle ties the toolbar's navigation button to the drawer; restoreDrawerToggle
        // rebuilds it after showBackNavigation has swapped the button for a back arrow.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // setupViews needs the toolbar, the drawer and a signed-in user, and places the default
        // offers fragment on a first launch.
        setupViews(savedInstanceState);

        // Runs after setupViews, so creditsText and the stored credits are ready before the first
        // user snapshot reaches the listener.
        loadUserData();
        // Registered with LocalBroadcastManager, so only in-process broadcasts with this action
        // reach the receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(referReceiver,
                new IntentFilter("com.example.rewards.INSTALL_REFER_ACTION"));
    }

    // JobReceiver sends the referrer of a referral install here, for the user record.
    private final BroadcastReceiver referReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "user" extra hands null to saveReferrer, which sends it on as the
            // referredby value.
            saveReferrer(intent.getStringExtra("user"));
        }
    };

    private static void showActionSnackbar(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * Applied again on each onResume; for anonymous users it stays null, and the survey SDK is
     * then never initialised by this activity.
     */
    private PollFish.ParamsBuilder pollfishParams;
    // Waits until an ad can be shown, then shows a loading dialog while the offers screen is open
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps retrying every pollRetryDelay while ads are blocked and pollingActive is true;
            // as soon as either condition changes it stops retrying and marks an ad as ready.
            if (!shouldShowAds() && pollingActive) {
                handler.postDelayed(pollRunnable, pollRetryDelay);
            } else {
                if (handler != null) {
                    handler.removeCallbacks(pollRunnable);
                }
                adReady = true;
                // When the default offers fragment exists, the ready ad is used at once: adReady
                // is cleared again, a loading dialog shows for 2000 ms and dismissRunnable then
                // asks MyApp for an ad. Otherwise adReady stays true until restoreDrawerToggle
                // uses it.
                if (getSupportFragmentManager().findFragmentByTag("FragmentOffers") != null) {
                    adReady = false;
                    progressDialog = new ProgressDialog(MainNavigationActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(R.string.loading_ad));
                    progressDialog.show();
                    handler.postDelayed(dismissRunnable, 2000);
                }
            }
        }
    };
    /**
     * Closes the loading dialog and asks MyApp to show an ad; both pollRunnable and
     * restoreDrawerToggle post it 2000 ms after showing their dialog.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            refreshAds(false);
        }
    };
    /**
     * pollRunnable keeps retrying only while this is true.
     */
    private boolean pollingActive;

    private AppCompatActivity appContext;
    /**
     * Set by pollRunnable when an ad became allowed while the default offers fragment was absent;
     * restoreDrawerToggle uses it once and clears it.
     */
    private boolean adReady;
    /**
     * Kept in a field because the load callback has to show the same form once it has loaded.
     */
    private ConsentForm consentForm;
    private com.android.installreferrer.api.InstallReferrerClient referrerClient;
    private FirebaseUser user;
    /**
     * Both registrations are kept so onDestroy can remove them from the user's record.
     */
    private ValueEventListener userDataListener, tokenListener;

    /**
     * Asks the consent SDK for the status under one publisher id. An unknown status for a user
     * located in the EEA, or whose location is unknown, leads to the consent form; any other
     * outcome builds an AdRequest carrying "npa" = "1" in the AdMob network extras. A failed
     * update is only logged.
     */
    private void requestConsentInfo() {
        ConsentInformation consentInformation =
                ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-YOUR_PUBLISHER_ID"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentStatus == ConsentStatus.UNKNOWN
                        && ConsentInformation.getInstance(appContext).isRequestLocationInEeaOrUnknown()) {
                    showConsentForm();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e(AppHelper.firebaseProjectId, "onFailedToUpdateConsentInfo:" + errorDescription);
            }
        });
    }

    private void showConsentForm() {
        // A malformed privacy policy string is caught and logged, leaving privacyUrl null when the
        // form is built.
        URL privacyUrl = null;
        try {

            privacyUrl = new URL(getString(R.string.privacy_policy));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form loads asynchronously and shows itself in onConsentFormLoaded, offering both a
        // personalised and a non-personalised choice; close and open events are not acted on, and
        // errors are logged.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.e(AppHelper.firebaseProjectId, "onConsentFormError:" + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    void onSignedOut() {

    }

    /**
     * Keeps a live listener on the user's record at usersDataUrl + uid. Each snapshot copies
     * credits, the rating flag, the check-in tracker, offer counters and the referrer into
     * PrefsHelper, animates the counter when credits changed, reconnects the install-referrer
     * client and, while signup_bonus is false, asks the server for the sign-up bonus.
     */
    private void loadUserData() {
        FirebaseAnalytics.getInstance(this)
                .setUserId(user.getUid());
        userDataListener = FirebaseDatabase.getInstance()
                .getReference(AppHelper.usersDataUrl + user.getUid())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            UserModel m = dataSnapshot.getValue(UserModel.class);
                            if (m != null) {
                                timber.log.Timber.i("New Credits received: " + m.credits + " = " + m.referredby);
                                // Animates only on change, so a snapshot that changes other fields
                                // leaves the counter alone; with 100 stored and 150 received, it
                                // animates 100 to 150, stores 150 and shows a short snackbar.
                                if (credits != m.credits) {
                                    PrefsHelper.putLong(appContext, "credits", m.credits);
                                    animateCredits(credits, m.credits);
                                    credits = m.credits;
                                    Snackbar.make(creditsText, "Coins Updated", Snackbar.LENGTH_SHORT).show();
                                }
                                timber.log.Timber.i("received hasRated: %s", m.hasRated);
                                if (m.hasRated) {
                                    PrefsHelper.putBoolean(appContext, "hasRated", true);
                                } else {
                                    PrefsHelper.putBoolean(appContext, "hasRated", false);
                                }

                                CheckInTracker loginBonus = m.loginBonus;
                                // The login bonus tracker is stored as Gson JSON under
                                // "checkin_user", or null when the record has none.
                                String checkin_user = loginBonus == null ? null : new Gson().toJson(loginBonus);
                                PrefsHelper.putLong(appContext, "adscendOfferUser", m.adscend);
                                PrefsHelper.putLong(appContext, "adgateOfferUser", m.adgate);
                                PrefsHelper.putString(appContext, "checkin_user", checkin_user);
                                PrefsHelper.putString(appContext, "referredby", m.referredby);
                                try {
                                    // A new referrer client is built on every snapshot, and its
                                    // setup result arrives in onInstallReferrerSetupFinished on
                                    // this activity, hence the cast of appContext to the listener
                                    // type. A SecurityException from building or connecting is
                                    // logged to Crashlytics instead of crashing.
                                    referrerClient = com.android.installreferrer.api.InstallReferrerClient.newBuilder(appContext).build();
                                    referrerClient.startConnection((InstallReferrerStateListener) appContext);
                                } catch (SecurityException exception) {
                                    Crashlytics.logException(exception);
                                }
                                // The response of the bonus call is not read here, so the
                                // signup_bonus flag in the record decides when these requests
                                // stop; each snapshot with the flag false fetches a fresh token
                                // and calls the endpoint again.
                                if (!m.signup_bonus) {
                                    requestSignInToken();
                                }


                            }
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                    }
                });
    }


    /**
     * Runs after a successful referrer setup and reads the referrer at most once per install: the
     * installReferrerInit flag is set in finally, so later calls, and calls when a referrer is
     * already stored locally, only close the connection. The referrer string is parsed as a URL
     * query string of key=value pairs.
     */
    private void handleInstallReferrer() {
        final String utm_term;
        String referredby = PrefsHelper.getString(appContext, getString(R.string.isReferredByUser), null);
        boolean alreadySet = PrefsHelper.getBoolean(appContext, getString(R.string.installReferrerInit), false);
        if (TextUtils.isEmpty(referredby) && !alreadySet) {
            try {
                final com.android.installreferrer.api.ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                referrerDetails.getReferrerClickTimestampSeconds();
                referrerDetails.getInstallBeginTimestampSeconds();
                timber.log.Timber.i("Install referrer:%s", referrerDetails.getInstallReferrer());
                String utms = referrerDetails.getInstallReferrer();
                final Map<String, String> queryPairs = new HashMap<String, String>();
                if (utms != null) {
                    try {
                        // A pair without '=' or without a value is skipped, so the remaining pairs
                        // and the utm check still run. With "a=b=c", kv[1] is "b".
                        final String[] pairs = utms.split("&");
                        final Bundle bundle = new Bundle();
                        for (final String pair : pairs) {
                            final String[] kv = pair.split("=");
                            if (kv.length < 2) continue;
                            // Keys and values are URL-decoded as UTF-8, so "a%20b=c%2Bd" gives key
                            // "a b" and value "c+d"; a repeated key keeps the last value.
                            queryPairs.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                            bundle.putString(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                        }

                        // Both utm_medium and utm_term must be present. For
                        // "utm_medium=m&utm_term=abc", "abc" is stored as the local referrer and
                        // written to the user record when the record has no referredby yet.
                        if (queryPairs.containsKey("utm_medium") && queryPairs.containsKey("utm_term")) {
                            SystemHelper.logWarning(MainNavigationActivity.this.getClass(), " refrred by: " + queryPairs.get("utm_term"));
                            utm_term = queryPairs.get("utm_term");
                            PrefsHelper.putString(appContext, getString(R.string.isReferredByUser), utm_term);
                            String tempReferredby = PrefsHelper.getString(appContext, "referredby", "");
                            // tempReferredby is the record's referredby copied in by loadUserData,
                            // so an existing referrer on the server is not overwritten.
                            if (!TextUtils.isEmpty(utm_term) && TextUtils.isEmpty(tempReferredby)) {
                                saveReferrer(utm_term);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // Runs even when reading or parsing failed, so the connection is closed and the
                // flag set, and later calls skip the read.
                referrerClient.endConnection();
                PrefsHelper.putBoolean(appContext, getString(R.string.installReferrerInit), true);
            }
        } else {
            // The referrer is already known or was handled before, so the connection is just
            // closed.
            referrerClient.endConnection();
        }
    }

    private TappxBanner tappxBanner;
    private TappxInterstitial tappxInterstitial;
    private StartAppAd startAppAd;
    private AdView adView;
    /**
     * Value last shown in the counter; seeded from the "credits" preference in setupViews and
     * replaced by loadUserData each time a new value is animated.
     */
    private long credits;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Started and cleared by onFinished; null means no intent is waiting.
     */
    private Intent pendingIntent;

    /**
     * Remote config, user setup, the app record, both offer feeds and the FCM token all start
     * asynchronously here; after that the counter is drawn from the stored value and the bottom
     * bar is wired.
     */
    private void setupViews(Bundle savedInstanceState) {
        user = FirebaseAuth.getInstance().getCurrentUser();
        adView = (AdView) findViewById(R.id.adView);
        fetchRemoteConfig();
        initUser(user.getUid());
        loadAppData();
        // Each feed URL comes from a system property with a built-in default; each feed has its
        // own parsing utility and its own preference key, and onColorEndConfirmed later checks
        // both keys.
        loadOffers(System.getProperty("lead.url", "https://feeds.example/lead"), "leadOffers", new LeadUtility(), LeadOffersResponse::getmLeadData);
        loadOffers(System.getProperty("adgate.url", "https://feeds.example/adgate"), "adgOffers", new AdgUtility(), AdgOffersResponse::getmLeadData);
        registerFcmToken(user.getUid());

        creditsText = (TextView) findViewById(R.id.textCredits);
        bounceAnimation = AnimationUtils.loadAnimation(appContext, R.anim.bounce);
        credits = PrefsHelper.getLong(appContext, "credits", 0);
        // Animates from 0 to the stored value, for example 0 to 250 over one second, so a number
        // shows before the first database snapshot arrives.
        animateCredits(0, credits);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, which a replace here would discard.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, OffersListFragment.newInstance(0), "FragmentOffers")
                    .commit();
        }

        onSetupComplete();
    }


    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Developer mode is switched off just above, so this reads false and the cache expiration
        // stays 3600 seconds; a fetch within an hour of the last successful one is served from the
        // cache.
        boolean developerMode = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

        long cacheExpiration = 3600;
        if (developerMode) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, this::onRemoteConfigFetched);

    }

    private void onRemoteConfigFetched(Task<Void> task) {
        // Only a successful fetch activates the new values and passes "pacing" and "forced" to
        // MyApp; on failure setPacing is not called.
        if (task.isSuccessful()) {
            remoteConfig.activateFetched();
            ((MyApp) getApplication())
                    .setPacing(remoteConfig.getLong("pacing"), remoteConfig.getLong("forced"));
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = this::handleBottomNavigation;

    /**
     * Each tap first tries an ad: the Tappx interstitial when it is loaded, otherwise MyApp's
     * paced ad. Home replaces the content with list type 1 and adds a back stack entry; dashboard
     * restores list type 0 under the tag "FragmentOffers" with no back stack entry. true marks the
     * item selected, and other items return false without committing.
     */
    private boolean handleBottomNavigation(MenuItem item) {

        FragmentTransaction fragmentT = getSupportFragmentManager().beginTransaction();
        if (tappxInterstitial != null && tappxInterstitial.isReady()) {
            tappxInterstitial.show();
        } else {
            ((MyApp) getApplication())
                    .showAdIfPaced(this);
        }

        switch (item.getItemId()) {
            case R.id.navigation_home:

                fragmentT.replace(R.id.content, OffersListFragment.newInstance(1),
                        "FragmentOffersList2").addToBackStack((String) null).commit();
                return true;
            case R.id.navigation_dashboard:
                fragmentT.replace(R.id.content, OffersListFragment.newInstance(0),
                        "FragmentOffers").commit();

                return true;
        }

        return false;
    }


    @Override
    public void checkAdEnabled() {
        PrefsHelper.getBoolean(this, "adEnabled", false);
    }

    /**
     * An open drawer is closed first. Otherwise, when the default offers list is visible, StartApp
     * gets its back-press call before the normal back step; on any other screen a survey may be
     * offered before going back.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentOffers");

            if (fragment instanceof OffersListFragment && fragment.isVisible()) {
                StartAppAd.onBackPressed(this);
                super.onBackPressed();
                Log.e("Ads", "In fragment visible");
            } else {
                timber.log.Timber.tag("In fragment not visible");
                showSurveyDialog();
                super.onBackPressed();
            }
        }

    }

    /**
     * Drawer entries either replace the content fragment with slide animations or start an outside
     * action: sharing, an email, or the privacy page. Only the default offers entry skips the back
     * stack, matching the dashboard tab. The drawer is closed and true returned for any item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        FragmentTransaction fragmentT = getSupportFragmentManager().beginTransaction();
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            fragmentT.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            fragmentT.replace(R.id.content, OffersListFragment.newInstance(0),
                    "FragmentOffers").commit();

        } else if (id == R.id.nav_gallery) {
            fragmentT.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            fragmentT.replace(R.id.content, new OffersCompletedFragment(),
                    "FragmentOffersCompletedList").addToBackStack((String) null).commit();
        } else if (id == R.id.nav_slideshow) {
            fragmentT.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            fragmentT.replace(R.id.content, new GiftsListFragment(),
                    "FragmentGiftCardsList").addToBackStack((String) null).commit();
        } else if (id == R.id.nav_manage) {
            fragmentT.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            fragmentT.replace(R.id.content, new RedeemFragment(),
                    "FragmentGiftsRedeemedList").addToBackStack((String) null).commit();
        } else if (id == R.id.nav_share) {
            StringBuilder inviteUrl = new StringBuilder();
            inviteUrl.append("Get gift cards and rewards by playing Wheel Of Rewards. Install app now. ");
            inviteUrl.append("https://app.example/invite/");
            // The invite link ends with the user's "shortid" preference, stored by the token
            // listener; with no stored id it ends at the path's slash.
            inviteUrl.append(PrefsHelper.getString(appContext, "shortid", ""));
            MessageHelper.share(appContext, inviteUrl.toString());
        } else if (id == R.id.nav_contact) {
            String email = "support@mail.example";
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Feedback");
            // The email body holds the user's uid, so user must be non-null here as in onCreate.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nUID: " + user.getUid());
            startActivity(Intent.createChooser(emailIntent, "Contact..."));
        } else if (id == R.id.nav_policy) {
            new FinestWebView.Builder(this).show(getString(R.string.privacy_policy));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    private static void onPollfishNotAvailable() {
        //Nothing
    }

    private static void onPollfishNotEligible() {

    }

    public boolean isPollfishEnabled() {
        return false;
    }

    /**
     * Reads the shared app record once; keepSynced keeps its local cache current for later reads.
     * Its values are copied into PrefsHelper, with nested objects and maps stored as Gson JSON
     * strings, or null when missing from the record.
     */
    private void loadAppData() {
        com.google.firebase.database.DatabaseReference databaseReference =
                FirebaseDatabase.getInstance().getReference(AppHelper.appUrl);

        databaseReference.keepSynced(true);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot data) {
                if (data != null) {
                    AppDataModel model = data.getValue(AppDataModel.class);
                    if (model == null) {
                        return;
                    }
                    requiredVersion = model.appVersion;
                    WheelData wheelData = model.wheelData;
                    Game2048Data game2048Data = model.game2048Data;

                    Map<String, LevelTracker> progressiveTable = model.ProgressiveRewardTable;
                    Map<String, String> gameRates = model.games;
                    // Above the threshold this builds a separate dialog on the UI thread;
                    // updateDialog is built by onStart on later starts.
                    if (requiredVersion > 125110L) {
                        runOnUiThread(this::showUpdateDialog);
                    }

                    PrefsHelper.putBoolean(appContext,"otpVerification", model.otpVerification);
                    PrefsHelper.putBoolean(appContext, "adEnabled", model.adEnabled);
                    PrefsHelper.putBoolean(appContext, "videoEnabled", model.videoEnabled);
                    PrefsHelper.putBoolean(appContext, "rateApp", model.rateApp);

                    PrefsHelper.putLong(appContext, "rateValue", model.rateValue);
                    PrefsHelper.putLong(appContext, "videoCoins", model.videoCoins);

                    // Both offer counters take the same model.offers value.
                    PrefsHelper.putLong(appContext, "adscendOffers", model.offers);
                    PrefsHelper.putLong(appContext, "adgateOffers", model.offers);
                    // Falls back to 0 when the record has no game2048Data.
                    PrefsHelper.putLong(appContext, "game2048DataTimer", game2048Data == null ? 0 : game2048Data.coolDown);
                    PrefsHelper.putLong(appContext, "referralAmount", model.referralAmount);
                    PrefsHelper.putString(appContext, "referDesc", model.refer == null ? null : model.refer.desc);

                    String wheel_table = wheelData == null ? null : new Gson().toJson(wheelData);

                    String game_rates = gameRates == null ? null : new Gson().toJson(gameRates);
                    String progressive_rates = progressiveTable == null ? null : new Gson().toJson(progressiveTable);
                    PrefsHelper.putString(appContext, "wheelData", wheel_table);

                    PrefsHelper.putString(appContext, "gameData", game_rates);
                    PrefsHelper.putString(appContext, "rewardsData", progressive_rates);
                }
            }

            // Not cancelable, so only the update button closes it.
            private void showUpdateDialog() {

                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle("Update App");
                builder.setCancelable(false);
                builder.setMessage("New version is required to continue..");

                builder.setPositiveButton(getString(R.string.update), this::onUpdateConfirmed);
                builder.show();
            }

            // Logs a view_item event with item_id "AppUpdate" before opening the store page; a
            // failure to start that activity is swallowed.
            private void onUpdateConfirmed(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                try {
                    Bundle b = new Bundle();
                    b.putString("item_id", "AppUpdate");
                    SystemHelper.logEvent(MainNavigationActivity.this,
                            "view_item", b);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + getPackageName())));
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    /**
     * Stores the data list of the offer feed at url under the key; a failed or empty feed leaves
     * the stored offers as they were.
     */
    private <T, D> void loadOffers(String url, String key, JsonPojoUtility<T, List<D>> utility, Function<T, List<D>> offersOf) {
        // T is the parsed feed and D one offer in it, so the lead and adgate feeds share this
        // path: utility parses the body and writes the list back as JSON, and offersOf pulls the
        // list out of the feed.
        RetrofitClient.create(ApiService.class).getOffers(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    T feed = response.body() == null ? null : utility.getResponseFromString(response.body().string());
                    List<D> offers = feed == null ? null : offersOf.apply(feed);
                    if (offers != null && !offers.isEmpty()) {
                        PrefsHelper.putString(appContext, key, utility.getStringToJson(offers));
                    }
                } catch (IOException | JsonParseException e) {
                    timber.log.Timber.e(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged as well.
                timber.log.Timber.e(t);
            }
        });
    }

    /**
     * Sends a one-entry update map with referredby to SystemHelper.saveData for the user's record;
     * both the referral receiver and handleInstallReferrer call it.
     */
    private void saveReferrer(String utm_term) {
        com.google.firebase.database.DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                .getReference(AppHelper.usersDataUrl + user.getUid());
        Map<String, Object> updates = new HashMap<>();
        updates.put("referredby", utm_term);
        SystemHelper.saveData(databaseReference, updates);
    }

    /**
     * Tags crash reports with the uid and starts TheoremReach with it. For non-anonymous users it
     * also builds survey params in custom mode with the indicator at middle right; the
     * survey-received callback stores the price in surveyReward.
     */
    private void initUser(String uid) {
        Crashlytics.setUserIdentifier(uid);

        TheoremReach.initWithApiKeyAndUserIdAndActivityContext(NetworkKeys.getInstance().thId(), uid, this);

        if (!user.isAnonymous()) {
            pollfishParams = new PollFish.ParamsBuilder(NetworkKeys.getInstance().pfId())
                    .requestUUID(uid)
                    .releaseMode(true)
                    .indicatorPosition(Position.MIDDLE_RIGHT)
                    .customMode(true)
                    .pollfishUserNotEligibleListener(MainNavigationActivity::onPollfishNotEligible)
                    .pollfishSurveyNotAvailableListener(MainNavigationActivity::onPollfishNotAvailable)
                    .pollfishSurveyReceivedListener((playfulSurvey, surveyPrice) -> setSurveyReward(playfulSurvey, surveyPrice))
                    .build();
        }
    }

    /**
     * Keeps only the latest price; showSurveyDialog reads it when back is pressed away from the
     * offers list.
     */
    private void setSurveyReward(boolean playfulSurvey,
                                 int surveyPrice) {
        surveyReward = surveyPrice;
    }


    private void showSurveyDialog() {
        // Three cases block the dialog: the survey SDK isn't present, MyApp reports an ad ready,
        // or the reward isn't positive. With surveyReward 40 and no ad ready it shows "Earn 40
        // credits after survey completion", and OK brings up the survey.
        if (!PollFish.isPollfishPresent() || ((MyApp) getApplication()).isAdReady() || surveyReward <= 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Take Survey")
                .setMessage("Earn " + surveyReward + " credits after survey completion")
                .setPositiveButton("Ok", MainNavigationActivity::onSurveyConfirmed)
                .setNegativeButton("Cancel", MainNavigationActivity::onSurveyCancelled);
        builder.create().show();
    }

    private static void onSurveyCancelled(DialogInterface dialogInterface, int i) {
        //Nothing
    }

    private static void onSurveyConfirmed(DialogInterface dialogInterface, int i) {
        PollFish.show();
    }

    private boolean shouldShowAds() {
        // Pacing is decided by MyApp.canShowAd; pollRunnable retries while this returns false.
        return ((MyApp) getApplication()).canShowAd(this);
    }

    /**
     * Called from updateCredits for non-anonymous users.
     */
    public void onCreditsUpdated() {

    }

    public void onOffersChanged() {

    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed first so neither runs against a destroyed activity; the
        // receiver, database listeners and Tappx objects are released before super.
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler.removeCallbacks(dismissRunnable);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(referReceiver);
        // The user record's listeners would otherwise keep this activity alive and update it.
        com.google.firebase.database.DatabaseReference userRef = FirebaseDatabase.getInstance().getReference(AppHelper.usersDataUrl + user.getUid());
        // The user data listener is removed without a null check, so it has to have been
        // registered by loadUserData.
        userRef.removeEventListener(userDataListener);
        if (tokenListener != null) {
            userRef.removeEventListener(tokenListener);
        }
        tappxBanner.destroy();

        if (tappxInterstitial != null) {
            tappxInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * The Tappx interstitial starts loading at once and is cached; its listener only logs, so
     * handleBottomNavigation checks isReady instead of waiting for a callback.
     */
    private void initAds() {
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        tappxInterstitial = new TappxInterstitial(this, "YOUR_TAPPX_KEY"); // Your Tappx ID
        tappxInterstitial.loadAd(); // Retrieve & cache the Interstitial
        tappxInterstitial.setListener(new TappxInterstitialListener() {
            @Override
            public void onInterstitialLoaded(TappxInterstitial interstitial) {
                // Called when interstitial is loaded
                timber.log.Timber.tag("Tappx").v("Tappx: onInterstitialLoaded");
            }

            @Override
            public void onInterstitialLoadFailed(TappxInterstitial interstitial, TappxAdError nativeError) {
                // Called when interstitial fails loading
                timber.log.Timber.tag("Tappx").v("Tappx: onInterstitialLoadFailed");
            }

            @Override
            public void onInterstitialShown(TappxInterstitial interstitial) {
                // Called when interstitial is shown by user
                timber.log.Timber.tag("Tappx").v("Tappx: onInterstitialShown");
            }

            @Override
            public void onInterstitialClicked(TappxInterstitial interstitial) {
                // Called when interstitial is clicked by user
                timber.log.Timber.tag("Tappx").v("Tappx: onInterstitialClicked");
            }

            @Override
            public void onInterstitialDismissed(TappxInterstitial interstitial) {
                // Called when interstitial is dismissed by user
                timber.log.Timber.tag("Tappx").v("Tappx: onInterstitialDismissed");
            }
        });
    }

    /**
     * Created while the activity is built on the main thread, so runnables posted to it can touch
     * views and dialogs.
     */
    private Handler handler = new Handler();
    private TextView creditsText;
    private Animation bounceAnimation;

    private void animateCredits(long oldCredits, long credits) {
        // The arguments swap here: updateCredits takes the new value first and the old one second.
        runOnUiThread(() -> updateCredits(credits, oldCredits));
    }

    /**
     * Both values are cast to int for the animator, so credits above Integer.MAX_VALUE are
     * truncated. The animation runs for 1000 ms, writes each frame's value into creditsText and
     * starts the bounce animation when it ends.
     */
    private void updateCredits(long credits, long currentCredits) {
        if (!user.isAnonymous()) {
            onCreditsUpdated();
        }
        final int newCredits = (int) credits;
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues((int) currentCredits, newCredits);
        animator.addUpdateListener(this::onCreditsAnimated);
        animator.setEvaluator((TypeEvaluator<Integer>) (fraction, startValue, endValue) ->
                evaluateCredits(fraction, startValue, endValue));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                creditsText.startAnimation(bounceAnimation);
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    private void onCreditsAnimated(ValueAnimator valueAnimator) {
        // The animated value is put into the currency_name format, parsed back with Long.parseLong
        // and then formatted by formatCount, so that format has to yield only digits or parseLong
        // throws.
        creditsText.setText(AppHelper.formatCount(Long.parseLong(
                String.format(getString(R.string.currency_name), String.valueOf(valueAnimator.getAnimatedValue())))));
    }

    /**
     * Linear interpolation rounded to the nearest int: start 100, end 150 and fraction 0.3 give
     * round(100 + 50 * 0.3) = 115.
     */
    private static Integer evaluateCredits(float fraction, Integer startValue, Integer endValue) {
        return Math.round(startValue + (endValue - startValue) * fraction);
    }

    /**
     * On success onTokenReceived keeps a listener on the user's record that adds this device's
     * token when it is missing.
     */
    private void registerFcmToken(String uid) {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnSuccessListener(this, instanceIdResult -> onTokenReceived(uid, instanceIdResult));
    }

    private void onTokenReceived(String uid, InstanceIdResult instanceIdResult) {
        String token = instanceIdResult.getToken();
        FirebaseDatabase.getInstance()
                .getReference();
        com.google.firebase.database.DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference(AppHelper.usersDataUrl + uid);
        ref.keepSynced(true);
        // The listener stays registered and runs on every change of the record. It writes only
        // when the token is missing or uid is empty, so its own write causes one more callback,
        // which then returns early.
        tokenListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                UserModel model = dataSnapshot.getValue(UserModel.class);
                if (model != null) {
                    PrefsHelper.putString(appContext, "peanutid", model.peanutId);
                }
                // && binds tighter than ||, so this reads model == null, or uid present and token
                // already listed. A new token with uid set proceeds and is appended; an empty uid
                // proceeds even when the token is already in the list. notificationTokens must be
                // non-null for the checks and the append.
                if (model == null || !TextUtils.isEmpty(model.uid) && model.notificationTokens.contains(token)) {
                    return;
                }

                // shortid and username are stored only on this writing path; shortid feeds the
                // invite link in the drawer.
                PrefsHelper.putString(appContext, "shortid", model.shortid);
                PrefsHelper.putString(appContext, "username", uid);
                model.notificationTokens.add(token);
                model.uid = uid;

                Map<String, Object> updates = new HashMap<>();
                updates.put("notificationTokens", model.notificationTokens);
                updates.put("uid", uid);
                updates.put("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                // ad_id falls back to an empty string when it has not been stored yet.
                updates.put("adid", PrefsHelper.getString(MainNavigationActivity.this, "ad_id", ""));
                SystemHelper.saveData(ref, updates);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                Log.e(AppHelper.firebaseProjectId, "onCancelled: databaseError: " + databaseError.getMessage());
            }
        });
    }

    /**
     * Starts a waiting intent once and clears it, so a second call does nothing.
     */
    @Override
    public void onFinished() {
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            pendingIntent = null;
        }
    }

    private void requestSignInToken() {
        // getIdToken(true) forces a fresh token from the server instead of a cached one; the
        // result goes to onTokenResult.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(this::onTokenResult);
    }

    /**
     * On success the fresh ID token goes as a Bearer Authorization header to the sign-up bonus
     * endpoint; the reply and any failure are left unhandled, and a failed token task sends
     * nothing.
     */
    private void onTokenResult(Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            ApiService service = RetrofitClient.create(ApiService.class);
            String idToken = task.getResult().getToken();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + idToken);
            service.signupBonus(headers).enqueue(new Callback<RedeemResponse>() {
                @Override
                public void onResponse(Call<RedeemResponse> call, Response<RedeemResponse> response) {

                }

                @Override
                public void onFailure(Call<RedeemResponse> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only an OK setup goes on to handleInstallReferrer, which reads the referrer and closes
        // the connection.
        if (responseCode == com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.OK) {
            handleInstallReferrer();
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    public Toolbar toolbar;
    ProgressDialog progressDialog;

    @Override
    public void requestAd() {
        // Fragments ask for an ad through the host callback; refreshAds hands display to MyApp.
        refreshAds(true);
    }

    /**
     * Both the loading-dialog path and direct requests from fragments end here.
     */
    private void refreshAds(boolean showAd) {
        ((MyApp) getApplication())
                .showAd(MainNavigationActivity.this);
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onColorGameCompleted() {
        // Logs an earn_virtual_currency event named ColorReward with value "50", then shows an end
        // dialog whose OK leads to onColorEndConfirmed.
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "ColorReward");
        b.putString(FirebaseAnalytics.Param.VALUE, "50");
        SystemHelper.logEvent(this, "earn_virtual_currency", b);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Complete")
                .setMessage(R.string.color_end_message)
                .setPositiveButton("Ok", this::onColorEndConfirmed);
        builder.create().show();
    }

    /**
     * super.onBackPressed pops the color or emo game screen if either is present, skipping this
     * class's drawer and survey handling. With neither lead nor adgate offers stored it returns to
     * the default offers list and requests an ad; otherwise it adds the lead offers fragment on
     * top of the current content.
     */
    private void onColorEndConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (getSupportFragmentManager().findFragmentByTag("FragmentGameColor") instanceof GameColorFragment) {
            super.onBackPressed();
        }
        if (getSupportFragmentManager().findFragmentByTag("FragmentGameEmo") instanceof GameEmoFragment) {
            super.onBackPressed();
        }


        String leadOffers = PrefsHelper.getString(this, "leadOffers", "");
        String adgOffers = PrefsHelper.getString(this, "adgOffers", "");
        if (TextUtils.isEmpty(leadOffers) && TextUtils.isEmpty(adgOffers)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.content, OffersListFragment.newInstance(0), "FragmentOffers").commit();
            refreshAds(true);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, LeadOffersFragment
                                    .newInstance(32767),
                            "LeadOffersFragment").commit();

        }
    }

    @Override
    public void onScreenShown() {

    }

    /**
     * Called when a screen gives the toolbar back. A pending adReady is used here with a 2000 ms
     * loading dialog before the ad; then the back-arrow listener set by showBackNavigation is
     * cleared and the drawer toggle and menu listener are set up again.
     */
    @Override
    public void restoreDrawerToggle() {
        if (adReady) {
            adReady = false;
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading_ad));
            progressDialog.show();
            handler.postDelayed(dismissRunnable, 2000);
        }

        toolbar.setNavigationOnClickListener(null);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Schedules a single broadcast to VideoAlarmReceiver two minutes from now carrying coins = 5;
     * FLAG_ONE_SHOT means the PendingIntent can be sent only once.
     */
    public void scheduleVideoAlarm() {
        Intent intent = new Intent(this, VideoAlarmReceiver.class);

        int extra = 5;
        intent.putExtra("coins", extra);
        intent.setAction("com.telrevo.earn.money.action.VIDEO");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent
                .FLAG_ONE_SHOT);
        AlarmManager manager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 2);
        long startTime = calendar.getTimeInMillis();
        if (manager != null) {
            // From M on, setExactAndAllowWhileIdle lets the alarm fire during Doze; from LOLLIPOP
            // up to M setExact is used, and older versions fall back to set, which may be
            // delivered late.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, sender);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                manager.setExact(AlarmManager.RTC_WAKEUP, startTime, sender);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, startTime, sender);
            }
        }
    }

    @Override
    public void showBackNavigation() {
        // Swaps the drawer icon for a left arrow that runs onBackPressed; restoreDrawerToggle
        // undoes this.
        toolbar.setNavigationIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.arrow_left));
        toolbar.setNavigationOnClickListener(this::onNavigationBack);
    }

    private void onNavigationBack(View view) {
        onBackPressed();
    }

    private void onSetupComplete() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * On success it loads the interstitial, video and rewarded placements; on failure it only
     * logs, and no Tapdaq ads are loaded by this activity.
     */
    private class TapdaqInitListener extends TMInitListenerBase {

        @Override
        public void didInitialise() {
            timber.log.Timber.tag(AppHelper.firebaseProjectId).i("Tapdaq initialised");
            loadTapdaqAds();

        }

        @Override
        public void didFailToInitialise(TMAdError tmAdError) {
            timber.log.Timber.tag(AppHelper.firebaseProjectId).i("Tapdaq failed %s", tmAdError.getErrorMessage());

        }

    }

    private void loadTapdaqAds() {
        // Each placement is loaded by name with its own listener instance.
        Tapdaq.getInstance().loadInterstitial(this, "interstitial", new NoOpAdListener());
        Tapdaq.getInstance().loadVideo(this, "video", new NoOpAdListener());
        Tapdaq.getInstance().loadRewardedVideo(this, "rewarded", new SilentAdListener());
    }
}

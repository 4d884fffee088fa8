/*
 * Shows the active offers from a Firebase Realtime Database query, sorted by their numeric tab,
 * and sends each tap either to an offer detail screen or to a handler chosen by the offer's isSdk
 * string. The host activity must implement Finishable, RefreshListener and OffersCallback, because
 * onAttach casts the context to each one. onActivityCreated does the setup: it reads the key
 * argument into offerType, sets header-row visibility from shared preferences, attaches the
 * database listener and builds the adapter over the shared offers list that the listener refills.
 * A Handler re-posts a refresh every minute between onStart and onStop. Some providers pass
 * through reCAPTCHA, a fresh Firebase ID token and a server verify call before their screen opens.
 */
package com.telrevo.earn.money.ui.offers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privinex.sdk.ui.MarketResearchActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.pollfish.main.PollFish;
import com.telrevo.earn.money.MainNavigationActivity;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.bonus.GameTwoZeroActivity;
import com.telrevo.earn.money.bonus.LeadOffersFragment;
import com.telrevo.earn.money.bonus.MathsActivity;
import com.telrevo.earn.money.bonus.WheelActivity;
import com.telrevo.earn.money.firebase.AdResponse;
import com.telrevo.earn.money.firebase.CheckInTracker;
import com.telrevo.earn.money.firebase.IpGeo;
import com.telrevo.earn.money.firebase.OffersDataModel;
import com.telrevo.earn.money.firebase.StatusError;
import com.telrevo.earn.money.firebase.WheelData;
import com.telrevo.earn.money.services.ApiService;
import com.telrevo.earn.money.services.ErrorParser;
import com.telrevo.earn.money.services.RetrofitClient;
import com.telrevo.earn.money.ui.bonus.DailyLoginBonusFragment;
import com.telrevo.earn.money.ui.bonus.GameColorFragment;
import com.telrevo.earn.money.ui.bonus.GameEmoFragment;
import com.telrevo.earn.money.ui.invite.InviteFragment;
import com.telrevo.earn.money.ui.makemoney.MoneyCategoriesFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.ClickListeners;
import com.telrevo.earn.money.utils.Finishable;
import com.telrevo.earn.money.utils.NetworkKeys;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.utils.RecyclerItemClickListener;
import com.telrevo.earn.money.viewholders.KazooActivity;
import com.tapdaq.sdk.Tapdaq;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import theoremreach.com.theoremreach.TheoremReach;

/**
 * Item taps reach onViewClick through the RecyclerView touch listener; header rows reach onClick
 * or openRateApp.
 */
public class OffersListFragment extends Fragment implements View.OnClickListener, ClickListeners.OnViewClickListener {
    TextView creditsText;
    RecyclerView offersList;
    ProgressBar progressBar;
    Finishable activityCallback;
    RelativeLayout inviteFriendRow;
    RelativeLayout binanceRow;
    RelativeLayout dailyCheckInRow;
    RelativeLayout rateAppRow;
    RelativeLayout startAppOffersRow;
    OffersCallback offerWallHost;
    private ProgressDialog loadingDialog;
    /**
     * Adapter position to redraw on its own; -1 means redraw the whole list. The adapter sets it
     * through the callback passed to it in onActivityCreated.
     */
    private int pendingPosition = -1;
    /**
     * Taken from the key argument. 0 is the main tab, which shows the header rows; any other value
     * hides them.
     */
    private int offerType = 0;
    /**
     * Shared with the adapter, which is built over this same list. onDataChange clears and refills
     * it in place, so the adapter sees the new items after notifyDataSetChanged.
     */
    private ArrayList<OffersDataModel> offers = new ArrayList<>();
    private String userId;
    private Context hostContext;
    private OffersAdapter offersAdapter;
    /**
     * Set to this fragment in onAttach; item taps are forwarded through it to onViewClick.
     */
    private OffersListFragment clickHandler;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler();
    RefreshListener refreshListener;
    /**
     * Copied from the availability of the database entry whose isSdk is leadbolt; that entry
     * itself is kept out of the list.
     */
    private boolean leadBoltAvailable;
    /**
     * Parsed from the checkin_user preference in onActivityCreated. It stays null when that
     * preference is absent, and updateCheckInRow then does nothing.
     */
    private CheckInTracker checkInTracker;
    /**
     * Kept together with the listener so onDestroyView can detach it from the same query.
     */
    private Query offersQuery;
    private ValueEventListener offersListener;

    /**
     * Can be called off the main thread, because the adapter update is posted to the host
     * activity's UI thread. Does nothing until onActivityCreated has built the adapter and the
     * fragment is attached.
     */
    public void refreshOffers() {
        if (offersAdapter != null && hostContext != null) {
            ((Activity) hostContext).runOnUiThread(this::notifyAdapterChanged);
        }
    }

    private void notifyAdapterChanged() {
        // Example: pendingPosition 3 redraws only row 3, while -1 redraws every row.
        if (pendingPosition == -1) {
            offersAdapter.notifyDataSetChanged();
        } else {
            offersAdapter.notifyItemChanged(pendingPosition);
        }
    }

    /**
     * The key value becomes offerType once onActivityCreated reads the arguments.
     */
    public static Fragment newInstance(int key) {
        Bundle bundle = new Bundle();
        bundle.putInt("key", key);
        Fragment myFragment = new OffersListFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offers_list, container, false);
        creditsText = v.findViewById(R.id.txtcredits);
        offersList = v.findViewById(R.id.list);
        progressBar = v.findViewById(R.id.progress);
        inviteFriendRow = v.findViewById(R.id.inviteFriendRow);
        binanceRow = v.findViewById(R.id.binanceRow);
        dailyCheckInRow = v.findViewById(R.id.dailyCheckInRow);
        rateAppRow = v.findViewById(R.id.rateApp);
        startAppOffersRow = v.findViewById(R.id.startAppOffers);
        // The rate row's own title and description views are filled from NetworkKeys here, before
        // any decision about whether the row is visible.
        TextView titleText = rateAppRow.findViewById(R.id.txtname);
        TextView descriptionText = rateAppRow.findViewById(R.id.txtdesc);

        titleText.setText(NetworkKeys.getInstance().rateTitle());
        descriptionText.setText(NetworkKeys.getInstance().rateId());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostContext = context;
        this.clickHandler = this;
        // Each cast throws ClassCastException if the host activity lacks that interface, so
        // attaching to any other activity fails here.
        this.activityCallback = (Finishable) context;
        this.refreshListener = (RefreshListener) context;
        this.offerWallHost = (OffersCallback) context;
    }

    // Refreshes the list and the check-in row once a minute
    private Runnable refreshTask = this::refreshList;

    /**
     * Returning early when no adapter exists also ends the one-minute chain, because
     * scheduleRefresh is then not called again until the next onStart.
     */
    private void refreshList() {
        if (offersAdapter == null) {
            return;
        }

        offersAdapter.notifyDataSetChanged();
        updateCheckInRow();
        // Each run posts the next one, so the single post from onStart keeps a refresh every 60
        // seconds until onStop removes the pending post.
        scheduleRefresh();
    }

    private void updateCheckInRow() {
        if(checkInTracker == null) {
            return;
        }

        int streakDays = checkInTracker.LoginStreak;
        // UTC milliseconds compared with NextEligibleGrant. For example, a grant time 1000 ms in
        // the future keeps the row disabled until a later refresh runs after that time.
        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

        // When eligible, the button is enabled, the active calendar icon is shown and clicks on
        // both the row and the button go to onClick. Otherwise the row's click listener is removed
        // and the disabled icon is shown.
        if (currentTime > checkInTracker.NextEligibleGrant) {
            dailyCheckInRow.findViewById(R.id.checkInTextButton).setEnabled(true);
            dailyCheckInRow.findViewById(R.id.imgcreditcompany).setBackground(getResources().getDrawable(R.drawable.ic_calendar));
            dailyCheckInRow.findViewById(R.id.checkInTextButton).setOnClickListener(this);
            dailyCheckInRow.setOnClickListener(this);
        } else {
            dailyCheckInRow.findViewById(R.id.imgcreditcompany).setBackground(getResources().getDrawable(R.drawable.ic_calendar_diabled));
            dailyCheckInRow.setOnClickListener(null);
            dailyCheckInRow.findViewById(R.id.checkInTextButton).setEnabled(false);
        }
    }

    private void scheduleRefresh() {
        // Posting more than once without a removal would queue two chains. onStop and onDestroy
        // remove every pending post of refreshTask.
        handler.postDelayed(refreshTask, 60000);
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduleRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending post of refreshTask, so no refresh touches the views while the
        // fragment is stopped.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the offers listener this view's setup added; the next setup adds its own.
        offersQuery.removeEventListener(offersListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a key argument, offerType stays 0, the main tab.
        if (getArguments() != null && getArguments().containsKey("key")) {
            offerType = getArguments().getInt("key");
        }

        // Depends on offerType, so it must run after the argument is read.
        updateRowVisibility();

        if (((AppCompatActivity) hostContext).getSupportActionBar() != null) {
            ((AppCompatActivity) hostContext).getSupportActionBar().setTitle("Offers");
        }

        // Requires a signed-in Firebase user; getCurrentUser() returns null otherwise, and this
        // line then throws.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String checkInData = PrefsHelper.getString(hostContext, "checkin_user", null);

        // Uses the same eligibility test as updateCheckInRow but leaves the icon unchanged. With
        // no stored tracker, the row is treated as eligible.
        if(checkInData != null) {
            checkInTracker = new Gson().fromJson(checkInData, CheckInTracker.class);
            int streakDays = checkInTracker.LoginStreak;
            long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
            if (currentTime > checkInTracker.NextEligibleGrant) {
                dailyCheckInRow.findViewById(R.id.checkInTextButton).setEnabled(true);
                dailyCheckInRow.findViewById(R.id.checkInTextButton).setOnClickListener(this);
                dailyCheckInRow.setOnClickListener(this);
            } else {
                dailyCheckInRow.setOnClickListener(null);
                dailyCheckInRow.findViewById(R.id.checkInTextButton).setEnabled(false);
            }
        } else {
            dailyCheckInRow.setOnClickListener(this);
            dailyCheckInRow.findViewById(R.id.checkInTextButton).setEnabled(true);
        }

        setupUnused();

        // Notifies the host through two of the interfaces cast in onAttach.
        refreshListener.onRefreshRequested();
        activityCallback.onFinished();
        inviteFriendRow.setOnClickListener(this);
        binanceRow.setOnClickListener(this);
        // Shows the referralAmount preference, or 100 when it is unset, formatted in the default
        // locale.
        creditsText.setText(String.format(Locale.getDefault(), "%d", PrefsHelper.getLong(hostContext, "referralAmount", 100)));
        boolean videoEnabled = PrefsHelper.getBoolean(hostContext, "videoEnabled", false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        setupRowsFromPrefs();
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        offersList.setLayoutManager(llm);
        offersList.setHasFixedSize(true);
        // Only children whose active field equals true are delivered. keepSynced keeps that path
        // cached locally.
        Query query = FirebaseDatabase.getInstance().getReference(AppHelper.offerwallUrl).orderByChild("active").equalTo(true);
        query.keepSynced(true);
        offersQuery = query;
        // The adapter is created further down, after this listener is added, so onDataChange
        // relies on Firebase delivering the snapshot after this method has returned.
        offersListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                offers.clear();

                // The bar is hidden and the field set to null on the first snapshot, so later
                // snapshots skip this block.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    progressBar = null;
                }
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    OffersDataModel model = snapshot.getValue(OffersDataModel.class);
                    // The leadbolt entry only updates leadBoltAvailable and is never shown as a
                    // row.
                    if ("leadbolt".equals(model.isSdk)) {
                        leadBoltAvailable = model.isAvailable;
                    } else {
                        offers.add(model);
                    }
                }

                // Sorts by tab in ascending order. tab must hold an integer string, because
                // parseInt throws otherwise. For tabs 3 and 1 the compare returns 2, so tab 1
                // comes first.
                Collections.sort(offers, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByTab((OffersDataModel) o1, (OffersDataModel) o2);
                    }

                    public int compareByTab(OffersDataModel m1, OffersDataModel m2) {
                        return Integer.parseInt(m1.tab) - Integer.parseInt(m2.tab);
                    }
                });

                // The list is refilled in place, so a full notify is needed; single-item notifies
                // would not cover removed or reordered rows.
                offersAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the bar is hidden but the field keeps its value, and the list
                // stays as it was.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // On the video tab only, and only when videoEnabled is set, the lead offers fragment fills
        // the leadOffersFragment container.
        if (offerType == 1 && videoEnabled) {
            ((AppCompatActivity) hostContext).getSupportFragmentManager().beginTransaction().replace(R.id.leadOffersFragment, LeadOffersFragment.newInstance(1), "LeadOffersFragment").commit();
        }

        // Wheel data is optional: without the wheelData preference the adapter receives null.
        String wheelDataJson = PrefsHelper.getString(hostContext, "wheelData", null);
        WheelData wheelData = null;

        if (wheelDataJson != null) {
            wheelData = new Gson().fromJson(wheelDataJson, WheelData.class);
        }

        // Built over the shared offers list. The last argument lets the adapter set
        // pendingPosition for later use by refreshOffers.
        offersAdapter = new OffersAdapter(hostContext, offerType, wheelData, offers, this::setPendingPosition);

        offersList.setAdapter(offersAdapter);
        // Every item tap goes through onItemClick to onViewClick, carrying the adapter position.
        offersList.addOnItemTouchListener(new RecyclerItemClickListener(hostContext, this::onItemClick));
    }

    private void setPendingPosition(int position) {
        pendingPosition = position;
    }

    private void onItemClick(View view, int position) {
        clickHandler.onViewClick(view, position);
    }

    /**
     * Runs before setupRowsFromPrefs, which can still hide rateAppRow and inviteFriendRow on the
     * main tab.
     */
    private void updateRowVisibility() {
        if(offerType == 0) {
            boolean videoEnabled = PrefsHelper.getBoolean(hostContext, "videoEnabled", false);
            if(videoEnabled) {
                binanceRow.setVisibility(View.VISIBLE);
            } else {
                binanceRow.setVisibility(View.GONE);
            }

        } else {
            dailyCheckInRow.setVisibility(View.GONE);
            binanceRow.setVisibility(View.GONE);
            inviteFriendRow.setVisibility(View.GONE);
            rateAppRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void logOfferSdk(String providerProgramId) {
        int kickoff = providerProgramId.length() / 7;

        Map<String, String> logMap = new HashMap();

        logMap.put("pub0", providerProgramId);
    }

    /**
     * Also starts the geo lookup for non-anonymous users until both the hasGeo and hasExtGeo flags
     * are set.
     */
    private void setupRowsFromPrefs() {
        boolean isAnonymous = FirebaseAuth.getInstance().getCurrentUser().isAnonymous();
        long credits = PrefsHelper.getLong(hostContext, "credits", 0);
        boolean hasRated = PrefsHelper.getBoolean(hostContext, "hasRated", false);
        boolean hasGeo = PrefsHelper.getBoolean(hostContext, "hasGeo", false);
        boolean hasExtGeoData = PrefsHelper.getBoolean(hostContext, "hasExtGeo", false);

        if (!isAnonymous) {
            // If either flag is missing, another lookup starts. The failure path clears hasExtGeo,
            // so a failed lookup is retried on the next setup.
            if (!hasGeo || !hasExtGeoData) {
                lookupGeoLocation();
            }
        }

        boolean rateProduct = PrefsHelper.getBoolean(hostContext, "rateApp", false);
        long ratingReward = PrefsHelper.getLong(hostContext, "rateValue", 500);

        // The rate row starts hidden and is shown only when every condition below holds.
        rateAppRow.setVisibility(View.GONE);

        timber.log.Timber.tag(AppHelper.firebaseProjectId).e("hasRated:%s", hasRated);

        if (credits > 60 && offerType == 0) {
            inviteFriendRow.setVisibility(View.GONE);
        } else {
            inviteFriendRow.setVisibility(View.GONE);
        }

        // Example: with credits 600 and no rateValue preference, the threshold is 500, so the row
        // shows if the device is connected, hasRated is false, rateApp is true and this is the
        // main tab. Credits of exactly 500 keep it hidden.
        if (credits > ratingReward && ErrorParser.isConnected(hostContext) && !hasRated && rateProduct && offerType == 0) {
            rateAppRow.setVisibility(View.VISIBLE);
            rateAppRow.setOnClickListener(this::openRateApp);
        }
    }

    /**
     * hasRated is stored before the store opens on both paths, so the rate row stays hidden on
     * later setups whichever path runs.
     */
    private void openRateApp(View v) {
        Uri uri = Uri.parse("market://details?id=" + hostContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the history once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            PrefsHelper.putBoolean(hostContext, "hasRated", true);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(hostContext);
            mFirebaseAnalytics.setUserProperty("user_prop_rate", "hasRated");
            Bundle bundle = new Bundle();

            bundle.putString("item_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
            bundle.putString("item_name", "hasRated");

            mFirebaseAnalytics.logEvent("unlock_achievement", bundle);

            rateAppRow.setVisibility(View.GONE);

            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            PrefsHelper.putBoolean(hostContext, "hasRated", true);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + hostContext.getPackageName())));
        }
    }

    /**
     * Builds its own Retrofit client for the lookup. The base URL comes from the geo.url system
     * property when it is set, and from the built-in default otherwise.
     */
    private void lookupGeoLocation() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        retrofit2.Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("geo.url", "http://ip-api.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        Call<IpGeo> ipGeoCall = service.getIpGeo();

        ipGeoCall.enqueue(new Callback<IpGeo>() {
            @Override
            public void onResponse(Call<IpGeo> call, Response<IpGeo> response) {
                // An empty body stores nothing, so both flags stay as they were and the lookup
                // repeats on the next setup.
                if (response.body() != null) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(hostContext);
                    mFirebaseAnalytics.setUserProperty("user_prop_geo_country", response.body().getCountry());
                    mFirebaseAnalytics.setUserProperty("user_prop_geo_isp_code", response.body().getCountryCode());
                    Bundle bundle = new Bundle();

                    bundle.putString("item_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    bundle.putString("user_prop_geo_country", response.body().getCountry());
                    bundle.putString("user_prop_geo_isp_code", response.body().getCountryCode());
                    bundle.putString("user_prop_geo_city", response.body().getCity());
                    bundle.putString("user_prop_geo_co_code", response.body().getCountryCode());
                    bundle.putString("user_prop_geo_reg", response.body().getRegion());
                    bundle.putString("user_prop_geo_reg_name", response.body().getRegionName());

                    timber.log.Timber.tag(AppHelper.firebaseProjectId).i("Logging Event + GENERATE_LEAD");

                    mFirebaseAnalytics.logEvent("generate_lead", bundle);

                    // Both flags are set together here, and this is what stops setupRowsFromPrefs
                    // from calling the lookup again.
                    PrefsHelper.putBoolean(hostContext, "hasGeo", true);
                    PrefsHelper.putBoolean(hostContext, "hasExtGeo", true);
                    PrefsHelper.putString(hostContext, "user_prop_geo_country", response.body().getCountry());
                    PrefsHelper.putString(hostContext, "user_prop_geo_co_code", response.body().getCountryCode());
                    PrefsHelper.putString(hostContext, "user_prop_geo_reg", response.body().getRegion());
                    PrefsHelper.putString(hostContext, "user_prop_geo_reg_name", response.body().getRegionName());
                }
            }

            @Override
            public void onFailure(Call<IpGeo> call, Throwable t) {
                timber.log.Timber.tag(AppHelper.firebaseProjectId).i("Logging Event %s", t.getMessage());

                PrefsHelper.putBoolean(hostContext, "hasExtGeo", false);
            }
        });
    }

    @Override
    public void onViewClick(View view, int position) {
        // Rows with a non-empty isSdk are handled in place: openOfferType runs only when
        // isAvailable is true, and otherwise the tap does nothing. All other rows open the detail
        // screen.
        OffersDataModel model = offersAdapter.getOffer(position);
        if (!TextUtils.isEmpty(model.isSdk)) {
            if (model.isAvailable) {
                openOfferType(model.isSdk);
            }
            return;
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // Show the offer detail and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.content, OffersDetailFragment.newInstance(model), "FragmentOfferDetail").addToBackStack(null).commit();

    }

    /**
     * The key from the verify response goes under both SUB_ID_4 and SUB_ID_3, and the user is
     * identified as reward- followed by the Firebase uid.
     */
    private void launchOffersApp(String campaignId) {
        Hashtable<String, String> params = new Hashtable<>();
        String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        params.put(OffersAppActivity.SUB_ID_4, campaignId);
        params.put(OffersAppActivity.SUB_ID_3, campaignId);

        Intent intent = OffersAppActivity.createIntentWithParams(hostContext, NetworkKeys.getInstance().amKey(), NetworkKeys.getInstance().amId(),
                String.format("reward-%s", currentUid), params);

        startActivity(intent);
    }

    /**
     * Chooses the verify call and the screen opened after it. ADSCEND uses amVerify, and every
     * other value uses fyVerify.
     */
    private enum OfferProvider {
        ADSCEND,
        ADSCEND_MARKET,
        ADGATE,
        FYBER
    }

    /**
     * programOffercode holds the reCAPTCHA token from onRecaptchaSuccess. The dialog cannot be
     * cancelled by the user, so each path in onIdTokenResult dismisses it.
     */
    private void requestOfferAccess(OfferProvider provider, String programOffercode) {
        loadingDialog = new ProgressDialog(hostContext);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // getIdToken(true) forces Firebase to fetch a fresh token instead of returning a cached
        // one.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> onIdTokenResult(provider, programOffercode, task));
    }

    private void onIdTokenResult(OfferProvider provider, String programOffercode, Task task) {
        if (task.isSuccessful()) {
            ApiService service = RetrofitClient.create(ApiService.class);
            // Sent as a Bearer token in the Authorization entry of the map passed to the verify
            // call.
            String idToken = ((GetTokenResult) task.getResult()).getToken();
            Map params = new HashMap();
            params.put("Authorization", "Bearer " + idToken);

            Call<AdResponse> call;
            if (provider == OfferProvider.ADSCEND) {
                call = service.amVerify(params, programOffercode, "");
            } else {
                call = service.fyVerify(params, programOffercode, "");
            }

            call.enqueue(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Only an HTTP success whose body result is 200 opens anything. FYBER goes to
                    // logOfferSdk, ADSCEND_MARKET opens the market research screen, and ADSCEND
                    // and ADGATE open launchOffersApp with the returned key.
                    if (response.isSuccessful()) {
                        if (response.body().getResult() == 200) {
                            if (provider == OfferProvider.FYBER) {
                                logOfferSdk(response.body().getData().getKey());
                            } else if (provider == OfferProvider.ADSCEND_MARKET) {
                                Hashtable<String, String> params = new Hashtable<>();
                                params.put(MarketResearchActivity.SUB_ID_2, response.body().getData().getKey());
                                params.put(MarketResearchActivity.SUB_ID_3, response.body().getData().getKey());

                                Intent intent = MarketResearchActivity.createIntentWithParams(hostContext, "YOUR_PUBLISHER_ID", "YOUR_ADWALL_ID", userId, params);

                                startActivity(intent);
                            } else {
                                launchOffersApp(response.body().getData().getKey());
                            }
                        } else {
                            timber.log.Timber.tag(AppHelper.firebaseProjectId).e(" data failed for adscend:");
                        }
                    } else {
                        // Error bodies are parsed and logged; no message reaches the user.
                        StatusError error = ErrorParser.parseError(response);
                        timber.log.Timber.tag(AppHelper.firebaseProjectId).e("Error in wheel:%s", error.message());
                    }
                }

                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            // When the token request fails, only the dialog is closed and nothing opens.
            loadingDialog.dismiss();
        }
    }

    /**
     * First step for verified providers: reCAPTCHA here, then requestOfferAccess, then
     * onIdTokenResult. Both listeners are bound to the host activity, so they are dropped when
     * that activity stops.
     */
    private void startRecaptcha(OfferProvider offerProvider) {
        SafetyNet.getClient(hostContext).verifyWithRecaptcha(NetworkKeys.getInstance().rcKey())
                .addOnSuccessListener((AppCompatActivity) hostContext, response -> onRecaptchaSuccess(offerProvider, response))
                .addOnFailureListener((AppCompatActivity) hostContext, OffersListFragment::logSafetyNetError);
    }

    private void onRecaptchaSuccess(OfferProvider offerProvider, SafetyNetApi.RecaptchaTokenResponse tokenResponse) {
        // An empty token ends the flow with nothing shown.
        if (!tokenResponse.getTokenResult().isEmpty()) {
            String token = tokenResponse.getTokenResult();
            requestOfferAccess(offerProvider, token);
        }
    }

    private static void logSafetyNetError(Exception e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            // An error occurred when communicating with the SafetyNet API
            Log.d(AppHelper.firebaseProjectId, "Error message: " +
                    CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
        } else {
            // A different, unknown type of error occurred
            Log.d(AppHelper.firebaseProjectId, "Unknown type of error: " + e.getMessage());
        }
    }

    /**
     * Dispatches on the isSdk string of a tapped row. The transaction is created for every case,
     * but only the fragment cases commit it.
     */
    private void openOfferType(String offerName) {
        timber.log.Timber.tag(AppHelper.firebaseProjectId).d("opening:%s", offerName);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        switch (offerName) {
            // Logs a moreApps analytics event with the uid as item_id before the call below.
            case "moreApps":

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(hostContext);
                Bundle bundle = new Bundle();

                bundle.putString("item_id", FirebaseAuth.getInstance().getCurrentUser().getUid());

                mFirebaseAnalytics.logEvent("moreApps", bundle);

                com.g.a.a_2.a(hostContext).a("WheelRewards", () -> placeholderAction());

                break;
            case "wheel":
                Intent intent = new Intent(hostContext, WheelActivity.class);
                startActivity(intent);

                break;
            case "gameEmo":
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.content, new GameEmoFragment(), "FragmentGameEmo").addToBackStack(null).commit();
                break;
            case "checkIn":
                // The daily bonus screen needs the rewardsData preference. Without it, a toast
                // shows and no screen opens.
                String rewardJson = PrefsHelper.getString(hostContext, "rewardsData", null);
                if(rewardJson == null) {
                    Toast.makeText(hostContext, "Not available", Toast.LENGTH_LONG).show();

                    return;
                }
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.content, new DailyLoginBonusFragment(), "DailyLoginBonusFragment").addToBackStack(null).commit();

                break;
            case "gameColor":
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.content, new GameColorFragment(), "FragmentGameColor").addToBackStack(null).commit();
                break;
            case "refer":
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.content, new InviteFragment(), "InviteFriendsFragment").addToBackStack(null).commit();

                break;
            case "theorem":
                if(TheoremReach.getInstance().isSurveyAvailable()) {
                    TheoremReach.getInstance().showRewardCenter();
                }
                break;
            case "ayet":
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.content, new MoneyCategoriesFragment(), "MakeMoneyCategoryList").addToBackStack(null).commit();

                break;
            case "makemoney":
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.content, new MoneyCategoriesFragment(), "MakeMoneyCategoryList").addToBackStack(null).commit();

                break;
            case "adscend_custom":
                startRecaptcha(OfferProvider.ADSCEND);

                break;
            case "adscend_market":
                startRecaptcha(OfferProvider.ADSCEND_MARKET);

                break;
            case "pollfish":
                PollFish.show();
                break;
            // Calls onCreditsUpdated on the host first, whether or not the time check below
            // passes.
            case "video":
                ((MainNavigationActivity) hostContext).onCreditsUpdated();

                // Both times are in seconds and diffTime is in minutes. Example: a last watch at
                // 1000 s and now at 3000 s give (3000 - 1000) / 60 = 33, which passes the
                // 32-minute check, while a gap of 1900 s gives 31 and does nothing. With no stored
                // value, the fixed default timestamp is used.
                long lastOfferDate = PrefsHelper.getLong(hostContext, "videoValue", 1521515056000L) / 1000;

                long curTime = Calendar.getInstance().getTimeInMillis() / 1000;
                long diffTime = (curTime - lastOfferDate) / 60;

                // Also requires isPollfishEnabled on the host, which must be
                // MainNavigationActivity for the casts in this case to succeed.
                if (diffTime > 32 && ((MainNavigationActivity) hostContext).isPollfishEnabled()) {
                    recordVideoWatch();
                    ((MainNavigationActivity) hostContext).scheduleVideoAlarm();
                }

                break;
            case "game2048":
                startActivity(new Intent(hostContext, GameTwoZeroActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case "gameMaths":
                startActivity(new Intent(hostContext, MathsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case "kazoo":
                startActivity(new Intent(hostContext, KazooActivity.class));
                break;
            case "adgem":
                // The host activity handles this provider through OffersCallback.
                offerWallHost.onOffersChanged();
                break;
            case "kiwi":
                startRecaptcha(OfferProvider.ADGATE);
                break;
            default:
                Toast.makeText(hostContext, "Not available in this version", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Stores the current time in milliseconds as videoValue; the video case divides it by 1000 on
     * the next tap.
     */
    private void recordVideoWatch() {
        refreshOffers();
        PrefsHelper.putLong(hostContext, "videoValue", Calendar.getInstance().getTimeInMillis());
    }

    private void setupUnused() { }

    private static void placeholderAction() { }

    /**
     * Implemented by the host activity; onActivityCreated calls it once per setup.
     */
    public interface RefreshListener {
        void onRefreshRequested();
    }

    @Override
    public void onClick(View v) {
        // Plays the rewarded video for the rewarded placement, with the Firebase uid as the user,
        // when one is ready; otherwise a snackbar says no video is available.
        if(v.getId() == R.id.binanceRow) {
            if (Tapdaq.getInstance().isRewardedVideoReady((Activity) hostContext, "rewarded")) {
                Tapdaq.getInstance().showRewardedVideo((Activity) hostContext, "rewarded", userId, null);
            } else {
                Snackbar.make(v, "No video available", Snackbar.LENGTH_LONG).show();
            }
        } else if(v.getId() != R.id.dailyCheckInRow) {
            v.getId();
        }
    }
}

/*
 * Shows the seven-day check-in calendar and a milestone progress bar, and lets the user claim the
 * daily check-in. onActivityCreated fills the bar labels from reward tiers cached in preferences
 * and draws the cached streak through showStreak(0). It then reads the user's CheckInTracker from
 * the Realtime Database once and redraws if the stored streak differs. Tapping the button posts
 * the check-in with a fresh ID token, and a successful response carries the new streak, which
 * showStreak draws before disabling the button. showStreak works on the seven day views captured
 * in onCreateView and on the dayIds map, so those views and the fragment's root view must exist
 * before it runs.
 */
package com.telrevo.earn.money.ui.bonus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.telrevo.earn.money.MyApp;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.AdResponse;
import com.telrevo.earn.money.firebase.CheckInTracker;
import com.telrevo.earn.money.firebase.LevelTracker;
import com.telrevo.earn.money.services.ApiService;
import com.telrevo.earn.money.services.ErrorParser;
import com.telrevo.earn.money.services.RetrofitClient;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.utils.SystemHelper;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyLoginBonusFragment extends ToolbarFragment implements View.OnClickListener {
    /**
     * Labels for the four bar states. Slot 0 keeps "Day 1"; slots from 1 onward are overwritten,
     * one per cached reward tier, before the array is handed to the progress bar.
     */
    String[] dayLabels = {"Day 1", "Day 2\nBonus", "Day 4\nBonus", "Day 7\nBonus"};
    private Context context;
    private StateProgressBar progressBar;
    private View day1View, day2View, day3View, day4View, day5View, day6View, day7View;
    private Button checkInButton;
    private ProgressDialog progressDialog;
    /**
     * Reference to the user's check-in record. attachCheckInListener builds it once and keeps it
     * so onDestroy can detach checkInListener from it.
     */
    private com.google.firebase.database.DatabaseReference checkInRef;

    /**
     * Maps day numbers 1–7 to the id of that day's view, so showStreak can turn a streak count
     * into the view it marks.
     */
    private SparseIntArray dayIds = new SparseIntArray();
    /**
     * Position in the seven-day cycle that was drawn last. showStreak sets it from a streak modulo
     * 7, then raises 0 to 1 after marking checked days so that day 1 becomes "Today".
     */
    private int loginStreak = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_daily_login_bonus, container, false);
        progressBar = rootView.findViewById(R.id.your_state_progress_bar_id);

        day1View = rootView.findViewById(R.id.day1);
        day2View = rootView.findViewById(R.id.day2);
        day3View = rootView.findViewById(R.id.day3);
        day4View = rootView.findViewById(R.id.day4);
        day5View = rootView.findViewById(R.id.day5);
        day6View = rootView.findViewById(R.id.day6);
        day7View = rootView.findViewById(R.id.day7);
        // Keys start at 1 to match streak counts, because showStreak looks up days loginStreak and
        // loginStreak + 1.
        dayIds.put(1, day1View.getId());
        dayIds.put(2, day2View.getId());
        dayIds.put(3, day3View.getId());
        dayIds.put(4, day4View.getId());
        dayIds.put(5, day5View.getId());
        dayIds.put(6, day6View.getId());
        dayIds.put(7, day7View.getId());

        checkInButton = rootView.findViewById(R.id.checkIn);
        checkInButton.setOnClickListener(this);
        // Stays disabled until showStreak finds either no cached record or a next grant time that
        // has already passed.
        checkInButton.setEnabled(false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for preferences, dialogs and analytics. The code casts it to Activity and
        // AppCompatActivity, so the host must be one of those.
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // JSON of the reward tiers keyed by string. Gson returns null for a null string, and the
        // check below treats that the same as an empty map.
        String data = PrefsHelper.getString(context, "rewardsData", null);
        //convert back to map
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, LevelTracker>>() {
        }.getType();
        Map<String, LevelTracker> tiers = gson.fromJson(data, type);
        //lets check if this ad should be shown?
        MyApp app = ((MyApp) ((Activity) context).getApplication());
        // Runs before the empty check, so the paced ad can still appear when the fragment backs
        // out at once.
        app.showAdIfPaced(context);
        if (tiers == null || tiers.keySet().size() == 0) {
            //nothing to show, go back
            ((androidx.appcompat.app.AppCompatActivity) context).onBackPressed();
            return;
        }
        // Starts at 1 so that slot 0 keeps its "Day 1" text.
        int count = 1;

        // The TreeMap orders the tiers by their string keys, and that order decides which tier
        // fills which label slot. For example, a tier with MinStreak 4 and Reward 20 produces the
        // label "Day 4\n20 Credits".
        TreeMap<String, LevelTracker> sorted = new TreeMap<>(tiers);
        for (String key : sorted.keySet()) {
            LevelTracker tier = tiers.get(key);
            dayLabels[count] = "Day " + tier.MinStreak + "\n" + tier.Reward + " Credits";
            count += 1;
        }
        progressBar.setStateDescriptionData(dayLabels);
        // Refills the day map if it is empty, so showStreak can still look up day views.
        if (dayIds == null || dayIds.size() == 0) {
            dayIds.put(1, day1View.getId());
            dayIds.put(2, day2View.getId());
            dayIds.put(3, day3View.getId());
            dayIds.put(4, day4View.getId());
            dayIds.put(5, day5View.getId());
            dayIds.put(6, day6View.getId());
            dayIds.put(7, day7View.getId());
        }
        // Zero tells showStreak to draw from the check-in record cached in preferences instead of
        // from a server value.
        showStreak(0);

        // The stored CheckInTracker redraws the streak once through checkInListener.
        attachCheckInListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached only if attachCheckInListener has built the reference.
        if (checkInRef != null)
            checkInRef.removeEventListener(checkInListener);
    }


    private void attachCheckInListener() {
        // The path is the users data URL plus the signed-in user's uid, then data/CheckInTracker.
        // A signed-in user is required because getCurrentUser is dereferenced directly.
        if (checkInRef == null)
            checkInRef = FirebaseDatabase.getInstance().getReference(AppHelper.usersDataUrl + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("data").child("CheckInTracker");
        // Reads the record a single time; the callback does not fire again when the record changes
        // later.
        checkInRef.addListenerForSingleValueEvent(checkInListener);
    }


    @Override
    public void onClick(View view) {
        requestCheckIn();

    }

    /**
     * Shows a non-cancelable progress dialog, then sends the check-in with the header "Bearer
     * <token>". The Retrofit callbacks dismiss the dialog, or a failed token fetch does.
     */
    private void requestCheckIn() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Passing true forces a fresh ID token instead of a cached one before the check-in request
        // is sent.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ApiService apiService = RetrofitClient.create(ApiService.class);
                String token = task.getResult().getToken();
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                Call<AdResponse> call = apiService.dailyCheckin(headers);
                call.enqueue(new Callback<AdResponse>() {
                    @Override
                    public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (response.isSuccessful()) {
                            // The check-in counts only when the body reports 200 and carries a
                            // non-empty key. That key is the new streak as a decimal string, which
                            // applyStreakFromResponse parses.
                            if (response.body().getResult() == 200 && !response.body().getData().getKey().isEmpty()) {

                                try {
                                    ((Activity) context).runOnUiThread(() -> applyStreakFromResponse(response));

                                    // The alert appears only when the server sends a non-empty
                                    // message, but it shows the fixed checkin_message string
                                    // rather than that message.
                                    if (!response.body().getData().getMessage().isEmpty()) {
                                        //show alert with reward message
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                        builder.setTitle("Complete")
                                                .setMessage(R.string.checkin_message)
                                                .setPositiveButton("Ok", (di, which) -> onRewardConfirmed(di, which));
                                        androidx.appcompat.app.AlertDialog mAlertDialog = builder.create();
                                        mAlertDialog.show();
                                    }
                                } catch (Exception e) {
                                }

                            }
                        } else {
                            // Non-2xx responses go to ErrorParser. Nothing is shown to the user
                            // here, and the button state is left as it was.
                            ErrorParser.parseError(response);
                        }
                    }

                    private void applyStreakFromResponse(Response<AdResponse> response) {
                        showStreak(Integer.parseInt(response.body().getData().getKey()));
                    }

                    // Runs when the user taps Ok. It logs an earn-currency analytics event with a
                    // fixed value of 20, schedules the daily alarm, then closes the dialog.
                    private void onRewardConfirmed(DialogInterface di, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "CheckInReward");
                        bundle.putString(FirebaseAnalytics.Param.VALUE, "20");
                        SystemHelper.logEvent(context, FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);

                        SystemHelper.scheduleDailyAlarm(context);
                        di.dismiss();
                    }

                    @Override
                    public void onFailure(Call<AdResponse> call, Throwable t) {
                        // On a network failure the dialog closes, and both the streak display and
                        // the button stay unchanged.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                    }
                });
            } else if (progressDialog != null && progressDialog.isShowing()) {
                // A failed token fetch closes the dialog without ever sending the check-in.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Resets all seven day views, then draws one streak. A zero argument reads the cached
     * CheckInTracker from preferences and enables the button when there is no record or its
     * NextEligibleGrant has passed. A nonzero argument is a fresh server streak, so the button is
     * disabled. Both paths store the streak modulo 7 in loginStreak and log a checkout_progress
     * analytics event. With no cached record the method stops after the reset and the button
     * update; otherwise it sets the bar state and marks the checked, today and tomorrow days.
     */
    private void showStreak(int streak) {
        //reset views
        (((TextView) day2View.findViewById(R.id.txtname))).setText("Day 2");
        (((TextView) day3View.findViewById(R.id.txtname))).setText("Day 3");
        (((TextView) day4View.findViewById(R.id.txtname))).setText("Day 4");
        (((TextView) day5View.findViewById(R.id.txtname))).setText("Day 5");
        (((TextView) day6View.findViewById(R.id.txtname))).setText("Day 6");
        (((TextView) day7View.findViewById(R.id.txtname))).setText("Day 7");
        // Hides every day's Today/Tomorrow tag and check mark first, so a redraw with a shorter
        // streak leaves no marks from the earlier one.
        day1View.findViewById(R.id.checkInDay).setVisibility(View.GONE);
        day2View.findViewById(R.id.checkInDay).setVisibility(View.GONE);
        day3View.findViewById(R.id.checkInDay).setVisibility(View.GONE);
        day4View.findViewById(R.id.checkInDay).setVisibility(View.GONE);
        day5View.findViewById(R.id.checkInDay).setVisibility(View.GONE);
        day6View.findViewById(R.id.checkInDay).setVisibility(View.GONE);
        day7View.findViewById(R.id.checkInDay).setVisibility(View.GONE);

        day1View.findViewById(R.id.checkinStatus).setVisibility(View.INVISIBLE);
        day2View.findViewById(R.id.checkinStatus).setVisibility(View.INVISIBLE);
        day3View.findViewById(R.id.checkinStatus).setVisibility(View.INVISIBLE);
        day4View.findViewById(R.id.checkinStatus).setVisibility(View.INVISIBLE);
        day5View.findViewById(R.id.checkinStatus).setVisibility(View.INVISIBLE);
        day6View.findViewById(R.id.checkinStatus).setVisibility(View.INVISIBLE);
        day7View.findViewById(R.id.checkinStatus).setVisibility(View.INVISIBLE);

        // Read on both paths, because its absence also triggers the early return below, even when
        // a server streak was passed in.
        String data = PrefsHelper.getString(context, "checkin_user", null);

        if (streak == 0) {
            if (data == null) {
                checkInButton.setEnabled(true);
                //first time we are landing here
            } else {
                //convert back to checkintracker
                CheckInTracker user = new Gson().fromJson(data, CheckInTracker.class);
                // For example, a stored LoginStreak of 9 gives 9 % 7 = 2, and a stored streak of 7
                // gives 0.
                loginStreak = user.LoginStreak % 7;
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "DailyLogin");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Day_" + loginStreak);
                bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, loginStreak);
                mFirebaseAnalytics.logEvent("checkout_progress", bundle);

                // Epoch milliseconds. The UTC zone does not change this value, so it compares
                // directly with NextEligibleGrant.
                long cTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                if (cTime > user.NextEligibleGrant) {
                    //allow Login
                    checkInButton.setEnabled(true);
                } else {//wait
                    checkInButton.setEnabled(false);
                }
            }

        } else {
            //existing user
            loginStreak = streak % 7;
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, loginStreak);
            mFirebaseAnalytics.logEvent("checkout_progress", bundle);
            // A server streak means the check-in has just succeeded, so the button is disabled.
            checkInButton.setEnabled(false);
        }
        // With no cached record the day views stay reset and the progress bar does not move.
        if (data == null) return;//first time user
        progressBar.enableAnimationToCurrentState(true);
        StateProgressBar.StateNumber currentstep;
        // Maps the cycle position to a bar state: 2–3 gives TWO, 4–6 gives THREE, and 0 or 1 gives
        // ONE. For example, loginStreak 5 selects THREE.
        if (loginStreak > 1 && loginStreak < 4) {
            currentstep = StateProgressBar.StateNumber.TWO;
        } else if (loginStreak > 3 && loginStreak < 7) {
            currentstep = StateProgressBar.StateNumber.THREE;
        } else if (loginStreak >= 7) {
            currentstep = StateProgressBar.StateNumber.FOUR;
        } else {
            currentstep = StateProgressBar.StateNumber.ONE;
        }

        progressBar.setCurrentStateNumber(currentstep);
        progressBar.setJustifyMultilineDescription(true);
        Log.e(AppHelper.firebaseProjectId, "LoginStreak:" + loginStreak);

        // Marks days 1 through loginStreak as checked, with the calendar icon, the check mark and
        // a green background. A loginStreak of 0 marks no days.
        for (int i = 1; i <= loginStreak; i++) {
            View dayView = getView().findViewById(dayIds.get(i));

            (dayView.findViewById(R.id.imgcreditcompany)).setBackground(getResources().
                    getDrawable(R.drawable.ic_calendar));
            dayView.findViewById(R.id.checkinStatus).setVisibility(View.VISIBLE);
            dayView.setBackgroundColor(getResources().getColor(R.color.material_green_50_transp));
        }

        if (loginStreak == 0)//new user
            loginStreak = 1;

        // Today's view gets a yellow background that replaces the green one set above for the same
        // day. For example, loginStreak 3 leaves days 1–2 green and turns day 3 yellow.
        View rd = getView().findViewById(dayIds.get(loginStreak));
        // If today's view is not found, the exception is reported to Crashlytics and neither the
        // Today nor the Tomorrow tag is drawn.
        if (rd == null) {
            com.crashlytics.android.Crashlytics.logException(new Exception("Exception seen again @ DailyLoginBonusFragment line 357"));
            return;
        }
        rd.setBackgroundColor(getResources().getColor(R.color.material_yellow_50_transp));
        rd.findViewById(R.id.checkInDay).setVisibility(View.VISIBLE);
        ((TextView) rd.findViewById(R.id.checkInDay)).setText("Today");
        View rdTomorrow;
        // Tomorrow is the next day view; for example, loginStreak 6 tags day 7. The else branch
        // wraps around to day 1.
        if (loginStreak < 7)
            rdTomorrow = getView().findViewById(dayIds.get(loginStreak + 1));
        else {
            rdTomorrow = getView().findViewById(dayIds.get(1));
        }
        rdTomorrow.findViewById(R.id.checkInDay).setVisibility(View.VISIBLE);
        ((TextView) rdTomorrow.findViewById(R.id.checkInDay)).setText("Tomorrow");

    }

    /**
     * Receives the single read of the user's CheckInTracker. It redraws only when the record
     * exists, its LoginStreak differs from the drawn loginStreak, and the day map is filled. The
     * streak it passes on is taken modulo 7, so a stored streak of 7 or 14 becomes 0, and
     * showStreak then draws from the cached preferences record instead.
     */
    private ValueEventListener checkInListener = new ValueEventListener() {
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            if (dataSnapshot == null) return;
            CheckInTracker progress = dataSnapshot.getValue(CheckInTracker.class);
            if (progress != null && progress.LoginStreak != loginStreak && dayIds != null && dayIds.size() > 0) {
                Integer streak = progress.LoginStreak % 7;
                showStreak(streak);
            }
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

        }
    };
}

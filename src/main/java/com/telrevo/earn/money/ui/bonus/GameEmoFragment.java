/*
 * Runs an emoji-guessing round against the server. A grid of 20 shuffled emoji is built. A fresh
 * Firebase ID token is then used to start the game, and each tapped emoji's label is posted as an
 * answer with that same token. The host activity, cast to GameStateListener in onAttach, is told
 * when the screen appears, when the game is unavailable, when it ends and when an ad should be
 * requested. Each answer reply updates the question text and reshuffles the items list shown by
 * the adapter.
 */
package com.telrevo.earn.money.ui.bonus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.telrevo.earn.money.MyApp;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.GameResponse;
import com.telrevo.earn.money.services.ApiService;
import com.telrevo.earn.money.services.ErrorParser;
import com.telrevo.earn.money.services.RetrofitClient;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.SystemHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own adapter listener, so every tap on a grid cell arrives in
 * onEmojiSelected.
 */
public class GameEmoFragment extends ToolbarFragment implements EmojiAdapter.OnEmojiSelectedListener {
    /**
     * Filled by loadEmojis and handed to the adapter. It is reordered in place after each answer
     * reply, so adapter positions change between questions.
     */
    ArrayList<EmojiItem> items = new ArrayList<>();
    private Context context;

    private RecyclerView recyclerView;

    private EmojiAdapter adapter;

    private ProgressDialog progressDialog;
    /**
     * The attaching activity. onAttach casts to GameStateListener, so an activity without that
     * interface fails there with ClassCastException.
     */
    GameStateListener host;
    /**
     * Set by the sign-in callback in onActivityCreated. An answer sent before that callback runs uses whatever
     * value this holds at the time.
     */
    private String token;
    private Button submitButton;
    private TextView questionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game_emo, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        questionView = view.findViewById(R.id.questionColor);

        submitButton = view.findViewById(R.id.colorSubmit);
        submitButton.setVisibility(View.GONE);

        // Four columns for the 20 emoji gives five rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Must run before the adapter is created so the first bind sees all 20 items in shuffled
        // order.
        loadEmojis();

        adapter = new EmojiAdapter(items, this);
        recyclerView.setAdapter(adapter);
        // host is already set here because onAttach runs before onCreateView.
        host.onScreenShown();
        return view;
    }

    private void loadEmojis() {
        // Each entry pairs a drawable id from SystemHelper with the label that is later sent as
        // the answer. The label must match what the server expects.
        items.add(new EmojiItem(SystemHelper.getEmojiResId("angel"), "angel"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("angry"), "angry"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("ashamed"), "ashamed"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("astonished"), "astonished"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("grin"), "grin"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("crying"), "crying"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("drooling"), "drooling"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("haha"), "haha"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("happy"), "happy"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("love"), "love"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("kiss"), "kiss"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("persevering"), "persevering"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("poker"), "poker"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("sad"), "sad"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("sleepy"), "sleepy"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("proud"), "proud"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("tongue"), "tongue"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("wink"), "wink"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("wow"), "wow"));
        items.add(new EmojiItem(SystemHelper.getEmojiResId("blushing"), "blushing"));
        // Shuffles once per call, so the first grid order differs from launch to launch.
        Collections.shuffle(items);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen((Activity) context, "FragmentGameEmo", "FragmentGameEmo");
        // The dialog cannot be cancelled, so it blocks the screen until one of the callbacks below
        // dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // getIdToken(true) forces a refresh instead of returning a cached token. The token is kept
        // for the later answer calls.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ApiService api = RetrofitClient.create(ApiService.class);
                        token = task.getResult().getToken();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", "Bearer " + token);
                        Call<GameResponse> call = api.startEmoGame(headers);
                        call.enqueue(new Callback<GameResponse>() {
                            @Override
                            public void onResponse(Call<GameResponse> call, Response<GameResponse> response) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Any result or HTTP status other than 200 shows the server's message and tells
                                // the host the game is unavailable. No question is shown in that
                                // case.
                                if (!response.isSuccessful() || response.body().getResult() != 200) {
                                    // For a 2xx reply the server's own message in data is shown.
                                    // For an HTTP error the message is parsed from the error body
                                    // by ErrorParser.
                                    questionView.setText(response.isSuccessful() ? response.body().data.getMessage() : ErrorParser.parseError(response).message());
                                    host.checkAdEnabled();
                                } else {
                                    // With question number 3 and question "red" this shows "3.
                                    // Pick color red".
                                    questionView.setText(String.format(Locale.getDefault(), "%d. Pick color %s", response.body().data.getQuestionNumber(), response.body().data.getQuestion()));
                                }

                                // The ad check runs for both the playable and the unavailable
                                // reply, but not on a network failure.
                                MyApp app = (MyApp) ((Activity) context).getApplication();
                                app.showAdIfPaced(context);
                            }

                            @Override
                            public void onFailure(Call<GameResponse> call, Throwable t) {
                                Log.e(AppHelper.firebaseProjectId, "Failed:" + t.getMessage());
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // A transport failure leaves the host uninformed and only shows
                                // the connectivity message.
                                questionView.setText(R.string.check_internet);
                            }
                        });
                    } else {
                        // If the token fetch fails, no game call is made and the question text
                        // stays empty.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Log.e(AppHelper.firebaseProjectId, "Failed call:");
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.host = (GameStateListener) context;
    }

    @Override
    public void onEmojiSelected(EmojiItem emojiItem) {
        // A new dialog replaces the field on each tap. The callbacks below dismiss whichever
        // dialog the field holds when they run.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiService api = RetrofitClient.create(ApiService.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        // The answer is the tapped item's label, such as "wink", not its position or drawable id.
        Call<GameResponse> call = api.gameEmoAnswer(headers, emojiItem.label);
        call.enqueue(new Callback<GameResponse>() {
            @Override
            public void onResponse(Call<GameResponse> call, Response<GameResponse> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    // The reply is checked in order: a result other than 200 comes first, then the
                    // finished-game flag, then the next question.
                    if (response.body().getResult() != 200) {
                        host.checkAdEnabled();
                    } else if (response.body().data.isGameStatus()) {
                        host.onColorGameCompleted();
                    } else if (response.body() != null) {
                        questionView.setText(String.format(Locale.getDefault(), "%d. Choose %s", response.body().data.getQuestionNumber(), response.body().data.getQuestion()));
                        // Question numbers 1, 8, 15 and 22 leave a remainder of 1 here, so those
                        // questions trigger requestAd.
                        if (response.body().data.getQuestionNumber() % 7 == 1)
                            // notify the host on every seventh question
                            host.requestAd();
                    }
                    // Runs for every 2xx reply, including a finished or refused game, so the grid
                    // is reordered each time.
                    Collections.shuffle(items);
                    adapter.notifyDataSetChanged();

                } else {
                    // On an HTTP error the question and grid stay as they were.
                    Log.e(AppHelper.firebaseProjectId, "Error in question api call");
                }
            }

            @Override
            public void onFailure(Call<GameResponse> call, Throwable t) {
                Log.e(AppHelper.firebaseProjectId, "Failed:" + t.getMessage());

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}

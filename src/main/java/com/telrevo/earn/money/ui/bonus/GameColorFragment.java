/*
 * Runs a color quiz. Once the activity is created, it fetches a fresh ID token, starts a game on
 * the server and shows the first question. The user then picks a swatch in the SpectrumPalette and
 * submits it. Each answer response either ends the game, shows the next question, or signals the
 * host. The host activity gets these events through GameStateListener, and it must implement that
 * interface because onAttach casts it. The token from the start call is kept in a field and reused
 * for every answer, so answers depend on that call having completed.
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
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.thebluealliance.spectrum.SpectrumPalette;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */

public class GameColorFragment extends ToolbarFragment implements View.OnClickListener, SpectrumPalette.OnColorSelectedListener {
    private Context context;
    private FrameLayout container;
    private TextView questionText;
    private Button submitButton;
    private SpectrumPalette palette;
    private String token;
    private ProgressDialog progressDialog;
    GameStateListener listener;
    private int selectedColor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity does not implement GameStateListener.
        listener = (GameStateListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_login, parent, false);
        palette = (SpectrumPalette) view.findViewById(R.id.palette);
        questionText = (TextView) view.findViewById(R.id.questionColor);
        submitButton = view.findViewById(R.id.colorSubmit);
        container = view.findViewById(R.id.leadOffersFragment);
        submitButton.setOnClickListener(this);

        palette.setOnColorSelectedListener(this);
        palette.setFixedColumnCount(5);
        // Tells the host the game screen exists as soon as the view is built, before any question
        // loads.
        listener.onScreenShown();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setCurrentScreen((Activity) context, "FragmentGameColor", "FragmentGameColor");
        // Non-cancelable, so the screen stays blocked until a response, a failure or a failed
        // token fetch closes the dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ApiService apiService = RetrofitClient.create(ApiService.class);
                // Kept for submitSelectedColor, which sends every answer with this same token and
                // never fetches its own.
                token = task.getResult().getToken();
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                Call<GameResponse> call = apiService.startColorGame(headers);
                call.enqueue(new Callback<GameResponse>() {
                    @Override
                    public void onResponse(Call<GameResponse> call, Response<GameResponse> response) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Any result or HTTP status other than 200 shows the server message in place of a
                        // question and raises checkAdEnabled.
                        if (!response.isSuccessful() || response.body().getResult() != 200) {
                            // After an HTTP success the body's message is shown; otherwise the
                            // message parsed from the error body is shown.
                            questionText.setText(response.isSuccessful() ? response.body().data.getMessage() : ErrorParser.parseError(response).message());
                            listener.checkAdEnabled();
                        }else {
                            // For example, question number 3 with question text Q displays "3.
                            // Select Q".
                            questionText.setText(String.format(Locale.getDefault(), "%d. Select %s", response.body().data.getQuestionNumber(), response.body().data.getQuestion()));
                        }
                        MyApp app = ((MyApp) ((Activity) context).getApplication());
                        // The paced ad check runs after every server response, whichever branch
                        // was taken, but not after a network failure.
                        app.showAdIfPaced(context);
                    }

                    @Override
                    public void onFailure(Call<GameResponse> call, Throwable t) {
                        Log.e(AppHelper.firebaseProjectId, "Failed:" + t.getMessage());
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        questionText.setText(R.string.check_internet);

                    }
                });

            } else {
                // When the token fetch fails, no game is started and the question area is left as
                // it was.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Log.e(AppHelper.firebaseProjectId, "Failed call:");

            }
        });


    }

    @Override
    public void onClick(View view) {
        view.getId();

        submitSelectedColor();

    }

    private void submitSelectedColor() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiService apiService = RetrofitClient.create(ApiService.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        // selectedColor holds the RGB value of the last swatch picked, and is 0 if no swatch has
        // been picked yet.
        Call<GameResponse> call = apiService.gameColorAnswer(headers, selectedColor);
        call.enqueue(new Callback<GameResponse>() {
            @Override
            public void onResponse(Call<GameResponse> call, Response<GameResponse> response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // A body result other than 200 only signals the host; the question text stays
                    // unchanged.
                    if (response.body().getResult() != 200) {
                        listener.checkAdEnabled();
                    } else {
                        // gameStatus true means the game is over, so the host is told instead of a
                        // new question being shown.
                        if (response.body().data.isGameStatus()) {
                            //call on finished
                            listener.onColorGameCompleted();
                        } else {
                            if (response.body() != null) {
                                questionText.setText(String.format(Locale.getDefault(), "%d. Choose color %s", response.body().data.getQuestionNumber(), response.body().data.getQuestion()));
                                // Question numbers 1, 8, 15 and so on leave remainder 1, so each
                                // one starts a new block of seven and raises requestAd.
                                if (response.body().data.getQuestionNumber() % 7 == 1) {
                                    listener.requestAd();
                                }
                            }

                        }

                    }
                } else {
                    // HTTP errors on an answer are only logged, and the current question stays on
                    // screen.
                    Log.e(AppHelper.firebaseProjectId, "Error in question api call");
                }

            }

            @Override
            public void onFailure(Call<GameResponse> call, Throwable t) {
                Log.e(AppHelper.firebaseProjectId, "Failed:" + t.getMessage());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });


    }

    @Override
    public void onColorSelected(int color) {
        // Drops the alpha byte and keeps the 24-bit RGB value. For example, opaque red 0xFFFF0000
        // formats as "FF0000" and parses back to 16711680, the same result as 0xFFFFFF & color.
        String strColor = String.format("%06X", 0xFFFFFF & color);
        selectedColor = Integer.parseInt(strColor, 16);
    }
}

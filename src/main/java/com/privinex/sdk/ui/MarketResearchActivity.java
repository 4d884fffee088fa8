/*
 * Runs a short question walk and then uploads a profile. onCreate copies the publisher, adwall,
 * user and optional-parameter extras into fields and shows the first QuestionFragment. Each
 * fragment reports back through onContinue or onPrevious with its own index, and questionAt alone
 * decides whether a next or earlier step exists, so the walk's length lives only in that switch.
 * After the last question, uploadProfile sends the ids and optional parameters to ApiClient. close
 * then sets the result, starts the calling wall again when asked, and finishes.
 */
package com.privinex.sdk.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.privinex.sdk.R;
import com.privinex.sdk.rest.ApiClient;
import com.privinex.sdk.rest.callback.ApiCallback;
import com.privinex.sdk.ui.fragments.PretaxIncomeFragment;
import com.privinex.sdk.ui.fragments.PrimaryOccupationFragment;
import com.privinex.sdk.ui.fragments.QuestionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Walks the user through the market-research questions (pretax income, then primary occupation),
 * then uploads the answers with the optional parameters as the user's profile and returns
 * RESULT_OK. Opened from an integrated wall ("is_integrated_wall" "1"), it opens that wall again
 * when it ends, since the wall closes itself.
 */
public class MarketResearchActivity extends AppCompatActivity implements QuestionFragment.NavigationListener {

    public static final String SUB_ID_2 = "subid2";
    public static final String SUB_ID_3 = "subid3";

    /** The walk's index of the first question; its number is shown as index - 1. */
    private static final int FIRST_INDEX = 2;

    /**
     * These four are filled once in onCreate and read later by uploadProfile and by close, which
     * passes the three ids on to the wall it reopens.
     */
    private String publisherId;
    private String adwallId;
    private String userId;
    /**
     * Holds a JSON object string, or null when the intent came from createIntent without
     * parameters.
     */
    private String optionalParams;
    private ProgressBar progressBar;

    /**
     * The extra keys written here must match the ones onCreate reads and the ones close writes
     * back for the wall.
     */
    public static Intent createIntent(Context context, String publisherId, String adwallId, String subid1) {
        Intent intent = new Intent(context, MarketResearchActivity.class);
        intent.putExtra("pub_Id", publisherId);
        intent.putExtra("adwall_Id", adwallId);
        intent.putExtra("sub_id1", subid1);
        return intent;
    }

    /**
     * extraParams travel as JSON under "optional_params" and go with the uploaded profile.
     */
    public static Intent createIntentWithParams(Context context, String publisherId, String adwallId, String subid1,
                                                Hashtable<String, String> extraParams) {
        Intent intent = createIntent(context, publisherId, adwallId, subid1);
        // An empty table becomes an empty JSON object, which later adds no entries to the uploaded
        // parameters.
        intent.putExtra("optional_params", new Gson().toJson(extraParams));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_market_research);
        setSupportActionBar(findViewById(R.id.adscend_toolbar));
        setTitle(R.string.adscend_market_research_title);
        progressBar = findViewById(R.id.adscend_market_research_progressbar);
        publisherId = getIntent().getStringExtra("pub_Id");
        adwallId = getIntent().getStringExtra("adwall_Id");
        userId = getIntent().getStringExtra("sub_id1");
        optionalParams = getIntent().getStringExtra("optional_params");
        // Runs only on a fresh start, because after re-creation the fragment manager restores the
        // current question itself; showing the first question again would restart the walk.
        if (savedInstanceState == null) {
            showQuestion(FIRST_INDEX);
        }
    }

    /**
     * @return the question shown at the given index of the walk, or null past the last one
     */
    private QuestionFragment questionAt(int index) {
        // With FIRST_INDEX 2, index 2 is pretax income and 3 is occupation. Index 4 returns null,
        // which onContinue treats as the end of the walk.
        switch (index) {
            case FIRST_INDEX:
                return new PretaxIncomeFragment();
            case FIRST_INDEX + 1:
                return new PrimaryOccupationFragment();
            default:
                return null;
        }
    }

    private void showQuestion(int index) {
        // Callers pass FIRST_INDEX or an index they have already checked against questionAt, so
        // question is not null here.
        Fragment question = questionAt(index);
        Bundle args = new Bundle();
        args.putInt("index", index);
        // Every question receives the whole resource array of question texts, copied into an
        // ArrayList, along with its own index.
        args.putStringArrayList("questions_list", new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.adscend_market_research_questions))));
        question.setArguments(args);
        // replace is used without a back stack, so the system back key does not step through the
        // questions; going back happens only through onPrevious.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.adscend_market_research_container, question)
                .commit();
    }

    @Override
    public void onContinue(int index) {
        // A fragment is built here only to test whether a next step exists. For example, from
        // index 3, questionAt(4) is null, so the answers are uploaded instead.
        if (questionAt(index + 1) != null) {
            showQuestion(index + 1);
        } else {
            uploadProfile();
        }
    }

    @Override
    public void onPrevious(int index) {
        // Going back from the first question (index 2) cancels the whole walk instead of asking
        // for index 1.
        if (index > FIRST_INDEX) {
            showQuestion(index - 1);
        } else {
            close(RESULT_CANCELED);
        }
    }

    private void uploadProfile() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        // Without optional parameters the map stays empty and the upload carries only the three
        // ids.
        if (optionalParams != null) {
            Map<String, String> extra = new Gson().fromJson(optionalParams, Hashtable.class);
            params.putAll(extra);
        }
        ApiClient.getInstance().uploadProfile(publisherId, adwallId, userId, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object model) {
                progressBar.setVisibility(View.INVISIBLE);
                close(RESULT_OK);
            }

            @Override
            public void onFailure(int statusCode, Object errorBody) {
                // Nothing is finished on failure, so the last question stays on screen and another
                // onContinue starts a new upload.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MarketResearchActivity.this, R.string.adscend_profile_upload_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void close(int resultCode) {
        setResult(resultCode);
        // getCallingActivity is null unless this activity was started for a result; in that case
        // no wall is started again.
        ComponentName wall = getCallingActivity();
        if ("1".equals(getIntent().getStringExtra("is_integrated_wall")) && wall != null) {
            // The wall is started again with the same three id extras this activity received.
            Intent intent = new Intent().setComponent(wall);
            intent.putExtra("pub_Id", publisherId);
            intent.putExtra("adwall_Id", adwallId);
            intent.putExtra("sub_id1", userId);
            startActivity(intent);
        }
        finish();
    }
}

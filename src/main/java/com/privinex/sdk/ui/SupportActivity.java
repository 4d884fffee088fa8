/*
 * Shows the support screen. onCreate sets up the toolbar, colours it from the optional
 * customization JSON and adds a single HistoryFragment under a tag. onBackPressed finds that
 * fragment by tag and, while its support part is visible, asks it to show the history instead of
 * leaving.
 */
package com.privinex.sdk.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Customization;
import com.privinex.sdk.ui.fragments.HistoryFragment;

/**
 * The user's offer history and the support form (HistoryFragment). Back from the form returns to
 * the history; the wall's customization comes as JSON under "settings".
 */
public class SupportActivity extends AppCompatActivity {

    private static final String HISTORY_TAG = "history";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_support);
        Toolbar toolbar = findViewById(R.id.adscend_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.adscend_support_title);

        // Gson returns null for a missing settings extra, so the header then keeps its default
        // colours.
        Customization customization = new Gson().fromJson(getIntent().getStringExtra("settings"), Customization.class);
        if (customization != null) {
            CustomColors.header(toolbar, customization);
        }

        // The fragment is added only on a fresh start; after re-creation the fragment manager
        // restores it under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.adscend_support_container, HistoryFragment.newInstance(), HISTORY_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        HistoryFragment history = (HistoryFragment) getSupportFragmentManager().findFragmentByTag(HISTORY_TAG);
        // getView is null before the fragment's view exists or after it is destroyed; in that case
        // back falls through and leaves the activity.
        if (history != null && history.getView() != null && history.getSupportVisibility() == View.VISIBLE) {
            history.showHistory();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * The host inflates the layout, and onFinishInflate then finds the child views. After that, the
 * host sets the reward text, the colours and the button's listener.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Customization;

/**
 * The row that invites the user to create a market-research profile (layout
 * adscend_list_item_createprofile), with the reward for it and the create button, whose listener
 * the host sets.
 */
public class CreateProfileView extends LinearLayout {

    /**
     * Public so the host can attach the click listener; null until onFinishInflate has run.
     */
    public Button createButton;

    private TextView titleView;
    private TextView descriptionView;

    /**
     * The two-argument constructor is what XML inflation calls.
     */
    public CreateProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only once inflation is done, so the setters below must run after
        // this.
        super.onFinishInflate();
        titleView = findViewById(R.id.adscend_createprofile_title);
        descriptionView = findViewById(R.id.adscend_createprofile_description);
        createButton = findViewById(R.id.adscend_createprofile_btn);
    }

    /**
     * @param currencyCount the reward for the profile; empty while it is not known, which shows
     *                      the button's plain text
     */
    public void setCurrencyCount(String currencyCount) {
        // A null or empty count shows the plain create-profile text.
        if (currencyCount == null || currencyCount.isEmpty()) {
            createButton.setText(R.string.adscend_create_profile);
        } else {
            // For example, "50" is put into the adscend_earn_currency format string.
            createButton.setText(getContext().getString(R.string.adscend_earn_currency, currencyCount));
        }
    }

    public void setCustomColorSettings(Customization customization) {
        // customization itself must not be null; each colour inside it may be null.
        CustomColors.background(this, customization.row_background_color);
        CustomColors.text(titleView, customization.title_text_color);
        CustomColors.text(descriptionView, customization.text_color);
        CustomColors.button(createButton, customization.button_color, customization.button_text_color);
    }
}

/*
 * Binds a Survey into an inflated row and recolours it from a Customization. onFinishInflate finds
 * the views, so setModel and setCustomColorSettings only work after inflation, and the host
 * attaches its listener to the public openButton.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Customization;
import com.privinex.sdk.rest.model.Survey;

/**
 * A survey's row (layout adscend_surveys_list_item): its name, description, length and reward,
 * and the open button, whose listener the host sets.
 */
public class SurveyView extends LinearLayout {

    public Button openButton;

    private TextView nameView;
    private TextView descriptionView;
    private TextView durationView;

    public SurveyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.adscend_survey_name);
        descriptionView = findViewById(R.id.adscend_survey_description);
        durationView = findViewById(R.id.adscend_survey_duration);
        openButton = findViewById(R.id.adscend_survey_open_btn);
    }

    public void setModel(Survey survey) {
        nameView.setText(survey.name);
        descriptionView.setText(survey.description);
        // The length goes into the adscend_survey_minutes format, and the reward uses
        // adscend_earn_currency, the same string OfferView uses.
        durationView.setText(getContext().getString(R.string.adscend_survey_minutes, survey.duration));
        openButton.setText(getContext().getString(R.string.adscend_earn_currency, survey.currencyCount));
    }

    public void setCustomColorSettings(Customization customization) {
        // The duration uses the plain text colour, like the description; only the name takes the
        // title colour.
        CustomColors.background(this, customization.row_background_color);
        CustomColors.text(nameView, customization.title_text_color);
        CustomColors.text(descriptionView, customization.text_color);
        CustomColors.text(durationView, customization.text_color);
        CustomColors.button(openButton, customization.button_color, customization.button_text_color);
    }
}

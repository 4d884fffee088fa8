/*
 * Survey step for the user's pretax income, built on the fields that QuestionFragment shares:
 * index, answers, questionText, navigationListener, questionNumberFormat and logTag. onCreate
 * loads the answer strings from a resource array and the question text from the arguments, and
 * onCreateView binds the question, the navigation buttons and the answer button. The answer button
 * opens AnswersListActivity, and its result is written to ApiClient.getProfile().preTaxIndex,
 * where -1 means no answer yet. The button therefore shows any earlier choice whenever the view is
 * rebuilt.
 */
package com.privinex.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.ApiClient;
import com.privinex.sdk.ui.AnswersListActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class PretaxIncomeFragment extends QuestionFragment {

    private Button continueButton;
    private Button answerButton;

    public PretaxIncomeFragment() {
        //The index of this question in the survey fragment's questionList
        questionListIndex = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // The arguments must hold an int index and a questions_list with at least three entries,
        // because entry 2 is read.
        if (getArguments() != null) {

            index = getArguments().getInt("index");

            answers = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.survey_profile_pretax_income)));
            questionText = getArguments().getStringArrayList("questions_list").get(questionListIndex);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adscend_fragment_pretax_income, container, false);

        TextView questionNo = (TextView) view.findViewById(R.id.adscend_fragment_pretax_income_questionno);
        // The number shown is index minus one; index 3, for example, is displayed as 2 through
        // questionNumberFormat.
        questionNo.setText(String.format(questionNumberFormat, index - 1));

        TextView question = (TextView) view.findViewById(R.id.adscend_fragment_pretax_income_question);
        question.setText(questionText);

        continueButton = (Button) view.findViewById(R.id.adscend_fragment_pretax_income_continuebtn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue and previous both pass this step's index to the navigation listener.
                navigationListener.onContinue(index);
            }
        });

        Button previousButton = (Button) view.findViewById(R.id.adscend_fragment_pretax_income_previousbtn);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationListener.onPrevious(index);
            }
        });

        answerButton = (Button) view.findViewById(R.id.adscend_fragment_pretax_income_answerbtn);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                // The answers are copied into a new list for the extra, and the current choice is
                // sent as selected_answer, which is -1 when none has been made.
                intent.putStringArrayListExtra("data_source", new ArrayList<String>(answers));
                intent.putExtra("question", questionText);
                intent.putExtra("selected_answer", ApiClient.getProfile().preTaxIndex);

                // Request code 50 ties the reply to onActivityResult below.
                startActivityForResult(intent, 50);

            }
        });

        // With no stored choice, continue starts disabled and the answer button is drawn in the
        // light text colour until a choice arrives.
        if(ApiClient.getProfile().preTaxIndex != -1){
            answerButton.setText(answers.get(ApiClient.getProfile().preTaxIndex));
        }else{
            continueButton.setEnabled(false);
            answerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On OK the returned position indexes answers, so it must lie within that list. It is
        // written to the profile, continue is enabled and the text turns black. A cancel only
        // logs.
        if(requestCode == 50 && resultCode == Activity.RESULT_OK){
            int chosen = data.getExtras().getInt("selected_answer");
            answerButton.setText(answers.get(chosen));
            ApiClient.getProfile().preTaxIndex = chosen;
            continueButton.setEnabled(true);
            answerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

            Log.d(logTag, "user made a choice: " + chosen);
        }else if(requestCode == 50 && resultCode == Activity.RESULT_CANCELED){
            Log.d(logTag, "User did not choose anything");
        }

    }
}

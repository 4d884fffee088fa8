/*
 * Survey step for the user's primary occupation, built on the fields that QuestionFragment shares:
 * index, answers, questionText, navigationListener, questionNumberFormat and logTag. onCreate
 * loads the occupation strings from a resource array and the question text from the arguments, and
 * onCreateView binds the question, the navigation buttons and the answer button. The answer button
 * opens AnswersListActivity, and its result is stored in ApiClient.getProfile().occupationIndex,
 * where -1 means no answer yet, so a rebuilt view shows the earlier choice.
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

public class PrimaryOccupationFragment extends QuestionFragment {
    
    private Button continueButton;
    private Button answerButton;

    public PrimaryOccupationFragment() {
        //The index of this question in the survey fragment's questionList
        questionListIndex = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // The arguments must hold an int index and a questions_list with at least six entries,
        // because entry 5 is read.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            answers = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.survey_primary_occupation)));
            questionText = getArguments().getStringArrayList("questions_list").get(questionListIndex);
        }

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adscend_fragment_primary_occupation, container, false);

        TextView questionNo = (TextView) view.findViewById(R.id.adscend_fragment_primary_occupation_questionno);
        // The number shown is index minus one; index 6, for example, is displayed as 5.
        questionNo.setText(String.format(questionNumberFormat, index - 1));

        TextView question = (TextView) view.findViewById(R.id.adscend_fragment_primary_occupation_question);
        question.setText(questionText);

        continueButton = (Button) view.findViewById(R.id.adscend_fragment_primary_occupation_continuebtn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue and previous both pass this step's index to the navigation listener.
                navigationListener.onContinue(index);
            }
        });

        Button previousButton = (Button) view.findViewById(R.id.adscend_fragment_primary_occupation_previousbtn);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationListener.onPrevious(index);
            }
        });


        answerButton = (Button) view.findViewById(R.id.adscend_fragment_primary_occupation_answerbtn);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                // The answers are copied for the extra, and the current occupation index is sent
                // as selected_answer, which is -1 when none has been made.
                intent.putStringArrayListExtra("data_source", new ArrayList<String>(answers));
                intent.putExtra("question", questionText);
                intent.putExtra("selected_answer", ApiClient.getProfile().occupationIndex);

                // Request code 50 matches the check in onActivityResult.
                startActivityForResult(intent, 50);
            }
        });


        // Only a stored choice changes the button text; with -1, the continue button and the text
        // colour stay as the layout sets them.
        if(ApiClient.getProfile().occupationIndex != -1){
            answerButton.setText(answers.get(ApiClient.getProfile().occupationIndex));
        }


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On OK the returned position must be a valid index into answers. It updates the button
        // text and the profile, enables continue and turns the text black. A cancel only logs.
        if(requestCode == 50 && resultCode == Activity.RESULT_OK){
            int chosen = data.getExtras().getInt("selected_answer");
            answerButton.setText(answers.get(chosen));
            ApiClient.getProfile().occupationIndex = chosen;
            continueButton.setEnabled(true);
            answerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

            Log.d(logTag, "user made a choice: " + chosen);
        }else if(requestCode == 50 && resultCode == Activity.RESULT_CANCELED){
            Log.d(logTag, "User did not choose anything");
        }

    }
}

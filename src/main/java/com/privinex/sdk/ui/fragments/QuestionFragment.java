/*
 * Base class for the market-research questions. It holds the host as a NavigationListener between
 * onAttach and onDetach and loads the question-number format in onCreate. Subclasses fill the
 * remaining fields from their arguments and call the listener with their own index.
 */
package com.privinex.sdk.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.privinex.sdk.R;
import com.privinex.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the market-research profile. A subclass reads its arguments ("index", its place
 * in the walk, and "questions_list", the question texts) into the fields below and tells the host,
 * which must implement NavigationListener, when the user goes on or back.
 */
public abstract class QuestionFragment extends Fragment {

    /** The host's side of the walk through the questions. */
    public interface NavigationListener {
        /**
         * index is the calling question's own walk index; the host adds one to it, or ends the
         * walk after the last question.
         */
        void onContinue(int index);

        /**
         * The host subtracts one from index, or cancels the walk when it is already at the first
         * question.
         */
        void onPrevious(int index);
    }

    /** This question's entry in questions_list. */
    protected int questionListIndex;
    /** This question's place in the walk, as passed in the "index" argument. */
    protected int index;
    protected List<String> answers = new ArrayList<>();
    protected String questionText;
    /** Shows the question's number, for example "Question %d". */
    protected String questionNumberFormat;
    protected final String logTag = Utils.tagFor(getClass().getSimpleName());
    protected NavigationListener navigationListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement NavigationListener.
        navigationListener = (NavigationListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionNumberFormat = getString(R.string.adscend_question_number);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field on detach means the fragment holds no reference to an activity it has
        // left.
        navigationListener = null;
    }
}

/*
 * The caller starts this for a result, passes the extras, and reads the chosen index back in
 * onActivityResult. If the user leaves without tapping, the result is RESULT_CANCELED with no
 * extra.
 */
package com.privinex.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privinex.sdk.R;

import java.util.ArrayList;

/**
 * Lists a question's answers ("data_source") under the question ("question"), marks the current
 * one ("selected_answer", -1 for none) and returns the tapped one's index under "selected_answer"
 * with RESULT_OK.
 */
public class AnswersListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_answers_list);
        setSupportActionBar(findViewById(R.id.adscend_toolbar));

        ArrayList<String> answers = getIntent().getStringArrayListExtra("data_source");
        // A missing extra gives -1, which marks nothing.
        int selected = getIntent().getIntExtra("selected_answer", -1);
        ((TextView) findViewById(R.id.adscend_answers_question)).setText(getIntent().getStringExtra("question"));

        ListView list = findViewById(R.id.adscend_answers_list);
        // Single-choice mode lets setItemChecked show just one checked row.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, answers));
        // Skipped for -1. An index beyond the list is not checked here.
        if (selected >= 0) {
            list.setItemChecked(selected, true);
            // Scrolls the current answer into view.
            list.setSelection(selected);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("selected_answer", position);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}

/*
 * onCreate builds the sort list and the category list, and each gets a radio button tagged with
 * its index in its list. The current choice is read from the intent and checked, and the
 * customization is applied to the apply button and the toolbar. On apply, the index in each
 * checked button's tag selects the Sort and the Category that are returned as JSON.
 */
package com.privinex.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Customization;
import com.privinex.sdk.rest.model.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the offers' sort order and category. It gets the current ones as JSON under SORT_EXTRA and
 * CATEGORY_EXTRA (and the wall's customization as JSON under "settings") and returns the chosen
 * ones as JSON under the same keys with RESULT_OK.
 */
public class FiltersActivity extends AppCompatActivity {

    /** The category name that filters nothing. */
    public static final String CATEGORY_ALL = "All";
    /** The category name that shows featured offers only. */
    public static final String CATEGORY_FEATURED = "Featured";
    /**
     * The same key carries the current sort in and the chosen one out.
     */
    public static final String SORT_EXTRA = "sort_option";
    /**
     * The same key carries the current category in and the chosen one out.
     */
    public static final String CATEGORY_EXTRA = "category";

    private final Gson gson = new Gson();
    /**
     * An index in this list equals the tag of its radio button.
     */
    private final List<Sort> sorts = new ArrayList<>();
    /**
     * All and Featured sit at indexes 0 and 1, and the resource categories follow.
     */
    private final List<Category> categories = new ArrayList<>();
    private RadioGroup sortGroup;
    private RadioGroup categoryGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_filters);
        Toolbar toolbar = findViewById(R.id.adscend_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.adscend_filters_title);
        sortGroup = findViewById(R.id.adscend_filters_sort_group);
        categoryGroup = findViewById(R.id.adscend_filters_category_group);
        Button applyButton = findViewById(R.id.adscend_filters_apply_btn);

        // The two arrays are parallel; sortValues needs at least as many entries as sortNames.
        String[] sortNames = getResources().getStringArray(R.array.adscend_sort_names);
        String[] sortValues = getResources().getStringArray(R.array.adscend_sort_values);
        for (int i = 0; i < sortNames.length; i++) {
            sorts.add(new Sort(sortNames[i], sortValues[i]));
        }
        // Added with no id, so a returned All or Featured has a null categoryId.
        categories.add(new Category(CATEGORY_ALL));
        categories.add(new Category(CATEGORY_FEATURED));
        String[] categoryNames = getResources().getStringArray(R.array.adscend_category_names);
        // Parallel to categoryNames, in the same way as the sort arrays.
        String[] categoryIds = getResources().getStringArray(R.array.adscend_category_ids);
        for (int i = 0; i < categoryNames.length; i++) {
            Category category = new Category(categoryNames[i]);
            category.categoryId = categoryIds[i];
            categories.add(category);
        }

        // Gson returns null for a missing extra, and that selects the first choice below.
        Sort current = gson.fromJson(getIntent().getStringExtra(SORT_EXTRA), Sort.class);
        Category currentCategory = gson.fromJson(getIntent().getStringExtra(CATEGORY_EXTRA), Category.class);
        for (int i = 0; i < sorts.size(); i++) {
            // Sorts are matched by value and categories by name. A passed choice that matches
            // nothing leaves its group unchecked, and chosen then falls back to index 0.
            boolean checked = current != null && sorts.get(i).value.equals(current.value);
            addChoice(sortGroup, i, sorts.get(i).name, checked || (current == null && i == 0));
        }
        for (int i = 0; i < categories.size(); i++) {
            boolean checked = currentCategory != null && categories.get(i).categoryName.equals(currentCategory.categoryName);
            addChoice(categoryGroup, i, categories.get(i).categoryName, checked || (currentCategory == null && i == 0));
        }

        // Absent, or "null" for a wall without customization: the layout's colours stay.
        Customization customization = gson.fromJson(getIntent().getStringExtra("settings"), Customization.class);
        if (customization != null) {
            CustomColors.button(applyButton, customization.button_color, customization.button_text_color);
            CustomColors.header(toolbar, customization);
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apply();
            }
        });
    }

    private void addChoice(RadioGroup group, int position, String text, boolean checked) {
        RadioButton button = new RadioButton(this);
        // Each button gets a unique id, which RadioGroup.check needs to find it.
        button.setId(View.generateViewId());
        // The tag holds the list index that apply reads back through chosen.
        button.setTag(position);
        button.setText(text);
        group.addView(button);
        if (checked) {
            // Called after addView, so the group already holds the button it checks.
            group.check(button.getId());
        }
    }

    private int chosen(RadioGroup group) {
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        // With nothing checked, getCheckedRadioButtonId returns -1, no view is found, and index 0
        // is used.
        return checked == null ? 0 : (Integer) checked.getTag();
    }

    private void apply() {
        Intent result = new Intent();
        // For example, checking the second sort gives tag 1, so sorts.get(1) is returned as
        // {"name":...,"value":...}.
        result.putExtra(SORT_EXTRA, gson.toJson(sorts.get(chosen(sortGroup))));
        result.putExtra(CATEGORY_EXTRA, gson.toJson(categories.get(chosen(categoryGroup))));
        setResult(RESULT_OK, result);
        finish();
    }
}

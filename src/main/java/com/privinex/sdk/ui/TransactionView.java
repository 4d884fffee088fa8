/*
 * Fills an inflated history row for a credited offer from a Transaction; onFinishInflate must have
 * found the four text views before setModel runs.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.util.Utils;

/**
 * A completed offer in the history (layout adscend_list_item_transaction): name, date, credited
 * amount and description.
 */
public class TransactionView extends LinearLayout {

    private TextView nameView;
    private TextView dateView;
    private TextView amountView;
    private TextView descriptionView;

    public TransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.adscend_transaction_name);
        dateView = findViewById(R.id.adscend_transaction_date);
        amountView = findViewById(R.id.adscend_transaction_amount);
        descriptionView = findViewById(R.id.adscend_transaction_description);
    }

    public void setModel(Transaction transaction) {
        nameView.setText(transaction.getOfferName());
        // Uses the same date conversion as OpenOfferView: a timestamp that does not parse is shown
        // unchanged, and null shows nothing.
        dateView.setText(Utils.formatDate(transaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy"));
        // The credited amount is shown as given, with a plus sign prefixed and no number
        // formatting.
        amountView.setText("+" + transaction.currencyAdjustment);
        descriptionView.setText(transaction.getDescription());
    }
}

/*
 * Fills an inflated history row for a pending offer from a Transaction; onFinishInflate must have
 * found the views before setModel runs.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.util.Utils;

/**
 * An open (clicked, not yet credited) offer in the history (layout adscend_list_item_open_offer):
 * name, click date, pending amount, hours since the click, and the button asking for help, whose
 * listener the host sets.
 */
public class OpenOfferView extends LinearLayout {

    public Button openButton;

    private TextView nameView;
    private TextView dateView;
    private TextView amountView;
    private TextView hoursView;

    public OpenOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.adscend_open_offer_name);
        dateView = findViewById(R.id.adscend_open_offer_date);
        amountView = findViewById(R.id.adscend_open_offer_amount);
        hoursView = findViewById(R.id.adscend_open_offer_hours);
        openButton = findViewById(R.id.adscend_open_offer_btn);
    }

    public void setModel(Transaction transaction) {
        nameView.setText(transaction.getOfferName());
        // The timestamp is parsed with a numeric zone offset and shown as month/day/year. A value
        // that does not parse is shown as it came, and null shows an empty string.
        dateView.setText(Utils.formatDate(transaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy"));
        // The amount is shown with a leading plus sign and no number formatting.
        amountView.setText("+" + transaction.currencyAdjustment);
        // hours fills the single format argument of adscend_open_for_hours.
        hoursView.setText(getContext().getString(R.string.adscend_open_for_hours, transaction.hours));
    }
}

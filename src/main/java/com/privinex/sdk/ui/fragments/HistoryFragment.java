/*
 * Shows the user's offer history in a list and, for open offers, a support form for reporting
 * missing credits. When the view is created it fetches transactions through ApiClient and fills a
 * TransactionAdapter that draws two kinds of row, completed and open. Tapping an open row's button
 * either shows an informational dialog or, once the offer has been open 24 hours, swaps the
 * history container for the support container and fills it through showTransactionDetails, which
 * also stores the selected transaction. The send button validates the form, then builds a
 * SupportRequest from the inputs and that stored transaction. The reply is reported in a dialog,
 * and the success dialog's button returns to the history.
 */
package com.privinex.sdk.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privinex.sdk.R;
import com.privinex.sdk.util.Utils;
import com.privinex.sdk.rest.ApiClient;
import com.privinex.sdk.rest.request.SupportRequest;
import com.privinex.sdk.rest.callback.ApiCallback;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.ui.OpenOfferView;
import com.privinex.sdk.ui.TransactionView;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    /**
     * The tag is built from the runtime class name through Utils.tagFor, so a subclass would log
     * under its own name.
     */
    private final String logTag = Utils.tagFor(this.getClass().getSimpleName());

    private ListView transactionList;
    private TextView emptyMessageView;
    /**
     * Set only at the end of showTransactionDetails; sendSupportMessage reads its offer and click
     * fields from it.
     */
    private Transaction selectedTransaction;
    private ProgressBar progressBar;

    /**
     * These two containers are shown one at a time: setSupportVisible, showHistory and the
     * open-offer click handler each make one VISIBLE and the other GONE.
     */
    private RelativeLayout supportContainer;
    private RelativeLayout historyContainer;

    /**
     * Default history fragment.
     * @return A new instance of fragment HistoryFragment.
     */
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Public counterpart of setSupportVisible(false); like getSupportVisibility, it needs
     * onCreateView to have run, because the containers are assigned there.
     */
    public void showHistory(){
        historyContainer.setVisibility(View.VISIBLE);
        supportContainer.setVisibility(View.GONE);
    }

    /**
     * Returns the View visibility constant last set on the support container, letting a caller
     * tell whether the support form is showing.
     */
    public int getSupportVisibility(){
        return supportContainer.getVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_offer_history, container, false);
        transactionList = (ListView) view.findViewById(R.id.fragment_offer_history_list);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_offer_history_progressbar);
        emptyMessageView = (TextView) view.findViewById(R.id.empty_message_text_view);
        supportContainer = (RelativeLayout) view.findViewById(R.id.support_container);

        historyContainer = (RelativeLayout) view.findViewById(R.id.offer_history_container);
        // Only the send button is wired here; each open-offer button gets its listener per row in
        // TransactionAdapter.getView.
        view.findViewById(R.id.support_send_btn).setOnClickListener(this);

        Log.d(logTag, "onCreateView");

        // Started before the view is returned; the request's callbacks use the list, spinner and
        // empty-message fields, which is why they are all looked up first.
        loadTransactionHistory();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Validation runs first; a failed check shows its error and nothing is sent.
        if(view.getId() == R.id.support_send_btn) {
            if(validateSupportForm()) {
                sendSupportMessage();
            }
        }
    }

    public void loadTransactionHistory(){
        // Fetch list of offers for this user
        progressBar.setVisibility(View.VISIBLE);
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getTransactions(ApiClient.PUBLISHER_ID, ApiClient.APP_ID, ApiClient.USER_ID, new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, Object model) {
                // A null context means the fragment is no longer attached when the reply arrives;
                // nothing is touched then, the spinner included.
                if(getContext() != null) {

                    // The model is taken to be a List of Transaction; the element type is not
                    // checked by this cast.
                    List<Transaction> transactions = (List<Transaction>) model;
                    // Null and empty replies both take the else branch, which hides the list and
                    // shows the empty message in its place.
                    if (transactions != null && transactions.size() > 0) {
                        // Create adapter
                        TransactionAdapter adapter = new TransactionAdapter(getContext(), 0, transactions);
                        // Attach adapter to list
                        transactionList.setAdapter(adapter);

                    } else {
                        transactionList.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }

                    //History is done loading hide
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Object errorBody) {
                Log.d(logTag, "loadTransactionHistory onFailure()");

                // On failure the list keeps whatever it showed before, and only the spinner is
                // hidden.
                if(getContext() != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

        });
    }

    private void sendSupportMessage(){
        progressBar.setVisibility(View.VISIBLE);
        View theView = getView();

        EditText supportNameInput =  theView.findViewById(R.id.support_name_input);
        EditText supportEmailInput = theView.findViewById(R.id.support_email_input);
        EditText supportMessageInput = theView.findViewById(R.id.support_message_input);
        TextView incompleteOfferName = theView.findViewById(R.id.incomplete_offer_name);

        String message = supportMessageInput.getText().toString();
        // An empty message is replaced by two single quotes, so the request never carries an empty
        // message; name and email are sent as typed, after validateSupportForm has passed them.
        if (supportMessageInput.getText().toString().isEmpty()) {
            message = "''";
        }

        //Create support object
        SupportRequest support = new SupportRequest();
        support.name = supportNameInput.getText().toString();
        support.email = supportEmailInput.getText().toString();
        // The reason is the same fixed value for every request made from this form.
        support.reason = "missingcredits";
        support.message = message;

        // These four fields come from the transaction stored by showTransactionDetails, so that
        // method must have run before a message is sent.
        support.offerName = selectedTransaction.offerName;
        support.offerId = selectedTransaction.offerId;
        support.clickId = selectedTransaction.clickId;
        support.timestamp = selectedTransaction.timestamp;

        Log.d(logTag, "SENT: " + support.toString());

        //Make request
        ApiClient apiClient = ApiClient.getInstance();
        // The same static publisher, app and user identifiers as the history request are sent with
        // the support request.
        apiClient.sendSupportRequest(support, ApiClient.PUBLISHER_ID, ApiClient.APP_ID, ApiClient.USER_ID, new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, Object model) {
                // Only status 201 hides the spinner and shows the success dialog. Any other
                // success code, or a reply after the fragment is detached, leaves the screen
                // unchanged.
                if(statusCode == 201 && getContext() != null){
                    progressBar.setVisibility(View.INVISIBLE);
                    showDialog(getString(R.string.success));
                }
            }

            @Override
            public void onFailure(int statusCode, Object errorBody) {
                // Any failure hides the spinner and shows the failure dialog, whose OK button only
                // dismisses it, so the filled form stays open for another attempt.
                if(getContext() != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    showDialog(getString(R.string.failure));
                }
                Log.d(logTag, "Message sending failed: onFailure()");
            }
        });
    }

    /**
     * Fills the support form's header from the tapped open offer and resets its inputs; called
     * from the open-button handler right after the containers are swapped.
     */
    private void showTransactionDetails(final Transaction transaction){
        View theView = getView();
        TextView incompleteOfferDescription = theView.findViewById(R.id.incomplete_offer_description);
        TextView incompleteOfferAmountToRelease = theView.findViewById(R.id.incomplete_offer_transaction_payout);
        TextView incompleteOfferDate = theView.findViewById(R.id.open_offer_incomplete_transaction_date);
        TextView incompleteOfferName = theView.findViewById(R.id.incomplete_offer_name);

        EditText supportMessageInput = theView.findViewById(R.id.support_message_input);
        EditText supportEmailInput = theView.findViewById(R.id.support_email_input);
        EditText supportNameInput =  theView.findViewById(R.id.support_name_input);

        incompleteOfferDescription.setText(transaction.getDescription());
        incompleteOfferName.setText(transaction.getOfferName());

        // The fields are cleared before the watchers are first attached, so the first reset does
        // not trigger them.
        supportMessageInput.setText("");
        supportEmailInput.setText("");
        supportNameInput.setText("");

        // Focus is cleared after the resets, so any focus that the field watchers requested while
        // the text was being cleared is dropped again.
        supportEmailInput.clearFocus();
        supportMessageInput.clearFocus();
        supportNameInput.clearFocus();

        //Listen to support fields, once for these views
        if (supportNameInput.getTag() == null) {
            supportNameInput.addTextChangedListener(new FieldWatcher(supportNameInput));
            supportEmailInput.addTextChangedListener(new FieldWatcher(supportEmailInput));
            supportMessageInput.addTextChangedListener(new FieldWatcher(supportMessageInput));
            supportNameInput.setTag("watched");
        }

        // Removes name and email errors left over from an earlier validation.
        clearFieldErrors();
        // US-locale number format with comma grouping, which keeps at most three fraction digits
        // by default: currencyAdjustment "1234.5" is shown as "+1,234.5" and "0.12345" as
        // "+0.123". A value that is not a number makes parseDouble throw NumberFormatException.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        df.setDecimalFormatSymbols(symbols);

        incompleteOfferAmountToRelease.setText("+" + df.format(Double.parseDouble(transaction.currencyAdjustment)));
        // The timestamp is passed to Utils.formatDate with an ISO-style input pattern and a
        // month-first, 12-hour output pattern.
        incompleteOfferDate.setText(Utils.formatDate(transaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy hh:mm:ss a"));
        // Stored last, so sendSupportMessage works with the offer now shown in the form.
        selectedTransaction = transaction;
    }

    /**
     * Chooses the dialog content by comparing the given title with three string resources; a title
     * that matches none of them gives a dialog built with no message, title or button.
     */
    private void showDialog(String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(title.contentEquals(getString(R.string.failure))) {

            builder.setMessage(R.string.requesting_support_ticket_has_failed).setTitle(R.string.failure);

            builder.setPositiveButton(R.string.ok, (dialog, id) -> {

            });
        }else if(title.contentEquals(getString(R.string.success))) {

            builder.setMessage(R.string.your_inquiry).setTitle(R.string.msg_sent);

            // Only the success dialog's OK returns to the history container; the failure and
            // incomplete-offer buttons just dismiss their dialogs.
            builder.setPositiveButton(R.string.ok, (dialog, id) -> setSupportVisible(false));
        }else if(title.contentEquals(getString(R.string.incomplete_offer))) {
            builder.setMessage(R.string.some_offers_take_longer);

            builder.setPositiveButton(R.string.return_to_history, (dialog, id) -> {
            });
        }
        AlertDialog dialog = builder.create();
        // The dialog is shown only while the activity is not finishing, because a network reply
        // can arrive while the activity is closing.
        if(!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    private void setSupportVisible(boolean visible){
        if(visible){
            supportContainer.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.GONE);
        }else{
            supportContainer.setVisibility(View.GONE);
            historyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in a fixed order: name present, email present, email pattern, message at most 200
     * characters. The first failing check sets its layout's error, focuses that field with the
     * keyboard and returns false, so fields after it keep their previous error state. For example,
     * a 200-character message passes and one of 201 fails; an empty message is allowed, and
     * sendSupportMessage puts a placeholder in its place.
     */
    private boolean validateSupportForm() {
        boolean valid = true;
        TextInputLayout nameLayout = getView().findViewById(R.id.fragment_support_name_layout);


        EditText fullname = getView().findViewById(R.id.support_name_input);
        EditText email = getView().findViewById(R.id.support_email_input);
        EditText message = getView().findViewById(R.id.support_message_input);

        try {
            if (TextUtils.isEmpty(fullname.getText().toString())) {
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getResources().getString(R.string.name_required));
                focusField(fullname);
                return false;

            } else {
                nameLayout.setErrorEnabled(false);
            }


            TextInputLayout emailLayout = getView().findViewById(R.id.fragment_support_email_layout);

            // Emptiness is checked before the pattern, so an empty field gets the required message
            // instead of the format message.
            if (TextUtils.isEmpty(email.getText().toString())) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getResources().getString(R.string.email_required));
                focusField(email);
                return false;

            } else {
                emailLayout.setErrorEnabled(false);
            }
            //email was not empty check for valid format
            if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getResources().getString(R.string.valid_email_required));
                focusField(email);
                return false;

            } else {
                emailLayout.setErrorEnabled(false);
            }

            TextInputLayout messageLayout = getView().findViewById(R.id.fragment_support_message_layout);
            //check if message length is more than 200
            if (message.getText().toString().length() > 200) {
                messageLayout.setErrorEnabled(true);
                messageLayout.setError(getResources().getString(R.string.comments_should_not_be_greater));
                focusField(message);
                return false;

            } else {
                messageLayout.setErrorEnabled(false);
            }
        }catch (Exception e){
            Log.d(logTag, "" + e);
        }
        return valid;
    }

    /**
     * Clears all field errors
     */
    private void clearFieldErrors(){
        // Covers the name and email layouts only.
        TextInputLayout emailLayout = getView().findViewById(R.id.fragment_support_email_layout);
        TextInputLayout nameLayout = getView().findViewById(R.id.fragment_support_name_layout);

        emailLayout.setErrorEnabled(false);
        nameLayout.setErrorEnabled(false);
    }

    /**
     * Focuses the field and shows the soft keyboard for it
     * @param toFocus
     */
    private void focusField(EditText toFocus){
        // Making the field focusable in touch mode lets requestFocus succeed on a touch device;
        // the keyboard is then requested with SHOW_IMPLICIT.
        toFocus.setFocusableInTouchMode(true);
        toFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(toFocus, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The name change listener, resets itself and lets focus become active.
     */
    private void onNameChanged() {
        // Any edit clears the name error, even one that leaves the field empty; emptiness is
        // checked again only on the next send.
        TextInputLayout nameLayout =  getView().findViewById(R.id.fragment_support_name_layout);
        EditText name =  getView().findViewById(R.id.support_name_input);
        nameLayout.setErrorEnabled(false);
        showKeyboardFor(name);
    }

    /**
     * The message change listener, validates its own field, if no error resets itself, and keeps focus on it.
     */
    private void onMessageChanged() {
        TextInputLayout messageLayout =  getView().findViewById(R.id.fragment_support_message_layout);
        EditText message =  getView().findViewById(R.id.support_message_input);
        // The error is cleared only once the text is back at 200 characters or fewer, for example
        // by deleting from 201 down to 200; above that, the error stays and focus is not
        // requested.
        if (message.getText().toString().length() <= 200) {
            messageLayout.setErrorEnabled(false);
            showKeyboardFor(message);
        }
    }

    /**
     * The email change listener, validates its own field, if no error resets itself, and keeps focus on it.
     */
    private void onEmailChanged() {
        TextInputLayout emailLayout =  getView().findViewById(R.id.fragment_support_email_layout);
        EditText email =  getView().findViewById(R.id.support_email_input);
        // The email error stays until the text matches the pattern, so an edit that empties the
        // field leaves the shown error in place.
        if (Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            emailLayout.setErrorEnabled(false);
            showKeyboardFor(email);
        }
    }


    /**
     * Focuses the given view and keeps the soft keyboard visible
     *
     * @param view
     */
    private void showKeyboardFor(View view){
        // The soft input mode is set on the activity's window and only when focus was granted; it
        // stays in effect for that window until something changes it.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks whether the given value is 24 or higher
     * @param hours The value to check
     * @return
     */
    private boolean isOpenForADay(int hours) {
        // Used by the open-offer button: 23 shows the incomplete-offer dialog, while 24 or more
        // opens the support form.
        return hours >= 24;
    }


    /**
     * Inner class for watching fields
     */
    private class FieldWatcher implements TextWatcher {

        /**
         * The field this watcher serves; its id picks the handler in afterTextChanged.
         */
        private View watchedView;

        private FieldWatcher(View view){
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){
            Log.d("", "");
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count){
            Log.d("","");
        }
        @Override
        public void afterTextChanged(Editable editable){
            // The two callbacks above only log; here the watched view's id selects one handler,
            // and a view with any other id is ignored.
            if(watchedView.getId() == R.id.support_name_input){
                onNameChanged();
            }else if(watchedView.getId() == R.id.support_message_input){
                onMessageChanged();
            }else if(watchedView.getId() == R.id.support_email_input){
                onEmailChanged();
            }

        }
    }


    /**
     * Private inner class TransactionAdapter
     */
    private class TransactionAdapter extends ArrayAdapter<Transaction> {

        /**
         * The same list handed to ArrayAdapter, read directly by getItemViewType.
         */
        List<Transaction> transactions;
        
        public TransactionAdapter(Context context, int textViewResourceId, List<Transaction> objects) {
            super(context, textViewResourceId, objects);
            this.transactions = objects;
        }
        
        @Override
        public int getItemViewType(int position) {
            // A row whose click id is null or empty is type 0 and drawn as a completed
            // transaction; any other row is type 1, an open offer.
            if(transactions.get(position).clickId == null || transactions.get(position).clickId.isEmpty()) {
                return 0;
            }else{
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Matches the 0 and 1 returned by getItemViewType, so the ListView keeps a separate
            // pool of recycled views for each row type.
            return 2;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each branch binds the row, then tags it completed_offer or open_offer to record
            // which layout the view holds. A ClassCastException from casting the recycled view is
            // caught and logged.
            View view = convertView;
            int viewType = getItemViewType(position);
            final Transaction transaction = getItem(position);

            switch (viewType) {
                case 0:
                    try {

                        TransactionView transactionView = (TransactionView) convertView;
                       // If the convert view is an instance of Open Offer view it will throw error
                        if(convertView != null && convertView.getTag().equals("open_offer")) {
                            view = null;
                        }

                        if (transactionView == null) {
                            transactionView = (TransactionView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_list_item_transaction, parent, false);
                        }

                        transactionView.setModel(transaction);
                        view = transactionView;
                        view.setTag("completed_offer");

                    }catch (ClassCastException e){
                        Log.d("HistoryFragment","Class cast exception" + e);
                    }

                    break;
                case 1:
                    try {

                        OpenOfferView openOfferView = (OpenOfferView) convertView;
                        // If the convert view is an instance of TransactionView it will throw error
                        if(convertView != null && convertView.getTag().equals("completed_offer")) {
                            view = null;
                        }

                        if (openOfferView == null) {
                            openOfferView = (OpenOfferView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_list_item_open_offer, parent, false);
                        }

                        openOfferView.setModel(transaction);
                        view = openOfferView;

                        // The listener is set again on every bind, replacing the one from the
                        // row's previous position, and it reads the item again from the captured
                        // position when clicked.
                        openOfferView.openButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Transaction transaction = getItem(position);

                                if(isOpenForADay(transaction.hours)) {
                                    supportContainer.setVisibility(View.VISIBLE);
                                    historyContainer.setVisibility(View.GONE);
                                    showTransactionDetails(transaction);
                                }else{
                                    showDialog(getString(R.string.incomplete_offer));
                                }
                            }
                        });
                        view.setTag("open_offer");

                    }catch (ClassCastException e){
                        Log.d("HistoryFragment","Class cast exception" + e);
                    }

                default:
                    break;
            }

            return view;
        }
    }
}

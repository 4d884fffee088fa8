/*
 * Shows one gift offer and lets the user request it. newInstance stores the gift model and its
 * database key as arguments. onActivityCreated fills the screen once per view and enables the
 * redeem button only when the stored credit balance covers the cost. Pressing the button shows a
 * progress dialog and fetches a fresh Firebase ID token. redeemGift then posts the request with
 * that token as a bearer header, logs an analytics event for any server answer, and, on success
 * with OTP verification on, opens ActivityUserAuth with the key returned by the server. Failures
 * end in toasts.
 */
package com.telrevo.earn.money.ui.redeem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.GiftsDataModel;
import com.telrevo.earn.money.firebase.RedeemResponse;
import com.telrevo.earn.money.firebase.StatusError;
import com.telrevo.earn.money.glide.GlideProvider;
import com.telrevo.earn.money.services.ApiService;
import com.telrevo.earn.money.services.ErrorParser;
import com.telrevo.earn.money.services.RetrofitClient;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.MessageHelper;
import com.telrevo.earn.money.utils.PrefsHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemRewardFragment extends ToolbarFragment {

    TextInputEditText emailEditText;
    ImageView iconView;
    private EditText nameEditText, tagEditText;
    private Button redeemButton;
    private TextView descriptionView, disclaimerView, cashRequiredView;
    private Context context;
    private LinearLayout giftValueLayout;
    private TextView giftValueView;
    private ProgressDialog progressDialog;
    private TextInputLayout addressLayout;
    /**
     * Both gift and giftId come from the arguments set by newInstance, and requestGift sends both.
     */
    private GiftsDataModel gift;
    private String giftId;
    private TextView noAccountView;

    /**
     * Makes sure onActivityCreated sets up each view only once.
     */
    private boolean hasInitialized = false;

    /**
     * The keys "gift" and "key" must match the ones read in onActivityCreated.
     */
    public static Fragment newInstance(String key, GiftsDataModel data) {

        Bundle args = new Bundle();
        args.putParcelable("gift", data);
        args.putString("key", key);

        Fragment fragment = new RedeemRewardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.fragment_redeem_reward, parent, false);

        descriptionView = (TextView) viewRoot.findViewById(R.id.text_invitetext);
        disclaimerView = (TextView) viewRoot.findViewById(R.id.txt_invitationbelowcode);
        cashRequiredView = (TextView) viewRoot.findViewById(R.id.cashRequired);

        iconView = (ImageView) viewRoot.findViewById(R.id.imageView1);
        redeemButton = (Button) viewRoot.findViewById(R.id.bt_enter);

        tagEditText = (EditText) viewRoot.findViewById(R.id.rippleTag);
        nameEditText = (EditText) viewRoot.findViewById(R.id.first_nameEdit);
        emailEditText = (TextInputEditText) viewRoot.findViewById(R.id.email_editText);

        giftValueView = (TextView) viewRoot.findViewById(R.id.giftValue);
        giftValueLayout = (LinearLayout) viewRoot.findViewById(R.id.giftValueLayout);
        addressLayout = (TextInputLayout) viewRoot.findViewById(R.id.addressLayout);

        noAccountView = (TextView) viewRoot.findViewById(R.id.noAccount);
        // LinkMovementMethod makes any links in the no-account text respond to taps.
        noAccountView.setMovementMethod(LinkMovementMethod.getInstance());
        hasInitialized = false;

        return viewRoot;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup runs once per view, restored state or not. onCreateView clears hasInitialized, so a
        // view made again (back stack, rotation) is set up again.
        if (!hasInitialized) {

            hasInitialized = true;

            gift = getArguments().getParcelable("gift");
            giftId = getArguments().getString("key");

            // rejects any typed input, only deletions pass
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                           int dstart, int dend) {

                    // For a deletion the source is empty, and the filter returns the text being
                    // replaced, so that text stays. Any insertion returns an empty string and is
                    // dropped. For example, deleting "ab" from "xaby" returns "ab", and the field
                    // still reads "xaby".
                    if (source.length() < 1) {

                        return dest.subSequence(dstart, dend);
                    }

                    return "";
                }
            };

            // Turning off focus together with the filter keeps the name and tag fields from being
            // edited by the user.
            nameEditText.setFocusable(false);
            nameEditText.setFilters(new InputFilter[]{inputFilter});

            tagEditText.setFocusable(false);
            tagEditText.setFilters(new InputFilter[]{inputFilter});

            // The cost is shown as a plain integer in the default locale; giftValueView shows the
            // amount after "$ ", formatted by AppHelper.formatDecimal.
            cashRequiredView.setText(String.format(Locale.getDefault(), "%d", gift.credits));
            giftValueView.setText(String.format(Locale.getDefault(), "$ %s", AppHelper.formatDecimal(gift.amount)));

            // A cash offer shows its value and an email hint. Any other offer hides the value,
            // shows the no-account link, and uses a hint formatted with the gift name.
            if (gift.isCashOffer()) {
                giftValueLayout.setVisibility(View.VISIBLE);
                noAccountView.setVisibility(View.GONE);
                addressLayout.setHint(getString(R.string.screen_register_hint_email));
            } else {
                giftValueLayout.setVisibility(View.GONE);
                noAccountView.setVisibility(View.VISIBLE);
                addressLayout.setHint(String.format(Locale.getDefault(), getString(R.string.screen_register_hint_satoshi), gift.name));
            }

            // getReferenceFromUrl needs a Firebase Storage URL for gift.icon. The star drawable is
            // shown while loading and on failure.
            StorageReference imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(gift.icon);
            GlideProvider.with(context)
                    .load(imageRef)
                    .placeholder(R.drawable.ic_star)
                    .error(R.drawable.ic_star)
                    .into(iconView);

            // Lower-casing the name makes the match case-insensitive, so a name such as "PayTM
            // Wallet" takes this branch.
            if (gift.name.toLowerCase().contains("paytm")) {

                descriptionView.setText(Html.fromHtml(
                        "It will cost <font color='#f7835c'>" + gift.credits + "</font>" +
                                " points to redeem this reward."));

                disclaimerView.setText(getString(R.string.disclaimer_paytm_redeem));
            } else {
                descriptionView.setText(Html.fromHtml(
                        "It will cost <font color='#f7835c'>" + gift.credits + "</font>" +
                                " Credits to redeem this gift card."));

                disclaimerView.setText(getString(R.string.disclaimer_redeem));
            }


            // The balance comes from the "credits" preference, defaulting to 0. With no stored
            // value, any positive cost disables the button.
            long credits = PrefsHelper.getLong(context, "credits", 0L);

            // A cost of 500 against a balance of 500 enables the button, while 499 disables it.
            if (gift.credits <= credits) {

                redeemButton.setEnabled(true);
                redeemButton.setTextColor(Color.WHITE);
                redeemButton.setTypeface(null, Typeface.BOLD);

            } else {

                MessageHelper.showSnackbar("Not enough credits to redeem this reward.", context, getView());

                redeemButton.setEnabled(false);
                redeemButton.setTextColor(getResources().getColor(R.color.md_grey_300));
            }

            // The listener is attached in both branches, but a disabled button delivers no clicks.
            redeemButton.setOnClickListener(this::requestGiftCard);

        }

    }

    /**
     * The progress dialog cannot be cancelled. getIdToken(true) forces a token refresh, and its
     * completion listener hands the task to redeemGift.
     */
    private void requestGiftCard(View view) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Requesting gift card");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> redeemGift(user, task));

    }

    private void redeemGift(FirebaseUser user, Task<GetTokenResult> task) {

        // If the token fetch fails, no request is sent, the progress dialog is closed and a
        // message is shown.
        if (task.isSuccessful()) {

            ApiService taskService = RetrofitClient.create(ApiService.class);

            String idToken = task.getResult().getToken();

            Map<String, String> headers = new HashMap<>();
            // The fresh token is sent as a standard bearer Authorization header.
            headers.put("Authorization", "Bearer " + idToken);

            // Sends the gift key, amount and credit cost, the trimmed email field text and the
            // gift name.
            taskService.requestGift(headers, giftId, gift.amount, gift.credits, emailEditText.getText().toString().trim(), gift.name)
                    .enqueue(new Callback<RedeemResponse>() {
                        @Override
                        public void onResponse(Call<RedeemResponse> call, Response<RedeemResponse> response) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // The analytics event is built and logged for every server answer,
                            // successful or not, before the status is checked.
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, giftId);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "hasRedeemed");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, gift.name);
                            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, user.getUid());
                            bundle.putString(FirebaseAnalytics.Param.CURRENCY, String.valueOf(gift.amount));

                            // Any exception while reading ANDROID_ID is swallowed, so the event is
                            // still logged without the two extra values.
                            try {

                                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                                bundle.putString("androidId", androidId);
                                bundle.putString("uniqueID", UUID.randomUUID().toString());
                            } catch (Exception ignored) {
                            }

                            firebaseAnalytics.logEvent("ecommerce_purchase", bundle);

                            // isSuccessful means an HTTP 2xx status. When the OTP preference is
                            // off, nothing more happens after the dialog is dismissed.
                            if (response.isSuccessful()) {

                                if (PrefsHelper.getBoolean(context, "otpVerification", true)) {
                                    openAuth(response.body().data.getKey());
                                }
                            } else {


                                // ErrorParser turns the error body into a StatusError; its message
                                // is logged and shown.
                                final StatusError error = ErrorParser.parseError(response);

                                String message = "Error in redemption:" + error.message();
                                Log.e(AppHelper.firebaseProjectId, message);

                                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(context, error.message(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<RedeemResponse> call, Throwable t) {

                            // An IOException is treated as a network problem and gets the
                            // check-internet message; any other failure gets a generic message.
                            boolean network = t instanceof IOException;

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, network ? context.getString(R.string.check_internet) : "Error in redemption", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            //handle errors
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, "Error in redemption", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The key passed here is the one from the server's response, not the gift's own key;
     * ActivityUserAuth reads it as "giftId" and sends it for OTP verification.
     */
    private void openAuth(String redeemKey) {

        startActivity(new Intent(context, ActivityUserAuth.class)
                .putExtra("giftId", redeemKey));
    }


}

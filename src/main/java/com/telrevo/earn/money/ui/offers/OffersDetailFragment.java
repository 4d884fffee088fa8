/*
 * Shows one offer passed in as a Parcelable argument and opens its tracking link. onCreate reads
 * the model, onCreateView binds views, and onActivityCreated fills the texts, builds trackingUrl
 * and loads an image. So the offer must be in the arguments before the activity is created.
 * Clicking the button opens trackingUrl directly. For isSdk "ADG" it first calls the
 * "registerAdOffer" callable function and adds its result to the URL.
 */
package com.telrevo.earn.money.ui.offers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.OffersDataModel;
import com.telrevo.earn.money.glide.GlideProvider;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.PrefsHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link ToolbarFragment} subclass.
 */
public class OffersDetailFragment extends ToolbarFragment {

    private ImageView offerImage;
    private TextView nameText;
    private TextView creditsText;
    private TextView descriptionText;
    private Button ctaButton;

    /**
     * Read from the arguments in onCreate; it stays null without arguments and is dereferenced in
     * onActivityCreated.
     */
    private OffersDataModel offer;
    private Context context;
    /**
     * Built in onActivityCreated and read by both click paths.
     */
    private String trackingUrl;
    /**
     * Holds the "ad_id" preference, or "" when unset, and is sent in the ADG URL and the callable
     * payload.
     */
    private String adId;


    public OffersDetailFragment() {
    }

    /**
     * Stores the model under "param1", the key onCreate reads back.
     */
    public static OffersDetailFragment newInstance(OffersDataModel model) {
        OffersDetailFragment fragment = new OffersDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offer = getArguments().getParcelable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_offer_detail, container, false);
        offerImage = view.findViewById(R.id.imageOffer);
        nameText = view.findViewById(R.id.textView);
        creditsText = view.findViewById(R.id.textView2);
        descriptionText = view.findViewById(R.id.textView3);
        ctaButton = view.findViewById(R.id.button2);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        adId = PrefsHelper.getString(context, "ad_id", "");

        nameText.setText(offer.name);
        // %d requires credits to be an integer type.
        creditsText.setText(String.format(Locale.getDefault(), "%d", offer.credits));
        // Puts a blank line between description and info.
        descriptionText.setText(String.format("%s\n\n%s", offer.description, offer.info));
        ctaButton.setText(offer.cta);

        trackingUrl = offer.url;
        // Every occurrence of "uid" in the URL is replaced. The ADG branch instead appends to
        // trackingUrl, which each setup starts again from offer.url; ADG clicks build on it.
        if (trackingUrl.contains("uid"))
            trackingUrl = trackingUrl.replace("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
        else if (offer.isSdk.equals("ADG"))
            trackingUrl = offer.url + FirebaseAuth.getInstance().getCurrentUser().getUid() + "&s2=" + offer.campaignId + "&s4=" + adId + "&s5=ADG";

        // Runs after the uid step, so it also changes the ADG-built URL; every "aid" substring
        // becomes the preference value.
        if (trackingUrl.contains("aid"))
            trackingUrl = trackingUrl.replace("aid", PrefsHelper.getString(context, "ad_id", ""));

        ctaButton.setOnClickListener(this::onButtonClick);

        // With no icon, banner loads as a plain URL or the star shows. A non-empty icon is always
        // treated as a Firebase Storage URL here.
        if (TextUtils.isEmpty(offer.icon)) {
            if (!TextUtils.isEmpty(offer.banner))
                GlideProvider.with(context)
                        .load(offer.banner)
                        .placeholder(R.drawable.ic_star)
                        .error(R.drawable.ic_star)
                        .into(offerImage);
            else {
                if (Build.VERSION.SDK_INT >= 21) {
                    offerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_star, context.getApplicationContext().getTheme()));
                } else {
                    offerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                }
            }
        } else {
            StorageReference reference = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(offer.icon);
            GlideProvider.with(context)
                    .load(reference)
                    .placeholder(R.drawable.ic_star)
                    .error(R.drawable.ic_star)
                    .into(offerImage);
        }
    }

    /**
     * isSdk must be non-null because equals is called on it.
     */
    private void onButtonClick(View v) {
        if (offer.isSdk.equals("ADG"))
            openAdgOffer(offer);
        else
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl)));
    }

    private void openAdgOffer(OffersDataModel offer) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // The dialog cannot be cancelled, so the user waits until the call finishes. It is closed
        // on every outcome, and the returned value is appended to trackingUrl as s3.
        registerOffer(offer).addOnCompleteListener(r -> {
            progressDialog.cancel();
            // On success the string form of the result is added as s3; a result "abc" opens
            // trackingUrl + "&s3=abc".
            if (r.isSuccessful() && !TextUtils.isEmpty(r.getResult().toString())) {
                timber.log.Timber.d("Object: %s", r.getResult());
                String adgOfferUrl = trackingUrl + "&s3=" + r.getResult().toString();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adgOfferUrl)));
            } else {
                // On failure or an empty result it only logs, and nothing opens.
                timber.log.Timber.e(r.getException());
            }
        });
    }

    /**
     * Sends campaignId, adId, offerName and amount, and continueWith reduces the callable result
     * to its data.
     */
    private Task<Object> registerOffer(OffersDataModel offer) {
        FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put("campaignId", offer.campaignId);
        map.put("adId", adId);
        map.put("offerName", offer.name);
        map.put("amount", offer.credits);
        return mFunctions
                .getHttpsCallable("registerAdOffer")
                .call(map)
                .continueWith(OffersDetailFragment::extractResult);
    }

    /**
     * getResult throws when the call failed, so the returned task fails as well, and openAdgOffer
     * takes its else branch.
     */
    private static Object extractResult(Task<HttpsCallableResult> task) throws Exception {
        return task.getResult().getData();
    }
}

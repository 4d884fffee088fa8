/*
 * Builds a list from two JSON strings stored in prefs, lead offers first and then Adg offers, and
 * shows at most the count passed to newInstance. Taps come back through onItemClick, which
 * requires a stored ad id. A lead offer is first registered with the registerLeadOffer callable;
 * that result, the user's uid and device fields are then packed into a redirect URL that opens in
 * a browser. An Adg offer is copied into an OffersDataModel and shown in OffersDetailFragment,
 * which replaces the activity's content container with a back-stack entry.
 */
package com.telrevo.earn.money.bonus;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.OffersDataModel;
import com.telrevo.earn.money.firebase.adgate.AdgOffers;
import com.telrevo.earn.money.firebase.adgate.AdgUtility;
import com.telrevo.earn.money.firebase.lead.LeadOffers;
import com.telrevo.earn.money.firebase.lead.LeadUtility;
import com.telrevo.earn.money.ui.offers.OffersDetailFragment;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.viewholders.LeadOffersDataAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Lists the stored lead and AdGate offers. Tapping a lead offer registers it through a callable
 * function, then opens its link in a browser. Tapping an AdGate offer opens a detail fragment.
 */
public class LeadOffersFragment extends Fragment implements LeadOffersDataAdapter.OnRecycleItemClick {
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and used by every later step; this class never clears it.
     */
    private Context context;
    /**
     * The adapter is created only when at least one prefs string is non-empty; otherwise the list
     * gets no adapter.
     */
    private LeadOffersDataAdapter offersAdapter;
    /**
     * A mixed list of LeadOffers and AdgOffers. onItemClick tells them apart by type.
     */
    private ArrayList<Object> offers = new ArrayList<>();
    private String adId;

    /**
     * count limits how many offers are listed. It travels in the arguments bundle, so it survives
     * re-creation.
     */
    public static Fragment newInstance(int count) {
        Bundle args = new Bundle();
        args.putInt("count", count);
        Fragment fragment = new LeadOffersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for prefs, dialogs and toasts.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_offers, container, false);

        // Kept so onActivityCreated can give the list its layout manager and adapter once the
        // activity exists.
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty ad id makes onItemClick refuse every tap.
        adId = PrefsHelper.getString(context, "ad_id", "");
        // Bundle.getInt gives 0 when the argument is missing, and a count of 0 gives an empty
        // list.
        int count = getArguments().getInt("count");
        // A one-column vertical staggered grid, which lays rows out like a plain vertical list.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(false);
        String leadData = PrefsHelper.getString(context, "leadOffers", "");
        String adgData = PrefsHelper.getString(context, "adgOffers", "");
        // Lead offers are added before AdGate offers, so adapter positions follow that order.
        if (!TextUtils.isEmpty(leadData) || !TextUtils.isEmpty(adgData)) {
            // The list is a field that outlives the view, so it is cleared first; otherwise a
            // re-created view would append the same offers a second time.
            offers.clear();
            if (!TextUtils.isEmpty(leadData)) {
                LeadUtility leadUtility = new LeadUtility();
                List<LeadOffers> listOfData = leadUtility.getDataFromString(leadData);
                offers.addAll(listOfData);
            }

            if (!TextUtils.isEmpty(adgData)) {
                AdgUtility adgUtility = new AdgUtility();
                List<AdgOffers> listOfData = adgUtility.getDataFromString(adgData);
                offers.addAll(listOfData);
            }

            // When min(offers, count) is 1, a single random offer is shown and its index is passed
            // to the adapter. For example, 5 offers with count 1 pick an index from 0 to 4. With
            // no offers the minimum is 0, so the full, empty list is used.
            if ((offers.size() < count ? offers.size() : count) == 1) {
                Random rand = new Random();
                // size is at least 1 in this branch, because the minimum of size and count equals
                // 1, so nextInt always gets a positive bound.
                int index = rand.nextInt(offers.size());
                // The third argument is the chosen offer's index in offers; the other branch
                // passes -1 for a list that starts at 0.
                offersAdapter = new LeadOffersDataAdapter(context,
                        offers.subList(index, index + 1), index, this);
            } else {
                // subList is a view backed by offers, not a copy. For example, 12 offers with
                // count 5 show the first five, so lead offers come before any Adg offers.
                offersAdapter = new LeadOffersDataAdapter(context, offers.subList(0, Math.min(count, offers.size())), -1, this);
            }

            recyclerView.setAdapter(offersAdapter);
        }
    }

    /**
     * Sends campaign, ad id, app name and payout to the "registerLeadOffer" callable and returns
     * the data it gives back.
     */
    private Task<Object> registerLeadOffer(LeadOffers leadOffer) {
        // The payload's adId is the field read in onActivityCreated, which onItemClick has already
        // checked is non-empty.
        FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("campaignId", leadOffer.getCampaignId());
        params.put("adId", adId);
        params.put("offerName", leadOffer.getAppName());
        params.put("amount", leadOffer.getPayoutAmt());

        // continueWith maps the callable's result to its data. If the call failed, getResult
        // throws inside the continuation, so the returned task fails with that error.
        return mFunctions
                .getHttpsCallable("registerLeadOffer")
                .call(params)
                .continueWith(task -> {
                    HttpsCallableResult result = task.getResult();
                    return result.getData();
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        // This check comes first, so neither kind of offer opens without an ad id.
        if (TextUtils.isEmpty(adId)) {
            Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT).show();
            return;
        }

        LeadOffers leadOffer = null;
        AdgOffers adgOffer = null;
        // Anything that is not a LeadOffers is cast to AdgOffers, since onActivityCreated puts
        // only those two types into offers.
        Object offer = offers.get(position);
        if (offer instanceof LeadOffers) {
            leadOffer = (LeadOffers) offer;
        } else {
            adgOffer = (AdgOffers) offer;
        }

        if (leadOffer != null) {
            // The dialog cannot be cancelled by the user; onLeadOfferResult closes it whatever the
            // outcome.
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
            final LeadOffers finalLeadOffer = leadOffer;
            // With no executor given, the listener runs on the main thread, where it closes the
            // dialog and may start an activity.
            registerLeadOffer(leadOffer).addOnCompleteListener(task -> onLeadOfferResult(dialog, finalLeadOffer, task));
        } else {
            // Show the offer details
            AdgOffers finalAdgOffer = adgOffer;
            // Builds the detail model from the AdGate offer. The call-to-action is "Open" and the
            // SDK tag is "ADG".
            OffersDataModel model = new OffersDataModel();
            model.credits = (long) finalAdgOffer.getPayout();
            model.banner = finalAdgOffer.getCreative().getIcon();
            model.description = finalAdgOffer.getAdgateReward().getDescription();
            model.info = finalAdgOffer.getAdgateReward().getRequirement();
            model.name = finalAdgOffer.getAdgateReward().getAnchor();
            model.url = finalAdgOffer.getClickUrl();
            model.cta = "Open";
            model.isSdk = "ADG";

            model.credits = (long) finalAdgOffer.getPayout();
            model.campaignId = finalAdgOffer.getId();

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The first pair animates entering and leaving on the way forward; the second pair
            // plays in reverse when the back stack pops.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            // This replaces the activity's content container rather than this fragment's view, and
            // addToBackStack lets back return to this list.
            fragmentTransaction.replace(R.id.content,
                    OffersDetailFragment.newInstance(model),
                    "FragmentOfferDetail").addToBackStack(null).commit();
        }
    }

    private void onLeadOfferResult(ProgressDialog dialog, LeadOffers finalLeadOffer, Task<Object> task) {
        dialog.cancel();
        // Success also requires the function's result to have a non-empty string form.
        if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult().toString())) {
            timber.log.Timber.d("Object: %s", task.getResult());
            // The redirect is built only when registration returned a non-empty result, which is
            // later embedded as param3.
            String baseUrl = finalLeadOffer.getLinkoutUrl();
            String ad_id = PrefsHelper.getString(context, "ad_id", "");
            // gid is the signed-in Firebase user's uid; it is sent both as the gid query value and
            // inside the encoded sid.
            String gid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String userData;

            try {
                String appName = finalLeadOffer.getAppName();
                // param1..param4 are encoded together so they travel as the single sid value. The
                // app name is cut to its first 29 characters, so a 40-character name keeps 29.
                userData = URLEncoder.encode("param1=" + gid +
                        "&param2=" + finalLeadOffer.getCampaignId() +
                        "&param3=" + task.getResult().toString() +
                        "&param4=" + appName.substring(0, Math.min(29, appName.length())), "utf-8");
                // userData is fully encoded at this point. For example, uid u1, campaign 7, result
                // r and app name App become param1%3Du1%26param2%3D7%26param3%3Dr%26param4%3DApp,
                // so its separators cannot split the outer query.
                timber.log.Timber.d("userData: %s", userData);
                // The other query values are appended without encoding.
                String redirectUrl = baseUrl + "?devad_id=" + ad_id +
                        "&gid=" + gid +
                        "&gid_category=40" +
                        "&package=" + context.getPackageName() +
                        "&dev_mnf=" + manufacturer +
                        "&dev_mod=" + model +
                        "&sid=" + userData;
                // ACTION_VIEW on the built URL lets the system choose a browser. startActivity
                // here belongs to the fragment, so it needs the fragment to still be attached when
                // the task completes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this catch exists only because the
                // String-named encode declares the exception; if it did run, no browser would
                // open.
                e.printStackTrace();
            }
        } else {
            // On failure the exception is only logged.
            timber.log.Timber.e(task.getException());
        }
    }
}

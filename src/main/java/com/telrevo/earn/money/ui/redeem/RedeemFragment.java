/*
 * Lists the signed-in user's redeemed gifts in a RecyclerView, read from the Firebase Realtime
 * Database path built from AppHelper.giftsUrlFormat and the user id and ordered by the "time"
 * child. All setup happens in onActivityCreated, after onCreateView has found the views. The
 * adapter listens between onStart and onStop. A separate value listener on the same location
 * switches between the progress bar and the empty text, and onDestroyView removes it. A row with
 * status code 1 shows a verify button when the "otpVerification" preference is on; tapping it
 * opens ActivityUserAuth with that row's database key as giftId.
 */
package com.telrevo.earn.money.ui.redeem;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.GiftsRedeemDataModel;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.ClickListeners;
import com.telrevo.earn.money.utils.Finishable;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.viewholders.GiftsRedeemedViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RedeemFragment extends ToolbarFragment implements ClickListeners.OnViewClickListener {

    /**
     * These package-private view fields are filled in onCreateView and used in onActivityCreated
     * and in the listeners.
     */
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private FirebaseRecyclerAdapter<GiftsRedeemDataModel, GiftsRedeemedViewHolder> adapter;
    private String userId;
    private Context context;
    private RedeemFragment self;
    /**
     * Built in onActivityCreated and reused for every row's date, rather than being created per
     * bind.
     */
    private SimpleDateFormat dateFormat;

    private TextView emptyView;

    private Animator animator;

    /**
     * This reference and the listener below are stored together so that onDestroyView can remove
     * exactly the listener that was added.
     */
    private DatabaseReference valueRef;
    private ValueEventListener valueListener;

    /**
     * This is the attaching context cast to Finishable. onActivityCreated calls its onFinished
     * each time the view is set up.
     */
    Finishable host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.fragment_redeem_list, group, false);

        recyclerView = (RecyclerView) viewRoot.findViewById(R.id.list);
        progressBar = (ProgressBar) viewRoot.findViewById(R.id.progress);
        emptyView = (TextView) viewRoot.findViewById(R.id.textEmpty);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        self = this;
        // The cast throws ClassCastException if the host activity does not implement Finishable.
        host = (Finishable) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (animator != null) {
            animator.start();
        }
    }

    /**
     * The adapter is created in onActivityCreated, which the fragment lifecycle runs before
     * onStart, so it is non-null here.
     */
    @Override
    public void onStart() {
        super.onStart();

        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with startListening in onStart, so no database updates reach the list while the
        // fragment is stopped.
        adapter.stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The value listener added for this view goes with it; the next view adds its own.
        valueRef.removeEventListener(valueListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the action bar title, if there is an action bar, and then tells the host the
        // screen is ready.
        if (((AppCompatActivity) context).getSupportActionBar() != null) {
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
        }
        host.onFinished();

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // If no user is signed in, getCurrentUser returns null and the call throws; the exception
        // is caught and userId stays null. String.format then writes "null" into the database
        // path.
        try {

            userId = auth.getCurrentUser().getUid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // orderByChild sorts ascending. With times stored negated, later events come first: -1700
        // sorts before -1600.
        Query postsQuery = FirebaseDatabase.getInstance()
                .getReference(String.format(AppHelper.giftsUrlFormat, userId))
                .orderByChild("time");

        // Stays visible until the first row binds or the first value event arrives, whichever
        // comes first.
        progressBar.setVisibility(View.VISIBLE);

        // hh is a 12-hour clock with the AM/PM marker, so 09:30 and 21:30 show as 09:30 AM and
        // 09:30 PM.
        dateFormat = new SimpleDateFormat(
                "dd/MMM/yyyy" + " " + "hh:mm a");

        // Read once, with a default of true, and captured by the adapter. A change to the
        // preference is only seen when the view is built again.
        boolean otpRequired = PrefsHelper.getBoolean(context, "otpVerification", true);

        FirebaseRecyclerOptions<GiftsRedeemDataModel> options = new FirebaseRecyclerOptions.Builder<GiftsRedeemDataModel>()
                .setQuery(postsQuery, GiftsRedeemDataModel.class).build();


        adapter = new FirebaseRecyclerAdapter<GiftsRedeemDataModel, GiftsRedeemedViewHolder>(options) {
            @Override
            protected void onBindViewHolder(GiftsRedeemedViewHolder holder, int position, GiftsRedeemDataModel model) {

                // Hides the progress bar on the first bind; later binds find it already gone.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);

                holder.tvName.setText(model.name);
                holder.textEmail.setText(model.email);
                holder.txtdesc.setText(String.format(getString(R.string.gift_status), model.status));

                // The amount is formatted by AppHelper.formatCount and prefixed with a space
                // before going into the currency_name string.
                holder.txtcredits.setText(String.format(getString(R.string.currency_name), " " + AppHelper.formatCount(model.amount)));
                // The colour is reset on every bind because row views are recycled; otherwise a
                // row reusing a status-2 view would keep the amber colour.
                holder.txtdesc.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));

                // Stores the row's database key on the button; verifyGift reads it back when the
                // button is tapped.
                holder.giftVerify.setTag(adapter.getRef(position).getKey());

                // Only status code 1 with OTP verification on shows the button. Status 2 hides it
                // and colours the status text amber. Any other code hides it and keeps the default
                // colour.
                if (model.statusCode == 1 && otpRequired) {
                    holder.giftVerify.setVisibility(View.VISIBLE);
                    // Here this is the anonymous adapter, which declares verifyGift.
                    holder.giftVerify.setOnClickListener(this::verifyGift);
                } else {
                    holder.giftVerify.setVisibility(View.GONE);
                    if (model.statusCode == 2) {
                        holder.txtdesc.setTextColor(getResources().getColor(R.color.md_amber_700));
                    }
                }

                // stored times are negated for descending order
                Calendar cal = Calendar.getInstance();
                // Undoes the negation: a stored time of -1700000000000 becomes 1700000000000
                // milliseconds since the epoch.
                cal.setTimeInMillis(-model.time);

                holder.txtDate.setVisibility(View.VISIBLE);
                holder.txtDate.setText(dateFormat.format(cal.getTime()));
            }

            @Override
            public GiftsRedeemedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gifts_redeem_list_row, parent, false);

                return new GiftsRedeemedViewHolder(view);
            }

            @Override
            public int getItemCount() {
                return super.getItemCount();
            }

            // Casts the tag set in onBindViewHolder back to the row's key and passes it to
            // ActivityUserAuth as giftId.
            private void verifyGift(View view) {

                startActivity(new Intent(context, ActivityUserAuth.class)
                        .putExtra("giftId", (String) view.getTag()));
            }
        };

        recyclerView.setAdapter(adapter);

        // getRef returns the unordered location behind the query, so this listener fires for any
        // change under the user's gifts node.
        addValueListener(postsQuery.getRef());

    }

    /**
     * addValueEventListener returns the listener it was given. Storing it with its reference lets
     * onDestroyView remove it.
     */
    private void addValueListener(DatabaseReference ref) {

        valueRef = ref;
        valueListener = ref.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Hides the progress bar even when nothing binds, which covers an empty list where
                // onBindViewHolder never runs.
                progressBar.setVisibility(View.GONE);

                // exists is false when the node holds no data. In that case only the empty text is
                // shown.
                if (dataSnapshot.exists()) {

                    emptyView.setVisibility(View.GONE);

                } else {

                    emptyView.setVisibility(View.VISIBLE);
                }

            }

            // On cancellation the progress bar is hidden and the empty text shown.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        });

    }

    @Override
    public void onViewClick(View view, int position) {

        String key = adapter.getRef(position).getKey();

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right);

    }
}

/*
 * Lists the signed-in user's completed offers from Firebase Realtime Database. onActivityCreated
 * reads the user id and queries the path built from AppHelper.offersUrlFormat, ordered by "time".
 * It wires a FirebaseRecyclerAdapter whose rows show the name, a formatted date, an icon chosen
 * from the name, and the amount. A separate value listener on the same path hides the progress bar
 * and toggles the empty text. The adapter listens only between onStart and onStop, and the host
 * activity must implement Finishable because onAttach casts to it.
 */
package com.telrevo.earn.money.ui.offers;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.OffersCompletedDataModel;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.ClickListeners;
import com.telrevo.earn.money.utils.Finishable;
import com.telrevo.earn.money.utils.RecyclerItemClickListener;
import com.telrevo.earn.money.viewholders.OffersCompletedViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OffersCompletedFragment extends ToolbarFragment implements ClickListeners.OnViewClickListener {
    /**
     * Set in onCreateView and used from onActivityCreated onward.
     */
    RecyclerView list;
    ProgressBar progressBar;
    /**
     * The casts to Activity, AppCompatActivity and Finishable below all rely on this being the
     * host activity.
     */
    private Context context;

    /**
     * Lets the anonymous item-click listener call this fragment's onViewClick.
     */
    private OffersCompletedFragment self;
    Finishable host;
    private Animator animator;
    private SimpleDateFormat dateFormat;
    private String userId;
    private FirebaseRecyclerAdapter<OffersCompletedDataModel, OffersCompletedViewHolder> adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_default_list, container, false);

        list = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress);
        emptyText = view.findViewById(R.id.textEmpty);
        return view;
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
        // Throws ClassCastException when the host activity does not implement Finishable.
        host = (Finishable) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animator != null) animator.start();
    }


    @Override
    public void onStart() {
        super.onStart();
        // adapter is created in onActivityCreated(Bundle), so this call assumes that method has already run. It
        // pairs with stopListening below.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen((Activity) context, "FragmentOffersCompletedList", "FragmentOffersCompletedList");

        // Clears the title only when an action bar exists.
        if (((AppCompatActivity) context).getSupportActionBar() != null)
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
        host.onScreenShown();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() returns null with no signed-in user, and the resulting exception is
        // caught. userId then stays null and goes into String.format as is.
        try {
            userId = mAuth.getCurrentUser().getUid();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        list.setHasFixedSize(false);

        Query offersQuery = FirebaseDatabase.getInstance().getReference(String.format(AppHelper.offersUrlFormat, userId)).orderByChild("time");

        progressBar.setVisibility(View.VISIBLE);
        // Formats as day/abbreviated month/year with 24-hour time in the default locale.
        dateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm");

        FirebaseRecyclerOptions<OffersCompletedDataModel> options = new FirebaseRecyclerOptions.Builder<OffersCompletedDataModel>()
                .setQuery(offersQuery, OffersCompletedDataModel.class)
                .build();

        adapter = new FirebaseRecyclerAdapter<OffersCompletedDataModel, OffersCompletedViewHolder>(options) {
            @Override
            public OffersCompletedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_list_row, parent, false);
                return new OffersCompletedViewHolder(view);
            }

            @Override
            public int getItemCount() {
                return super.getItemCount();
            }

            @Override
            protected void onBindViewHolder(OffersCompletedViewHolder holder, int position, OffersCompletedDataModel model) {
                // The first bound row hides the progress bar.
                if (progressBar != null)
                    if (progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);

                holder.tvName.setText(model.name);
                Calendar calendar = Calendar.getInstance();
                // Negates the stored value to recover milliseconds since the epoch.
                calendar.setTimeInMillis(-model.time);
                holder.tvDetail.setText(dateFormat.format(calendar.getTime()));
                // Matching is on the lowercased name, so "Invite" matches too; model.name must be
                // non-null.
                if (model.name.toLowerCase().contains("invite"))
                    holder.imgItem.setBackground(getResources().getDrawable(R.drawable.friends_reffered));
                else
                    holder.imgItem.setBackground(getResources().getDrawable(R.drawable.coin_stake));

                // A negative amount leaves the badge blank, and "" + amount turns the number into
                // text.
                if (model.amount >= 0)
                    holder.badgeText.setText("" + model.amount);
                else holder.badgeText.setText("");
            }
        };
        list.setAdapter(adapter);
        // Touches are mapped to adapter positions and forwarded to onViewClick.
        list.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                self.onViewClick(view, position);
            }
        }));
        // getRef() gives the unordered reference at the same path, so the listener sees the whole
        // node.
        attachValueListener(offersQuery.getRef());
    }

    /**
     * Hides the progress bar and shows the empty text when the reference holds no data.
     */
    private void attachValueListener(com.google.firebase.database.DatabaseReference reference) {
        // onDataChange also runs when the node is absent, so the progress bar hides even when the
        // adapter binds no rows.
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.GONE);
                if (dataSnapshot.exists()) {
                    emptyText.setVisibility(View.GONE);

                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    /**
     * Called from the item touch listener with the touched row's position.
     */
    @Override
    public void onViewClick(View view, int position) {
        adapter.getRef(position).getKey();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

/*
 * Shows the gift cards under the gifts path as a live list and opens the redeem screen when a card
 * is tapped. A FirebaseRecyclerAdapter built in onActivityCreated binds the rows. A separate value
 * listener on the same reference hides the progress bar and toggles the empty text. The adapter
 * listens only between onStart and onStop, and the value listener from setup until onDestroyView.
 * Taps come back through onViewClick, which reads the card's key and model from the adapter.
 */
package com.telrevo.earn.money.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.GiftsDataModel;
import com.telrevo.earn.money.glide.GlideProvider;
import com.telrevo.earn.money.ui.redeem.RedeemRewardFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.ClickListeners;
import com.telrevo.earn.money.viewholders.GiftsViewHolder;

import java.util.Locale;

/**
 * Lists the gift cards from the database. A tapped card opens RedeemRewardFragment with its key.
 */
public class GiftsListFragment extends ToolbarFragment implements ClickListeners.OnViewClickListener {

    /**
     * Set in onAttach and used both as the hosting AppCompatActivity and as the context for Glide
     * and the layout manager.
     */
    private Context context;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private FirebaseRecyclerAdapter<GiftsDataModel, GiftsViewHolder> adapter;
    private ValueEventListener emptyListener;
    private DatabaseReference giftsRef;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifts_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.textEmpty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set only when there is a support action bar, and the cast requires the host
        // to be an AppCompatActivity.
        if (((AppCompatActivity) context).getSupportActionBar() != null) {
            ((AppCompatActivity) context).getSupportActionBar().setTitle("Gift Cards");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Declares that item changes never resize the RecyclerView itself, so it can skip a full
        // layout pass on updates.
        recyclerView.setHasFixedSize(true);

        giftsRef = FirebaseDatabase.getInstance().getReference(AppHelper.giftCardsUrl);
        // Stays visible until the first row binds or the value listener first fires, whichever
        // happens first.
        progressBar.setVisibility(View.VISIBLE);

        FirebaseRecyclerOptions<GiftsDataModel> options = new FirebaseRecyclerOptions.Builder<GiftsDataModel>()
                .setQuery(giftsRef, GiftsDataModel.class)
                .build();

        adapter = new FirebaseRecyclerAdapter<GiftsDataModel, GiftsViewHolder>(options) {
            @Override
            public GiftsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_list_row, parent, false);
                GiftsViewHolder holder = new GiftsViewHolder(view);
                // The holder gets the view's clicks and reports them to this fragment's
                // onViewClick with the row position.
                holder.setOnItemClickListener(GiftsListFragment.this);
                view.setOnClickListener(holder);
                return holder;
            }

            @Override
            protected void onBindViewHolder(GiftsViewHolder holder, int position, GiftsDataModel model) {
                // A bound row means data has arrived, so the spinner is hidden here too.
                progressBar.setVisibility(View.GONE);
                holder.tvName.setText(model.name);
                // Example: amount 5 shows as "$ 5.00", and credits 12500 fill the currency_name
                // format as "12,500" in an English locale.
                holder.tvDetail.setText(String.format(Locale.getDefault(), "$ %s", AppHelper.formatDecimal(model.amount)));
                holder.badgeText.setText(String.format(getString(R.string.currency_name), AppHelper.formatCount(model.credits)));
                // A null or empty icon skips the Storage lookup and shows the star. Otherwise the
                // icon string is treated as a Storage URL, and the star serves as both the
                // placeholder and the fallback if loading fails.
                if (TextUtils.isEmpty(model.icon)) {
                    holder.imgItem.setImageResource(R.drawable.ic_star);
                } else {
                    StorageReference imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(model.icon);
                    GlideProvider.with(context)
                            .load(imageRef)
                            .placeholder(R.drawable.ic_star)
                            .error(R.drawable.ic_star)
                            .into(holder.imgItem);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // The adapter binds no row when the list is empty, so this listener decides the empty text.
        emptyListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.GONE);
                // exists() is false when the gifts node has no data, and only then is the empty
                // text shown.
                emptyView.setVisibility(dataSnapshot.exists() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // Added once per view creation and removed in onDestroyView, so views recreated from the
        // back stack do not stack up listeners.
        giftsRef.addValueEventListener(emptyListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter already exists here because onActivityCreated runs before onStart. It
        // attaches its own database listener at this point.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override
    public void onDestroyView() {
        giftsRef.removeEventListener(emptyListener);
        super.onDestroyView();
    }

    @Override
    public void onViewClick(View view, int position) {
        // The position is the adapter's, so the key is the database child name of that card, and
        // it is passed on together with its model.
        String key = adapter.getRef(position).getKey();
        GiftsDataModel gift = adapter.getItem(position);
        // The redeem screen replaces the list in R.id.content. Adding it to the back stack lets
        // Back return here with the reverse slide animations.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content, RedeemRewardFragment.newInstance(key, gift), "FragmentRedeemReward")
                .addToBackStack(null)
                .commit();
    }
}

/*
 * Lists the articles of one money-making category and opens a tapped article in an in-app web
 * view. The list and the category name arrive through the arguments bundle built by newInstance.
 * They are copied into fields in onActivityCreated, and the category becomes the action bar title.
 * Each tap logs an analytics event and opens the article's url with tracking parameters added. The
 * attaching activity must implement Finishable; its onFinished is called when the list is set up
 * and again on each tap.
 */
package com.telrevo.earn.money.ui.makemoney;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.MoneyArticlesList;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.ClickListeners;
import com.telrevo.earn.money.utils.Finishable;
import com.telrevo.earn.money.utils.RecyclerItemClickListener;
import com.telrevo.earn.money.viewholders.MoneyCategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MoneyArticlesFragment extends ToolbarFragment implements ClickListeners.OnViewClickListener {

    /**
     * Adapter positions index straight into this list, for rows and for taps.
     */
    private List<MoneyArticlesList> articles = new ArrayList<>();
    private String category;
    private Context context;
    RecyclerView list;
    ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Cast from the context in onAttach, so an activity that does not implement Finishable fails
     * there.
     */
    Finishable listener;
    /**
     * Lets the touch-listener lambda call onViewClick on this fragment.
     */
    private MoneyArticlesFragment self;

    /**
     * This is what puts "key" and "cat" into the arguments. onActivityCreated reads both back and fails if "key"
     * is missing, because addAll throws on a null list.
     */
    public static Fragment newInstance(ArrayList<MoneyArticlesList> moneyArticles, String category) {
        Bundle b = new Bundle();
        b.putParcelableArrayList("key", moneyArticles);
        b.putString("cat", category);
        Fragment f = new MoneyArticlesFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View v = inflater.inflate(R.layout.fragment_redeem_list, container, false);
        list = v.findViewById(R.id.list);
        progressBar = v.findViewById(R.id.progress);
        emptyView = v.findViewById(R.id.textEmpty);

        return v;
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
        this.self = this;
        this.listener = (Finishable) context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared before refilling so a recreated view does not show each article twice.
        this.articles.clear();
        // The parcelable list type must match what newInstance stored under "key".
        this.articles.addAll(getArguments().getParcelableArrayList("key"));
        this.category = getArguments().getString("cat");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "MakeMoneyArticlesList", "MakeMoneyArticlesList");
        if (((androidx.appcompat.app.AppCompatActivity) context).getSupportActionBar() != null)
            ((androidx.appcompat.app.AppCompatActivity) context).getSupportActionBar().setTitle(this.category);
        this.listener.onFinished();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        // The bar is shown and hidden within this method because the data is already in hand; no
        // loading happens between the two calls.
        this.progressBar.setVisibility(View.VISIBLE);
        ArticlesAdapter adapter = new ArticlesAdapter();
        list.setAdapter(adapter);
        this.progressBar.setVisibility(View.GONE);

        // Taps are detected on the RecyclerView and mapped to a position, not handled by the row
        // views.
        list.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {
            self.onViewClick(view, position);
        }));
    }

    @Override
    public void onViewClick(View view, int position) {
        // The host is told on each tap, before the browser opens.
        listener.onFinished();
        String url = articles.get(position).url;
        com.thefinestartist.finestwebview.FinestWebView.Builder builder = new com.thefinestartist.finestwebview.FinestWebView.Builder(context);
        Bundle mFirebaseLogEvent = new Bundle();
        // The event records the article title under "destination", not its url.
        mFirebaseLogEvent.putString("destination", articles.get(position).title);
        FirebaseAnalytics mFirebaseAnalytic = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytic.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, mFirebaseLogEvent);
        // For category "Side Jobs" the query carries utm_term=Side%20Jobs. A url that has a query
        // already gets the parameters after '&'.
        builder.show(url + (url.contains("?") ? "&" : "?") + "utm_source=money_app&utm_medium=appcpc&utm_term=" + Uri.encode(category) + "&utm_referrer=android://com.telrevo.earn.money");
    }

    /**
     * Reads the outer articles field directly, so clearing or refilling that list changes what
     * this adapter reports.
     */
    public class ArticlesAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only source of holders for this adapter.
            MoneyCategoryViewHolder finalHold = (MoneyCategoryViewHolder) holder;
            bindHolder(finalHold, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MoneyCategoryViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.money_cat_row, parent, false);
            return new MoneyCategoryViewHolder(v);
        }

        public void bindHolder(MoneyCategoryViewHolder holder, int position) {
            holder.tvName.setText(articles.get(position).title);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

    }
}

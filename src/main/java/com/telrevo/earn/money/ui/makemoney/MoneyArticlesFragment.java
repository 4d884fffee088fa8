package com.telrevo.earn.money.ui.makemoney;

import android.content.Context;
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

/**
 * Lists the articles of one category passed in the arguments and opens the tapped article with
 * tracking parameters added. The attached context must implement Finishable.
 */
public class MoneyArticlesFragment extends ToolbarFragment implements ClickListeners.OnViewClickListener {

    private List<MoneyArticlesList> articles = new ArrayList<>();
    private String category;
    private Context context;
    RecyclerView list;
    ProgressBar progressBar;
    private TextView emptyView;

    Finishable listener;
    private MoneyArticlesFragment self;

    /**
     * This is what puts "key" and "cat" into the arguments. d reads both back and fails if "key"
     * is missing, because addAll throws on a null list.
     */
    public static Fragment newInstance(ArrayList<MoneyArticlesList> moneyArticles, String category) {
        Bundle b = new Bundle();
        b.putParcelableArrayList("key", moneyArticles);
        b.putString("cat", category);
        Fragment f = new MoneyArticlesFragment();
        f.g(b);
        return f;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View v = inflater.inflate(R.layout.fragment_redeem_list, container, false);
        list = v.findViewById(R.id.list);
        progressBar = v.findViewById(R.id.progress);
        emptyView = v.findViewById(R.id.textEmpty);

        return v;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        this.context = context;
        this.self = this;
        // Throws ClassCastException if the host does not implement Finishable.
        this.listener = (Finishable) context;
    }

    @Override
    public void A() {
        super.A();
    }

    @Override
    public void c() {
        super.c();
    }

    @Override
    public void f_() {
        super.f_();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Row positions follow the order of the list given to newInstance.
        this.articles.addAll(g().getParcelableArrayList("key"));
        this.category = g().getString("cat");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(l(), "MakeMoneyArticlesList", "MakeMoneyArticlesList");
        if (((androidx.appcompat.app.e_2) context).getSupportActionBar() != null)
            ((androidx.appcompat.app.e_2) context).getSupportActionBar().a(this.category);
        this.listener.finishTask();
        LinearLayoutManager layoutManager = new LinearLayoutManager(j());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        // The articles are already local, so the bar is hidden again as soon as the adapter is
        // set.
        this.progressBar.setVisibility(View.VISIBLE);
        ArticlesAdapter adapter = new ArticlesAdapter();
        list.setAdapter(adapter);
        this.progressBar.setVisibility(View.GONE);

        list.a(new RecyclerItemClickListener(context, (view, position) -> {
            self.onViewClick(view, position);
        }));
    }

    @Override
    public void onViewClick(View view, int position) {
        listener.finishTask();
        // position comes from the list, whose rows are in the same order as articles.
        String url = articles.get(position).url;
        com.thefinestartist.finestwebview.a_2.a_3 builder = new com.thefinestartist.finestwebview.a_2.a_3(context);
        Bundle mFirebaseLogEvent = new Bundle();
        // Logs the article title, not its url, as the destination.
        mFirebaseLogEvent.putString("destination", articles.get(position).title);
        FirebaseAnalytics mFirebaseAnalytic = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytic.a(FirebaseAnalytics.Event.VIEW_ITEM, mFirebaseLogEvent);
        // For category "Savings" the query carries utm_term=Savings. The category text is inserted
        // as is.
        builder.a(url + "?utm_source=money_app&utm_medium=appcpc&utm_term=" + category + "&utm_referrer=android://com.telrevo.earn.money");
    }

    public class ArticlesAdapter extends RecyclerView.a_2 {

        @Override
        public void onBindViewHolder(RecyclerView.w holder, int position) {
            MoneyCategoryViewHolder finalHold = (MoneyCategoryViewHolder) holder;
            bindHolder(finalHold, position);
        }

        @Override
        public RecyclerView.w onCreateViewHolder(ViewGroup parent, int viewType) {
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

package com.telrevo.earn.money.ui.makemoney;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.l;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.d.k;
import com.google.firebase.a.b_2;
import com.google.firebase.a.c_2;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.h_2;
import com.google.firebase.a.p;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.telrevo.earn.money.MainNavigationActivity;
import com.telrevo.earn.money.MyApp;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.MoneyArticles;
import com.telrevo.earn.money.firebase.MoneyArticlesList;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.ClickListeners;
import com.telrevo.earn.money.utils.Finishable;
import com.telrevo.earn.money.utils.RecyclerItemClickListener;
import com.telrevo.earn.money.viewholders.MoneyCategoryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists category names read from dbRef and opens the article list for the tapped one. The context
 * must implement Finishable and be a MainNavigationActivity.
 */
public class MoneyCategoriesFragment extends ToolbarFragment implements ClickListeners.OnViewClickListener {

    private ArrayList<String> categoryNames = new ArrayList<>();
    private Context context;
    RecyclerView list;
    ProgressBar progressBar;
    private TextView emptyView;
    private String token;

    Finishable listener;
    private MoneyCategoriesFragment self;
    /**
     * Filled in the same loop as categoryNames, so every listed name has an entry here.
     */
    public Map<String, List<MoneyArticlesList>> articlesByCategory = new HashMap<>();
    private MoneyArticles articlesData;
    private CategoriesAdapter adapter;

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
        MyApp app = (MyApp) ((Activity) context).getApplication();
        // Called before anything loads, unlike the game screen, which waits for its first
        // response.
        app.onScreenReady(context);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(l(), "MakeMoneyCategoryList", "MakeMoneyCategoryList");
        if (((androidx.appcompat.app.e_2) context).getSupportActionBar() != null)
            ((androidx.appcompat.app.e_2) context).getSupportActionBar().a("Make Money");
        this.listener.finishTask();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Any exception is printed and token keeps its earlier value.
        try {
            token = mAuth.a().a();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(j());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);

        e_2 dbRef = g_2.a().a(AppHelper.makeMoneyUrl);
        this.progressBar.setVisibility(View.VISIBLE);

        adapter = new CategoriesAdapter();
        list.setAdapter(adapter);
        // When mAuth.a() yields null, a task runs first and the data is read only if it succeeds.
        // Otherwise the listener is attached at once.
        if (mAuth.a() == null) {
            FirebaseAuth.getInstance().d().a((com.google.android.gms.d.e_2<AuthResult>) task -> {
                loadArticles(dbRef, task);
            });
        } else {
            // Same body as the listener in loadArticles. The two must change together.
            dbRef.b(new p() {
                @Override
                public void b(b_2 snapshot) {
                    // The names list is rebuilt on each update, but the map is only overwritten
                    // key by key. Names dropped from the data stay in the map but are no longer
                    // shown.
                    categoryNames.clear();
                    articlesData = snapshot.a(MoneyArticles.class);
                    h_2<List<MoneyArticlesList>> genericTypeIndicator = new h_2<List<MoneyArticlesList>>() {
                    };
                    // Names are added in the order the snapshot's children are iterated. That
                    // order sets the rows and the positions used in onViewClick.
                    for (b_2 c : snapshot.d()) {
                        categoryNames.add(c.c());
                        articlesByCategory.put(c.c(), c.a(genericTypeIndicator));
                    }
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void a(c_2 databaseError) {

                }
            });
        }
        list.a(new RecyclerItemClickListener(context, (view, position) -> {
            self.onViewClick(view, position);
        }));
    }

    /**
     * Attaches the listener only when the task succeeded. On failure nothing loads and the
     * progress bar stays shown.
     */
    private void loadArticles(e_2 dbRef, k task) {
        if (task.b()) {
            dbRef.b(new p() {
                @Override
                public void b(b_2 snapshot) {
                    categoryNames.clear();
                    articlesData = snapshot.a(MoneyArticles.class);
                    h_2<List<MoneyArticlesList>> genericTypeIndicator = new h_2<List<MoneyArticlesList>>() {
                    };
                    for (b_2 c : snapshot.d()) {
                        categoryNames.add(c.c());
                        articlesByCategory.put(c.c(), c.a(genericTypeIndicator));
                    }
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void a(c_2 databaseError) {

                }
            });
        }
    }

    @Override
    public void onViewClick(View view, int position) {
        ((MainNavigationActivity) context).onOffersReady();
        // position indexes categoryNames, matching the rows bound by the adapter.
        String category = categoryNames.get(position);
        l fragmentTransaction = l().getSupportFragmentManager().a();
        fragmentTransaction.a(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // The cast requires the stored list to be an ArrayList, since putParcelableArrayList takes
        // one. The tag matches the screen name the articles fragment logs.
        fragmentTransaction.b(R.id.content, MoneyArticlesFragment.newInstance((ArrayList<MoneyArticlesList>) articlesByCategory.get(category), category), "MakeMoneyArticlesList").a((String) null).c();
    }

    public class CategoriesAdapter extends RecyclerView.a_2 {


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
            holder.tvName.setText(categoryNames.get(position));
        }

        @Override
        public int getItemCount() {
            return categoryNames.size();
        }

    }
}

/*
 * Shows the money-making categories read from the Realtime Database at AppHelper.makeMoneyUrl.
 * Tapping one opens MoneyArticlesFragment with that category's articles. In onActivityCreated the
 * fragment first signs in anonymously if no user is present, then attaches a value listener. On
 * every change, that listener rebuilds categoryNames from the snapshot's child keys and stores
 * each child's article list in articlesByCategory. The listener is removed in onDestroyView, so a
 * view rebuilt after returning from the articles screen attaches a fresh one.
 */
package com.telrevo.earn.money.ui.makemoney;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.analytics.FirebaseAnalytics;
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

public class MoneyCategoriesFragment extends ToolbarFragment implements ClickListeners.OnViewClickListener {

    /**
     * Ordered as the snapshot returns its children. An adapter position maps to a key in
     * articlesByCategory through this list.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    private Context context;
    RecyclerView list;
    ProgressBar progressBar;
    private TextView emptyView;
    private String userId;

    Finishable listener;
    private MoneyCategoriesFragment self;
    /**
     * Each update overwrites entries by key but never clears the map, so a category deleted from
     * the database stays here while it disappears from categoryNames.
     */
    public Map<String, List<MoneyArticlesList>> articlesByCategory = new HashMap<>();
    private MoneyArticles articlesData;
    private CategoriesAdapter adapter;
    /**
     * Holds the attached listener so onDestroyView can remove it. It stays null if anonymous
     * sign-in fails.
     */
    private ValueEventListener categoriesListener;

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
    public void onDestroyView() {
        super.onDestroyView();
        // The view's listener goes with it; onActivityCreated attaches a new one for a new view.
        if (categoriesListener != null)
            FirebaseDatabase.getInstance().getReference(AppHelper.makeMoneyUrl).removeEventListener(categoriesListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyApp app = (MyApp) ((Activity) context).getApplication();
        // The ad check runs each time the view is set up, including on return from the articles
        // screen.
        app.showAdIfPaced(context);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "MakeMoneyCategoryList", "MakeMoneyCategoryList");
        if (((androidx.appcompat.app.AppCompatActivity) context).getSupportActionBar() != null)
            ((androidx.appcompat.app.AppCompatActivity) context).getSupportActionBar().setTitle("Make Money");
        // The host is told as soon as setup starts, before any categories have loaded.
        this.listener.onFinished();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Any exception is printed and userId keeps its earlier value.
        try {
            // Without a signed-in user this call throws; the exception is caught.
            userId = mAuth.getCurrentUser().getUid();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference(AppHelper.makeMoneyUrl);
        // Hidden only by onDataChange. A cancelled read or a failed sign-in leaves it showing over
        // an empty list.
        this.progressBar.setVisibility(View.VISIBLE);

        // Created before data arrives; it reports zero rows until the first onDataChange fills
        // categoryNames.
        adapter = new CategoriesAdapter();
        list.setAdapter(adapter);
        // When mAuth.getCurrentUser() yields null, a task runs first and the data is read only if it succeeds.
        // Otherwise the listener is attached at once.
        if (mAuth.getCurrentUser() == null) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
                loadArticles(dbRef, task);
            });
        } else {
            categoriesListener = dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Cleared so each change replaces the list instead of appending. Three
                    // children "A", "B" and "C" give exactly three rows.
                    categoryNames.clear();
                    articlesData = snapshot.getValue(MoneyArticles.class);
                    GenericTypeIndicator<List<MoneyArticlesList>> genericTypeIndicator = new GenericTypeIndicator<List<MoneyArticlesList>>() {
                    };
                    for (DataSnapshot child : snapshot.getChildren()) {
                        categoryNames.add(child.getKey());
                        // The type indicator lets Firebase build a typed list of articles for each
                        // category child.
                        articlesByCategory.put(child.getKey(), child.getValue(genericTypeIndicator));
                    }
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        list.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {
            self.onViewClick(view, position);
        }));
    }

    /**
     * Runs when anonymous sign-in completes. If the sign-in task failed, no listener is attached
     * and the screen keeps its progress bar.
     */
    private void loadArticles(DatabaseReference dbRef, Task task) {
        if (task.isSuccessful()) {
            categoriesListener = dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    categoryNames.clear();
                    articlesData = snapshot.getValue(MoneyArticles.class);
                    GenericTypeIndicator<List<MoneyArticlesList>> genericTypeIndicator = new GenericTypeIndicator<List<MoneyArticlesList>>() {
                    };
                    for (DataSnapshot child : snapshot.getChildren()) {
                        categoryNames.add(child.getKey());
                        articlesByCategory.put(child.getKey(), child.getValue(genericTypeIndicator));
                    }
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onViewClick(View view, int position) {
        ((MainNavigationActivity) context).onOffersChanged();
        // Works only after at least one onDataChange, because positions come from categoryNames.
        String category = categoryNames.get(position);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The first two animations play on the forward replace. The last two play when the back
        // stack is popped.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // The article list is cast to ArrayList because newInstance requires one. The back stack
        // entry returns the user to this list, with a rebuilt view.
        fragmentTransaction.replace(R.id.content, MoneyArticlesFragment.newInstance((ArrayList<MoneyArticlesList>) articlesByCategory.get(category), category), "MakeMoneyArticlesList").addToBackStack(null).commit();
    }

    /**
     * Reads categoryNames from the outer fragment, so onDataChange must call notifyDataSetChanged
     * after changing it.
     */
    public class CategoriesAdapter extends RecyclerView.Adapter {


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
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
            holder.tvName.setText(categoryNames.get(position));
        }

        @Override
        public int getItemCount() {
            return categoryNames.size();
        }

    }
}

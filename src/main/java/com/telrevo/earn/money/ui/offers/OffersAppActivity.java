/*
 * Shows a scrollable grid of reward offers and surveys fetched through the SDK's ApiClient, themed
 * by a downloaded profile. Startup runs as a chain: a background task reads the advertising ID,
 * then the profile is fetched, then surveys, and the survey callback (success or failure) loads
 * the first offer page. Later pages load as the grid draws rows near the end. The static items
 * list backs the adapter and is shared by every loader, and each reload clears it, zeroes offset
 * and restarts at loadSurveys. Child activities such as filters, browser clicks, rewarded videos
 * and profile creation report back through request codes that onActivityResult handles.
 */
package com.telrevo.earn.money.ui.offers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Data;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Sort;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.ui.CreateProfileView;
import com.privinex.sdk.ui.FiltersActivity;
import com.privinex.sdk.ui.MarketResearchActivity;
import com.privinex.sdk.ui.OfferView;
import com.privinex.sdk.ui.RewardedVideoPlayActivity;
import com.privinex.sdk.ui.SupportActivity;
import com.privinex.sdk.ui.SurveyView;
import com.google.gson.Gson;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OffersAppActivity extends AppCompatActivity {

    public static String SUB_ID_2    = "subid2";
    public static String SUB_ID_3    = "subid3";
    public static String SUB_ID_4    = "subid4";

    public static String GENDER_KEY       = "gender";        // m or f
    public static String AGE_RANGE_ID_KEY = "age_range_id";

    public static String GENDER_MALE          = "m";
    public static String GENDER_FEMALE        = "f";
    public static String VALUE_1 = "1";
    public static String VALUE_2 = "2";
    public static String VALUE_3 = "3";
    public static String VALUE_4 = "4";
    public static String VALUE_5 = "5";

    private final String logTag = "WheelCrypto";
    /**
     * Count of offers received so far across all pages, sent as the paging offset; every reload
     * sets it back to 0. Survey rows are not counted, so it can differ from the number of rows in
     * items.
     */
    private int offset;
    private RelativeLayout mainLayout;
    private GridView offersGrid;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Starts empty and is replaced in onCreate when the intent carries optional params; its
     * entries are sent with every surveys request and merged into every offers request.
     */
    private Hashtable<String, String> extraParams = new Hashtable<>();

    /**
     * Set by the surveys callback: true unless the server answered 404.
     */
    private boolean profileFound;
    /**
     * Turns true after any offer page that is not a 204 and false on a 204; getView asks for
     * another page only while it is true.
     */
    private boolean moreAvailable;
    /**
     * Guard that keeps at most one offer request in flight; it is also checked by every row tap
     * handler, so taps are ignored during a load.
     */
    private boolean isLoadingMore;
    /**
     * True only when the last surveys response held at least one survey; it decides whether a
     * type-0 row draws a survey or the create-profile card.
     */
    private boolean surveysAvailable;
    /**
     * Only ever set to true, when the loaded profile enables profile surveys; it allows the
     * create-profile placeholder row.
     */
    private boolean profileSurveysEnabled;

    /**
     * ID of the offer whose rewarded video was last reported watched (result code 3); tapping that
     * offer again opens its app click URL instead of replaying the video.
     */
    private String watchedOfferId = null;
    /**
     * The offer with this ID is pulled out of every loaded page, and its currency count is kept
     * for the create-profile card rather than shown as a row.
     */
    private String currencyOfferId = "115518";
    /**
     * Stays empty until an offer page contains the currency offer.
     */
    private String currencyCount = "";

    /**
     * Null until onCreateOptionsMenu runs; applyHeaderColors tints the icons only once this is
     * set.
     */
    private Menu optionsMenu;

    public static boolean pendingReset = false;

    /**
     * Backing list handed to the adapter; ArrayAdapter works on this same list, so code elsewhere
     * changes it in place (clear, add, remove) and only onCreate replaces it, before building the
     * adapter.
     */
    private static List<Data> items;
    /**
     * Static, so the chosen sort and category outlive this activity instance; onCreate only fills
     * in defaults when they are still null.
     */
    private static Sort sortOption;
    private static Category category;
    /**
     * Both are written by the background task before any offer request. On failure they are set to
     * empty strings, and loadMoreOffers then leaves them out of the request.
     */
    private static String advertisingId;
    private static String limitAdTracking;
    /**
     * Null until the profile request succeeds; every use of its customization first checks for
     * null.
     */
    private ADProfileResponse profileResponse;

    private Toolbar toolbar;

    private OffersAdapter adapter;

    /**
     * Builds an intent that opens this activity with the given publisher, adwall and sub IDs.
     */
    public static Intent createIntent(Context context, String userId, String adwallId, String subid1) {
        // onCreate reads these three extras back under the same keys and stores them in
        // ApiClient's static IDs, so an intent built any other way must use the same key names.
        Intent intent = new Intent(context, OffersAppActivity.class);
        intent.putExtra("pub_Id", userId); // PUB ID
        intent.putExtra("adwall_Id", adwallId); // AdWall ID
        intent.putExtra("sub_id1", subid1);
        return intent;
    }


    /**
     * The table travels as a single JSON string extra; onCreate parses it back into extraParams.
     */
    public static Intent createIntentWithParams(Context context, String userId, String adwallId, String subid1, Hashtable<String, String> extraParams) {
        Intent intent = createIntent(context, userId, adwallId, subid1);
        Gson gson = new Gson();
        intent.putExtra("optional_params", gson.toJson(extraParams));
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below must exist in this layout, since each is used later without a
        // null check.
        setContentView(R.layout.adscend_activity_offers);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        offersGrid = (GridView)findViewById(R.id.activity_offers_collectionview);
        emptyText = (TextView)findViewById(R.id.activity_offers_not_available);
        progressBar = (ProgressBar)findViewById(R.id.activity_offers_progressbar);
        toolbar = (Toolbar) findViewById(R.id.activity_offers_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        ViewGroup poweredBy = (ViewGroup) findViewById(R.id.adscend_logo_root);
        poweredBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens an external page in the browser.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privinex.com/publishers"));
                startActivity(intent);
            }
        });

        // A new list and adapter are created for each instance, which resets items from any
        // earlier instance because the field is static.
        offset = 0;
        items = new ArrayList<>();
        pendingReset = false;
        adapter = new OffersAdapter(this, 0, items);
        offersGrid.setAdapter(adapter);
        if (sortOption == null) {
            sortOption = new Sort("Popularity", "popularity");
        }
        if (category == null) {
            category = new Category(FiltersActivity.CATEGORY_ALL);
        }
        // getExtras returns null when the intent has no extras, so the activity must be started
        // with an intent from createIntent or createIntentWithParams.
        Bundle bundle = getIntent().getExtras();

        // Every later request reads these static IDs, so they must be set before ProfileLoadTask
        // starts.
        com.privinex.sdk.rest.ApiClient.PUBLISHER_ID = bundle.getString("pub_Id");
        com.privinex.sdk.rest.ApiClient.APP_ID = bundle.getString("adwall_Id");
        com.privinex.sdk.rest.ApiClient.USER_ID = bundle.getString("sub_id1");
        String optionalParams = bundle.getString("optional_params");
        if (optionalParams != null) {
            Gson gson = new Gson();
            // Gson decodes into a raw Hashtable; values come back as strings because
            // createIntentWithParams serialized a String-to-String table.
            extraParams = gson.fromJson(optionalParams, Hashtable.class);
        }
        String isUnity = bundle.getString("is_unity");
        // Any value of this extra, even "0", turns the flag on; only its presence is checked.
        if (isUnity != null) {
            com.privinex.sdk.rest.ApiClient.IS_UNITY = true;
        }


        // loadSurveys places this value in the path of the URL it logs.
        com.privinex.sdk.rest.ApiClient.PROFILE_VERSION = "4";

        // Starts the chain: the advertising ID is read off the main thread, then the profile
        // loads, and the profile callbacks call loadSurveys.
        ProfileLoadTask task = new ProfileLoadTask();
        task.execute(new Void[0]);


    }

    private void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.check_internet).setTitle(R.string.no_connection);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        // A failure callback can arrive after the user has left, so the dialog is skipped when the
        // activity is finishing.
        if(!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so icons can be tinted later: the profile may arrive before or after the menu is
        // built, so both paths call applyHeaderColors.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.adscend_menu_offers, menu);
        applyHeaderColors();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws rows when the activity becomes visible again, so flags changed while a child
        // activity was on top show up.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (profileResponse != null) {
            applyHeaderColors();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the filter screen with the current sort and category as JSON; its result comes
            // back as request code 1.
            case R.id.action_sort:
                Intent intent = new Intent(OffersAppActivity.this, FiltersActivity.class);
                intent.putExtra(FiltersActivity.SORT_EXTRA, new Gson().toJson(sortOption));
                intent.putExtra(FiltersActivity.CATEGORY_EXTRA,  new Gson().toJson(category));
                if (profileResponse != null) {
                    intent.putExtra("settings", new Gson().toJson(profileResponse.customization));
                }
                startActivityForResult(intent, 1);
                // Tints the pressed icon with the profile's press color; mutate gives this
                // drawable its own state so the tint does not spread to other users of the same
                // icon.
                Drawable onPressDrawable = item.getIcon();
                if (onPressDrawable != null) {
                    if (profileResponse != null && profileResponse.customization != null) {
                        onPressDrawable.mutate();
                        onPressDrawable.setColorFilter(Color.parseColor(profileResponse.customization.header_menu_icon_color_on_press), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                return true;
            // There is no return here, so after the support screen starts, control falls through
            // to default and the tinting and super call below also run.
            case R.id.action_support:
                Intent supportIntent = new Intent(OffersAppActivity.this, SupportActivity.class);
                if (profileResponse != null && profileResponse.customization != null) {
                    supportIntent.putExtra("settings", new Gson().toJson(profileResponse.customization));
                }
                startActivity(supportIntent);
            default:
                break;
        }
        Drawable onPressDrawable = item.getIcon();
        if (onPressDrawable != null) {
            if (profileResponse != null && profileResponse.customization != null) {
                onPressDrawable.mutate();
                onPressDrawable.setColorFilter(Color.parseColor(profileResponse.customization.header_menu_icon_color_on_press), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the filter screen: its chosen sort and category replace the static
        // ones and the list reloads from the first page.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            Bundle b;
            b = data.getExtras();
            String chosenSortOption = b.getString(FiltersActivity.SORT_EXTRA);
            String chosenCategory = b.getString(FiltersActivity.CATEGORY_EXTRA);
            Gson gsonSort = new Gson();
            Gson gsonCategory = new Gson();

            sortOption = gsonSort.fromJson(chosenSortOption, Sort.class);
            category = gsonCategory.fromJson(chosenCategory, Category.class);

            // Clearing and zeroing offset before loadSurveys makes the reload start at page one;
            // loadSurveys then loads offers itself.
            items.clear();
            offset = 0;
            adapter.notifyDataSetChanged();
            loadSurveys();
        }
        // Request code 2 comes back from a browser opened for an offer or survey click; completed
        // offers are fetched, shown as toasts, and the list is reloaded whatever the result code.
        if (requestCode == 2) {

            com.privinex.sdk.callback.CompletedOffersCallback completedCallback = new com.privinex.sdk.callback.CompletedOffersCallback() {
                @Override
                public void onSuccess(ArrayList<Map<String, String>> response) {
                    if (response != null) {
                        for (Map<String, String> entry : response) {
                            // Each completed entry's values are joined with spaces into one toast;
                            // iterator.remove empties the map while it is read. For example,
                            // values "50" and "coins" give "50 coins ".
                            Iterator<Map.Entry<String, String>> iterator = entry.entrySet().iterator();
                            StringBuilder result = new StringBuilder();
                            while(iterator.hasNext()){
                                result.append(iterator.next().getValue());
                                result.append(" ");
                                iterator.remove();
                            }
                            Toast toast = Toast.makeText(OffersAppActivity.this, "Completed offer with currency: " + result.toString(), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // A reload follows only on success; on failure the list stays as it was.
                    offset = 0;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadSurveys();
                }

                @Override
                public void onFailure(Object errorResponse) {
                    Log.d("PriviNexWrapper", "getCompletedOffers onFailure()");
                }
            };
            com.privinex.sdk.ui.CompletedOffers.getCompletedOffers(getApplicationContext(), com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID, completedCallback);

        }

        // Request code 3 comes from the rewarded video screen. A browser-based finish reloads
        // everything; otherwise the watched offer is flagged in place and only the completed-offer
        // toasts are fetched.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle b;
            b = data.getExtras();
            boolean fromBrowser = b.getBoolean("fromBrowser", false);
            if (fromBrowser) {
                resetOffers();
            } else {
                watchedOfferId = b.getString("OfferId");

                // Matching ignores case, and every loaded offer with that ID is flagged, not just
                // the first.
                for (Data offerData : items) {
                    if (offerData instanceof Offer) {
                        Offer offer = (Offer) offerData;
                        if (watchedOfferId != null && watchedOfferId.equalsIgnoreCase(offer.getOfferId())) {
                            offer.setVideoWatch(true);
                        }
                    }
                }
                showCompletedOffers();
            }
        }

        // Same handling as request code 2: fetch completed offers, toast them, then reload; it
        // ignores the result code.
        if (requestCode == 5 ) {

            com.privinex.sdk.callback.CompletedOffersCallback completedCallback = new com.privinex.sdk.callback.CompletedOffersCallback() {
                @Override
                public void onSuccess(ArrayList<Map<String, String>> response) {
                    if (response != null) {
                        for (Map<String, String> entry : response) {
                            Iterator<Map.Entry<String, String>> iterator = entry.entrySet().iterator();
                            StringBuilder result = new StringBuilder();
                            while(iterator.hasNext()){
                                result.append(iterator.next().getValue());
                                result.append(" ");
                                iterator.remove();
                            }
                            Toast toast = Toast.makeText(OffersAppActivity.this, "Completed offer with currency: " + result.toString(), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }


                    items.clear();
                    offset = 0;
                    adapter.notifyDataSetChanged();
                    loadSurveys();
                }

                @Override
                public void onFailure(Object errorResponse) {
                    Log.d("PriviNexWrapper", "getCompletedOffers onFailure()");
                }
            };
            com.privinex.sdk.ui.CompletedOffers.getCompletedOffers(getApplicationContext(), com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID, completedCallback);

        }
        // Request code 6 comes from the profile-creation screen; the whole chain reruns from the
        // advertising ID so profile and surveys are fetched fresh.
        if (requestCode == 6) {
            items.clear();
            offset = 0;
            ProfileLoadTask task = new ProfileLoadTask();
            task.execute(new Void[0]);
        }
        // Request code 4 comes from the browser opened for an already watched video offer; the
        // list reloads.
        if (requestCode == 4) {
            resetOffers();
        }

    }

    /**
     * First step of every reload: shows up to two survey rows, or a create-profile placeholder, at
     * the top of items, then always loads the first offer page, whether surveys succeed or fail.
     */
    private void loadSurveys() {
        progressBar.setVisibility(View.VISIBLE);
        // ArrayAdapter.clear also empties items, since the adapter holds that same list.
        if (adapter != null)
            adapter.clear();

        // params and the iterator only build the URL logged below; the real request gets
        // extraParams directly.
        Hashtable<String, String> params = new Hashtable<>();
        params.putAll(extraParams);
        Iterator<String> iter = extraParams.keySet().iterator();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").authority("privinex.com").appendPath("v1").appendPath("publisher").appendPath(com.privinex.sdk.rest.ApiClient.PUBLISHER_ID).appendPath("user-profile").appendPath(com.privinex.sdk.rest.ApiClient.PROFILE_VERSION).appendPath(com.privinex.sdk.rest.ApiClient.APP_ID).appendPath(com.privinex.sdk.rest.ApiClient.USER_ID).appendPath("surveys.json");

        while (iter.hasNext()) {
            String key = iter.next();
            uriBuilder.appendQueryParameter(key, params.get(key));
        }

        String debugURL = uriBuilder.build().toString();
        Log.e(AppHelper.firebaseProjectId, "Survey params:" + debugURL);



        com.privinex.sdk.rest.ApiClient.getInstance().getSurveys(getApplicationContext(), com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID, extraParams, new com.privinex.sdk.rest.callback.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                // A 404 means no user profile exists; the create-profile placeholder row is added
                // only when the profile enables profile surveys.
                if (statusCode == 404) {
                    Log.d(logTag, "user profile doesn't exists");
                    surveysAvailable = false;
                    profileFound = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    Survey profileSurvey = new Survey();
                    if (profileSurveysEnabled) {
                        items.add(profileSurvey);
                    }
                } else {
                    profileFound = true;
                    progressBar.setVisibility(View.INVISIBLE);
                    // The two removals below take at most the first two surveys, so with five
                    // surveys returned only two rows appear, and the response list is left with
                    // three.
                    List<Data> surveysResponse = (List<Data>) response;
                    if (surveysResponse.size() > 0) {
                        surveysAvailable = true;
                    } else {
                        // A known profile with no surveys gets a placeholder Survey row;
                        // loadMoreOffers removes it again when the first offer page arrives.
                        surveysAvailable = false;
                        Survey profileSurvey = new Survey();
                        items.add(profileSurvey);
                    }
                    if (surveysResponse.size() > 0) {
                        Data firstItem = surveysResponse.remove(0);
                        items.add(firstItem);
                    }
                    if (surveysResponse.size() > 0) {
                        Data firstItem = surveysResponse.remove(0);
                        items.add(firstItem);
                    }
                }
                // Offers load only after the survey rows are in place, so surveys always sit at
                // the top of the grid.
                loadMoreOffers();
            }

            @Override
            public void onFailure(int statusCode, Object response) {
                progressBar.setVisibility(View.INVISIBLE);
                loadMoreOffers();
            }
        });
    }

    public void loadMoreOffers() {
        // getView can call this once per drawn row near the end, so the guard drops repeat calls
        // while a page is in flight.
        if (isLoadingMore) {
            return;
        }

        isLoadingMore = true;
        progressBar.setVisibility(View.VISIBLE);

        com.privinex.sdk.rest.callback.OffersCallback callback = new com.privinex.sdk.rest.callback.OffersCallback() {

            @Override
            public void onSuccess(int statusCode, Object response, int responseSize) {
                // HTTP 204 means no more offers; it stops paging by clearing moreAvailable. Every
                // other status is treated as a page of offers.
                if (statusCode != 204) {
                    moreAvailable = true;
                    // offset grows by the page size the SDK reports, so two pages of 20 make the
                    // next request use offset 40.
                    offset = offset + responseSize;
                    // With a profile but no surveys, loadSurveys put a placeholder Survey at index
                    // 0, and it is removed here before the first page is appended; later pages
                    // find an offer there and leave it.
                    if (profileFound && !surveysAvailable) {
                        if (items != null && items.size() > 0 && items.get(0) instanceof Survey) {
                            items.remove(0);
                        }
                    }

                    // New offers are appended after any survey rows already in items.
                    items.addAll((List<Offer>) response);

                    // Only the first match is removed, and the break ends the loop right after the
                    // removal; going on iterating the list after changing it would throw
                    // ConcurrentModificationException.
                    for (Data item : items) {
                        if (item instanceof Offer) {
                            Offer convertedItem = (Offer) item;
                            if (convertedItem.getOfferId().equalsIgnoreCase(currencyOfferId)) {
                                currencyCount = convertedItem.getCurrencyCount();
                                items.remove(convertedItem);
                                break;
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // isLoadingMore is cleared on every path through both callbacks; otherwise no
                    // page could load again and every tap would be ignored.
                    isLoadingMore = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    // With nothing to show, the empty message appears and any background image is
                    // swapped for the profile's plain background color.
                    if (items.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        if (profileResponse != null && profileResponse.customization != null) {
                            mainLayout.setBackground(null);
                            mainLayout.setBackgroundColor(Color.parseColor(profileResponse.customization.offerwall_background_color));
                        }
                    } else {
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    moreAvailable = false;
                    isLoadingMore = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.d(logTag, "204 Received, Offers Complete");
                }
            }

            @Override
            public void onFailure(int statusCode, Object errorResponse) {
                Log.d(logTag, "loadMoreOffers onFailure()");
                isLoadingMore = false;
                progressBar.setVisibility(View.INVISIBLE);
                showNoConnectionDialog();
            }
        };

        Hashtable<String, String> params = new Hashtable<>();
        // advertisingId and limitAdTracking are set by ProfileLoadTask before this runs, because
        // only that chain reaches loadSurveys and then this method.
        params.put("sort_by", sortOption.value);
        if (advertisingId.length() > 0) {
            params.put("device", advertisingId);
        }
        if (limitAdTracking.length() > 0) {
            params.put("limit_tracking", limitAdTracking);
        }
        // FiltersActivity.CATEGORY_FEATURED sends featured_only=1, FiltersActivity.CATEGORY_ALL sends no category filter, and
        // any other category sends its own id.
        if (category.categoryName.equals(FiltersActivity.CATEGORY_FEATURED)) {
            params.put("featured_only", "1");
        } else if(!category.categoryName.equals(FiltersActivity.CATEGORY_ALL)) {
            params.put("category_id", category.categoryId);
        }

        // Extra params are merged last, so an extra key such as sort_by overrides the value set
        // above.
        params.putAll(extraParams);
        com.privinex.sdk.rest.ApiClient.getInstance().getOffers(getApplicationContext(), com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID, offset + "", params, callback);
    }

    /**
     * Shared reload: empties the grid, restarts paging at offset 0, and goes through loadSurveys,
     * which then loads the first offer page.
     */
    public void resetOffers() {
        items.clear();
        offset = 0;
        adapter.notifyDataSetChanged();
        loadSurveys();
    }

    /**
     * Draws two row kinds from items: Survey rows (type 0), which are real surveys or a
     * create-profile card, and everything else as offer rows (type 1).
     */
    private class OffersAdapter extends ArrayAdapter<Data> {

        public OffersAdapter(Context context, int resource, List<Data> items) {
            super(context, resource, items);
        }

        @Override
        public int getItemViewType(int position) {
            // Survey objects, including the placeholder, map to type 0 and every other item to
            // type 1; -1 is returned only when items is empty.
            if (items.size() > 0) {
                Data testItem = items.get(position);
                if (testItem instanceof Survey) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types make the grid recycle survey and offer rows separately, but survey and
            // create-profile cards share type 0, so a recycled type-0 view can be either kind.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (type == 1) {

                Data item = getItem(position);
                // Offer rows ignore convertView and inflate a new view on every bind, so no
                // listener from an earlier position can carry over.
                OfferView offerView = (OfferView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_offers_list_item, null);

                final Offer offerItem = (Offer) item;

                if (profileResponse != null && profileResponse.customization != null) {
                    offerView.setCustomColorSettings(profileResponse.customization);
                }

                offerView.setModel(offerItem);

                offerView.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isLoadingMore) {

                            Offer tappedItem = (Offer) OffersAdapter.this.getItem(position);
                            // A rewarded-video offer that was just reported watched opens its app
                            // click URL in the browser; request code 4 then reloads the list.
                            if (tappedItem != null && tappedItem.getRewardedVideo() != null && watchedOfferId != null && watchedOfferId.equalsIgnoreCase(tappedItem.getOfferId())){

                                Intent webViewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(tappedItem.getRewardedVideo().app_click_url));
                                startActivityForResult(webViewIntent, 4);
                            } else {


                                // An unwatched rewarded-video offer first fires its click URL in
                                // the background, then plays the video under request code 3. Any
                                // other offer opens its click URL in the browser under request
                                // code 2.
                                if (tappedItem != null && tappedItem.getRewardedVideo() != null && !tappedItem.is_watch) {
                                    if (tappedItem.clickURL != null) {
                                        com.privinex.sdk.rest.callback.RequestHelper.getInstance().get(tappedItem.clickURL,  new com.privinex.sdk.rest.callback.ApiCallback() {
                                            @Override
                                            public void onSuccess(int statusCode, Object response) {
                                                Log.d(logTag, "postback onSuccess()");
                                                // Only marks this activity's own result as OK for
                                                // whoever started it; the grid is not changed.
                                                setResult(Activity.RESULT_OK);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Object errorResponse) {
                                                Log.d(logTag, "postback onFailure()");
                                            }
                                        });
                                    }
                                    Intent intent = RewardedVideoPlayActivity.createIntent(OffersAppActivity.this, com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID);
                                    // The offer is handed to the video screen through this static
                                    // setter before the screen starts, not through the intent.
                                    RewardedVideoPlayActivity.setOffer(tappedItem);
                                    startActivityForResult(intent, 3);
                                } else if (tappedItem != null) {
                                    Intent webViewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(tappedItem.clickURL));
                                    startActivityForResult(webViewIntent,  2);
                                }
                            }
                        }
                    }
                });

                offerView.videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isLoadingMore) {
                            // Unlike the open button, this plays the video even if it was already
                            // watched, and the click URL is fired each time.
                            Offer tappedItem = (Offer) OffersAdapter.this.getItem(position);
                            if (tappedItem != null && tappedItem.clickURL != null) {

                                Log.d(logTag, "click url: " + tappedItem.clickURL);
                                com.privinex.sdk.rest.callback.RequestHelper.getInstance().get(tappedItem.clickURL, new com.privinex.sdk.rest.callback.ApiCallback() {
                                    @Override
                                    public void onSuccess(int statusCode, Object response) {
                                        Log.d(logTag, "postback onSuccess()");
                                        setResult(Activity.RESULT_OK);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Object errorResponse) {
                                        Log.d(logTag, "postback onFailure()");
                                    }
                                });
                            }
                            Intent intent = RewardedVideoPlayActivity.createIntent(OffersAppActivity.this, com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID);
                            RewardedVideoPlayActivity.setOffer(tappedItem);
                            startActivityForResult(intent, 3);
                        }
                    }
                });

                offerView.hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isLoadingMore) {
                            // position was captured when this row was bound; rows are rebound
                            // after the notify, so later taps use the new indices. The grid and
                            // the adapter field hold this same adapter, so later notifies reach it.
                            items.remove(position);
                            OffersAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                convertView = offerView;

            } else if (type == 0) {


                // A type-0 row shows a survey only when the last surveys response had surveys;
                // otherwise it shows the create-profile card.
                if (surveysAvailable) {
                    try {
                        SurveyView surveyView;
                        Data item = getItem(position);
                        HashMap<String, String> extraPostbackParams = new HashMap<>();
                        // A recycled type-0 view may be a create-profile card, which cannot be
                        // cast to SurveyView, so it is dropped and a new view is inflated; the tag
                        // tells the two kinds apart.
                        if (convertView != null && convertView.getTag().toString().contentEquals("ProfileView")) {
                            convertView = null;
                        }
                        if (convertView != null) {
                            surveyView = (SurveyView) convertView;
                        } else {
                            surveyView = (SurveyView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_surveys_list_item, null);
                            surveyView.setTag("SurveyView");
                        }
                        final Survey surveyItem = (Survey) item;

                        if (profileResponse != null && profileResponse.customization != null) {
                            surveyView.setCustomColorSettings(profileResponse.customization);
                        }
                        surveyView.setModel(surveyItem);
                        surveyView.openButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!isLoadingMore) {
                                    Log.d("clicked url: ", surveyItem.clickURL);
                                    Intent webViewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(surveyItem.clickURL));
                                    startActivityForResult(webViewIntent, 2);
                                }
                            }
                        });
                        convertView = surveyView;
                    } catch (ClassCastException cce) {
                        Log.d("surveyView:ClassCast ", "" + cce);
                    }
                } else {
                    try {
                        if (profileSurveysEnabled && !surveysAvailable) {
                            CreateProfileView profileView;
                            // The recycled view is reused only when it is already a create-profile
                            // card; a survey view is replaced by a fresh card.
                            if (convertView instanceof CreateProfileView) {
                                profileView = (CreateProfileView) convertView;
                            } else {
                                profileView = (CreateProfileView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_list_item_createprofile, null);
                                profileView.setTag("ProfileView");
                                if (profileResponse != null && profileResponse.customization != null) {
                                    profileView.setCustomColorSettings(profileResponse.customization);
                                }
                            }
                            // Set on every bind, because the currency offer may appear in a later
                            // page after the card was first drawn.
                            profileView.setCurrencyCount(currencyCount);
                            profileView.createButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isLoadingMore) {
                                        Intent intent = MarketResearchActivity.createIntent(OffersAppActivity.this, com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID);
                                        // This activity is finished right after the
                                        // profile-creation screen starts.
                                        intent.putExtra("is_integrated_wall", "1");
                                        startActivityForResult(intent, 6);
                                        finish();
                                    }
                                }
                            });
                            convertView = profileView;
                        }
                    } catch (ClassCastException cce) {

                        Log.d("ClassCast ", "" + cce);
                    }
                }
            }


            // position indexes items, which can start with up to two survey rows, while offset
            // counts offers only. With offset 20, drawing row 19 requests the next page, so the
            // request fires a few rows before the last offer; the last row asks too, as hidden
            // offers leave fewer rows than offset.
            if (((position == (offset - 1) || position == getCount() - 1) && moreAvailable)) {
                loadMoreOffers();
            }
            return convertView;
        }
    }

    /**
     * Runs the startup chain: the advertising ID is read on a worker thread, then on the main
     * thread the profile is fetched, whose callbacks start loadSurveys.
     */
    private class ProfileLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // doInBackground runs off the main thread, which the advertising ID client needs
            // because its lookup blocks.
            return fetchAdvertisingId((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object advertisingId) {
            // onPostExecute runs on the main thread, so the profile callbacks can touch views.
            loadProfile((String) advertisingId);
        }

        protected String fetchAdvertisingId(Void... params) {
            try {
                // Read the advertising ID and the limit-tracking flag
                AdvertisingIdClient.Info adInfo = null;
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // Both static fields are written here, and loadMoreOffers reads them later; the
                // limit flag becomes "1" when limit-ad-tracking is on and "0" otherwise.
                advertisingId = adInfo.getId();
                limitAdTracking = adInfo.isLimitAdTrackingEnabled() ? "1" : "0";
            } catch (Exception e) {
                Log.d(logTag, "Could not retrieve Google Services AdID");
                // Any failure, such as missing Play services, leaves empty strings, and
                // loadMoreOffers leaves both parameters out of the request.
                advertisingId = "";
                limitAdTracking = "";
            }
            return advertisingId;
        }

        /**
         * The id argument is not used below; the profile request is keyed only by the publisher
         * and app IDs.
         */
        protected void loadProfile(String id) {
            progressBar.setVisibility(View.VISIBLE);
            com.privinex.sdk.rest.ApiClient.getInstance().getADProfile(com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, new com.privinex.sdk.rest.callback.ApiCallback() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    profileResponse = (ADProfileResponse) response;
                    if (profileResponse != null) {
                        // The title becomes "Earn " plus the profile's currency name, for example
                        // "Earn Coins".
                        setTitle("Earn " + profileResponse.currencyName);
                        if (profileResponse.isProfileSurveys) {
                            profileSurveysEnabled = true;
                        }

                        // Surveys start loading before theming is applied; the header and
                        // background colors are set while that request is in flight.
                        loadSurveys();
                        if (profileResponse.customization != null) {
                            // The solid color shows at once, and the downloaded background image
                            // replaces it when its callback arrives.
                            mainLayout.setBackgroundColor(Color.parseColor(profileResponse.customization.offerwall_background_color));
                            com.privinex.sdk.rest.callback.RequestHelper.getInstance().getBitmap(profileResponse.customization.offerwall_background_image, new com.privinex.sdk.rest.callback.BitmapCallback() {
                                @Override
                                public void onSuccess(Bitmap response) {
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getApplicationContext().getResources(), response);
                                    mainLayout.setBackground(bitmapDrawable);
                                }
                            });
                            // Header colors are applied here as well as from onCreateOptionsMenu,
                            // since either may happen first.
                            applyHeaderColors();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Object errorResponse) {
                    Log.d(logTag, "Failed fetchProfile");
                    // When the profile fails, the list still loads with default styling and
                    // profile surveys stay off.
                    loadSurveys();
                }
            });
        }
    }

    /**
     * Fetches completed offers only to show their toasts; unlike the request-code 2 and 5 handlers
     * it does not reload the list.
     */
    private void showCompletedOffers() {
        com.privinex.sdk.callback.CompletedOffersCallback completedCallback = new com.privinex.sdk.callback.CompletedOffersCallback() {
            @Override
            public void onSuccess(ArrayList<Map<String, String>> response) {
                if (response != null) {
                    for (Map<String, String> entry : response) {
                        Iterator<Map.Entry<String, String>> iterator = entry.entrySet().iterator();
                        StringBuilder result = new StringBuilder();
                        while(iterator.hasNext()){
                            result.append(iterator.next().getValue());
                            result.append(" ");
                            iterator.remove();
                        }
                        Toast toast = Toast.makeText(OffersAppActivity.this, "Completed offer with currency: " + result.toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }

            @Override
            public void onFailure(Object errorResponse) {
                Log.d("PriviNexWrapper", "getCompletedOffers onFailure()");
            }
        };
        com.privinex.sdk.ui.CompletedOffers.getCompletedOffers(getApplicationContext(), com.privinex.sdk.rest.ApiClient.PUBLISHER_ID, com.privinex.sdk.rest.ApiClient.APP_ID, com.privinex.sdk.rest.ApiClient.USER_ID, completedCallback);
    }

    /**
     * Callers must make sure profileResponse and its customization are non-null; applyHeaderColors
     * checks both before calling.
     */
    private void tintMenuIcons(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate keeps the tint on this menu's drawable rather than every drawable that
                // shares its state.
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor(profileResponse.customization.header_menu_icon_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Does nothing until both the profile customization and the toolbar colors are available;
     * icons are tinted only if the menu has been built.
     */
    private void applyHeaderColors() {
        if (profileResponse != null && profileResponse.customization != null) {
            toolbar.setBackgroundColor(Color.parseColor(profileResponse.customization.headerBgColor));
            toolbar.setTitleTextColor(Color.parseColor(profileResponse.customization.headerTextColor));
            if (optionsMenu != null)
                tintMenuIcons(optionsMenu);
        }
    }
}

/*
 * Robolectric tests that drive the offer wall activity against the local OfferWallServer, reading
 * the wall only through its grid adapter, its progress bar, the activities it starts for a result
 * and the toasts it shows. setUp starts Host, resets the server and clears both the
 * market-research answers and the wall's static sort and category, so every test opens the same
 * first page. Drawing a row with row() is how the tests make the wall page, and openWall holds
 * back background tasks during setup so the profile request runs after the first frame. Server
 * state changes only through a re-seeded JSON file or a posted profile.
 */
package com.telrevo.earn.money;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privinex.sdk.rest.ApiClient;
import com.privinex.sdk.rest.model.Data;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.ui.AnswersListActivity;
import com.privinex.sdk.ui.CreateProfileView;
import com.privinex.sdk.ui.FiltersActivity;
import com.privinex.sdk.ui.MarketResearchActivity;
import com.privinex.sdk.ui.OfferView;
import com.privinex.sdk.ui.RewardedVideoPlayActivity;
import com.privinex.sdk.ui.SurveyView;
import com.telrevo.earn.money.ui.offers.OffersAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import localserver.OfferWallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer wall and market research, with the wall's paging and hidden rows. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    /** The wall keeps its rows in a static list: replies still on their way land before the next test. */
    @After
    public void drain() {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        // Host starts before the server reset so that the reset also drops server state, such as
        // posted profiles and recorded clicks, left behind by an earlier test.
        Host.start();
        OfferWallServer.reset();
        // -1 means no income or occupation is chosen, so market research starts unanswered;
        // answerQuestions relies on this when it asserts the continue button is disabled.
        ApiClient.getProfile().preTaxIndex = -1;
        ApiClient.getProfile().occupationIndex = -1;
        // The wall keeps the chosen sort and category in static fields, across instances.
        for (String name : new String[]{"sortOption", "category"}) {
            // getDeclaredField and setAccessible reach the private statics; passing null as the
            // instance in set() is how a static field is written.
            Field field = OffersAppActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void offerWallRowVerifiesThenShowsProfileRowAndFirstPage() {
        MainNavigationActivity main = Screens.launch();
        // Screens.opens returns the intent started by the named row on the main screen, without
        // starting the wall itself.
        Intent open = Screens.opens(main, "adscend_custom");
        assertEquals(OffersAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("reward-local-user", open.getStringExtra("sub_id1"));
        // optional_params must carry the key the backend issued for the amVerify call, which keyOf
        // finds in the user's offerwallKeys.
        assertTrue(open.getStringExtra("optional_params").contains(keyOf("amVerify")));
        Intent kiwi = Screens.opens(main, "kiwi");
        assertEquals(OffersAppActivity.class.getName(), kiwi.getComponent().getClassName());
        // Opening the kiwi row must also leave an fyVerify key on the user's record.
        assertNotNull(keyOf("fyVerify"));

        OffersAppActivity wall = openWall(open);
        assertEquals("Earn Coins", wall.getTitle().toString());
        // The first page has 20 offers; 115518 is dropped, leaving 19, and the create-profile row
        // in front brings the count back to 20.
        assertEquals(20, grid(wall).getCount());
        // No market-research profile yet: the create-profile row, paying what offer 115518 pays;
        // that offer itself is left out of the grid.
        assertEquals("+100", ((CreateProfileView) row(wall, 0)).createButton.getText().toString());
        OfferView first = (OfferView) row(wall, 1);
        assertEquals("Play Word Hunt for 3 days", Screens.text(first, R.id.adscend_offer_name));
        assertEquals("+30", first.openButton.getText().toString());
        // Starts at 1 because position 0 holds the create-profile row, not an Offer.
        for (int i = 1; i < 20; i++) {
            assertFalse("115518".equals(((Offer) item(wall, i)).getOfferId()));
        }
    }

    @Test
    public void nextPageLoadsFromTheOffsetAndNoContentEndsPaging() {
        OffersAppActivity wall = openWall(wallIntent());
        assertEquals(20, grid(wall).getCount());
        row(wall, 19); // drawing the last row asks for the page from offset 20
        // The second page adds 5 offers, so 20 rows become 25.
        assertTrue(Host.settle(() -> grid(wall).getCount() == 25));
        Set<String> ids = new HashSet<>();
        for (int i = 1; i < 25; i++) {
            ids.add(((Offer) item(wall, i)).getOfferId());
        }
        // Positions 1 to 24 give 24 distinct ids, so the new page repeats no offer already shown.
        assertEquals(24, ids.size());
        assertEquals("Register at Travel Finder", ((Offer) item(wall, 24)).name);

        row(wall, 24); // offset 25: the server answers 204
        // Waiting for the progress bar to hide shows that the 204 reply was handled; the extra
        // settle lets any late reply land before the count is checked.
        assertTrue(Host.settle(() -> !loading(wall)));
        Host.settle();
        assertEquals(25, grid(wall).getCount());
        assertNull(ShadowDialog.getLatestDialog()); // 204 is no failure
        // Drawing the last row again leaves the progress bar hidden, so paging stopped for good
        // after the 204.
        row(wall, 24);
        assertFalse(loading(wall)); // and no more pages are asked for
    }

    @Test
    public void hiddenOffersStayOutOfTheGridAndTheLastRowLoadsTheNextPage() {
        OffersAppActivity wall = openWall(wallIntent());
        ((OfferView) row(wall, 1)).hideButton.performClick();
        assertEquals(19, grid(wall).getCount());
        assertEquals("Order at Pizza Corner", Screens.text(row(wall, 1), R.id.adscend_offer_name));
        for (int i = 1; i < 19; i++) {
            assertFalse("200008".equals(((Offer) item(wall, i)).getOfferId()));
        }
        ((OfferView) row(wall, 1)).hideButton.performClick();
        row(wall, 17); // the last of 18 rows
        assertTrue(Host.settle(() -> grid(wall).getCount() == 23 && !loading(wall)));
    }

    @Test
    public void hiddenOfferThenFilterShowsTheFilteredOffers() {
        OffersAppActivity wall = openWall(wallIntent());
        ((OfferView) row(wall, 1)).hideButton.performClick();
        // Filtering after a hide must rebuild the rows from the filtered offers; applyFilters
        // waits for exactly 7 rows.
        applyFilters(wall);
        assertRowsShowTheirOffers(wall);
        GridView grid = wall.findViewById(R.id.activity_offers_collectionview);
        // Scrolling to the end must not page in extra rows or leave any drawn row showing a stale
        // offer.
        grid.setSelection(grid.getCount() - 1); // scrolls to the end
        Host.settle();
        assertEquals(7, grid.getCount());
        assertRowsShowTheirOffers(wall);
    }

    @Test
    public void filtersResultReordersAndFiltersTheOffers() {
        OffersAppActivity wall = openWall(wallIntent());
        applyFilters(wall);

        // Featured offers only, highest payout first (offer 115518 left out as always).
        String[] expected = {"200004", "200012", "200020", "200008", "200016", "300001"};
        // Position 0 is the create-profile row, so these 6 offers plus that row make the 7 rows
        // applyFilters waits for.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((Offer) item(wall, i + 1)).getOfferId());
        }
    }

    @Test
    public void wallOpensWhenTheProfileComesBeforeTheMenu() {
        // Only create() runs at first, so the profile reply and the first page arrive before
        // start/resume create the toolbar menu.
        ActivityController<OffersAppActivity> controller = Robolectric.buildActivity(OffersAppActivity.class, wallIntent()).create();
        OffersAppActivity wall = controller.get();
        assertTrue(Host.settle(() -> grid(wall).getCount() == 20 && !loading(wall)));
        controller.start().resume().visible();
        Screens.idle();
        // The sort icon must be tinted even though the menu was built after the data arrived.
        Drawable icon = ((Toolbar) wall.findViewById(R.id.activity_offers_toolbar)).getMenu().findItem(R.id.action_sort).getIcon();
        assertNotNull(icon.getColorFilter()); // tinted once the menu is there
    }

    @Test
    public void videoOfferReturnsTheWatchedOfferAndThenOpensItsLink() throws Exception {
        OffersAppActivity wall = openWall(wallIntent());
        // Row 3 is the video offer 300001, which shows a video button; its video_url answers 200
        // on the local server.
        OfferView video = (OfferView) row(wall, 3);
        assertEquals("300001", ((Offer) item(wall, 3)).getOfferId());
        assertEquals(View.VISIBLE, video.videoButton.getVisibility());
        assertEquals(200, status(((Offer) item(wall, 3)).getRewardedVideo().video_url));
        video.videoButton.performClick();
        ShadowActivity.IntentForResult play = shadowOf(wall).getNextStartedActivityForResult();
        // Request code 3 is the player; the wall stays open to receive its result, and the server
        // records a click postback.
        assertEquals(3, play.requestCode);
        assertFalse(wall.isFinishing()); // the wall waits for the player's result
        assertTrue(Host.settle(() -> !OfferWallServer.getClicks().isEmpty())); // the click postback

        RewardedVideoPlayActivity player = Robolectric.buildActivity(RewardedVideoPlayActivity.class, play.intent).setup().get();
        VideoView videoView = player.findViewById(R.id.adscend_rewarded_video_view);
        // Calling the completion listener directly stands in for the video reaching its end, which
        // makes the player set a result carrying the watched OfferId.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        Intent watched = shadowOf(player).getResultIntent();
        assertEquals("300001", watched.getStringExtra("OfferId"));
        // The framework does not return results between Robolectric activities, so the player's
        // result is handed to the wall by hand.
        shadowOf(wall).receiveResult(play.intent, Activity.RESULT_OK, watched);
        // The toast names the offer's payout, here 10 Coins.
        assertTrue(Host.settle(() -> "Completed offer with currency: 10 Coins ".equals(ShadowToast.getTextOfLatestToast())));

        OfferView again = (OfferView) row(wall, 3);
        // Once the video is watched its button is gone, and the open button launches app_click_url
        // with request code 4.
        assertEquals(View.GONE, again.videoButton.getVisibility());
        again.openButton.performClick();
        ShadowActivity.IntentForResult link = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(4, link.requestCode);
        assertEquals(((Offer) item(wall, 3)).getRewardedVideo().app_click_url, link.intent.getDataString());
    }

    @Test
    public void backFromAnOfferClickToastsTheCompletedOffer() throws Exception {
        OffersAppActivity wall = openWall(wallIntent());
        ((OfferView) row(wall, 1)).openButton.performClick();
        ShadowActivity.IntentForResult browse = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(2, browse.requestCode);
        assertFalse(wall.isFinishing());
        assertEquals(Intent.ACTION_VIEW, browse.intent.getAction());
        assertEquals(200, status(browse.intent.getDataString())); // the browser opens the click URL

        // Even a cancelled return counts as coming back from the offer: it toasts the 30 Coins
        // shown as +30 on row 1, then reloads the first page.
        shadowOf(wall).receiveResult(browse.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Host.settle(() -> "Completed offer with currency: 30 Coins ".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.settle(() -> grid(wall).getCount() == 20 && !loading(wall))); // and the list reloads
    }

    @Test
    public void createProfileRowRunsMarketResearchAndSurveysAppear() {
        OffersAppActivity wall = openWall(wallIntent());
        ((CreateProfileView) row(wall, 0)).createButton.performClick();
        ShadowActivity.IntentForResult research = shadowOf(wall).getNextStartedActivityForResult();
        // Request code 6 is market research, started from the create-profile row.
        assertEquals(6, research.requestCode);
        ActivityController<MarketResearchActivity> controller = Robolectric.buildActivity(MarketResearchActivity.class, research.intent);
        // Setting the calling activity lets market research see the wall as its caller; without
        // it, it would not reopen the wall.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(wall, OffersAppActivity.class));
        MarketResearchActivity market = controller.setup().get();
        answerQuestions(market);

        // The integrated wall closed itself; market research opens it again, now with surveys.
        Intent back = shadowOf(market).getNextStartedActivity();
        assertEquals(OffersAppActivity.class.getName(), back.getComponent().getClassName());
        OffersAppActivity reopened = openWall(back);
        // With a profile on file the two surveys head the grid, followed by offers from position
        // 2; a survey opens with request code 2, as an offer does.
        assertTrue(row(reopened, 0) instanceof SurveyView);
        assertEquals("Shopping habits", ((Survey) item(reopened, 0)).name);
        assertEquals("Mobile games", ((Survey) item(reopened, 1)).name);
        assertTrue(item(reopened, 2) instanceof Offer);
        ((SurveyView) row(reopened, 0)).openButton.performClick();
        assertEquals(2, shadowOf(reopened).getNextStartedActivityForResult().requestCode);
        assertFalse(reopened.isFinishing());
    }

    /** With a profile and no surveys the grid holds offers only; the last row's next page keeps the first offer. */
    @Test
    public void profileWithoutSurveysKeepsEveryOfferOnTheNextPage() throws Exception {
        // Re-seeds the server without surveys and posts a profile, so the wall shows neither
        // survey rows nor the create-profile row.
        serveProfileWithoutSurveys();
        OffersAppActivity wall = openWall(wallIntent());
        assertEquals(19, grid(wall).getCount()); // 20 offers less the currency offer
        assertEquals("Play Word Hunt for 3 days", ((Offer) item(wall, 0)).name);

        // With 19 rows the last is position 18; drawing it asks for offset 20, and 5 more offers
        // make 24, with position 0 unchanged.
        row(wall, 18); // the last row; with offset 20 there is no row 19
        assertTrue(Host.settle(() -> grid(wall).getCount() > 19 && !loading(wall)));
        assertEquals(24, grid(wall).getCount());
        assertEquals("Play Word Hunt for 3 days", ((Offer) item(wall, 0)).name);
    }

    /** Back from an offer, a reload that finds no surveys any more shows no survey row. */
    @Test
    public void reloadThatFindsNoSurveysShowsNoSurveyRow() throws Exception {
        // Under the default seed a posted profile makes the surveys appear, so position 0 is a
        // survey and row 2 is the first offer.
        postProfile();
        OffersAppActivity wall = openWall(wallIntent());
        assertTrue(item(wall, 0) instanceof Survey);
        ((OfferView) row(wall, 2)).openButton.performClick();
        ShadowActivity.IntentForResult browse = shadowOf(wall).getNextStartedActivityForResult();

        int before = grid(wall).getCount();
        // The seed is changed before the wall gets its result, so the reload triggered by the
        // return finds no surveys.
        serveProfileWithoutSurveys();
        shadowOf(wall).receiveResult(browse.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Host.settle(() -> grid(wall).getCount() != before && !loading(wall)));

        // The reload shows 19 offers and no survey row at position 0.
        assertEquals(19, grid(wall).getCount());
        assertTrue(item(wall, 0) instanceof Offer);
    }

    @Test
    public void marketRowOpensMarketResearchWhichUploadsTheProfile() throws Exception {
        Intent open = Screens.opens(Screens.launch(), "adscend_market");
        assertNotNull(keyOf("fyVerify"));
        assertEquals(MarketResearchActivity.class.getName(), open.getComponent().getClassName());
        // optional_params is JSON whose SUB_ID_2 and SUB_ID_3 both carry the fyVerify key.
        Map<?, ?> subIds = new Gson().fromJson(open.getStringExtra("optional_params"), Map.class);
        assertEquals(keyOf("fyVerify"), subIds.get(MarketResearchActivity.SUB_ID_2));
        assertEquals(keyOf("fyVerify"), subIds.get(MarketResearchActivity.SUB_ID_3));
        // The server's surveys URL for this user answers 404 until a profile is uploaded and 200
        // afterwards, which is how the upload is checked.
        String surveys = System.getProperty("offerwall.url") + "v1/publisher/" + open.getStringExtra("pub_Id")
                + "/user-profile/4/" + open.getStringExtra("adwall_Id") + "/local-user/surveys.json";
        assertEquals(404, status(surveys));

        MarketResearchActivity market = Robolectric.buildActivity(MarketResearchActivity.class, open).setup().get();
        Screens.idle();
        assertEquals("Question 1", Screens.text(market.getWindow().getDecorView(), R.id.adscend_fragment_pretax_income_questionno));
        assertEquals("What is your yearly household income before taxes?",
                Screens.text(market.getWindow().getDecorView(), R.id.adscend_fragment_pretax_income_question));
        answerQuestions(market);
        assertEquals(Activity.RESULT_OK, shadowOf(market).getResultCode());
        assertEquals(200, status(surveys));
    }

    // ----- helpers

    /** The wall's server without surveys, and the user's market-research profile on file there. */
    private static void serveProfileWithoutSurveys() throws Exception {
        // Reads the default seed and replaces its surveys with an empty array.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/offerwall.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.add("surveys", new JsonArray());
        File file = File.createTempFile("offerwall", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The offerwall.seed property points the reset at the temp file; it is cleared in finally
        // so that later resets use the default seed even if this reset throws.
        System.setProperty("offerwall.seed", file.getPath());
        try {
            OfferWallServer.reset();
        } finally {
            System.clearProperty("offerwall.seed");
        }
        // The profile is posted after the reset, which would otherwise drop it.
        postProfile();
    }

    /** Uploads the user's market-research profile, as the last market-research answer does. */
    private static void postProfile() throws Exception {
        // Uses the same pub-1, wall-1 and reward-local-user as wallIntent, so the profile belongs
        // to the wall the tests open; 201 confirms the server stored it.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("offerwall.url")
                + "v1/publisher/pub-1/user-profile/4/wall-1/reward-local-user/profile.json").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        assertEquals(201, connection.getResponseCode());
        connection.disconnect();
    }

    /** Chooses the second sort (payout) and the featured category, and waits for the filtered offers. */
    private static void applyFilters(OffersAppActivity wall) {
        // The sort menu item starts FiltersActivity for a result; child 1 of each radio group is
        // the payout sort and the featured category.
        shadowOf(wall).clickMenuItem(R.id.action_sort);
        ShadowActivity.IntentForResult asked = shadowOf(wall).getNextStartedActivityForResult();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, asked.intent).setup().get();
        ((android.widget.RadioGroup) filters.findViewById(R.id.adscend_filters_sort_group)).getChildAt(1).performClick();
        ((android.widget.RadioGroup) filters.findViewById(R.id.adscend_filters_category_group)).getChildAt(1).performClick();
        filters.findViewById(R.id.adscend_filters_apply_btn).performClick();
        assertTrue(filters.isFinishing());
        // The filters' result code and intent are handed back to the wall by hand, as with every
        // result in these tests.
        shadowOf(wall).receiveResult(asked.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        assertTrue(Host.settle(() -> grid(wall).getCount() == 7 && !loading(wall)));
    }

    /** Each offer row the grid shows names the offer at its position. */
    private static void assertRowsShowTheirOffers(OffersAppActivity wall) {
        GridView grid = wall.findViewById(R.id.activity_offers_collectionview);
        // At least one child is required, or the loop would check nothing.
        assertTrue(grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i of the grid shows adapter position firstVisible + i; rows that are not
            // offers are skipped.
            Data shown = item(wall, grid.getFirstVisiblePosition() + i);
            if (shown instanceof Offer) {
                assertEquals(((Offer) shown).name, Screens.text(grid.getChildAt(i), R.id.adscend_offer_name));
            }
        }
    }

    /** Income "$50,000 to $74,999", occupation "Student"; ends when the profile is uploaded. */
    private static void answerQuestions(MarketResearchActivity market) {
        Screens.idle();
        Button next = market.findViewById(R.id.adscend_fragment_pretax_income_continuebtn);
        assertFalse(next.isEnabled()); // no answer yet
        // Answer index 3 is the income shown in the assertion below; occupation also takes index
        // 3.
        choose(market, R.id.adscend_fragment_pretax_income_answerbtn, 3);
        assertEquals("$50,000 to $74,999", Screens.text(market.getWindow().getDecorView(), R.id.adscend_fragment_pretax_income_answerbtn));
        next.performClick();
        Screens.idle();
        assertEquals("Question 2", Screens.text(market.getWindow().getDecorView(), R.id.adscend_fragment_primary_occupation_questionno));
        choose(market, R.id.adscend_fragment_primary_occupation_answerbtn, 3);
        market.findViewById(R.id.adscend_fragment_primary_occupation_continuebtn).performClick();
        // Market research finishes only after the profile upload completes, so the tests wait for
        // isFinishing.
        assertTrue(Host.settle(market::isFinishing));
    }

    private static void choose(MarketResearchActivity market, int answerButton, int answer) {
        // The answer button starts AnswersListActivity for a result; the list item is clicked
        // there and its result is passed back to market research.
        market.findViewById(answerButton).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(market).getNextStartedActivityForResult();
        AnswersListActivity list = Robolectric.buildActivity(AnswersListActivity.class, ask.intent).setup().get();
        ListView answers = list.findViewById(R.id.adscend_answers_list);
        shadowOf(answers).performItemClick(answer);
        shadowOf(market).receiveResult(ask.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** The key the backend handed out for the given verify call. */
    @SuppressWarnings("unchecked")
    private static String keyOf(String call) {
        // offerwallKeys maps each issued key to a map whose "wall" entry names the verify call;
        // the first key whose call matches is returned, or null if none does.
        Map<String, Object> keys = (Map<String, Object>) Screens.user("offerwallKeys");
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            if (call.equals(((Map<String, Object>) key.getValue()).get("wall"))) {
                return key.getKey();
            }
        }
        return null;
    }

    static Intent wallIntent() {
        // Fixed publisher, wall and user ids with no extra params; postProfile posts to the same
        // ids.
        return OffersAppActivity.createIntentWithParams(RuntimeEnvironment.getApplication(), "pub-1", "wall-1",
                "reward-local-user", new Hashtable<>());
    }

    /** Opens the wall and waits for its first page. */
    static OffersAppActivity openWall(Intent intent) {
        // As on a device, the wall's first frame (and its menu) comes before the profile request,
        // which the local server would otherwise answer during setup.
        PausedExecutorService background = new PausedExecutorService();
        // Background tasks started during setup wait in the paused executor; the override is
        // removed before runAll so later tasks use the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        OffersAppActivity wall = Robolectric.buildActivity(OffersAppActivity.class, intent).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        // The first page counts as loaded once the grid has rows and the progress bar is hidden.
        assertTrue(Host.settle(() -> grid(wall).getCount() > 0 && !loading(wall)));
        return wall;
    }

    private static ListAdapter grid(OffersAppActivity wall) {
        // Counts come from the adapter, so they include the create-profile and survey rows, not
        // only offers.
        return ((GridView) wall.findViewById(R.id.activity_offers_collectionview)).getAdapter();
    }

    private static boolean loading(OffersAppActivity wall) {
        return wall.findViewById(R.id.activity_offers_progressbar).getVisibility() == View.VISIBLE;
    }

    private static Data item(OffersAppActivity wall, int position) {
        return (Data) grid(wall).getItem(position);
    }

    /** Draws the grid's row, as scrolling to it does. */
    private static View row(OffersAppActivity wall, int position) {
        GridView grid = wall.findViewById(R.id.activity_offers_collectionview);
        // A null convertView makes the adapter build a fresh row on every call; drawing the last
        // position is what makes the wall ask for the next page.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only the response code matters; the connection is closed in finally even if reading
            // it throws.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}

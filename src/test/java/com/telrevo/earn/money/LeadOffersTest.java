/*
 * Launches the main screen and waits until both served feeds are stored in the preferences
 * "leadOffers" and "adgOffers". The end-of-colour-game dialog then lists every stored offer, and
 * tapping a row registers a click in the user record's "clicks" map. That map is keyed by click
 * id, and the tests read the key back to rebuild the exact redirect address the app opened.
 */
package com.telrevo.earn.money;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevo.earn.money.ui.bonus.DailyLoginBonusFragment;
import com.telrevo.earn.money.ui.offers.OffersDetailFragment;
import com.telrevo.earn.money.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lead offers (from the served feeds) and the "ADG" branch of the offer detail, reached from an AdGate offer. */
@RunWith(RobolectricTestRunner.class)
public class LeadOffersTest {
    /**
     * Longer than 29 characters, so it checks the cut the lead redirect applies in param4.
     */
    private static final String NAME = "Budget Planner: Track Spending And Save Every Month";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The main screen once the app has stored the served lead and AdGate offers. */
    private static MainNavigationActivity launch() {
        MainNavigationActivity main = Screens.launch();
        // Both feeds are answered asynchronously. An empty preference means that feed's reply has
        // not been stored yet.
        assertTrue(Host.settle(() -> !PrefsHelper.getString(main, "leadOffers", "").isEmpty()
                && !PrefsHelper.getString(main, "adgOffers", "").isEmpty()));
        return main;
    }

    /** The end of a colour game lists every stored offer over the screen; taps the one titled so. */
    private static Intent tapListedOffer(MainNavigationActivity main, String title) {
        // Finishing the game shows a dialog, and its positive button replaces the content with the
        // offer list.
        main.onColorGameCompleted();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = Screens.list(Screens.content(main));
        // The order matters to other tests: Budget Planner is at position 0 and Word Quest at
        // position 1.
        assertEquals(Arrays.asList("Budget Planner", "Word Quest", "Puzzle Game", "Recipe Box"),
                Screens.rowTexts(list, R.id.textView6));
        // Clears earlier intents so awaitStarted returns the one this tap starts.
        Screens.dropStarted();
        Screens.clickRow(list, R.id.textView6, title);
        return Screens.awaitStarted();
    }

    /** The one click the offer registered: its id and its record. */
    @SuppressWarnings("unchecked")
    private static Map.Entry<String, Map<String, Object>> onlyClick() {
        Map<String, Map<String, Object>> clicks = (Map<String, Map<String, Object>>) Screens.user("clicks");
        // Exactly one entry shows the tap registered the offer once.
        assertEquals(1, clicks.size());
        return clicks.entrySet().iterator().next();
    }

    /** The Bonus tab shows one stored offer beside its rows, and the rows still take touches on the screen. */
    @Test
    public void bonusTabShowsOneStoredOfferAndItsRowsTakeTouches() {
        MainNavigationActivity main = launch();
        Screens.tab(main, R.id.navigation_home);
        Fragment lead = main.getSupportFragmentManager().findFragmentByTag("LeadOffersFragment");
        // The Bonus tab's list holds one item even though two lead offers are stored.
        assertEquals(1, Screens.list(lead).getAdapter().getItemCount());

        // Touches the row by its position on the screen rather than by performClick. This proves
        // the offer shown beside the rows does not swallow touches.
        Screens.touchOnScreen(main, "Daily Check-in");

        assertTrue(Screens.content(main) instanceof DailyLoginBonusFragment);
    }

    /** The lead offer is registered, then its redirect opens with the click id in the encoded sid. */
    @Test
    public void leadOfferIsRegisteredAndOpensItsRedirect() throws Exception {
        MainNavigationActivity main = launch();
        String adId = PrefsHelper.getString(main, "ad_id", "");

        Intent opened = tapListedOffer(main, "Budget Planner");

        Map.Entry<String, Map<String, Object>> entry = onlyClick();
        Map<String, Object> click = entry.getValue();
        assertEquals("registerLeadOffer", click.get("function"));
        // Campaign id 1201 from the feed appears again in the redirect path and as param2.
        assertEquals(1201L, ((Number) click.get("campaignId")).longValue());
        assertEquals(NAME, click.get("offerName"));
        assertEquals(adId, click.get("adId"));
        // The sid is built from param1 (the user id), param2 (the campaign id), param3 (the click
        // id) and param4 (the first 29 characters of the name, "Budget Planner: Track Spendin").
        // The whole string is then UTF-8 URL-encoded, so "=" becomes %3D, "&" becomes %26, ":"
        // becomes %3A and a space becomes "+".
        String sid = URLEncoder.encode("param1=local-user&param2=1201&param3=" + entry.getKey()
                + "&param4=" + NAME.substring(0, 29), "utf-8");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // dev_mnf and dev_mod take the device's Build values, so the expected string is built from
        // them rather than fixed.
        assertEquals("https://lead.example/go/1201?devad_id=" + adId + "&gid=local-user&gid_category=40"
                + "&package=com.telrevo.earn.money&dev_mnf=" + Build.MANUFACTURER + "&dev_mod=" + Build.MODEL
                + "&sid=" + sid, opened.getDataString());
    }

    /** An AdGate offer opens the detail; its button registers it (registerAdOffer) and opens the ADG url. */
    @Test
    public void adgateOfferIsRegisteredFromItsDetailAndOpensWithTheClickId() {
        MainNavigationActivity main = launch();
        String adId = PrefsHelper.getString(main, "ad_id", "");

        tapListedOffer(main, "Puzzle Game");
        Fragment detail = Screens.content(main);
        assertTrue(detail instanceof OffersDetailFragment);
        assertEquals("1200", Screens.text(detail.getView(), R.id.textView2));
        detail.getView().findViewById(R.id.button2).performClick();
        Intent opened = Screens.awaitStarted();

        Map.Entry<String, Map<String, Object>> entry = onlyClick();
        Map<String, Object> click = entry.getValue();
        assertEquals("registerAdOffer", click.get("function"));
        assertEquals(4321L, ((Number) click.get("campaignId")).longValue());
        assertEquals("Puzzle Game", click.get("offerName"));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // s3 is the registered click id and s4 is the device ad id; s5 marks the branch as ADG.
        assertEquals("https://adg.example/click?c=4321&s1=local-user&s2=4321&s4=" + adId + "&s5=ADG&s3=" + entry.getKey(),
                opened.getDataString());
    }

    /** Shown again after another screen, the AdGate detail opens the same link, each parameter once. */
    @Test
    public void adgateDetailShownAgainOpensTheSameLink() {
        MainNavigationActivity main = launch();
        String adId = PrefsHelper.getString(main, "ad_id", "");
        tapListedOffer(main, "Puzzle Game");
        // Showing another screen and popping back recreates the detail's view. The link must then
        // still carry each parameter once rather than appending them again.
        Screens.drawer(main, R.id.nav_gallery);
        main.getSupportFragmentManager().popBackStackImmediate();

        Screens.content(main).getView().findViewById(R.id.button2).performClick();
        Intent opened = Screens.awaitStarted();

        assertEquals("https://adg.example/click?c=4321&s1=local-user&s2=4321&s4=" + adId + "&s5=ADG&s3=" + onlyClick().getKey(),
                opened.getDataString());
    }

    /** A lead row that showed an offer without a banner shows the banner of the offer bound to it next. */
    @Test
    @SuppressWarnings("unchecked")
    public void reusedLeadRowShowsTheBannerOfItsNewOffer() {
        MainNavigationActivity main = launch();
        main.onColorGameCompleted();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = Screens.list(Screens.content(main));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creates a single row by hand and binds it twice, as RecyclerView does when it recycles a
        // row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));

        adapter.bindViewHolder(row, 1); // Word Quest: no banner
        assertEquals(View.GONE, row.itemView.findViewById(R.id.imageView3).getVisibility());
        adapter.bindViewHolder(row, 0); // Budget Planner: a 640x320 banner
        // Binding must set the banner visible again. A row that kept GONE from Word Quest would
        // hide Budget Planner's banner.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.imageView3).getVisibility());
    }

    /** A feed without offers (the geo answer) or a failed one (no such path) leaves the stored offers. */
    @Test
    public void emptyOrFailedFeedKeepsTheStoredOffers() {
        String backend = System.getProperty("backend.url");
        // The backend's "json" path answers with no offers, and "nofeed" does not exist, so the
        // request fails.
        System.setProperty("lead.url", backend + "json");
        System.setProperty("adgate.url", backend + "nofeed");
        // Seeded before launch, so the test can prove neither feed overwrites or clears them.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "leadOffers", "[{\"campaign_id\":1}]");
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "adgOffers", "[{\"id\":2}]");

        MainNavigationActivity main = Screens.launch();
        // There is no condition to wait for, since nothing should change; settle simply gives both
        // replies time to arrive.
        Host.settle();

        assertEquals("[{\"campaign_id\":1}]", PrefsHelper.getString(main, "leadOffers", ""));
        assertEquals("[{\"id\":2}]", PrefsHelper.getString(main, "adgOffers", ""));
    }
}

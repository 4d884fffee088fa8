/*
 * Robolectric tests of the main screen's offers list and its detail screen, arranged by writing
 * LocalStore entries before Screens.launch. openOffer taps a row by its name, checks the detail's
 * title and credits, then presses its button and returns the VIEW intent started. Other tests
 * check the list's order, what a row of an unknown kind does, the tracking URL's placeholders, how
 * many database listeners the list holds, and the check-in row re-enabling itself on a timer.
 * listListeners reads LocalStore's private registrations by reflection.
 */
package com.telrevo.earn.money;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.LocalStore;
import com.google.gson.Gson;
import com.telrevo.earn.money.ui.offers.OffersDetailFragment;
import com.telrevo.earn.money.ui.offers.OffersListFragment;
import com.telrevo.earn.money.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer detail (the ADG offer is in LeadOffersTest) and the rules of the offers list and the tracking URL. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Opens the offer row's detail screen and presses its button; returns the page it opened. */
    private static Intent openOffer(MainNavigationActivity main, String name, String title, String credits) {
        Screens.touchRow(Screens.list(Screens.content(main)), R.id.txtname, name);
        Fragment detail = Screens.content(main);
        assertTrue(detail instanceof OffersDetailFragment);
        assertEquals(title, Screens.text(detail.getView(), R.id.textView));
        assertEquals(credits, Screens.text(detail.getView(), R.id.textView2));
        // Intents started earlier are dropped so that awaitStarted returns the one from this
        // button.
        Screens.dropStarted();
        detail.getView().findViewById(R.id.button2).performClick();
        Intent opened = Screens.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened;
    }

    @Test
    public void offerButtonOpensTrackingUrlWithUserAndAdvertisingId() {
        MainNavigationActivity main = Screens.launch();
        String adId = PrefsHelper.getString(main, "ad_id", "");

        Intent opened = openOffer(main, "Survey App", "Survey App", "300");

        // The tracking URL gets local-user and the advertising id stored under ad_id in prefs.
        assertEquals("https://track.example/click?offer=1001&user=local-user&adid=" + adId, opened.getDataString());
    }

    /** A row of a kind this version has no screen for only says so. */
    @Test
    public void rowOfUnknownKindOnlySaysItIsNotAvailable() {
        // Set before launch so the list is built with plainShopping as an ADG row.
        LocalStore.set("production/offerwall/plainShopping/isSdk", "ADG");
        MainNavigationActivity main = Screens.launch();
        Screens.dropStarted();

        Screens.touchRow(Screens.list(Screens.content(main)), R.id.txtname, "Shopping Cashback");

        assertEquals("Not available in this version", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.content(main) instanceof OffersListFragment);
        // Nothing is started and no click record is written for the user.
        assertNull(Screens.started());
        assertNull(LocalStore.get("production/users/data/local-user/clicks"));
    }

    /** Rows follow the numeric tab (10 after 9), leave out the leadbolt entry and inactive offers. */
    @Test
    public void offerRowsAreInTabOrderWithoutLeadboltOrInactiveOffers() {
        MainNavigationActivity main = Screens.launch();

        // Names are compared in display order; leadbolt and inactive offers must be absent.
        assertEquals(Arrays.asList("Daily Check-in", "Lucky Wheel", "Color Game", "Emoji Game", "2048",
                "Invite Friends", "Make Money", "Earning Guides", "Offer Wall", "Kiwi Offers", "Market Research",
                "Watch a Video", "Surveys", "Quick Poll", "More Apps", "AdGem Offers", "Survey App",
                "Shopping Cashback", "Maths Quiz", "Web Offers"),
                Screens.rowTexts(Screens.list(Screens.content(main)), R.id.txtname));
    }

    /** A plain offer whose link has no uid/aid placeholder opens the link as it is. */
    @Test
    @SuppressWarnings("unchecked")
    public void offerWithoutPlaceholdersOpensItsUrlUnchanged() {
        // A copy of the stored map is edited and written back, changing only its url.
        Map<String, Object> offer = new HashMap<>((Map<String, Object>) LocalStore.get("production/offerwall/plainShopping"));
        offer.put("url", "https://shop.example/deal?ref=42");
        LocalStore.set("production/offerwall/plainShopping", offer);
        MainNavigationActivity main = Screens.launch();

        Intent opened = openOffer(main, "Shopping Cashback", "Shopping Cashback", "800");

        assertEquals("https://shop.example/deal?ref=42", opened.getDataString());
    }

    /** Visits to an offer's detail and back leave the list one database listener. */
    @Test
    public void offerListKeepsOneDatabaseListenerAcrossDetailVisits() throws Exception {
        MainNavigationActivity main = Screens.launch();
        for (int i = 0; i < 2; i++) {
            Screens.touchRow(Screens.list(Screens.content(main)), R.id.txtname, "Survey App");
            Screens.idle();
            // While the detail screen is shown the list holds no listener; after returning twice
            // it holds exactly one, so visits do not add listeners.
            assertEquals(0, listListeners());
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        assertEquals(1, listListeners());
    }

    /** The check-in row opens by itself once its next grant passes while the list is shown. */
    @Test
    public void checkInRowOpensOnceTheNextGrantPassesOnScreen() throws Exception {
        // The next grant is 3 seconds away, so the check-in button starts disabled.
        long grant = System.currentTimeMillis() + 3000;
        Map<String, Object> tracker = new HashMap<>();
        tracker.put("LoginStreak", 2L);
        tracker.put("NextEligibleGrant", grant);
        LocalStore.set(Screens.USER + "/CheckInTracker", tracker);
        // The tracker is also stored as JSON under checkin_user in prefs, alongside the copy in
        // LocalStore.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "checkin_user", new Gson().toJson(tracker));
        MainNavigationActivity main = Screens.launch();
        View checkIn = Screens.content(main).getView().findViewById(R.id.checkInTextButton);
        assertFalse(checkIn.isEnabled());

        // Real time must pass the grant first; max(0, ...) keeps the sleep from going negative,
        // and the extra 10 ms puts the clock past it.
        Thread.sleep(Math.max(0, grant - System.currentTimeMillis() + 10));
        // 61 seconds of looper time lets the list's timed check run and see that the grant has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertTrue(checkIn.isEnabled());
    }

    /** The offer list's database listeners now registered in the stand-in. */
    private static int listListeners() throws Exception {
        Field registrations = LocalStore.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        int count = 0;
        for (Object registration : (List<?>) registrations.get(null)) {
            Field listener = registration.getClass().getDeclaredField("listener");
            listener.setAccessible(true);
            // Counts only listeners whose class is nested in OffersListFragment, such as its
            // anonymous classes.
            if (listener.get(registration).getClass().getName().startsWith(OffersListFragment.class.getName() + "$")) {
                count++;
            }
        }
        return count;
    }
}

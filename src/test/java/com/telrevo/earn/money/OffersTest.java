package com.telrevo.earn.money;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.ui.offers.OffersDetailFragment;
import com.telrevo.earn.money.ui.offers.OffersListFragment;
import com.telrevo.earn.money.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 2 (offer detail; the ADG offer is in LeadOffersTest) and the rules of the offers list and the tracking URL. */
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
        Screens.dropStarted();
        detail.getView().findViewById(R.id.button2).performClick();
        Intent opened = Screens.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened;
    }

    @Test
    public void offerButtonOpensTrackingUrlWithUserAndAdvertisingId() {
        MainNavigationActivity main = Screens.launch();
        String adId = PrefsHelper.getString2(main, "ad_id", "");

        Intent opened = openOffer(main, "Survey App", "Survey App", "300");

        assertEquals("https://track.example/click?offer=1001&user=local-user&adid=" + adId, opened.getDataString());
    }

    /** A row of a kind this version has no screen for only says so. */
    @Test
    public void rowOfUnknownKindOnlySaysItIsNotAvailable() {
        LocalStore.set("production/offerwall/plainShopping/isSdk", "ADG");
        MainNavigationActivity main = Screens.launch();
        Screens.dropStarted();

        Screens.touchRow(Screens.list(Screens.content(main)), R.id.txtname, "Shopping Cashback");

        assertEquals("Not available in this version", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.content(main) instanceof OffersListFragment);
        assertNull(Screens.started());
        assertNull(LocalStore.get("production/users/data/local-user/clicks"));
    }

    /** Rows follow the numeric tab (10 after 9), leave out the leadbolt entry and inactive offers. */
    @Test
    public void offerRowsAreInTabOrderWithoutLeadboltOrInactiveOffers() {
        MainNavigationActivity main = Screens.launch();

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
        Map<String, Object> offer = new HashMap<>((Map<String, Object>) LocalStore.get("production/offerwall/plainShopping"));
        offer.put("url", "https://shop.example/deal?ref=42");
        LocalStore.set("production/offerwall/plainShopping", offer);
        MainNavigationActivity main = Screens.launch();

        Intent opened = openOffer(main, "Shopping Cashback", "Shopping Cashback", "800");

        assertEquals("https://shop.example/deal?ref=42", opened.getDataString());
    }
}

package com.telrevo.earn.money;

import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.telrevo.earn.money.ui.offers.OffersDetailFragment;
import com.telrevo.earn.money.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14 (lead offers) and the "ADG" branch of job 2, reached from a stored AdGate offer. */
@RunWith(RobolectricTestRunner.class)
public class LeadOffersTest {
    private static final String NAME = "Lead Offer Application With A Long Name";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Home of the bottom navigation shows one stored offer in LeadOffersFragment; taps it. */
    private static Intent tapStoredOffer(MainNavigationActivity main, String title) {
        Host.settle(() -> PrefsHelper.getBoolean2(main, "videoEnabled", false));
        Screens.tab(main, R.id.navigation_home);
        Fragment lead = main.getSupportFragmentManager().findFragmentByTag("LeadOffersFragment");
        Screens.dropStarted();
        Screens.clickRow(Screens.list(lead), R.id.textView6, title);
        return Screens.awaitStarted();
    }

    /** The one click the offer registered: its id and its record. */
    @SuppressWarnings("unchecked")
    private static Map.Entry<String, Map<String, Object>> onlyClick() {
        Map<String, Map<String, Object>> clicks = (Map<String, Map<String, Object>>) Screens.user("clicks");
        assertEquals(1, clicks.size());
        return clicks.entrySet().iterator().next();
    }

    /** The lead offer is registered, then its redirect opens with the click id in the encoded sid. */
    @Test
    public void leadOfferIsRegisteredAndOpensItsRedirect() throws Exception {
        PrefsHelper.putString2(RuntimeEnvironment.getApplication(), "leadOffers", "[{\"campaign_id\":777,"
                + "\"app_name\":\"" + NAME + "\",\"payout_amt\":250,\"linkout_url\":\"https://lead.example/go\","
                + "\"imp_url\":\"https://lead.example/imp\",\"creatives\":[{\"creative_type\":\"TEXT\","
                + "\"title\":\"Lead Title\",\"description\":\"Install and open\"}]}]");
        MainNavigationActivity main = Screens.launch();
        String adId = PrefsHelper.getString2(main, "ad_id", "");

        Intent opened = tapStoredOffer(main, "Lead Title");

        Map.Entry<String, Map<String, Object>> entry = onlyClick();
        Map<String, Object> click = entry.getValue();
        assertEquals("registerLeadOffer", click.get("function"));
        assertEquals(777L, ((Number) click.get("campaignId")).longValue());
        assertEquals(NAME, click.get("offerName"));
        assertEquals(adId, click.get("adId"));
        String sid = URLEncoder.encode("param1=local-user&param2=777&param3=" + entry.getKey()
                + "&param4=" + NAME.substring(0, 29), "utf-8");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://lead.example/go?devad_id=" + adId + "&gid=local-user&gid_category=40"
                + "&package=com.telrevo.earn.money&dev_mnf=" + Build.MANUFACTURER + "&dev_mod=" + Build.MODEL
                + "&sid=" + sid, opened.getDataString());
    }

    /** An AdGate offer opens the detail; its button registers it (registerAdOffer) and opens the ADG url. */
    @Test
    public void adgateOfferIsRegisteredFromItsDetailAndOpensWithTheClickId() {
        PrefsHelper.putString2(RuntimeEnvironment.getApplication(), "adgOffers", "[{\"id\":555,\"payout\":120,"
                + "\"click_url\":\"https://adg.example/click?c=555&s1=\",\"creatives\":{\"icon\":\"\"},"
                + "\"adgate_rewards\":{\"anchor\":\"Adg Game\",\"description\":\"Reach level 5\",\"requirements\":\"Install\"}}]");
        MainNavigationActivity main = Screens.launch();
        String adId = PrefsHelper.getString2(main, "ad_id", "");

        tapStoredOffer(main, "Adg Game");
        Fragment detail = Screens.content(main);
        assertTrue(detail instanceof OffersDetailFragment);
        assertEquals("120", Screens.text(detail.getView(), R.id.textView2));
        detail.getView().findViewById(R.id.button2).performClick();
        Intent opened = Screens.awaitStarted();

        Map.Entry<String, Map<String, Object>> entry = onlyClick();
        Map<String, Object> click = entry.getValue();
        assertEquals("registerAdOffer", click.get("function"));
        assertEquals(555L, ((Number) click.get("campaignId")).longValue());
        assertEquals("Adg Game", click.get("offerName"));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://adg.example/click?c=555&s1=local-user&s2=555&s4=" + adId + "&s5=ADG&s3=" + entry.getKey(),
                opened.getDataString());
    }
}

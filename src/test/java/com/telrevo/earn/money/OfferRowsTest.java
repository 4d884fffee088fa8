/*
 * Taps offer rows on the main screen and checks each action through log lines written under an
 * SDK's tag, through recorded FirebaseAnalytics events and properties, and through started intents
 * and preferences. setUp empties the analytics records so counts start at zero. tearDown resets
 * the interstitial's loaded flag so no later test shows ads.
 */
package com.telrevo.earn.money;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.ui.makemoney.MoneyCategoriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.telrevo.earn.money.Screens.drawer;
import static com.telrevo.earn.money.Screens.launch;
import static com.telrevo.earn.money.Screens.tab;
import static com.telrevo.earn.money.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad pacing and the other offer rows, and the geo lookup. */
@RunWith(RobolectricTestRunner.class)
public class OfferRowsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        FirebaseAnalytics.loggedEvents.clear();
        FirebaseAnalytics.loggedParams.clear();
        FirebaseAnalytics.userProperties.clear();
    }

    @After
    public void tearDown() {
        InterstitialAd.setLoadedForTests(false);
    }

    private static long logged(String tag, String message) {
        // Counts this tag's log lines whose message starts with the given text.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(message)).count();
    }

    private static long adsShown() {
        return logged("InterstitialAd", "stand-in: show");
    }

    @Test
    public void interstitialEveryPacingThCallOrAtOnceWhenForced() {
        // Marks the interstitial as loaded, so reaching the pacing count shows it.
        InterstitialAd.setLoadedForTests(true);
        MainNavigationActivity activity = launch();
        // Launch may already have shown ads, so counts are compared against this baseline.
        long before = adsShown();
        tab(activity, R.id.navigation_dashboard);
        tab(activity, R.id.navigation_dashboard);
        assertEquals("pacing 3: none after two", before, adsShown());
        tab(activity, R.id.navigation_dashboard);
        assertEquals(before + 1, adsShown());

        // With forced set, the first tab change after the next launch shows an ad.
        LocalStore.set("remoteConfig/forced", 1L);
        activity = launch();
        before = adsShown();
        tab(activity, R.id.navigation_dashboard);
        assertEquals("forced: at once", before + 1, adsShown());
    }

    @Test
    public void otherOfferRowsDoWhatTheirCodeSays() {
        MainNavigationActivity activity = launch();
        drawer(activity, R.id.nav_camera);
        View screen = activity.findViewById(R.id.content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Video row: no rewarded video is ready.
        screen.findViewById(R.id.binanceRow).performClick();
        assertTrue(Host.settle(() -> Screens.shows(activity.getWindow().getDecorView(), "No video available")));

        // Rate app: shown for 1250 credits > 500, opens the store and does not come back.
        View rate = screen.findViewById(R.id.rateApp);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store is opened at the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue(prefs.getBoolean("hasRated", false));
        assertEquals(View.GONE, rate.getVisibility());
        assertEquals("hasRated", FirebaseAnalytics.userProperties.get("user_prop_rate"));

        tapRow(activity, "theorem");
        // With no survey available, the reward centre is never opened.
        assertEquals("no survey, no reward center", 0, logged("TheoremReach", "stand-in: showRewardCenter"));
        tapRow(activity, "pollfish");
        assertEquals(1, logged("PollFish", "stand-in: show"));
        tapRow(activity, "moreApps");
        // Events and their params are recorded in parallel lists, so the event's index finds its
        // params.
        int at = FirebaseAnalytics.loggedEvents.indexOf("moreApps");
        assertEquals("local-user", FirebaseAnalytics.loggedParams.get(at).getString("item_id"));
        assertEquals(1, logged("MoreApps", "stand-in: more apps for WheelRewards"));
        tapRow(activity, "adgem");
        // Video: the watch is recorded only while pollfish is enabled, which it is not.
        tapRow(activity, "video");
        assertFalse(prefs.contains("videoValue"));
        // No alarm is scheduled, since the watch was not recorded.
        assertEquals(0, shadowOf((android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms().size());
        assertEquals("every row is known", 0, ShadowToast.shownToastCount());
        // The market intent was already taken above. Null means none of the later rows started an
        // activity.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    /** The "ayet" row keeps its own cooldown (180 minutes): an Offer Wall offer a minute ago leaves it open. */
    @Test
    public void ayetRowOpensOnceItsOwnCooldownHasPassed() {
        long now = System.currentTimeMillis();
        // 4 * 3600_000 ms is 240 minutes, past the 180-minute cooldown, while AdscendTime from one
        // minute ago would fall inside it.
        LocalStore.set(Screens.USER + "/AdscendTime", now - 60_000L);
        LocalStore.set(Screens.USER + "/AdgateTime", now - 4 * 3600_000L);
        MainNavigationActivity activity = launch();

        tapRow(activity, "ayet");

        assertTrue(Screens.content(activity) instanceof MoneyCategoriesFragment);
    }

    @Test
    public void geoLookupStoresCountryAndRegion() {
        String geo = System.getProperty("geo.url");
        // Nothing listens on port 1 on the loopback address, so the lookup fails.
        System.setProperty("geo.url", "http://127.0.0.1:1/");
        MainNavigationActivity activity = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default true only passes the check if the app stored false after the failure.
        assertFalse(prefs.getBoolean("hasExtGeo", true));
        assertFalse(prefs.contains("user_prop_geo_country"));

        // A failed lookup is tried again when the offers are shown next.
        System.setProperty("geo.url", geo);
        // Showing the offers again retries the lookup, now against the real geo address.
        drawer(activity, R.id.nav_camera);
        assertTrue(Host.settle(() -> prefs.getBoolean("hasGeo", false)));
        assertTrue(prefs.getBoolean("hasExtGeo", false));
        // The values stored in the preferences and set as analytics user properties come from the
        // local geo server's answer.
        assertEquals("Localhost", prefs.getString("user_prop_geo_country", null));
        assertEquals("LB", prefs.getString("user_prop_geo_reg", null));
        assertEquals("Loopback", prefs.getString("user_prop_geo_reg_name", null));
        assertEquals("Localhost", FirebaseAnalytics.userProperties.get("user_prop_geo_country"));
        assertEquals("LO", FirebaseAnalytics.userProperties.get("user_prop_geo_isp_code"));
        assertTrue(FirebaseAnalytics.loggedEvents.contains("generate_lead"));
    }
}

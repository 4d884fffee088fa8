/*
 * Launches MainNavigationActivity against the database seed and checks what it mirrors from the
 * user record at Screens.USER and the app data into the default preferences. It also checks how it
 * writes the FCM token, the signup bonus and the install referrer back into that record. Several
 * tests change the seed or set system properties before launch, because the activity reads them
 * while starting. tearDown clears those properties so they cannot leak into later tests.
 */
package com.telrevo.earn.money;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.LocalStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.telrevo.earn.money.ui.offers.OffersAdapter;
import com.telrevo.earn.money.utils.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.telrevo.earn.money.Screens.USER;
import static com.telrevo.earn.money.Screens.credits;
import static com.telrevo.earn.money.Screens.launch;
import static com.telrevo.earn.money.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, and the rules it rests on (credits animation, install referrer, token append). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("install.referrer");
        System.clearProperty("consent.eea");
    }

    private static SharedPreferences prefs() {
        // The preferences the activity mirrors values into.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String token() {
        // The token the app writes into notificationTokens. getResult assumes the task has already
        // completed.
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @Test
    public void creditsCountUpFromTheRecordAndFollowChangesThenBounce() {
        MainNavigationActivity activity = launch();
        TextView text = activity.findViewById(R.id.textCredits);
        // First lets the count-up to the seeded 1,250 finish, then settles again so its bounce
        // ends. Clearing the animations gives the watcher below a clean start.
        assertTrue(Host.settle(() -> credits(activity).equals("1,250")));
        Host.settle();
        shadowOf(text).clearAnimations();
        List<Long> shown = new ArrayList<>();
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Any text change during a running animation would mean the bounce started before
                // the count finished.
                assertTrue("no bounce while counting", shadowOf(text).getAnimations().isEmpty());
                // Strips the grouping commas, so "1,250" is read as 1250.
                shown.add(Long.parseLong(s.toString().replace(",", "")));
            }
        });

        // Raising credits from 1250 to 2000 must start a new count from the shown value.
        LocalStore.update(USER, Collections.singletonMap("credits", 2000L));
        assertTrue("bounce after", Host.settle(() -> !shadowOf(text).getAnimations().isEmpty()));
        // More than ten steps proves the value counts up rather than jumping straight to 2000.
        assertTrue("counts up", shown.size() > 10);
        assertTrue("from 1,250", shown.get(0) >= 1250);
        // Every step is at least the one before it, and the last step is exactly 2000.
        for (int i = 1; i < shown.size(); i++) assertTrue(shown.get(i) >= shown.get(i - 1));
        assertEquals(2000L, (long) shown.get(shown.size() - 1));
        assertTrue(Host.settle(() -> credits(activity).equals("2,000")));
        // The new value is mirrored into the preferences as well.
        assertEquals(2000L, prefs().getLong("credits", 0));

        // A change of hasRated alone starts no count.
        shown.clear();
        // Credits are unchanged here, so nothing may be counted.
        LocalStore.update(USER, Collections.singletonMap("hasRated", true));
        Host.settle();
        assertEquals(Collections.emptyList(), shown);
    }

    @Test
    public void offersListAndDataMirroredIntoPrefs() {
        MainNavigationActivity activity = launch();
        OffersAdapter adapter = (OffersAdapter) Screens.offers(activity).getAdapter();
        int active = 0;
        // The expected row count is the active offers that are not "leadbolt". An inactive or
        // leadbolt offer in the seed is never listed.
        for (Object offer : ((Map<?, ?>) LocalStore.get("production/offerwall")).values()) {
            Map<?, ?> row = (Map<?, ?>) offer;
            if (Boolean.TRUE.equals(row.get("active")) && !"leadbolt".equals(row.get("isSdk"))) active++;
        }
        assertEquals(active, adapter.getItemCount());
        assertEquals("checkIn", adapter.getOffer(0).isSdk);
        assertEquals(R.id.navigation_dashboard, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        // Row 0 is checkIn and row 1 is wheel, and the Dashboard tab is selected on launch.
        assertEquals("wheel", adapter.getOffer(1).isSdk);

        SharedPreferences prefs = prefs();
        assertEquals(10L, prefs.getLong("videoCoins", 0));
        assertEquals(100L, prefs.getLong("referralAmount", 0));
        assertTrue(prefs.getBoolean("adEnabled", false));
        assertTrue(prefs.getString("wheelData", "").contains("coolDown"));
        assertTrue(prefs.getString("rewardsData", "").contains("day7"));
        assertTrue(prefs.getString("checkin_user", "").contains("LoginStreak"));
        assertEquals(1250L, prefs.getLong("credits", 0));
        // The seed's appVersion is 125110. Only a larger value shows the update dialog.
        assertNull("appVersion 125110 asks for no update", ShadowDialog.getLatestDialog());
    }

    @Test
    public void fcmTokenWrittenIntoTheUserRecord() {
        launch();
        assertEquals(Collections.singletonList(token()), user("notificationTokens"));
        assertEquals("user@example.com", user("email"));
        assertEquals("LOCAL1", prefs().getString("shortid", null));
        assertEquals("peanut-local-user", prefs().getString("peanutid", null));
    }

    @Test
    public void updateDialogWhenAppVersionIsAbove125110() {
        // One above the threshold, which is enough to require the update.
        LocalStore.set("production/app/appVersion", 125111L);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("New version is required to continue..", Screens.message(dialog));
    }

    @Test
    public void signupBonusRequestedWhileNotGranted() {
        // With the bonus not granted, launch requests it. The record then reaches 1350, which is
        // 100 more than the seeded 1250.
        LocalStore.set(USER + "/signup_bonus", false);
        MainNavigationActivity activity = launch();
        assertTrue(Host.settle(() -> Boolean.TRUE.equals(user("signup_bonus"))));
        assertEquals(1350L, user("credits"));
        assertTrue(Host.settle(() -> credits(activity).equals("1,350")));
    }

    @Test
    public void installReferrerSavedAsReferredByOnFirstRun() {
        System.setProperty("install.referrer", "utm_source=x&utm_medium=y&utm_term=friend42");
        launch();
        // The value after utm_term is taken as the referrer.
        assertTrue(Host.settle(() -> "friend42".equals(user("referredby"))));
        assertTrue(prefs().getBoolean("installReferrerInit", false));
    }

    @Test
    public void installReferrerParsing() {
        // A pair without '=' is skipped; the pairs after it are still read.
        System.setProperty("install.referrer", "utm_source=x&broken&utm_medium=y&utm_term=friend42");
        launch();
        assertTrue(Host.settle(() -> "friend42".equals(user("referredby"))));
        // The parsed referrer is kept in the preferences as well as in the record.
        assertEquals("friend42", prefs().getString("isReferredByUser", null));
        assertTrue(prefs().getBoolean("installReferrerInit", false));

        // A referrer the record already has is not overwritten.
        LocalStore.reset();
        prefs().edit().clear().commit();
        LocalStore.set(USER + "/referredby", "old");
        System.setProperty("install.referrer", "utm_source=x&utm_medium=y&utm_term=friend42");
        launch();
        assertEquals("friend42", prefs().getString("isReferredByUser", null));
        // The preferences take the new referrer while the record keeps "old".
        assertEquals("old", user("referredby"));
    }

    @Test
    public void tokenAppendReturnsWhenRecordMissingOrUidSetAndTokenListed() {
        String token = token();

        // Record missing: nothing is written.
        LocalStore.set(USER, null);
        launch();
        // The record stays absent, so launch did not create it.
        assertNull(LocalStore.get(USER));

        // uid set and token listed: the record is left alone.
        LocalStore.reset();
        LocalStore.set(USER + "/notificationTokens", Collections.singletonList(token));
        launch();
        // Launch writes email when it updates the record (see fcmTokenWrittenIntoTheUserRecord).
        // Null email therefore shows that nothing was written.
        assertNull(user("email"));
        assertEquals(Collections.singletonList(token), user("notificationTokens"));

        // uid empty: the token is appended even though it is listed, and the uid is set.
        LocalStore.reset();
        LocalStore.set(USER + "/uid", "");
        LocalStore.set(USER + "/notificationTokens", Collections.singletonList(token));
        launch();
        // The token is listed twice: an empty uid forces the append without checking the list.
        assertEquals(Arrays.asList(token, token), user("notificationTokens"));
        assertEquals("local-user", user("uid"));
    }

    @Test
    public void appDataWithout2048GameStillMirrored() {
        LocalStore.set("production/app/game2048Data", null);
        launch();
        // Without game2048Data, the rest of the app data is still mirrored.
        assertTrue(prefs().getString("rewardsData", "").contains("day7"));
    }

    /** An EEA user who has given consent is not asked again (the stand-in's form answers a load with an error, which the app logs). */
    @Test
    public void consentGivenInTheEeaIsNotAskedAgain() {
        System.setProperty("consent.eea", "true");
        launch();
        // The form's load error would be logged under this tag with an onConsentFormError message.
        // No such line means the form was never loaded.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppHelper.firebaseProjectId)) {
            assertFalse(item.msg, item.msg.startsWith("onConsentFormError"));
        }
    }

    @Test
    public void destroyedScreenNoLongerFollowsTheRecord() {
        // Built directly, keeping the controller, so the test can destroy the activity afterwards.
        ActivityController<MainNavigationActivity> main = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        // Waits until the record listeners have mirrored credits and written the token. The
        // changes below would otherwise race with the first load.
        assertTrue(Host.settle(() -> prefs().getLong("credits", 0) == 1250L && user("notificationTokens") != null));
        main.pause().stop().destroy();
        LocalStore.update(USER, Collections.singletonMap("credits", 2000L));
        LocalStore.set(USER + "/notificationTokens", null);
        Host.settle();
        // After destroy, the listeners no longer react. Credits stay at 1250 in the preferences
        // and the removed tokens are not written back.
        assertEquals(1250L, prefs().getLong("credits", 0));
        assertNull(user("notificationTokens"));
    }
}

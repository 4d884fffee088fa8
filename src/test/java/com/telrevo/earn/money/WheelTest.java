/*
 * Tests WheelActivity opened the way a user opens it: launch the main screen, tap the wheel row,
 * and build the activity from the intent that tap started. Time on the wheel screen passes only
 * through run, which moves the main looper's clock, and server results are awaited with
 * Host.settle.
 */
package com.telrevo.earn.money;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.bonus.WheelActivity;
import com.telrevo.earn.money.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wheel offer, and its rules: the cooldown text and a spin the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    private static final String USER = Screens.USER;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        // afterAFailedTokenFetch sets auth.token to empty; clearing it keeps that value from
        // reaching later tests.
        System.clearProperty("auth.token");
    }

    @Test
    public void spinTurnsToTheServersSliceAndCountsItsCreditsUp() {
        WheelActivity wheel = openWheel(null);
        TextView credits = wheel.findViewById(R.id.textCredits);
        // Moving the looper clock runs delayed work on the screen; the seeded 1250 credits show by
        // then.
        run(Duration.ofSeconds(2));
        assertEquals("1250", credits.getText().toString());

        wheel.findViewById(R.id.play).performClick();
        // Waits until the stored credits move off the seeded 1250, that is, until the spin's
        // result is written.
        assertTrue(Host.settle(() -> (Long) LocalStore.get(USER + "/credits") != 1250L));
        Host.settle();
        // Seven seconds of looper time lets the wheel finish turning and the count finish
        // climbing.
        run(Duration.ofSeconds(7));
        // The server's index counts slices from 1; the screen adds that slice's value.
        assertEquals(String.valueOf(LocalStore.get(USER + "/credits")), credits.getText().toString());
        assertTrue(PrefsHelper.getLong(wheel, "lastSpinTime", 0) > 0);
        // With offers stored, the offers button takes the play button's place and lists them all.
        wheel.findViewById(R.id.btnOffers).performClick();
        Screens.idle();
        assertEquals(4, Screens.list(wheel.getSupportFragmentManager().findFragmentByTag("LeadOffersFragment")).getAdapter().getItemCount());
    }

    @Test
    public void duringTheCooldownTheMinutesLeftShowAndTheRefusedSpinKeepsTheCredits() {
        // 605 seconds ago: with a 30-minute cooldown, 1800 - 605 = 1195 seconds (19 minutes 55
        // seconds) remain, which the screen shows as 20 minutes.
        long tenMinutesAgo = System.currentTimeMillis() - 605_000L;
        // Stored in the user record here and in this device's prefs through openWheel.
        LocalStore.set(USER + "/WheelSpinTime", tenMinutesAgo);
        WheelActivity wheel = openWheel(tenMinutesAgo);
        TextView coolDown = wheel.findViewById(R.id.spinCoolDown);
        assertEquals(View.VISIBLE, coolDown.getVisibility());
        // The seed's wheel cooldown is 30 minutes.
        assertEquals("Next spin available after 20 minutes", coolDown.getText().toString());

        wheel.findViewById(R.id.play).performClick();
        // The refusal arrives asynchronously as a toast, and the same text replaces the wheel's
        // description.
        assertTrue(Host.settle(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Next spin available after 20 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals("Next spin available after 20 minutes",
                ((TextView) wheel.findViewById(R.id.wheelDesc)).getText().toString());
        run(Duration.ofSeconds(7));
        assertEquals(1250L, LocalStore.get(USER + "/credits"));
        assertEquals("1250", ((TextView) wheel.findViewById(R.id.textCredits)).getText().toString());
    }

    @Test
    public void opensBeforeAnyWheelDataIsStored() {
        MainNavigationActivity main = Screens.launch();
        Intent started = Screens.opens(main, "wheel");
        // Cleared after the tap and before the wheel screen is created, so that screen starts
        // without it.
        PrefsHelper.putString(main, "wheelData", null);
        WheelActivity wheel = Robolectric.buildActivity(WheelActivity.class, started).setup().get();
        run(Duration.ofSeconds(2));
        assertEquals("1250", ((TextView) wheel.findViewById(R.id.textCredits)).getText().toString());
    }

    @Test
    public void afterAFailedTokenFetchTheUserCanSpinAgainOrLeave() {
        WheelActivity wheel = openWheel(null);
        // Set after the wheel opened, so only the spin's token fetch sees the empty token.
        System.setProperty("auth.token", "");
        View play = wheel.findViewById(R.id.play);
        play.performClick();
        Host.settle();
        // After the failure the latest dialog is closed and play is enabled again, so the user can
        // retry; back still finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(play.isEnabled());
        wheel.onBackPressed();
        assertTrue(wheel.isFinishing());
    }

    /** Taps the wheel row on the main screen and opens the screen it starts (lastSpin: this device's last spin). */
    private static WheelActivity openWheel(Long lastSpin) {
        MainNavigationActivity main = Screens.launch();
        Intent started = Screens.opens(main, "wheel");
        if (lastSpin != null) {
            // Written after the tap but before the wheel screen is built, so the screen sees it
            // when it starts.
            PrefsHelper.putLong(main, "lastSpinTime", lastSpin);
        }
        assertEquals(WheelActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WheelActivity.class, started).setup().get();
    }

    private static void run(Duration time) {
        // idleFor moves the looper clock forward by the duration and runs everything that falls
        // due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}

/*
 * Tests the daily check-in screen by writing a login streak and a next-grant time into the local
 * store, opening the check-in row, and reading the seven day cells back as one summary string.
 * openCheckIn keeps the opened fragment in the shown field, which the tier test then reads by
 * reflection. tearDown clears the auth.token property that one test sets.
 */
package com.telrevo.earn.money;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.ui.bonus.DailyLoginBonusFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The daily check-in offer, and the streak rules of DailyLoginBonusFragment. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    private static final String USER = Screens.USER;
    /**
     * The day cells in order; days() turns index i into day number i + 1.
     */
    private static final int[] DAYS = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("auth.token");
    }

    @Test
    public void checkInMovesTheStreakAndGrantsTheReward() {
        // A next-grant time of 0 lies in the past, so check-in is allowed now.
        View screen = openCheckIn(2, 0);
        assertEquals("checked 2, today 2, tomorrow 3", days(screen));
        View button = screen.findViewById(R.id.checkIn);
        assertTrue(button.isEnabled());

        button.performClick();
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(done.getContext().getString(R.string.checkin_message), Screens.message(done));
        // The grant raises the streak from 2 to 3, both in the store and in the cells.
        assertEquals(3L, LocalStore.get(USER + "/CheckInTracker/LoginStreak"));
        // Streak 3 is in the day-2 tier of the seed's ProgressiveRewardTable: 20 credits.
        assertEquals(1270L, LocalStore.get(USER + "/credits"));
        assertEquals("checked 3, today 3, tomorrow 4", days(screen));
        // Once granted, the button stays locked until the next eligible time.
        assertFalse(button.isEnabled());
    }

    @Test
    public void streakStartsOverEverySeventhDayAndTheBarLabelsTheRewardTiers() throws Exception {
        View screen = openCheckIn(7, 0);
        // A streak of 7 completes a week, so no day is ticked and today is day 1.
        assertEquals("checked 0, today 1, tomorrow 2", days(screen));
        assertTrue(screen.findViewById(R.id.checkIn).isEnabled());
        // The bar's labels: day 1, then the reward tiers in key order.
        Field labels = DailyLoginBonusFragment.class.getDeclaredField("dayLabels");
        labels.setAccessible(true);
        assertArrayEquals(new String[]{"Day 1", "Day 2\n20 Credits", "Day 4\n50 Credits", "Day 7\n100 Credits"},
                (String[]) labels.get(shown));
    }

    @Test
    public void buttonStaysLockedUntilTheNextEligibleGrant() {
        // A next-grant time one hour ahead (3,600,000 ms) keeps the button disabled, while the
        // cells still show the streak.
        View screen = openCheckIn(2, System.currentTimeMillis() + 3600_000L);
        assertEquals("checked 2, today 2, tomorrow 3", days(screen));
        assertFalse(screen.findViewById(R.id.checkIn).isEnabled());
    }

    @Test
    public void aFailedTokenFetchClosesTheLoadingDialog() {
        View screen = openCheckIn(2, 0);
        // Set after the screen is open, so only the check-in request meets the empty token.
        System.setProperty("auth.token", "");
        screen.findViewById(R.id.checkIn).performClick();
        Host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed request leaves the streak at 2.
        assertEquals(2L, LocalStore.get(USER + "/CheckInTracker/LoginStreak"));
    }

    /** The check-in screen last opened. */
    private DailyLoginBonusFragment shown;

    /** Stores the user's tracker (both places the app reads), opens the main screen and taps the check-in row. */
    private View openCheckIn(long streak, long nextGrant) {
        // Both values go in as long so they read back as Long, matching the 2L and 3L the
        // assertions compare with.
        Map<String, Object> tracker = new HashMap<>();
        tracker.put("LoginStreak", streak);
        tracker.put("NextEligibleGrant", nextGrant);
        LocalStore.set(USER + "/CheckInTracker", tracker);
        // The same map is stored under both paths, so either read sees one state.
        LocalStore.set(USER + "/data/CheckInTracker", tracker);
        MainNavigationActivity main = Screens.openRow("checkIn");
        shown = (DailyLoginBonusFragment) main.getSupportFragmentManager().findFragmentByTag("DailyLoginBonusFragment");
        return shown.getView();
    }

    /** The seven day cells as a user reads them: days ticked, the day marked Today and the one marked Tomorrow. */
    private static String days(View screen) {
        // A day number stays 0 when no cell carries its mark; with two ticks, Today on cell 2 and
        // Tomorrow on cell 3, the result is "checked 2, today 2, tomorrow 3".
        int checked = 0, today = 0, tomorrow = 0;
        for (int i = 0; i < DAYS.length; i++) {
            View day = screen.findViewById(DAYS[i]);
            if (day.findViewById(R.id.checkinStatus).getVisibility() == View.VISIBLE) {
                checked++;
            }
            TextView mark = day.findViewById(R.id.checkInDay);
            if (mark.getVisibility() == View.VISIBLE) {
                if ("Today".contentEquals(mark.getText())) {
                    today = i + 1;
                } else if ("Tomorrow".contentEquals(mark.getText())) {
                    tomorrow = i + 1;
                }
            }
        }
        return "checked " + checked + ", today " + today + ", tomorrow " + tomorrow;
    }
}

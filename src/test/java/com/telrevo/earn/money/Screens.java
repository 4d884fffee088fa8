/*
 * Drives the app's screens under Robolectric the way a user would, for the tests in this package.
 * Launching waits through Host.settle until the ad id is saved and the content list has rows. A
 * row tap first lays the list out so every row is bound, then sends a down and an up event to the
 * row's centre, then idles the main looper so posted clicks run. Started activities come from the
 * application's shadow, and dropStarted empties that queue first so opens returns only what its
 * own tap started.
 */
package com.telrevo.earn.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.ui.offers.OffersAdapter;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens under test: launch, read rows, tap rows. */
final class Screens {
    /**
     * Path of the local user's record in LocalStore; user appends a slash and a field name to it.
     */
    static final String USER = AppHelper.usersDataUrl + "local-user";

    private Screens() {
    }

    static String credits(MainNavigationActivity activity) {
        return ((TextView) activity.findViewById(R.id.textCredits)).getText().toString();
    }

    static Object user(String field) {
        return LocalStore.get(USER + "/" + field);
    }

    /**
     * Hands the item straight to onNavigationItemSelected, so the drawer never needs opening; the
     * settle lets the chosen screen load.
     */
    static void drawer(MainNavigationActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        Host.settle();
    }

    /** Chooses the bottom navigation item. */
    static void tab(MainNavigationActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        Host.settle();
    }

    /** The main offers list of the screen in R.id.content. */
    static RecyclerView offers(MainNavigationActivity activity) {
        // Searching inside R.id.content first means an R.id.list elsewhere in the activity is not
        // the one returned.
        return activity.findViewById(R.id.content).findViewById(R.id.list);
    }

    /** Touches the offer row whose isSdk is the given name. */
    static void tapRow(MainNavigationActivity activity, String isSdk) {
        RecyclerView list = laidOut(offers(activity));
        OffersAdapter adapter = (OffersAdapter) list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // There is no break, so with duplicates the last matching row wins; with no match
            // position stays -1 and touchRow fails with "row -1".
            if (isSdk.equals(adapter.getOffer(i).isSdk)) position = i;
        }
        touchRow(list, position);
        Host.settle();
    }

    /** The main screen, once its offer rows are listed, after a tap on the row of the named offer. */
    static MainNavigationActivity openRow(String isSdk) {
        MainNavigationActivity main = launch();
        assertTrue(Host.settle(() -> offers(main).getAdapter() != null && offers(main).getAdapter().getItemCount() > 0));
        tapRow(main, isSdk);
        return main;
    }

    /** Touches the offer row whose isSdk is the given name; returns the activity it starts. */
    static Intent opens(MainNavigationActivity activity, String isSdk) {
        dropStarted();
        tapRow(activity, isSdk);
        Intent started = awaitStarted();
        assertNotNull(isSdk + " starts an activity", started);
        return started;
    }

    /** Forgets the activities started so far. */
    static void dropStarted() {
        // getNextStartedActivity removes the intent it returns, so calling it until null empties
        // the queue; the loop body does nothing.
        while (started() != null) {
            continue;
        }
    }

    /** The next activity the app started (fragments start theirs through the application). */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts (null if none within five seconds). */
    static Intent awaitStarted() {
        // peekNextStartedActivity leaves the intent queued, so started() can still take it; if the
        // wait times out, started() gives null.
        Host.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started();
    }

    /** Runs what is due on the main looper now, without moving its clock. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher with its offers listed and the advertising id saved. */
    static MainNavigationActivity launch() {
        // The wait's result is not asserted, so the activity comes back even if the ad id or the
        // rows never arrived.
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        Host.settle(() -> !TextUtils.isEmpty(PrefsHelper.getString(main, "ad_id", ""))
                && list(main.getSupportFragmentManager().findFragmentById(R.id.content)).getAdapter().getItemCount() > 0);
        return main;
    }

    static Fragment content(MainNavigationActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list);
    }

    /** Lays the list out tall enough that every row is bound. */
    static RecyclerView laidOut(RecyclerView list) {
        // Exact specs force 1080 by 40000 pixels; RecyclerView binds only rows that fit its
        // height, so with 200-pixel rows up to 200 rows get holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    /** The text of the given view in each row, in row order. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, textId));
        }
        return texts;
    }

    /** Touches the row showing the text (lists that take taps through RecyclerItemClickListener). */
    static void touchRow(RecyclerView list, int textId, String text) {
        // indexOf gives the first row showing the text, or -1, which makes touchRow fail.
        touchRow(list, rowTexts(list, textId).indexOf(text));
    }

    private static void touchRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        View row = holder.itemView;
        // Row edges are relative to the list, so this centre is in list coordinates; the event
        // goes through the list's touch listeners, not the row's click listener.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** A finger tap on the view (a disabled view takes none). */
    static void touch(View view) {
        tap(view, 1, 1);
    }

    /** A finger tap on the window where the text shows: whatever lies on top there takes it. */
    static void touchOnScreen(Activity activity, String text) {
        // find gives null when no view shows the text, and the next call then throws
        // NullPointerException.
        View shown = find(activity.getWindow().getDecorView(), text);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        tap(activity.getWindow().getDecorView(), at[0] + shown.getWidth() / 2f, at[1] + shown.getHeight() / 2f);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time; the up comes 50 ms later in event time, far short of a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view's click on ACTION_UP is posted to the looper, so idling runs it before the caller
        // checks anything.
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog's message, or null when there is no dialog or message. */
    static String message(Dialog dialog) {
        View view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Whether a view under root shows the text. */
    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The view under root that shows the text, or null. */
    static View find(View root, String text) {
        // Exact text match, depth first in child order, so the first match in tree order wins;
        // visibility is not checked, so a hidden view can match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row showing the text (lists whose rows take clicks). */
    static void clickRow(RecyclerView list, int textId, String text) {
        int position = rowTexts(list, textId).indexOf(text);
        // performClick uses the row's own click listener, not the list's touch listeners;
        // unmatched text gives -1, a null holder and a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}

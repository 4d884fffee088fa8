/*
 * Runs the app's launcher activity under Robolectric, prints what it shows and can then open one
 * named thing on it. start() builds MainNavigationActivity, prints its visible texts and saves a
 * picture through show(). It then looks up the -Dopen name first as a drawer item, then as a
 * bottom tab, and last as visible offer text, which is reached by a tap on its list. Any activity
 * that action started is built from its intent and shown in turn, so the second picture is that
 * activity or the main screen again. find, findText and printTexts all walk their trees depth
 * first.
 */
package com.telrevo.earn.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (surefire's default run leaves it out):
 * {@code mvn -q test -Dtest=AppStart [-Dopen="drawer item, tab or offer row"]}. Launches the launcher
 * activity with the stand-ins running, prints the texts it shows and writes PNGs to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        // setup() takes the activity through create, start and resume, so its views exist before
        // settling.
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        Host.settle();
        Host.settle();
        show("main", main);

        // If the property is absent or empty, the run ends after the main screen, with one picture
        // only.
        String open = System.getProperty("open");
        if (open == null || open.isEmpty()) {
            return;
        }
        MenuItem item = find(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), open);
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        if (item != null) {
            // Calls the activity's drawer handler directly, as a tap on the item would, without
            // opening the drawer.
            main.onNavigationItemSelected(item);
        } else if (find(tabs.getMenu(), open) != null) {
            tabs.setSelectedItemId(find(tabs.getMenu(), open).getItemId());
        } else {
            Screens.laidOut(Screens.offers(main)); // binds every offer row, also those below the screen
            // The search covers the whole window, so the tapped view is the first visible
            // TextView, in depth-first order, whose text equals the name exactly.
            View row = findText(main.getWindow().getDecorView(), open);
            if (row == null) {
                System.out.println("Nothing named \"" + open + "\" on the main screen");
                return;
            }
            // Offer rows take taps as touches on their list (RecyclerItemClickListener).
            while (!(row.getParent() instanceof RecyclerView) && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            // getLeft and getTop are relative to the parent, which here is the list, so this is
            // the row's centre in the list's own coordinates; a row at left 0, top 200, 720 wide
            // and 160 high is hit at (360, 280).
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            View list = (View) row.getParent();
            // A down and then an up at the same point, 50 ms apart, make one short tap; both go to
            // the list rather than the row.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        Host.settle();
        // Pops the oldest intent the application started; null when the action started nothing,
        // which leaves the main screen as the one pictured.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity shown = main;
        if (started != null && started.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            // Building the activity from the intent gives it the same extras the app put in.
            shown = Robolectric.buildActivity(type, started).setup().get();
            Host.settle();
        } else if (started != null) {
            // An intent with no component, such as a chooser, can't be built here, so it is only
            // printed.
            System.out.println("Started: " + started);
        }
        Host.settle();
        show("open", shown);
    }

    /**
     * Returns the first item, in menu order, whose title equals the text exactly, descending into
     * submenus; a submenu that holds a match is searched twice, once to test and once to return.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
            if (item.hasSubMenu() && find(item.getSubMenu(), title) != null) {
                return find(item.getSubMenu(), title);
            }
        }
        return null;
    }

    /**
     * Pre-order walk: a matching visible TextView is returned before its siblings or later
     * subtrees are looked at; null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints the activity's class and texts, then draws the decor view into an ARGB_8888 bitmap
     * the size of the window and writes it to target/start/<name>.png, creating the folder when
     * needed.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * A hidden view ends the walk for its whole subtree, because isShown is false under an unshown
     * parent; empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

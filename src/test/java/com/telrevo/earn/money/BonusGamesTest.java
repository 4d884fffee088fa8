/*
 * Drives the app's bonus games end to end against the local store: two quiz games reached from
 * main-screen rows, and two web games built from the intents their rows start. The quiz tests
 * answer ten questions. For each one they read the question's last word, tap the matching palette
 * or emoji cell and wait for the next numbered question, then check the end dialog and balance
 * through finishGame. The web games are ended by calling the page's JavaScript bridge through
 * endGame, and the claim dialogs are then clicked through. Tests that set the auth.token system
 * property rely on tearDown clearing it.
 */
package com.telrevo.earn.money;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.bonus.GameTwoZeroActivity;
import com.telrevo.earn.money.bonus.MathsActivity;
import com.telrevo.earn.money.utils.SystemHelper;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The color, emoji, 2048 and maths games, and a wrong answer in a quiz game. */
@RunWith(RobolectricTestRunner.class)
public class BonusGamesTest {
    private static final String USER = Screens.USER;
    /** The names of the palette's colours (res/values/arrays.xml game_colors), in its order. */
    private static final List<String> COLOURS = Arrays.asList(
            "red", "pink", "purple", "blue", "cyan", "green", "yellow", "orange", "brown", "grey");

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        // Cleared after every test; a token left set would carry into the next test in the same
        // JVM.
        System.clearProperty("auth.token");
    }

    @Test
    public void colorGamePlayedRightToTheEndCreditsAndShowsTheEndDialog() {
        MainNavigationActivity main = Screens.openRow("gameColor");
        View screen = main.getSupportFragmentManager().findFragmentByTag("FragmentGameColor").getView();
        TextView question = screen.findViewById(R.id.questionColor);
        // Waits for the first question, which the screen fills only after settling.
        assertTrue(Host.settle(() -> question.getText().toString().startsWith("1. Select ")));
        for (int n = 1; n <= 10; n++) {
            // asked() yields the colour name at the end of the question, and pickColour taps the
            // palette cell at that name's position.
            pickColour(screen, asked(question));
            screen.findViewById(R.id.colorSubmit).performClick();
            String next = (n + 1) + ". Choose color ";
            // No eleventh question follows the tenth answer, so that wait is skipped and the end
            // dialog is checked instead; for n = 3 the text must start with "4. Choose color ".
            assertTrue("question " + (n + 1), n == 10 || Host.settle(() -> question.getText().toString().startsWith(next)));
        }
        finishGame(main, "FragmentGameColor");
    }

    @Test
    public void wrongColourAsksTheSameQuestionAgain() {
        MainNavigationActivity main = Screens.openRow("gameColor");
        View screen = main.getSupportFragmentManager().findFragmentByTag("FragmentGameColor").getView();
        TextView question = screen.findViewById(R.id.questionColor);
        assertTrue(Host.settle(() -> question.getText().toString().startsWith("1. Select ")));
        String asked = asked(question);
        // Picks the colour after the asked one, wrapping round, so the answer is always wrong: for
        // "grey" at index 9 the pick is (9 + 1) % 10 = 0, "red".
        pickColour(screen, COLOURS.get((COLOURS.indexOf(asked) + 1) % COLOURS.size()));
        screen.findViewById(R.id.colorSubmit).performClick();
        // The number stays at 1 and the colour stays the same; only the wording changes.
        assertTrue(Host.settle(() -> question.getText().toString().equals("1. Choose color " + asked)));
        // A wrong answer grants nothing; 1250 is the balance the rewards in the other tests are
        // added to.
        assertEquals(1250L, LocalStore.get(USER + "/credits"));
    }

    @Test
    public void emojiGamePlayedRightToTheEndCreditsAndShowsTheEndDialog() {
        MainNavigationActivity main = Screens.openRow("gameEmo");
        View screen = main.getSupportFragmentManager().findFragmentByTag("FragmentGameEmo").getView();
        TextView question = screen.findViewById(R.id.questionColor);
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        assertTrue(Host.settle(() -> question.getText().toString().startsWith("1. Pick color ")));
        for (int n = 1; n <= 10; n++) {
            // The cells must be bound before they are searched; a holder at position 0 is taken as
            // the sign that they are.
            assertTrue(Host.settle(() -> grid.findViewHolderForAdapterPosition(0) != null));
            // The asked word maps to a drawable resource id, which is compared with the id each
            // cell's icon was created from, read through Robolectric's drawable shadow.
            int face = SystemHelper.getEmojiResId(asked(question));
            View tapped = null;
            // Every cell is checked and the last match is kept, so every adapter position needs a
            // bound holder here.
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                View cell = grid.findViewHolderForAdapterPosition(i).itemView;
                ImageView icon = cell.findViewById(R.id.icon_image_id);
                if (shadowOf(icon.getDrawable()).getCreatedFromResId() == face) {
                    tapped = cell;
                }
            }
            tapped.performClick();
            String next = (n + 1) + ". Choose ";
            assertTrue("question " + (n + 1), n == 10 || Host.settle(() -> question.getText().toString().startsWith(next)));
        }
        finishGame(main, "FragmentGameEmo");
    }

    @Test
    public void game2048EndClaimsTheRewardAfterTheCaptcha() throws Exception {
        // Screens.opens gives the intent the main screen's row starts, so the game runs with the
        // extras the app gives it.
        GameTwoZeroActivity game = Robolectric.buildActivity(GameTwoZeroActivity.class,
                Screens.opens(Screens.launch(), "game2048")).setup().get();
        endGame(game.findViewById(R.id.mainWebView));
        android.app.AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game Over", shadowOf(over).getTitle().toString());
        // The positive button starts the claim, which passes the captcha step before the balance
        // changes.
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1250 plus the 20-credit reward makes 1270.
        assertTrue(Host.settle(() -> Long.valueOf(1270L).equals(LocalStore.get(USER + "/credits"))));
        // Waits for a dialog newer than the game-over one that is not the loading ProgressDialog,
        // which is the claim's result.
        assertTrue(Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != over && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals("Successfully claimed credits", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The banner was asked for an ad; the stand-in serves none, so it hides.
        assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void game2048ClaimWithAFailedTokenFetchClosesTheLoadingDialog() throws Exception {
        GameTwoZeroActivity game = Robolectric.buildActivity(GameTwoZeroActivity.class,
                Screens.opens(Screens.launch(), "game2048")).setup().get();
        // Set after the activity is built, so only the claim meets the empty token.
        System.setProperty("auth.token", "");
        endGame(game.findViewById(R.id.mainWebView));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loading dialog must appear first, which shows the claim had started before it
        // failed.
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Host.settle();
        // After one more settle, the failure path has dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void colorGameStartRefusedByTheServerShowsItsMessage() {
        refusedStart("gameColor", "FragmentGameColor");
    }

    @Test
    public void emojiGameStartRefusedByTheServerShowsItsMessage() {
        refusedStart("gameEmo", "FragmentGameEmo");
    }

    /** Opens the game with an ID token the backend refuses (401): its message stands in for the question. */
    private static void refusedStart(String row, String tag) {
        // Launching before the property is set keeps the main screen's own requests on a normal
        // token; only what the row tap starts gets the refused one.
        MainNavigationActivity main = Screens.launch();
        System.setProperty("auth.token", "expired");
        Screens.tapRow(main, row);
        TextView question = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.questionColor);
        assertTrue(Host.settle(() -> "Unauthorized".contentEquals(question.getText())));
        // The loading dialog is closed too, so the screen is not left blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mathsQuizOpensWithTheCaptchaAndClaimsAgainAtItsEnd() throws Exception {
        MathsActivity quiz = Robolectric.buildActivity(MathsActivity.class,
                Screens.opens(Screens.launch(), "gameMaths")).setup().get();
        WebView page = quiz.findViewById(R.id.mainWebView);
        // The page is loaded only after the captcha step, so the test waits for the first load.
        assertTrue(Host.settle(() -> shadowOf(page).getLastLoadedUrl() != null));
        String first = shadowOf(page).getLastLoadedUrl();
        // The first load carries a captcha key and the user's token as query parameters.
        assertTrue(first, first.matches(".*MathQuiz/index\\.html\\?key=recaptcha\\.\\w+&token=local\\.local-user"));
        assertEquals(View.GONE, quiz.findViewById(R.id.adView).getVisibility());

        endGame(page);
        android.app.AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Claim your coins", shadowOf(over).getMessage().toString());
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The claim loads the page again with another URL, so any change from the first one marks
        // it.
        assertTrue(Host.settle(() -> !first.equals(shadowOf(page).getLastLoadedUrl())));
        assertTrue(shadowOf(page).getLastLoadedUrl().matches(".*\\?key=recaptcha\\.\\w+&token=local\\.local-user"));
    }

    /** The page calls window.Android.endGame() when the game is over. */
    private static void endGame(WebView page) throws Exception {
        // Fetches the object registered under the name "Android", the same one the page sees as
        // window.Android.
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        Method end = bridge.getClass().getMethod("endGame");
        // setAccessible lets the call through when the bridge's class is not public, which
        // getMethod alone does not allow.
        end.setAccessible(true);
        end.invoke(bridge);
    }

    /** The end dialog of a quiz game; its Ok leaves the game. The server granted 50 credits. */
    private static void finishGame(MainNavigationActivity main, String tag) {
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        // 1250 plus the 50 credits makes 1300, already stored by the time the dialog shows.
        assertEquals(main.getString(R.string.color_end_message), Screens.message(end));
        assertEquals(1300L, LocalStore.get(USER + "/credits"));
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Ok removes the game's fragment, looked up by the tag it was added with.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Returns the last space-separated word: "3. Choose color blue" gives "blue"; text with no
     * space comes back whole.
     */
    private static String asked(TextView question) {
        String text = question.getText().toString();
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    private static void pickColour(View screen, String name) {
        List<ColorItem> items = new ArrayList<>();
        collect(screen.findViewById(R.id.palette), items);
        // The palette has ten cells, so a cell's index equals its colour's index in COLOURS.
        assertEquals(COLOURS.size(), items.size());
        items.get(COLOURS.indexOf(name)).performClick();
    }

    /**
     * Depth first, so cells are collected in layout order; the children of a ColorItem are not
     * searched.
     */
    private static void collect(View view, List<ColorItem> items) {
        if (view instanceof ColorItem) {
            items.add((ColorItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }
}

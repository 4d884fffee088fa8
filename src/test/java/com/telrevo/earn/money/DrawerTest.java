/*
 * Checks the screens and outside intents behind the main screen's drawer items and its refer row.
 * Each test launches the main screen, selects an item through Screens, then inspects either the
 * content fragment or the intents the activity started. chosen() pops those intents one at a time
 * from Robolectric's queue and unwraps each from its chooser. Data comes from the local store; one
 * test clears a path first to see the empty state.
 */
package com.telrevo.earn.money;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.ui.invite.InviteFragment;
import com.telrevo.earn.money.ui.offers.OffersCompletedFragment;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.telrevo.earn.money.Screens.drawer;
import static com.telrevo.earn.money.Screens.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completed offers, invite and contact / privacy policy, reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The intent wrapped by the chooser the app started last. */
    private static Intent chosen(MainNavigationActivity activity) {
        // Each call consumes one intent, so two shares in a row need two calls, oldest first.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual intent travels in the chooser's EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void completedOffersListed() {
        MainNavigationActivity activity = launch();
        drawer(activity, R.id.nav_gallery);
        Fragment fragment = Screens.content(activity);
        assertTrue(fragment instanceof OffersCompletedFragment);
        RecyclerView list = Screens.list(fragment);
        // Rows arrive after loading, so the test waits for the count; the empty text is hidden by
        // then.
        assertTrue(Host.settle(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.textEmpty).getVisibility());
        // Newest first: times are stored negated.
        assertEquals("Survey App", Screens.rowTexts(list, R.id.txtname).get(0));
    }

    @Test
    public void completedOffersEmptyText() {
        // Clearing the completed-offers record before launch leaves the list with nothing to show.
        LocalStore.set("production/users/completed/local-user", null);
        MainNavigationActivity activity = launch();
        drawer(activity, R.id.nav_gallery);
        View view = Screens.content(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.textEmpty).getVisibility());
        // The progress indicator is hidden as well, so an empty result still ends loading.
        assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void drawerShareSendsTheInviteLink() {
        MainNavigationActivity activity = launch();
        drawer(activity, R.id.nav_share);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the invite path built from the user's code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite/LOCAL1"));
    }

    @Test
    public void referRowOpensInviteToCopyAndShare() {
        MainNavigationActivity activity = launch();
        Screens.tapRow(activity, "refer");
        Fragment fragment = Screens.content(activity);
        assertTrue(fragment instanceof InviteFragment);
        View view = fragment.getView();
        assertEquals("LOCAL1", Screens.text(view, R.id.invite_id_textview));
        // The description shown is the one stored in the app settings of the local store.
        assertEquals(LocalStore.get("production/app/refer/desc"), Screens.text(view, R.id.referDesc));

        view.findViewById(R.id.btnsharecopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://invite-link.example/invite/LOCAL1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy also shows a toast confirming it.
        assertEquals("Invite link copied", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.btnshare).performClick();
        // The share text ends with the same link the copy put on the clipboard.
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://invite-link.example/invite/LOCAL1"));
    }

    /** Back on the invite screen from another one: its new view is filled and shares again. */
    @Test
    public void inviteWorksAgainAfterBack() {
        MainNavigationActivity activity = launch();
        Screens.tapRow(activity, "refer");
        // Opening another item puts the invite screen on the back stack; back brings it again with
        // a new view.
        drawer(activity, R.id.nav_gallery);
        activity.onBackPressed();
        View view = Screens.content(activity).getView();
        assertEquals("LOCAL1", Screens.text(view, R.id.invite_id_textview));
        view.findViewById(R.id.btnshare).performClick();
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite/LOCAL1"));
    }

    @Test
    public void contactAndPrivacyPolicy() {
        MainNavigationActivity activity = launch();
        drawer(activity, R.id.nav_contact);
        Intent email = chosen(activity);
        assertArrayEquals(new String[]{"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body is a newline followed by the user id.
        assertEquals("\nUID: local-user", email.getStringExtra(Intent.EXTRA_TEXT));

        drawer(activity, R.id.nav_policy);
        // The policy is not sent through a chooser; it opens in the in-app web activity, with the
        // page passed in the url extra.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/privacy", web.getStringExtra("url"));
    }
}

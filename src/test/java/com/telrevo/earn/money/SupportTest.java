/*
 * Tests the offer wall's support screen. Each test opens the wall, picks the support menu item,
 * builds SupportActivity from the intent the wall started, and waits for the history list's
 * adapter. OfferWallServer is reset before each test and records the tickets the form sends, so
 * the tests check both the screen and what reached the server. Row views are made with getView and
 * their buttons clicked directly rather than touched.
 */
package com.telrevo.earn.money;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.privinex.sdk.ui.OpenOfferView;
import com.privinex.sdk.ui.SupportActivity;
import com.privinex.sdk.ui.TransactionView;
import com.telrevo.earn.money.ui.offers.OffersAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import localserver.OfferWallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer wall's support and history screen, and the order in which its support form refuses mistakes. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<SupportActivity> controller;
    private SupportActivity support;
    private View form;

    /** The wall keeps its rows in a static list: replies still on their way land before the next test. */
    @After
    public void drain() {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        OfferWallServer.reset();
        OffersAppActivity wall = OfferWallTest.openWall(OfferWallTest.wallIntent());
        shadowOf(wall).clickMenuItem(R.id.action_support);
        Intent intent = shadowOf(wall).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the wall's own intent, so whatever extras the wall put on it reach
        // SupportActivity.
        controller = Robolectric.buildActivity(SupportActivity.class, intent).setup();
        support = controller.get();
        ListView list = support.findViewById(R.id.fragment_offer_history_list);
        // Setup fails unless the history adapter arrives within the settle wait.
        assertTrue(Host.settle(() -> list.getAdapter() != null));
        form = support.findViewById(R.id.support_container);
    }

    @Test
    public void historyListsTransactionsAndTheFormSendsATicket() {
        ListView list = support.findViewById(R.id.fragment_offer_history_list);
        ListAdapter rows = list.getAdapter();
        // Four rows from the server's seed; row 0 is a completed transaction, rows 2 and 3 are
        // still open.
        assertEquals(4, rows.getCount());
        View completed = rows.getView(0, null, list);
        assertTrue(completed instanceof TransactionView);
        assertEquals("Install Weather Now", Screens.text(completed, R.id.adscend_transaction_name));
        assertEquals("+60", Screens.text(completed, R.id.adscend_transaction_amount));

        // Open for 3 hours: too early for a ticket, a dialog says so.
        ((OpenOfferView) rows.getView(3, null, list)).openButton.performClick();
        // The too-early dialog is the only reaction: the form stays hidden.
        assertEquals(support.getString(R.string.some_offers_take_longer), Screens.message(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, form.getVisibility());

        // Open for 30 hours: the support form for it.
        OpenOfferView old = (OpenOfferView) rows.getView(2, null, list);
        assertEquals("Open for 30 hours", Screens.text(old, R.id.adscend_open_offer_hours));
        old.openButton.performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Reach level 10 in Castle Clash", Screens.text(form, R.id.incomplete_offer_name));
        assertEquals("+250", Screens.text(form, R.id.incomplete_offer_transaction_payout));
        type(R.id.support_name_input, "Ann Lee");
        type(R.id.support_email_input, "ann@example.com");
        type(R.id.support_message_input, "No coins yet.");
        // Name, email and message are all valid here, so this send reaches the server.
        support.findViewById(R.id.support_send_btn).performClick();

        // The reply comes asynchronously, so the test waits for the dialog whose message is the
        // inquiry confirmation.
        assertTrue(Host.settle(() -> support.getString(R.string.your_inquiry).equals(Screens.message(ShadowDialog.getLatestDialog()))));
        // The first recorded ticket carries the open row's click id, the typed email and a sub id
        // for the local user.
        Map<String, Object> ticket = OfferWallServer.getSupportRequests().get(0);
        assertEquals("seed-click-1", ticket.get("click_id"));
        assertEquals("ann@example.com", ticket.get("email"));
        assertEquals("reward-local-user", ticket.get("sub_id1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settle lets the positive button's handling finish before the form is checked.
        Host.settle();
        assertEquals(View.GONE, form.getVisibility());
    }

    @Test
    public void supportFormRefusesNameThenEmailThenLongMessage() {
        ListView list = support.findViewById(R.id.fragment_offer_history_list);
        ((OpenOfferView) list.getAdapter().getView(2, null, list)).openButton.performClick();
        TextInputLayout name = support.findViewById(R.id.fragment_support_name_layout);
        TextInputLayout email = support.findViewById(R.id.fragment_support_email_layout);
        TextInputLayout message = support.findViewById(R.id.fragment_support_message_layout);

        // Every field wrong: the empty name is refused first.
        type(R.id.support_email_input, "ann@");
        // 201 characters: a string of 201 NUL characters with each one turned into 'x'.
        type(R.id.support_message_input, new String(new char[201]).replace('\0', 'x'));
        send();
        // getError is a CharSequence, so String.valueOf makes it comparable; a missing error would
        // read "null" and fail.
        assertEquals(support.getString(R.string.name_required), String.valueOf(name.getError()));
        assertNull(email.getError());
        assertNull(message.getError());

        // Each send reports only the first failing field, in the order name, email, message, and
        // clears the errors of fields that are now valid.
        type(R.id.support_name_input, "Ann Lee");
        send();
        assertNull(name.getError());
        assertEquals(support.getString(R.string.valid_email_required), String.valueOf(email.getError()));
        assertNull(message.getError());

        type(R.id.support_email_input, "ann@example.com");
        send();
        assertNull(email.getError());
        assertEquals(support.getString(R.string.comments_should_not_be_greater), String.valueOf(message.getError()));

        // Settling first gives any stray send time to arrive, so the empty request list shows that
        // none was made.
        Host.settle();
        assertTrue(OfferWallServer.getSupportRequests().isEmpty());
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    /** Typing the email or the message first does not send the user to the empty name. */
    @Test
    public void typingInOneFieldChecksOnlyThatField() {
        ListView list = support.findViewById(R.id.fragment_offer_history_list);
        ((OpenOfferView) list.getAdapter().getView(2, null, list)).openButton.performClick();
        TextInputLayout name = support.findViewById(R.id.fragment_support_name_layout);
        // Filling only these two fields must leave the empty name without an error and keep focus
        // where the user typed.
        type(R.id.support_email_input, "ann@example.com");
        type(R.id.support_message_input, "No coins yet.");
        assertNull(name.getError());
        assertTrue(support.findViewById(R.id.support_message_input).hasFocus());
    }

    /** The user leaves while the ticket is on its way: its answer changes nothing and crashes nothing. */
    @Test
    public void ticketAnsweredAfterLeavingIsIgnored() {
        ListView list = support.findViewById(R.id.fragment_offer_history_list);
        ((OpenOfferView) list.getAdapter().getView(2, null, list)).openButton.performClick();
        // No message is typed, yet the send still reaches the server below.
        type(R.id.support_name_input, "Ann Lee");
        type(R.id.support_email_input, "ann@example.com");
        send();
        // The activity is destroyed before the reply arrives.
        controller.pause().stop().destroy();
        // Waits until the server has the ticket, then settles again so its reply is delivered to
        // the destroyed screen; the test passes if nothing throws.
        assertTrue(Host.settle(() -> !OfferWallServer.getSupportRequests().isEmpty()));
        Host.settle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(int field, String text) {
        ((EditText) support.findViewById(field)).setText(text);
    }

    private void send() {
        support.findViewById(R.id.support_send_btn).performClick();
    }
}

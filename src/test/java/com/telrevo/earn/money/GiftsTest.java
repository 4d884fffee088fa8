/*
 * Exercises redeeming gift cards and verifying them by OTP, with gift records and the balance kept
 * in the local store. The drawer helper seeds a balance and launches. It waits until that balance
 * reaches preferences, then opens a drawer list and waits for its rows. openGift then picks a gift
 * by name and lands on the redeem screen. Verification runs through ActivityUserAuth, which starts
 * a login activity for result; the tests build that activity from the started intent and hand its
 * result back with receiveResult.
 */
package com.telrevo.earn.money;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.ui.GiftsListFragment;
import com.telrevo.earn.money.ui.redeem.ActivityUserAuth;
import com.telrevo.earn.money.ui.redeem.RedeemFragment;
import com.telrevo.earn.money.ui.redeem.RedeemRewardFragment;
import com.telrevo.earn.money.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gift cards (redeem, OTP), redeemed gifts, and the redeem credit check. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
    private static final String USER = Screens.USER;
    /**
     * The user's gift records; the seed holds two, which the refused-redeem test counts.
     */
    private static final String GIFTS = "production/users/gifts/local-user";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Launches with the given balance and opens a drawer item; returns the screen once its list is filled. */
    private static MainNavigationActivity drawer(long credits, int item, int rows) {
        LocalStore.set(USER + "/credits", credits);
        MainNavigationActivity main = Screens.launch();
        // Waits until the seeded balance has reached the app's preferences before any screen is
        // opened.
        Host.settle(() -> PrefsHelper.getLong(main, "credits", 0) == credits);
        Screens.drawer(main, item);
        RecyclerView list = Screens.list(Screens.content(main));
        // Waits for the expected row count rather than for a fixed time.
        Host.settle(() -> list.getAdapter().getItemCount() == rows);
        return main;
    }

    private static Fragment openGift(MainNavigationActivity main, String name) {
        Fragment gifts = Screens.content(main);
        assertTrue(gifts instanceof GiftsListFragment);
        RecyclerView list = Screens.list(gifts);
        // The catalogue order is fixed; clickRow picks the row whose name text equals the given
        // one.
        assertEquals(Arrays.asList("Amazon Gift Card", "PayPal Cash Mini", "PayPal Cash"), Screens.rowTexts(list, R.id.txtname));
        Screens.clickRow(list, R.id.txtname, name);
        Fragment redeem = Screens.content(main);
        assertTrue(redeem instanceof RedeemRewardFragment);
        return redeem;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String path) {
        // Records read back as maps of field to value; the cast is unchecked.
        return (Map<String, Object>) LocalStore.get(path);
    }

    @Test
    public void giftIsRedeemedAndThenVerifiedWithTheOtpCode() {
        Fragment redeem = openGift(drawer(20000, R.id.nav_slideshow, 3), "PayPal Cash");
        ((EditText) redeem.getView().findViewById(R.id.email_editText)).setText("payee@example.com");
        // With 20000 credits the price of 5000 is affordable, so the tap stores a gift record and
        // starts the OTP screen.
        redeem.getView().findViewById(R.id.bt_enter).performClick();
        Intent started = Screens.awaitStarted();

        assertEquals(ActivityUserAuth.class.getName(), started.getComponent().getClassName());
        // The new record's key comes as the giftId extra and is used to read that record back.
        String key = started.getStringExtra("giftId");
        Map<String, Object> record = map(GIFTS + "/" + key);
        assertEquals("payee@example.com", record.get("email"));
        // statusCode 1 marks a record awaiting its OTP; 2 follows verification below.
        assertEquals(1L, ((Number) record.get("statusCode")).longValue());
        // 20000 minus the price of 5000 leaves 15000.
        assertEquals(15000L, ((Number) LocalStore.get(USER + "/credits")).longValue());

        ActivityUserAuth auth = Robolectric.buildActivity(ActivityUserAuth.class, started).setup().get();
        // ActivityUserAuth starts the login activity for a result; building that activity from its
        // intent yields the result code and data it sets.
        Intent login = shadowOf(auth).getNextStartedActivityForResult().intent;
        ShadowActivity accountKit = shadowOf(Robolectric.buildActivity(AccountKitActivity.class, login).setup().get());
        // Handing the result back to the OTP screen is what starts verification.
        shadowOf(auth).receiveResult(login, accountKit.getResultCode(), accountKit.getResultIntent());
        // The record changes before the reply reaches the screen.
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null
                && Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OTP verified")));
        assertEquals("VERIFIED", map(GIFTS + "/" + key).get("status"));
        assertEquals(2L, ((Number) map(GIFTS + "/" + key).get("statusCode")).longValue());
    }

    /** A balance one credit short of the price is not enough: the button refuses the tap and says why. */
    @Test
    public void giftCostingMoreThanTheBalanceIsRefusedWithAMessage() {
        MainNavigationActivity main = drawer(4999, R.id.nav_slideshow, 3);
        Fragment redeem = openGift(main, "PayPal Cash");
        Button button = redeem.getView().findViewById(R.id.bt_enter);
        // The refusal message is already on screen before any tap.
        assertTrue(Screens.shows(main.getWindow().getDecorView(), "Not enough credits to redeem this reward."));

        // A touch rather than performClick, so the disabled button gets the chance to refuse the
        // tap as it would a finger's.
        Screens.touch(button);
        Host.settle();

        assertFalse(button.isEnabled());
        // Still only the two seeded records, the balance is unchanged and no activity was started.
        assertEquals(2, map(GIFTS).size());
        assertEquals(4999L, ((Number) LocalStore.get(USER + "/credits")).longValue());
        assertNull(Screens.started());
    }

    /** A balance equal to the price is enough. */
    @Test
    public void giftCostingTheWholeBalanceCanBeRedeemed() {
        MainNavigationActivity main = drawer(5000, R.id.nav_slideshow, 3);
        Fragment redeem = openGift(main, "PayPal Cash");
        assertTrue(redeem.getView().findViewById(R.id.bt_enter).isEnabled());
        // At exactly 5000 the button is enabled and the refusal message is absent, so a balance
        // equal to the price passes.
        assertFalse(Screens.shows(main.getWindow().getDecorView(), "Not enough credits to redeem this reward."));
    }

    /** The gift screen is set up again when rotated and when it comes back from the back stack. */
    @Test
    public void giftScreenIsSetUpAgainWhenRotatedAndOnBack() {
        LocalStore.set(USER + "/credits", 20000L);
        ActivityController<MainNavigationActivity> controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        Host.settle(() -> PrefsHelper.getLong(controller.get(), "credits", 0) == 20000);
        Screens.drawer(controller.get(), R.id.nav_slideshow);
        Host.settle(() -> Screens.list(Screens.content(controller.get())).getAdapter().getItemCount() == 3);
        openGift(controller.get(), "PayPal Cash");
        // recreate() rebuilds the activity as a rotation would, restoring the fragment from saved
        // state.
        MainNavigationActivity main = controller.recreate().get();
        Host.settle();
        // The recreated view must show the price again.
        assertEquals("5000", Screens.text(Screens.content(main).getView(), R.id.cashRequired));
        Screens.drawer(main, R.id.nav_gallery);
        main.onBackPressed();
        Host.settle();
        View again = Screens.content(main).getView();
        assertEquals("5000", Screens.text(again, R.id.cashRequired));
        // After coming back from the back stack, the new view gets its click listener again.
        assertTrue(again.findViewById(R.id.bt_enter).hasOnClickListeners());
    }

    /** The redeemed list stops following the database once its view is gone. */
    @Test
    public void redeemedListLeftBehindNoLongerChanges() {
        MainNavigationActivity main = drawer(1250, R.id.nav_manage, 2);
        View empty = Screens.content(main).getView().findViewById(R.id.textEmpty);
        assertEquals(View.GONE, empty.getVisibility());
        // Leaving destroys the list's view, while the test keeps its reference to the old empty
        // text.
        Screens.drawer(main, R.id.nav_gallery);
        // Clearing the records would show the empty text if the list still followed the database;
        // it stays GONE.
        LocalStore.set(GIFTS, null);
        Host.settle();
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** A recreated OTP screen waits for the pending login instead of starting another. */
    @Test
    public void recreatedOtpScreenStartsNoSecondLogin() {
        // The key matches the seeded record that awaits its OTP.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAuth.class).putExtra("giftId", "-Lg0000000000000001");
        ActivityController<ActivityUserAuth> controller = Robolectric.buildActivity(ActivityUserAuth.class, intent).setup();
        Intent login = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The first instance already started a login, so the recreated one must not start another.
        ActivityUserAuth auth = controller.recreate().get();
        assertNull(shadowOf(auth).getNextStartedActivityForResult());
        ShadowActivity accountKit = shadowOf(Robolectric.buildActivity(AccountKitActivity.class, login).setup().get());
        // The result of the login started by the first instance goes to the recreated one, which
        // then verifies the record.
        shadowOf(auth).receiveResult(login, accountKit.getResultCode(), accountKit.getResultIntent());
        assertTrue(Host.settle(() -> "VERIFIED".equals(map(GIFTS + "/-Lg0000000000000001").get("status"))));
    }

    /** Only the row awaiting its OTP offers Verify, which opens ActivityUserAuth for that record. */
    @Test
    public void redeemedGiftAwaitingOtpOpensVerification() {
        MainNavigationActivity main = drawer(1250, R.id.nav_manage, 2);
        assertTrue(Screens.content(main) instanceof RedeemFragment);
        RecyclerView list = Screens.list(Screens.content(main));
        assertEquals(Arrays.asList("Amazon Gift Card", "PayPal Cash"), Screens.rowTexts(list, R.id.txtname));
        // Row 0 is the record awaiting its OTP, and only its Verify is visible.
        View verify = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.verifyGift);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.verifyGift).getVisibility());
        // Drops the intents queued so far, so the next started one comes from the Verify tap.
        Screens.dropStarted();

        verify.performClick();

        Intent started = Screens.started();
        assertEquals(ActivityUserAuth.class.getName(), started.getComponent().getClassName());
        assertEquals("-Lg0000000000000001", started.getStringExtra("giftId"));
    }
}

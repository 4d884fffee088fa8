/*
 * Builds KazooActivity from the intent the main screen starts for its "kazoo" row, then takes its
 * WebView and that view's WebViewClient. The tests call the client's callbacks directly instead of
 * loading real pages. setUp discards intents started during launch, so Screens.started sees only
 * what a test triggers.
 */
package com.telrevo.earn.money;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrevo.earn.money.viewholders.KazooActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Kazoo row opens KazooActivity, which shows the user's web offers and hands their links out. */
@RunWith(RobolectricTestRunner.class)
public class KazooTest {
    private WebView page;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        Host.start();
        KazooActivity kazoo = Robolectric.buildActivity(KazooActivity.class,
                Screens.opens(Screens.launch(), "kazoo")).setup().get();
        page = kazoo.findViewById(R.id.volalink);
        client = shadowOf(page).getWebViewClient();
        // Without this, the intent that opened KazooActivity would be taken as the one a test
        // started.
        Screens.dropStarted();
    }

    @Test
    public void loadsTheUsersOffersAndOpensAnOfferLinkOutside() {
        // The loaded address carries the seeded user's id, local-user, as userid.
        assertEquals("https://kazoolink.com/publisherapp?key=YOUR_PUBLISHER_KEY&userid=local-user", shadowOf(page).getLastLoadedUrl());
        // Finishing the page must dismiss the dialog the activity showed while loading. That
        // dialog is the latest one.
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        // True means the WebView does not follow the link itself; the activity hands it to another
        // app with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://offer.example/install?id=9"));

        Intent opened = Screens.started();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://offer.example/install?id=9", opened.getDataString());
    }

    /** A WhatsApp link without WhatsApp installed opens nothing and says so. */
    @Test
    public void whatsappLinkWithoutTheAppSaysItIsNotInstalled() {
        assertTrue(client.shouldOverrideUrlLoading(page, "whatsapp://send?text=hi"));

        // Null means no activity was started at all.
        assertNull(Screens.started());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("App is not installed", shadowOf(dialog).getTitle().toString());
    }
}

/*
 * Opening the "Make Money" or "Earning Guides" row shows MoneyCategoriesFragment, whose list is
 * filled from the database asynchronously. The categories helper waits for it and checks the three
 * seeded categories. Tapping a category shows its articles, and tapping an article starts
 * FinestWebViewActivity with tracking parameters appended to the article's address.
 */
package com.telrevo.earn.money;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.LocalStore;
import com.telrevo.earn.money.ui.makemoney.MoneyArticlesFragment;
import com.telrevo.earn.money.ui.makemoney.MoneyCategoriesFragment;
import com.telrevo.earn.money.utils.AppHelper;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The "makemoney" and "ayet" rows, categories from the database, articles, an article opened. */
@RunWith(RobolectricTestRunner.class)
public class MakeMoneyTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Taps the offer row; returns the categories list once it is filled from the database. */
    private static RecyclerView categories(MainNavigationActivity main, String row) {
        Screens.touchRow(Screens.list(Screens.content(main)), R.id.txtname, row);
        assertTrue(Screens.content(main) instanceof MoneyCategoriesFragment);
        RecyclerView list = Screens.list(Screens.content(main));
        // The list fills only after the database answers. The next line checks the rows once it
        // has filled, or the wait has run out.
        Host.settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Cashback", "Side Jobs", "Surveys"), Screens.rowTexts(list, R.id.txtname));
        return list;
    }

    @Test
    public void makeMoneyCategoryListsItsArticlesAndOpensTheTappedOne() {
        MainNavigationActivity main = Screens.launch();

        Screens.touchRow(categories(main, "Make Money"), R.id.txtname, "Cashback");
        assertTrue(Screens.content(main) instanceof MoneyArticlesFragment);
        RecyclerView articles = Screens.list(Screens.content(main));
        assertEquals(Arrays.asList("Cashback basics", "Stacking cashback offers"), Screens.rowTexts(articles, R.id.txtname));
        // Clears earlier intents so started returns the page this tap opens.
        Screens.dropStarted();
        Screens.touchRow(articles, R.id.txtname, "Stacking cashback offers");

        Intent page = Screens.started();
        assertEquals(FinestWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The article address gains utm parameters, with the tapped category, Cashback, as
        // utm_term.
        assertEquals("https://articles.example/cashback/1?utm_source=money_app&utm_medium=appcpc&utm_term=Cashback"
                + "&utm_referrer=android://com.telrevo.earn.money", page.getStringExtra("url"));
    }

    /** The "ayet" row opens the same categories screen. */
    @Test
    public void earningGuidesRowOpensTheSameCategories() {
        categories(Screens.launch(), "Earning Guides");
    }

    /** A categories list left no longer follows the data; back on the articles, each shows once. */
    @Test
    public void listsLeftAndReturnedTo() {
        MainNavigationActivity main = Screens.launch();
        RecyclerView list = categories(main, "Make Money");
        MoneyCategoriesFragment left = (MoneyCategoriesFragment) Screens.content(main);
        Screens.touchRow(list, R.id.txtname, "Cashback");
        // The categories screen has been left, so a category added now must not reach its map.
        // This shows its listener was removed when it was left.
        LocalStore.set(AppHelper.makeMoneyUrl + "/Bonus", Collections.singletonList(Collections.singletonMap("title", "Bonus tips")));
        Host.settle();
        assertFalse(left.articlesByCategory.containsKey("Bonus"));

        // Opening another screen and going back rebuilds the articles list. Each article must
        // appear once, not twice.
        Screens.drawer(main, R.id.nav_gallery);
        main.onBackPressed();
        assertEquals(Arrays.asList("Cashback basics", "Stacking cashback offers"),
                Screens.rowTexts(Screens.list(Screens.content(main)), R.id.txtname));
    }
}

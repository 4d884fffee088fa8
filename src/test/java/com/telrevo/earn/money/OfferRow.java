package com.telrevo.earn.money;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevo.earn.money.firebase.OffersDataModel;
import com.telrevo.earn.money.ui.offers.OffersAdapter;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** Opens the main screen and taps an offer row of the database offer wall, as a user does. */
final class OfferRow {
    private OfferRow() {
    }

    static MainNavigationActivity openMain() {
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        assertTrue("offer rows shown", Host.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return main;
    }

    /** Taps the row whose offer has the given isSdk name (a single tap: down and up). */
    static void tap(MainNavigationActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.list);
        OffersAdapter adapter = (OffersAdapter) list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            OffersDataModel offer = adapter.getOffer(i);
            if (name.equals(offer.isSdk)) {
                position = i;
            }
        }
        assertTrue("row " + name, position >= 0);
        list.scrollToPosition(position);
        Host.settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }
}

/*
 * Declares the row-click callback that GiftsListFragment receives with the tapped position.
 */
package com.telrevo.earn.money.utils;

import android.view.View;

public class ClickListeners {

    public interface OnViewClickListener {
        void onViewClick(View view, int position);
    }
}

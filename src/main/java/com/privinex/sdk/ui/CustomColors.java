package com.privinex.sdk.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Applies a customization colour where the publisher set one; an unset colour (null) leaves the
 * layout's own.
 */
final class CustomColors {

    private CustomColors() {
    }

    static void text(TextView view, String color) {
        if (view != null && color != null) {
            view.setTextColor(Color.parseColor(color));
        }
    }

    static void background(View view, String color) {
        if (view != null && color != null) {
            view.setBackgroundColor(Color.parseColor(color));
        }
    }
}

/*
 * Each helper checks for a null view and a null colour before parsing. Color.parseColor throws
 * IllegalArgumentException for a string it cannot read, such as a misspelled name.
 */
package com.privinex.sdk.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.privinex.sdk.rest.model.Customization;

/**
 * Applies a customization colour where the publisher set one; an unset colour (null) leaves the
 * layout's own.
 */
final class CustomColors {

    /**
     * Private, so the class is used only through its static helpers.
     */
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

    /** A button's colour and text colour; the colour tints the button's own background shape. */
    static void button(Button button, String color, String textColor) {
        if (button != null && color != null) {
            // Tinting keeps the button's own background shape and changes only its colour.
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(Color.parseColor(color)));
        }
        // Applied even when the button colour is null, so the text colour is set on its own.
        text(button, textColor);
    }

    /** A screen's toolbar: the header colour and the title's colour. */
    static void header(Toolbar toolbar, Customization customization) {
        // Unlike the other helpers, this needs non-null toolbar and customization arguments; only
        // the two colours may be null.
        background(toolbar, customization.headerBgColor);
        if (customization.headerTextColor != null) {
            toolbar.setTitleTextColor(Color.parseColor(customization.headerTextColor));
        }
    }
}

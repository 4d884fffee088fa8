/*
 * Wraps three one-call platform messages, none of which keeps any state.
 */
package com.telrevo.earn.money.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Share sheet, snackbar and toast.
 */
public class MessageHelper {

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system ask for the target app on every share instead of using a
        // remembered default.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void showSnackbar(String message, Context context, View view) {
        // Snackbar.make attaches itself to a suitable parent found by walking up from the given
        // view.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

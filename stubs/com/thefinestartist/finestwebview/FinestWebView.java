// Replacement for com.thefinestartist.finestwebview.FinestWebView (FinestWebView library, not
// served): Builder(Context).show(url) opens the page in FinestWebViewActivity.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.thefinestartist.Base;

public class FinestWebView {
    private FinestWebView() {
    }

    /**
     * Only show(url) is offered here; the library's Builder also takes toolbar, colour and menu
     * options before showing.
     */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
            Base.initialize(context);
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}

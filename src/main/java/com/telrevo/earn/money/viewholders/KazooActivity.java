/*
 * Shows an offer page in a WebView for the signed-in Firebase user, passing that user's uid as the
 * userid query value. A progress dialog opens before loading and closes when a page finishes, and
 * one AlertDialog is reused both for load errors and for a missing-app notice. The WebViewClient
 * decides for each link whether to hand it to another app with an ACTION_VIEW intent, keep it in
 * the WebView, or show that notice.
 */
package com.telrevo.earn.money.viewholders;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrevo.earn.money.R;

public class KazooActivity extends AppCompatActivity {

    private ProgressDialog progressBar;
    private FirebaseUser mUser;
    private static final String TAG = "Main";
    private WebView webview;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_kazoo);
        setSupportActionBar(
                (Toolbar) findViewById(R.id.toolbar));
        // The URL built at the end of onCreate reads the uid from this user, so the screen expects
        // someone to be signed in.
        this.mUser = FirebaseAuth.getInstance().getCurrentUser();
        this.webview = (WebView) findViewById(R.id.volalink);
        this.webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // Both callbacks share this one dialog, so an error and the missing-app notice overwrite
        // each other's title and button.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        this.progressBar = ProgressDialog.show(this, "Please Wait", "Loading...");
        this.webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links starting with http or sms:? open in whatever app handles the intent;
                // returning true keeps the WebView from loading them.
                if (url != null && url.startsWith("http") || url.startsWith("sms:?")) {
                    webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (!url.startsWith("whatsapp")) {
                    return false;
                } else {
                    // Whatsapp links open only when the com.whatsapp package is installed;
                    // otherwise the notice is shown, and returning true still stops the WebView
                    // from loading them.
                    if (KazooActivity.this.checkWhatsapp("com.whatsapp")) {
                        webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    alertDialog.setTitle("App is not installed");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialog.show();
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // onPageFinished runs for every page, so this guard dismisses the dialog once and
                // ignores later pages.
                if (KazooActivity.this.progressBar.isShowing()) {
                    KazooActivity.this.progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.show();
            }
        });
        this.webview.loadUrl("https://kazoolink.com/publisherapp?key=YOUR_PUBLISHER_KEY&userid=" + this.mUser.getUid());
    }

    /**
     * Asks PackageManager for the package's info; the NameNotFoundException thrown for an unknown
     * name leaves the result false.
     */
    private boolean checkWhatsapp(String packageName) {
        boolean installed = false;
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
        }
        return installed;
    }
}

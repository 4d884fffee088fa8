/*
 * Holds process-wide state. onCreate creates a 10 MiB HTTP cache in an "http" folder under the
 * cache directory and starts loading one interstitial. showAdIfPaced uses the pacing fields to
 * decide whether a call shows that ad, and showAd both shows a loaded ad and requests the next
 * one. AppExecutors wraps a main-looper Handler as an Executor.
 */
package com.telrevo.earn.money;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telrevo.earn.money.utils.PrefsHelper;

import java.io.File;
import java.util.concurrent.Executor;

import okhttp3.Cache;

/**
 * The application: the HTTP cache the API client uses, the main-thread executor, and the paced
 * interstitial ads.
 */
public class MyApp extends Application {
    /**
     * Set in onCreate, before any screen loads RetrofitClient, which reads it once.
     */
    public static Cache httpCache;

    /**
     * Created together with the application object and shared through getExecutors.
     */
    private final AppExecutors executors = new AppExecutors();

    private InterstitialAd interstitialAd;
    /**
     * From the remote config: an ad on every pacing-th showAdIfPaced call, or on each call while
     * forced.
     */
    private long pacing = 3;
    private boolean forced;
    /**
     * Counts showAdIfPaced calls since the process started. Nothing in this class resets it, so a
     * new pacing value applies to the running count.
     */
    private long pacedCalls;

    @Override
    public void onCreate() {
        super.onCreate();
        // 10 * 1024 * 1024 is 10,485,760 bytes of disk cache.
        httpCache = new Cache(new File(getCacheDir(), "http"), 10 * 1024 * 1024);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public AppExecutors getExecutors() {
        return executors;
    }

    /**
     * Takes the remote config's "pacing" and "forced" numbers; any forced value but 0 forces.
     */
    public void setPacing(long pacing, long forced) {
        this.pacing = pacing;
        this.forced = forced != 0;
    }

    /**
     * Counts the call and shows an interstitial when the count reaches the pacing, or at once
     * while forced.
     */
    public void showAdIfPaced(Context context) {
        pacedCalls++;
        // With pacing 3, the third, sixth and ninth calls show an ad. A pacing of 0 or less shows
        // none unless forced, and the pacing > 0 check also keeps the modulo from dividing by
        // zero.
        if (forced || (pacing > 0 && pacedCalls % pacing == 0)) {
            showAd(context);
        }
    }

    /**
     * Shows the interstitial when one is loaded and loads the next; otherwise starts a load.
     */
    public void showAd(Context context) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // A new load is requested after every call, whether or not an ad was shown, so a later
        // call can find one ready.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True when ads are enabled by the app data and an interstitial is loaded.
     */
    public boolean canShowAd(Context context) {
        return PrefsHelper.getBoolean(context, "adEnabled", false) && isAdReady();
    }

    public boolean isAdReady() {
        return interstitialAd.isLoaded();
    }

    /**
     * The one executor that runs work on the main thread.
     */
    public static class AppExecutors {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * post queues each task on the main looper, so tasks run on the UI thread in the order
         * they were submitted.
         */
        private final Executor mainThread = mainHandler::post;

        public Executor mainThread() {
            return mainThread;
        }
    }
}

/*
 * Prepares each test's local servers and database seed, then drives Robolectric's main looper so
 * that replies posted back to it actually run. start must run before the activity under test is
 * built. settle alternates 100 ms of looper time with short real sleeps until its condition holds
 * or its time runs out.
 */
package com.telrevo.earn.money;

import android.os.Looper;

import com.google.firebase.database.LocalStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.BackendServer;
import localserver.OfferWallServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-ins the app talks to (backend, offer wall, database seed) and lets the main
 * looper run what they post back.
 */
public final class Host {
    private Host() {
    }

    public static void start() throws Exception {
        // As on a device, so that Retrofit answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer.start();
        OfferWallServer.start();
        // Resets the database to its seed, so records written by one test never reach the next.
        LocalStore.reset();
    }

    /** Runs the main looper until the condition holds or five seconds pass; returns the condition. */
    public static boolean settle(BooleanSupplier until) {
        // The deadline is wall-clock time, 5000 ms from now.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is read again on return, so it decides the result. A run that passes
            // the deadline while the condition is unmet returns false.
            if (until.getAsBoolean() || System.currentTimeMillis() > end) {
                return until.getAsBoolean();
            }
            try {
                // idleFor only advances the looper's clock. The real sleep gives server threads
                // time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for a while, letting replies from the stand-ins arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        // The condition depends only on time, so this always runs for about 700 ms. It has no
        // outcome to report.
        settle(() -> System.currentTimeMillis() > end);
    }
}

package com.elrotro.appstore.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper (and lets the io threads answer) until a condition holds. */
public final class Loop {

    private Loop() {
    }

    public static boolean until(BooleanSupplier done) {
        // The deadline only matters on a hang; a normal run ends at the first true check.
        long end = System.currentTimeMillis() + 60000; // gives up only on a hang
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 20 ms, so delayed posts come due as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // Real time for the io threads to answer before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}

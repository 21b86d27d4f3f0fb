package com.elrotro.mgarden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.Platform;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/** What the dialog and web page tests share: the game host with its bridge, waiting, and what is shown. */
public final class Ui {
    private Ui() {
    }

    /** The stand-in server (reset), then the program's start up to the game's bridge to Android. */
    public static GameHost start() {
        // Reset before start so earlier tests' answers and requests don't carry over.
        StandInServer.get().reset();
        GameHost host = GameHost.start();
        // The Android bridge is set here; bridge() relies on it.
        Platform.init(new AndroidAppManager());
        return host;
    }

    public static AppManager bridge() {
        return Platform.get().getAppManager();
    }

    /** Runs the main looper until done holds (server answers arrive on other threads); times out only on a hang. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + GameRun.HANG_MS;
        while (true) {
            // idle runs only the tasks already due; delayed posts need later().
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // done is looked at before the clock, so a condition holding at the last look still
            // passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of time pass on the main looper (delayed dismissals and posts). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Closes what a test left open, as the user would, so the dialogs' shown-once flags are clear. */
    public static void close() {
        // The shown list keeps dismissed dialogs too, so only those still showing are dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Lets the posts the dismissals make run.
        later(100);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog() {
        // Idle first so a dialog posted to the main looper is shown. The result is null if none
        // was, and the unchecked cast fails only at the caller.
        idle();
        return (T) ShadowDialog.getLatestDialog();
    }

    /** The text of the last ToastUtils toast (a custom view), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            // A plain toast: Robolectric's recorded text.
            return ShadowToast.getTextOfLatestToast();
        }
        // The custom view's text sits in R.id.content.
        return ((TextView) toast.getView().findViewById(R.id.content)).getText().toString();
    }
}

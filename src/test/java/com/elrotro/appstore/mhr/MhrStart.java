package com.elrotro.appstore.mhr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.elrotro.appstore.mhr.util.AppConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the course part as the game does, against the stand-in server. */
public final class MhrStart {
    private MhrStart() {
    }

    /**
     * The stand-in server, emptied of earlier answers; Fresco (started by MGardenApplication) is set to
     * Java memory, as this host has no Android native library for its native memory chunks, and to
     * decode with a plain BitmapFactory call (this host's BitmapFactory does not reuse bitmaps).
     * Pending course commands of an earlier test are dropped.
     */
    public static StandInServer server() {
        // Shut down first so this configuration replaces the one the application started with.
        Fresco.shutDown();
        // The decoder wraps the decoded bitmap with recycle as its release and rotation 0.
        Fresco.initialize(RuntimeEnvironment.getApplication(),
                ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication())
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                                BitmapFactory.decodeStream(image.getInputStream()), Bitmap::recycle, quality, 0))
                        .build());
        // Drops pending course commands left by an earlier test.
        AppConstants.CMD_ACTIONS.clear();
        StandInServer server = StandInServer.get();
        server.reset();
        return server;
    }

    /** A data file of the stand-in server. */
    public static String data(String path) {
        try {
            // Relative to the working directory: data("x") reads stubs/server/data/x.json.
            return new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get("stubs/server/data", path + ".json")), "UTF-8");
        } catch (java.io.IOException e) {
            // A missing or unreadable file fails the test.
            throw new AssertionError(e);
        }
    }

    /** The intent AndroidAppManager.launchMhrApp sends (a signed-in child). */
    public static Intent deepLink() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The host is the application's package name plus ".mhr".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("elrotro://%s.mhr/mhr/main", pkg)));
        intent.putExtra("SP_KEY_UID", "1001");
        intent.putExtra("SP_KEY_TOKEN", "token-1001");
        intent.putExtra("SP_KEY_ALIAS", "Lily");
        // Birthday is a long of epoch milliseconds and sex an int. The reading side may depend on
        // these extra types.
        intent.putExtra("SP_KEY_BIRTHDAY", 1500000000000L);
        intent.putExtra("SP_KEY_SEX", 2);
        intent.putExtra("SP_KEY_PHONE", "13800000000");
        intent.putExtra("SP_KEY_AVATAR", "avatar_choice05");
        return intent;
    }

    /**
     * Static and shared across tests; closeAll empties it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Builds an activity that {@link #closeAll()} ends after the test. */
    public static <T extends Activity> ActivityController<T> build(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent);
        OPENED.add(controller);
        return controller;
    }

    /** Ends the test's activities, so their observers of shared live data go with them. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            try {
                // Lifecycle order pause, stop, destroy. A controller the program already ended
                // throws, and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the program
            }
        }
        OPENED.clear();
    }

    /** Resolves the intent against the manifest and builds the activity that answers it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        // Null when no activity in the manifest matches, which fails the test here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            // Unchecked: the caller's T must be the resolved class, or a ClassCastException comes
            // where the result is used.
            Class<T> clazz = (Class<T>) Class.forName(info.activityInfo.name);
            return build(clazz, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The latest toast's text (ToastUtils shows its text in a view). */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Falls back to the shadow's text for toasts without a TextView.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Runs only the tasks due now without moving the clock, unlike Loop.until.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of continuing to wait.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}

package com.elrotro.mgarden;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.guide.Transitions;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import headless.StandInGL20;
import server.StandInServer;

/**
 * The program's start under Robolectric: Launcher opens AndroidLauncher, whose game listener then runs
 * on libGDX's headless pieces (the renderer's stand-in): mock graphics of a phone's size and the
 * stand-in GL, while files, input and the app itself stay AndroidLauncher's. As on a device, the listener
 * runs on its own GL thread while the main looper (the test's thread) runs; each frame is 1/30 s of game
 * time and of the Android clock. Media players (the startup video) are prepared at once and last 0.1 s.
 */
public final class GameHost {
    public final Launcher launcher;
    public final AndroidLauncher game;
    public final ApplicationListener listener;
    static final float FRAME = 1 / 30f;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    private GameHost(Launcher launcher, AndroidLauncher game) {
        this.launcher = launcher;
        this.game = game;
        this.listener = game.getApplicationListener();
    }

    /**
     * Opens Launcher and the AndroidLauncher it starts, with the stand-in server as the app's backend; the game
     * is created but has not drawn yet.
     */
    public static GameHost start() {
        StandInServer.get();
        // a new process has made no stage change yet: an earlier test's last one must not hold back the start's
        Transitions.lastTransitionTime = 0;
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        AndroidLauncher game = Robolectric.buildActivity(AndroidLauncher.class, next).setup().get();
        ShadowMediaPlayer.setMediaInfoProvider(source -> media(100));
        Gdx.graphics = new MockGraphics() {
            @Override
            public float getDeltaTime() {
                return FRAME;
            }

            @Override
            public int getWidth() {
                return 1920;
            }

            @Override
            public int getHeight() {
                return 1080;
            }

            @Override
            public int getBackBufferWidth() {
                return 1920;
            }

            @Override
            public int getBackBufferHeight() {
                return 1080;
            }
        };
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        return new GameHost(launcher, game);
    }

    /**
     * Media of a length. Robolectric 4.18's player posts its next event twice when a looping player (the
     * background music) comes round to its start, so the events double each round and fill the heap: a looping
     * player stops its clock at its first end, as if it played on.
     */
    static ShadowMediaPlayer.MediaInfo media(int duration) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        info.scheduleEventAtOffset(duration, (player, shadow) -> {
            if (player.isLooping()) {
                shadow.doStop();
            }
        });
        return info;
    }

    /**
     * Robolectric moves FileDescriptor.fd by reflection when a ParcelFileDescriptor closes (libGDX closes the
     * AssetFileDescriptors of textures and sounds it opens): java.io must be open to it, as the argLine's
     * --add-opens java.base/java.io=ALL-UNNAMED would do; java.lang is open, so Module.implAddOpens is reachable.
     */
    static void openJavaIo() {
        try {
            java.lang.reflect.Method open = Module.class.getDeclaredMethod("implAddOpens", String.class);
            open.setAccessible(true);
            open.invoke(Object.class.getModule(), "java.io");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What AndroidGraphics does when its surface appears: create and size the listener. */
    public GameHost create() {
        onGlThread(() -> {
            listener.create();
            listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        });
        return this;
    }

    /** Draws frames as AndroidGraphics.onDrawFrame does: posted runnables first, then render. */
    public GameHost frames(int count) {
        for (int i = 0; i < count; i++) {
            onGlThread(() -> {
                Array<Runnable> runnables = game.getRunnables();
                Array<Runnable> executed = game.getExecutedRunnables();
                synchronized (runnables) {
                    executed.clear();
                    executed.addAll(runnables);
                    runnables.clear();
                }
                for (Runnable runnable : executed) {
                    runnable.run();
                }
                listener.render();
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (FRAME * 1000)));
        }
        return this;
    }

    /** Draws frames until the condition holds (at most the given number); true when it holds. */
    public boolean framesUntil(int max, BooleanSupplier condition) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
    }

    /** Runs a step of the game on the GL thread while the main looper keeps running here. */
    public void onGlThread(Runnable step) {
        Future<?> done = glThread.submit(step);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            while (true) {
                main.idle();
                try {
                    done.get(5, TimeUnit.MILLISECONDS);
                    return;
                } catch (TimeoutException stillRunning) {
                    // keep the main looper going
                }
            }
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.elrotro.mgarden;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.utils.Array;

import org.robolectric.Robolectric;

import headless.StandInGL20;

/**
 * The program's start under Robolectric: Launcher opens AndroidLauncher, whose game listener then runs
 * on libGDX's headless pieces (the renderer's stand-in): mock graphics of a phone's size and the
 * stand-in GL, while files, input and the app itself stay AndroidLauncher's.
 */
public final class GameHost {
    public final Launcher launcher;
    public final AndroidLauncher game;
    public final ApplicationListener listener;

    private GameHost(Launcher launcher, AndroidLauncher game) {
        this.launcher = launcher;
        this.game = game;
        this.listener = game.getApplicationListener();
    }

    /** Opens Launcher and the AndroidLauncher it starts; the game is created but has not drawn yet. */
    public static GameHost start() {
        openJavaIo();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        AndroidLauncher game = Robolectric.buildActivity(AndroidLauncher.class, next).setup().get();
        Gdx.graphics = new MockGraphics() {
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
        listener.create();
        listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        return this;
    }

    /** Draws frames as AndroidGraphics.onDrawFrame does: posted runnables first, then render. */
    public GameHost frames(int count) {
        for (int i = 0; i < count; i++) {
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
            ((MockGraphics) Gdx.graphics).updateTime();
            listener.render();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }
}

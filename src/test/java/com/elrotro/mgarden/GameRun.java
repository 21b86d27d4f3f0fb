package com.elrotro.mgarden;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.elrotro.mgarden.by.video.StartupView;
import com.elrotro.mgarden.dialog.LaunchAdScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import server.StandInServer;

/** The start (GameHost) with a steady frame time, so the game's timed actions run in few frames. */
public final class GameRun {
    /** A wait for what other threads bring (the network's answers, the loader) gives up after this: only on a hang. */
    public static final long HANG_MS = 60000;
    /** HANG_MS in user's pauses (pause() is 0.45 s), for waits that pause between looks. */
    public static final int PAUSES = (int) (HANG_MS / 450);
    public final GameHost host;

    private GameRun(GameHost host) {
        this.host = host;
    }

    /**
     * Order matters: the media provider is set before GameHost.start, and Gdx.graphics is replaced
     * after start but before create, so create and every frame see 1920x1080 and a 1/30 s delta.
     */
    public static GameRun start() {
        StandInServer.get();
        // the loader is a static one: finish what an earlier test queued (stopping at each asset that fails)
        for (int i = 0; i < 100; i++) {
            try {
                AssetLoader.getInstance().finishLoading();
                break;
            } catch (RuntimeException failed) {
                // the next round goes on with the rest of the queue
            }
        }
        // the startup video plays 0.1 s under Robolectric's media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> GameHost.media(100));
        GameHost host = GameHost.start();
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 1920; }
            @Override public int getHeight() { return 1080; }
            @Override public int getBackBufferWidth() { return 1920; }
            @Override public int getBackBufferHeight() { return 1080; }
            // A fixed delta makes 30 frames one second of game time whatever the real time, so
            // frames(10) is 1/3 s.
            @Override public float getDeltaTime() { return 1 / 30f; }
        };
        return new GameRun(host.create());
    }

    public BaseStage stage() {
        return LoginGame.getInstance().getCurrentStage();
    }

    /**
     * Draws frames (and lets the clock and the network run) until the current stage is a type: at least the steps,
     * then on until HANG_MS has passed (the loader and the network run on other threads); null if not reached.
     */
    @SuppressWarnings("unchecked")
    public <T> T until(Class<T> type, int steps) {
        long end = System.currentTimeMillis() + HANG_MS;
        // Runs at least steps rounds even past HANG_MS and stops as soon as the stage is the type.
        // For example, steps 100 is up to 1000 frames, about 33 s of game time.
        for (int i = 0; (i < steps || System.currentTimeMillis() < end) && !type.isInstance(stage()); i++) {
            host.frames(10);
            if (stage() instanceof LaunchAdScreen || stage() instanceof StartupView) {
                // The ad and startup screens move on through the main looper's clock, so it
                // advances 200 ms. Other stages get 20 ms of real time for the other threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // The flag is kept and the loop goes on, still bounded by steps and time.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return type.isInstance(stage()) ? (T) stage() : null;
    }

    /** A user's pause: Transitions ignores a second stage change within 0.4 s (real time) of the last. */
    public GameRun pause() {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Two frames so the stage acts on the time that has passed.
        host.frames(2);
        return this;
    }

    /** A tap in the middle of an actor: touch down and up, as the stage hands them to its listeners. */
    public static void click(Actor actor) {
        // The centre, in stage coordinates, so a listener's hit check lands inside the actor.
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(at.x);
            event.setStageY(at.y);
            // fire skips the stage's hit test: the actor gets the events even if another actor
            // lies on top of it.
            actor.fire(event);
        }
    }

    /** Every actor of a type under a group, in drawing order. */
    public static <T> Array<T> findAll(Group root, Class<T> type) {
        Array<T> found = new Array<T>();
        for (Actor actor : root.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                // Depth first: a group that matches is added before its own matches.
                found.addAll(findAll((Group) actor, type));
            }
        }
        return found;
    }
}

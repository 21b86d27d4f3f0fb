/*
 * Shows a white background, then after a short delay creates a platform video player for the
 * startup clip. The player's start callback sets a flag. The next act frame clears the flag,
 * finishes asset loading and builds the UI of every queued stage, followed by the follow-up stage.
 * When playback finishes, the white background is moved behind the player after 0.3 seconds.
 * dispose releases the player, the application's shared ad screen and the background texture.
 */
package com.elrotro.mgarden.preview;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.ManagedActor;
import com.elrotro.mgarden.utils.platform.AppPaths;

public class StartupVideoScreen extends BaseStage {
    private ManagedActor player;
    private Array<BaseStage> children = new Array<BaseStage>();
    private BaseStage followScreen;
    /**
     * Seconds accumulated from act deltas and the wait before buildUi runs; setDelay has effect
     * only before the wait ends.
     */
    float elapsed = 0, delay = .3f;
    volatile boolean started;
    boolean videoEnded;
    Texture backgroundTexture;

    public StartupVideoScreen(BaseStage follow, BaseStage... later) {
        this.followScreen = follow;

        children.addAll(later);
        // A 3x3 white pixmap with a 1-pixel border on every side stretches into a plain fill of
        // any size; the texture is kept so dispose can free it.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        NinePatchDrawable backgroundDrawable = new NinePatchDrawable(new NinePatch(backgroundTexture = new Texture(pixmap), 1, 1, 1, 1));
        pixmap.dispose();
        ImageActor background = new ImageActor(backgroundDrawable);
        background.setName("background");
        background.setSize(getWidth(), getHeight());
        addActor(background);
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    @Override
    public void act(float delta) {
        if (!started) {
            // elapsed grows only while it is below delay, so buildUi runs exactly once, on the
            // first frame at or past the delay.
            if (elapsed >= delay) {
                started = true;
                buildUi();
            } else {
                elapsed += delta;
            }
        }else if (videoEnded) {
            videoEnded = false;
            // Loading is forced to complete before the stages are built.
            assets.finishLoading();
            for (BaseStage stage : children) {
                stage.buildUi();
            }
            followScreen.buildUi();
        }
        super.act(delta);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (player != null) {
            player.dispose();
        }
        // Clears the application-wide ad screen reference as well, so any code that reads it
        // afterwards sees null.
        if(GameApplication.getInstance().adScreen != null){
            GameApplication.getInstance().adScreen.dispose();
            GameApplication.getInstance().adScreen = null;
        }
        if(backgroundTexture != null){
            backgroundTexture.dispose();
        }
    }

    @Override
    public void buildUi() {
        player = AppPaths.getInstance().getPlatform().createVideoPlayer();
        player.setFinishListener(new Runnable() {
            @Override
            public void run() {
                player.onResuming();

                // Until this runs, the opaque background sits above the player, because the player
                // was sent to the back when it was added.
                final Actor actor = getRoot().findActor("background");
                if (actor != null) {
                    actor.addAction(Actions.delay(.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            actor.toBack();
                        }
                    })));
                }
            }
        });
        player.setStartListener(new Runnable() {
            @Override
            public void run() {
                videoEnded = true;
            }
        });

        player.onFileLoaded(AssetLoader.getInstance().resolve("videos/startup.mp4"));
        // The width is the stage width minus the left inset on both sides; the height is scaled by
        // that width over 1423, so a 1423-wide stage with no inset keeps the full stage height.
        player.setSize(getWidth() - getLeftInset() * 2, getHeight() * ((getWidth() - getLeftInset() * 2) / 1423f));
        // Centres the player vertically, and offsets it horizontally by the inset.
        player.setPosition(getLeftInset(), (getHeight() - player.getHeight()) / 2.f);
        addActor(player);
        player.toBack();
    }
}

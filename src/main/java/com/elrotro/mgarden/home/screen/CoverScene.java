/*
 * Lays out three cover images side by side, centred horizontally inside a child group, and gives
 * each one a click action. The first and third images push a new screen onto the game's shared
 * resources and fade to it. The middle image only reports ClassType.XZ to the inherited listener.
 * Each click first plays the button sound through playButtonSound. startTips preloads clips and
 * slides a title down from above the top edge, and stop unloads two clips and halts the button
 * sound.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.calligraphy.level.CalligraphyLevelScreen;
import com.elrotro.mgarden.classes.item2.PaintingSelectScreen;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;

public class CoverScene extends HomeTitleGroup {

    /**
     * Horizontal space between neighbouring images, counted twice when the row of three is
     * centred.
     */
    private static int gap = 30;
    /**
     * Static, so every instance shares it; each layout call recomputes it before using it.
     */
    private static float startX;
    /**
     * Holds the last loaded click sound so stop can halt it; stays null until a click plays one.
     */
    private Sound buttonSound;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
    }

    @Override
    protected void layout() {
        Group group = new Group();
        group.setHeight(getHeight());
        addActor(group);

        TextureImage txtWS = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_calligraphy.png")));
        // Centres the row on the assumption that all three images are as wide as this one: with
        // width 1280 and image width 300, startX = (1280 - 900 - 60) / 2 = 160, so the images
        // start at 160, 490 and 820.
        startX = (getWidth() - txtWS.getWidth() * 3 - gap * 2) / 2;
        txtWS.setPosition(startX, (getHeight() - txtWS.getHeight()) / 2);
        float copyX = startX + txtWS.getWidth() + gap;
        group.addActor(txtWS);

        // Pushes a fresh level screen and fades to it, and the completion runnable does nothing.
        // Any exception, including a stage that is not a BaseStage, is swallowed and the scene
        // stays as it was.
        txtWS.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {
                    playButtonSound();
                    CalligraphyLevelScreen calligraphyLevelScreen = new CalligraphyLevelScreen();
                    LoginGame.getInstance().sharedResources.push(calligraphyLevelScreen);
                    Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception e) {
                    // click errors are ignored
                }
            }
        });

        TextureImage txtJT = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_character_copy.png")));
        txtJT.setPosition(copyX, (getHeight() - txtJT.getHeight()) / 2);
        group.addActor(txtJT);
        float paintingX = copyX + txtJT.getWidth() + gap;

        txtJT.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {
                    playButtonSound();
                    // Unlike the other two images, this one changes no screen itself; it only
                    // notifies the listener when one is set.
                    if (listener != null) {
                        listener.onLessonSelected(ClassCache.ClassType.XZ);
                    }
                } catch (Exception e) {
                    // click errors are ignored
                }
            }
        });

        TextureImage hpImage = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_painting.png")));
        hpImage.setPosition(paintingX, (getHeight() - hpImage.getHeight()) / 2);
        float width = paintingX + hpImage.getWidth();
        group.addActor(hpImage);

        // Same flow as the first image, but it opens a painting selection screen.
        hpImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {
                    playButtonSound();
                    PaintingSelectScreen paintingScreen = new PaintingSelectScreen(true);
                    LoginGame.getInstance().sharedResources.push(paintingScreen);
                    Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception e) {
                    // click errors are ignored
                }
            }
        });

        // Adds startX on the right so the group has equal margins on both sides: in the example
        // above, 1120 + 160 = 1280.
        group.setWidth(width + startX);

        // Called last so the parent sees the group with its final size and children.
        super.layout();
    }

    private void playButtonSound() {
        // Loaded on each click rather than once at layout; if the loader returns null, playback is
        // skipped.
        buttonSound = (Sound) AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
        if (buttonSound != null) buttonSound.play();
    }

    @Override
    protected void startTips() {
        AssetLoader.getInstance().preload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_more_class_1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_welcome.mp3");
        AssetLoader.getInstance().preload("music/main/sfx_xingqiudongzuo.mp3");
        AssetLoader.getInstance().preload("music/voice/sfx_button_in.mp3");
        // The title is created and added once; later calls reuse it.
        if (titleImage == null) {
            titleImage = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/artGallery_title.png")));
            addActor(titleImage);
        }
        titleImage.clearActions();
        titleImage.setVisible(true);
        // Starts centred just above the top edge, so the move below slides it into view.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        // libGDX screen coordinates put (0, 0) at the top-left, so this gives the local y of the
        // screen's top edge. After 0.4 seconds the title's top rests on that edge.
        Vector2 position = screenToLocalCoordinates(new Vector2(0, 0));
        titleImage.addAction(Actions.sequence(Actions.moveTo(titleImage.getX(), position.y - titleImage.getHeight() * 1f, 0.4f)));
        super.startTips();
    }

    @Override
    public void stop() {
        super.stop();
        // Only the two class-title clips are unloaded here; the welcome, effect and button clips
        // that startTips preloads stay loaded.
        AssetLoader.getInstance().unload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_more_class_1.mp3");
        // Halts the button sound only if a click has loaded it.
        if (buttonSound != null) buttonSound.stop();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public Actor getFirstItem() {
        return super.getFirstItem();
    }
}

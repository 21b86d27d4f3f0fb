/*
 * Shows a horizontally scrolling row of four cover images inside a CharScrollPane. Tapping a cover
 * plays a click sound, pushes a new screen onto LoginGame's sharedResources stack and fades to it.
 * layout() places the covers with a single running x cursor and sizes the content group so both
 * side margins match. startTips() preloads audio and slides the title in, and stop() unloads part
 * of that audio and stops the last click sound.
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
import com.elrotro.mgarden.by.classes.other.ElementListScreen;
import com.elrotro.mgarden.album.classlist.ClassListScreen;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.platform.Platform;

public class ModuleSelectScreen extends HomeTitleGroup {

    /**
     * Gap between covers; it is zero, so the covers touch.
     */
    private static int spacing = 0;
    /**
     * Static, so every instance shares it and each layout() overwrites it with the current left
     * margin.
     */
    private static float leftMargin = 0;
    /**
     * Last click sound loaded, kept so stop() can halt it.
     */
    private Sound clickSound;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
    }

    @Override
    protected void layout() {
        // The content group gets the full height; its width is set only after all covers are
        // placed.
        final Group contentBox = new Group();
        contentBox.setHeight(getHeight());

        final CharScrollPane moreScrollPane = new CharScrollPane(contentBox);
        moreScrollPane.setSize(getWidth(), getHeight());
        moreScrollPane.init(false, false);
        addActor(moreScrollPane);
        // A tap toggles the pane: an open or still-animating pane is closed, otherwise it is
        // opened.
        moreScrollPane.setCallback(new CharScrollPane.Callback() {

            @Override
            public void onChange() {
                if (moreScrollPane.isOpen()) {
                    moreScrollPane.setOpen(false);
                } else if (moreScrollPane.isAnimating()) {
                    moreScrollPane.setOpen(false);
                } else {
                    moreScrollPane.setOpen(true);
                }
            }

        });

        //百科
        final TextureImage encycl_box = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_encyclopedia_sec.png")));
        // Centers a row of four covers using the first cover's width for all four: with width
        // 1280, a 280-wide cover and spacing 0, x = (1280 − 1120) / 2 = 80.
        float encycl_boxX = (getWidth() - encycl_box.getWidth() * 4 - spacing * 3) / 2;
        leftMargin = encycl_boxX;
        encycl_box.setPosition(encycl_boxX, (getHeight() - encycl_box.getHeight()) / 2);
        // From here encycl_boxX is the running x cursor: each cover is placed at it, then it
        // advances by that cover's width plus spacing.
        encycl_boxX += encycl_box.getWidth() + spacing;
        contentBox.addActor(encycl_box);
        encycl_box.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {
                    playClickSound();
                    ClassListScreen stack = new ClassListScreen();
                    // The debug flag picks the index string; the same string is passed both as the
                    // pending title index and as extra data.
                    stack.setPendingTitleIndex(Integer.parseInt(Platform.get().getAppManager().isDebug() ? "52" : "47"));
                    stack.setExtraData(Platform.get().getAppManager().isDebug() ? "52" : "47");
                    stack.setFromPage("MoreClassPage");
                    // Push, then fade: the transition is given the shared stack with the new
                    // screen on top.
                    LoginGame.getInstance().sharedResources.push(stack);
                    Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final TextureImage pc_read = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_pc_reading.png")));
        pc_read.setPosition(encycl_boxX, (getHeight() - pc_read.getHeight()) / 2);
        contentBox.addActor(pc_read);
        encycl_boxX += pc_read.getWidth() + spacing;
        pc_read.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {

                    playClickSound();
                    // Both ElementListScreen covers pass "4"; they differ only in the mode
                    // constant.
                    LoginGame.getInstance().sharedResources.push(new ElementListScreen("4", ElementListScreen.PARENT_CHILD_MAIN));
                    Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                }
            }
        });

        //启蒙
        final TextureImage culture = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_enlightenment.png")));
        culture.setPosition(encycl_boxX, (getHeight() - culture.getHeight()) / 2);
        encycl_boxX += culture.getWidth() + spacing;
        contentBox.addActor(culture);
        culture.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {

                    playClickSound();
                    LoginGame.getInstance().sharedResources.push(new ElementListScreen("4", ElementListScreen.ENLIGHTENMENT_MAIN));
                    Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                }
            }
        });


        //儿歌故事
        final TextureImage song_story = new TextureImage(new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/cover_song_story.png")));
        song_story.setPosition(encycl_boxX, (getHeight() - song_story.getHeight()) / 2);
        // The last cover adds no spacing, so the cursor ends at the row's right edge.
        encycl_boxX += song_story.getWidth();
        contentBox.addActor(song_story);
        song_story.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                try {

                    playClickSound();
                    try {
                        ClassListScreen stack = new ClassListScreen();
                        // Same screen type as the first cover, but opened in compact mode with no
                        // title index.
                        stack.setCompactMode(true);
                        LoginGame.getInstance().sharedResources.push(stack);
                        Transitions.fadeTransition((BaseStage) getStage(), LoginGame.getInstance().sharedResources, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Adding leftMargin gives a right margin equal to the left one, e.g. 80 + 1120 + 80 =
        // 1280.
        contentBox.setWidth(encycl_boxX + leftMargin);

        // Runs after the width is set so the pane measures the final content size.
        moreScrollPane.layout();
        super.layout();
    }

    /**
     * Loads the sound through AssetLoader on every click and keeps it in clickSound; a null load
     * plays nothing.
     */
    private void playClickSound() {
        final Sound sound = clickSound = (Sound) AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
        if (sound != null) {
            sound.play();
        }
    }

    /**
     * Preloads the title and welcome voices plus both effect sounds and creates the title image on
     * the first call. It then slides the title from above the top edge to just below the screen
     * top in 0.4 s, with no voice sequence.
     */
    @Override
    protected void startTips() {
        AssetLoader.getInstance().preload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_more_class_1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_welcome.mp3");

        AssetLoader.getInstance().preload("music/main/sfx_xingqiudongzuo.mp3");
        AssetLoader.getInstance().preload("music/voice/sfx_button_in.mp3");

        if (titleImage == null) {
            titleImage = new TextureImage(new TextureRegion(((Texture) AssetLoader.getInstance().load("main/imgs2/enlightenment_title.png"))));
            addActor(titleImage);
        }

        titleImage.clearActions();
        titleImage.setVisible(true);
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        Vector2 pos = screenToLocalCoordinates(new Vector2(0, 0));
        titleImage.addAction(Actions.sequence(
                Actions.moveTo(titleImage.getX(), pos.y - titleImage.getHeight() * 1, 0.4f)
        ));
        super.startTips();
    }

    /**
     * Unloads only the two class voice files out of the five preloaded, then stops the last click
     * sound if one was played.
     */
    @Override
    public void stop() {
        super.stop();
        AssetLoader.getInstance().unload("music/main/svo_more_class_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_more_class_1.mp3");

        if (clickSound != null) {
            clickSound.stop();
        }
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

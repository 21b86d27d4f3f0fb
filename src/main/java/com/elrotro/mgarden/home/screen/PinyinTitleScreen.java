/*
 * Shows the pinyin title screen: it adds no buttons of its own and only animates a title image
 * with voice prompts. startTips() builds the title once, preloads two clips, slides the title in
 * and plays a welcome clip followed by svo_py; stop() unloads the two preloaded clips.
 */
package com.elrotro.mgarden.home.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class PinyinTitleScreen extends HomeTitleGroup {
    @Override
    protected void layout() {

        // No buttons are added; the inherited layout does all the work.
        super.layout();
    }

    @Override
    protected void startTips() {
        // Built once from the atlas region title_py and kept for later calls.
        if (titleImage == null) {
            titleImage = new TextureImage((TextureAtlas) AssetLoader.get().get("main/imgs2/main.atlas"), "title_py");
            addActor(titleImage);
        }

        // Only svo_py is played here; both clips are unloaded in stop().
        AssetLoader.get().preload("music/main/svo_py.mp3");
        AssetLoader.get().preload("music/main/svo_mtqwpy.mp3");

        titleImage.clearActions();
        titleImage.setVisible(true);
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        Vector2 target = new Vector2(0, 0);
        // target.y is the screen top in local space, so the title ends just below the top edge
        // after 0.4 seconds.
        target = screenToLocalCoordinates(target);
        titleImage.addAction(sequence(
                moveTo(titleImage.getX(), target.y - titleImage.getHeight() * 1f, 0.4f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageBusy()) {
                            voice = (Sound) AssetLoader.get().get("music/main/svo_welcome.mp3");
                            if (voice != null) voice.play();
                        }
                    }
                }),
                delay(1.2f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while the stage is busy; runs 1.2 seconds after the welcome
                        // step.
                        if (!isStageBusy()) {
                            voice = (Sound) AssetLoader.get().get("music/main/svo_py.mp3");
                            if (voice != null) voice.play();
                        }
                    }
                })
        ));
        super.startTips();
    }

    @Override
    public void stop() {
        super.stop();
        AssetLoader.get().unload("music/main/svo_py.mp3");
        AssetLoader.get().unload("music/main/svo_mtqwpy.mp3");
    }
}

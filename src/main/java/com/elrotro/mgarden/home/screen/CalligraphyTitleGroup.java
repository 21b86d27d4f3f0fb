/*
 * Builds the calligraphy home title: layout centres one scaled character button and registers it
 * in items, and startTips drops a title image in from above and then plays a welcome clip. stop
 * unloads the two voice clips that startTips preloads.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class CalligraphyTitleGroup extends HomeTitleGroup {
    private Sound titleSound;

    @Override
    protected void layout() {
        CharacterButton phonic = new CharacterButton(
                ClassCache.ClassType.HW,
                new TextureImage("main/imgs2/calligraphy_island.png"),
                "main/imgs2/calligraphy_island_title.png");
        // The scale is 0.47 and the size is then set to the scaled width and height, so the
        // Align.center placement below centres the shrunken footprint; a 200 by 100 image becomes
        // 94 by 47.
        phonic.setScale(0.47f);
        phonic.setSize(phonic.getWidth() * phonic.getScaleX(), phonic.getHeight() * phonic.getScaleY());
        phonic.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(phonic);
        items.add(phonic);
        super.layout();
    }

    @Override
    protected void startTips() {
        // The title image is created on the first call and reused after that; only its actions,
        // visibility and position are reset on each call.
        if (titleImage == null) {
            titleImage = new TextureImage("main/imgs2/title_calligraphy.png");
            addActor(titleImage);
        }

        AssetLoader.getInstance().preload("music/main/svo_hw_welcome.mp3");
        AssetLoader.getInstance().preload("music/main/svo_hw.mp3");

        titleImage.clearActions();
        titleImage.setVisible(true);
        // The image starts one image height above the group's top edge, so the drop begins out of
        // the group's area.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        // Screen point (0,0) is the top-left corner in libGDX screen coordinates, so position.y is
        // the screen's top edge in this group's space; moving to that value minus the image height
        // leaves the image's top flush with the screen top.
        Vector2 position = screenToLocalCoordinates(new Vector2(0, 0));
        titleImage.addAction(Actions.sequence(
                Actions.moveTo(titleImage.getX(), position.y - titleImage.getHeight(), 0.4f),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The welcome clip plays only if the stage isn't busy when the 0.5 s pause
                        // ends; otherwise it is skipped and not retried.
                        if (!isStageBusy()) {
                            CalligraphyTitleGroup.this.voice = AssetLoader.getInstance().get("music/main/svo_hw_welcome.mp3");
                            if (CalligraphyTitleGroup.this.voice != null) {
                                CalligraphyTitleGroup.this.voice.play();
                            }
                        }
                    }
                })
        ));
        super.startTips();
    }

    @Override
    public void stop() {
        super.stop();
        AssetLoader.getInstance().unload("music/main/svo_hw_welcome.mp3");
        AssetLoader.getInstance().unload("music/main/svo_hw.mp3");

        if (titleSound != null) {
            titleSound.stop();
        }
    }

    @Override
    public Actor getFirstItem() {
        return super.getFirstItem();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (titleSound != null) {
            titleSound.dispose();
        }
    }
}

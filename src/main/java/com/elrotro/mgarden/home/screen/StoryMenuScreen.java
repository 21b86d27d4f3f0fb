/*
 * A home-menu page with two animated character buttons, one for stories and one for the other
 * class type, placed at fixed offsets from the page centre. Both buttons are added to the
 * inherited items list, so index 0 is the story button and index 1 the second. startTips drops a
 * half-size title from above the screen, then plays a welcome voice and, 1.2 seconds later, a
 * title voice, skipping each one while the stage is busy. stop unloads the clips that startTips
 * preloaded.
 */
package com.elrotro.mgarden.home.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class StoryMenuScreen extends HomeTitleGroup {
    @Override
    protected void layout() {
        CharacterButton item = new CharacterButton(ClassCache.ClassType.STORY, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/gushi.json")), new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/zi_gushi.png")));
        // Centres the button first, then shifts it. The net effect puts its left edge at width/2 -
        // 438 and its bottom at height/2 - 170, whatever the button's size.
        item.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        item.moveBy(-438 + item.getWidth() / 2, -190 + item.getHeight() / 2 + 20);

        addActor(item);
        items.add(item);
        item = new CharacterButton(ClassCache.ClassType.EG, new SpineGroup((SkeletonData) AssetLoader.getInstance().load("main/anims/v3_6_52_1/erge.json")), new TextureRegion((Texture) AssetLoader.getInstance().load("main/imgs2/zi_erge.png")));
        item.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // The same centre-then-shift puts this button's left edge at width/2 + 44 and its bottom
        // at height/2 - 180.
        item.moveBy(44 + item.getWidth() / 2, -200 + item.getHeight() / 2 + 20);

        addActor(item);
        items.add(item);
        super.layout();
    }

    @Override
    protected void startTips() {
        if (titleImage == null) {
            titleImage = new TextureImage((Texture) AssetLoader.getInstance().load("main/imgs2/title_txt_free.png"));
            // The title texture is shown at half its pixel size.
            titleImage.setSize(titleImage.getWidth() / 2, titleImage.getHeight() / 2);
            addActor(titleImage);
        }
        AssetLoader.getInstance().preload("music/main/svo_er_story_title.mp3");
        AssetLoader.getInstance().preload("music/main/svo_eg.mp3");
        AssetLoader.getInstance().preload("music/main/svo_story.mp3");
        titleImage.clearActions();
        titleImage.setVisible(true);
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, getHeight() + titleImage.getHeight());
        Vector2 vector2 = screenToLocalCoordinates(new Vector2(0, 0));
        // The voice steps run only after the 0.4-second slide ends. Each step re-checks
        // isStageBusy when it fires, so a clip is skipped if the stage became busy in the
        // meantime.
        titleImage.addAction(Actions.sequence(
                Actions.moveTo(titleImage.getX(), vector2.y - titleImage.getHeight() * 1, 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageBusy()) {
                            // Assigns the inherited voice field, so the second clip replaces the
                            // reference to the first.
                            voice = (Sound) AssetLoader.getInstance().load("music/main/svo_welcome.mp3");
                            if (voice != null) {
                                voice.play();
                            }
                        }
                    }
                }),
                Actions.delay(1.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageBusy()) {
                            voice = (Sound) AssetLoader.getInstance().load("music/main/svo_er_story_title.mp3");
                            if (voice != null) {
                                voice.play();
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
        AssetLoader.getInstance().unload("music/main/svo_er_story_title.mp3");
        AssetLoader.getInstance().unload("music/main/svo_eg.mp3");
        AssetLoader.getInstance().unload("music/main/svo_story.mp3");
    }

    @Override
    public Actor getFirstItem() {
        // For package names containing "song", the second button (index 1) becomes the first item
        // instead of the default.
        if (Platform.get().getAppManager().getPackageName().contains("song"))
            return items.get(1);
        return super.getFirstItem();
    }
}

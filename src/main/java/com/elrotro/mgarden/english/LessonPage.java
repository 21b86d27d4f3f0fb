/*
 * One English level page. The level number comes from the last three characters of the actor name,
 * e.g. "l00ne007" gives 7, and decides the card layout, the sign skin, the content image and the
 * audio paths. onAttached builds LessonCards from positions and animPaths for levels up to 24, or
 * four evenly spaced cards for later levels. onDelayChanged drops a Spine sign from above and
 * plays two sounds, and onShown slides a content image in from the right. activate queues the
 * title clip, plus a letter clip above level 24, and deactivate unloads the same paths.
 */
package com.elrotro.mgarden.english;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

public class LessonPage extends ClassTile implements Disposable {

    public LessonPage(BaseStage stage, String name, ClassCache.ClassType type, NativeFont font) {
        super(stage, name, type, font);
    }

    @Override
    public void initUi() {
        addActor(new TextureImage("classes/enlish/imgs/rgb4444_bg_prospect.png"));
        TextureImage roadImage = new TextureImage("classes/enlish/imgs/rgb888_bg_road.png");
        // y grows upwards, so this puts the road's top edge 370 units below the page top.
        roadImage.setY(getHeight() - 370 - roadImage.getHeight());
        addActor(roadImage);
    }

    @Override
    protected void onAttached() {
        int level = Integer.parseInt(getName().substring(getName().length() - 3));
        if (level <= 24) {
            // positions and animPaths are read with the same index, so animPaths needs at least as
            // many entries as positions.
            for (int i = 0; i < positions.size; i++) {
                LessonCard card = new LessonCard(animPaths.get(i), getName());
                card.setName("ch" + (i + 1));
                // Stored y values are measured down from the top; subtracting from the height and
                // the card height converts them to a bottom-left position.
                card.setPosition(positions.get(i).x, getHeight() - positions.get(i).y - card.getHeight());
                addActor(card);
                items.add(card);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                LessonCard card = new LessonCard(lessonAnimPaths.get(i), getName());
                card.setName("ch" + (i + 1));
                // Cards sit at x = 244 + (w + 52) * i; with w = 200 that is 244, 496, 748 and
                // 1000, with tops 371 below the page top.
                card.setPosition((card.getWidth() + 52) * i + 244, getHeight() - 371 - card.getHeight());
                addActor(card);
                items.add(card);
            }
        }

        // The listener is created once and shared by every card, and each card also gets the
        // page's current itemState.
        initGestureListener();
        for (LessonCard card : items) {
            card.setDownloadState(itemState);
            card.addListener(gestureListener);
        }
    }

    @Override
    protected void onDelayChanged(int seconds) {
        // The sign is built once per page, with a skin named after the level number, e.g. "7".
        if (leftHint == null) {
            String classname = getName();
            int level = Integer.parseInt(classname.substring(classname.length() - 3));
            AssetLoader assets = AssetLoader.getInstance();
            String path = "classes/enlish/anims/v3_6_52_1/zipai.json";
            SkeletonData skeletonData = (SkeletonData) assets.get(path);
            final SpineGroup skelGroup = new SpineGroup(skeletonData);
            skelGroup.getSpine().setSkin(level + "");
            skelGroup.playAnim("idle", true);
            leftHint = skelGroup;
            addActor(leftHint);
        }
        // Visibility, alpha and pending actions are reset on every call so a repeat starts the
        // drop from scratch.
        leftHint.setVisible(true);
        leftHint.getColor().a = 1;
        leftHint.clearActions();
        // The sign starts fully above the top edge. After seconds + 0.7 it plays the drop sound,
        // then moves down in 0.4 s to y = height - 0.7 * signHeight, leaving 70% of it on the
        // page.
        leftHint.setPosition(266, getHeight() + leftHint.getHeight());
        leftHint.addAction(Actions.sequence(
                Actions.delay(seconds + 0.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Sound s = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_paizidiaoxialai.mp3");
                        if (s != null) s.play();
                    }
                })),
                Actions.moveTo(leftHint.getX(), getHeight() - leftHint.getHeight() * 0.7f, 0.4f),
                Actions.delay(0.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The title clip uses the last two characters, e.g. "l00ne042" gives
                        // svo_title_42.mp3, and is kept in the sound field.
                        sound = (Sound) AssetLoader.getInstance().get("music/en/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
                        if (sound != null) sound.play();
                    }
                }))
        ));
    }

    @Override
    protected void onShown() {
        String name = getName();
        final int level = Integer.parseInt(name.substring(name.length() - 3));
        // Built once from the en.atlas "content" region indexed by the level, kept hidden and sent
        // behind the other children.
        if (rightHint == null) {
            String atlasPath = "classes/enlish/imgs/en.atlas";
            String target = "content";
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get(atlasPath);
            rightHint = new TextureImage(atlas.findRegion(target, level));
            rightHint.setVisible(false);
            addActor(rightHint);
            rightHint.toBack();
        }
        rightHint.getColor().a = 1;
        rightHint.clearActions();
        // Starts one width past the right edge. After 1 s it becomes visible and slides in 0.4 s
        // to x = 654 for levels above 24 or 754 otherwise, with its top 10 or 40 units below the
        // page top.
        rightHint.setPosition(getWidth() + rightHint.getWidth(),
                getHeight() -  (level > 24 ? 10 : 40) - rightHint.getHeight());
        rightHint.addAction(Actions.sequence(
                Actions.delay(1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rightHint.setVisible(true);
                    }
                })),
                Actions.moveTo(level > 24 ? 654 : 754, rightHint.getY(), 0.4f))
        );
    }

    @Override
    public void activate() {
        // The clips are queued before super.activate runs. e.g. level 30 also queues
        // svo_letter_6.mp3.
        AssetLoader.getInstance().load("music/en/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
        int level = Integer.parseInt(getName().substring(getName().length() - 3));
        if (level > 24) {
            AssetLoader.getInstance().load("music/en/svo_letter_" + (level - 24) + ".mp3");
        }
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Card alpha is restored to 1 after a 0.2 s delay; the same paths queued in activate are
        // unloaded below.
        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (LessonCard card : items) {
                    card.getColor().a = 1;
                }
            }
        })));
        AssetLoader.getInstance().unload("music/en/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
        int level = Integer.parseInt(getName().substring(getName().length() - 3));
        if (level > 24) {
            AssetLoader.getInstance().unload("music/en/svo_letter_" + (level - 24) + ".mp3");
        }
    }
}

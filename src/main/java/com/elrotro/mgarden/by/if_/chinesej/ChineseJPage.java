/*
 * Builds one lesson page of the chineseJ course, with the page number taken from the last three
 * characters of the actor's name. initUi stacks a distant background over a ground strip.
 * onAttached then adds five LessonCards at fixed slots, gives each the gesture listener and
 * download state, and lays a foreground image over them. onDelayChanged drops a title sign in from
 * above the page with two sounds. activate and deactivate preload and unload that page's voice
 * files. The background lists are static and shared by every page, so the order the screen
 * shuffles them into decides which image each page number gets.
 */
package com.elrotro.mgarden.by.if_.chinesej;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;

public class ChineseJPage extends ClassTile {
    /**
     * Static and shared by every page; ChineseJScreen shuffles both lists, and a page indexes them
     * by its number modulo their size.
     */
    public static Array<String> distantBackgrounds = new Array<>(4);
    public static Array<String> nearBackgrounds = new Array<>(4);
    /**
     * Slot positions for the five cards, with y measured down from the top of the page; onAttached
     * converts each y with getHeight() - y.
     */
    static Array<Vector2> characterPositions = new Array<>(5);

    static {
        distantBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_yuanjing01.png");
        distantBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_yuanjing02.png");
        distantBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_yuanjing03.png");
        distantBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_yuanjing04.png");

        nearBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_qianjing01.png");
        nearBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_qianjing02.png");
        nearBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_qianjing03.png");
        nearBackgrounds.add("classes/chineseJ/imgs/rgb4444_bg_qianjing04.png");

        characterPositions.add(new Vector2(189, 578));
        characterPositions.add(new Vector2(405, 492));
        characterPositions.add(new Vector2(622, 578));
        characterPositions.add(new Vector2(838, 492));
        characterPositions.add(new Vector2(1055, 578));
    }

    public ChineseJPage(BaseStage stage, String name, ClassCache.ClassType classType, NativeFont font) {
        super(stage, name, classType, font);
    }

    @Override
    protected void initUi() {
        // The name must end in three digits or parseInt throws; e.g. "l00fz007" gives 7, and 7 % 4
        // = 3 picks the fourth distant background.
        int no = Integer.parseInt(getName().substring(getName().length() - 3));
        Actor backgroundImage = new TextureImage(distantBackgrounds.get(no % distantBackgrounds.size));
        addActor(backgroundImage);
        Actor groundImage = new TextureImage("classes/chinese/imgs/rgb565_bg_ludi.png");
        addActor(groundImage);
        // The ground is created first because its height is needed to sit the distant background
        // directly on top of it.
        backgroundImage.setPosition(0, groundImage.getHeight());
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        String name = getName();
        // Same parsing as initUi, so a page uses the same number for its foreground and its sound
        // paths.
        int no = Integer.parseInt(name.substring(name.length() - 3));
        // Slots 1, 2 and 5 share the same animations; slots 3 and 4 depend on the page number
        for (int i = 0; i < 5; i++) {
            if (i == 0 || 1 == i || 4 == i) {
                LessonCard item = new LessonCard(i == 0 ? "classes/chineseJ/anims/t13-40_1_renshi_hanzi.json" : (1 == i ? "classes/chineseJ/anims/t13-40_2_bianzi_bianyin.json" : "classes/chineseJ/anims/t13-40_5wohui_langdu.json"), getName());
                item.setName("ch" + String.valueOf(i + 1));
                // Converts the top-down slot y to scene2d's bottom-up y, e.g. slot 1 at 578 lands
                // 578 below the top edge.
                item.setPosition(characterPositions.get(i).x, getHeight() - characterPositions.get(i).y);
                items.add(item);
                addActor(item);
            } else if (2 == i || 3 == i) {
                // Slots 3 and 4 (i = 2 and 3) both load the file named from the page number plus
                // 12, e.g. page 7 gives "t19-3.4.json".
                LessonCard item = new LessonCard("classes/chineseJ/anims/t" + (no + 12) + "-3.4.json", getName());
                item.setName("ch" + String.valueOf(i + 1));
                item.setPosition(characterPositions.get(i).x, getHeight() - characterPositions.get(i).y);
                items.add(item);
                addActor(item);
            }
        }
        // The listener has to exist before the loop below attaches it to every card in items.
        initGestureListener();
        for (LessonCard item : items) {
            item.setDownloadState(itemState);
            item.addListener(gestureListener);
        }
        // Added after the cards so it draws over them. It comes from a list shuffled separately
        // from the distant one, so the two images need not share an index.
        Actor nearImage = new TextureImage(nearBackgrounds.get(no % nearBackgrounds.size));
        addActor(nearImage);
    }

    @Override
    protected void onDelayChanged(int delay) {
        // The sign is built only on the first call; later calls reuse it. Its atlas region index
        // is the page number, e.g. page 7 uses "rz_title" index 7.
        if (leftHint == null) {
            String name = getName();
            int no = Integer.parseInt(name.substring(name.length() - 3));
            TextureAtlas atlas = AssetLoader.getInstance().get("classes/chineseJ/imgs/title.atlas");
            leftHint = new TextureImage(atlas.findRegion("rz_title", no));
            addActor(leftHint);
        }
        leftHint.setVisible(true);
        // Resetting alpha, clearing running actions and moving the sign back above the top edge
        // lets each call replay the drop from the start instead of stacking actions.
        leftHint.getColor().a = 1;
        leftHint.clearActions();
        leftHint.setPosition((getWidth() - leftHint.getWidth()) / 2, getHeight() + leftHint.getHeight());
        // Waits 0.7 s and plays the drop sound, slides 0.4 s until the sign's top meets the page's
        // top, then plays the title voice.
        leftHint.addAction(Actions.sequence(
                Actions.delay(0.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Sound sound = AssetLoader.getInstance().get("classes/common/sound/sfx_paizidiaoxialai.mp3");
                        if (sound != null) {
                            sound.play();
                        }
                    }
                })),
                Actions.moveTo(leftHint.getX(), getHeight() - leftHint.getHeight(), 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // This assigns the inherited sound field, not a local. The file is keyed
                        // by the last two characters of the name, e.g. "l00fz007" gives "07".
                        sound = AssetLoader.getInstance().get("music/chineseJ/svo_title_" +
                                getName().substring(getName().length() - 2) + ".mp3");
                        if (sound != null) {
                            sound.play(0.5f);
                        }
                    }
                })));
    }

    @Override
    public void activate() {
        String name = getName();
        // These three paths must match the ones unloaded in deactivate. They are queued before
        // super.activate runs.
        AssetLoader.getInstance().preload("music/chineseJ/svo_title_" +
                name.substring(name.length() - 2) + ".mp3");
        AssetLoader.getInstance().preload("music/chineseJ/svo_" +
                name.substring(name.length() - 2) + "_ch4.mp3");
        AssetLoader.getInstance().preload("music/chineseJ/svo_" +
                name.substring(name.length() - 2) + "_ch3.mp3");
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        String name = getName();
        AssetLoader.getInstance().unload("music/chineseJ/svo_title_" +
                name.substring(name.length() - 2) + ".mp3");
        AssetLoader.getInstance().unload("music/chineseJ/svo_" +
                name.substring(name.length() - 2) + "_ch4.mp3");
        AssetLoader.getInstance().unload("music/chineseJ/svo_" +
                name.substring(name.length() - 2) + "_ch3.mp3");
    }
}

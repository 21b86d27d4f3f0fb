/*
 * Builds one scene tile of the Chinese course: a background picked by lesson number, five lesson
 * cards, a foreground layer, a falling title sign and the lesson's voice tracks. The lesson number
 * comes from the last three characters of the actor name and drives every branch. Numbers below 13
 * build cards from the static lessons table and tag each card with its LessonEntry; higher numbers
 * build cards from chineseJ animation files with no tag. activate starts the title voice and the
 * voices of tagged cards, and deactivate stops the same set, so both must derive the same paths
 * from the name. onDelayChanged builds the title sign once and replays its drop.
 */
package com.elrotro.mgarden.by.if_.lesson;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

public class ChineseLessonScene extends ClassTile {
    /**
     * Four far-background textures; initUi picks one by lesson number modulo the size, so lesson
     * 13 gives index 1.
     */
    public static Array<String> backgroundImages = new Array<String>(4);
    /**
     * Four foreground textures, chosen by the same modulo rule in onAttached.
     */
    public static Array<String> foregroundImages = new Array<String>(4);
    /**
     * Card anchor points for slots ch1 to ch5, with y measured down from the top of the tile;
     * onAttached converts each with getHeight() - y.
     */
    static Array<Vector2> characterPositions = new Array<Vector2>(5);
    static Array<Vector2> altPositions = new Array<Vector2>(4);
    /**
     * Cards for lessons below 13 are looked up here by keys "11" to "15", one per card slot. Each
     * entry holds the card animation file, an animation name and the card's voice track.
     */
    public static ArrayMap<String, LessonEntry> lessons;

    static {
        lessons = new ArrayMap<String, LessonEntry>();
        lessons.put("11", new LessonEntry("classes/chinese/anims/t_0106.json", "renshi_hanzi", "music/chinese/svo_renshihanzi.mp3"));
        lessons.put("12", new LessonEntry("classes/chinese/anims/t_0106.json", "bianzi_bianyin", "music/chinese/svo_bianzibianyin.mp3"));
        lessons.put("13", new LessonEntry("classes/chinese/anims/t_0106.json", "zuci_tiankong", "music/chinese/svo_zhucitiankong.mp3"));
        lessons.put("14", new LessonEntry("classes/chinese/anims/t_0106.json", "juzi_pipei", "music/chinese/svo_juzipipei.mp3"));
        lessons.put("15", new LessonEntry("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        backgroundImages.add("classes/chinese/imgs/rgb4444_bg_yuanjing01.png");
        backgroundImages.add("classes/chinese/imgs/rgb4444_bg_yuanjing02.png");
        backgroundImages.add("classes/chinese/imgs/rgb4444_bg_yuanjing03.png");
        backgroundImages.add("classes/chinese/imgs/rgb4444_bg_yuanjing04.png");
        foregroundImages.add("classes/chinese/imgs/rgb4444_bg_qianjing01.png");
        foregroundImages.add("classes/chinese/imgs/rgb4444_bg_qianjing02.png");
        foregroundImages.add("classes/chinese/imgs/rgb4444_bg_qianjing03.png");
        foregroundImages.add("classes/chinese/imgs/rgb4444_bg_qianjing04.png");

        characterPositions.add(new Vector2(189, 578));
        characterPositions.add(new Vector2(405, 492));
        characterPositions.add(new Vector2(622, 578));
        characterPositions.add(new Vector2(838, 492));
        characterPositions.add(new Vector2(1055, 578));

        altPositions.add(new Vector2(262, 580));
        altPositions.add(new Vector2(501, 491));
        altPositions.add(new Vector2(741, 580));
        altPositions.add(new Vector2(980, 491));
    }

    public ChineseLessonScene(BaseStage stage, String name, ClassCache.ClassType classType, NativeFont nativeFont) {
        super(stage, name, classType, nativeFont);
    }

    @Override
    protected void initUi() {
        // the lesson number is taken from the last three characters of the name
        int id = Integer.parseInt(getName().substring(getName().length() - 3));
        // Added before the ground strip, so the ground draws over it, then raised by the ground's
        // height so it sits directly on top of the strip.
        TextureImage img = new TextureImage(backgroundImages.get(id % backgroundImages.size));
        addActor(img);
        TextureImage ground = new TextureImage("classes/chinese/imgs/rgb565_bg_ludi.png");
        addActor(ground);
        img.setPosition(0, ground.getHeight());
    }


    @Override
    protected void onAttached() {
        super.onAttached();
        final String name = getName();
        // Parses the lesson number, so a name ending in "013" gives 13; a non-numeric tail throws
        // NumberFormatException.
        int id = Integer.parseInt(name.substring(name.length() - 3));
        if (id < 13) {
            for (int i = 0; i < 5; ++i) {
                // Slot i uses key "1" + (i + 1), so slot 0 reads "11" and slot 4 reads "15". The
                // entry stored as the user object is what activate and deactivate later read for
                // the card's voice.
                LessonEntry entry = lessons.get("1" + (i + 1));
                LessonCard card = new LessonCard(entry.jsonPath, getName());
                card.setUserObject(entry);
                card.setName("ch" + (i + 1));
                card.setPosition(characterPositions.get(i).x, getHeight() - characterPositions.get(i).y);
                items.add(card);
                addActor(card);
            }
        } else {
            // From lesson 13 up, slots 0, 1 and 4 load fixed chineseJ animations, while slots 2
            // and 3 share one file built from the number: lesson 15 loads t15-3.4.json for both.
            // These cards get no user object, so the card-voice loops in activate and deactivate
            // skip them.
            for (int i = 0; i < 5; ++i) {
                if (i == 0 || 1 == i || 4 == i) {
                    LessonCard card = new LessonCard((i == 0 ? "classes/chineseJ/anims/t13-40_1_renshi_hanzi.json" : 1 == i ? "classes/chineseJ/anims/t13-40_2_bianzi_bianyin.json" : "classes/chineseJ/anims/t13-40_5wohui_langdu.json"), getName());
                    card.setName("ch" + (i + 1));
                    card.setPosition(characterPositions.get(i).x, getHeight() - characterPositions.get(i).y);

                    items.add(card);
                    addActor(card);
                } else if (2 == i || 3 == i) {
                    LessonCard card = new LessonCard("classes/chineseJ/anims/t" + id + "-3.4.json", getName());
                    card.setName("ch" + (i + 1));
                    card.setPosition(characterPositions.get(i).x, getHeight() - characterPositions.get(i).y);
                    items.add(card);
                    addActor(card);
                }
            }
        }

        // The gesture listener is set up only after all cards exist; each card then gets the
        // tile's current download state and that listener.
        initGestureListener();
        for (LessonCard card : items) {
            card.setDownloadState(itemState);
            card.addListener(gestureListener);

        }

        // Added after the cards, so it draws above them.
        TextureImage img = new TextureImage(foregroundImages.get(id % foregroundImages.size));
        addActor(img);
    }

    @Override
    protected void onDelayChanged(int delay) {
        // The title sign is built only on the first call, with the skin named after the lesson
        // number and a looping idle2 animation. Later calls only reset it and replay the drop.
        if (leftHint == null) {
            String name = getName();
            int id = Integer.parseInt(name.substring(name.length() - 3));
            if (leftHint == null) {
                leftHint = new SpineGroup((SkeletonData) AssetLoader.getInstance().load("classes/chinese/anims/v3_6_52_1/zipai.json"));
                addActor(leftHint);
                ((SpineGroup) leftHint).getSpine().setSkin("" + id);
                ((SpineGroup) leftHint).playAnim("idle2", true);
            }
        }
        // Resets visibility, alpha and pending actions so a replay starts clean, then parks the
        // sign centred horizontally just above the tile's top edge.
        leftHint.setVisible(true);
        leftHint.getColor().a = 1;
        leftHint.clearActions();
        leftHint.setPosition((getWidth() - leftHint.getWidth()) / 2, getHeight() + leftHint.getHeight());
        // The screen origin is its top-left corner, so this gives the top of the visible screen in
        // tile coordinates. It is clamped to the tile's top when the screen top lies above it.
        Vector2 screen = screenToLocalCoordinates(new Vector2(0, 0));
        if (screen.y > getHeight()) {
            screen = new Vector2(0, getHeight());
        }
        // After 0.7 s plus the given delay, the drop sound plays. The sign then slides for 0.4 s
        // down to 60% of its height below that top line, and finally the title voice plays. With a
        // delay of 1, the sign waits 1.7 s before moving.
        leftHint.addAction(Actions.sequence(Actions.delay(0.7f + delay, Actions.run(new Runnable() {
            @Override
            public void run() {
                Sound sound = (Sound) AssetLoader.getInstance().load("classes/common/sound/sfx_paizidiaoxialai.mp3");
                if (sound != null)
                    sound.play();
            }
        })), Actions.moveTo(leftHint.getX(), screen.y - leftHint.getHeight() * 0.6f, 0.4f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Uses the last two characters here. For lesson 15 the chineseJ file number is 15
                // - 12 = 3, zero-padded to svo_title_03.mp3. Lesson 11 uses svo_title_11.mp3 under
                // music/chinese.
                int id = Integer.parseInt(getName().substring(getName().length() - 2));
                if (id > 12) {
                    sound = (Sound) AssetLoader.getInstance().load("music/chineseJ/svo_title_" + (id - 12 < 10 ? "0" : "") + (id - 12) + ".mp3");
                } else {
                    sound = (Sound) AssetLoader.getInstance().load("music/chinese/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
                }
                if (sound != null)
                    sound.play();
            }
        })));
    }

    @Override
    public void activate() {
        // The title path is derived the same way as in onDelayChanged and deactivate, so lesson 20
        // gives music/chineseJ/svo_title_08.mp3.
        int id = Integer.parseInt(getName().substring(getName().length() - 3));
        if (12 < id)
            AssetLoader.getInstance().playMusic("music/chineseJ/svo_title_" + (id - 12 < 10 ? "0" : "") + (id - 12) + ".mp3");
        else
            AssetLoader.getInstance().playMusic("music/chinese/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");

        // Only cards tagged with a LessonEntry, which exist only below lesson 13, pass this test.
        // The svo_erge track of the fifth entry is matched case-insensitively and left out.
        for (LessonCard card : items) {
            if (card.getUserObject() != null && card.getUserObject() instanceof LessonEntry
                    && ((LessonEntry) card.getUserObject()).soundPath != null
                    && ((LessonEntry) card.getUserObject()).soundPath.length() != 0
                    && !"music/chinese/svo_erge.mp3".equalsIgnoreCase(((LessonEntry) card.getUserObject()).soundPath))
                AssetLoader.getInstance().playMusic(((LessonEntry) card.getUserObject()).soundPath);
        }
        if (12 < id) {
            // Lessons above 12 also start the ch4 and ch3 voices before the base class activates;
            // lesson 15 gives svo_03_ch4.mp3 and svo_03_ch3.mp3.
            AssetLoader.getInstance().playMusic("music/chineseJ/svo_" + (id - 12 < 10 ? "0" : "") + (id - 12) + "_ch4.mp3");
            AssetLoader.getInstance().playMusic("music/chineseJ/svo_" + (id - 12 < 10 ? "0" : "") + (id - 12) + "_ch3.mp3");
        }
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Clears only actions queued on the tile itself; the sign's drop sequence is attached to
        // the sign.
        clearActions();
        int id = Integer.parseInt(getName().substring(getName().length() - 3));
        // Stops the same card voices that activate started, using the identical filter.
        for (LessonCard card : items) {
            if (card.getUserObject() != null && card.getUserObject() instanceof LessonEntry
                    && ((LessonEntry) card.getUserObject()).soundPath != null
                    && ((LessonEntry) card.getUserObject()).soundPath.length() != 0
                    && !"music/chinese/svo_erge.mp3".equalsIgnoreCase(((LessonEntry) card.getUserObject()).soundPath))
                AssetLoader.getInstance().stopMusic(((LessonEntry) card.getUserObject()).soundPath);
        }

        // id < 13 is the complement of activate's 12 < id test, so the title, ch4 and ch3 tracks
        // stopped here match the ones started there.
        if (id < 13) {
            AssetLoader.getInstance().stopMusic("music/chinese/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
        } else {
            AssetLoader.getInstance().stopMusic("music/chineseJ/svo_title_" + (id - 12 < 10 ? "0" : "") + (id - 12) + ".mp3");
            AssetLoader.getInstance().stopMusic("music/chineseJ/svo_" + (id - 12 < 10 ? "0" : "") + (id - 12) + "_ch4.mp3");
            AssetLoader.getInstance().stopMusic("music/chineseJ/svo_" + (id - 12 < 10 ? "0" : "") + (id - 12) + "_ch3.mp3");
        }
    }

    /**
     * Per-lesson record that onAttached uses to build a card, and that activate and deactivate
     * read for the card's voice track.
     */
    public static class LessonEntry {
        public String jsonPath;
        public String animName;
        public String soundPath;

        public LessonEntry(String jsonPath, String animName, String soundPath) {
            this.jsonPath = jsonPath;
            this.animName = animName;
            this.soundPath = soundPath;
        }
    }
}

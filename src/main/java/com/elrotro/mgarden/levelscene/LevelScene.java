/*
 * Builds one lesson tile of the logic course from the last three characters of the tile's name,
 * which are parsed as a lesson number. That number selects the background, up to three animated
 * character cards from the charInfos table, the title and content images from two atlases, and the
 * voice clips to load. activate queues the voice clips and deactivate unloads the same paths.
 * initUi draws the background and road, and onAttached creates the cards and wires them to the
 * inherited gesture listener and download state. onDelayChanged drops the title image in from the
 * top, and onShown slides the content image in from the left; onShown reads the title image, so
 * onDelayChanged must have run first.
 */
package com.elrotro.mgarden.levelscene;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import java.util.HashMap;

import net.mwplay.nativefont.NativeFont;

/**
 * The static tables below are shared by every instance. Per-tile state such as items, itemState,
 * gestureListener, leftHint, rightHint and sound is not declared here, so it comes from ClassTile.
 */
public class LevelScene extends ClassTile {
    /**
     * Indexed by lesson number modulo its size in initUi, so the four backgrounds repeat in a
     * cycle. Lessons 1, 5 and 9 all get bg_02, and lesson 4 gets bg_01.
     */
    public static Array<String> backgrounds = new Array<String>(4);

    static {
        backgrounds.add("classes/logic/imgs/bg/bg_01.png");
        backgrounds.add("classes/logic/imgs/bg/bg_02.png");
        backgrounds.add("classes/logic/imgs/bg/bg_03.png");
        backgrounds.add("classes/logic/imgs/bg/bg_04.png");
    }

    /**
     * Each key is the decimal lesson number followed by the character slot 1 to 3, built as "" +
     * index + i in onAttached. For example, lesson 6 slot 2 is "62" and lesson 12 slot 3 is "123".
     * An absent key just means no card in that slot. Entries with a file named after the slot use
     * region "default", while shared files such as lj_fangdj.json carry a per-slot region name.
     */
    static HashMap<String, AnimInfo> charInfos = new HashMap<>();

    static {
        charInfos.put("11", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_01_1", ""));
        charInfos.put("12", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_01_2", ""));
        charInfos.put("13", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_01_3", ""));

        charInfos.put("21", new AnimInfo("classes/logic/anims/jinjie_xl.json", "ic_02_1", ""));
        charInfos.put("22", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_02_2", ""));
        charInfos.put("23", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_02_3", ""));

        charInfos.put("31", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_03_1", ""));
        charInfos.put("32", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_03_2", ""));
        charInfos.put("33", new AnimInfo("classes/logic/anims/jinjie_xl.json", "ic_03_3", ""));

        charInfos.put("41", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_04_1", ""));
        charInfos.put("42", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_04_2", ""));
        charInfos.put("43", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_04_3", ""));

        charInfos.put("51", new AnimInfo("classes/logic/anims/jinjie_xl.json", "ic_05_1", ""));
        charInfos.put("52", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_05_2", ""));
        charInfos.put("53", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_05_3", ""));

        charInfos.put("62", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_06_1", ""));
        charInfos.put("61", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_06_2", ""));
        charInfos.put("63", new AnimInfo("classes/logic/anims/jinjie_xl.json", "ic_06_3", ""));

        charInfos.put("71", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_07_1", ""));
        charInfos.put("72", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_07_2", ""));
        charInfos.put("73", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_07_3", ""));

        charInfos.put("81", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_08_1", ""));
        charInfos.put("82", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_08_2", ""));
        charInfos.put("83", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_08_3", ""));

        charInfos.put("91", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_09_1", ""));
        charInfos.put("92", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_09_2", ""));
        charInfos.put("93", new AnimInfo("classes/logic/anims/zuzh_xns.json", "ic_09_3", ""));

        charInfos.put("101", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_10_1", ""));
        charInfos.put("102", new AnimInfo("classes/logic/anims/ic_10_2.json", "default", ""));
        charInfos.put("103", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_10_3", ""));

        charInfos.put("111", new AnimInfo("classes/logic/anims/tux_jqr.json", "ic_11_1", ""));
        charInfos.put("112", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_11_2", ""));
        charInfos.put("113", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_11_3", ""));

        charInfos.put("121", new AnimInfo("classes/logic/anims/ic_12_1.json", "default", ""));
        charInfos.put("122", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_12_2", ""));
        charInfos.put("123", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_12_3", ""));

        charInfos.put("131", new AnimInfo("classes/logic/anims/ic_13_1.json", "default", ""));
        charInfos.put("132", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_13_2", ""));
        charInfos.put("133", new AnimInfo("classes/logic/anims/ic_13_3.json", "default", ""));

        charInfos.put("141", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_14_1", ""));
        charInfos.put("142", new AnimInfo("classes/logic/anims/baoshi.json", "ic_14_2", ""));
        charInfos.put("143", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_14_3", ""));

        charInfos.put("151", new AnimInfo("classes/logic/anims/tup.json", "ic_15_1", ""));
        charInfos.put("152", new AnimInfo("classes/logic/anims/ic_15_2.json", "default", ""));
        charInfos.put("153", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_15_3", ""));

        charInfos.put("161", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_16_1", ""));
        charInfos.put("162", new AnimInfo("classes/logic/anims/zuzh_xns.json", "ic_16_2", ""));
        charInfos.put("163", new AnimInfo("classes/logic/anims/pinyp.json", "ic_16_3", ""));

        charInfos.put("171", new AnimInfo("classes/logic/anims/mi_gong.json", "ic_17_1", ""));
        charInfos.put("172", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_17_2", ""));
        charInfos.put("173", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_17_3", ""));

        charInfos.put("181", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_18_1", ""));
        charInfos.put("182", new AnimInfo("classes/logic/anims/zuzh_xns.json", "ic_18_2", ""));
        charInfos.put("183", new AnimInfo("classes/logic/anims/ic_18_3.json", "default", ""));

        charInfos.put("191", new AnimInfo("classes/logic/anims/shiz.json", "ic_19_1", ""));
        charInfos.put("192", new AnimInfo("classes/logic/anims/shiz.json", "ic_19_2", ""));
        charInfos.put("193", new AnimInfo("classes/logic/anims/mi_gong.json", "ic_19_3", ""));

        charInfos.put("201", new AnimInfo("classes/logic/anims/ic_20_1.json", "default", ""));
        charInfos.put("202", new AnimInfo("classes/logic/anims/ic_20_2.json", "default", ""));
        charInfos.put("203", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_20_3", ""));

        charInfos.put("211", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_21_1", ""));
        charInfos.put("212", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_21_2", ""));
        charInfos.put("213", new AnimInfo("classes/logic/anims/ic_21_3.json", "default", ""));


        charInfos.put("221", new AnimInfo("classes/logic/anims/pinyp.json", "ic_22_1", ""));
        charInfos.put("222", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_22_2", ""));
        charInfos.put("223", new AnimInfo("classes/logic/anims/baoshi.json", "ic_22_3", ""));

        charInfos.put("231", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_23_1", ""));
        charInfos.put("232", new AnimInfo("classes/logic/anims/ic_23_2.json", "default", ""));
        charInfos.put("233", new AnimInfo("classes/logic/anims/ic_23_3.json", "default", ""));

        charInfos.put("241", new AnimInfo("classes/logic/anims/tup.json", "ic_24_1", ""));
        charInfos.put("242", new AnimInfo("classes/logic/anims/ic_24_2.json", "default", ""));
        charInfos.put("243", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_24_3", ""));

        charInfos.put("251", new AnimInfo("classes/logic/anims/pinyp.json", "ic_25_1", ""));
        charInfos.put("252", new AnimInfo("classes/logic/anims/tup.json", "ic_25_2", ""));
        charInfos.put("253", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_25_3", ""));

        charInfos.put("261", new AnimInfo("classes/logic/anims/ic_26_1.json", "default", ""));
        charInfos.put("262", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_26_2", ""));
        charInfos.put("263", new AnimInfo("classes/logic/anims/ic_26_3.json", "default", ""));

        charInfos.put("271", new AnimInfo("classes/logic/anims/xuanz_mm.json", "ic_27_1", ""));
        charInfos.put("272", new AnimInfo("classes/logic/anims/zuzh_xns.json", "ic_27_2", ""));
        charInfos.put("273", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_27_3", ""));

        charInfos.put("281", new AnimInfo("classes/logic/anims/ic_28_1.json", "default", ""));
        charInfos.put("282", new AnimInfo("classes/logic/anims/gaoai_jqr.json", "ic_28_2", ""));
        charInfos.put("283", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_28_3", ""));

        charInfos.put("291", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_29_1", ""));
        charInfos.put("292", new AnimInfo("classes/logic/anims/ic_29_2.json", "default", ""));
        charInfos.put("293", new AnimInfo("classes/logic/anims/tup.json", "ic_29_3", ""));

        charInfos.put("301", new AnimInfo("classes/logic/anims/ic_30_1.json", "default", ""));
        charInfos.put("302", new AnimInfo("classes/logic/anims/ic_30_2.json", "default", ""));
        charInfos.put("303", new AnimInfo("classes/logic/anims/ic30_3zuqiu.json", "default", ""));

        charInfos.put("311", new AnimInfo("classes/logic/anims/ic31_1jimu.json", "default", ""));
        charInfos.put("312", new AnimInfo("classes/logic/anims/zuzh_xns.json", "ic_31_2", ""));
        charInfos.put("313", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_31_3", ""));

        charInfos.put("321", new AnimInfo("classes/logic/anims/zuzh_xns.json", "ic_32_1", ""));
        charInfos.put("322", new AnimInfo("classes/logic/anims/pinyp.json", "ic_32_2", ""));
        charInfos.put("323", new AnimInfo("classes/logic/anims/ic32_3shaiche.json", "default", ""));


        charInfos.put("331", new AnimInfo("classes/logic/anims/ic33_1shuzisuo.json", "default", ""));
        charInfos.put("332", new AnimInfo("classes/logic/anims/ic33_2chaihongta.json", "default", ""));
        charInfos.put("333", new AnimInfo("classes/logic/anims/ic33_3mofang.json", "default", ""));

        charInfos.put("341", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_34_1", ""));
        charInfos.put("342", new AnimInfo("classes/logic/anims/zuzh_xns.json", "ic_34_2", ""));
        charInfos.put("343", new AnimInfo("classes/logic/anims/mi_gong.json", "ic_34_3", ""));

        charInfos.put("351", new AnimInfo("classes/logic/anims/mi_gong.json", "ic_35_1", ""));
        charInfos.put("352", new AnimInfo("classes/logic/anims/ic_35_2.json", "default", ""));
        charInfos.put("353", new AnimInfo("classes/logic/anims/ic35_3duobi.json", "default", ""));

        charInfos.put("361", new AnimInfo("classes/logic/anims/ic36_dianliang.json", "default", ""));
        charInfos.put("362", new AnimInfo("classes/logic/anims/lj_fangdj.json", "ic_36_2", ""));
        charInfos.put("363", new AnimInfo("classes/logic/anims/mi_gong.json", "ic_36_3", ""));

    }

    /**
     * Passes everything to ClassTile; this class builds its content only in the overridden hooks
     * below.
     */
    public LevelScene(BaseStage stage, String page, ClassType classType, NativeFont nf) {
        super(stage, page, classType, nf);
    }


    @Override
    protected void initUi() {
        // 名称末三位为课程编号
        int index = Integer.parseInt(getName().substring(getName().length() - 3));
        // Example: a name ending in "006" gives index 6, and 6 % 4 = 2, so bg_03 is shown.
        addActor(new TextureImage(backgrounds.get(index % backgrounds.size)));
        // The road is added after the background, so scene2d draws it on top, starting at y 160.
        TextureImage iv = new TextureImage("classes/logic/imgs/bg/bg_road.png");
        iv.setPosition(0, 160);
        addActor(iv);
    }

    @Override
    protected void onAttached() {
        String lessonId = this.getName();
        // The name must end in three digits. A shorter name makes substring throw, and non-digits
        // make parseInt throw NumberFormatException. Leading zeros drop out, so "009" gives 9.
        int index = Integer.parseInt(lessonId.substring(lessonId.length() - 3));
        for (int i = 1; i <= 3; i++) {
            // For lesson 9, slot 3 the key is "93". A slot without an entry is skipped, so items
            // may end up with fewer than three cards.
            if (charInfos.containsKey("" + index + i)) {
                AnimInfo animInfo = charInfos.get("" + index + i);
                LessonCard card = new LessonCard(animInfo.animPath, lessonId);
                // The card's constructor receives only the animation path; the region name and tag
                // travel with it as its user object.
                card.setUserObject(animInfo);
                // Named by slot, so the third card is "ch3" even when an earlier slot has no card.
                card.setName("ch" + i);
                // Slots sit 351 units apart on one row: x is 264, 615 and 966 for slots 1, 2 and
                // 3, all at y 206.
                card.setPosition((i - 1) * 351 + 264, 206);
                items.add(card);
                addActor(card);

            }
        }

        // Runs after every card is in items and before the loop that registers gestureListener on
        // each card.
        initGestureListener();

        for (LessonCard actor : items) {
            // Every card takes the tile's current download state and shares one gesture listener.
            actor.setDownloadState(itemState);
            actor.addListener(gestureListener);
        }
    }

    @Override
    protected void onDelayChanged(int delay) {

        // The title image is built once, on the first call, from atlas region lo_title whose index
        // is the lesson number. Later calls only reset it and replay its animation.
        if (leftHint == null) {
            String lessonId = this.getName();
            int index2 = Integer.parseInt(lessonId.substring(lessonId.length() - 3));
            TextureAtlas textureAtlas = AssetLoader.getInstance().get("classes/logic/imgs/lo_title.atlas");

            leftHint = new TextureImage(textureAtlas.findRegion("lo_title", index2));
            addActor(leftHint);
        }
        // Visibility, full opacity and any unfinished actions are reset, so a repeated call
        // restarts the drop from the same state.
        leftHint.setVisible(true);
        leftHint.getColor().a = 1;
        leftHint.clearActions();
        // The image is centred horizontally and placed one image height above the top edge, out of
        // view. Example: a tile height of 720 and an image height of 100 put it at y 820. The move
        // below then brings it to y 620, flush with the top.
        leftHint.setPosition((getWidth() - leftHint.getWidth()) / 2, getHeight() + leftHint.getHeight());
        leftHint.addAction(Actions.sequence(
                Actions.delay(delay + 0.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Sound loadSound = AssetLoader.getInstance()
                                .get("classes/common/sound/sfx_paizidiaoxialai.mp3");
                        // If the loader returns null for the sound effect, this step passes
                        // without sound and the sequence continues.
                        if (loadSound != null) {
                            loadSound.play();
                        }
                    }
                })),
                Actions.moveTo(leftHint.getX(), getHeight() - leftHint.getHeight(), 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The voice path takes the last two characters of the name, so a name
                        // ending "012" plays svo_title_12.mp3, the clip queued in activate. It
                        // starts only after the image has landed, and it is kept in the inherited
                        // sound field.
                        sound = AssetLoader.getInstance()
                                .get("music/lo/svo_title_" +
                                        getName().substring(getName().length() - 2) +
                                        ".mp3");
                        if (sound != null) {
                            sound.play();
                        }
                    }
                })));
    }


    @Override
    protected void onShown() {
        // Built once from atlas region lo_content, indexed by the lesson number like the title
        // image.
        if (rightHint == null) {
            String lessonId = this.getName();
            int index2 = Integer.parseInt(lessonId.substring(lessonId.length() - 3));

            TextureAtlas textureAtlas = AssetLoader.getInstance().get("classes/logic/imgs/lo_content.atlas");
            rightHint = new TextureImage(textureAtlas.findRegion("lo_content", index2));
            addActor(rightHint);
        }
        // The image starts hidden on each call and is shown by the delayed action below, so it
        // never appears at its off-screen start point.
        rightHint.setVisible(false);
        rightHint.getColor().a = 1;
        rightHint.clearActions();
        // The start x is negative twice the title image's width, left of the tile, at y 472.
        // Because leftHint is read here, onDelayChanged must have created it earlier, or this line
        // throws NullPointerException.
        rightHint.setPosition(-leftHint.getWidth() * 2, 472);
        rightHint.addAction(Actions.sequence(
                Actions.delay(1.0f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rightHint.setVisible(true);
                    }
                })),
                Actions.moveTo(0, rightHint.getY(), 0.4f)));

    }

    @Override
    public void activate() {
        // The title clip uses the last two name characters, while the character clips use the
        // parsed three-digit number. Example: lesson 7 loads svo_ch_0701, 0702 and 0703, and
        // lesson 12 loads svo_ch_1201, 1202 and 1203.
        AssetLoader.getInstance().load("music/lo/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
        int lessonId = Integer.parseInt(getName().substring(getName().length() - 3));
        for (int i = 1; i <= 3; i++) {
            // Single-digit lessons get one padding zero so the lesson part always has at least two
            // digits.
            if (lessonId < 10) {
                AssetLoader.getInstance().load("music/lo/svo_ch_0" + lessonId + "0" + i + ".mp3");
            } else {
                AssetLoader.getInstance().load("music/lo/svo_ch_" + lessonId + "0" + i + ".mp3");
            }
        }
        // The loads are queued before ClassTile's own activation runs.
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Card opacity returns to 1 after 0.2 s, through an action run on this tile rather than at
        // once.
        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (LessonCard actor : items) {
                    actor.getColor().a = 1;
                }
            }
        })));
        // The same paths are built as in activate, so each load there has exactly one matching
        // unload here; change both methods together.
        AssetLoader.getInstance().unload("music/lo/svo_title_" + getName().substring(getName().length() - 2) + ".mp3");
        int lessonId = Integer.parseInt(getName().substring(getName().length() - 3));
        for (int i = 1; i <= 3; i++) {
            if (lessonId < 10) {
                AssetLoader.getInstance().unload("music/lo/svo_ch_0" + lessonId + "0" + i + ".mp3");
            } else {
                AssetLoader.getInstance().unload("music/lo/svo_ch_" + lessonId + "0" + i + ".mp3");
            }
        }
    }

    /**
     * Plain holder for one charInfos entry; onAttached attaches it to its LessonCard as the user
     * object.
     */
    public static class AnimInfo {
        /**
         * 动画文件路径。
         */
        public String animPath;
        /**
         * Either "default", for lessons with their own animation file, or an ic_NN_i name when the
         * file is shared with other slots.
         */
        public String regionName;

        /**
         * Every entry in charInfos passes an empty string here.
         */
        public String tag;

        public AnimInfo(String animPath, String regionName, String tag) {
            this.animPath = animPath;
            this.regionName = regionName;
            this.tag = tag;
        }
    }

}

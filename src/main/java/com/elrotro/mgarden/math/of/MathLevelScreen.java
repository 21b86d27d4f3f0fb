/*
 * Builds and animates one math level tile whose level number is the last three digits of its actor
 * name. Static tables supply the level and chapter to card animation mapping, the slot layouts for
 * five, four or three cards, and two sets of looping background images. initUi lays down the far
 * background over a ground strip. onAttached places the cards, hooks them to the inherited gesture
 * listener and adds the foreground. onDelayChanged drops a title sign from the top with sounds,
 * and onShown slides a content sign in from the right. activate preloads the title and chapter
 * voice files that deactivate later unloads, so both must build identical paths.
 */
package com.elrotro.mgarden.math.of;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import java.util.HashMap;

import net.mwplay.nativefont.NativeFont;

/**
 * Every per-level choice here (background, ground, card count, voice paths) comes from the same
 * parsed level number. The thresholds 3 and 5 appear in onAttached, activate and deactivate and
 * must be changed together.
 */
public class MathLevelScreen extends ClassTile {
    /**
     * Card anchor points, one per chapter slot, with y measured down from the top edge because
     * onAttached subtracts it from the tile height. The five and four layouts alternate between
     * two heights; the three layout keeps all cards level.
     */
    static Array<Vector2> slotPos5, slotPos4, slotPos3;
    /**
     * Keyed by the level number followed by the chapter digit, so level 12 chapter 3 is "123".
     * Several chapters share one JSON file and differ only in state name; for example "11" and
     * "21" use the same file with states "L1" and "L2".
     */
    static HashMap<String, AnimInfo> animInfos;

    /**
     * Both lists are indexed by level modulo their size, so level 5 takes entry 1 of each, pairing
     * the far image with the matching front image.
     */
    public static Array<String> innerBgPaths = new Array<String>(4), outerBgPaths = new Array<String>(4);

    static {
        innerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_yuanjing01.png");
        innerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_yuanjing02.png");
        innerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_yuanjing03.png");
        innerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_yuanjing04.png");

        outerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_qianjing01.png");
        outerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_qianjing02.png");
        outerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_qianjing03.png");
        outerBgPaths.add("classes/math/imgs/rgb4444_ma_bg_qianjing04.png");

        slotPos5 = new Array<Vector2>(5);
        slotPos4 = new Array<Vector2>(4);
        slotPos3 = new Array<Vector2>(3);

        slotPos5.add(new Vector2(193, 568));
        slotPos5.add(new Vector2(409, 482));
        slotPos5.add(new Vector2(625, 568));
        slotPos5.add(new Vector2(840, 482));
        slotPos5.add(new Vector2(1055, 568));

        slotPos4.add(new Vector2(271, 568));
        slotPos4.add(new Vector2(507, 482));
        slotPos4.add(new Vector2(743, 568));
        slotPos4.add(new Vector2(978, 482));

        slotPos3.add(new Vector2(288, 568));
        slotPos3.add(new Vector2(610, 568));
        slotPos3.add(new Vector2(928, 568));


        // The table holds levels 1 to 36: levels 1 to 3 have chapters 1 to 5, levels 4 and 5 have
        // 1 to 4, and the rest have 1 to 3, matching the card loops in onAttached.
        animInfos = new HashMap<String, AnimInfo>(116);
        animInfos.put("11", new AnimInfo("classes/math/anims/L1L2L3L4L5L6ch1.json", "L1", ""));
        animInfos.put("12", new AnimInfo("classes/math/anims/L1ch2ch5.json", "ch2", ""));
        animInfos.put("13", new AnimInfo("classes/math/anims/L1L3ch3.json", "default", ""));
        animInfos.put("14", new AnimInfo("classes/math/anims/L1ch4L5ch2.json", "L1ch4", ""));
        animInfos.put("15", new AnimInfo("classes/math/anims/L1ch2ch5.json", "ch5", ""));
        animInfos.put("21", new AnimInfo("classes/math/anims/L1L2L3L4L5L6ch1.json", "L2", ""));
        animInfos.put("22", new AnimInfo("classes/math/anims/L2ch2.json", "default", ""));
        animInfos.put("23", new AnimInfo("classes/math/anims/L2L4ch3.json", "default", ""));
        animInfos.put("24", new AnimInfo("classes/math/anims/L2L4ch4.json", "L2_ch4", ""));
        animInfos.put("25", new AnimInfo("classes/math/anims/L2ch5L3ch5L5ch4.json", "L2ch5", ""));
        animInfos.put("31", new AnimInfo("classes/math/anims/L1L2L3L4L5L6ch1.json", "L3", ""));
        animInfos.put("32", new AnimInfo("classes/math/anims/L3ch2ch4.json", "ch2", ""));
        animInfos.put("33", new AnimInfo("classes/math/anims/L1L3ch3.json", "default", ""));
        animInfos.put("34", new AnimInfo("classes/math/anims/L3ch2ch4.json", "ch4", ""));
        animInfos.put("35", new AnimInfo("classes/math/anims/L2ch5L3ch5L5ch4.json", "L3ch5L5ch4", ""));
        animInfos.put("41", new AnimInfo("classes/math/anims/L1L2L3L4L5L6ch1.json", "L4", ""));
        animInfos.put("42", new AnimInfo("classes/math/anims/L4ch2.json", "default", ""));
        animInfos.put("43", new AnimInfo("classes/math/anims/L2L4ch3.json", "default", ""));
        animInfos.put("44", new AnimInfo("classes/math/anims/L2L4ch4.json", "L4_ch4", ""));
        animInfos.put("51", new AnimInfo("classes/math/anims/L1L2L3L4L5L6ch1.json", "L5", ""));
        animInfos.put("52", new AnimInfo("classes/math/anims/L1ch4L5ch2.json", "L5ch2", ""));
        animInfos.put("53", new AnimInfo("classes/math/anims/L5ch3.json", "default", ""));
        animInfos.put("54", new AnimInfo("classes/math/anims/L2ch5L3ch5L5ch4.json", "L3ch5L5ch4", ""));
        animInfos.put("61", new AnimInfo("classes/math/anims/L1L2L3L4L5L6ch1.json", "L6", ""));
        animInfos.put("62", new AnimInfo("classes/math/anims/L6ch2ch3L26ch3.json", "L6ch2", ""));
        animInfos.put("63", new AnimInfo("classes/math/anims/L6ch2ch3L26ch3.json", "L6ch3", ""));
        animInfos.put("71", new AnimInfo("classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json", "L7ch1", ""));
        animInfos.put("72", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L7ch2", ""));
        animInfos.put("73", new AnimInfo("classes/math/anims/L7L9L20L22ch3.json", "L7ch3", ""));
        animInfos.put("81", new AnimInfo("classes/math/anims/L8ch1ch2.json", "ch1", ""));
        animInfos.put("82", new AnimInfo("classes/math/anims/L8ch1ch2.json", "ch2", ""));
        animInfos.put("83", new AnimInfo("classes/math/anims/L8ch3L32ch2.json", "L8ch3", ""));
        animInfos.put("91", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L9ch1", ""));
        animInfos.put("92", new AnimInfo("classes/math/anims/L9ch2L13L14L17ch3.json", "L9ch2", ""));
        animInfos.put("93", new AnimInfo("classes/math/anims/L7L9L20L22ch3.json", "L9ch3", ""));
        animInfos.put("101", new AnimInfo("classes/math/anims/L10ch1ch3.json", "L10ch1", ""));
        animInfos.put("102", new AnimInfo("classes/math/anims/L10ch2L12ch3.json", "L10ch2", ""));
        animInfos.put("103", new AnimInfo("classes/math/anims/L10ch1ch3.json", "L10ch3", ""));
        animInfos.put("111", new AnimInfo("classes/math/anims/L11L30Lch1L19L26ch2.json", "L11ch1", ""));
        animInfos.put("112", new AnimInfo("classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json", "L11ch2", ""));
        animInfos.put("113", new AnimInfo("classes/math/anims/L11ch3L33ch1.json", "L11ch3", ""));
        animInfos.put("121", new AnimInfo("classes/math/anims/L12ch1ch2.json", "ch1", ""));
        animInfos.put("122", new AnimInfo("classes/math/anims/L12ch1ch2.json", "ch2", ""));
        animInfos.put("123", new AnimInfo("classes/math/anims/L10ch2L12ch3.json", "L12ch3", ""));
        animInfos.put("131", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L13ch1", ""));
        animInfos.put("132", new AnimInfo("classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json", "L13ch2", ""));
        animInfos.put("133", new AnimInfo("classes/math/anims/L9ch2L13L14L17ch3.json", "L13ch3", ""));
        animInfos.put("141", new AnimInfo("classes/math/anims/L14ch1ch2.json", "ch1", ""));
        animInfos.put("142", new AnimInfo("classes/math/anims/L14ch1ch2.json", "ch2", ""));
        animInfos.put("143", new AnimInfo("classes/math/anims/L9ch2L13L14L17ch3.json", "L14ch3", ""));
        animInfos.put("151", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L15ch1", ""));
        animInfos.put("152", new AnimInfo("classes/math/anims/L15ch2.json", "default", ""));
        animInfos.put("153", new AnimInfo("classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json", "L15ch3", ""));
        animInfos.put("161", new AnimInfo("classes/math/anims/L16L26ch1.json", "L16ch1", ""));
        animInfos.put("162", new AnimInfo("classes/math/anims/L16ch2ch3.json", "L16ch2", ""));
        animInfos.put("163", new AnimInfo("classes/math/anims/L16ch2ch3.json", "L16ch3", ""));
        animInfos.put("171", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L17ch1", ""));
        animInfos.put("172", new AnimInfo("classes/math/anims/L17ch2.json", "default", ""));
        animInfos.put("173", new AnimInfo("classes/math/anims/L9ch2L13L14L17ch3.json", "L17ch3", ""));
        animInfos.put("181", new AnimInfo("classes/math/anims/L18ch1.json", "default", ""));
        animInfos.put("182", new AnimInfo("classes/math/anims/L18ch2.json", "default", ""));
        animInfos.put("183", new AnimInfo("classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json", "L18ch3", ""));
        animInfos.put("191", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L19ch1", ""));
        animInfos.put("192", new AnimInfo("classes/math/anims/L11L30Lch1L19L26ch2.json", "L19ch2", ""));
        animInfos.put("193", new AnimInfo("classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json", "L19ch3", ""));
        animInfos.put("201", new AnimInfo("classes/math/anims/L20ch1L27ch1L28ch1L34ch2L35ch3.json", "20ch1", ""));
        animInfos.put("202", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L20ch2", ""));
        animInfos.put("203", new AnimInfo("classes/math/anims/L7L9L20L22ch3.json", "L20ch3", ""));
        animInfos.put("211", new AnimInfo("classes/math/anims/L21ch1L27ch2L28ch2L34ch3.json", "L21ch1", ""));
        animInfos.put("212", new AnimInfo("classes/math/anims/L21ch2L23ch2L27ch3L34ch1L36ch2.json", "21ch2", ""));
        animInfos.put("213", new AnimInfo("classes/math/anims/L21ch3.json", "default", ""));
        animInfos.put("221", new AnimInfo("classes/math/anims/22ch124ch125ch123ch3.json", "22ch1", ""));
        animInfos.put("222", new AnimInfo("classes/math/anims/L7ch1L15L18L19ch3L11L13L22ch2.json", "L22ch2", ""));
        animInfos.put("223", new AnimInfo("classes/math/anims/L7L9L20L22ch3.json", "L22ch3", ""));
        animInfos.put("231", new AnimInfo("classes/math/anims/L23ch1.json", "default", ""));
        animInfos.put("232", new AnimInfo("classes/math/anims/L21ch2L23ch2L27ch3L34ch1L36ch2.json", "23ch2", ""));
        animInfos.put("233", new AnimInfo("classes/math/anims/22ch124ch125ch123ch3.json", "23ch3", ""));
        animInfos.put("241", new AnimInfo("classes/math/anims/22ch124ch125ch123ch3.json", "24ch1", ""));
        animInfos.put("242", new AnimInfo("classes/math/anims/L24ch2.json", "default", ""));
        animInfos.put("243", new AnimInfo("classes/math/anims/L25L29L31L35ch2L24ch3.json", "L24ch3b", ""));
        animInfos.put("251", new AnimInfo("classes/math/anims/22ch124ch125ch123ch3.json", "25ch1", ""));
        animInfos.put("252", new AnimInfo("classes/math/anims/L25L29L31L35ch2L24ch3.json", "L25ch2", ""));
        animInfos.put("253", new AnimInfo("classes/math/anims/L25ch3L35ch1.json", "L25ch3", ""));
        animInfos.put("261", new AnimInfo("classes/math/anims/L16L26ch1.json", "L26ch1", ""));
        animInfos.put("262", new AnimInfo("classes/math/anims/L11L30Lch1L19L26ch2.json", "L26ch2", ""));
        animInfos.put("263", new AnimInfo("classes/math/anims/L6ch2ch3L26ch3.json", "L26ch3", ""));
        animInfos.put("271", new AnimInfo("classes/math/anims/L20ch1L27ch1L28ch1L34ch2L35ch3.json", "27ch1", ""));
        animInfos.put("272", new AnimInfo("classes/math/anims/L21ch1L27ch2L28ch2L34ch3.json", "L27ch2", ""));
        animInfos.put("273", new AnimInfo("classes/math/anims/L21ch2L23ch2L27ch3L34ch1L36ch2.json", "27ch3", ""));
        animInfos.put("281", new AnimInfo("classes/math/anims/L20ch1L27ch1L28ch1L34ch2L35ch3.json", "28ch1", ""));
        animInfos.put("282", new AnimInfo("classes/math/anims/L21ch1L27ch2L28ch2L34ch3.json", "L28ch2", ""));
        animInfos.put("283", new AnimInfo("classes/math/anims/L28L33ch3.json", "L28ch3", ""));
        animInfos.put("291", new AnimInfo("classes/math/anims/L29ch1.json", "default", ""));
        animInfos.put("292", new AnimInfo("classes/math/anims/L25L29L31L35ch2L24ch3.json", "L29L35ch2", ""));
        animInfos.put("293", new AnimInfo("classes/math/anims/L29ch3.json", "default", ""));
        animInfos.put("301", new AnimInfo("classes/math/anims/L11L30Lch1L19L26ch2.json", "L30ch1", ""));
        animInfos.put("302", new AnimInfo("classes/math/anims/L30ch2.json", "default", ""));
        animInfos.put("303", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L30ch3", ""));
        animInfos.put("311", new AnimInfo("classes/math/anims/L31ch1.json", "default", ""));
        animInfos.put("312", new AnimInfo("classes/math/anims/L25L29L31L35ch2L24ch3.json", "L31ch2", ""));
        animInfos.put("313", new AnimInfo("classes/math/anims/L31ch3.json", "default", ""));
        animInfos.put("321", new AnimInfo("classes/math/anims/32ch1ch3.json", "32ch1", ""));
        animInfos.put("322", new AnimInfo("classes/math/anims/L8ch3L32ch2.json", "L32ch2", ""));
        animInfos.put("323", new AnimInfo("classes/math/anims/32ch1ch3.json", "32ch3", ""));
        animInfos.put("331", new AnimInfo("classes/math/anims/L11ch3L33ch1.json", "L33ch1", ""));
        animInfos.put("332", new AnimInfo("classes/math/anims/L33ch2.json", "default", ""));
        animInfos.put("333", new AnimInfo("classes/math/anims/L28L33ch3.json", "L33ch3", ""));
        animInfos.put("341", new AnimInfo("classes/math/anims/L21ch2L23ch2L27ch3L34ch1L36ch2.json", "34ch1", ""));
        animInfos.put("342", new AnimInfo("classes/math/anims/L20ch1L27ch1L28ch1L34ch2L35ch3.json", "34ch2", ""));
        animInfos.put("343", new AnimInfo("classes/math/anims/L21ch1L27ch2L28ch2L34ch3.json", "L34ch3", ""));
        animInfos.put("351", new AnimInfo("classes/math/anims/L25ch3L35ch1.json", "L35ch1", ""));
        animInfos.put("352", new AnimInfo("classes/math/anims/L25L29L31L35ch2L24ch3.json", "L29L35ch2", ""));
        animInfos.put("353", new AnimInfo("classes/math/anims/L20ch1L27ch1L28ch1L34ch2L35ch3.json", "35ch3", ""));
        animInfos.put("361", new AnimInfo("classes/math/anims/L7L20ch2L9L13L15L17L19L36ch1L30ch3.json", "L36ch1", ""));
        animInfos.put("362", new AnimInfo("classes/math/anims/L21ch2L23ch2L27ch3L34ch1L36ch2.json", "36ch2", ""));
        animInfos.put("363", new AnimInfo("classes/math/anims/L36ch3.json", "default", ""));

    }

    /**
     * Only forwards to ClassTile. The name must end in three digits, because every other method
     * here parses them.
     */
    public MathLevelScreen(BaseStage stage, String name, ClassCache.ClassType classType, NativeFont titleFont) {
        super(stage, name, classType, titleFont);
    }

    @Override
    protected void initUi() {
        // A name ending "012" gives level 12. A name shorter than three characters or with a
        // non-numeric suffix throws here.
        int i = Integer.parseInt(getName().substring(getName().length() - 3));
        //远景背景
        TextureImage innerBg = new TextureImage(MathLevelScreen.innerBgPaths.get(i % MathLevelScreen.innerBgPaths.size));
        addActor(innerBg);
        //地面层
        TextureImage groundBg = null;
        // Levels 1 to 3, and any lower number, use their own ground strip; all higher levels share
        // the other one.
        if (i <= 3) {
            groundBg = new TextureImage("classes/math/imgs/rgb888_ma_ludi_1_3.png");
        } else {
            groundBg = new TextureImage("classes/math/imgs/rgb888_ma_ludi_4_36.png");
        }
        addActor(groundBg);
        // The ground stays at the default origin, so placing the far background at the ground's
        // height stacks it directly above.
        innerBg.setPosition(0, groundBg.getHeight());
    }

    @Override
    protected void onAttached() {
        // The base class attaches first; the cards and foreground below are added after it.
        super.onAttached();

        String key = getName();
        int i = Integer.parseInt(key.substring(key.length() - 3));
        //地图物件层
        if (i <= 3) {      // 5 cards
            for (int ch = 1; ch <= 5; ch++) {
                // String concatenation, not addition: level 2 chapter 5 becomes "25".
                if (animInfos.containsKey("" + i + ch)) {
                    AnimInfo animInfo = animInfos.get("" + i + ch);
                    // The card loads from the JSON path. The whole AnimInfo is kept as the user
                    // object, so code holding the card can still read the state name.
                    LessonCard card = new LessonCard(animInfo.animPath, getName());
                    card.setUserObject(animInfo);
                    // Cards are named "ch1", "ch2" and so on, matching their chapter digit.
                    card.setName("ch" + ch);
                    // The y is flipped to libGDX's bottom-up axis: with tile height H, slot (193,
                    // 568) lands at y = H - 568.
                    card.setPosition(slotPos5.get(ch - 1).x, getHeight() - slotPos5.get(ch - 1).y);
                    items.add(card);
                    addActor(card);
                }
            }
        } else if (i <= 5) {//  4 cards;
            for (int ch = 1; ch <= 4; ch++) {
                if (animInfos.containsKey("" + i + ch)) {
                    AnimInfo animInfo = animInfos.get("" + i + ch);
                    LessonCard card = new LessonCard(animInfo.animPath, getName());
                    card.setUserObject(animInfo);
                    card.setName("ch" + ch);
                    card.setPosition(slotPos4.get(ch - 1).x, getHeight() - slotPos4.get(ch - 1).y);
                    items.add(card);
                    addActor(card);
                }
            }
        } else {//3 cards
            for (int ch = 1; ch <= 3; ch++) {
                if (animInfos.containsKey("" + i + ch)) {
                    AnimInfo animInfo = animInfos.get("" + i + ch);
                    LessonCard card = new LessonCard(animInfo.animPath, getName());
                    card.setUserObject(animInfo);
                    card.setName("ch" + ch);
                    card.setPosition(slotPos3.get(ch - 1).x, getHeight() - slotPos3.get(ch - 1).y);
                    // Only level 6 chapter 1 is enlarged, to 1.2 times, and raised by a tenth of
                    // its already flipped y.
                    if (6 == i && 1 == ch) {
                        card.setScale(1.2f);
                        card.setPosition(card.getX(), card.getY() * 1.1f);
                    }
                    items.add(card);
                    addActor(card);
                }
            }
        }//end else

        // The listener must exist before the loop attaches it. Each card then shares that one
        // inherited listener and gets the inherited download state.
        initGestureListener();
        for (LessonCard card : items) {
            card.setDownloadState(itemState);
            card.addListener(gestureListener);
        }

        //前景
        TextureImage outerBg = new TextureImage(MathLevelScreen.outerBgPaths.get(i % MathLevelScreen.outerBgPaths.size));
        addActor(outerBg);
    }

    @Override
    protected void onDelayChanged(final int delay) {
        // Created only on the first call and reused afterwards. The atlas region index is the
        // level number, so level 12 uses "ma_title" index 12.
        if (leftHint == null) {
            String key = getName();
            int i = Integer.parseInt(key.substring(key.length() - 3));
            TextureAtlas uiAtlas = AssetLoader.getInstance().getAsset("classes/math/imgs/title.atlas");
            leftHint = new TextureImage(uiAtlas.findRegion("ma_title", i));
            addActor(leftHint);
        }

        // Resetting visibility, alpha and actions on every call lets a repeat call restart the
        // drop cleanly. clearActions cancels any sequence still running from an earlier call.
        leftHint.setVisible(true);
        leftHint.getColor().a = 1.0f;
        leftHint.clearActions();
        // Starts one sign height above the top edge, fully out of view. The moveTo below ends with
        // its top flush against the top edge.
        leftHint.setPosition(266, getHeight() + leftHint.getHeight());

        leftHint.addAction(Actions.sequence(
                Actions.delay(delay + 0.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // A sound the loader returns as null is simply not played.
                        Sound sound = AssetLoader.getInstance().getAsset("classes/common/sound/sfx_paizidiaoxialai.mp3");
                        if (sound != null) {
                            sound.play();
                        }
                    }
                })),
                Actions.moveTo(leftHint.getX(), getHeight() - leftHint.getHeight(), 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        String key = getName();
                        // Uses the last two characters, so a name ending "007" loads
                        // "svo_title_07.mp3". The result goes into the inherited sound field
                        // rather than a local.
                        sound = AssetLoader.getInstance().getAsset("music/ma/svo_title_" + key.substring(key.length() - 2) + ".mp3");
                        if (sound != null) {
                            sound.play();
                        }
                    }
                })));
    }

    @Override
    protected void onShown() {
        // Created only once, hidden, and moved to the first child slot, so every sibling is drawn
        // over it.
        if (rightHint == null) {
            String key = getName();
            int i = Integer.parseInt(key.substring(key.length() - 3));
            TextureAtlas uiAtlas = AssetLoader.getInstance().getAsset("classes/math/imgs/content.atlas");
            rightHint = new TextureImage(uiAtlas.findRegion("ma_content", i));
            rightHint.setVisible(false);
            addActor(rightHint);
            rightHint.toBack();
        }
        rightHint.getColor().a = 1.0f;
        rightHint.clearActions();
        // Starts one sign width beyond the right edge at y 430. It turns visible after 1 s, then
        // slides to x 754 over 0.4 s while keeping its y.
        rightHint.setPosition(getWidth() + rightHint.getWidth(), 430);
        rightHint.addAction(Actions.sequence(
                Actions.delay(1.0f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rightHint.setVisible(true);
                    }
                })),
                Actions.moveTo(754, rightHint.getY(), 0.4f)));
    }

    @Override
    public void activate() {
        String key = getName();

        // Same title voice path that onDelayChanged plays and deactivate unloads.
        AssetLoader.getInstance().preload("music/ma/svo_title_" + key.substring(key.length() - 2) + ".mp3");

        int i = Integer.parseInt(key.substring(key.length() - 3));
        // Chapter voices use a two-digit level and a two-digit chapter. Level 4 chapter 2 gives
        // "svo_ch_0402.mp3" and level 12 chapter 3 gives "svo_ch_1203.mp3". The loop counts match
        // the card counts in onAttached.
        if (i <= 3) {        // 5 cards
            for (int sub = 1; sub <= 5; sub++) {
                AssetLoader.getInstance().preload("music/ma/svo_ch_0" + i + "0" + sub + ".mp3");
            }
        } else if (i <= 5) { // 4 cards
            for (int sub = 1; sub <= 4; sub++) {
                AssetLoader.getInstance().preload("music/ma/svo_ch_0" + i + "0" + sub + ".mp3");
            }
        } else {// 3 cards
            for (int sub = 1; sub <= 3; sub++) {
                // Only this branch can reach levels of 10 and up, so only here is the leading zero
                // dropped.
                if (i < 10) {
                    AssetLoader.getInstance().preload("music/ma/svo_ch_0" + i + "0" + sub + ".mp3");
                } else {
                    AssetLoader.getInstance().preload("music/ma/svo_ch_" + i + "0" + sub + ".mp3");
                }
            }
        }
        // The base activation runs after all voice preloads have been queued.
        super.activate();
    }

    @Override
    public void deactivate() {
        // Unlike activate, the base class runs first here, before the restore and unloads.
        super.deactivate();

        // Queued on this tile's own action list, so 0.2 s later every card's alpha is set back to
        // fully opaque.
        this.addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (LessonCard card : items) {
                    card.getColor().a = 1.0f;
                }
            }
        })));

        String key = getName();
        // Mirrors the preloads in activate path for path, including the five, four or three
        // chapter counts and the leading-zero rule. A change to either method must be copied into
        // the other, or the unloads will not match what was loaded.
        AssetLoader.getInstance().unload("music/ma/svo_title_" + key.substring(key.length() - 2) + ".mp3");
        int i = Integer.parseInt(key.substring(key.length() - 3));
        if (i <= 3) {        // 5 cards
            for (int sub = 1; sub <= 5; sub++) {
                AssetLoader.getInstance().unload("music/ma/svo_ch_0" + i + "0" + sub + ".mp3");
            }
        } else if (i <= 5) { // 4 cards
            for (int sub = 1; sub <= 4; sub++) {
                AssetLoader.getInstance().unload("music/ma/svo_ch_0" + i + "0" + sub + ".mp3");
            }
        } else {// 3 cards
            for (int sub = 1; sub <= 3; sub++) {
                if (i < 10) {
                    AssetLoader.getInstance().unload("music/ma/svo_ch_0" + i + "0" + sub + ".mp3");
                } else {
                    AssetLoader.getInstance().unload("music/ma/svo_ch_" + i + "0" + sub + ".mp3");
                }
            }
        }

    }

    /**
     * One table entry: the animation JSON path, the state name inside that file, and a variant
     * string that every entry in this table leaves empty.
     */
    static public class AnimInfo {
        public String animPath;
        public String animState;
        public String variant;

        public AnimInfo(String path, String state, String variant) {
            animPath = path;
            animState = state;
            this.variant = variant;
        }
    }
}

/*
 * Builds one lesson card for a course map: a scene2d Group holding the lesson's animation or
 * image, four status icons stacked in one corner, and a hidden star rating bar. The constructor
 * chooses the kind of content, its initial skin and the icon offsets from the asset path and the
 * lesson code prefix. A later setName call uses the chapter name (ch1 to ch6) and any user object
 * to pick skins, resize the card and sometimes add a second animation, extraSpine.
 * setDownloadState and refreshState decide the card's tint and which icon shows, and playAndThen
 * plays a one-shot animation and a voice line. Both sound fields are shared by playVoice and
 * stopSounds, and removing the card from its stage stops them.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Skin;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScene;
import com.elrotro.mgarden.levelscene.LevelScene;
import com.elrotro.mgarden.math.of.MathLevelScreen;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.SpineActor;
import com.elrotro.mgarden.utils.guide.StarRating;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Random;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

public class LessonCard extends Group implements Disposable {

    /**
     * Skin names per asset path, without the "default" skin, shared by every card; the first card
     * that opens a multi-skin skeleton fills the entry and later cards reuse it.
     */
    static HashMap<String, Array<String>> skinCache = new HashMap<String, Array<String>>();
    /**
     * Grey tint applied to the content, extraSpine and rating bar in every state that is not open
     * to play.
     */
    private static final Color LOCKED_COLOR = new Color(-1667457793);

    /**
     * Second animation added only by setName, for l00mz codes and for l00rz or l00lz codes
     * numbered above 52; it is tinted and clicked together with the content.
     */
    SpineGroup extraSpine;
    /**
     * Last voice started by playVoice, kept only so stopSounds can stop it and drop the reference.
     */
    private Sound voiceSound;
    private Sound sfxSound;

    /**
     * Most recent state after setDownloadState's account checks, which may differ from the value
     * the caller passed.
     */
    private ClassEntryButton.ClassButtonState downloadState = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;

    /**
     * Chapter number from which the lesson is restricted for some accounts, read from the login
     * config; -1 means no restriction and it is reset on every setDownloadState call.
     */
    private int chapterLimit = -1;
    /**
     * Lesson id whose prefix selects every branch in this class and whose last three characters
     * are parsed as a number in several places, so it must end in three digits for those paths.
     */
    private String lessonCode;

    /**
     * 精灵动画资源名
     */
    protected String assetPath;

    /**
     * 精灵动画
     */
    private Actor content;

    /**
     * All four icons sit at the same spot, and setDownloadState shows at most one of them at a
     * time.
     */
    private TextureImage lockIcon; // 锁定
    private TextureImage doneIcon; // 已完成
    private TextureImage downloadIcon; // 下载
    private TextureImage parentsIcon; // 需家长操作

    /**
     * Created hidden; updateRating only changes the value and never makes it visible.
     */
    private StarRating ratingBar;

    /**
     * Builds the content from assetPath, applies the code-specific skin and layout, then adds the
     * icons and rating bar above it so they draw on top.
     */
    public LessonCard(String assetPath, String code) {
        this.lessonCode = code;
        this.assetPath = assetPath;

        // A code containing l00lo always gets a three-layer skeleton group of fixed size 190 x
        // 270, with the given asset in the middle layer and two shared files under and over it.
        if (code.contains("l00lo")) {
            Array<String> cacheNames = new Array<String>(3);
            cacheNames.add("classes/logic/anims/lj_xiangz.json");
            cacheNames.add(assetPath);
            cacheNames.add("classes/logic/anims/lj_fx.json");
            content = new SkeletonGroup(cacheNames);
            setSize(190, 270);
        } else if (assetPath.contains("v3_6_52_1")) {
            content = new SpineGroup((SkeletonData) AssetLoader.getInstance().load(assetPath));
            setSize(content.getWidth(), content.getHeight());
        } else if (assetPath.contains("imgs")) {
            content = new TextureImage(assetPath);
            setSize(content.getWidth(), content.getHeight());
        } else {
            content = new SkeletonGroup(assetPath);
            setSize(content.getWidth(), content.getHeight());
        }
        // Centering the origin lets scale or rotation actions on the card work around its middle
        // instead of its lower-left corner.
        setOrigin(Align.center);
        addActor(content);
        // For l00en and l00ne codes the last three digits pick the skin, for example a code ending
        // in 007 gives idx 7; l00lo codes instead move their second and third layers onto the
        // first layer's position so the three stack exactly.
        if (code.contains("l00en") || code.contains("l00ne")) {
            int idx = Integer.parseInt(code.substring(code.length() - 3));
            // Skins are collected only once per asset path and only for skeleton groups; a
            // skeleton with a single skin gets no cache entry, so no skin is set later.
            if (!skinCache.containsKey(assetPath) && content instanceof SkeletonGroup) {
                Array<Skin> array = ((SkeletonGroup) content).getActor().getSkins();
                if (array.size > 1) {
                    // Capacity is one less than the skin count because the default skin is left
                    // out.
                    Array<String> skinIds = new Array<String>(array.size - 1);
                    for (Skin sk : array) {
                        if (!"default".equals(sk.getName())) {
                            skinIds.add(sk.getName());
                        }
                    }
                    if (assetPath.equals("classes/enlish/anims/13_36_jushiduihua.json")) {
                        skinIds.shrink();
                    }
                    skinCache.put(assetPath, skinIds);
                }
            }

            // The skin index wraps with the modulo, so with 4 cached skins a code ending in 006
            // picks (6 - 1) % 4 = 1, the second skin.
            if (skinCache.containsKey(assetPath)) {
                Array<String> skinIds = skinCache.get(assetPath);
                // These two assets start their numbering 25 lessons later, for example idx 27 with
                // 4 skins gives (27 - 25) % 4 = 2.
                if (assetPath.equalsIgnoreCase("classes/enlish/anims/13_36_zimuduxie.json") || assetPath.equalsIgnoreCase("classes/enlish/anims/13_36_tinggushidanci.json")) {
                    ((SkeletonGroup) content).getActor().setSkin(skinIds.get((idx - (12 + 13)) % skinIds.size));
                } else {
                    ((SkeletonGroup) content).getActor().setSkin(skinIds.get((idx - 1) % skinIds.size));
                }
            }

            // These three Spine assets name their skins by the plain lesson number, so a code
            // ending in 012 selects skin "12", with the leading zero dropped by the integer parse.
            if (content instanceof SpineGroup &&
                    ("classes/enlish/anims/v3_6_52_1/xuedanci.skel".equals(assetPath)
                            || "classes/enlish/anims/v3_6_52_1/xuejushi.skel".equals(assetPath)
                            || "classes/enlish/anims/v3_6_52_1/wanyouxi.skel".equals(assetPath))) {
                ((SpineGroup) content).getSpine().setSkin("" + idx);
            }
            // Starts the looping idle pose; playAndThen later plays idle2 once and returns to this
            // idle1 loop for these codes.
            if (content instanceof SkeletonGroup) {
                ((SkeletonGroup) content).playAnimation("idle1", true);
            } else if (content instanceof SpineGroup) {
                ((SpineGroup) content).playAnim("idle1", true);
            }
        } else if (code.startsWith("l00lo")) {
            // 逻辑 // l00lo 混合注意锚点问题
            ((SpineActor) ((SkeletonGroup) content).getActors().get(1)).setPosition(((SpineActor) ((SkeletonGroup) content).getActors().get(0)).getX(), ((SpineActor) ((SkeletonGroup) content).getActors().get(0)).getY());
            ((SpineActor) ((SkeletonGroup) content).getActors().get(2)).setPosition(((SpineActor) ((SkeletonGroup) content).getActors().get(0)).getX(), ((SpineActor) ((SkeletonGroup) content).getActors().get(0)).getY());
        }

        // Each icon starts in the card's bottom-right corner, at x = card width minus icon width
        // and y = 0.
        lockIcon = new TextureImage("classes/common/imgs/ic_lock_big.png");
        lockIcon.setPosition(getWidth() - lockIcon.getWidth(), 0);
        addActor(lockIcon);
        doneIcon = new TextureImage("classes/common/imgs/ic_dui_big.png");
        doneIcon.setPosition(getWidth() - doneIcon.getWidth(), 0);
        addActor(doneIcon);
        downloadIcon = new TextureImage("classes/common/imgs/ic_download_big.png");
        downloadIcon.setPosition(getWidth() - downloadIcon.getWidth(), 0);
        addActor(downloadIcon);
        parentsIcon = new TextureImage("classes/common/imgs/ic_parents_big.png");
        parentsIcon.setPosition(getWidth() - parentsIcon.getWidth(), 0);
        addActor(parentsIcon);

        // Codes are compared in lower case here, and each prefix shifts all four icons by the same
        // amount so they stay stacked.
        if (code.toLowerCase().startsWith("l00lo")) {
            // 逻辑  只有一个三棱镜
            lockIcon.moveBy(lockIcon.getWidth() / 2, 0);
            doneIcon.moveBy(doneIcon.getWidth() / 2, 0);
            downloadIcon.moveBy(downloadIcon.getWidth() / 2, 0);
            parentsIcon.moveBy(parentsIcon.getWidth() / 2, 0);
        } else if (code.toLowerCase().startsWith("l00ma")) {
            // 数字
            lockIcon.moveBy(lockIcon.getWidth() / 2 + 10, -10);
            doneIcon.moveBy(doneIcon.getWidth() / 2 + 10, -10);
            downloadIcon.moveBy(downloadIcon.getWidth() / 2 + 10, -10);
            parentsIcon.moveBy(parentsIcon.getWidth() / 2 + 10, -10);
        } else if (code.toLowerCase().startsWith("l00lz")) {
            // All four icons move by the lock icon's width, so they stay together only if the
            // icons share that width.
            lockIcon.moveBy(lockIcon.getWidth() / 4 + 30, -20);
            doneIcon.moveBy(lockIcon.getWidth() / 4 + 30, -20);
            downloadIcon.moveBy(lockIcon.getWidth() / 4 + 30, -20);
            parentsIcon.moveBy(lockIcon.getWidth() / 4 + 30, -20);
        } else if (code.toLowerCase().startsWith("l00ne")) {
            // 中文
            lockIcon.moveBy(0, (lockIcon.getHeight() / 2));
            doneIcon.moveBy(0, (doneIcon.getHeight() / 2));
            downloadIcon.moveBy(0, (downloadIcon.getHeight() / 2));
            parentsIcon.moveBy(0, (parentsIcon.getHeight() / 2));
        } else if (code.toLowerCase().startsWith("l00ee")) {
            lockIcon.moveBy(10, -(lockIcon.getHeight() / 2)+10);
            doneIcon.moveBy(10, -(doneIcon.getHeight() / 2)+10);
            downloadIcon.moveBy(10, -(downloadIcon.getHeight() / 2)+10);
            parentsIcon.moveBy(10, -(parentsIcon.getHeight() / 2)+10);
        }
        // Both textures come from the shared asset loader, which must already hold them for the
        // casts to succeed.
        ratingBar = new StarRating((Texture) AssetLoader.getInstance().load("main/imgs/rating_bar_null.png"),
                (Texture) AssetLoader.getInstance().load("main/imgs/rating_bar_full.png"));
        // Any code containing "en" puts the bar straddling the card's top edge, with half its
        // height above it, and all other codes put it along the bottom edge; both placements
        // center it over the content's width.
        if (code.contains("en")) {
            ratingBar.setPosition((content.getWidth() - ratingBar.getWidth()) / 2,
                    getHeight() - ratingBar.getHeight() / 2);
        } else {
            ratingBar.setPosition((content.getWidth() - ratingBar.getWidth()) / 2,
                    0);
        }
        // Hidden until some other code makes it visible.
        ratingBar.setVisible(false);
        addActor(ratingBar);

        // The name is still unset here, so the account checks in setDownloadState are skipped and
        // the card starts greyed with the download icon.
        setDownloadState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
    }

    /**
     * Builds a card around SkeletonData the caller has already loaded, always as a SpineGroup,
     * with default icon and rating bar placement.
     */
    public LessonCard(String assetPath, String code, SkeletonData data) {
        this.lessonCode = code;
        this.assetPath = assetPath;
        content = new SpineGroup(data);
        setSize(content.getWidth(), content.getHeight());
        addActor(content);
        setOrigin(Align.center);

        lockIcon = new TextureImage("classes/common/imgs/ic_lock_big.png");
        lockIcon.setPosition(getWidth() - lockIcon.getWidth(), 0);
        addActor(lockIcon);
        doneIcon = new TextureImage("classes/common/imgs/ic_dui_big.png");
        doneIcon.setPosition(getWidth() - doneIcon.getWidth(), 0);
        addActor(doneIcon);
        downloadIcon = new TextureImage("classes/common/imgs/ic_download_big.png");
        downloadIcon.setPosition(getWidth() - downloadIcon.getWidth(), 0);
        addActor(downloadIcon);
        parentsIcon = new TextureImage("classes/common/imgs/ic_parents_big.png");
        parentsIcon.setPosition(getWidth() - parentsIcon.getWidth(), 0);
        addActor(parentsIcon);

        ratingBar = new StarRating((Texture) AssetLoader.getInstance().load("main/imgs/rating_bar_null.png"),
                (Texture) AssetLoader.getInstance().load("main/imgs/rating_bar_full.png"));
        ratingBar.setPosition((content.getWidth() - ratingBar.getWidth()) / 2, 0);
        ratingBar.setVisible(false);
        addActor(ratingBar);

        // Run before the l00lz move below; it only toggles visibility and color, so the move does
        // not undo it.
        setDownloadState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);

        // For l00lz the icons are centered horizontally and pushed 0.6 of their own height below
        // the card's bottom edge.
        if (code.toLowerCase().startsWith("l00lz")) {
            lockIcon.setPosition((getWidth() - lockIcon.getWidth()) / 2, lockIcon.getY() - lockIcon.getHeight() * 0.6f);
            doneIcon.setPosition((getWidth() - doneIcon.getWidth()) / 2, doneIcon.getY() - doneIcon.getHeight() * 0.6f);
            downloadIcon.setPosition((getWidth() - downloadIcon.getWidth()) / 2, downloadIcon.getY() - downloadIcon.getHeight() * 0.6f);
            parentsIcon.setPosition((getWidth() - parentsIcon.getWidth()) / 2, parentsIcon.getY() - parentsIcon.getHeight() * 0.6f);
        }
    }

    /**
     * Guarded against null even though both constructors always create the bar.
     */
    public void updateRating(float rating) {
        if (ratingBar != null) {
            ratingBar.setRating(rating);
        }
    }

    public String getLessonCode() {
        return lessonCode;
    }

    /**
     * Chapter names drive most per-card setup, so callers must set the user object before calling
     * setName for the branches that read it to take effect.
     */
    @Override
    public void setName(String name) {
        // Called first so that later getName calls, in playVoice and setDownloadState, see the new
        // name.
        super.setName(name);

        // Maps ch1 to ch6 onto the skin used by extraSpine: 1, 2, 3, 2, 3, 4, so ch2 and ch4 share
        // skin 2 and ch3 and ch5 share skin 3; any other name uses skin 1.
        String level = "1";
        if ("ch1".equalsIgnoreCase(name)) {
            level = "1";
        } else if ("ch2".equalsIgnoreCase(name)) {
            level = "2";
        } else if ("ch3".equalsIgnoreCase(name)) {
            level = "3";
        } else if ("ch4".equalsIgnoreCase(name)) {
            level = "2";
        } else if ("ch5".equalsIgnoreCase(name)) {
            level = "3";
        } else if ("ch6".equalsIgnoreCase(name)) {
            level = "4";
        }

        if (lessonCode.startsWith("l00rz") || lessonCode.startsWith("l00lz")) {
            // Numbers 1 to 12, 13 to 52 and above 52 each get different content set up below.
            int idx = Integer.parseInt(lessonCode.substring(lessonCode.length() - 3));
            // Above 52 the content's Spine skin is the name without its first two characters, for
            // example "CH4" gives "4", and a level-skinned extraSpine is added.
            if (idx > 52) {
                if (content instanceof SpineGroup) {
                    ((SpineGroup) content).getSpine().setSkin(name.toLowerCase().substring(2));
                }

                SkeletonData data = (SkeletonData) AssetLoader.getInstance().load("classes/mz/anims/v3_6_52_1/bioatizi.skel");
                // Sets the default skin on the loaded data before the SpineGroup is built from it;
                // the skin chosen from the level replaces it right after.
                data.setDefaultSkin(data.findSkin("1"));
                extraSpine = new SpineGroup(data);
                addActor(extraSpine);
                extraSpine.getSpine().setSkin(level);
                // Centers extraSpine horizontally and raises it by half its own height from the
                // card's bottom.
                extraSpine.setPosition((getWidth() - extraSpine.getWidth()) / 2, extraSpine.getHeight() / 2);
                extraSpine.playAnim("idle", true);
            } else if (idx > 12) {
                if ("ch3".equalsIgnoreCase(name) || "ch4".equalsIgnoreCase(name)) {
                    if (content instanceof SkeletonGroup) {
                        ((SkeletonGroup) content).getActor().setSkin(name.toLowerCase());
                    }
                }
                if (content != null && content instanceof SkeletonGroup) {
                    ((SkeletonGroup) content).playAnimation("idle2", true);
                }
                // Height becomes 1.9 times the content height, capped at 200; content 100 high
                // gives 190, and 120 high gives 228, which is capped to 200.
                setSize(content.getWidth(), Math.min(content.getHeight() * 1.9f, 200));
            } else {
                // Both branches below do the same work, setting the skin from the entry's
                // animName, playing idle2 and resizing, and do nothing when no LessonEntry is
                // attached.
                if (5 == idx || 7 == idx || 8 == idx || 11 == idx) {
                    if (getUserObject() != null && getUserObject() instanceof ChineseLessonScene.LessonEntry) {
                        if (content instanceof SkeletonGroup) {
                            ((SkeletonGroup) content).getActor().setSkin(((ChineseLessonScene.LessonEntry) getUserObject()).animName);
                            ((SkeletonGroup) content).playAnimation("idle2", true);
                        }
                        setSize(content.getWidth(), Math.min(content.getHeight() * 1.9f, 200));
                    }
                } else if (getUserObject() != null && getUserObject() instanceof ChineseLessonScene.LessonEntry) {
                    if (content instanceof SkeletonGroup) {
                        ((SkeletonGroup) content).getActor().setSkin(((ChineseLessonScene.LessonEntry) getUserObject()).animName);
                        ((SkeletonGroup) content).playAnimation("idle2", true);
                    }
                    setSize(content.getWidth(), Math.min(content.getHeight() * 1.9f, 200));
                }

            }
        } else if (lessonCode.startsWith("l00ma")) {
            // 数字
            if (getUserObject() != null && getUserObject() instanceof MathLevelScreen.AnimInfo) {
                if (content instanceof SkeletonGroup) {
                    ((SkeletonGroup) content).getActor().setSkin(((MathLevelScreen.AnimInfo) getUserObject()).animState);
                }
            }

            // Narrow cards, under 200 wide, are raised to 170 high and wide cards, over 200, to
            // 220; a width of exactly 200 is left unchanged.
            if ((getWidth() < 200 && getHeight() < 170) || (getWidth() > 200 && getHeight() < 220)) {
                setHeight(getWidth() < 200 ? 170 : 220);
            }
            if (content instanceof SkeletonGroup) {
                ((SkeletonGroup) content).playAnimation("idle2", true);
            }

        } else if (lessonCode.startsWith("l00lo")) {
            // 逻辑   切换三棱镜皮肤
            if (getUserObject() != null && getUserObject() instanceof LevelScene.AnimInfo) {
                // Only the middle layer, the one that holds the lesson's own asset, gets the skin
                // named by regionName.
                if (content instanceof SkeletonGroup) {
                    ((SpineActor) ((SkeletonGroup) content).getActors().get(1)).setSkin(((LevelScene.AnimInfo) getUserObject()).regionName);
                }
            }
        } else if (lessonCode.startsWith("l00fz")) {
            //    自然 调整高度显示能力线
            if ("ch3".equalsIgnoreCase(name) || "ch4".equalsIgnoreCase(name)) {
                if (content instanceof SkeletonGroup) {
                    ((SkeletonGroup) content).getActor().setSkin(name.toLowerCase());
                }
            }
            if (content instanceof SkeletonGroup) {
                ((SkeletonGroup) content).playAnimation("idle2", true);
            }
            // Unlike the l00rz branch this height has no cap, so content 150 high makes the card
            // 285 high.
            setSize(content.getWidth(), 1.9f * content.getHeight());
        } else if (lessonCode.startsWith("l00mz")) {// 美中
            // Same setup as the above-52 l00rz branch, but done for every l00mz card regardless of
            // lesson number.
            if (content instanceof SpineGroup) {
                ((SpineGroup) content).getSpine().setSkin(name.toLowerCase().substring(2));
            }

            SkeletonData data = (SkeletonData) AssetLoader.getInstance().load("classes/mz/anims/v3_6_52_1/bioatizi.skel");
            data.setDefaultSkin(data.findSkin("1"));
            extraSpine = new SpineGroup(data);
            addActor(extraSpine);
            extraSpine.getSpine().setSkin(level);
            extraSpine.setPosition((getWidth() - extraSpine.getWidth()) / 2, extraSpine.getHeight() / 2);
            extraSpine.playAnim("idle", true);
        } else if (lessonCode.startsWith("l00ee")) {// 英雄
            // The name without its first two characters is the skin, for example "ch2" gives "2".
            if (content instanceof SpineGroup) {
                ((SpineGroup) content).getSpine().setSkin(name.toLowerCase().substring(2));
                // Delays the start of the idle loop by a random 0 to 0.5 seconds, so cards named
                // in the same frame start their loops at different times.
                content.addAction(Actions.delay(new Random().nextFloat() * 0.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((SpineGroup) content).playAnim("idle", true);
                    }
                })));
            }
        }
    }

    /**
     * scene2d calls this with null when the card is removed from its stage or parent, and then the
     * card's sounds are stopped.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // dispose only stops sounds, so a card removed this way can still be added to a stage
        // again.
        if (stage == null) {
            dispose();
        }
    }

    /**
     * @param onDone 播放一次完成后的回调
     */
    public void playAndThen(final Runnable onDone) {
        // Nothing plays and onDone never runs when content is null or the code matches no branch
        // below.
        if (content != null) {
            // Logic cards play no voice here; every other prefix starts its voice before the
            // animation.
            if (!lessonCode.startsWith("l00lo")) {
                playVoice();
            }
            // Plays idle2 once, then goes back to the idle1 loop set in the constructor and runs
            // onDone.
            if (lessonCode.startsWith("l00en") || lessonCode.startsWith("l00ne")) {
                if (content instanceof SkeletonGroup) {
                    ((SkeletonGroup) content).playAnimationThen("idle2", false, new Runnable() {
                        @Override
                        public void run() {
                            ((SkeletonGroup) content).playAnimation("idle1", true);
                            if (onDone != null) onDone.run();
                        }
                    });
                } else if (content instanceof SpineGroup) {
                    ((SpineGroup) content).playAnim("idle2", false, new Runnable() {
                        @Override

                        public void run() {
                            ((SpineGroup) content).playAnim("idle1", true);
                            if (onDone != null) onDone.run();
                        }
                    });
                }
            } else if (lessonCode.startsWith("l00rz") || lessonCode.startsWith("l00fz") || lessonCode.startsWith("l00lz") || lessonCode.startsWith("l00hw")) {
                // For these codes the one-shot is idle1 and the loop afterwards is idle2, the
                // reverse of the English branch.
                if (content instanceof SkeletonGroup) {
                    ((SkeletonGroup) content).playAnimationThen("idle1", false, new Runnable() {
                        @Override
                        public void run() {
                            ((SkeletonGroup) content).playAnimation("idle2", true);
                            if (onDone != null) onDone.run();
                        }
                    });
                } else if (content instanceof TextureImage) {
                    // An image card has no animation, so onDone runs when the content next
                    // processes its actions.
                    content.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (onDone != null) onDone.run();
                        }
                    }));
                }
                // SpineGroup content plays "click" once, then loops "idle" and runs onDone.
                if (content != null && content instanceof SpineGroup) {
                    ((SpineGroup) content).playAnim("click", false, new Runnable() {
                        @Override

                        public void run() {
                            ((SpineGroup) content).playAnim("idle", true);
                            if (onDone != null) onDone.run();
                        }
                    });
                }
                // extraSpine plays its own click but never runs onDone, so completion follows the
                // content only.
                if (extraSpine != null) {
                    extraSpine.playAnim("click", false, new Runnable() {
                        @Override

                        public void run() {
                            extraSpine.playAnim("idle", true);
                        }
                    });
                }
            } else if (lessonCode.startsWith("l00ma")) {
                if (content instanceof SkeletonGroup) {
                    ((SkeletonGroup) content).playAnimationThen("idle1", false, new Runnable() {
                        @Override
                        public void run() {
                            ((SkeletonGroup) content).playAnimation("idle2", true);
                            if (onDone != null) onDone.run();
                        }
                    });
                }
            } else if (lessonCode.startsWith("l00lo")) {
                // 逻辑 多个三棱镜需要同步播放
                if (content instanceof SkeletonGroup) {
                    // Each layer plays idle1 once; the callback moves only layers with more than
                    // one animation on to idle2, and onDone runs once for each such layer, so it
                    // can run several times or not at all.
                    for (SpineActor spineActor : ((SkeletonGroup) content).getActors()) {
                        spineActor.playAnimation("idle1", false, new Runnable() {
                            @Override
                            public void run() {
                                if (spineActor.getAnimations().size > 1) {
                                    spineActor.playAnimation("idle2", true);
                                    if (onDone != null) onDone.run();
                                }
                            }
                        });
                    }
                }
            } else if (lessonCode.startsWith("l00mz")) {
                // 美中
                if (content != null && content instanceof SpineGroup) {
                    ((SpineGroup) content).playAnim("click", false, new Runnable() {
                        @Override

                        public void run() {
                            ((SpineGroup) content).playAnim("idle", true);
                            if (onDone != null) onDone.run();
                        }
                    });
                }
                if (extraSpine != null) {
                    extraSpine.playAnim("click", false, new Runnable() {
                        @Override

                        public void run() {
                            extraSpine.playAnim("idle", true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks one voice file and sometimes a half-volume effect from assetPath first, then from the
     * code prefix and chapter name.
     */
    protected void playVoice() {
        // Any exception, such as a failed number parse, a wrong cast or a failed load, is caught
        // and ignored, so the card simply plays no sound.
        try {
            // Stops and drops the previous voice and effect first, so taps in a row do not
            // overlap.
            stopSounds();
            if ("classes/enlish/anims/v3_6_52_1/gushishu.skel".equals(assetPath)) {
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/svo_1_24_ch1.mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if (assetPath.equalsIgnoreCase("classes/enlish/anims/13_36_jushiduihua.json")) {
                if (content instanceof SkeletonGroup) {
                    String skinName = ((SkeletonGroup) content).getActor().getSkeleton().getSkin().getName();
                    // The current skin name is appended after "svo_hihello0", so a skin named "3"
                    // loads svo_hihello03.mp3.
                    voiceSound = (Sound) AssetLoader.getInstance().load("music/en/hihello/svo_hihello0" + skinName + ".mp3");
                    if (voiceSound != null) {
                        voiceSound.play();
                    }
                }
            } else if ("classes/enlish/anims/v3_6_52_1/xuedanci.skel".equals(assetPath)) {
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/svo_1_24_ch2.mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if ("classes/enlish/anims/v3_6_52_1/wanyouxi.skel".equals(assetPath)) {
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/svo_1_24_ch3.mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if ("classes/enlish/anims/v3_6_52_1/fuxi.skel".equals(assetPath)) {
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/svo_1_24_ch5.mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if ("classes/enlish/anims/v3_6_52_1/xuejushi.skel".equals(assetPath)) {
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/svo_1_24_ch4.mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if ("classes/enlish/anims/v3_6_52_1/changge.skel".equals(assetPath)) {
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/svo_1_24_ch6.mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if ("classes/enlish/anims/13_36_tinggushidanci.json".equals(assetPath)) {
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/info/svo_13_36_01.mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if ("classes/enlish/anims/13_36_zimuduxie.json".equals(assetPath)) {
                // Letter numbers start 24 after the lesson number, so a code ending in 027 loads
                // svo_letter_3.mp3.
                int idx = Integer.parseInt(lessonCode.substring(lessonCode.length() - 3));
                voiceSound = (Sound) AssetLoader.getInstance().load("music/en/svo_letter_" + (idx - 24) + ".mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if (lessonCode.startsWith("l00rz") || lessonCode.startsWith("l00lz")) {
                // ch1 and ch2 get the first entry effect and every other name the second, both at
                // half volume, before any voice.
                if ("ch1".equalsIgnoreCase(getName()) || "ch2".equalsIgnoreCase(getName())) {

                    sfxSound = (Sound) AssetLoader.getInstance().load("music/chinese/sfx_neirongx_chuxian.mp3");
                    if (sfxSound != null) {
                        sfxSound.play(0.5f);
                    }
                } else {

                    sfxSound = (Sound) AssetLoader.getInstance().load("music/chinese/sfx_neirongx_chuxian2.mp3");
                    if (sfxSound != null) {
                        sfxSound.play(0.5f);
                    }
                }

                // A non-empty soundPath on the attached LessonEntry takes priority over every path
                // built from the lesson number.
                if (getUserObject() != null && getUserObject() instanceof ChineseLessonScene.LessonEntry && ((ChineseLessonScene.LessonEntry) getUserObject()).soundPath != null && ((ChineseLessonScene.LessonEntry) getUserObject()).soundPath.length() != 0) {
                    voiceSound = (Sound) AssetLoader.getInstance().load(((ChineseLessonScene.LessonEntry) getUserObject()).soundPath);
                    if (voiceSound != null) {
                        voiceSound.play();
                    }
                } else {
                    int idx = Integer.parseInt(lessonCode.substring(lessonCode.length() - 3));
                    // Above 52 the voice is chosen like the l00mz branch, and numbers 1 to 12 with
                    // no soundPath get only the entry effect.
                    if (idx > 52) {

                        String path = "music/mz/svo_ch1.mp3";
                        // Names are matched case-sensitively here and default to the ch1 file.
                        if ("ch1".equals(getName())) {
                            path = "music/mz/svo_ch1.mp3";
                        } else if ("ch2".equals(getName()) || "ch4".equals(getName())) {
                            path = "music/mz/svo_ch2_4.mp3";
                        } else if ("ch3".equals(getName()) || "ch5".equals(getName())) {
                            path = "music/mz/svo_ch3_5.mp3";
                        } else if ("ch6".equals(getName())) {
                            path = "music/mz/svo_ch6.mp3";
                        }

                        voiceSound = (Sound) AssetLoader.getInstance().load(path);
                        if (voiceSound != null) {
                            voiceSound.play();
                        }
                    } else if (idx >= 13) {
                        // ch2 and ch5 each have one shared file, ch3 and ch4 have one file per
                        // lesson, and ch1 a single shared file; ch6 gets no voice.
                        if ("ch2".equalsIgnoreCase(getName()) || "ch5".equalsIgnoreCase(getName())) {
                            voiceSound = (Sound) AssetLoader.getInstance().load("ch2".equalsIgnoreCase(getName()) ? "music/chineseJ/svo_ch2.mp3" : "music/chineseJ/svo_ch5.mp3");
                            if (voiceSound != null) {
                                voiceSound.play();
                            }
                        } else if ("ch3".equalsIgnoreCase(getName()) || "ch4".equalsIgnoreCase(getName())) {
                            // The number is idx minus 12, zero-padded to two digits, with the name
                            // appended as given; idx 15 with name "ch3" loads
                            // music/chineseJ/svo_03_ch3.mp3.
                            voiceSound = (Sound) AssetLoader.getInstance().load("music/chineseJ/svo_" + (idx - 12 < 10 ? "0" : "") + (idx - 12) + "_" + (getName()) + ".mp3");
                            if (voiceSound != null) {
                                voiceSound.play();
                            }
                        } else if ("ch1".equalsIgnoreCase(getName())) {
                            voiceSound = (Sound) AssetLoader.getInstance().load("music/chineseJ/svo_renshihanzi.mp3");
                            if (voiceSound != null) {
                                voiceSound.play();
                            }
                        }
                    }
                }
            } else if (lessonCode.startsWith("l00ma")) {
                // Joins the code's last two characters with a two-digit chapter from ch1 to ch5,
                // any other name giving 01; code l00ma007 with name ch3 loads
                // music/ma/svo_ch_0703.mp3.
                voiceSound = (Sound) AssetLoader.getInstance().load("music/ma/svo_ch_" + lessonCode.substring(lessonCode.length() - 2) + (("ch1".equalsIgnoreCase(getName())) ? "01" : ("ch2".equalsIgnoreCase(getName())) ? "02" : ("ch3".equalsIgnoreCase(getName())) ? "03" : ("ch4".equalsIgnoreCase(getName())) ? "04" : ("ch5".equalsIgnoreCase(getName())) ? "05" : "01") + ".mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if (lessonCode.startsWith("l00lo")) {
                // Same pattern as l00ma but only ch1 to ch3 are distinguished.
                voiceSound = (Sound) AssetLoader.getInstance().load("music/lo/svo_ch_" + lessonCode.substring(lessonCode.length() - 2) + (("ch1".equalsIgnoreCase(getName())) ? "01" : ("ch2".equalsIgnoreCase(getName())) ? "02" : ("ch3".equalsIgnoreCase(getName())) ? "03" : "01") + ".mp3");
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if (lessonCode.startsWith("l00mz")) {
                // Same chapter-to-file choice as the above-52 l00rz branch.
                String path = "music/mz/svo_ch1.mp3";
                if ("ch1".equals(getName())) {
                    path = "music/mz/svo_ch1.mp3";
                } else if ("ch2".equals(getName()) || "ch4".equals(getName())) {
                    path = "music/mz/svo_ch2_4.mp3";
                } else if ("ch3".equals(getName()) || "ch5".equals(getName())) {
                    path = "music/mz/svo_ch3_5.mp3";
                } else if ("ch6".equals(getName())) {
                    path = "music/mz/svo_ch6.mp3";
                }
                voiceSound = (Sound) AssetLoader.getInstance().load(path);
                if (voiceSound != null) {
                    voiceSound.play();
                }
            } else if (lessonCode.startsWith("l00fz")) {
                // Same scheme as the l00rz branch, with its effect files loaded from the chineseJ
                // folder instead.
                if ("ch1".equalsIgnoreCase(getName()) || "ch2".equalsIgnoreCase(getName())) {

                    sfxSound = (Sound) AssetLoader.getInstance().load("music/chineseJ/sfx_neirongx_chuxian.mp3");
                    if (sfxSound != null) {
                        sfxSound.play(0.5f);
                    }
                } else {

                    sfxSound = (Sound) AssetLoader.getInstance().load("music/chineseJ/sfx_neirongx_chuxian2.mp3");
                    if (sfxSound != null) {
                        sfxSound.play(0.5f);
                    }
                }

                if ("ch2".equalsIgnoreCase(getName()) || "ch5".equalsIgnoreCase(getName())) {
                    voiceSound = (Sound) AssetLoader.getInstance().load("ch2".equalsIgnoreCase(getName()) ? "music/chineseJ/svo_ch2.mp3" : "music/chineseJ/svo_ch5.mp3");
                    if (voiceSound != null) {
                        voiceSound.play();
                    }
                } else if ("ch3".equalsIgnoreCase(getName()) || "ch4".equalsIgnoreCase(getName())) {
                    // Here the number is the code's last two characters as they stand, so l00fz014
                    // named ch4 loads svo_14_ch4.mp3.
                    voiceSound = (Sound) AssetLoader.getInstance().load("music/chineseJ/svo_" + lessonCode.substring(lessonCode.length() - 2) + "_" + (getName()) + ".mp3");
                    if (voiceSound != null) {
                        voiceSound.play();
                    }
                } else if ("ch1".equalsIgnoreCase(getName())) {
                    voiceSound = (Sound) AssetLoader.getInstance().load("music/chineseJ/svo_renshihanzi.mp3");
                    if (voiceSound != null) {
                        voiceSound.play();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies a course-wide state to this chapter using how many chapters are free; the name must
     * be set and end in a number after two characters.
     */
    public void refreshState(ClassEntryButton.ClassButtonState downloadState, int maxFreeLevel) {
        // The chapter number is everything after the first two characters, so "ch3" gives 3.
        int lv = Integer.parseInt(getName().substring(2));
        // With maxFreeLevel 2, chapters 1 and 2 in the latest bought state become study-ok and
        // show the done icon.
        if (lv < maxFreeLevel + 1 && downloadState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {
            setDownloadState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST);
        } else if (lv <= maxFreeLevel + 1) {
            // 解锁 不变
            setDownloadState(downloadState);
        } else {
            // Chapters beyond maxFreeLevel + 1 keep only the two unlocked states passed in; every
            // other state is turned into the locked, not downloaded state.
            if (ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST == downloadState ||
                    ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK == downloadState) {
                setDownloadState(downloadState);
            } else {
                //  未下载 未解锁
                setDownloadState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
            }
        }
    }

    /**
     * Applies a state after possibly overriding it for restricted accounts, then redraws tint and
     * icons to match the stored result.
     */
    public void setDownloadState(ClassEntryButton.ClassButtonState downloadState) {

        // Without a name there is no chapter number, so the account override is skipped and the
        // given state is used as passed.
        if (getName() != null) {
            int lv = Integer.parseInt(getName().substring(2));
            chapterLimit = -1;
            // Accounts whose phone value starts with "1" are never overridden.
            if (UserInfo.get() != null && !UserInfo.get().getPhone().startsWith("1")) {
                if (ClassCache.getInstance().getLoginConfigs().containsKey(lessonCode) &&
                        ClassCache.getInstance().getLoginConfigs().get(lessonCode) != null) {
                    // The login config for this lesson is a map whose "chId" entry is a
                    // three-character chapter id; its third character is the limit, so "ch4" gives
                    // 4.
                    String str = (String) ((HashMap) ClassCache.getInstance().getLoginConfigs().get(lessonCode)).get("chId");
                    if (str != null && str.length() == 3) {
                        chapterLimit = Integer.parseInt(str.substring(2));
                    }
                }

                // Only chapters at or after the limit are affected; with limit 4, ch3 is untouched
                // and ch4 and later are overridden.
                if (-1 != chapterLimit && lv >= chapterLimit) {

                    // A phone value starting with "8" always becomes TOURIST, and one starting
                    // with "4" is checked further below.
                    if (UserInfo.get().getPhone().startsWith("8")) {
                        //游客账号
                        downloadState = ClassEntryButton.ClassButtonState.TOURIST;
                    } else if (UserInfo.get().getPhone().startsWith("4")) {
                        //老带新 未绑定手机号 切不是华为应用市场的用户
                        if (!Platform.get().getAppManager().getChannel().toLowerCase().contains("huawei")
                                && !"xiaomico".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                            // Reached only when the app channel matches neither of the two
                            // excluded channel names.
                            int i = Integer.parseInt(lessonCode.substring(lessonCode.length() - 3));
                            // Builds the next lesson's code by adding one to the last three digits
                            // and padding back to three, so l00rz009 gives l00rz010.
                            String preId = lessonCode.substring(0, lessonCode.length() - 3) + (i + 1 < 10 ? "00" : (i + 1 < 100 ? "0" : "")) + (i + 1);

                            // The first matching substring picks the course map, tested in the
                            // order rz, en, ma, lo, ee, ne, lz, and RZ is used when none match.
                            ClassResult.ClassInfo info = (ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(lessonCode.contains("rz") ? ClassCache.ClassType.RZ :
                                    lessonCode.contains("en") ? ClassCache.ClassType.EN :
                                            lessonCode.contains("ma") ? ClassCache.ClassType.MA :
                                                    lessonCode.contains("lo") ? ClassCache.ClassType.LO :
                                                            lessonCode.contains("ee") ? ClassCache.ClassType.EE :
                                                                    lessonCode.contains("ne") ? ClassCache.ClassType.NE :
                                                                            lessonCode.contains("lz") ? ClassCache.ClassType.LZ :
                                                                                    ClassCache.ClassType.RZ).get(preId);

                            // If the next lesson is missing from the map or is not marked paid
                            // with 1, the card becomes UNBOUND_PHONE.
                            if (info == null || 1 != info.getIs_pay()) {
                                // 老带新  没有绑定手机号
                                downloadState = ClassEntryButton.ClassButtonState.UNBOUND_PHONE;
                            }
                        }
                    }
                }
            }
        }

        // Stores the final state, including any override above, before the visuals are redrawn.
        this.downloadState = downloadState;

        // Every call first restores full color and hides all icons, so the switch below only has
        // to add the effects of the new state.
        ratingBar.setColor(Color.WHITE);
        lockIcon.setVisible(false);
        doneIcon.setVisible(false);
        downloadIcon.setVisible(false);
        parentsIcon.setVisible(false);
        // Brings the icons above any extraSpine that setName added after them.
        lockIcon.toFront();
        doneIcon.toFront();
        downloadIcon.toFront();
        parentsIcon.toFront();

        // A skeleton group with a single actor is tinted as a whole, and multi-layer groups such
        // as the l00lo ones are tinted layer by layer.
        if (content instanceof SkeletonGroup) {
            if (((SkeletonGroup) content).getActor() != null) {
                content.setColor(Color.WHITE);
            } else {
                ((SkeletonGroup) content).setActorsColor(Color.WHITE);
            }
        } else if (content instanceof SpineGroup) {
            content.setColor(Color.WHITE);
        } else if (content instanceof TextureImage) {
            content.setColor(Color.WHITE);
        }

        if (extraSpine != null) {
            extraSpine.setColor(Color.WHITE);
        }
        // States not listed here, such as BUY_DOWNLOAD_UNLOCK_LATEST, keep full color and show no
        // icon.
        switch (downloadState) {
            // Bought but locked: greyed out, with no icon.
            case BUY_DOWNLOAD_LOCK:
            case BUY_UNDOWNLOAD_LOCK:
                if (content instanceof SkeletonGroup) {
                    if (((SkeletonGroup) content).getActor() != null) {
                        content.setColor(LOCKED_COLOR);
                    } else {
                        ((SkeletonGroup) content).setActorsColor(LOCKED_COLOR);
                    }
                } else if (content instanceof SpineGroup) {
                    content.setColor(LOCKED_COLOR);
                } else if (content instanceof TextureImage) {
                    content.setColor(LOCKED_COLOR);
                }

                if (extraSpine != null) {
                    extraSpine.setColor(LOCKED_COLOR);
                }
                ratingBar.setColor(LOCKED_COLOR);
                break;
            // Not bought, unbound phone or tourist: greyed out with the lock icon.
            case UNBUY:
            case UNBOUND_PHONE:
            case TOURIST:
                if (content instanceof SkeletonGroup) {
                    if (((SkeletonGroup) content).getActor() != null) {
                        content.setColor(LOCKED_COLOR);
                    } else {
                        ((SkeletonGroup) content).setActorsColor(LOCKED_COLOR);
                    }
                } else if (content instanceof SpineGroup) {
                    content.setColor(LOCKED_COLOR);
                } else if (content instanceof TextureImage) {
                    content.setColor(LOCKED_COLOR);
                }

                if (extraSpine != null) {
                    extraSpine.setColor(LOCKED_COLOR);
                }
                ratingBar.setColor(LOCKED_COLOR);
                lockIcon.setVisible(true);
                break;
            // Greyed out with the parents icon.
            case PARENTS_LOCK:
                if (content instanceof SkeletonGroup) {
                    if (((SkeletonGroup) content).getActor() != null) {
                        content.setColor(LOCKED_COLOR);
                    } else {
                        ((SkeletonGroup) content).setActorsColor(LOCKED_COLOR);
                    }
                } else if (content instanceof SpineGroup) {
                    content.setColor(LOCKED_COLOR);
                } else if (content instanceof TextureImage) {
                    content.setColor(LOCKED_COLOR);
                }

                if (extraSpine != null) {
                    extraSpine.setColor(LOCKED_COLOR);
                }
                ratingBar.setColor(LOCKED_COLOR);
                parentsIcon.setVisible(true);
                break;
            // Greyed out with the download icon.
            case BUY_DOWNLOAD_UNLOCK_NOLATEST:
            case BUY_UNDOWNLOAD_UNLOCK:
            case NOT_CAN_DOWNLOAD:
                if (content instanceof SkeletonGroup) {
                    if (((SkeletonGroup) content).getActor() != null) {
                        content.setColor(LOCKED_COLOR);
                    } else {
                        ((SkeletonGroup) content).setActorsColor(LOCKED_COLOR);
                    }
                } else if (content instanceof SpineGroup) {
                    content.setColor(LOCKED_COLOR);
                } else if (content instanceof TextureImage) {
                    content.setColor(LOCKED_COLOR);
                }

                if (extraSpine != null) {
                    extraSpine.setColor(LOCKED_COLOR);
                }
                ratingBar.setColor(LOCKED_COLOR);
                downloadIcon.setVisible(true);
                break;
            // Full color, with only the done icon.
            case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
                doneIcon.setVisible(true);
                break;
        }
    }

    public ClassEntryButton.ClassButtonState getDownloadState() {
        return downloadState;
    }

    /**
     * 停止声音播放
     */
    public void stop() {
        // Same as dispose; the card stays usable and playVoice can start new sounds afterward.
        stopSounds();
    }

    /**
     * 停止并释放当前的语音和音效
     */
    private void stopSounds() {
        // libGDX Sound.stop stops every playing instance of that sound, and clearing the field
        // stops it from being stopped again later.
        if (voiceSound != null) {
            voiceSound.stop();
            voiceSound = null;
        }
        if (sfxSound != null) {
            sfxSound.stop();
            sfxSound = null;
        }
    }

    @Override
    public void dispose() {
        // Only stops sounds; the loaded assets are left with the asset loader.
        stopSounds();
    }

}

/*
 * Builds one course tile: a libGDX group holding lesson cards, a download progress bar, hint
 * actors and an optional coupon popup. refresh works out a ClassButtonState from the cached class
 * info, the files installed on disk and the lock state, and applyState pushes it to every
 * LessonCard. A gesture listener reads each card's state on tap or long press and then launches,
 * downloads, deletes or plays a voice prompt. activate and deactivate start and stop timed
 * auto-play of the cards, while act fades cards and hints as the tile moves away from the stage
 * origin. Download and unzip callbacks share downloadCall and unzipping with the tap handler and
 * the progress label.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.dialog.CouponResultGroup;
import com.elrotro.mgarden.dialog.DownloadDialog;
import com.elrotro.mgarden.password.PasswordDialog;
import com.elrotro.mgarden.pinyin.LayeredImage;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.lesson.ee.LessonItem;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.LockUtils.LockState;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

public class ClassTile extends Group implements Disposable {
    /**
     * Shared by every tile. After the static block runs, scene01 is always at index 0 and the
     * other three backgrounds follow in random order.
     */
    public static Array<String> bgImages = new Array<>();
    /**
     * Six layout points in the 1423x800 design space, alternating between y 412 and y 310 as x
     * grows by about 172 each step.
     */
    protected static Array<Vector2> positions = new Array<>(6);
    protected static Array<String> animPaths = new Array<>(6);
    protected static Array<String> lessonAnimPaths = new Array<>(4);
    private static char[] numerals;
    /**
     * Static, so all tiles share one voice prompt. Each tap handler checks the stage's music list
     * for it first, so prompts from different tiles or repeated taps never overlap.
     */
    private static Music lectureVoice;
    /**
     * Built once at class load from the platform's app path. Each class installs under
     * <classesPath><name>, and runtime-version-2 classes install under <classesPath>unity/<name>.
     */
    private static final String classesPath = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
    protected Sound sound;
    protected LayeredImage progressBar;
    protected boolean locked;//是否处于家长锁状态
    /**
     * Loaded per user and per class type in the constructor; not read anywhere else in this class.
     */
    protected byte[] encryptionKey;
    protected ActorGestureListener gestureListener;
    protected Action sequenceAction;
    protected Action loopAction;
    /**
     * The active download request; null when idle. The download callbacks compare against it so
     * that results from a cancelled or replaced request are ignored.
     */
    private Call downloadCall;
    protected boolean active;
    protected boolean disposed;
    private NativeLabel progressLabel;
    /**
     * Volatile because unzip callbacks write it while tap handling and the progress label read it.
     * While true, a tap does not start another download, and the label reads "解压..." instead of
     * "下载...".
     */
    private volatile boolean unzipping;
    /**
     * Round-robin index into items that only ever grows. Every read takes it modulo items.size, so
     * it survives changes in the number of cards.
     */
    private int cursor = 0;
    protected Array<LessonCard> items = new Array<>();
    private ClassResult.ClassInfo classInfo;
    private Group couponGroup;
    protected Actor leftHint;
    protected Actor rightHint;
    /**
     * Last state given to applyState, after any promotion to STUDY_OK_LATEST.
     */
    protected ClassButtonState itemState = ClassButtonState.NOT_CAN_DOWNLOAD;
    /**
     * chapterData and accessState cache the arguments of the last refresh, so the download, unzip
     * and delete callbacks can call applyState again without them being passed in.
     */
    private LockState accessState;
    private Map<String, List<Map<String, String>>> chapterData;
    /**
     * Scratch vector reused by act on every frame so no new Vector2 is allocated per frame.
     */
    private Vector2 tmpVector = new Vector2();

    static {
        // Hard-coded asset paths. The shuffle randomises the order, then the swap below moves
        // scene01 back to the front.
        bgImages.add("classes/enlish/imgs/rgb4444_bg_scene01.png");
        bgImages.add("classes/enlish/imgs/rgb4444_bg_scene02.png");
        bgImages.add("classes/enlish/imgs/rgb4444_bg_scene03.png");
        bgImages.add("classes/enlish/imgs/rgb4444_bg_scene04.png");
        bgImages.shuffle();

        // Skipped when the shuffle already left scene01 at index 0; otherwise it trades places
        // with whatever landed there.
        if (bgImages.indexOf("classes/enlish/imgs/rgb4444_bg_scene01.png", true) != 0) {
            bgImages.swap(0, bgImages.indexOf("classes/enlish/imgs/rgb4444_bg_scene01.png", true));
        }

        //1423 800
        positions.add(new Vector2(185, 412));
        positions.add(new Vector2(357, 310));
        positions.add(new Vector2(529, 412));
        positions.add(new Vector2(701, 310));
        positions.add(new Vector2(872, 412));
        positions.add(new Vector2(1044, 310));

        // Index-aligned with positions: six skeleton animations for six card slots.
        animPaths.add("classes/enlish/anims/v3_6_52_1/gushishu.skel");
        animPaths.add("classes/enlish/anims/v3_6_52_1/xuedanci.skel");
        animPaths.add("classes/enlish/anims/v3_6_52_1/wanyouxi.skel");
        animPaths.add("classes/enlish/anims/v3_6_52_1/fuxi.skel");
        animPaths.add("classes/enlish/anims/v3_6_52_1/xuejushi.skel");
        animPaths.add("classes/enlish/anims/v3_6_52_1/changge.skel");

        // Four entries; the last one reuses the sixth skeleton from animPaths.
        lessonAnimPaths.add("classes/enlish/anims/13_36_tinggushidanci.json");
        lessonAnimPaths.add("classes/enlish/anims/13_36_jushiduihua.json");
        lessonAnimPaths.add("classes/enlish/anims/13_36_zimuduxie.json");
        lessonAnimPaths.add("classes/enlish/anims/v3_6_52_1/changge.skel");

        // '一', '二', '三', '四', '五', '六', '七', '八', '九', '十'
        numerals = new char[]{0x4E00, 0x4E8C, 0x4E09, 0x56DB, 0x4E94, 0x516D, 0x4E03, 0x516B, 0x4E5D, 0x5341};
    }


    private NativeFont font;
    private ClassType courseType;
    /**
     * A 1x1 actor at the tile's local origin that act uses to measure how far the tile has moved
     * on the stage.
     */
    private Actor anchor;

    /**
     * font must be set before buildProgressBar, because the progress label is created with it.
     */
    public ClassTile(BaseStage stage, String name, ClassType classType, NativeFont font) {

        this.courseType = classType;
        // The parent-lock flag is keyed by user id plus class type name, so each user and course
        // type keeps its own flag; it defaults to false.
        locked = Gdx.app.getPreferences("isPrntLockOpen").getBoolean(UserInfo.get().getUid() + classType.name(), false);
        encryptionKey = LockUtils.loadLockInfo(Gdx.app, classType, UserInfo.get().getUid());
        this.font = font;

        // LessonItem tiles use the fixed 1423x800 design size; every other tile fills the stage.
        if (this instanceof LessonItem) {
            setSize(1423, 800);
        } else {
            setSize(stage.getWidth(), stage.getHeight());
        }
        setName(name);
        // These hooks run inside the superclass constructor, before a subclass's own field
        // initializers have executed. Actors they add go in first, so the progress bar and label
        // added afterwards draw on top of them.
        initUi();
        onAttached();

        buildProgressBar();
        anchor = new Actor();
        anchor.setSize(1, 1);
        addActor(anchor);
    }


    /**
     * Two-layer image: track and scale. The overrides keep the label in step with the bar:
     * setVisible shows or hides both, and setProgress rewrites and re-centres the text.
     */
    private void buildProgressBar() {
        progressBar = new LayeredImage(
                new TextureRegion((Texture) AssetLoader.getInstance().get("classes/common/imgs/progress_bar_track.png")),
                new TextureRegion((Texture) AssetLoader.getInstance().get("classes/common/imgs/progress_bar_scale.png"))) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (progressLabel != null) {
                    progressLabel.setVisible(visible);
                }
            }

            @Override
            public void setProgress(float progress) {
                super.setProgress(progress);
                // Skipped after dispose, so a late progress callback does not touch a tile that
                // has left the stage.
                if (progressLabel != null&&!disposed) {
                    // Progress is a fraction and is truncated to a percentage; 0.456 shows as 45%.
                    progressLabel.setText((unzipping ? "解压..." : "下载...") + ((int)(progress*100)) + "%");
                    progressLabel.resetWidthAndHeight();
                    // Centres the label horizontally on the bar and vertically with a 6 px upward
                    // nudge. The text width changes with the percentage, which is why the size is
                    // reset before this.
                    progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2, progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
                }
            }
        };
        // Places the bar's top edge 570 units below the tile's top.
        progressBar.setPosition(414, getHeight() - 570 - progressBar.getHeight());
        addActor(progressBar);

        progressLabel = new NativeLabel("下载...0%", font, Color.WHITE);
        progressLabel.resetWidthAndHeight();
        progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2, progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
        addActor(progressLabel);

        // Hidden until a download starts or progress arrives.
        progressBar.setVisible(false);
    }


    protected void onAttached() {
    }

    protected void initUi() {
    }

    /**
     * Being removed from the stage (a null stage) is what triggers dispose. Re-adding a tile after
     * that leaves it marked disposed.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            dispose();
        }
    }

    /**
     * Both stored actions are removed first, so calling this again restarts the timers instead of
     * stacking them. Example for the LO type with 5 cards and cursor 0: cards 0, 1 and 2 play at
     * once, then after the delay card 3's voice plays every 4 s, then 4, then 0, and so on.
     */
    protected void scheduleAutoPlay(int delay) {
        if (sequenceAction != null) {
            removeAction(sequenceAction);
        }
        if (loopAction != null) {
            removeAction(loopAction);
        }
        // LO tiles keep their schedule in loopAction; every other type uses sequenceAction.
        // deactivate removes both.
        if (courseType == ClassType.LO) {
            if (items != null && items.size > 0) {
                for (int i = 0; i < 3; i++) {
                    items.get(cursor++ % items.size).playAndThen(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                // Actions.delay(4f, run) waits 4 s before each run, so the first voice comes 4 s
                // after the initial delay has elapsed.
                loopAction = Actions.sequence(Actions.delay(delay),
                        Actions.repeat(RepeatAction.FOREVER, Actions.delay(4f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                items.get(cursor++ % items.size).playVoice();
                            }
                        }))));
                addAction(loopAction);
            }
        } else {
            // RZ types step every 4 s and every other type every 3 s. The items check runs inside
            // each tick, so cards added later are picked up.
            addAction(sequenceAction = Actions.sequence(Actions.delay(delay),
                    Actions.repeat(RepeatAction.FOREVER, Actions.delay(courseType==ClassType.RZ?4:3, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (items != null && items.size > 0) {
                                items.get(cursor++ % items.size).playAndThen(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    })))));
        }
    }

    /**
     * Order matters: the delay is computed once and shared by the auto-play schedule and the
     * subclass hook, then onShown runs last.
     */
    public void activate() {
        active = true;
        int delay = getAnimDelay();
        scheduleAutoPlay(delay);
        onDelayChanged(delay);
        onShown();
    }

    /**
     * Casts the stage to LevelScene without checking, so this must only be called while the tile
     * is on such a stage. It returns 3 when the stage's hand target is a card whose lesson code
     * appears in this tile's name, otherwise 0.
     */
    public int getAnimDelay() {
        Actor target = ((LevelScene) getStage()).getHandTarget();
        return (target != null && getName().contains(((LessonCard) target).getLessonCode())) ? 3 : 0;
    }

    protected void onDelayChanged(int delay) {
    }

    protected void onShown() {

    }

    /**
     * Undoes activate: stops the sound, removes both timers, parks the hints off-screen and stops
     * every card.
     */
    public void deactivate() {
        active = false;

        if (sound != null) {
            sound.stop();
            sound = null;
        }
        if (sequenceAction != null) {
            removeAction(sequenceAction);
        }
        if (loopAction != null) {
            removeAction(loopAction);
        }
        // The left hint is moved above the tile's top edge and the right hint beyond its left
        // edge, both hidden; this looks like the start points of entry animations.
        if (leftHint != null) {
            leftHint.clearActions();
            leftHint.setVisible(false);
            leftHint.setPosition((getWidth() - leftHint.getWidth()) / 2, getHeight() + leftHint.getHeight());
        }
        if (rightHint != null) {
            rightHint.clearActions();
            rightHint.setVisible(false);
            rightHint.setPosition(-rightHint.getWidth(), getHeight() - 34 - rightHint.getHeight());
        }

        for (LessonCard item : items) {
            item.stop();
        }
    }

    //更新图标状态。
    public void refresh(ClassType classType, Map<String, List<Map<String, String>>> bookChapter, LockState state) {
        // Stored for later callbacks (delete, download, unzip) that call applyState without these
        // arguments.
        chapterData = bookChapter;
        accessState = state;
        // The class is looked up by this tile's name in the map for the given type; the result may
        // be null and is checked below.
        classInfo = (ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(classType).get(getName());

        PaidClassRegistry.applyPaidStatus(classInfo, getName());

        // A missing or empty zip URL makes the course undownloadable, whatever its payment or lock
        // state.
        if (classInfo == null || classInfo.getZip_url() == null || classInfo.getZip_url().length() == 0) {
            applyState(ClassButtonState.NOT_CAN_DOWNLOAD, bookChapter, state);
        } else if (1 == classInfo.getIs_pay() && !AppSettings.getInstance().getReady()) {
            //有权限、无权限（家长锁）
            if (state == LockState.UNLOCK || state == LockState.HALF_LOCK) {
                // Installed means the main binary exists on disk: <name>.dll under the unity
                // folder for runtime version 2, otherwise <name>.dex under the classes folder.
                boolean install = false;
                if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                    install = new File(classesPath + "unity" + File.separator + getName() + File.separator + getName() + ".dll").exists();
                } else {
                    install = new File(classesPath + getName() + File.separator + getName() + ".dex").exists();
                }
                // LINK classes open a URL and have no files, so they skip the download states and
                // are judged only by their update flags.
                if (!install && !"LINK".equalsIgnoreCase(classInfo.getClassResType())) {
                    // 有权限，未下载
                    applyState(ClassButtonState.BUY_UNDOWNLOAD_UNLOCK, bookChapter, state);
                } else if ((classInfo.getZip_update() == 0) && classInfo.getDex_update() == 0) {
                    // 有权限，下载，最新
                    applyState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST, bookChapter, state);
                } else {
                    // 有权限，下载，非最新
                    applyState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST, bookChapter, state);
                }
            } else if (state == LockState.PARENTS_LOCK) {
                applyState(ClassButtonState.PARENTS_LOCK, bookChapter, state);
            } else {
                //无权限
                applyState(ClassButtonState.BUY_UNDOWNLOAD_LOCK, bookChapter, state);
            }
        } else {
            applyState(ClassButtonState.UNBUY, bookChapter, state);
        }
    }

    /**
     * Promotes BUY_DOWNLOAD_UNLOCK_LATEST to BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST when the stage
     * records Integer.MAX_VALUE as the studied chapter for this class, stores the result, reports
     * it to the stage, and then sets every card. Under HALF_LOCK the cards are refreshed with the
     * highest completed chapter; otherwise, with a studied count, cards up to that count show as
     * studied.
     */
    private void applyState(ClassButtonState state, Map<String, List<Map<String, String>>> bookChapter, LockState lockState) {
        int max = 0;
        int studied = 0;
        if (state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {
            // The map is keyed by the lowercase class name, and the promotion needs a LevelScene
            // stage. On any other stage studied stays 0 and no card is marked studied.
            if (getStage() instanceof LevelScene && ((LevelScene) getStage()).getMaxChapterByClass().containsKey(getName().toLowerCase())) {
                studied = (Integer) ((LevelScene) getStage()).getMaxChapterByClass().get(getName().toLowerCase());
                if (Integer.MAX_VALUE == studied) {
                    state = ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST;
                }
            }
        }

        itemState = state;
        if (getStage() != null && getStage() instanceof LevelScene) {
            ((LevelScene) getStage()).bindCallback(getName(), state);
        }

        // These three states apply the same state to every card, whatever the lock mode.
        if (state == ClassButtonState.NOT_CAN_DOWNLOAD || state == ClassButtonState.UNBUY || state == ClassButtonState.BUY_UNDOWNLOAD_LOCK) {
            for (LessonCard item : items) {
                item.setDownloadState(state);
            }
        } else if (lockState == LockState.HALF_LOCK) {
            // Under HALF_LOCK, max becomes the largest completed chapter number for this class, or
            // 0 if none. Each chapter id loses its first two characters before parsing, so an id
            // like "xx7" gives 7; an id whose rest is not a number throws NumberFormatException.
            if (bookChapter != null) {
                List<Map<String, String>> chapters = bookChapter.get("chs");
                if (chapters != null) {
                    for (Map<String, String> chapter : chapters) {
                        // The "" + prefix turns a missing u_cls_id into the text "null" instead of
                        // throwing, so such chapters simply don't match.
                        if (("" + chapter.get("u_cls_id")).equalsIgnoreCase(getName()) && "1".equalsIgnoreCase(chapter.get("u_ch_is_comp"))) {
                            int chapterId = Integer.parseInt(chapter.get("u_ch_id").substring(2));
                            if (max < chapterId) {
                                max = chapterId;
                            }
                        }
                    }
                }
            }
            for (LessonCard item : items) {
                item.refreshState(state, max);
            }
        } else {
            // Only reached when the state was not promoted and a studied count exists. Example:
            // studied 2 with 4 cards marks cards 0 and 1 as studied and cards 2 and 3 as latest.
            if (studied != 0 && state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {
                for (int i = 0; i < items.size; i++) {
                    if (i + 1 <= studied) {
                        items.get(i).setDownloadState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST);
                    } else {
                        items.get(i).setDownloadState(state);
                    }
                }
            } else {
                for (LessonCard item : items) {
                    item.setDownloadState(state);
                }
            }
        }

    }

    /**
     * Created once and reused; a second call does nothing. The listener is only stored here, and
     * the cards it is attached to decide which taps and long presses arrive.
     */
    protected void initGestureListener() {
        if (gestureListener == null) {
            gestureListener = (new ActorGestureListener() {

                @Override
                public boolean longPress(Actor actor, float x, float y) {

                    // Long press offers deletion only for the four downloaded states; any other
                    // state falls through to the default handling.
                    if (actor != null && actor instanceof LessonCard) {
                        final ClassButtonState state2delete = ((LessonCard) actor).getDownloadState();
                        if (ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST == state2delete
                                || ClassButtonState.BUY_DOWNLOAD_LOCK == state2delete
                                || ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST == state2delete
                                || ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST == state2delete) {
                            new TipsPopup()
                                    .setMessage("是否删除该课程？")
                                    .disposeAfterHide()
                                    .show((BaseStage) getStage(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // LINK classes and tiles without class info have
                                            // nothing on disk to delete, so confirming does
                                            // nothing.
                                            if (classInfo == null || ClassCache.isLinkClass(classInfo)) {
                                                return;
                                            }
                                            // Deletes the same folder that refresh checks for the
                                            // installed binary, so the next refresh sees the
                                            // course as not downloaded.
                                            String rootPath = (2 == ClassCache.getRuntimeVersion(classInfo) ? classesPath + "unity" + File.separator : classesPath) + getName();
                                            File unzipFile = new File(rootPath);
                                            if (unzipFile.exists() && unzipFile.isDirectory()) {
                                                //如果文件存在且为文件夹
                                                ZipUtils.deleteTarget(unzipFile);
                                                // The three unlocked downloaded states drop back to
                                                // BUY_UNDOWNLOAD_UNLOCK; BUY_DOWNLOAD_LOCK drops
                                                // back to BUY_UNDOWNLOAD_LOCK.
                                                if (state2delete == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST
                                                        || state2delete == ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST
                                                        || state2delete == ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                                                    applyState(ClassButtonState.BUY_UNDOWNLOAD_UNLOCK, chapterData, accessState);
                                                } else {
                                                    applyState(ClassButtonState.BUY_UNDOWNLOAD_LOCK, chapterData, accessState);
                                                }
                                                // Both update flags are set to 1 and saved, so a
                                                // later refresh reports the course as not latest and
                                                // a fresh download fetches the full zip rather than
                                                // only the dex.
                                                ClassResult.ClassInfo info = (ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(courseType).get(getName());
                                                info.setDex_update(1);
                                                info.setZip_update(1);
                                                ClassCache.getInstance().saveClassInfo(courseType, getName(), true);
                                            }
                                        }
                                    }, null);
                            // Returning true consumes the long press once the confirm popup is
                            // shown.
                            return true;
                        }
                    }

                    return super.longPress(actor, x, y);
                }

                @Override
                public void tap(InputEvent event, final float x, final float y, final int count, final int button) {

                    // The click sound plays on every tap, before any state check.
                    Sound sound = (Sound) AssetLoader.getInstance().get("classes/common/sound/sfx_button_in.mp3");
                    if (sound != null) {
                        sound.play();
                    }

                    // The listener actor is the card the listener is attached to, not necessarily
                    // the deepest actor that was hit.
                    final Actor actor = event.getListenerActor();
                    if (actor != null && actor instanceof LessonCard) {
                        Stage stage = actor.getStage();
                        if (stage != null && stage instanceof ClassPage) {
                            ((ClassPage) stage).trackClassClick(getName(), actor.getName());
                        }
                        // Everything after this branches only on the card's own download state,
                        // not on the tile's itemState.
                        final ClassButtonState state = ((LessonCard) actor).getDownloadState();
                        if (state == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK
                                || state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST
                                || state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST
                                || state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {
                            // Non-null only on a ClassPage stage when that page reports common
                            // resources this class still lacks.
                            final ClassResult.CommonInfo commonInfo = getStage() instanceof ClassPage ? ((ClassPage) getStage()).getMissingCommonInfo(classInfo) : null;
                            // For a downloaded, up-to-date course, missing common resources are
                            // fetched through DownloadDialog first, and the course then starts at
                            // lesson 0. Otherwise it starts straight away at the card's lesson.
                            if (state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST || state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST) {
                                if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                    // The name lookup keeps a second dialog from opening while one
                                    // is already on the stage.
                                    if (commonInfo != null && getStage() != null && getStage().getRoot().findActor("DownloadDialog") == null) {
                                        getStage().addActor(new DownloadDialog(commonInfo, null, courseType, getName(), new DownloadDialog.DownloadCallback() {
                                            @Override
                                            public void onReady(final ClassType type, final String subclassId, boolean jump) {
                                                NetAction.postRunnable(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((ClassPage) getStage()).setPaused(true);
                                                        if (ClassCache.isLinkClass(classInfo)) {
                                                            Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                                        } else {
                                                            if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                                                                Platform.get().getAppManager().startClassByUnity(getName(), 0, type);
                                                            } else {
                                                                Platform.get().getAppManager().startClass(getName(), 0, type);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }));
                                        return;
                                    }
                                    // 用于统计
                                    ((ClassPage) getStage()).setPaused(true);
                                    // Builds the report code as "01", the type id padded to three
                                    // digits, the last three characters of the tile name, then 13.
                                    // Example: typeId 5 and a name ending in "007" give
                                    // "0100500713"; typeId 42 gives the middle part "042". A name
                                    // shorter than three characters throws here and is only
                                    // logged.
                                    try{
                                        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
                                        sb.append("01");
                                        sb.append((courseType.typeId<10)?"00":((courseType.typeId<99)?"0":"")).append(courseType.typeId);
                                        sb.append(getName().substring(getName().length()-3));
                                        sb.append(13);
                                        ActionReporter.reportAction(sb.toString());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    // LINK classes open their zip URL in the in-app browser
                                    // instead of starting local code.
                                    if (ClassCache.isLinkClass(classInfo)) {
                                        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                    } else {
                                        if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                                            // The lesson index comes from the card name:
                                            // everything after the first two characters, minus 1.
                                            // A card named xx3 starts lesson index 2.
                                            Platform.get().getAppManager().startClassByUnity(getName(), Integer.parseInt(actor.getName().substring(2)) - 1, courseType);
                                        } else {
                                            Platform.get().getAppManager().startClass(getName(), Integer.parseInt(actor.getName().substring(2)) - 1, courseType);
                                        }
                                    }
                                } else {
                                    getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                                }
                            } else if (downloadCall != null) {
                                cancelDownload();
                                progressBar.setVisible(false);
                            } else if (!unzipping) {
                                // With reported free space below 512, the card shakes, the space
                                // voice plays and a notice is built instead of downloading.
                                if (Platform.get().getAppManager().getTCardSpaceViaM() < 512) {
                                    // Only shakes a card that has no running actions, so repeated
                                    // taps don't stack rotations. Each cycle turns -8, +16 and -8
                                    // degrees, so the card ends where it started.
                                    if (actor.getActions().size < 1) {
                                        actor.addAction(Actions.repeat(3, Actions.sequence(
                                                Actions.rotateBy(-8, 0.03f),
                                                Actions.rotateBy(16, 0.06f),
                                                Actions.rotateBy(-8, 0.03f))));
                                    }
                                    // The prompt plays only if the shared voice is not already in
                                    // the stage's music list.
                                    if (!((BaseStage) getStage()).getMusicList().contains(lectureVoice, true)) {
                                        lectureVoice = ((BaseStage) getStage()).playMusic("music/voice/lvo_space_lack.mp3", false, 1f, 0f);
                                    }
                                    // The CouponResultGroup is constructed but not added here; the
                                    // name lookup stops a duplicate while one is already on the
                                    // stage.
                                    if (getStage().getRoot().findActor("CouponResultGroup") == null) {
                                        new CouponResultGroup((BaseStage) getStage(), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                } else {
                                    // Used for a course that has not been downloaded, or one that
                                    // has an update. The dialog gets the class info, and its ready
                                    // callback marks the tile as latest and then starts the course
                                    // at lesson 0.
                                    if (getStage() != null && getStage().getRoot().findActor("DownloadDialog") == null) {
                                        if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                            getStage().addActor(new DownloadDialog(commonInfo, (ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(courseType).get(getName()), courseType, getName(), new DownloadDialog.DownloadCallback() {
                                                @Override
                                                public void onReady(final ClassType type, String subclassId, boolean jump) {
                                                    NetAction.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            applyState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST, chapterData, accessState);
                                                            ((ClassPage) getStage()).setPaused(true);
                                                            if (ClassCache.isLinkClass(classInfo)) {
                                                                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                                            } else {
                                                                if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                                                                    Platform.get().getAppManager().startClassByUnity(getName(), 0, type);
                                                                } else {
                                                                    Platform.get().getAppManager().startClass(getName(), 0, type);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }));
                                        } else {
                                            getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                                        }
                                    }
                                }
                            }
                        } else if (state == ClassButtonState.UNBUY) {
                            // Unpaid course: the card shakes, the unpaid voice plays, and outside
                            // examine mode a single BuyDialog opens that leads to the course
                            // center.
                            if (actor.getActions().size < 1) {
                                actor.addAction(Actions.repeat(3, Actions.sequence(
                                        Actions.rotateBy(-8, 0.03f),
                                        Actions.rotateBy(16, 0.06f),
                                        Actions.rotateBy(-8, 0.03f))));
                            }
                            if (!((BaseStage) getStage()).getMusicList().contains(lectureVoice, true)) {
                                lectureVoice = ((BaseStage) getStage()).playMusic("music/voice/lvo_unpay.mp3", false, 1f, 0f);
                            }
                            // In examine mode no purchase dialog is shown; only the shake and
                            // voice happen.
                            if (!AppSettings.getInstance().isExamineMode() && getStage().getRoot().findActor("BuyDialog") == null) {
                                BuyDialog buyDialog = new BuyDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BaseStage) getStage()).setPaused(true);
                                        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                                    }
                                });
                                buyDialog.trackUnlockView(getStage(), getName(), actor.getName());
                                getStage().addActor(buyDialog);
                            }
                        } else if (state == ClassButtonState.NOT_CAN_DOWNLOAD) {
                            if (actor.getActions().size < 1) {
                                actor.addAction(Actions.repeat(3, Actions.sequence(
                                        Actions.rotateBy(-8, 0.03f),
                                        Actions.rotateBy(16, 0.06f),
                                        Actions.rotateBy(-8, 0.03f))));
                            }
                            if (!((BaseStage) getStage()).getMusicList().contains(lectureVoice, true)) {
                                // EE courses use their own lock prompt.
                                lectureVoice = ((BaseStage) getStage()).playMusic(courseType == ClassType.EE ? "music/voice/lvo_lock_6.mp3" : "music/voice/lvo_lock.mp3", false, 1f, 0f);
                            }
                        } else if (state == ClassButtonState.BUY_UNDOWNLOAD_LOCK) {
                            if (actor.getActions().size < 1) {
                                actor.addAction(Actions.repeat(3, Actions.sequence(
                                        Actions.rotateBy(-8, 0.03f),
                                        Actions.rotateBy(16, 0.06f),
                                        Actions.rotateBy(-8, 0.03f))));
                            }
                            if (!((BaseStage) getStage()).getMusicList().contains(lectureVoice, true)) {
                                lectureVoice = ((BaseStage) getStage()).playMusic("music/voice/lvo_lock_4.mp3", false, 1f, 0f);
                            }
                        } else if (state == ClassButtonState.TOURIST) {
                            // The popup is built once and cached; adding it to the root moves it
                            // there from this tile.
                            getStage().getRoot().addActor(buildCouponPopup());
                        } else if (state == ClassButtonState.UNBOUND_PHONE) {
                            int pos = Integer.parseInt(actor.getName().substring(2));
                            Platform.get().getAppManager().showBindPhoneDialog(Gdx.app, "绑定手机免费获取2节课程");
                        } else if (state == ClassButtonState.PARENTS_LOCK) {
                            if (actor.getActions().size < 1) {
                                actor.addAction(Actions.repeat(3, Actions.sequence(
                                        Actions.rotateBy(-8, 0.03f),
                                        Actions.rotateBy(16, 0.06f),
                                        Actions.rotateBy(-8, 0.03f))));
                            }
                            if (!((BaseStage) getStage()).getMusicList().contains(lectureVoice, true)) {
                                lectureVoice = ((BaseStage) getStage()).playMusic("music/voice/lvo_p_lock.mp3", false, 1f, 0f);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Lazily builds the cached coupon popup: a 70% black backdrop over the whole tile, a centred
     * coupon image that opens phone binding, and a close button. The listeners only remove the
     * group, so later taps show the same instance again.
     */
    private Group buildCouponPopup() {
        if (couponGroup == null) {
            couponGroup = new Group();
            couponGroup.setSize(getWidth(), getHeight());
            addActor(couponGroup);
            TextureImage background;
            {
                // A 1x1 texture scaled by the tile size covers the tile with a single quad.
                background = new TextureImage(1, 1);
                background.setScale(getWidth(), getHeight());
                background.setColor(0, 0, 0, .7f);
                couponGroup.addActor(background);
            }
            {
                TextureImage image = new TextureImage("main/imgs/bg_pop_coupon.png");
                image.setSize(image.getWidth(), image.getHeight());
                // Centred on the tile; the close button is then pinned 20 units in from the
                // image's top-right corner.
                image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                image.addListener(bindPhoneListener);
                couponGroup.addActor(image);

                TextureImage closeImage = new TintOnTouchImage("main/imgs/ad_close.png");
                closeImage.setPosition(image.getRight() - 20, image.getTop() - 20, Align.right);
                closeImage.addListener(closeListener);
                couponGroup.addActor(closeImage);
            }
        }
        return couponGroup;
    }

    /**
     * Removes the popup before opening the login dialog, so it does not stay behind it.
     */
    private ClickListener bindPhoneListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (couponGroup != null) couponGroup.remove();
            Platform.get().getAppManager().showLoginDialog(Gdx.app, "绑定手机号", 1);
        }
    };

    private ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (couponGroup != null) couponGroup.remove();
        }
    };

    private void checkParentPassword(Runnable runnable) {
        if (!PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_pwd_keyboard_enable", true)) {
            runnable.run();
            return;
        }
        // 家长锁功能,家长密码校验功能
        if (1 == PreferenceStore.getSettingsPreferences().getInteger("PARENT_PASSWORD_STATUS", 1)) {
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = new NativeFont();
            new PasswordDialog("", windowStyle, runnable).show(getStage());
        } else {
            runnable.run();
        }
    }

    /**
     * Called from setStage when the tile leaves its stage. It marks the tile disposed, cancels any
     * download and stops the sound. The shared voice reference is only cleared, not stopped.
     */
    @Override
    public void dispose() {
        disposed = true;
        if (lectureVoice != null) {
            lectureVoice = null;
        }
        cancelDownload();
        if (sound != null) {
            sound.stop();
        }
    }

    private void startDownload() {
        if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
            final TipsPopup popup = new TipsPopup();
            popup.setMessage("当前Wifi不可用，继续下载将消耗流量")
                    .disposeAfterHide().show((BaseStage) getStage(), new Runnable() {
                @Override
                public void run() {
                    downloadClass((ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(courseType).get(getName()));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    popup.remove();
                }
            });
        } else {
            downloadClass((ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(courseType).get(getName()));
        }
    }

    public void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
    }

    /**
     * Any earlier request is cancelled first, so only one download per tile is tracked. Progress
     * restarts at 0 in download mode.
     */
    private void downloadClass(final ClassResult.ClassInfo info) {

        cancelDownload();

        unzipping = false;
        progressBar.setProgress(0);
        progressBar.setVisible(true);

        // Only the dex is fetched when the zip is current but the dex is not. Example: zip_update
        // 0 and dex_update 1 choose the dex; zip_update 1 always chooses the zip.
        final boolean dex = info.getZip_update() != 1 && info.getDex_update() == 1;

        //下载地址
        final String url = dex ? info.getDex_url() : info.getZip_url();

        // The cache file is named by the MD5 of its URL, in a folder per class, so different URLs
        // never share a partial file.
        final File target = dex ? new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(url) + ".dex") : new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(url) + ".zip");

        // Callbacks may arrive off the render loop, so all actor changes are handed to
        // NetAction.postRunnable.
        downloadCall = NetAction.downloadRange(url, target, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, final File file) {
                // A callback from a call that is no longer current is ignored.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    if (dex) {
                        File dexFile = new File(2 == ClassCache.getRuntimeVersion(info) ? classesPath + "unity" + File.separator + getName() + File.separator + getName() + ".dll" : classesPath + getName() + File.separator + getName() + ".dex");
                        // The downloaded dex is moved into place by a rename. Only when the rename
                        // succeeds is the dex flag cleared, saved and the tile marked latest; if
                        // the rename fails, the progress bar stays on.
                        if (dexFile.getParentFile().exists() || dexFile.getParentFile().mkdirs()) {
                            if (target.renameTo(dexFile)) {
                                info.setDex_update(0);
                                ClassCache.getInstance().saveClassInfo(courseType, info.getClass_id(), false);
                                NetAction.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisible(false);
                                        applyState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST, chapterData, accessState);
                                    }
                                });
                            }
                        }
                    } else {
                        // A zip download goes on to extraction, which handles its own progress and
                        // clean-up.
                        unzipClass(file, getName(), info);
                    }
                }
            }

            @Override
            public void fail(Call call, final String msg) {
                // An empty or missing message is replaced with a generic network error text.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisible(false);
                            Toast2.show(getStage(), msg == null || msg.length() == 0 ? "网络异常" : msg);
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                // Also accepted when downloadCall is already null, because cancelDownload clears
                // the field before the cancel callback can compare against it.
                if (downloadCall == null || call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisible(false);
                            Toast2.show(getStage(), "取消下载");
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final Call call, final float progress) {
                // Progress from stale calls is dropped, so the bar only follows the current
                // download.
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });
                }
            }
        }, LessonResourceFactory.createResource(getStage(), info, courseType));
    }

    /**
     * Re-shows the bar on every update because deactivate or a failure may have hidden it.
     */
    private void updateProgress(float progress) {
        progressBar.setVisible(true);
        progressBar.setProgress(progress);
    }

    /**
     * Unzips into the same install folder that refresh and the delete handler use. Both update
     * flags are cleared only on success. The downloaded archive and its cache folder are deleted
     * on success and on error.
     */
    private void unzipClass(final File file, final String name, final ClassResult.ClassInfo info) {
        unzipping = true;
        final String rootPath = (2 == ClassCache.getRuntimeVersion(info) ? classesPath + "unity" + File.separator : classesPath) + name;
        ZipUtils.unzip(file, new File(rootPath), true, new ZipUtils.ProgressCallback() {
            @Override
            public void onComplete() {
                // The flags are set at once but saved only after the UI update has been queued, so
                // the saved info and the tile state end up matching.
                info.setZip_update(0);
                info.setDex_update(0);
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisible(false);
                        unzipping = false;
                        applyState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST, chapterData, accessState);
                    }
                });
                ClassCache.getInstance().saveClassInfo(courseType, name, false);
                // Removes the archive and then its per-class cache folder.
                ZipUtils.deleteTarget(file);
                ZipUtils.deleteTarget(file.getParentFile());
            }

            @Override
            public void onProgress(final float progress) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress);
                    }
                });
            }

            // On error the state is left unchanged; only the bar is hidden and the unzip flag
            // cleared, so the next tap can download again.
            @Override
            public void onError(String msg) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisible(false);
                        unzipping = false;
                    }
                });
                ZipUtils.deleteTarget(file);
                ZipUtils.deleteTarget(file.getParentFile());
            }
        });
    }

    /**
     * While active, converts the stage origin into tile coordinates to find how far the tile has
     * moved sideways, and fades cards and hints with that distance.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (active) {
            tmpVector.setZero();
            anchor.stageToLocalCoordinates(tmpVector);
            if (leftHint != null) {
                // alpha = max(1423 - 1.3*|x|, 0) / 1423. At offset 0 it is 1; at 500 it is (1423 -
                // 650) / 1423 ≈ 0.54; from about 1095 onward it is 0.
                leftHint.getColor().a = Math.max(1423f - Math.abs(tmpVector.x) * 1.3f, 0) / 1423f;
            }
            if (rightHint != null) {
                rightHint.getColor().a = Math.max(1423f - Math.abs(tmpVector.x) * 1.3f, 0) / 1423f;
            }
            if (items != null) {
                for (LessonCard item : items) {
                    item.getColor().a = Math.max(1423f - Math.abs(tmpVector.x) * 1.3f, 0) / 1423f;
                }
            }
        }
    }
}

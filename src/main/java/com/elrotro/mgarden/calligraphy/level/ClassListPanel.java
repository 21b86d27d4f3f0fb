/*
 * Shows a row of calligraphy class cards on a level screen, gives each card a state drawn from the
 * class cache, local files and purchase data, and reacts to taps according to that state.
 * populateCards builds one ClassCard per slot and attaches a single shared gesture listener.
 * setData stores the grade, learning records and unlock states, then runs refreshCards, which
 * works out each card's ClassButtonState and reports the first card's state to the stage. The tap
 * listener reads that state back from the card to open a download dialog, launch a link class in
 * the in-app browser, show a buy dialog or shake the card with a voice prompt. Attaching the panel
 * to a stage builds the download progress bar; detaching it calls dispose. levelThresholds is
 * static and set by each constructor, and ClassCard reads it for its lock colour, so a panel must
 * exist before its cards are built.
 */
package com.elrotro.mgarden.calligraphy.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.StringBuilder;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.DownloadDialog;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.book.view.BuyDialog;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.pinyin.LayeredImage;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

public class ClassListPanel extends Group implements Disposable {

    /**
     * Milliseconds at which a link class was last opened from a tap; static, so it is shared by
     * every panel.
     */
    public static long lastOpenTime;
    /**
     * Resolved once when the class loads; refreshCards appends either "unity" or the class id to
     * this path to look for downloaded class files.
     */
    final static String classesDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
    /**
     * Static and rebuilt from scratch on each stopOtherMusic call, under the class lock.
     */
    static Array<String> musicNames;
    /**
     * The capacity of 4 matches the four background images the static block adds.
     */
    public static Array<String> preloadImages = new Array<String>(4);

    static {
        preloadImages.add("classes/chinese/imgs/rgb4444_bg_qianjing01.png");
        preloadImages.add("classes/chinese/imgs/rgb4444_bg_qianjing02.png");
        preloadImages.add("classes/chinese/imgs/rgb4444_bg_qianjing03.png");
        preloadImages.add("classes/chinese/imgs/rgb4444_bg_qianjing04.png");
    }

    /**
     * populateCards reads only its length, five, as the divisor in its x spacing; the vertical
     * placement comes from each slot's own position.
     */
    static Vector2[] cardPositions = {
            new Vector2(118, 425), new Vector2(288, 676),
            new Vector2(548, 425), new Vector2(797, 675), new Vector2(1029, 418)};
    /**
     * Static and overwritten by every constructor, so all cards use the thresholds of the most
     * recently constructed panel.
     */
    private static int[] levelThresholds;
    /**
     * One voice handle shared by all states. A new lock voice starts only when the previous one is
     * no longer in the stage's music list, so the prompts do not overlap.
     */
    private static Music lockVoice;
    /**
     * The level given to the constructor. It picks the lock colour of every card and is the key
     * under which the first card's state is reported.
     */
    private final int selectedIndex;
    private final CalligraphyLevelScreen gameStage;
    private Sound clickSound;
    private Array<Actor> allActors;
    private Action pendingAction;
    private ClassResult.ClassInfo currentClass;
    /**
     * Reset to 0 for each slot in refreshCards, so afterwards it holds the highest completed
     * chapter of the last slot processed.
     */
    private int maxChapter = 0;
    private ClassCache.ClassType gradeType;
    private CalligraphyLevelScreen.LevelSlot cardInfos[];
    private Array<LockUtils.LockState> unlockStates;
    /**
     * While true, taps are ignored and the progress label uses the unzip prefix instead of the
     * download prefix.
     */
    private boolean isUnzipping;

    private LayeredImage progressBar;
    private NativeLabel progressLabel;

    /**
     * Cancelled and cleared by cancelDownload, which dispose calls.
     */
    private Call downloadCall;

    private ActorGestureListener tapListener;

    /**
     * Read in setData from the "isPrntLockOpen" preferences, keyed by user id plus grade name, and
     * defaults to false.
     */
    private boolean isParentsLockOpen;
    private Map<String, List<Map<String, String>>> learnRecords;

    private int unitIndex;
    private static Integer[] charOffsets = {4, 8, 13, 18, 23, 28, 33, 37, 41, 45, 49, 53, 56, 61, 66, 71, 76, 81};


    /**
     * Builds "l00", then the lowercase type name, then the index zero-padded to three digits: HW
     * with 7 gives "l00hw007", and HW with 42 gives "l00hw042". The tap listener parses the last
     * three characters as the index, and refreshCards parses everything after the five-character
     * "l00hw" prefix.
     */
    protected final String buildClassId(ClassCache.ClassType gradeType, int index) {
        StringBuilder classKey = new StringBuilder("l00");
        classKey.append(gradeType.name().toLowerCase());
        if (index < 10) {
            classKey.append("00");
        } else if (index < 100) {
            classKey.append("0");
        }
        classKey.append(index);
        return classKey.toString();
    }

    /**
     * Creates one ClassCard per non-null slot and keeps the slots for refreshCards. Empty input
     * resets both lists and returns before any listener is created. Null slots are skipped but
     * still advance index, so the spacing leaves a gap where they would sit.
     */
    public void populateCards(CalligraphyLevelScreen.LevelSlot... cardInfos) {
        cardList = new Array<ClassCard>(cardInfos.length);

        allActors = new Array<Actor>(cardInfos.length);
        this.cardInfos = cardInfos;
        if (cardInfos.length == 0) {
            return;
        }
        // A single listener instance serves every card; it finds the tapped card through
        // event.getListenerActor().
        createTapListener();
        for (int index = 0; index < cardInfos.length; index++) {
            if (cardInfos[index] != null) {
                CalligraphyLevelScreen.LevelSlot cardInfo = cardInfos[index];
                // The slot's cover URL becomes the card's network image, and selectedIndex picks
                // its lock colour.
                final ClassCard classRegion = new ClassCard(null, cardInfo.coverUrl, selectedIndex);
                // refreshCards and the tap listener use this name to find the card and to look up
                // its class; it is always built with the HW type.
                classRegion.setName(buildClassId(ClassCache.ClassType.HW, cardInfo.slotIndex));
                // Position of the slot in cardInfos. The tap listener adds 1 to it for tracking
                // labels, so slot 0 is reported as "ch1" or "hw1".
                classRegion.setUserObject(index);
                // x spreads the cards over 90% of the stage width plus a 5% margin, centring each
                // at (index + 1.25) / 5.5 of that span. For a 1280-wide stage, index 0 and a
                // 214-wide card: 1152 × 0.227 ≈ 261.8, minus 107, plus 64 ≈ 218.8. y subtracts the
                // slot's y from the stage height, turning a top-down value into scene2d's
                // bottom-up coordinate.
                classRegion.setPosition(gameStage.getWidth() * 0.9f * (((index + 1.25f) / (cardPositions.length + 0.5f)))
                                - classRegion.getWidth() / 2 + gameStage.getWidth() * 0.05f,
                        gameStage.getHeight() - cardInfo.position.y);
                classRegion.setOrigin(Align.center);
                // Any existing child with the same id is removed first, so rebuilding leaves one
                // card per id.
                if (findActor(buildClassId(ClassCache.ClassType.HW, cardInfo.slotIndex)) != null) {
                    removeActor(findActor(buildClassId(ClassCache.ClassType.HW, cardInfo.slotIndex)));
                }
                addActor(classRegion);
                classRegion.addListener(tapListener);
                cardList.add(classRegion);
                // allActors feeds the card-name scan in playEntranceAnimation.
                allActors.addAll(cardList);

            }
        }
    }

    /**
     * Each tap plays the button sound, records the click on a ClassPage stage and re-reads
     * currentClass from the cache. It then acts on the state that refreshCards last set on the
     * card.
     */
    private void createTapListener() {
        tapListener = new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Taps are dropped entirely while a package is being unzipped, before any sound or
                // tracking.
                if (isUnzipping) {
                    return;
                }
                Actor classCard = event.getListenerActor();
                final String currentClassId = classCard.getName();
                Stage stage = getStage();
                if (stage instanceof ClassPage && event != null && event.getListenerActor() != null) {
                    ((ClassPage) stage).trackClassClick(currentClassId, "ch" + ((int) event.getListenerActor().getUserObject() + 1));
                }

                ((Sound) AssetLoader.getInstance().load("classes/common/sound/sfx_button_in.mp3")).play();
                final BaseStage baseStage = (BaseStage) getStage();
                ClassEntryButton.ClassButtonState state = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;
                // Fetched fresh on every tap, so the action uses the cache's current entry for
                // this id rather than whatever refreshCards left in the field.
                currentClass = ClassCache.getInstance().getClassMap(gradeType).get(currentClassId);
                ClassResult.CommonInfo info = null;
                if (baseStage != null && baseStage instanceof ClassPage) {
                    // Only a ClassPage stage supplies the common info handed to DownloadDialog; on
                    // any other stage null is passed.
                    info = ((ClassPage) baseStage).getMissingCommonInfo(currentClass);
                }
                // State can only be read from a ClassCard, so any other actor stops here, after
                // the sound and the tracking.
                if (!(classCard instanceof ClassCard)) {
                    return;
                }
                state = ((ClassCard) classCard).getState();
                int index = Integer.parseInt(currentClassId.substring(currentClassId.length() - 3));
                switch (state) {
                    case BUY_UNDOWNLOAD_UNLOCK:
                    // These are the download cases: not yet downloaded, or an update is available.
                    // At most one DownloadDialog is open at a time. If the learning-time control
                    // disallows learning, a video clip is shown instead.
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST: {
                        if (getStage().getRoot().findActor("DownloadDialog") == null) {
                            if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                getStage().addActor(new DownloadDialog(
                                        info, currentClass, gradeType, currentClassId, new DownloadDialog.DownloadCallback() {
                                    @Override
                                    public void onReady(ClassCache.ClassType prefix, String classKey, boolean ret) {
                                        refreshCards();
                                        baseStage.setPaused(true);
                                        currentClass = ClassCache.getInstance().getClassMap(gradeType).get(currentClassId);
                                        if (ClassCache.isLinkClass(currentClass)) {
                                            Platform.get().getAppManager().gotoInteriorBrowser2(Gdx.app, currentClass.getZip_url());
                                        }
                                    }
                                }));
                            } else {
                                getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                            }
                        }
                    }
                    break;
                    case BUY_DOWNLOAD_UNLOCK_LATEST:
                    case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST: {
                    try {
                        // Builds the reported action code: "01", the grade typeId zero-padded
                        // below 99, the class id's last three characters, then "13". For typeId 5
                        // and "l00hw007" this gives "0100500713". Any exception is swallowed so
                        // reporting cannot stop the class from opening.
                        StringBuilder sb = new StringBuilder();
                        sb.append("01");

                        if (gradeType.typeId < 10) {
                            sb.append("00");
                        } else if (gradeType.typeId < 99) {
                            sb.append("0");
                        }

                        sb.append(gradeType.typeId);

                        sb.append(currentClassId.substring(currentClassId.length() - 3));
                        sb.append(13);
                        ActionReporter.reportAction(sb.toString());
                    } catch (Exception e) {
                    }
                        // Only link classes are opened in this case. The id is flushed to
                        // preferences under HW_CLASS_INDEX and lastOpenTime is set before the
                        // browser launches. A non-link class does nothing here.
                        if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                            if (ClassCache.isLinkClass(currentClass)) {
                                baseStage.setPaused(true);
                                lastOpenTime = System.currentTimeMillis();
                                PreferenceStore.getUserPreferences().putString("HW_CLASS_INDEX", currentClassId).flush();
                                Platform.get().getAppManager().gotoInteriorBrowser2(Gdx.app, currentClass.getZip_url());
                            }
                        } else {
                            getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                        }
                    }
                    break;
                    case UNBUY: {
                        // Rotations of -8, +16 and -8 degrees over 0.12 s add up to zero, so three
                        // repeats (0.36 s) shake the card and leave it upright. Skipping the shake
                        // while any action runs keeps repeated taps from stacking shakes.
                        if (classCard.getActions().size < 1) {
                            RepeatAction repeatAction = Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f)));
                            classCard.addAction(repeatAction);
                        }
                        // Skipped while the last lock voice is still listed as playing, so quick
                        // taps do not layer clips.
                        if (!((BaseStage) getStage()).getMusicList().contains(lockVoice, true)) {
                            lockVoice = ((BaseStage) getStage()).playMusic("music/voice/lvo_unpay.mp3", false, 1, 0);
                        }
                        // In examine mode, or while a BuyDialog is already open, the shake and
                        // voice still happen but no dialog is added.
                        if (AppSettings.getInstance().isExamineMode() || getStage().getRoot().findActor("BuyDialog") != null) {
                            break;
                        }
                        // Confirming the dialog pauses the stage and opens the course center with
                        // argument "1".
                        BuyDialog dialog = new BuyDialog(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseStage) getStage()).setPaused(true);
                                Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                            }
                        });
                        dialog.trackUnlockView(getStage(), currentClassId, "hw" + ((int) event.getListenerActor().getUserObject() + 1));
                        getStage().addActor(dialog);
                    }
                    break;
                    // The locked cases differ only in the voice clip they play; none of them opens
                    // a dialog.
                    case BUY_UNDOWNLOAD_LOCK: {
                        if (classCard.getActions().size < 1) {
                            RepeatAction repeatAction = Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f)));
                            classCard.addAction(repeatAction);
                        }
                        if (!baseStage.getMusicList().contains(lockVoice, true)) {
                            lockVoice = baseStage.playMusic("music/voice/lvo_lock_4.mp3", false, 1, 0);
                        }
                    }
                    break;
                    case NOT_CAN_DOWNLOAD: {
                        if (classCard.getActions().size < 1) {
                            RepeatAction repeatAction = Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f)));
                            classCard.addAction(repeatAction);
                        }
                        if (!baseStage.getMusicList().contains(lockVoice, true)) {
                            lockVoice = baseStage.playMusic("music/voice/lvo_lock.mp3", false, 1, 0);
                        }
                    }
                    break;
                    case PARENTS_LOCK: {
                        if (classCard.getActions().size < 1) {
                            RepeatAction repeatAction = Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f)));
                            classCard.addAction(repeatAction);
                        }
                        if (!((BaseStage) getStage()).getMusicList().contains(lockVoice, true)) {
                            lockVoice = ((BaseStage) getStage()).playMusic("music/voice/lvo_p_lock.mp3", false, 1, 0);
                        }
                    }
                    break;
                    case UNBOUND_PHONE:
                        Platform.get().getAppManager().showBindPhoneDialog(Gdx.app, "绑定手机免费获取2节课程");
                        Toast2.show(getStage(), "TOURIST");
                        break;
                    case TOURIST:
                        // addActor moves the overlay from this panel to the stage root, because
                        // libGDX removes an actor from its previous parent first.
                        getStage().getRoot().addActor(getCouponOverlay());
                        break;
                }
            }
        };
    }

    private Group couponOverlay;

    /**
     * Builds the overlay once and caches it. It holds a dimming layer the size of the panel, a
     * centred coupon image that starts phone binding when tapped, and a close button. Later calls
     * return the same group.
     */
    private Group getCouponOverlay() {
        if (couponOverlay == null) {
            couponOverlay = new Group();
            couponOverlay.setSize(getWidth(), getHeight());
            addActor(couponOverlay);

            // A 1×1 image scaled by the panel's width and height covers the whole panel; alpha 0.7
            // dims what lies behind it.
            TextureImage bg = new TextureImage(1, 1);
            bg.setScale(getWidth(), getHeight());
            bg.setColor(0, 0, 0, 0.7f);
            couponOverlay.addActor(bg);

            TextureImage dialogBg = new TextureImage("main/imgs/bg_pop_coupon.png");
            dialogBg.setSize(dialogBg.getWidth(), dialogBg.getHeight());
            dialogBg.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            dialogBg.addListener(bindPhoneListener);
            couponOverlay.addActor(dialogBg);

            TextureImage closeButton = new TintOnTouchImage("main/imgs/ad_close.png");
            // Placed 20 px inside the top-right corner of the coupon image.
            closeButton.setPosition(dialogBg.getRight() - 20, dialogBg.getTop() - 20,
                    Align.right);
            closeButton.addListener(closeListener);
            couponOverlay.addActor(closeButton);
        }

        return couponOverlay;
    }

    /**
     * Field initialisers run before the constructor body, so both listeners exist before any
     * overlay can be built. Removing the overlay keeps it cached in couponOverlay for the next
     * tourist tap.
     */
    private ClickListener bindPhoneListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (couponOverlay != null) {
                couponOverlay.remove();
            }

            Platform.get().getAppManager().showLoginDialog(Gdx.app, "绑定手机号", 1);
        }
    };

    private ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (couponOverlay != null) {
                couponOverlay.remove();
            }
        }
    };


    /**
     * Cards in creation order, replaced on each populateCards call.
     */
    private Array<ClassCard> cardList;
    /**
     * Set by dispose; stops the progress bar from writing to its label after teardown.
     */
    private boolean isDisposed;

    /** Collects the pinyin music names from R and unloads every one except the given name. */
    private void stopOtherMusic(String except) {
        // musicNames is static and shared by every panel, so it is rebuilt under the class lock.
        // The unloading loop then runs over the collected names outside the lock.
        synchronized (ClassListPanel.class) {
            musicNames = new Array<String>();
            // Reads each declared field of R.music.py reflectively, with a null target as for
            // static fields, and stores its value as a string. A field that cannot be read is
            // logged and skipped.
            for (Field field : R.music.py.class.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    musicNames.add(value + "");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        for (String str : musicNames) {
            // The comparison ignores case, so the kept name matches regardless of capitalisation.
            if (!except.equalsIgnoreCase(str)) {
                AssetLoader.getInstance().unload(str);
            }
        }
    }


    /**
     * Calling it again does nothing, because the reference is cleared after cancelling.
     */
    public void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
    }

    @Override
    public void dispose() {
        // The flag is set first so a progress update arriving during teardown no longer touches
        // the label. Exceptions from stopping the sound are ignored, so the download is still
        // cancelled and the actions cleared.
        isDisposed = true;
        try {
            if (clickSound != null) {
                clickSound.stop();
                clickSound = null;
            }
        } catch (Exception e) {
        }
        cancelDownload();
        clearActions();
    }

    /**
     * Writes the thresholds into the static field ClassCard reads, names the panel with uuid and
     * adds the background. The cards come later, from populateCards.
     */
    public ClassListPanel(CalligraphyLevelScreen stage, NativeFont font, String uuid, int level, int[] levelThresholds) {
        this.gameStage = stage;
        this.font = font;
        this.selectedIndex = level;
        ClassListPanel.levelThresholds = levelThresholds;

        this.setName(uuid);
        initBackground();
    }

    TextureImage background;

    /**
     * The empty background image carries the entrance animation's delayed actions, so clearing its
     * actions cancels that sequence.
     */
    void initBackground() {
        background = new TextureImage();
        addActor(background);
    }


    private NativeFont font;

    /**
     * Runs on attach and on detach. Attaching sizes the panel to the stage and builds a hidden
     * progress bar with its label; detaching with null disposes the panel.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            TextureRegion backRegion = ((TextureAtlas) AssetLoader.getInstance().
                    load("classes/pinyin/imgs/pinyin.atlas")).findRegion("ic_back");
            final TintOnTouchImage backImage = new TintOnTouchImage(backRegion);

            this.setSize(stage.getWidth(), stage.getHeight());
            progressBar = new LayeredImage(new TextureRegion((Texture) AssetLoader.getInstance().load("classes/common/imgs/progress_bar_track.png")),
                    new TextureRegion((Texture) AssetLoader.getInstance().load("classes/common/imgs/progress_bar_scale.png"))) {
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
                    if (progressLabel != null && !isDisposed) {
                        progressLabel.setText((isUnzipping ? "解压..." : "下载...") + (int) (progress * 100) + "%");
                        progressLabel.resetWidthAndHeight();
                        progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2,
                                progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
                    }
                }
            };
            progressBar.setPosition(368, 361);
            addActor(progressBar);
            progressLabel = new NativeLabel("下载...0%", font, Color.WHITE);
            progressLabel.resetWidthAndHeight();
            progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2,
                    progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
            addActor(progressLabel);
            // Hidden until a download or unzip shows it; the override hides the label with it.
            progressBar.setVisible(false);

        } else {
            dispose();
        }
    }

    /**
     * Synchronized on the panel. refreshCards indexes unlockStates by class number minus one, so
     * the list needs an entry for every slot's index.
     */
    public synchronized void setData(ClassCache.ClassType gradeType, Map<String, List<Map<String, String>>> learnRecords, int unitIndex, Array<LockUtils.LockState> unlockStates) {
        this.unitIndex = unitIndex;
        this.gradeType = gradeType;
        isParentsLockOpen = Gdx.app.getPreferences("isPrntLockOpen").getBoolean(UserInfo.get().getUid() + gradeType.name(), false);
        this.unlockStates = unlockStates;
        this.gradeType = gradeType;
        this.learnRecords = learnRecords;
        refreshCards();
    }

    /**
     * For each slot it looks up the class by its HW id in the current grade's map, gathers the
     * highest completed chapter and sets the card's state. Then it reports the first card's state
     * to the stage.
     */
    private void refreshCards() {
        // Nothing to do until populateCards has supplied the slots.
        if (this.cardInfos == null || this.cardInfos.length == 0) {
            return;
        }
        // findActor searches all descendants and finds a card's image named "calligraphy", so the
        // cards are rebuilt only when no card image exists at all.
        if (findActor("calligraphy") == null) {
            populateCards(this.cardInfos);
        }
        for (int i = 0; i < this.cardInfos.length; i++) {
            CalligraphyLevelScreen.LevelSlot cardInfo = this.cardInfos[i];
            if (cardInfo == null) {
                continue;
            }
            String currentClassId = buildClassId(ClassCache.ClassType.HW, cardInfo.slotIndex);
            Actor groupRegion = findActor(currentClassId);

            currentClass = ClassCache.getInstance().getClassMap(gradeType).get(currentClassId);
            // Runs before getIs_pay is read below, so the paid check sees whatever this call
            // applies.
            PaidClassRegistry.applyPaidStatus(currentClass, currentClassId);
            maxChapter = 0;
            // Scans the "chs" records for this class whose u_ch_is_comp is "1", and parses u_ch_id
            // from its third character onward, so "ch03" gives 3. The largest value wins.
            if (this.learnRecords != null) {
                List<Map<String, String>> chsList = this.learnRecords.get("chs");
                if (chsList != null) {
                    for (Map<String, String> chMap : chsList) {
                        if (chMap.get("u_cls_id").equalsIgnoreCase(currentClassId)) {
                            String u_ch_is_comp = chMap.get("u_ch_is_comp");
                            if (u_ch_is_comp.equalsIgnoreCase("1")) {
                                String u_ch_id = chMap.get("u_ch_id");
                                int tmp = Integer.parseInt(u_ch_id.substring(2));
                                if (maxChapter < tmp) maxChapter = tmp;
                            }
                        }
                    }
                }
            }

            // A missing class or an empty zip URL means the class cannot be downloaded.
            if (currentClass == null || currentClass.getZip_url() == null || currentClass.getZip_url().length() == 0) {
                applyState(groupRegion, ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
            } else {
                // Runtime version 2 looks for classes/unity/<id>/<id>.dll, and other versions look
                // for classes/<id>/<id>.dex. The file's existence counts as downloaded.
                File file = new File(2 == ClassCache.getRuntimeVersion(currentClass) ? classesDir + "unity" + File.separator + currentClassId + File.separator + currentClassId + ".dll" : classesDir + currentClassId + File.separator + currentClassId + ".dex");

                // Skips the five-character prefix, so "l00hw007" gives 7 and unlockStates element
                // 6 is read.
                int index = Integer.parseInt(currentClassId.substring(5));
                if (currentClass.getIs_pay() == 1) {
                    LockUtils.LockState lockState = unlockStates.get(index - 1);
                    boolean canPurchase = lockState != LockUtils.LockState.UNLOCK;

                    boolean bought = lockState == LockUtils.LockState.HALF_LOCK;

                    // LINK classes count as downloaded without any local file and are shown as
                    // latest even when update flags are set.
                    if (file.exists() || "LINK".equalsIgnoreCase(currentClass.getClassResType())) {
                        if (currentClass.getZip_update() == 0 && currentClass.getDex_update() == 0) {
                            applyState(groupRegion, ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                        } else {
                            if ("LINK".equalsIgnoreCase(currentClass.getClassResType())) {
                                applyState(groupRegion, ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                            } else {
                                applyState(groupRegion, ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
                            }
                        }
                    } else {
                        // Paid for, but not on disk yet.
                        applyState(groupRegion, ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                    }
                } else {
                    // Any is_pay value other than 1 is treated as not bought.
                    applyState(groupRegion, ClassEntryButton.ClassButtonState.UNBUY);
                }
            }
            // the first card's state is reported to the stage
            if (i == 0) {
                // STUDY_OK is folded into LATEST, so the stage only ever sees the plain ready
                // state. The key is selectedIndex as a string.
                ClassEntryButton.ClassButtonState currentState = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;
                currentState = ((ClassCard)groupRegion).state;
                if (currentState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST) {
                    currentState = ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST;
                }
                updateStageState(selectedIndex + "", currentState);
            }
        }
    }

    /**
     * Slots whose card was not found are ignored.
     */
    private void applyState(Actor groupRegion, ClassEntryButton.ClassButtonState entryState) {
        if (groupRegion != null) {
            ((ClassCard) groupRegion).setState(entryState);
        }
    }

    /**
     * Only a CalligraphyLevelScreen stage receives the state; on any other stage, or off stage,
     * nothing happens.
     */
    private void updateStageState(String gradeId1, ClassEntryButton.ClassButtonState classButtonState) {
        if (getStage() != null && getStage() instanceof CalligraphyLevelScreen) {
            ((CalligraphyLevelScreen) getStage()).bindMenuCallback(gradeId1, classButtonState);
        }
    }

    /**
     * Stops any pending action, then schedules the card-drop sound on the background. The delay is
     * 0.6 s, or 3.6 s when the stage's download prompt's name appears in a card name. Returns
     * early if the background or cards do not exist yet.
     */
    public void playEntranceAnimation() {
        if (clickSound != null) {
            clickSound.stop();
        }
        if (pendingAction != null) {
            removeAction(pendingAction);
            pendingAction = null;
        }
        if (background == null || allActors == null) {
            return;
        }
        background.clearActions();
        Vector2 coord = screenToLocalCoordinates(new Vector2(0, 0));
        if (coord.y > this.getHeight()) {
            localToStageCoordinates(new Vector2(0, this.getHeight()));
        }
        // The cast needs the panel to be on a CalligraphyLevelScreen. A null prompt keeps the
        // short delay.
        final Actor prompt = ((CalligraphyLevelScreen) getStage()).showDownloadPrompt();
        int offset = 0;
        if (prompt != null) {
            for (int j = 0; j < allActors.size; j++) {
                Actor firObject = allActors.get(j);
                String tmpName = firObject.getName();
                String pmpName = prompt.getName();
                if (tmpName.contains(pmpName)) {
                    offset = 3;
                }
            }
        }

        background.addAction(
                Actions.sequence(Actions.delay(0.6f + offset),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((Sound) AssetLoader.getInstance().load("classes/common/sound/sfx_paizidiaoxialai.mp3")).play();
                            }
                        }),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                            }
                        })));
    }

    /**
     * Performs the same stopping steps as the entrance animation without scheduling anything.
     * Clearing the background's actions cancels a drop sound that has not played yet.
     */
    public void resetAnimations() {
        if (clickSound != null) {
            clickSound.stop();
        }

        if (pendingAction != null) {
            removeAction(pendingAction);
            pendingAction = null;
        }
        if (background != null) {
            background.clearActions();
        }
    }

    /**
     * A card is a network image with four badge images stacked at its bottom-right corner.
     * setState shows at most one badge and dims the image for states that cannot be opened
     * directly.
     */
    static class ClassCard extends Group {
        /**
         * Opaque grey tint applied to the card image.
         */
        private static final Color dimColor = new Color(0x9C9C9CFF);
        private String classId;
        public ClassEntryButton.ClassButtonState state = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;

        public String getClassId() {
            return classId;
        }

        public ClassCard(TextureAtlas atlas, String name, int level) {
            classId = name + name + name;
            // The card takes its size from this image, and every badge is right-aligned against
            // that width at y 0.
            NetImageView calligraphyActor = new NetImageView(null, 214, 319);
            calligraphyActor.setUrl(name);
            calligraphyActor.setName("calligraphy");
            this.setSize(calligraphyActor.getWidth(), calligraphyActor.getHeight());
            calligraphyActor.setPosition((getWidth() - calligraphyActor.getWidth()) / 2, 0);
            calligraphyActor.setOrigin(Align.center);
            addActor(calligraphyActor);

            // Picks the lock colour by level. With thresholds {3, 6, 9}: level 2 is blue, 5
            // yellow, 8 green and 10 red. levelThresholds must already hold at least three
            // entries.
            TextureImage buyActor = new TextureImage((Texture) AssetLoader.getInstance().load(level <= levelThresholds[0] ? "classes/pinyin/imgs/cg_lock_blue.png" :
                    level <= levelThresholds[1] ? "classes/pinyin/imgs/cg_lock_yellow.png" :
                            level <= levelThresholds[2] ? "classes/pinyin/imgs/cg_lock_green.png" : "classes/pinyin/imgs/cg_lock_red.png"));
            buyActor.setName("buy");
            buyActor.setPosition(getWidth() - buyActor.getWidth(), 0);
            addActor(buyActor);

            TextureImage downloadActor = new TextureImage("classes/common/imgs/ic_download_big.png");
            downloadActor.setName("download");
            downloadActor.setPosition(getWidth() - downloadActor.getWidth(), 0);
            addActor(downloadActor);

            TextureImage studyOkActor = new TextureImage("classes/common/imgs/ic_dui_big.png");
            studyOkActor.setName("studyOk");
            studyOkActor.setPosition(getWidth() - studyOkActor.getWidth(), 0);
            addActor(studyOkActor);

            TextureImage parentsLockActor = new TextureImage("classes/common/imgs/ic_parents_big.png");
            parentsLockActor.setName("parentsLock");
            parentsLockActor.setPosition(getWidth() - parentsLockActor.getWidth(), 0);
            addActor(parentsLockActor);

            // The initial NOT_CAN_DOWNLOAD has no case in the switch, so a new card shows no badge
            // and an undimmed image.
            setState(state);
        }

        @Override
        public void setColor(Color color) {
            super.setColor(color);
            for (Actor child : getChildren()) {
                child.setColor(color);
            }
        }

        @Override
        public void setPosition(float x, float y) {
            super.setPosition(x, y);
        }

        public ClassEntryButton.ClassButtonState getState() {
            return state;
        }

        /**
         * If any of the five named children is missing, only the field is updated. Otherwise every
         * badge is hidden and the image reset to white before the switch, so at most one badge
         * shows. NOT_CAN_DOWNLOAD and LATEST end with no badge and full colour.
         */
        public void setState(ClassEntryButton.ClassButtonState state) {
            this.state = state;
            Actor calligraphyActor = findActor("calligraphy");
            Actor buyActor = findActor("buy");
            Actor downloadActor = findActor("download");
            Actor studyOkActor = findActor("studyOk");
            Actor parentsLockActor = findActor("parentsLock");
            if (buyActor == null || downloadActor == null || studyOkActor == null || parentsLockActor == null || calligraphyActor == null) {
                return;
            }
            buyActor.setVisible(false);
            downloadActor.setVisible(false);
            studyOkActor.setVisible(false);
            parentsLockActor.setVisible(false);

            calligraphyActor.setColor(Color.WHITE);

            switch (state) {
                // Needs a download: dimmed, with the download badge.
                case BUY_UNDOWNLOAD_UNLOCK:
                case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    calligraphyActor.setColor(dimColor);
                    buyActor.setVisible(false);
                    downloadActor.setVisible(true);
                    break;
                case BUY_DOWNLOAD_UNLOCK_LATEST:
                    break;
                // Studied and up to date: full colour with the tick badge.
                case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
                    buyActor.setVisible(false);
                    studyOkActor.setVisible(true);
                    break;
                // Locked: dimmed with no badge.
                case BUY_UNDOWNLOAD_LOCK:
                    calligraphyActor.setColor(dimColor);
                    buyActor.setVisible(false);
                    break;
                case PARENTS_LOCK:
                    calligraphyActor.setColor(dimColor);
                    buyActor.setVisible(false);
                    parentsLockActor.setVisible(true);
                    break;
                // Not bought, tourist or unbound phone: dimmed, with the lock badge in the level's
                // colour.
                case UNBUY:
                case TOURIST:
                case UNBOUND_PHONE:
                    calligraphyActor.setColor(dimColor);
                    buyActor.setVisible(true);
                    break;
            }
        }
    }
}

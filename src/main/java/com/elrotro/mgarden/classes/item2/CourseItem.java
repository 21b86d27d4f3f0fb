/*
 * Shows one painting lesson as a tappable actor whose state decides both its look and what a tap
 * or long press does. load picks the state from the lesson's ClassCache entry and from whether its
 * .dex file exists on disk. setState brightens the item only when the lesson can be opened at
 * once. A tap then shakes the item and plays a voice, offers the purchase dialog, starts a
 * download, or opens the lesson and pauses the stage. A long press on a downloaded lesson deletes
 * its files after confirmation.
 */
package com.elrotro.mgarden.classes.item2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.book.view.BuyDialog;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.DataLoader;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.dialog.CouponResultGroup;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.video.VideoGroup;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A painting lesson on the painting selection pages: the lesson's picture in a spine frame. Its
 * state (bought / downloaded / unlocked) comes from the class list the server sent; a tap
 * downloads the lesson ({@link ClassDownloadActor}) or opens it through the bridge.
 */
public class CourseItem extends Group implements DataLoader {
    /**
     * Computed once when the class loads, so Platform.get() must be ready before any CourseItem is
     * used; each lesson's files sit in classesDir/<name>/.
     */
    private static final String classesDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
    private static final Color dimColor = new Color(0x9c9c9cff);
    /**
     * Shared by all items, so taps on several items do not start overlapping voice clips; see
     * playVoice.
     */
    private static Music voice;

    private final TextureImage picture;
    private final SkeletonGroup frame;
    private final int index;
    private ClassButtonState state;
    private ClassCache.ClassType classType = ClassCache.ClassType.HH;
    private ClassResult.ClassInfo classInfo;

    public CourseItem(TextureImage picture, SkeletonGroup frame, int index, String name) {
        this.picture = picture;
        this.frame = frame;
        this.index = index;
        setName(name);
        setSize(frame.getWidth(), frame.getHeight());
        addActor(frame);
        addActor(picture);
        // Centres the picture in the frame; the origin set next makes the shake rotate around the
        // item's centre.
        picture.setPosition((getWidth() - picture.getWidth()) / 2, (getHeight() - picture.getHeight()) / 2);
        setOrigin(Align.center);
        initListeners();
        setState(ClassButtonState.NOT_CAN_DOWNLOAD);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public ClassButtonState getResult() {
        return state;
    }

    @Override
    public String getKey() {
        return getName();
    }

    @Override
    public void load(ClassCache.ClassType type, Map<String, List<Map<String, String>>> eps, int unitCount) {
        classType = type;
        // The lookup uses the actor name, which getKey also returns, so the name must be the
        // lesson's key in the class map.
        classInfo = ClassCache.getInstance().getClassMap(type).get(getName());
        PaidClassRegistry.applyPaidStatus(classInfo, getName());
        // With no entry or no zip address there is nothing to fetch, so the item stays unopenable.
        if (classInfo == null || classInfo.getZip_url() == null || classInfo.getZip_url().length() == 0) {
            setState(ClassButtonState.NOT_CAN_DOWNLOAD);
            return;
        }
        File dexFile = new File(classesDir + getName() + File.separator + getName() + ".dex");
        // The lesson number is the part of the name from the sixth character on; "012" there gives
        // 12. A shorter name or a non-numeric tail throws here.
        int classNumber = Integer.parseInt(getName().substring(5));
        if (1 == classInfo.getIs_pay()) {
            // Bought lessons unlock up to one past unitCount: with unitCount 3, lessons 1 to 4 are
            // unlocked and lesson 5 is locked; with unitCount 0, lesson 1 is unlocked and lesson 2
            // is not.
            if ((unitCount == 0 && 1 == classNumber) || classNumber <= unitCount + 1) {
                // A link lesson counts as downloaded without a .dex file; an unlocked lesson is
                // latest only when neither the zip nor the dex is flagged for update.
                if (!dexFile.exists() && !ClassCache.isLinkClass(classInfo)) {
                    setState(ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                } else if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
                    setState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                } else {
                    setState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
                }
            } else {
                // For locked lessons only the .dex file decides whether the lesson counts as
                // downloaded, so a link lesson shows as undownloaded here.
                setState(dexFile.exists() ? ClassButtonState.BUY_DOWNLOAD_LOCK : ClassButtonState.BUY_UNDOWNLOAD_LOCK);
            }
        } else {
            setState(ClassButtonState.UNBUY);
        }
    }

    public void setState(ClassButtonState state) {
        this.state = state;
        // Only the two ready-to-open states are drawn in full colour; every other state is tinted
        // with dimColor.
        boolean ready = state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST || state == ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST;
        frame.setColor(ready ? Color.WHITE : dimColor);
        picture.setColor(ready ? Color.WHITE : dimColor);
        frame.playAnimation("idle", true);
    }

    private void shake() {
        // Skipping while any action runs keeps repeated taps from stacking rotations. Each cycle
        // turns -8, +16 and -8 degrees in 0.12 s, so after three cycles the item ends where it
        // began.
        if (getActions().size < 1) {
            addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
        }
    }

    private void playVoice(BaseStage stage, String path) {
        // Starts a new clip only when the previous one is no longer in the stage's music list; the
        // check compares by identity.
        if (!stage.getMusicList().contains(voice, true)) voice = stage.playMusic(path, false, 1f, 0);
    }

    private void initListeners() {
        addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // Only downloaded lessons can be deleted; returning false leaves the gesture
                // unhandled.
                if (state != ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST && state != ClassButtonState.BUY_DOWNLOAD_LOCK
                        && state != ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST && state != ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST)
                    return false;
                new TipsPopup().setMessage("是否删除该课程？").disposeAfterHide().show((BaseStage) getStage(), new Runnable() {
                    @Override
                    public void run() {
                        File dir = new File(classesDir + getName());
                        if (classInfo != null && dir.exists() && dir.isDirectory()) {
                            ZipUtils.deleteTarget(dir);
                            // Flagging both parts for update makes a later load see the lesson as
                            // not latest, and saving stores the flags.
                            classInfo.setDex_update(1);
                            classInfo.setZip_update(1);
                            ClassCache.getInstance().saveClassInfo(classType, getName(), true);
                            // The new state keeps the lock as it was, using the state at the
                            // moment the user confirms.
                            setState(state == ClassButtonState.BUY_DOWNLOAD_LOCK ? ClassButtonState.BUY_UNDOWNLOAD_LOCK : ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                        }
                    }
                }, null);
                // Returning true marks the long press as handled, so lifting the finger does not
                // also count as a tap.
                return true;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                final BaseStage stage = (BaseStage) getStage();
                // An item that is not on a stage, or has no state, ignores taps.
                if (stage == null || state == null) return;
                if (stage instanceof ClassPage) {
                    ((ClassPage) stage).trackClassClick(getName(), "ch1");
                }
                switch (state) {
                    case NOT_CAN_DOWNLOAD:
                        shake();
                        playVoice(stage, "music/voice/lvo_lock.mp3");
                        break;
                    case BUY_UNDOWNLOAD_LOCK:
                    case BUY_DOWNLOAD_LOCK:
                    case PARENTS_LOCK:
                        shake();
                        playVoice(stage, "music/voice/lvo_lock_4.mp3");
                        break;
                    case UNBUY:
                    case TOURIST:
                    case UNBOUND_PHONE:
                        shake();
                        playVoice(stage, "music/voice/lvo_unpay.mp3");
                        // A purchase dialog is added only when no actor named BuyDialog is found
                        // in the stage, so repeated taps do not stack dialogs. Its action opens
                        // the course center and pauses this stage.
                        if (stage.getRoot().findActor("BuyDialog") == null) {
                            BuyDialog buyDialog = new BuyDialog(new Runnable() {
                                @Override
                                public void run() {
                                    Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                                    stage.setPaused(true);
                                }
                            });
                            buyDialog.trackUnlockView(stage, getName(), "ch1");
                            stage.addActor(buyDialog);
                        }
                        break;
                    case BUY_UNDOWNLOAD_UNLOCK:
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                        // A download starts only when getTCardSpaceViaM reports at least 512.
                        // Below that the item plays a voice and shakes, and the warning dialog is
                        // created only if no actor named CouponResultGroup exists yet.
                        if (Platform.get().getAppManager().getTCardSpaceViaM() < 512) {
                            playVoice(stage, "music/voice/lvo_space_lack.mp3");
                            if (stage.getRoot().findActor("CouponResultGroup") == null) {
                                new CouponResultGroup(stage, "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                            shake();
                        } else {
                            new ClassDownloadActor(classType, CourseItem.this);
                        }
                        break;
                    case BUY_DOWNLOAD_UNLOCK_LATEST:
                    case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
                        // When the learning-time control forbids study, a video is shown instead
                        // and the lesson is not opened.
                        if (!BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                            stage.addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                            break;
                        }
                        if (ClassCache.isLinkClass(classInfo)) {
                            Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                        } else {
                            Platform.get().getAppManager().startClass(getName(), classType);
                        }
                        stage.setPaused(true);
                        break;
                }
            }
        });
    }

    @Override
    public void dispose() {
        // clear removes the children, actions and listeners, so the gesture listener added in
        // initListeners goes with them.
        clear();
    }
}

/*
 * Shows one course as a scene2d entry: it wraps an icon actor, adds status badges in the
 * bottom-right corner, and responds to taps and long presses. load() finds the course's ClassInfo
 * in ClassCache under the actor's name. It then works out a ClassButtonState from the pay flag,
 * the list position, whether the downloaded file exists and the update flags. setState() applies
 * that state by tinting the icon and showing a badge when one is needed. The gesture listener
 * branches on the same state field: a long press deletes downloaded files, and a tap shakes the
 * icon, opens a buy or download dialog, or launches the course through the platform app manager
 * and pauses the stage. The name must be set before load() or any download state, because both
 * read getName().
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.dialog.CouponResultGroup;
import com.elrotro.mgarden.dialog.DownloadDialog;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.esotericsoftware.spine.utils.SpineGroup;

import static com.elrotro.mgarden.utils.ad.ClassCache.ClassType.HG;
import static com.elrotro.mgarden.utils.ad.ClassCache.ClassType.PH;

/**
 *
 * 课程条目
 *
 * */
public class CourseItem extends Group implements DataLoader {
    /**
     * Shared by every item, so a tap on any entry sees the prompt already playing and does not
     * start another voice while it is still in the stage's music list.
     */
    private static Music voice;
    /**
     * Root folder for downloaded courses, built once when the class loads. load() and the
     * long-press delete both build their paths under it.
     */
    final static String classesDir = Platform.get().getAppManager().getAbsPath() +"classes"+ File.separator;
    /**
     * Grey tint for the icon in every state except BUY_DOWNLOAD_UNLOCK_LATEST, where setState
     * leaves it white.
     */
    final static Color dimColor = new Color(0x9c9c9cff);
    /**
     * Set only through setState. getResult() returns it, and the gesture listener reads it to pick
     * the tap or long-press behaviour.
     */
    protected ClassEntryButton.ClassButtonState state;
    /**
     * Static, so the one-second window covers all items. tap() compares it with the current time
     * only for PM courses.
     */
    public static long lastTapTime = 0;//上次跳转时间，用于过滤过快的连续点击

    /**
     * The state last applied, from the constructor's default or from load().
     */
    @Override
    public ClassEntryButton.ClassButtonState getResult() {
        return state;
    }

    /**
     * The actor name is the key in three places: the ClassCache map lookup, the download folder
     * and file names, and the numeric suffix parsed in load().
     */
    @Override
    public String getKey() {
        return getName();
    }

    /**
     * Set by the constructor and replaced by load(). It selects the HG/PH/ED/PM special cases
     * throughout.
     */
    protected ClassCache.ClassType courseType;

    /**
     * Null until load() runs, and stays null when the cache has no entry for this name.
     */
    private ClassResult.ClassInfo classInfo;
    /**
     * Kept as Actor so it can be a SkeletonGroup, a SpineGroup or a plain image. The tap handler
     * checks its type to decide whether to play a click animation first.
     */
    private Actor icon;
    /**
     * Holds the icon and all four badges, so they sit in one coordinate space sized to the icon.
     */
    private Group content;
    private Actor lockIcon;
    /**
     * The four badges share one corner. setState hides them all and then shows the one the state
     * needs, so they never overlap on screen.
     */
    private final TextureImage downloadIcon;
    private final TextureImage duiIcon;
    private final TextureImage parentsIcon;

    /**
     * The icon sets the item's size, so it must already be sized when passed in.
     */
    public CourseItem(final Actor icon, ClassCache.ClassType courseType) {
        this.courseType = courseType;
        this.icon = icon;

        content = new Group();
        content.addActor(icon);

        //播放第二个动画,给它一个随机的起始延迟时间
        if (icon instanceof SkeletonGroup && (courseType == ClassCache.ClassType.PH || courseType == ClassCache.ClassType.MZ)) {
            // The random delay in [0,1) seconds starts several icons out of step. The skeleton
            // must have at least two animations, because index 1 is looped.
            icon.addAction(Actions.delay(new Random().nextFloat(), Actions.run(new Runnable() {
                @Override
                public void run() {
                    ((SkeletonGroup) icon).playAnimation(((SkeletonGroup) icon).getActor().getAnimations().get(1).getName(), true);
                }
            })));

        }
        // Item and content take the icon's size. Each badge is then placed at getWidth() minus its
        // width, so with a 200-wide icon a 44-pixel badge sits at x = 156, y = 0.
        setSize(icon.getWidth(), icon.getHeight());
        addActor(content);
        content.setSize(getWidth(), getHeight());

        lockIcon = new TextureImage("main/imgs2/ic_lock_big.png");
        lockIcon.setSize(44, 44);
        lockIcon.setPosition(getWidth() - lockIcon.getWidth(), 0);
        content.addActor(lockIcon);

        downloadIcon = new TextureImage("main/imgs2/ic_download_big.png");
        downloadIcon.setSize(44, 44);
        downloadIcon.setPosition(getWidth() - downloadIcon.getWidth(), 0);
        content.addActor(downloadIcon);

        duiIcon = new TextureImage("main/imgs2/ic_dui_big.png");
        duiIcon.setSize(44, 44);
        duiIcon.setPosition(getWidth() - duiIcon.getWidth(), 0);
        content.addActor(duiIcon);

        parentsIcon = new TextureImage("main/imgs2/ic_parents_big.png");
        parentsIcon.setSize(44, 44);
        parentsIcon.setPosition(getWidth() - parentsIcon.getWidth(), 0);
        content.addActor(parentsIcon);

        // setState runs after all badges exist, because it toggles every one of them.
        // NOT_CAN_DOWNLOAD keeps the icon dimmed until load() works out the real state.
        initListeners();
        this.setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
        // Centred origin, so the shake in tap() rotates the item around its middle and not its
        // corner.
        setOrigin(Align.center);

        // For PH the badges grow to 64 but keep the x set for the 44 size, then move 50 left. With
        // width 200 that gives x = 156 - 50 = 106 and a right edge at 170.
        if (courseType == ClassCache.ClassType.PH) {
            lockIcon.setSize(64, 64);
            lockIcon.moveBy(-50, 0);

            downloadIcon.setSize(64, 64);
            downloadIcon.moveBy(-50, 0);

            duiIcon.setSize(64, 64);
            duiIcon.moveBy(-50, 0);

            parentsIcon.setSize(64, 64);
            parentsIcon.moveBy(-50, 0);
        }

    }

    /**
     * After the name is stored, the four badges shift another 50 pixels left for one specific
     * name, compared without regard to case.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        if (name != null && name.toLowerCase().equalsIgnoreCase("l00ph005")) {
            lockIcon.moveBy(-50, 0);
            downloadIcon.moveBy(-50, 0);
            duiIcon.moveBy(-50, 0);
            parentsIcon.moveBy(-50, 0);
        }
    }

    /**
     * Works out the state from the cached course info. position is the highest unlocked index; map
     * is not used here.
     */
    @Override
    public void load(ClassCache.ClassType type, Map<String, List<Map<String, String>>> map, int position) {
        courseType = type;
        classInfo = ClassCache.getInstance().getClassMap(type).get(getName());
        PaidClassRegistry.applyPaidStatus(classInfo, getName());
        // With no info or an empty zip URL there is nothing to download, so the entry stays dimmed
        // with no badge.
        if (classInfo == null || classInfo.getZip_url() == null || classInfo.getZip_url().length() == 0) {
            setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
        } else {
            // Picks the file that marks a finished download: HG uses
            // classes/unity/mypets/mypets.dll, runtime version 2 uses
            // classes/unity/<name>/<name>.dll, and any other course uses
            // classes/<name>/<name>.dex.
            File dexFile = new File(type == HG ? classesDir + "unity" + File.separator + "mypets" + File.separator + "mypets.dll" : 2 == ClassCache.getRuntimeVersion(classInfo) ? classesDir + "unity" + File.separator + getName() + File.separator + getName() + ".dll" : classesDir + getName() + File.separator + getName() + ".dex");
            // Reads the digits after the first five characters, e.g. "l00ph005" gives "005" and so
            // 5. A name with a non-numeric suffix makes parseInt throw NumberFormatException.
            int classNumber = Integer.parseInt(getName().substring(5));
            if (1 == classInfo.getIs_pay()) {
                // A paid course is unlocked when its number is at most position + 1. Position 2
                // unlocks courses 1 to 3, and position 0 unlocks only course 1.
                if ((position == 0 && 1 == classNumber) || classNumber <= position + 1) {
                    // LINK courses have no local file, so they are treated as downloaded whether
                    // or not the file exists.
                    if (!dexFile.exists() && !"LINK".equalsIgnoreCase(classInfo.getClassResType())) {
                        setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                    } else {
                        // Latest only when both update flags are 0. Any non-zero flag, such as the
                        // 1s set by the long-press delete, gives the NOLATEST state.
                        if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
                            setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                        } else {
                            setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
                        }
                    }
                } else {
                    // A course numbered beyond position + 1 is shown as locked even if paid.
                    setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
                }
            } else setState(ClassEntryButton.ClassButtonState.UNBUY);
        }


    }

    /**
     * show or hide the elements of this item depending on the condition
     */
    public void setState(ClassEntryButton.ClassButtonState state) {
        // Resets to a white icon with no badges first, so the switch below only adds what the new
        // state needs and nothing from the previous state lingers.
        this.state = state;
        icon.setColor(Color.WHITE);
        lockIcon.setVisible(false);
        downloadIcon.setVisible(false);
        duiIcon.setVisible(false);
        parentsIcon.setVisible(false);
        switch (state) {
            case NOT_CAN_DOWNLOAD:
                icon.setColor(dimColor);
                break;
            case UNBUY:
                icon.setColor(dimColor);
                // Not bought: dimmed, and the only state that shows the lock badge.
                lockIcon.setVisible(true);
                break;
            case BUY_DOWNLOAD_LOCK:
                icon.setColor(dimColor);
                break;
            case BUY_UNDOWNLOAD_LOCK:
                icon.setColor(dimColor);
                break;
            case BUY_UNDOWNLOAD_UNLOCK:
            case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                icon.setColor(dimColor);
                // The download badge is left off for names with these prefixes. getName() must not
                // be null here.
                if (!getName().startsWith("l00em") && !getName().startsWith("l00hm") && !getName().startsWith("l00pm") && !getName().startsWith("l00rm") && !getName().startsWith("l00hg")) {
                    downloadIcon.setVisible(true);
                }
                break;
            // Downloaded and current: the full-colour icon with no badge.
            case BUY_DOWNLOAD_UNLOCK_LATEST:
                break;

        }
    }

    /**
     * 长按删除相应的文件并刷新状态，点击时按状态处理
     */
    public void initListeners() {

        // One gesture listener handles both the long-press delete and the tap dispatch. Both read
        // the state field at the moment of the gesture.
        this.addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                //如果是已下载的课程
                if (state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST || state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_LOCK || state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {

                    // The message differs for HG. The runnable passed to show() does the deletion,
                    // and the popup disposes itself once hidden.
                    new TipsPopup().setMessage(courseType == HG ? "是否删除成长屋？" : "是否删除该课程？").disposeAfterHide().show((BaseStage) CourseItem.this.getStage(), new Runnable() {
                        @Override
                        public void run() {
                            //删除各种产物
                            if (classInfo != null && !ClassCache.isLinkClass(classInfo)) {
                                // Same folder choice as the file check in load(), but it removes
                                // the whole folder: unity/mypets for HG, unity/<name> for runtime
                                // version 2, otherwise <name>.
                                boolean isUnity = 2 == ClassCache.getRuntimeVersion(classInfo) || courseType == HG;
                                File dir = new File((isUnity ? classesDir + "unity" + File.separator + (courseType == HG ? "mypets" : getName()) : classesDir + getName()));
                                if (dir.exists() && dir.isDirectory()) {
                                    ZipUtils.deleteTarget(dir);
                                    // Both update flags are set to 1 and saved, so the cache
                                    // records that the course needs downloading again.
                                    classInfo.setDex_update(1);
                                    classInfo.setZip_update(1);

                                    ClassCache.getInstance().saveClassInfo(courseType, getName(), true);
                                    // A locked course stays locked after the delete and any other
                                    // becomes unlocked but not downloaded. If the folder did not
                                    // exist the state is unchanged.
                                    setState(state == state.BUY_DOWNLOAD_LOCK ? ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK : ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                                }
                            }
                        }
                    }, null);
                    return true;
                } else return false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // PM taps less than 1000 ms after lastTapTime are dropped.
                if (courseType == ClassCache.ClassType.PM && System.currentTimeMillis() - lastTapTime < 1_000)
                    return;//避免连续点击

                // Click tracking and commonInfo lookup only happen on a ClassPage or HomeStage. On
                // any other stage commonInfo stays null, which sends BUY_DOWNLOAD_UNLOCK_LATEST
                // straight to launching.
                final BaseStage stage = (BaseStage) getStage();
                if (stage != null && stage instanceof ClassPage) {
                    ((ClassPage) stage).trackClassClick(getName(), "ch1");//课程点击流数据上报
                }
                ClassResult.CommonInfo commonInfo = null;
                if (stage != null && stage instanceof ClassPage) {
                    commonInfo = ((ClassPage) stage).getMissingCommonInfo(classInfo);
                } else if (stage != null && stage instanceof HomeStage) {
                    commonInfo = ((HomeStage) stage).prepareClassResource(classInfo);
                }
                switch (state) {
                    case NOT_CAN_DOWNLOAD:
                        // Shakes only when no action is running, so repeated taps do not stack.
                        // Each cycle turns -8, +16 and -8 degrees (net 0) over 0.12 s, three times
                        // for 0.36 s.
                        if (CourseItem.this.getActions().size < 1) {
                            CourseItem.this.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        }
                        // A new prompt starts only when the previous one is no longer in the
                        // stage's music list. One name gets its own clip.
                        if (!stage.getMusicList().contains(voice, true))
                            voice = stage.playMusic(getName().equalsIgnoreCase("l00hg001") ? "music/voice/lvo_czw.mp3" : "music/voice/lvo_lock.mp3", false, 1f, 0);
                        break;
                    case UNBUY://未开通
                        if (CourseItem.this.getActions().size < 1) {
                            CourseItem.this.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        }
                        // ED courses on a ClassPage open the receive dialog. Every other case
                        // plays the not-bought prompt and opens the buy dialog.
                        if (courseType == ClassCache.ClassType.ED && stage instanceof ClassPage) {
                            ((ClassPage) stage).showReceiveCourseDialog(getName());
                        } else {
                            if (!stage.getMusicList().contains(voice, true))
                                voice = stage.playMusic("music/voice/lvo_unpay.mp3", false, 1f, 0);
                            // The name lookup keeps a second BuyDialog from opening. Its callback
                            // opens the course center and pauses the stage.
                            if (getStage().getRoot().findActor("BuyDialog") == null) {
                                BuyDialog buyDialog = null;
                                buyDialog = new BuyDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                                        ((BaseStage) getStage()).setPaused(true);

                                    }
                                });
                                buyDialog.trackUnlockView(getStage(), getName(), "ch1");
                                getStage().addActor(buyDialog);
                            }
                        }
                        break;
                    case BUY_UNDOWNLOAD_LOCK://已开通，未下载，未解锁
                        if (CourseItem.this.getActions().size < 1) {
                            CourseItem.this.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        }
                        if (!stage.getMusicList().contains(voice, true))
                            voice = stage.playMusic(courseType == ClassCache.ClassType.ED ? "music/voice/lvo_lock_5.mp3" : "music/voice/lvo_lock_4.mp3", false, 1f, 0);
                        break;
                    case BUY_UNDOWNLOAD_UNLOCK://已开通，未下载，已解锁
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST://不是最新版本的已下载
                        // A reported free space below 512 blocks the download, plays the low-space
                        // prompt and shows the space notice.
                        if (Platform.get().getAppManager().getTCardSpaceViaM() < 512) {
                            if (!stage.getMusicList().contains(voice, true))
                                voice = stage.playMusic("music/voice/lvo_space_lack.mp3", false, 1f, 0);
                            // The notice is added only when none is open. Its closing runnable
                            // does nothing.
                            if (getStage().getRoot().findActor("CouponResultGroup") == null) {
                                if (getStage().getRoot().findActor("CouponResultGroup") == null) {
                                    new CouponResultGroup((BaseStage) getStage(), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                            // This shake is added even while another action is running, unlike the
                            // other branches.
                            CourseItem.this.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        } else if (getStage() != null && getStage().getRoot().findActor("DownloadDialog") == null) {

                            if (BaseLearningControl.getInstance(Gdx.app).canLearn())
                                getStage().addActor(new DownloadDialog(commonInfo, classInfo, courseType, getName(), new DownloadDialog.DownloadCallback() {
                                    @Override
                                    public void onReady(ClassCache.ClassType ct, String className, boolean needDexSet) {
                                        // On ready the entry is marked current before the posted
                                        // runnable launches it. Launch order: link in the browser,
                                        // HG pets, runtime 2 in Unity, otherwise startClass; then
                                        // the stage pauses.
                                        CourseItem.this.setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                                        NetAction.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ClassCache.isLinkClass(classInfo)) {
                                                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                                } else if (courseType == HG) {
                                                    Platform.get().getAppManager().startPetsByUnity();
                                                } else if (2 == ClassCache.getRuntimeVersion(classInfo)) {

                                                    Platform.get().getAppManager().startClassByUnity(getName(), courseType);
                                                } else {
                                                    Platform.get().getAppManager().startClass(getName(), courseType);
                                                }
                                                stage.setPaused(true);
                                            }
                                        });
                                    }
                                }));
                            else getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                        }
                        break;
                    case BUY_DOWNLOAD_UNLOCK_LATEST://用户已经订阅，已下载，最新版本
                        // When common resources are still missing, the dialog gets null class info
                        // and only commonInfo. It uses the same launch order once ready.
                        if (commonInfo != null && getStage() != null && getStage().getRoot().findActor("DownloadDialog") == null) {


                            if (BaseLearningControl.getInstance(Gdx.app).canLearn())
                                getStage().addActor(new DownloadDialog(commonInfo, null, courseType, getName(), new DownloadDialog.DownloadCallback() {
                                    @Override
                                    public void onReady(ClassCache.ClassType ct, String className, boolean needDexSet) {
                                        NetAction.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (ClassCache.isLinkClass(classInfo)) {
                                                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                                } else if (courseType == HG) {
                                                    Platform.get().getAppManager().startPetsByUnity();
                                                } else if (2 == ClassCache.getRuntimeVersion(classInfo)) {

                                                    Platform.get().getAppManager().startClassByUnity(getName(), courseType);
                                                } else {
                                                    Platform.get().getAppManager().startClass(getName(), courseType);
                                                }
                                                stage.setPaused(true);
                                            }
                                        });
                                    }
                                }));
                            else getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));

                        } else {
                            // With no dialog needed, an animated icon outside LevelScene plays
                            // "click" first and launches only when it ends, then returns to
                            // looping "idle".
                            if (icon instanceof SkeletonGroup && !(getStage() instanceof LevelScene)) {
                                ((SkeletonGroup) icon).playAnimationThen("click", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                            if (ClassCache.isLinkClass(classInfo)) {
                                                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                            } else if (courseType == HG) {
                                                Platform.get().getAppManager().startPetsByUnity();
                                            } else if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                                                Platform.get().getAppManager().startClassByUnity(getName(), courseType);
                                            } else {
                                                Platform.get().getAppManager().startClass(getName(), courseType);
                                            }
                                            stage.setPaused(true);
                                            ((SkeletonGroup) icon).playAnimation("idle", true);
                                        } else getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));

                                    }
                                });
                            } else if (icon instanceof SpineGroup && !(getStage() instanceof LevelScene)) {
                                ((SpineGroup) icon).playAnim("click", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                            if (ClassCache.isLinkClass(classInfo)) {
                                                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                            } else if (courseType == HG) {
                                                Platform.get().getAppManager().startPetsByUnity();
                                            } else if (2 == ClassCache.getRuntimeVersion(classInfo)) {

                                                Platform.get().getAppManager().startClassByUnity(getName(), courseType);
                                            } else {
                                                Platform.get().getAppManager().startClass(getName(), courseType);
                                            }
                                            stage.setPaused(true);
                                            ((SpineGroup) icon).playAnim("idle", true);
                                        } else getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                                    }
                                });
                            } else {
                                // Without an animation the launch is immediate. Here PH always
                                // goes to Unity whatever its runtime version, which the animated
                                // paths do not check.
                                if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                                    if (ClassCache.isLinkClass(classInfo)) {
                                        Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
                                    } else if (courseType == PH) {
                                        Platform.get().getAppManager().startClassByUnity(getName(), courseType);

                                    } else if (courseType == HG) {
                                        Platform.get().getAppManager().startPetsByUnity();
                                    } else if (2 == ClassCache.getRuntimeVersion(classInfo)) {
                                        Platform.get().getAppManager().startClassByUnity(getName(), courseType);

                                    } else {
                                        Platform.get().getAppManager().startClass(getName(), courseType);
                                    }

                                    stage.setPaused(true);
                                } else getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));

                            }
                        }

                        break;

                }

            }
        });

    }

    /**
     * The body is empty, so disposing an item releases none of its actors or badges.
     */
    @Override
    public void dispose() {

    }
}

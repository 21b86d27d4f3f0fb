/*
 * Shows one subject's course-selection screen: a horizontally paged row of course cards, corner
 * buttons, a title image and one-time guide halos. Which buttons appear depends on the package
 * name and on whether the platform is embedded. When touch is enabled, the screen registers with
 * CourseNotifier and SqljetDatabaseOpenHelper and asks ClassManager to fetch lessons or videos.
 * The fetch callback loads the user's progress on ClassManager.executor and posts back to the
 * render thread, where computeProgress feeds each CourseCard's refresh and the moving remind
 * marker goes to the newest unlocked card. Math and logic also keep a level flag in
 * PreferenceStore that shifts progress and decides which cards refreshCards relabels.
 * Parent-facing actions go through checkPasswordThen first.
 */
package com.elrotro.mgarden.chapter;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.StringBuilder;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.parent.PasswordDialog;
import com.elrotro.mgarden.parent.ParentCenterPage;
import com.elrotro.mgarden.preview.TipDialog;
import com.elrotro.mgarden.ui.CourseScrollView;
import com.elrotro.mgarden.ui.widget.AvatarPreview;
import com.elrotro.mgarden.ui.widget.AvatarSelectDialog;
import com.elrotro.mgarden.ui.widget.LevelSelectDialog;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.ads.SharedStateHolder;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.GuideOverlay;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.anim.TintButton;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * 关卡界面
 */
public class LessonScreen extends BaseStage implements Observer {
    protected TextureAtlas atlas;
    /**
     * Scroll view built in addCourseCards; refreshCards scrolls it for math and logic, so
     * addCourseCards must run before refreshCards.
     */
    protected CourseScrollView pager;
    /**
     * Cards refreshed by loadLessonData and update and scanned by highlightLatestUnlock; emptied
     * in dispose.
     */
    protected SnapshotArray<CourseCard> cards = new SnapshotArray<>();
    /**
     * Table holding the cards inside the pager, set by addCourseCards; showRemind adds the marker
     * here so the marker scrolls with the cards.
     */
    protected Group contentGroup;
    /**
     * Guide overlay most recently created by showGuideHint or showBackHint; isHintShowing counts
     * it as showing only while it is attached to a stage.
     */
    protected GuideOverlay halo;
    /**
     * Set by loadCallback once a fetch completes. While it is false, enableTouchAll starts a
     * fetch, and update clears it on iOS so that the next enableTouchAll fetches again.
     */
    protected boolean loaded;
    /**
     * Progress records from the platform's loadProgress, written on the executor thread and read
     * on the render thread; null until the first load finishes, which computeProgress tolerates.
     */
    protected Map<String, List<Map<String, String>>> lessonData;
    protected ClassResult.CommonInfo commonInfo;
    protected HashMap<String, ClassResult.VideoInfo> videoInfos;
    protected ClassManager.ClassType subject;
    /**
     * Guide halo positions per subject. showGuideHint picks one of these and, for math or logic at
     * a raised level, overwrites its x and y in place.
     */
    static Vector2 defaultHintPos = new Vector2(219, 258);
    static Vector2 pinyinHintPos = new Vector2(200, 218);
    static Vector2 enHintPos = new Vector2(200, 353);
    static Vector2 logicHintPos = new Vector2(219, 95);
    static Vector2 mathHintPos = new Vector2(186, 528);
    /**
     * Passed to ClassManager's fetchLessons and fetchVideos. When run, it marks the data loaded
     * and loads progress, and that load only does work for lesson subjects.
     */
    Runnable loadCallback = new Runnable() {
        @Override
        public void run () {
            loaded = true;
            loadLessonData();
        }
    };
    /**
     * Makes enableTouchAll call refreshCards only the first time it runs.
     */
    boolean initialized;
    private HorizontalGroup iconGroup;
    /**
     * Kept so that checkNeedUpdate can bring an existing dialog to the front instead of creating
     * another; disposed in dispose.
     */
    private DataUpdateDialog updateDialog;

    /**
     * Reused by showParentGate while it is still on a stage.
     */
    LevelSelectDialog levelSelectDialog;
    /**
     * Time of the previous back press, used by the double-press exit in onBackPressed.
     */
    private long lastBackTime;

    public LessonScreen (ClassManager.ClassType subject) {
        this.subject = subject;
    }

    /**
     * Returns the highest unlocked course number for the subject. Math and logic start from a
     * baseline set by their level flag: 12 for FLAG_TWO, 24 for FLAG_FOUR, otherwise 0. Each
     * progress entry that matches the subject and whose flag value equals "1" is parsed from its
     * sixth character on, and a larger number replaces the result. Example: math at FLAG_TWO with
     * matching entries parsing to 9 and 15 gives 15; entries parsing only to 9 leave 12.
     */
    public static int computeProgress (Map<String, List<Map<String, String>>> classProgress, ClassManager.ClassType subject) {
        int progess = 0;
        if (subject == ClassManager.ClassType.MA || subject == ClassManager.ClassType.LO) {
            // The level flag is stored per subject and per user id, and defaults to FLAG_ONE.
            if (PreferenceStore.FLAG_TWO == PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE)) {
                progess = 12;
            } else if (PreferenceStore.FLAG_FOUR == PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE)) {
                progess = 24;
            }
        }
        // A null map or a missing entry list leaves the baseline as the result.
        if (classProgress != null) {
            List<Map<String, String>> datas = classProgress.get("");
            if (datas != null) {
                for (Map<String, String> data : datas) {
                    // Both sides are upper-cased, so the match ignores case; for PINYIN a
                    // different match string takes the place of the subject name.
                    if (data.get("").toUpperCase()
                        .contains(subject == ClassManager.ClassType.PINYIN ? "" : subject.name().toUpperCase())
                        && data.get("").equalsIgnoreCase("1")) {
                        try {
                            // Drops the first five characters and parses the rest, so a value like
                            // abcde18 yields 18; a non-numeric rest is printed and skipped.
                            int curProgress = Integer.parseInt(data.get("").substring(5));
                            if (curProgress > progess) {
                                progess = curProgress;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return progess;
    }

    /**
     * 解锁发布的密码框验证后才可以继续的操作
     *
     * @param func runnable runnable在密码框检查通过后，或者不需要密码检查，被直接回调
     */
    private void checkPasswordThen (final Runnable func) {
        // The dialog is needed only when the keyboard setting is on and PARENT_PASSWORD_STATUS is
        // 1. Both default to that, so a device with neither key stored shows the dialog; otherwise
        // func runs at once, on the calling thread.
        if (PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_parent_pwd_keyboard_enable", true) && 1 == PreferenceStore.getInstance().settingsPrefs
            .getInteger("PARENT_PASSWORD_STATUS",
                1)) {
            Window.WindowStyle titleStyle = new Window.WindowStyle();
            titleStyle.titleFont = new NativeFont();
            PasswordDialog passwordDialog = new PasswordDialog("", titleStyle, func);
            passwordDialog.show(this);

        } else {
            func.run();
        }
    }

    /**
     * highlight latest unlock course.
     */
    private void highlightLatestUnlock () {
        // Picks the BUY_DOWNLOAD_UNLOCK_LATEST card with the largest number parsed from its name
        // after the first five characters. On a tie the earlier card is kept, and a name that does
        // not parse is skipped. With no such card, null is passed and moveRemindTo does nothing.
        CourseCard outCourse = null;
        for (CourseCard card : cards) {
            if (card.getState() == CourseCard.CourseState.BUY_DOWNLOAD_UNLOCK_LATEST) {
                if (outCourse != null) {
                    try {

                        int a = Integer.parseInt(card.getName().substring(5));
                        int b = Integer.parseInt(outCourse.getName().substring(5));
                        if (a > b) {
                            outCourse = card;
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    outCourse = card;
                }
            }

        }

        moveRemindTo(outCourse);
    }

    // 初始化右上角的活动和课程表按钮
    private void initIconButtons () {
        // MA and LO get a third, level-change button placed first in the row. The group width is
        // the sum of the icon widths plus 45 pixels per gap, matching space(45) below, and the
        // height is that of the tallest icon.
        iconGroup = new HorizontalGroup();

        final ImageActor act = new ImageActor("main/imgs/ic_activity.png");
        final ImageActor courseTable = new ImageActor("main/imgs/ic_curriculum.png");

        if (subject == ClassManager.ClassType.LO || subject == ClassManager.ClassType.MA) {

            final ImageActor change = new ImageActor("main/imgs/ic_change.png");

            iconGroup.addActor(change);
            iconGroup.addActor(act);
            iconGroup.addActor(courseTable);

            iconGroup.setSize(act.getWidth() + courseTable.getWidth() + 45 + change.getWidth() + 45,
                Math.max(Math.max(act.getHeight(), courseTable.getHeight()), change.getHeight()));

            // Pressing dims the red channel to 0.8 as feedback, and returning true keeps this
            // listener receiving touchUp, where the color is restored and the level dialog opens.
            change.addListener(new ClickListener() {
                @Override
                public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1;
                    showParentGate();
                }
            });
        } else {

            iconGroup.addActor(act);
            iconGroup.addActor(courseTable);

            iconGroup.setSize(act.getWidth() + courseTable.getWidth() + 45, Math.max(act.getHeight(), courseTable.getHeight()));
        }

        addActor(iconGroup);
        // Anchors the group 30 pixels left of the right inset and flush with the top. The
        // top-right origin makes the scale below shrink the group toward that corner. Example: a
        // right inset of 1280 and a width of 300 put its x at 950.
        iconGroup.setPosition(getRightInset() - iconGroup.getWidth() - 30, getHeight() - iconGroup.getHeight());
        iconGroup.setOrigin(Align.topRight);
        iconGroup.space(45);
        // Scales only when the content ratio is below 0.8; ratios from 0.8 up keep full size.
        if (getContentRatio() < 0.8f) {
            iconGroup.setScale(getContentRatio());
        }

        act.addListener((new ClickListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1;
                // onExitClicked opens the platform's activities page and silences this screen.
                onExitClicked();
            }

        }));
        act.setOrigin(Align.center);

        // In each one-second half-cycle, scaling and tinting run together: up to 1.05 while
        // turning coral, then down to 0.95 while returning to white, repeated forever.
        act.addAction(repeat(RepeatAction.FOREVER,
            parallel(sequence(scaleTo(1.05f, 1.05f, 1), scaleTo(0.95f, 0.95f, 1))
                , sequence(color(Color.CORAL, 1), color(Color.WHITE, 1)))));
        courseTable.addListener((new ClickListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1;
                // onAudioClicked asks for the parent password, then reports an action and opens
                // the class center.
                onAudioClicked();
            }

        }));
    }

    /**
     * Builds a card name from the lower-cased subject name and the index padded to three digits:
     * for MA, index 7 gives ma007 and 12 gives ma012, while indices of 100 or more are appended
     * unpadded.
     */
    protected final String buildActorName (int index) {
        StringBuilder sb = new StringBuilder("");
        sb.append(subject.name().toLowerCase());
        if (index < 10) {
            sb.append("00");
        } else if (index < 100) {
            sb.append("0");
        }
        sb.append(index);
        return sb.toString();
    }

    /**
     * 添加返回按钮
     *
     * @param atlas  含返回图标的图集
     * @param action 返回切换完成后的回调
     */
    protected void addBackButton (TextureAtlas atlas, final Runnable action) {
        // The back button exists only when the package name matches or the platform is embedded,
        // which is the reverse of the condition under which initOverlay adds its own corner
        // buttons.
        if ("com.elrotro.mgarden".equals(AppPaths.getInstance().getPlatform().getPackageName())
            || AppPaths.getInstance().getPlatform().isEmbedded()) {
            TintButton btn = new TintButton(atlas.findRegion("ic_back"));
            // showBackHint finds the button by this name.
            btn.setName("backButton");
            btn.setOrigin(Align.center);

            // Video screens keep the button at full size; other screens shrink it to 60%.
            if(!(this instanceof ClassVideoScreen)){
                btn.setScale(0.6f);
            }
            btn.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    // The top-most actor is checked first: an open TipDialog is closed, so one tap
                    // dismisses the dialog instead of leaving the screen.
                    Actor act = getActors().peek();
                    if (act instanceof TipDialog) {
                        ((TipDialog) act).hide();
                    } else {
                        // Downloads are cancelled before the cross-fade to the overlay stage,
                        // which then runs action.
                        CourseDownloadView.cancelAll();
                        SceneTransition.crossFade(LessonScreen.this, GameApplication.getInstance().overlayStage, action);
                    }
                }
            });

            // Places the top-left corner 20 pixels in from the left inset and 20 pixels down from
            // the top edge.
            btn.setPosition(getLeftInset() + 20, getHeight() - 20, Align.topLeft);
            addActor(btn);
        }
    }

    /**
     * 移动红外层到相应位置
     *
     * @param actor 相应的actor
     */
    protected void moveRemindTo (final Actor actor) {
        // Moves the existing marker over 0.5 seconds, clearing earlier moves so that a new target
        // overrides one still in flight. The target puts the marker's right edge at the actor's
        // scaled horizontal center and its bottom at the vertical center. Example: an actor at x
        // 100, width 200, scale 0.5 and a 40-wide marker give x 110. Nothing happens if the marker
        // or the actor is missing.
        Actor infraredLayer = getRoot().findActor("remind");
        if (infraredLayer != null && actor != null) {
            infraredLayer.clearActions();
            infraredLayer.addAction(Actions.moveTo(actor.getX() +
                (actor.getWidth() * actor.getScaleX()) / 2 - infraredLayer.getWidth(),
                actor.getY() + (actor.getHeight() * actor.getScaleY()) * 0.5f, 0.5f, Interpolation.circleOut));
        }
    }

    /**
     * 显示小红外点
     *
     * @param name  配置路径
     * @param actor 包含该显示的actor
     */
    protected void showRemind (String name, Actor actor) {

        // Creates the marker on the first call and reuses the named one afterwards, placing it at
        // the same point moveRemindTo uses but without animation. The marker is always re-added to
        // contentGroup, so contentGroup must already exist.
        SkeletonGroup remind = (SkeletonGroup) getRoot().findActor("remind");

        if (remind == null) {
            remind = new SkeletonGroup(name);
            remind.setName("remind");
            remind.playAnimation("idle", true);
        }
        remind.setPosition(actor.getX() + (actor.getWidth() * actor.getScaleX()) / 2 - remind.getWidth(),
            actor.getY() + (actor.getHeight() * actor.getScaleY()) * 0.5f);

        remind.setTouchable(Touchable.disabled);
        contentGroup.addActor(remind);
    }

    @Override
    public void setSilenced (boolean silenced) {
        // When the screen is unsilenced, pending course downloads are cancelled.
        super.setSilenced(silenced);
        if (!silenced) {
            CourseDownloadView.cancelAll();
        }
    }

    /**
     * 添加课程卡片
     *
     * @param cardName 卡片名字
     */
    protected void addCourseCards (String... cardName) {
        // Each image becomes a cell in one row whose columns expand horizontally.
        Table cards = new Table();
        cards.defaults().expandX();
        for (String cardNa : cardName) {
            cards.add(new ImageActor(cardNa));
        }
        // The table becomes contentGroup, so showRemind places the marker inside the scrolled
        // content.
        contentGroup = cards;
        pager = new CourseScrollView(cards);
        pager.setPageScale(1f);
        pager.setMargins(getLeftInset(), 30, 200);
        pager.setSize(getWidth(), getHeight());

        addActor(pager);

        // In examined mode all listeners are removed from the pager, so it no longer reacts
        // through them.
        if (GameSettings.getInstance().isExamined()) {
            pager.clearListeners();
        }
        // The pager's lock callback opens the level select dialog through showParentGate.
        pager.setLockCallback(new Runnable() {
            @Override
            public void run () {
                showParentGate();
            }
        });
    }

    /**
     * 经典课加载指定课堂的所有关卡
     */
    protected synchronized void loadLessonData () {
        // Only lesson subjects load progress. Reading runs on ClassManager.executor to keep it off
        // the render thread, and results are applied through Gdx.app.postRunnable because libGDX
        // actors are changed on that thread. The method is synchronized but returns as soon as the
        // task is queued.
        try {
            if (subject.kind == ClassManager.ContentType.lesson) {
                ClassManager.executor.execute(new Runnable() {
                    @Override
                    public void run () {
                        // Without a user, the previous lessonData stays in place, possibly null.
                        if (UserInfo.get() != null) {
                            lessonData = AppPaths.getInstance().getPlatform().loadProgress(UserInfo.get().getUid());
                        }
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run () {
                                // On the render thread, the common data update is checked, every
                                // card is refreshed with the recomputed progress, and the marker
                                // moves to the newest unlocked card.
                                checkNeedUpdate();
                                int progess = computeProgress(lessonData, subject);
                                for (CourseCard course : cards) {
                                    course.refresh(subject, lessonData, progess);
                                }
                                highlightLatestUnlock();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入界面检查是update 课程服务
     *
     * @return 不需要更新时返回 true
     */
    public boolean checkNeedUpdate () {
        // An update is needed when common.dex is missing from the classes/common folder under the
        // data directory, or when the common info flags a zip or dex update with 1. A null common
        // info skips the check and returns true.
        commonInfo = ClassManager.getInstance().getCommonInfo();
        if (commonInfo != null) {
            boolean needUpdate;
            boolean hasExist = new File(AppPaths.getInstance().getPlatform().getDataDir() + "classes" + File.separator + "common"
                + File.separator + "common.dex").exists();
            if (!hasExist) {
                needUpdate = true;
            } else {
                needUpdate = commonInfo.getZip_update() == 1 || commonInfo.getDex_update() == 1;
            }
            if (needUpdate) {
                // A dialog still on a stage is brought to the front instead of being duplicated;
                // otherwise a new one is created. Both paths return false.
                if (updateDialog != null && updateDialog.getStage() != null) {
                    updateDialog.toFront();
                    return false;
                } else {
                    updateDialog = new DataUpdateDialog(this);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 初始化界面，添加首页按钮等
     */
    protected void initOverlay () {

        // These corner buttons, the avatar preview and its dialog appear only when the package
        // name differs and the platform is not embedded.
        if (!"com.elrotro.mgarden".equals(AppPaths.getInstance().getPlatform().getPackageName()) &&
            !AppPaths.getInstance().getPlatform().isEmbedded()) {

            TextureAtlas atlas = (TextureAtlas) assets.get("main/imgs/main.atlas");
            TextureAtlas atlas2 = (TextureAtlas) assets.get("main/imgs/homeicon.atlas");

            ImageActor avatarFrame = new ImageActor(atlas, "ui_rank");
            ImageActor avatar = new ImageActor(atlas, "");
            ImageActor addButton = new ImageActor(atlas2, "ic_class_center");
            ImageActor modifyButton = new ImageActor(atlas2, "ic_message_center");
            ImageActor parentButton = new ImageActor(atlas2, "ic_parent_assistant");

            ImageActor activity = new ImageActor("main/imgs/ic_more.png");

            // Spacing unit for the right-hand corner buttons.
            final float len = 30;

            avatarFrame.setPosition(getLeftInset() - 18, 2);
            avatar.setPosition(getRightInset() - 20, 20, Align.bottomRight);
            // parentButton's top-right corner sits 30 pixels left of the right inset and 13 below
            // the top. Each following button's bottom-right corner sits 20 pixels left of the
            // previous button's left edge, on the same bottom line. Example: a right inset of 1280
            // and a 100-wide parentButton put its x at 1150 and addButton's right edge at 1130.
            parentButton.setPosition(getRightInset() - len, getHeight() - len + 17, Align.topRight);
            addButton.setPosition(parentButton.getX() - len + 10, parentButton.getY(), Align.bottomRight);

            activity.setPosition(addButton.getX() - len + 10, addButton.getY(), Align.bottomRight);

            activity.setOrigin(Align.center);

            // In examined mode none of these three buttons is added and the pulse is skipped.
            if (!GameSettings.getInstance().isExamined()) {
                addActors(parentButton, addButton, activity);
                // Pulses twice to 1.2 and back, each step taking 0.3 seconds, then waits one
                // second, forever.
                activity.addAction(forever(sequence(scaleTo(1.2f, 1.2f, 0.3f, Interpolation.sineIn), scaleTo(1, 1, 0.3f),
                    scaleTo(1.2f, 1.2f, 0.3f, Interpolation.sineIn), scaleTo(1, 1, 0.3f), delay(1))));
            }

            parentButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    checkPasswordThen(new Runnable() {
                        @Override
                        public void run () {
                            // The parent center stage is created once and kept on GameApplication.
                            // The first time, it is added to dataManager and the fade goes to
                            // dataManager; later fades go straight to the stored stage.
                            if (GameApplication.getInstance().bottomStage == null) {
                                GameApplication.getInstance().bottomStage = new ParentCenterPage();
                                GameApplication.getInstance().dataManager.addStage(GameApplication.getInstance().bottomStage);
                                SceneTransition.crossFade(LessonScreen.this, GameApplication.getInstance().dataManager, null);
                            } else {
                                SceneTransition.crossFade(LessonScreen.this, GameApplication.getInstance().bottomStage, null);
                            }
                        }
                    });
                }
            });

            modifyButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    checkPasswordThen(new Runnable() {
                        @Override
                        public void run () {
                            AppPaths.getInstance().getPlatform().openMessageCenter(Gdx.app);
                            // Silences this screen after handing off to the platform page.
                            setSilenced(true);
                        }
                    });
                }
            });

            addButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    checkPasswordThen(new Runnable() {
                        @Override
                        public void run () {
                            AppPaths.getInstance().getPlatform().openClassCenter(Gdx.app, "1");
                            setSilenced(true);
                        }
                    });
                }
            });
            activity.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    AppPaths.getInstance().getPlatform().openActivities(Gdx.app);
                    setSilenced(true);
                }
            });

            // The avatar preview is stored in uriHandler and opens AvatarSelectDialog when
            // clicked.
            uriHandler = new AvatarPreview();
            addActor(uriHandler);

            uriHandler.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    Window.WindowStyle titleStyle = new Window.WindowStyle();
                    titleStyle.titleFont = new NativeFont();

                    AvatarSelectDialog dialog = new AvatarSelectDialog("", titleStyle);
                    dialog.show(LessonScreen.this);
                }
            });

        }

        // Embedded builds get the top-right icon row unless isRestrictedPlatform holds.
        if (AppPaths.getInstance().getPlatform().isEmbedded() && !isRestrictedPlatform()) {
            initIconButtons();
        }

        // Lesson subjects other than PINYIN get a title image whose path is the subject's folder
        // plus rgb4444_title_ plus a subject file name. For example, EN gives
        // classes/enlish/rgb4444_title_english.png, and any subject not named falls back to the
        // sinology folder with renzi.png.
        if (subject.kind == ClassManager.ContentType.lesson && subject != ClassManager.ClassType.PINYIN) {

            String prefix;
            if (subject == ClassManager.ClassType.EN) {
                prefix = "classes/enlish/";
            } else if (subject == ClassManager.ClassType.MA) {
                prefix = "classes/math/imgs/";
            } else if (subject == ClassManager.ClassType.LO) {
                prefix = "classes/logic/imgs/";
            } else {
                prefix = "classes/sinology/imgs/";
            }
            final String name = "rgb4444_title_";
            if (subject == ClassManager.ClassType.EN) {
                prefix += name + "english.png";
            } else if (subject == ClassManager.ClassType.MA) {
                prefix += name + "math.png";
            } else if (subject == ClassManager.ClassType.LO) {
                prefix += name + "logic.png";
            } else {
                prefix += name + "renzi.png";
            }

            final ImageActor title = new ImageActor(prefix);
            title.setName("title");
            // Centered horizontally and flush with the top edge.
            title.setPosition((getWidth() - title.getWidth()) / 2, getHeight() - title.getHeight());
            addActor(title);
        }
    }

    @Override
    public void dispose () {
        // Unloads the asset class that matches the subject; other subjects unload nothing.
        switch (subject) {
            case EN:
                assets.unloadClass(R.classes.enlish.class);
                break;
            case MA:
                assets.unloadClass(R.classes.math.class);
                break;
            case LO:
                assets.unloadClass(R.classes.logic.class);
                break;
            case RZ:
                assets.unloadClass(R.classes.sinology.class);
                break;
            case PINYIN:
                assets.unloadClass(R.classes.pinyin.class);
                break;
            default:
        }
        if (this.updateDialog != null) {
            updateDialog.dispose();
        }

        // After super.dispose, the screen stops observing both notifiers registered in
        // enableTouchAll and empties cards.
        super.dispose();
        CourseNotifier.getInstance().deleteObserver(this);
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(this);
        cards.clear();
    }

    /**
     * 显示光圈提示
     */
    protected void showGuideHint () {
        // Shows the class guide halo once. It is skipped while another hint is showing, for
        // non-lesson subjects, and after a click has stored KEY_CLASS_GUIDE as true.
        final Preferences prefs = PreferenceStore.getSettingsPrefs();
        if (!isHintShowing() && this.subject.kind == ClassManager.ContentType.lesson) {
            if (!prefs.getBoolean(PreferenceStore.KEY_CLASS_GUIDE, false)) {
                final Vector2 pos;
                if (this.subject == ClassManager.ClassType.EN) {
                    pos = enHintPos;
                } else if (this.subject == ClassManager.ClassType.MA) {
                    pos = mathHintPos;
                } else if (this.subject == ClassManager.ClassType.LO) {
                    pos = logicHintPos;
                } else if (this.subject == ClassManager.ClassType.PINYIN) {
                    pos = pinyinHintPos;
                } else {
                    pos = defaultHintPos;
                }

                // Math and logic at a raised level recompute the position from the first two cards
                // of that level: 012 and 013 for FLAG_TWO, or 024 and 025 for FLAG_FOUR. x is half
                // the gap between the two cards' stage x, minus 120, plus the left inset. y is the
                // stage height minus the second card's stage y minus 220. Example: cards at x 400
                // and 700 with a left inset of 0 give x 30.
                if ((this.subject == ClassManager.ClassType.MA || this.subject == ClassManager.ClassType.LO) && UserInfo.get() != null) {
                    int flag = PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + this.subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE);
                    if (PreferenceStore.FLAG_TWO == flag) {
                        Actor act = getRoot().findActor("" + this.subject.name().toLowerCase() + "012");
                        Actor act2 = getRoot().findActor("" + this.subject.name().toLowerCase() + "013");
                        pos.x = (int)(((act2.localToStageCoordinates(new Vector2(0, 0)).x - act.localToStageCoordinates(new Vector2(0, 0)).x) / 2
                            - 120 + getLeftInset()));
                        pos.y =
                            (int)getHeight()
                                - (int)act2.localToStageCoordinates(new Vector2(0, 0)).y - 220;
                    } else if (PreferenceStore.FLAG_FOUR == flag) {
                        Actor act = getRoot().findActor("" + this.subject.name().toLowerCase() + "024");
                        Actor act2 = getRoot().findActor("" + this.subject.name().toLowerCase() + "025");
                        pos.x = (int)(((act2.localToStageCoordinates(new Vector2(0, 0)).x - act.localToStageCoordinates(new Vector2(0, 0)).x) / 2
                            - 120 + getLeftInset()));
                        pos.y =
                            (int)getHeight()
                                - (int)act2.localToStageCoordinates(new Vector2(0, 0)).y - 220;
                    }
                }
                halo = new GuideOverlay(pos, (Texture) assets.get("main/imgs/halo_small.png"),
                    GuideOverlay.GuideType.CLASS, null);
                addActor(halo);
                halo.setClickCallback(new GuideOverlay.ClickCallback() {
                    @Override
                    public void onClick (InputEvent event, float x, float y) {
                        // The flag is flushed at once so the halo is not shown again on later
                        // visits.
                        prefs.putBoolean(PreferenceStore.KEY_CLASS_GUIDE, true);
                        prefs.flush();
                        if (subject == ClassManager.ClassType.PINYIN) {
                            // For PINYIN the tap is forwarded to the child actor named 0 of the
                            // looked-up group, calling each ActorGestureListener's tap with that
                            // child set as listener actor.
                            Group group = (Group)getRoot().findActor("");
                            if (group != null) {
                                Actor act = group.findActor("0");
                                if (act != null) {
                                    for (EventListener listener : act.getListeners()) {
                                        if (listener instanceof ActorGestureListener) {
                                            event.setListenerActor(act);
                                            ((ActorGestureListener)listener).tap(event, x, y, 0, 0);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other subjects choose the actor name from the subject and the level
                            // flag, then forward the tap the same way without changing the event's
                            // listener actor.
                            int flag = PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE);

                            Actor act = getRoot()
                                .findActor(
                                    subject == ClassManager.ClassType.MA ? (flag == PreferenceStore.FLAG_ONE ? ""
                                        : (flag == PreferenceStore.FLAG_TWO ? "" : ""))
                                        : (subject == ClassManager.ClassType.EN ? ""
                                        : (subject == ClassManager.ClassType.LO ? (flag == PreferenceStore.FLAG_ONE ? ""
                                        : (flag == PreferenceStore.FLAG_TWO ? "" : "")) : "")));
                            if (act != null) {
                                for (EventListener listener : act.getListeners()) {
                                    if (listener instanceof ActorGestureListener) {
                                        ((ActorGestureListener)listener).tap(event, x, y, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A halo counts as showing only while it is attached, so a removed halo no longer blocks hints
     * or back presses.
     */
    boolean isHintShowing () {
        return halo != null && halo.getStage() != null;
    }

    /**
     * True only on iOS or Applet builds in examined mode; initOverlay then skips the icon row.
     */
    boolean isRestrictedPlatform () {
        return (Gdx.app.getType() == Application.ApplicationType.iOS || Gdx.app.getType() == Application.ApplicationType.Applet)
            && GameSettings.getInstance().isExamined();
    }

    /**
     * Behind the password gate, this reports action code 1, opens the class center with argument 1
     * and silences the screen.
     */
    void onAudioClicked () {
        checkPasswordThen(new Runnable() {
            @Override
            public void run () {
                UserActionReporter.reportAction(UserActionReporter.actionCode1 + "");

                AppPaths.getInstance().getPlatform().openClassCenter(Gdx.app, "1");
                LessonScreen.this.setSilenced(true);

            }
        });
    }

    void showParentGate () {
        // A new dialog is created only if none exists or the last one has left its stage, so
        // repeated taps do not stack dialogs. Closing it refreshes the cards for the chosen level.
        if (levelSelectDialog == null || levelSelectDialog.getStage() == null) {
            levelSelectDialog = new LevelSelectDialog(subject);
            levelSelectDialog.setCloseCallback(new Runnable() {
                @Override
                public void run () {
                    refreshCards();
                }
            });
            addActor(levelSelectDialog);
        }
    }

    void onExitClicked () {
        AppPaths.getInstance().getPlatform().openActivities(Gdx.app);
        setSilenced(true);
    }

    @Override
    public void buildUi () {
        // Only reports action code 5 when the UI is built.
        UserActionReporter.reportAction(UserActionReporter.actionCode5 + "");

    }

    @Override
    public void enableTouchAll () {
        // Runs each time the screen becomes touchable. Lesson subjects start looping music when
        // the background music setting is on, which is the default.
        super.enableTouchAll();
        if (subject.kind == ClassManager.ContentType.lesson && PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_bg_music_enable", true)) {
            playMusic("", true, 1f, 1f);
        }

        // Registered here and removed in dispose.
        CourseNotifier.getInstance().addObserver(this);
        SqljetDatabaseOpenHelper.getInstance().addObserver(this);

        // Fetches until loadCallback has set loaded; lessons and videos use different fetches, and
        // other kinds fetch nothing.
        if (!loaded) {
            if (subject.kind == ClassManager.ContentType.lesson) {
                ClassManager.getInstance().fetchLessons(subject, loadCallback);
            } else if (subject.kind == ClassManager.ContentType.video) {
                ClassManager.getInstance().fetchVideos(subject, loadCallback);
            }
        }

        checkLogin();

        // The first call lays out the cards for the stored level.
        if (!initialized) {
            initialized = true;
            refreshCards();
        }

        // The class guide runs before the back guide, and both do nothing while a halo is
        // attached, so at most one halo shows at a time.
        showGuideHint();

        showBackHint();

        SharedStateHolder.getInstance().setStored(subject);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("00");
            // The report code is 00, then the subject id padded to three digits for ids below 99,
            // then 12. Example: id 5 gives 0000512 and id 42 gives 0004212. Any exception is
            // ignored.
            sb.append((subject.id < 10 ? "00" : ((subject.id < 99 ? "0" : "")))).append(subject.id).append(12);
            UserActionReporter.reportAction(sb.toString());
        } catch (Exception e) {
        }
    }

    /**
     * refresh course cards.
     */
    void refreshCards () {
        // Only math and logic are laid out here, and the level flag chooses which block of cards
        // is relabeled. FLAG_TWO refreshes cards 013 to 036 as icon frames 1 to 24, FLAG_FOUR
        // refreshes 025 to 036 as frames 1 to 12, and any other flag refreshes 001 to 036 as
        // frames 1 to 36. Each card gets the progress from computeProgress.
        if (subject == ClassManager.ClassType.MA || subject == ClassManager.ClassType.LO) {
            int flag = PreferenceStore.getSettingsPrefs().getInteger(PreferenceStore.KEY_LEVEL + subject.name() + UserInfo.get().getUid(), PreferenceStore.FLAG_ONE);
            int progress = computeProgress(lessonData, this.subject);
            if (PreferenceStore.FLAG_TWO == flag) {
                Actor test = getRoot().findActor("" + this.subject.name().toLowerCase() + "012");
                Actor test2 = getRoot().findActor("" + this.subject.name().toLowerCase() + "013");
                if (test != null && test2 != null) {

                    // Scrolls to and centers on the midpoint of the two boundary cards minus the
                    // left inset: parent x 1000 and 1300 with an inset of 40 give 1110.
                    pager.scrollTo((test2.localToParentCoordinates(new Vector2(0, 0)).x
                        + test.localToParentCoordinates(new Vector2(0, 0)).x)
                        / 2 - getLeftInset());
                    pager.setCenterX((test2.localToParentCoordinates(new Vector2(0, 0)).x
                        + test.localToParentCoordinates(new Vector2(0, 0)).x)
                        / 2 - getLeftInset());
                }
                for (int i = 13; i <= 12 + 24; i++) {
                    // These indices all have two digits, so a single 0 pad yields three-digit
                    // names such as lo013.
                    Actor act = getRoot().findActor("" + this.subject.name().toLowerCase() + "0" + i);

                    if (act != null && act instanceof CourseCard) {
                        ((CourseCard)act).setIconFrame(i - 12);
                        ((CourseCard)act).refresh(subject, lessonData, progress);
                    }
                }

            } else if (PreferenceStore.FLAG_FOUR == flag) {
                Actor test = getRoot().findActor("" + this.subject.name().toLowerCase() + "024");
                Actor test2 = getRoot().findActor("" + this.subject.name().toLowerCase() + "025");
                if (test != null && test2 != null) {

                    pager.scrollTo((test.localToParentCoordinates(new Vector2(0, 0)).x
                        + test2.localToParentCoordinates(new Vector2(0, 0)).x)
                        / 2 - getLeftInset());
                    pager.setCenterX((test.localToParentCoordinates(new Vector2(0, 0)).x
                        + test2.localToParentCoordinates(new Vector2(0, 0)).x)
                        / 2 - getLeftInset());
                }
                for (int i = 25; i <= 24 + 12; i++) {
                    Actor act = getRoot().findActor("" + this.subject.name().toLowerCase() + "0" + i);

                    if (act != null && act instanceof CourseCard) {
                        ((CourseCard)act).setIconFrame(i - 24);
                        ((CourseCard)act).refresh(subject, lessonData, progress);
                    }
                }
            } else {
                // Level one resets the scroll to the start.
                pager.scrollTo(0);
                pager.setCenterX(0);
                for (int i = 1; i <= 36; i++) {
                    Actor act = getRoot().findActor("" + this.subject.name().toLowerCase() + (i < 10 ? "00" : "0") + i);

                    if (act != null && act instanceof CourseCard) {
                        ((CourseCard)act).setIconFrame(i);
                        ((CourseCard)act).refresh(subject, lessonData, progress);
                    }
                }
            }
            // After relabeling, the marker moves to the newest unlocked card.
            highlightLatestUnlock();
        }
    }

    protected void showBackHint () {
        // Shows the back-button guide once, until KEY_BACK_GUIDE is stored, and only when no halo
        // is showing and a button named backButton exists.
        final Preferences prefs = PreferenceStore.getSettingsPrefs();
        if (!isHintShowing()) {
            if (!prefs.getBoolean(PreferenceStore.KEY_BACK_GUIDE, false)) {
                final Actor backButton = getRoot().findActor("backButton");
                if (backButton != null) {
                    Vector2 pos = backButton.localToStageCoordinates(new Vector2(0, 0));
                    // Centers a 358-pixel halo on the button. x is the button's stage x plus half
                    // the difference between its width and 358. y is the stage height minus the
                    // button's stage y, minus the same half-difference, minus 358, so it is
                    // counted from the top edge. Example: a 100-wide button at stage x 40 gives x
                    // -89.
                    halo = new GuideOverlay(
                        new Vector2((int)(pos.x + (backButton.getWidth() - 358) / 2),
                            (int)(getHeight() - pos.y - (backButton.getHeight() - 358) / 2 - 358)),
                        (Texture) assets.get("main/imgs/halo_small.png"), GuideOverlay.GuideType.BACK, null);
                    addActor(halo);
                    halo.setClickCallback(new GuideOverlay.ClickCallback() {
                        @Override
                        public void onClick (InputEvent event, float x, float y) {
                            prefs.putBoolean(PreferenceStore.KEY_BACK_GUIDE, true);
                            prefs.flush();
                            // The tap is forwarded to the back button's ClickListeners with the
                            // button as listener actor, so the halo tap acts as a tap on the back
                            // button.
                            for (EventListener listener : backButton.getListeners()) {
                                if (listener instanceof ClickListener) {
                                    event.setListenerActor(backButton);
                                    ((ClickListener)listener).clicked(event, x, y);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed () {
        // Back presses are ignored while a guide halo is attached.
        if (!isHintShowing()) {

            if (!"com.elrotro.mgarden".equals(AppPaths.getInstance().getPlatform().getPackageName()) &&
                !AppPaths.getInstance().getPlatform().isEmbedded()) {

                // Non-embedded builds with another package name exit on a second press within 2.5
                // seconds. Presses at 1000 and 3000 ms exit; with presses at 1000 and 4000 ms, the
                // second only records its time.
                long curTime = System.currentTimeMillis();
                if (curTime - lastBackTime < 2500) {
                    CourseDownloadView.cancelAll();
                    Gdx.app.exit();
                }
                lastBackTime = curTime;
            } else {
                // Other builds cancel downloads, then close a top TipDialog and stay if one is
                // open. Otherwise they cross-fade to the overlay stage and dispose this screen
                // when the fade ends.
                CourseDownloadView.cancelAll();
                if (getActors().size > 0) {
                    Actor act = getActors().peek();
                    if (act instanceof TipDialog) {
                        ((TipDialog)act).hide();
                        return;
                    }
                }

                SceneTransition.crossFade(this, GameApplication.getInstance().overlayStage, new Runnable() {
                    @Override
                    public void run () {
                        LessonScreen.this.dispose();
                    }
                });
            }
        }
    }

    @Override
    public void update (Observable observable, Object data) {
        // A CourseNotifier change refetches the subject's lessons or videos, and loadCallback then
        // reloads progress.
        if (observable instanceof CourseNotifier) {
            if (subject.kind == ClassManager.ContentType.lesson) {
                ClassManager.getInstance().fetchLessons(subject, loadCallback);
            } else if (subject.kind == ClassManager.ContentType.video) {
                ClassManager.getInstance().fetchVideos(subject, loadCallback);
            }
        } else if (observable instanceof SqljetDatabaseOpenHelper) {
            // Progress changes are handled under the SqljetDatabaseOpenHelper class lock and only
            // for the update_class message.
            synchronized (SqljetDatabaseOpenHelper.class) {
                if (data != null && data instanceof String && ((String)data).equalsIgnoreCase("update_class")) {

                    // On iOS only the loaded flag is cleared, so the next enableTouchAll fetches
                    // again. Other platforms reload progress in the background and refresh the
                    // cards on the render thread.
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {

                        if (loaded)
                            loaded = false;
                    } else {

                        ClassManager.executor.execute(new Runnable() {

                            @Override
                            public void run () {
                                if (UserInfo.get() != null) {
                                    lessonData = AppPaths.getInstance().getPlatform().loadProgress(UserInfo.get().getUid());
                                }
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run () {
                                        int progess = computeProgress(lessonData, subject);
                                        // With no cards there is nothing to refresh or highlight.
                                        if (cards == null || cards.size == 0) {
                                            return;
                                        }
                                        for (CourseCard act : cards) {
                                            ((CourseCard)act).refresh(subject, lessonData, progess);
                                        }
                                        highlightLatestUnlock();
                                    }
                                });
                            }
                        });

                    }

                }
            }
        }
    }
}

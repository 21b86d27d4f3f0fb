/*
 * Shows a horizontally paged strip of lesson tiles, with a pointing hand that guides the user to a
 * chosen lesson card, a plane sprite that crosses the screen, and stars wherever the user touches.
 * onEnter runs the subclass hooks, then builds the PagedScroller, whose page source creates each
 * tile through createLevelActor and records it in pages by zero-based index. onPageChanged then
 * keeps only the current tile active. refreshClassProgress fetches progress on
 * ClassCache.executor, fills maxChapterByClass and lock states, then hands back through
 * NetAction.postRunnable to refresh the tiles and move the hand to findHandTarget's result. update
 * sorts notifications from AdManager, ObservableNotifier links and the database helper.
 */
package com.elrotro.mgarden.book.view;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.CouponRewardGroup;
import com.elrotro.mgarden.english.LessonPage;
import com.elrotro.mgarden.lesson.ee.EnglishLessonScreen;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.option.ClassSelectScreen;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.data.BeginnerRewardResponse;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.ad.ClassCache.LessonType;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.ObservableNotifier;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import net.mwplay.nativefont.NativeFont;

/**
 * Acts as the text callback, whose text picks a page, and as the scroller's page listener, which
 * keeps pageIndex, the cursor and tile activation in step.
 */
public class LevelScene extends ClassPage implements ModuleHost.TextCallback, PagedScroller.PageListener {
    @Override
    public void onIntroHide() {
        // Mirror of onIntroReady: once the intro is hidden, the tile on the current page is
        // reactivated and music resumes.
        if (pages.containsKey(pageIndex)) {
            pages.get(pageIndex).activate();
        }
        resumeMusic();
    }

    @Override
    public void onIntroReady() {
        // While the intro shows, the visible tile is deactivated and music paused, so nothing on
        // the page runs behind it.
        if (pages.containsKey(pageIndex)) {
            pages.get(pageIndex).deactivate();
        }
        pauseMusic();
    }


    /**
     * Last page reported by the scroller, read by the intro callbacks to find the visible tile.
     */
    private int pageIndex;
    @Override
    public void onPageChanged(int pageIndex) {
        this.pageIndex = pageIndex;
        // The bounds check guards slots.get, since slots may hold fewer entries than there are
        // pages. The cursor is centred on the slot: with a button at x=100 and width 40, a cursor
        // of width 60 goes to 100 - (60-40)/2 = 90.
        if (cursor != null && scrollPane != null && pageIndex < slots.size) {
            Actor button = slots.get(pageIndex);
            if (button != null) {
                cursor.setPosition(
                        button.getX() - (cursor.getWidth() - button.getWidth()) / 2f,
                        button.getY() - (cursor.getHeight() - button.getHeight()) / 2f);
            }
        }

        // The remind skeleton plays "idle2" once, then loops "idle", only when its x lies within
        // the current page's span. With a width of 1280 on page 2, that span is 2560 to 3840.
        Actor remind = getRoot().findActor("remind");
        if (remind != null
                && remind.getX() <= getWidth() * (pageIndex + 1)
                && remind.getX() >= getWidth() * pageIndex) {
            final SkeletonGroup finalRemind = (SkeletonGroup) remind;
            finalRemind.playAnimationThen("idle2", false, new Runnable() {
                @Override
                public void run() {
                    finalRemind.playAnimation("idle", true);
                }
            });
        }
        // Every other tile is deactivated before the current one is activated, so at most one tile
        // is active at a time.
        for (Map.Entry<Integer, ClassTile> entry : pages.entrySet()) {
            if (entry.getKey() != pageIndex) {
                entry.getValue().deactivate();
            }
        }
        if (pages.get(pageIndex) != null) {
            pages.get(pageIndex).activate();
        }
        // The page index also serves as the listener's progress value.
        if (null != levelListener) {
            levelListener.setProgress(pageIndex);
        }
    }

    /**
     * Queues the common animations, guide voice, images and sounds for loading, and replaces the
     * static font shared by all instances.
     */
    public LevelScene(ClassType type) {
        super(type);
        AssetLoader.getInstance().load("classes/common/anims/fufei_a.json");
        AssetLoader.getInstance().load("classes/common/anims/fufei_b.json");
        AssetLoader.getInstance().load("music/voice/lvo_guide_hand.mp3");
        AssetLoader.getInstance().loadClass(R.classes.common.imgs.class);
        AssetLoader.getInstance().loadClass(R.classes.common.sound.class);
        font = new NativeFont();
        font.setColor(Color.WHITE);
        font.setSize(16);

        // Registers with AdManager, so update also receives its notifications.
        AdManager.getInstance().addObserver(this);
    }

    @Override
    public void act(float delta) {
        // scroller moves at 0.6 of the page scroller's offset as a parallax layer; an offset of
        // 1000 puts it at 600.
        super.act(delta);
        if (scrollPane != null && this.scroller != null) {
            this.scroller.setScrollX(scrollPane.getScrollOffsetX()*0.6f);
        }
        // The plane turns around once it is two of its widths past either edge. Past the left edge
        // it flips and scrollDirection becomes -1, so it moves right. Past the right edge it flips
        // back and moves left.
        if (planActor != null && planActor.getX() <= -planActor.getWidth() * 2f) {
            planActor.getActor().getSkeleton().setFlipX(true);
            scrollDirection = -1;
        } else if (planActor != null && planActor.getX() >= getWidth() + planActor.getWidth() * 2f) {
            planActor.getActor().getSkeleton().setFlipX(false);
            scrollDirection = 1;
        }
        if (planActor == null) {
            return;
        }
        // Moves one unit per act call, not scaled by delta.
        planActor.setX(planActor.getX() - scrollDirection);
    }

    @Override
    public void onEnter() {
        // Order matters: the hooks run first, then buildTopNavBar sets scrollPane and
        // contentGroup, which showHandAt below needs to convert coordinates.
        super.onEnter();
        initPages();
        showDownloadPrompt();
        buildTopNavBar();
        closeIntroVideo();
        if (this.classType == ClassType.LZ) {
            // Only LZ scenes store a stage tag chosen by subclass: l1 for ChineseLessonScreen, l2
            // for ClassSelectScreen, l3 otherwise.
            String stage = this instanceof ChineseLessonScreen
                    ? "l1" : this instanceof ClassSelectScreen
                    ? "l2" : "l3";
            PreferenceStore.getSettingsPreferences().putString("SP_C_RZ_STAGE", stage).flush();
        }

        // Page numbers 53 and 105 are the 52 and 104 offsets that refreshClassProgress adds to
        // tile keys, plus one.
        Group primaryLevel = (Group) getRoot().findActor(currentActorName(this instanceof ClassSelectScreen ? 53
                : this instanceof ClassSelectScene ? 105 : 1));
        if (primaryLevel != null) {
            // Picks the hand skeleton by class type. Types not listed, including LZ, RZ, FZ and
            // MZ, keep the default.
            String skeleton = "classes/common/anims/gou.json";
            if (this.classType == ClassType.EN
                    || this.classType == ClassType.NE
                    || this.classType == ClassType.EE) {
                skeleton = "classes/common/anims/hu.json";
            } else if (this.classType == ClassType.LZ
                    || this.classType == ClassType.RZ
                    || this.classType == ClassType.FZ
                    || this.classType == ClassType.MZ) {
                // 保持默认的骨骼动画
            } else if (this.classType == ClassType.LO) {
                skeleton = "classes/common/anims/mao.json";
            } else if (this.classType == ClassType.MA) {
                skeleton = "classes/common/anims/tu.json";
            }
            // The hand first points at the first chapter card, "ch1", of that page.
            showHandAt(skeleton, primaryLevel.findActor("ch1"));
        }
        // Deleting before adding keeps dataObserver registered just once when the scene is entered
        // again.
        SharedModel.INSTANCE.deleteObserver(dataObserver);
        SharedModel.INSTANCE.addObserver(dataObserver);
    }

    @Override
    protected void showHandAt(String skeleton, Actor pos) {
        super.showHandAt(skeleton, pos);
        SkeletonGroup hand = (SkeletonGroup) getRoot().findActor("smallHand");
        // Places the hand at pos's centre in contentGroup coordinates, lowered by 0.7 of pos's
        // scaled height. A card 100 high at scaleY 1 puts it 70 below centre. EE and NE scenes
        // drop it 10 more.
        if (hand != null && pos != null) {
            hand.setScale(0.7f);
            tmpPos.set(pos.getWidth() / 2f, pos.getHeight()/ 2f);
            pos.localToAscendantCoordinates(contentGroup, tmpPos);
            hand.setPosition(tmpPos.x, tmpPos.y - pos.getHeight() * pos.getScaleY() * 0.7f);
            hand.moveBy(0, classType == ClassType.EE || classType == ClassType.NE ? -10 : 0);

            // A hand above 600 is reset to 400, not clamped to 600; moveHandTo uses the same rule.
            if (hand.getY() > 600) {
                hand.setY(400);
            }
        }
    }

    /**
     * Cancels any move in progress, then slides the hand to target in 0.5s. It may jump the
     * scroller to target's page, relays taps on the hand to the target, and plays the guide voice.
     */
    @Override
    protected void moveHandTo(final Actor target) {
        SkeletonGroup hand = (SkeletonGroup) getRoot().findActor("smallHand");
        if (hand != null && target != null) {
            hand.setScale(0.7f);
            hand.clearActions();
            tmpPos.set(target.getWidth() / 2f, target.getHeight()/ 2f);
            target.localToAscendantCoordinates(contentGroup, tmpPos);
            float x = tmpPos.x;
            float y = tmpPos.y - target.getHeight() * target.getScaleY() * 0.7f;
            // Only the first call per instance turns the page, and only when no halo shows and the
            // user is not paid. Target x 3000 with a width of 1280 goes to page (int)(3000/1280) =
            // 2.
            if (!tutorialShown && scrollPane != null && scrollPane instanceof PagedScroller
                    && !isHaloShowing() && !isPaidUser()
                    ) {
                ((PagedScroller) scrollPane).goToPage((int) (x / getWidth()));
                tutorialShown = true;
            }
            hand.addAction(Actions.sequence(
                    Actions.moveTo(x, y > 600 ? 400 : y, 0.5f, Interpolation.circleOut)
            ));
            // Old hand listeners are cleared, so taps go only to the latest LessonCard target.
            // Each tap is replayed on the target's gesture listeners, with the target as listener
            // actor.
            if (target instanceof LessonCard) {
                hand.clearListeners();
                hand.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        super.tap(event, x, y, count, button);
                        for (EventListener listener : target.getListeners()) {
                            if (listener instanceof ActorGestureListener) {
                                event.setListenerActor(target);
                                ((ActorGestureListener) listener).tap(event, x, y, count, button);
                            }
                        }
                    }
                });
            }
            // The voice starts 0.5s later, only when voiceMusic is still null. The field stays set
            // after completion disposes the clip, so each scene plays it at most once.
            hand.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (voiceMusic == null) {
                        voiceMusic = Gdx.audio.newMusic(AssetLoader.getInstance().resolve("music/voice/lvo_guide_hand.mp3"));
                        voiceMusic.setLooping(false);
                        voiceMusic.setVolume(1f);
                        voiceMusic.setOnCompletionListener(new Music.OnCompletionListener() {
                            @Override
                            public void onCompletion(Music music) {
                                musicList.removeValue(music, true);
                                music.dispose();
                            }
                        });
                        voiceMusic.play();
                        musicList.add(voiceMusic);
                    }
                }
            })));
        }
    }

    /**
     * Empty hooks, called from onEnter in the order initPages, showDownloadPrompt, then, after the
     * scroller exists, closeIntroVideo.
     */
    protected void initPages() {
    };

    protected void closeIntroVideo() {
    }

    protected void showDownloadPrompt() {
    }

    /**
     * Created only once; act then moves it horizontally.
     */
    protected void createPlanActor() {
        if (planActor == null) {
            planActor = new SkeletonGroup("main/anims/others/plan.json");
            planActor.setPosition(400, 600);
            addActor(planActor);
            planActor.setScale(1.5f);
            planActor.playAnimation("idle", true);
        }
    }

    // 页面名称为 "l00en" 加三位页码
    protected ClassTile createLevelActor(int pageIndex) {
        // Zero-based index plus one, padded to three digits: index 4 gives "l00en005", 41 gives
        // "l00en042", and 99 gives "l00en100" unpadded.
        return new LessonPage(this, "l00en" + (pageIndex + 1 < 10 ? ("00" + (pageIndex + 1)) : (pageIndex + 1 >= 100 ? (pageIndex + 1) : ("0" + (pageIndex + 1)))), classType, font);
    }
    /**
     * Created lazily by spawnStar on the first touch.
     */
    private SpritePool starPool;

    /**
     * Page count given to the scroller; subclasses may override it.
     */
    protected int startLoading() {
        return 36;
    }

    /**
     * Builds the page scroller and makes it both scrollPane and categoryInfo. Its content group
     * becomes contentGroup, the frame used for hand positions.
     */
    protected void buildTopNavBar() {
        PagedScroller scroller = new PagedScroller();
        addActor(scroller);
        scroller.addPageListener(this);
        // EnglishLessonScreen sets its size here, before the scroller is centred below.
        if (this instanceof EnglishLessonScreen) {
            scroller.setSize(1440, 832);
        }
        scroller.setPageSource(new PagedScroller.PageSource() {
            @Override
            public Actor createPage(int index, Group contentGroup) {
                // Pages are created on demand, so pages holds only tiles the scroller has built so
                // far; activation and refresh reach only those.
                ClassTile tile = createLevelActor(index);
                pages.put(index, tile);
                return tile;
            }

            @Override
            public int getPageCount() {
                return startLoading();
            }

            @Override
            public int getInitialPage() {
                return 0;
            }

            @Override
            public int getPageIndexFor(int pageCount) {
                return 0;
            }
        });
        addActor(scroller);
        scrollPane = categoryInfo = scroller;
        scroller.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        contentGroup = scroller.getContent();
    }

    /**
     * Receives page progress, icon messages and module enablement; every call is skipped while it
     * is null.
     */
    protected BaseBookView levelListener;
    protected PagedScroller categoryInfo; // the page scroller of the level pages

    /**
     * Forwards to levelListener; does nothing when none is set.
     */
    public void bindCallback(String icon, ClassEntryButton.ClassButtonState listener) {
        if (null != levelListener) {
            levelListener.showMessage(icon, listener);
        }
    }

    /**
     * On each SharedModel change, recomputes the hand target across pages 157 down to 1 and moves
     * the hand, through NetAction.postRunnable.
     */
    protected Observer dataObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    handTarget = findHandTarget(156);
                    moveHandTo(handTarget);
                }
            });
        }
    };

    @Override
    public void dispose() {
        // disposeFont is static, so disposing one scene drops the font for every instance until a
        // constructor makes a new one.
        super.dispose();
        disposeFont();
        if (voiceMusic != null) {
            voiceMusic.pause();
            voiceMusic.dispose();
        }
        SharedModel.INSTANCE.deleteObserver(dataObserver);
        // Only LZ scenes unregister from ObservableNotifier, and only they queue the two sounds
        // when skipHints is set.
        if (classType == ClassType.LZ) {
            ObservableNotifier.getInstance().deleteObserver(this);
            if (skipHints) {
                AssetLoader.getInstance().load("music/chinese/sfx_neirongx_chuxian2.mp3");
                AssetLoader.getInstance().load("music/chinese/sfx_neirongx_chuxian.mp3");
            }
        }

    }

    /**
     * Scans pages from end+1 down to 1, and each page's cards from ch10 down to ch1. A card whose
     * state contains "UNLOCK" but not "BUY_UNDOWNLOAD_UNLOCK" is returned at once.
     * "BUY_UNDOWNLOAD_UNLOCK" cards become a candidate, keeping the lowest chapter number. The
     * candidate is returned after its page is done. Returns null when end is 0 or less, or when
     * nothing matches.
     */
    public Actor findHandTarget(int end) {
        if (end > 0) {
            Actor candidate = null;
            for (int index = end + 1; index > 0; index--) {
                Actor page = getRoot().findActor(currentActorName(index));
                if (page != null && page instanceof ClassTile) {
                    for (int chapter = 10; chapter > 0; chapter--) {
                        Actor actor = ((ClassTile) page).findActor("ch" + chapter);
                        if (actor != null && actor instanceof LessonCard) {
                            // Example: on one page, ch7 and ch3 are BUY_UNDOWNLOAD_UNLOCK and ch2
                            // is UNLOCK. ch7 becomes the candidate, ch3 replaces it (3 < 7), then
                            // ch2 is returned. Cards whose name after "ch" is not a number are
                            // skipped.
                            try {
                                if (((LessonCard) actor).getDownloadState().name().contains("BUY_UNDOWNLOAD_UNLOCK")) {
                                    if (candidate == null
                                            || (Integer.parseInt(actor.getName().substring(2))
                                            < Integer.parseInt(candidate.getName().substring(2)))){
                                        candidate = actor;
                                    }
                                } else if (((LessonCard) actor).getDownloadState().name().contains("UNLOCK")) {
                                    return actor;
                                }
                            } catch (NumberFormatException e) {
                                // ignored
                            }
                        }
                    }
                    if (candidate != null) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cached hand target; dataObserver and refreshClassProgress overwrite it with a fresh search.
     */
    Actor handTarget;

    /**
     * Computes the target lazily on first access, then returns the cache.
     */
    public Actor getHandTarget() {
        if (handTarget == null) {
            handTarget = findHandTarget(156);
        }
        return handTarget;
    }

    /**
     * Simulates a tap at the centre of course "l00hg001", through every ClickListener and
     * ActorGestureListener on it. A CourseItem is first loaded as HG. Runs through
     * NetAction.postRunnable; update calls it for "gh" links.
     */
    public void clickGuideButton() {
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                Actor course = getRoot().findActor("l00hg001");
                if (course != null) {
                    if (course instanceof CourseItem) {
                        ((CourseItem) course).load(ClassType.HG, null, 1);
                    }
                    InputEvent event = new InputEvent();
                    event.setListenerActor(course);
                    for (EventListener listener : course.getListeners()) {
                        if (listener instanceof ClickListener) {
                            ((ClickListener) listener).clicked(event, course.getWidth() / 2f, course.getHeight() / 2f);
                        } else if (listener instanceof ActorGestureListener) {
                            ((ActorGestureListener) listener).tap(event, course.getWidth() / 2f, course.getHeight() / 2f, 0, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * 1 moves the plane left, since act subtracts it from x; -1 moves it right.
     */
    private int scrollDirection = 1;// planActor 的移动方向

    protected SkeletonGroup planActor;

    /**
     * The last three characters are a 1-based page number: "ab012" gives 12, so page 11. Text that
     * does not parse as a number leaves the page unchanged.
     */
    @Override
    public void onText(String textSequence) {
        trackModuleClick("LevelEntrance", "ClassSelect");
        try {
            if (this.scrollPane != null && this.scrollPane instanceof PagedScroller) {

                String realText = textSequence.substring(textSequence.length() - 3);

                int clz = Integer.parseInt(realText);
                ((PagedScroller) this.scrollPane).goToPage(clz - 1);
            }
        } catch (NumberFormatException ignored) {

        }
    }

    /**
     * Only lesson and lessonUnity types refresh. The lock covers only queuing; the work runs later
     * on ClassCache.executor, and nothing happens when UserInfo is null.
     */
    @Override
    protected synchronized void refreshClassProgress() {
        try {
            if (classType.lessonType == LessonType.lesson || classType.lessonType == LessonType.lessonUnity) {
                ClassCache.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (UserInfo.get() != null) {
                            classProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
                            if (classProgress != null) {
                                List<Map<String, String>> cls = classProgress.get("cls");
                                if (cls != null) {
                                    // A completed class counts as Integer.MAX_VALUE. Since
                                    // chapters are merged with Math.max, a class stays at
                                    // MAX_VALUE.
                                    for (Map<String, String> map : cls) {
                                        String className = map.get("u_cls_id").toLowerCase();
                                        String completed = map.get("u_cls_is_comp");
                                        if ("1".equalsIgnoreCase(completed)) {
                                            maxChapterByClass.put(className, Integer.MAX_VALUE);
                                        }
                                    }
                                }

                                List<Map<String, String>> chapters = classProgress.get("chs");
                                if (chapters != null) {
                                    // Completed "chN" chapters raise the class entry to the
                                    // highest N. If ch3 and ch5 of an unfinished class are
                                    // complete, its entry becomes 5. Chapter ids that do not parse
                                    // are skipped.
                                    for (Map<String, String> chapter : chapters) {
                                        String completed = chapter.get("u_ch_is_comp");
                                        if ("1".equalsIgnoreCase(completed)) {
                                            String className = chapter.get("u_cls_id").toLowerCase();
                                            String chapterName = chapter.get("u_ch_id");
                                            if (chapterName.toLowerCase().startsWith("ch")) {
                                                try {
                                                    int chapterNumber = Integer.parseInt(chapterName.substring(2));
                                                    if (maxChapterByClass.containsKey(className)) {
                                                        maxChapterByClass.put(className, Math.max(maxChapterByClass.get(className), chapterNumber));
                                                    } else {
                                                        maxChapterByClass.put(className, chapterNumber);
                                                    }
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }
                                }
                            }
                            // Lock states are built even when classProgress is null.
                            downloadItems = LockUtils.buildLockStates(Gdx.app, classProgress, classType);
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    for (Map.Entry<Integer, ClassTile> entry : pages.entrySet()) {
                                        // Tiles read lock states at their key plus an offset: 52
                                        // in ClassSelectScreen, 104 in ClassSelectScene, 0
                                        // otherwise. Page 0 of a ClassSelectScreen reads item 52.
                                        entry.getValue().refresh(classType, classProgress,
                                                downloadItems.get(entry.getKey() + (
                                                        LevelScene.this instanceof ClassSelectScreen ? 52
                                                        : (LevelScene.this instanceof ClassSelectScene ? 104 : 0)
                                                )));
                                        if (levelListener != null) {
                                            ClassResult.ClassInfo info = ClassCache.getInstance().getClassMap(classType).get(entry.getValue().getName());
                                            // A module is enabled only when its class info exists
                                            // and is free.
                                            levelListener.setModuleEnabled(entry.getValue().getName(),
                                                    info != null && info.isIs_free());
                                        }
                                    }
                                    handTarget = findHandTarget(156);
                                    moveHandTo(handTarget);
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Tiles by zero-based page index, filled by the page source as pages are created.
     */
    protected HashMap<Integer, ClassTile> pages = new HashMap<>();
    /**
     * Parallax layer that act scrolls at 0.6 of the page scroller's offset.
     */
    protected ScrollPane scroller;

    /**
     * Highlight that onPageChanged centres on slots[pageIndex].
     */
    protected TextureImage cursor;
    protected Array<Actor> slots = new Array<>(36);

    public ConcurrentHashMap<String, Integer> getMaxChapterByClass() {
        return maxChapterByClass;
    }

    /**
     * Keyed by lowercased class id. Values are the highest completed chapter, or MAX_VALUE for a
     * finished class. A concurrent map, since the executor writes it while the getter exposes it.
     * Entries are only added or raised, never removed.
     */
    private ConcurrentHashMap<String, Integer> maxChapterByClass = new ConcurrentHashMap<String, Integer>();

    protected String ownerUid;
    /**
     * Reused vectors that spare allocation on each touch. tmpPos is shared by showHandAt and
     * moveHandTo.
     */
    private Vector2 touchPos = new Vector2();
    private Vector2 tmpPos = new Vector2();

    @Override
    public void update(Observable observable, Object data) {
        // A beginner coupon, if one loads, is shown as a reward group that fades and scales in on
        // top. An AutoChangeObservable that is not an ObservableNotifier also falls through to the
        // else branch below.
        if (observable instanceof AutoChangeObservable && UserInfo.get() != null) {
            AdManager.getInstance().loadBeginnerReward(new AdManager.BeginnerRewardCallback() {
                @Override
                public void onLoaded(final BeginnerRewardResponse.CouponBean coupon) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (coupon != null) {
                                try {
                                    CouponRewardGroup reward = new CouponRewardGroup(coupon);
                                    reward.addAction(Actions.sequence(
                                            Actions.fadeIn(0.5f),
                                            Actions.scaleTo(1.0f, 1.0f, 0.5f)
                                    ));
                                    addActor(reward);
                                    reward.toFront();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                }
            }, UserInfo.get().getUid());
        }
        if (observable instanceof ObservableNotifier) {
            if (data != null && data instanceof String) {
                String msg = (String) data;
                // Link prefixes choose the action: "gr" clicks "GReading" with a null event, "gh"
                // runs the guide button, and "upgrade" or "sm" opens level select.
                if (msg.startsWith("elrotro://com.elrotro/link/gr")) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Actor reading = getRoot().findActor("GReading");
                            if (reading != null) {
                                for (EventListener listener : reading.getListeners()) {
                                    if (listener instanceof ClickListener) {
                                        ((ClickListener) listener).clicked(null, reading.getWidth() / 2f, reading.getHeight() / 2f);
                                    }
                                }
                            }
                        }
                    });
                } else if (msg.startsWith("elrotro://com.elrotro/link/gh")) {
                    clickGuideButton();
                } else if (msg.startsWith("elrotro://com.elrotro/link/upgrade")
                        || msg.startsWith("elrotro://com.elrotro/link/sm")) {
                    openLevelSelect();
                }
            }
        } else {
            // Database notifications are handled under the helper's class lock. Anything else goes
            // to the superclass.
            synchronized (SqljetDatabaseOpenHelper.class) {
                if (observable != null && observable instanceof SqljetDatabaseOpenHelper) {
                    if ("update_class".equals(data)) {
                        // On iOS, "update_class" only clears started and does not refresh; other
                        // platforms refresh progress.
                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                            if (started) {
                                started = false;
                            }
                        } else {
                            refreshClassProgress();
                        }
                    }

                    if (observable instanceof SqljetDatabaseOpenHelper && "login".equals(data)) {
                        ClassCache.getInstance().loadClasses(classType, refreshTask);
                    }

                    if (observable instanceof SqljetDatabaseOpenHelper && "level".equals(data)) {
                        // A "level" notice for a different recorded owner, compared
                        // case-insensitively, triggers updateProgress and returns early.
                        if (ownerUid != null && ownerUid.length() != 0 && UserInfo.get() != null && !ownerUid.equalsIgnoreCase(UserInfo.get().getUid())) {
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress();
                                }
                            });
                            return;
                        }
                    }
                } else {
                    super.update(observable, data);
                }
            }
        }

    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        // MA and LO scenes record the owner once. With no user it stays empty, so a later call
        // tries again.
        if (classType == ClassType.MA || classType == ClassType.LO) {
            if (ownerUid == null || ownerUid.length() == 0) {
                ownerUid = UserInfo.get() == null ? "" : UserInfo.get().getUid();
            }
        }
    }

    /**
     * Takes a star sprite from the lazily built pool, starts it at the given stage point and draws
     * it above everything else. Failures are only printed.
     */
    private void spawnStar(float x, float y) {
        try {
            if (starPool == null) {
                starPool =  new SpritePool(16, 40, "main/imgs/star.plist", (Texture) AssetLoader.getInstance().get("main/imgs/star.png"));
            }
            BaseSprite sprite = (BaseSprite) starPool.obtain();
            sprite.setPlaying(true);
            sprite.setPosition(x, y);
            addActor(sprite);
            sprite.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        try {
            // Reads Gdx.input's current coordinates, for the first pointer, not the parameters.
            // Errors are swallowed so the event still reaches super.
            touchPos.set(Gdx.input.getX(), Gdx.input.getY());
            touchPos = screenToStageCoordinates(touchPos);
            spawnStar(touchPos.x, touchPos.y);
        } catch (Exception e) {
            // ignored
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        try {
            // Drags spawn a star on every event, as touchDown does.
            touchPos.set(Gdx.input.getX(), Gdx.input.getY());
            touchPos = screenToStageCoordinates(touchPos);
            spawnStar(touchPos.x, touchPos.y);
        } catch (Exception e) {
            // ignored
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    /**
     * Set after moveHandTo's first page jump, so later target moves do not turn the page.
     */
    private boolean tutorialShown;

    /**
     * Guide voice clip, created at most once by moveHandTo.
     */
    private Music voiceMusic;

    /**
     * Static, so every instance shares the font the latest constructor made.
     */
    protected static NativeFont font;

    /**
     * Font disposal errors are ignored, and the field is nulled so repeat calls do nothing.
     */
    public static void disposeFont() {
        if (font != null) {
            try {
                font.dispose();
            } catch (Exception e) {
               // no op
            }
            font = null;
        }
    }
}

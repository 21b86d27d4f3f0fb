package com.elrotro.mgarden.book.view;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.NoticeHub;
import com.elrotro.mgarden.utils.ad.UserInfoEvents;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.GuideActor;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LogoutObservable;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ClassPage extends BaseStage implements Observer {
    private static long hourMillis = 1000 * 60 * 60;
    /**
     * Gap between automatic reloads, 900,000 ms. startLoading sets nextRefreshTime this far ahead,
     * and enableAllTouch reloads once that time has passed.
     */
    private static long refreshIntervalMillis = 1000 * 60 * 15; // 15 minutes
    /**
     * Used by computeProgressValue to turn end-of-day instants into whole day counts; 86,400,000
     * still fits in the int multiplication before it is widened to long.
     */
    private static long dayMillis = 1000 * 60 * 60 * 24; // 24 hours
    /**
     * Set from outside to force the next enableAllTouch to reload even before nextRefreshTime;
     * enableAllTouch clears it before calling startLoading.
     */
    public static boolean reloadPending;
    /**
     * Default halo positions per class type, chosen in showGuideHalo (the default x is 109 on iOS
     * and 110 elsewhere). showGuideHalo holds one of these objects in a local and writes x and y
     * into it when it finds the target actor, so the static vector itself changes and the new
     * value carries over to later pages that use it.
     */
    static Vector2 pinyinHaloPos = new Vector2(200.0F, 218.0F);
    static Vector2 enHaloPos = new Vector2(110.0F, 310.0F);
    static Vector2 defaultHaloPos = new Vector2(Gdx.app.getType() == Application.ApplicationType.iOS ? 109.0F : 110.0F, 310.0F);
    static Vector2 logicHaloPos = new Vector2(219.0F, 95.0F);
    static Vector2 mathHaloPos = new Vector2(186.0F, 528.0F);

    /**
     * Class entry loaders fed by refreshClassProgress and scanned by highlightLatestUnlock;
     * dispose clears the array.
     */
    protected SnapshotArray<DataLoader> childItems = new SnapshotArray<>();
    protected Group contentGroup;
    public ClassCache.ClassType classType;

    /**
     * Listens on NoticeHub for navigation URLs while the page is entered (added in onEnter,
     * removed in dispose). The work is posted to the render thread and then wrapped in a run
     * action on a new actor, so it runs during the next stage act rather than inside the notify
     * call.
     */
    private Observer navObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Actor actor = new Actor();
                    addActor(actor);
                    actor.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && data instanceof String) {
                                // A URL ending in page=notjump is the notice this observer itself
                                // broadcasts below; returning here keeps that broadcast from being
                                // handled again and looping.
                                if (((String) data).endsWith("page=notjump")) {
                                    return;
                                }
                                // When isJumpAllowed agrees, the page is left through the normal
                                // back path; otherwise a notjump URL is announced so other
                                // listeners know this page stays. Example: on the MA page a URL
                                // ending in page=sx gives false, so only the notjump notice goes
                                // out.
                                if (isJumpAllowed(classType, (String) data)) {
                                    handleBackPress();
                                } else if (!((String) data).endsWith("page=notjump")) {
                                    NoticeHub.instance.notifyObservers("elrotro://path?page=notjump");
                                }
                            }
                        }
                    }));
                }
            });

        }
    };
    /**
     * Callback handed to the ClassCache loaders in startLoading; once the class lists are loaded
     * it recomputes progress and refreshes the children.
     */
    protected Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshClassProgress();
        }
    };
    protected TextureAtlas atlas;
    protected HashMap<String, ClassResult.VideoInfo> videoInfos;
    protected ClassResult.CommonInfo commonInfo;
    /**
     * Latest progress map from the platform, keyed by list name, of which cls is read; it is
     * written on the executor thread and read on the render thread.
     */
    protected Map<String, List<Map<String, String>>> classProgress;
    protected Array<LockUtils.LockState> downloadItems;
    /**
     * Created by buildSideMenu; updateProgress and moveHandTo scroll it, so they need
     * buildSideMenu to have run.
     */
    protected CharScrollPane scrollPane;
    /**
     * Most recent guide halo; isHaloShowing checks whether it is still on stage, and the guide
     * methods return while it is.
     */
    protected GuideActor halo;
    protected com.elrotro.mgarden.dialog.LevelSelectDialog sideDialog;
    protected PausableActor introVideo;
    protected boolean isDisposed;
    public boolean fromHome; // opened straight from the home stage
    /**
     * When true, dispose leaves the four hint voice clips loaded.
     */
    protected boolean skipHints = false;
    /**
     * False until the first startLoading; showReceiveCourseDialog clears it again so the next
     * enableAllTouch reloads.
     */
    protected boolean started;
    /**
     * Makes enableAllTouch call updateProgress only on the first entry.
     */
    protected boolean homeInitialized;
    protected TintOnTouchImage introButton;
    /**
     * Starts at construction time, so the first enableAllTouch always counts as due; startLoading
     * pushes it fifteen minutes ahead.
     */
    private long nextRefreshTime = System.currentTimeMillis();
    private UpdateDialog downloadDialog;
    /**
     * Time of the previous back press outside the main app, used for the 2.5-second double-press
     * exit.
     */
    private long lastBackTime;
    /**
     * Set the first time moveHandTo runs with a scroll pane, so the automatic scroll toward the
     * hand happens at most once per page.
     */
    private boolean downloadPromptShown;
    /**
     * Coupon countdown state. couponEndTime comes from the user preference CouponTime and is
     * treated as an epoch time in milliseconds; the per-second action in buildTopNavBar writes the
     * other three fields and the countdown text.
     */
    private long couponEndTime;
    private long couponHours;
    private long couponMinutes;
    private long couponSeconds;
    private String couponCountdownText;
    private Group topNavGroup;
    /**
     * Voice clip started by moveHandTo. onVisible pauses it, back handling stops it and dispose
     * releases it.
     */
    private Music handVoice;

    /**
     * Set when the intro video starts playing; trackIntroExit derives the stay time from it.
     */
    private long introStartTime = 0L;

    /**
     * Records the class type, marks the three guide flags as shown in settings preferences, and
     * preloads the lock, space and payment voice clips and the mascot animation for the type. It
     * also registers with AutoChangeObservable and LogoutObservable; dispose removes both
     * registrations.
     */
    public ClassPage(ClassCache.ClassType clz) {
        super();

        classType = clz;
        Preferences pref = PreferenceStore.getSettingsPreferences();
        pref.putBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, true);
        pref.putBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN, true);
        pref.putBoolean(PreferenceStore.BACK_GUIDE_SHOWN, true);
        pref.flush();
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN)) {
            AssetLoader.getInstance().preload("music/voice/lvo_guide_class.mp3");
        }
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN)) {
            AssetLoader.getInstance().preload("music/voice/svo_switch_rz.mp3");

        }
        if (!PreferenceStore.getSettingsPreferences().getBoolean(PreferenceStore.BACK_GUIDE_SHOWN)) {
            AssetLoader.getInstance().preload("music/voice/lvo_guide_back.mp3");
        }
        AssetLoader.getInstance().preload("music/voice/svo_lock_4.mp3");
        AssetLoader.getInstance().preload("music/voice/svo_lock.mp3");
        AssetLoader.getInstance().preload("music/voice/svo_space_lack.mp3");
        AssetLoader.getInstance().preload("music/voice/svo_unpay.mp3");
        // Mascot animation by type: MA, EN, NE and EE use hu.json, LO uses mao.json, RZ, FZ and LZ
        // use gou.json, and every other type falls back to tu.json.
        AssetLoader.getInstance().preload(classType == ClassCache.ClassType.MA
                ? "classes/common/anims/hu.json" : classType == ClassCache.ClassType.LO
                ? "classes/common/anims/mao.json" : (classType == ClassCache.ClassType.RZ || classType == ClassCache.ClassType.FZ || classType == ClassCache.ClassType.LZ)
                ? "classes/common/anims/gou.json"
                : (classType == ClassCache.ClassType.EN || classType == ClassCache.ClassType.NE || classType == ClassCache.ClassType.EE)
                ? "classes/common/anims/hu.json"
                : "classes/common/anims/tu.json");
        AutoChangeObservable.getInstance().addObserver(this);


        LogoutObservable.getInstance().addObserver(this);
    }

    public SnapshotArray<DataLoader> getChildItems() {
        return childItems;
    }

    /**
     * A halo counts as showing only while it is attached to a stage; the field is not cleared when
     * the halo leaves, so the stage check is what decides. Back handling and the guide methods use
     * this so that halos do not stack.
     */
    protected boolean isHaloShowing() {
        return (halo != null && halo.getStage() != null);
    }

    /**
     * Besides the base refresh, stamps CourseItem.lastTapTime and re-arms the reload countdown
     * with the seconds left until nextRefreshTime. If fewer than 30 remain, or the time has
     * already passed and the value is negative, scheduleCountdown reloads at once.
     */
    @Override
    public void refreshDownloadDialog() {
        super.refreshDownloadDialog();
        CourseItem.lastTapTime = System.currentTimeMillis();
        scheduleCountdown((int) ((nextRefreshTime - System.currentTimeMillis()) / 1000));
    }

    /**
     * Clears the pending reload countdown and pauses the hand voice. The countdown comes back only
     * through a later scheduleCountdown call, such as from refreshDownloadDialog or startLoading.
     */
    @Override
    public void onVisible() {
        super.onVisible();

        Actor addLoader = getRoot().findActor("CountdownActor");
        if (addLoader != null) addLoader.clearActions();
        if (handVoice != null) handVoice.pause();
    }

    /**
     * Reloads now when fewer than 30 seconds remain. Otherwise it keeps a single helper actor
     * named CountdownActor whose delay action calls startLoading; because the actor is reused and
     * its actions cleared, rescheduling replaces the old timer rather than adding a second one.
     * Example: 900 seconds from startLoading gives a 900-second delay, while 12 seconds gives an
     * immediate startLoading.
     */
    private void scheduleCountdown(int seconds) {
        if (seconds < 30) {
            startLoading();
        } else {
            Actor addLoader = getRoot().findActor("CountdownActor");
            if (addLoader == null) {
                addLoader = new Actor();
                addLoader.setName("CountdownActor");
                addActor(addLoader);
            } else {
                addLoader.clearActions();
            }

            addLoader.addAction(Actions.delay(seconds, Actions.run(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            })));
        }
    }

    /**
     * Only lesson and lessonUnity types have progress. The fetch runs on ClassCache.executor and
     * the result is applied on the render thread, because the children are scene actors. Without a
     * user or platform the fetch is skipped and the children get the previous classProgress, which
     * is null on the first run. synchronized covers only handing the job to the executor, not the
     * background work.
     */
    protected synchronized void refreshClassProgress() {
        try {
            if (classType.lessonType == ClassCache.LessonType.lesson || classType.lessonType == ClassCache.LessonType.lessonUnity) {
                (ClassCache.executor).execute(new Runnable() {
                    @Override
                    public void run() {
                        if (UserInfo.get() != null && Platform.get() != null) {
                            classProgress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid()
                            );
                            // The hook runs on the executor thread, not the render thread, so
                            // overrides must not touch actors directly.
                            onProgressLoaded(classProgress);
                        }
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // The progress value is computed once and shared by all children;
                                // the newest unlocked entry then gets the hand.
                                int progressValue = computeProgressValue(classProgress, classType);
                                for (DataLoader loader : childItems) {
                                    loader.load(classType, classProgress, progressValue);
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
     * Returns the highest class index the user has completed for a type; the children use it to
     * decide what is unlocked. It starts from a floor set by the chosen level for LO and MA,
     * raises it with completed class ids from the cls list, then applies overrides: a fixed result
     * for one uid, 10000 for PZ, and a day count for RD, ED and YB. The LO and MA branches read
     * the uid directly, so a logged-in user is expected for those types.
     */
    public synchronized int computeProgressValue(Map<String, List<Map<String, String>>> clsAndChProgress, ClassCache.ClassType clz) {
        int progressValue = 0;
        // LO level floor: FLAG_BIT_1 gives 12 and FLAG_BIT_2 gives 24, one below the first class
        // of that level (013 and 025 in showGuideHalo), so every class before the chosen level
        // counts as done.
        if (clz == ClassCache.ClassType.LO) {
            if (PreferenceStore.FLAG_BIT_1 == PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + clz.name() + UserInfo.get().getUid(), PreferenceStore.CODE_1)) {
                progressValue = 12;
            } else if (PreferenceStore.FLAG_BIT_2 == PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + clz.name() + UserInfo.get().getUid(), PreferenceStore.CODE_1)) {
                progressValue = 24;
            }

        } else if (clz == ClassCache.ClassType.MA) {
            // MA floors follow the same rule: CODE_12 to CODE_18 give 5, 10, 15, 19, 23, 28 and
            // 32, matching the level starts 006, 011, 016, 020, 024, 029 and 033 used in
            // showGuideHalo. CODE_11 and any other value keep 0.
            int l = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + clz.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11);
            if (l == PreferenceStore.CODE_12) {
                progressValue = 5;
            } else if (l == PreferenceStore.CODE_13) {
                progressValue = 10;
            } else if (l == PreferenceStore.CODE_14) {
                progressValue = 15;
            } else if (l == PreferenceStore.CODE_15) {
                progressValue = 19;
            } else if (l == PreferenceStore.CODE_16) {
                progressValue = 23;
            } else if (l == PreferenceStore.CODE_17) {
                progressValue = 28;
            } else if (l == PreferenceStore.CODE_18) {
                progressValue = 32;
            }
        }
        if (clsAndChProgress != null) {

            // Each entry of the cls list is one class record keyed by u_cls_id and u_cls_is_comp;
            // records with no id or an id starting with S01SO are passed over.
            List<Map<String, String>> completesAndBeforeCompletes = clsAndChProgress.get("cls");

            if (completesAndBeforeCompletes != null) {
                for (Map<String, String> map : completesAndBeforeCompletes) {
                    String clazzId = map.get("u_cls_id");
                    if (clazzId == null || clazzId.toUpperCase().startsWith("S01SO")){
                        continue;
                    }
                    // PINYIN ids are matched by the NP marker, other types by their own name
                    // anywhere in the upper-cased id, and only records whose u_cls_is_comp is 1
                    // count.
                    if (((clz == ClassCache.ClassType.PINYIN
                            && clazzId.toUpperCase().contains("NP"))
                            || (clz != ClassCache.ClassType.PINYIN && clazzId.toUpperCase().contains(clz.name().toUpperCase())))
                            && "1".equalsIgnoreCase(map.get("u_cls_is_comp"))) {
                        try {
                            // The level is the number in the last three characters of the id.
                            // Example: a matching completed id ending in 012 raises a value of 5
                            // to 12; an id whose tail is not numeric is logged and skipped.
                            int level = Integer.parseInt(clazzId.substring(clazzId.length() - 3));
                            progressValue = (level > progressValue) ? level : progressValue;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        // For this one uid the value is forced to 0 or 36 depending on AppSettings.getReady,
        // replacing everything computed above.
        if (UserInfo.get() != null && UserInfo.get().getUid() != null && UserInfo.get().getUid().equals("100000018")) {
            progressValue = AppSettings.getInstance().getReady() ? 0 : 36;
        }
        // PZ always gets 10000. RD, ED and YB ignore class records and use the number of days
        // since the first study time stored under FirstStudyTime#type#uid, which stays 0 when no
        // time is stored.
        if (clz == ClassCache.ClassType.PZ) {
            progressValue = 10000;
        } else if (clz == ClassCache.ClassType.RD || clz == ClassCache.ClassType.ED || clz == ClassCache.ClassType.YB) {
            progressValue = 0;
            if (UserInfo.get() != null) {
                String tag = "FirstStudyTime#" + clz.name() + "#" + UserInfo.get().getUid();
                if (PreferenceStore.getSettingsPreferences().contains(tag)) {
                    // days between the first study day and today, both taken at the end of the day in GMT+8
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    long timesInDay = (long) c.getTimeInMillis();
                    Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                    long times = PreferenceStore.getSettingsPreferences().getLong(tag, c.getTimeInMillis());
                    c2.setTimeInMillis(times);
                    c2.set(Calendar.HOUR_OF_DAY, 23);
                    c2.set(Calendar.MINUTE, 59);
                    c2.set(Calendar.SECOND, 59);
                    c2.set(Calendar.MILLISECOND, 999);
                    long difference = (long) c2.getTimeInMillis();
                    // Both instants are pinned to 23:59:59.999 in the same fixed GMT+8 zone, so
                    // they are a whole number of days apart and the floor divisions subtract
                    // cleanly. Example: a first study time two calendar days before today yields
                    // 2; a stored time in the future gives a negative difference that Math.max
                    // turns into 0.
                    progressValue = Math.max((int) (timesInDay / dayMillis) - (int) (difference / dayMillis), 0);
                }

            }
        }
        return progressValue;
    }

    /**
     * Among children in one of the three bought-and-unlocked states, picks the one whose key has
     * the largest number after its fifth character and points the hand at it. Example: keys
     * l00ma012 and l00ma013 parse to 12 and 13, so the 013 child wins. The first match is taken
     * without parsing; after that, a child whose key does not parse is skipped. Nothing happens if
     * no child qualifies or the winner is not an Actor.
     */
    private void highlightLatestUnlock() {
        DataLoader latestLoader = null;
        for (DataLoader child : childItems) {
            ClassEntryButton.ClassButtonState state = child.getResult();
            if (state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST
                    || state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST
                    || state == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK) {
                if (latestLoader != null) {
                    try {
                        int childId = Integer.parseInt(child.getKey().substring(5));
                        int latestId = Integer.parseInt(latestLoader.getKey().substring(5));
                        if (childId <= latestId) {
                            continue;
                        }
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
                latestLoader = child;
            }
        }
        if (latestLoader != null && latestLoader instanceof Actor) {
            moveHandTo((Actor) latestLoader);
        }
    }

    /**
     * Checks the common runtime for one representative class of this page's type: index 53 on
     * ClassSelectScreen, 105 on ClassSelectScene and 1 elsewhere, e.g. l00ma001. Through
     * isClassInfoReady it may open the download prompt.
     */
    public boolean isCurrentClassReady() {
        if (this instanceof com.elrotro.mgarden.option.ClassSelectScreen) {
            return isClassInfoReady(ClassCache.getInstance()
                    .getClassMap(classType).get(currentActorName(53)));
        } else if (this instanceof com.elrotro.mgarden.classes.select.ClassSelectScene) {
            ClassResult.ClassInfo info = ClassCache.getInstance()
                    .getClassMap(classType).get(currentActorName(105));
            return isClassInfoReady(info);
        } else {
            ClassResult.ClassInfo info = ClassCache.getInstance()
                    .getClassMap(classType).get(currentActorName(1));
            return isClassInfoReady(info);
        }
    }

    /**
     * Same check for the first class of another type, with the name built by actorName.
     */
    public boolean isClassReady(ClassCache.ClassType clz) {
        ClassResult.ClassInfo info = ClassCache.getInstance()
                .getClassMap(clz).get(actorName(clz, 1));
        return isClassInfoReady(info);
    }

    /**
     * Decides whether the shared runtime that the class needs is installed. Runtime version 2
     * selects the Unity common package and any other version the libgdx one; the choice is stored
     * in commonInfo, which the download dialog later uses. With no common info known it reports
     * ready. Otherwise it needs the local common.dll (for U3D) or common.dex and no pending zip or
     * dex update; failing that it shows the download prompt and returns false.
     */
    public boolean isClassInfoReady(ClassResult.ClassInfo info) {
        if (2 == ClassCache.getRuntimeVersion(info)) {
            commonInfo = ClassCache.getInstance().getUnityCommon();
        } else {
            commonInfo = ClassCache.getInstance().getLibgdxCommon();
        }
        if (commonInfo == null) {
            return true;
        }
        boolean commonReady = true;
        File commonLocal = "U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType()) ? new File
                (Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "unity" + File
                        .separator + "common" + File
                        .separator + "common.dll") : new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator +
                "common" + File.separator + "common.dex");
        if (!commonLocal.exists() || commonInfo.getZip_update() == 1 || commonInfo.getDex_update() == 1) {
            commonReady = false;
        }
        if (!commonReady) {
            showDownloadPrompt();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same selection and file test as isClassInfoReady but without any prompt: returns the common
     * info that still has to be fetched, or null when it is already in place or none is known.
     */
    public ClassResult.CommonInfo getMissingCommonInfo(ClassResult.ClassInfo info) {
        if (2 == ClassCache.getRuntimeVersion(info)) {
            commonInfo = ClassCache.getInstance().getUnityCommon();
        } else {
            commonInfo = ClassCache.getInstance().getLibgdxCommon();
        }
        if (commonInfo == null) {
            return commonInfo;
        }
        File commonLocal = "U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType()) ? new File
                (Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "unity" + File
                        .separator + "common" + File
                        .separator + "common.dll") : new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator +
                "common" + File.separator + "common.dex");
        if (!commonLocal.exists() || commonInfo.getZip_update() == 1 || commonInfo.getDex_update() == 1) {
            return commonInfo;
        } else {
            return null;
        }
    }

    /**
     * Chooses one of three prompts, each shown at most once at a time by name lookup or stage
     * check. Free space below 512 as reported by getTCardSpaceViaM shows a notice whose button
     * does nothing more. Off Wi-Fi with the data-usage reminder enabled, a popup named WIFI asks
     * first and opens or raises the UpdateDialog on confirm. Otherwise the UpdateDialog opens at
     * once, or is brought to the front if it is already on stage.
     */
    private void showDownloadPrompt() {
        if (Platform.get().getAppManager().getTCardSpaceViaM() < 512) {
            if (getRoot().findActor("CouponResultGroup") == null) {
                new com.elrotro.mgarden.dialog.CouponResultGroup(this, "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            return;
        } else if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
            if (getRoot().findActor("WIFI") == null) {
                final com.elrotro.mgarden.by.video.TipsPopup wifiPopup = new com.elrotro.mgarden.by.video.TipsPopup();
                wifiPopup.setName("WIFI");
                wifiPopup.setMessage("当前Wifi不可用，继续下载将消耗流量").show(ClassPage.this, new Runnable() {
                    @Override
                    public void run() {
                        wifiPopup.remove();
                        if (downloadDialog == null || downloadDialog.getStage() == null) {
                            downloadDialog = new UpdateDialog(ClassPage.this, commonInfo);
                        } else {
                            downloadDialog.toFront();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        wifiPopup.remove();
                    }
                });
            } else {
                getRoot().findActor("WIFI").toFront();
            }
        } else {
            if (downloadDialog == null || downloadDialog.getStage() == null) {
                downloadDialog = new UpdateDialog(ClassPage.this, commonInfo);
            } else {
                downloadDialog.toFront();
            }
        }
    }

    /**
     * Entry point that subclasses call to add the top bar.
     */
    protected void setupTopBar() {
        buildTopNavBar();
    }


    /**
     * First-run guide that puts a halo over the first chapter; on tap it saves CLASS_GUIDE_SHOWN
     * and forwards the tap to that chapter. It is skipped for RD and ED, for non-lesson types,
     * while another halo is showing, and once the flag is set. The halo covers a 358-unit box; its
     * position starts from the static default for the type and is recalculated from the target
     * actor when one is found.
     */
    protected void showGuideHalo() {
        if (ClassCache.ClassType.RD == classType || ClassCache.ClassType.ED == classType) {
            return;
        }
        final Preferences pref = PreferenceStore.getSettingsPreferences();
        if (isHaloShowing() || (classType.lessonType != ClassCache.LessonType.lesson && classType.lessonType != ClassCache.LessonType.lessonUnity)) {
            return;
        }
        if (!pref.getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, false)) {
            Vector2 pos = defaultHaloPos;
            if (classType == ClassCache.ClassType.EN) {
                pos = enHaloPos;
            } else if (classType == ClassCache.ClassType.MA) {
                pos = mathHaloPos;
            } else if (classType == ClassCache.ClassType.LO) {
                pos = logicHaloPos;
            } else if (classType == ClassCache.ClassType.PINYIN) {
                pos = pinyinHaloPos;
            }
            // The listed types (on non-iOS, plus HW on every platform) re-centre the halo on their
            // first chapter actor. PH, MZ, XZ and HH find it directly by name; the others look up
            // ch1, or 0 for PINYIN, inside the l00...001 group, which must exist.
            if (Gdx.app.getType() != Application.ApplicationType.iOS && (
                    classType == ClassCache.ClassType.RZ || classType == ClassCache.ClassType.EN || classType == ClassCache.ClassType.EE || classType == ClassCache.ClassType.XZ || classType == ClassCache.ClassType.NE || classType == ClassCache.ClassType.LZ || classType == ClassCache.ClassType.HH || classType == ClassCache.ClassType.PINYIN || classType == ClassCache.ClassType.PH || classType == ClassCache.ClassType.MZ) || classType == ClassCache.ClassType.HW) {
                Actor c = null;
                if (classType == ClassCache.ClassType.PH || classType == ClassCache.ClassType.MZ || classType == ClassCache.ClassType.XZ || classType == ClassCache.ClassType.HH) {
                    c = getRoot().findActor("l00" + classType.name().toLowerCase() + "001");
                } else {
                    Group clzRoot = getRoot().findActor("l00" + (classType == ClassCache.ClassType.PINYIN ? "np" : classType.name().toLowerCase()) + "001");
                    c = clzRoot.findActor(classType == ClassCache.ClassType.PINYIN ? "0" : "ch1");
                }
                if (c != null) {
                    // Converts the actor's bottom-left corner to a top-origin y, centres the
                    // 358-unit halo on the actor and rounds both coordinates down to even.
                    // Example: an actor at x 500 with width 200 gives 500 - 79 = 421, rounded down
                    // to 420.
                    Vector2 loc = c.localToParentCoordinates(new Vector2(0, 0));
                    loc.y = getHeight() - (loc.y + c.getHeight());
                    pos.x = (int) (loc.x - (358f - c.getWidth()) / 2);
                    pos.y = (int) (loc.y - (358f - c.getHeight()) / 2);
                    if ((int) pos.x % 2 != 0) {
                        pos.x = (int) pos.x - 1;
                    }
                    if ((int) pos.y % 2 != 0) {
                        pos.y = (int) pos.y - 1;
                    }
                }
            }
            // MA and LO point at the first class of the level chosen in settings, using the same
            // level-to-index mapping as computeProgressValue; for example MA level CODE_13 targets
            // l00ma011 and LO FLAG_BIT_1 targets l00lo013. The level group must be on stage.
            if (classType == ClassCache.ClassType.MA || classType == ClassCache.ClassType.LO) {
                if (classType == ClassCache.ClassType.MA) {
                    int l = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + (UserInfo.get() != null ? UserInfo.get().getUid() : ""), PreferenceStore.CODE_11);

                    Group clzRoot = getRoot().findActor("l00" + classType.name().toLowerCase() + (PreferenceStore.CODE_11 == l ? "001" : (PreferenceStore.CODE_12 == l ? "006" : PreferenceStore.CODE_13 == l ? "011" : PreferenceStore.CODE_14 == l ? "016" : PreferenceStore.CODE_15 == l ? "020" : PreferenceStore.CODE_16 == l ? "024" : PreferenceStore.CODE_17 == l ? "029" : "033")));
                    Actor c = clzRoot.findActor("ch1");
                    if (c != null) {
                        Vector2 loc = c.localToParentCoordinates(new Vector2(0, 0));
                        loc.y = getHeight() - (loc.y + c.getHeight());
                        pos.x = (int) (loc.x - (358f - c.getWidth()) / 2);
                        pos.y = (int) (loc.y - (358f - c.getHeight()) / 2);
                        if ((int) pos.x % 2 != 0) {
                            pos.x = (int) pos.x - 1;
                        }
                        if ((int) pos.y % 2 != 0) {
                            pos.y = (int) pos.y - 1;
                        }
                    }
                } else {
                    int l = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + (UserInfo.get() != null ? UserInfo.get().getUid() : ""), PreferenceStore.CODE_1);
                    Group clzRoot = getRoot().findActor("l00" + classType.name().toLowerCase() + (PreferenceStore.CODE_1 == l ? "001" : (PreferenceStore.FLAG_BIT_1 == l ? "013" : "025")));
                    Actor c = clzRoot.findActor("ch1");
                    if (c != null) {
                        Vector2 loc = c.localToParentCoordinates(new Vector2(0, 0));
                        loc.y = getHeight() - (loc.y + c.getHeight());
                        pos.x = (int) (loc.x - (358f - c.getWidth()) / 2);
                        pos.y = (int) (loc.y - (358f - c.getHeight()) / 2);
                        if ((int) pos.x % 2 != 0) {
                            pos.x = (int) pos.x - 1;
                        }
                        if ((int) pos.y % 2 != 0) {
                            pos.y = (int) pos.y - 1;
                        }
                    }
                }
            }
            addActor(halo = new GuideActor(pos, (Texture) assets.load("main/imgs2/halo_small.png"), GuideActor.GuideType
                    .CLASS, null, true));
            // The tap is passed on by setting the chapter as listener actor and calling tap on
            // each of its ActorGestureListeners, so the chapter opens as if it had been touched.
            // Which chapter depends on the concrete page type, and in the default case on the MA
            // or LO level.
            halo.setListener(new GuideActor.GuideListener() {
                @Override
                public void onClick(InputEvent event, float x, float y) {
                    pref.putBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, true);
                    pref.flush();
                    if (classType == ClassCache.ClassType.PINYIN) {
                        Group clzRoot = getRoot().findActor("l00np001");
                        if (clzRoot != null) {
                            // 1st chapter
                            Actor c = clzRoot.findActor("0");
                            if (c != null) {
                                for (EventListener listener : c.getListeners()) {
                                    if (listener instanceof ActorGestureListener) {
                                        event.setListenerActor(c);
                                        ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                    }
                                }
                            }
                        }
                    } else {
                        if (ClassPage.this instanceof com.elrotro.mgarden.english.EnglishScene) {
                            Group clzRoot = getRoot().findActor("l00ne001");
                            if (clzRoot != null) {
                                // 1st chapter
                                Actor c = clzRoot.findActor("ch1");
                                if (c != null) {
                                    for (EventListener listener : c.getListeners()) {
                                        if (listener instanceof ActorGestureListener) {
                                            event.setListenerActor(c);
                                            ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                        }
                                    }
                                }
                            }
                        } else if (ClassPage.this instanceof com.elrotro.mgarden.option.ClassSelectScreen) {
                            Group clzRoot = getRoot().findActor("l00mz001");
                            if (clzRoot != null) {
                                // 1st chapter
                                Actor c = clzRoot.findActor("ch1");
                                if (c != null) {
                                    for (EventListener listener : c.getListeners()) {
                                        if (listener instanceof ActorGestureListener) {
                                            event.setListenerActor(c);
                                            ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                        }
                                    }
                                }
                            }

                        } else if (ClassPage.this instanceof com.elrotro.mgarden.phonics.PhonicsScene) {
                            Actor c = getRoot().findActor("l00ph001");
                            if (c != null) {
                                for (EventListener listener : c.getListeners()) {
                                    if (listener instanceof ActorGestureListener) {
                                        event.setListenerActor(c);
                                        ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                    }
                                }
                            }
                        } else if (ClassPage.this instanceof com.elrotro.mgarden.animation.MedalScreen) {
                            Actor c = getRoot().findActor("l00xz001");
                            if (c != null) {
                                for (EventListener listener : c.getListeners()) {
                                    if (listener instanceof ActorGestureListener) {
                                        event.setListenerActor(c);
                                        ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                    }
                                }
                            }
                        } else if (ClassPage.this instanceof com.elrotro.mgarden.classes.item2.PaintingSelectScreen) {
                            Actor c = getRoot().findActor("l00hh001");
                            if (c != null) {
                                for (EventListener listener : c.getListeners()) {
                                    if (listener instanceof ActorGestureListener) {
                                        event.setListenerActor(c);
                                        ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                    }
                                }
                            }
                        } else if (ClassPage.this instanceof com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen) {
                            Group clzRoot = getRoot().findActor("l00lz001");
                            if (clzRoot != null) {
                                // 1st chapter
                                Actor c = clzRoot.findActor("ch1");
                                if (c != null) {
                                    for (EventListener listener : c.getListeners()) {
                                        if (listener instanceof ActorGestureListener) {
                                            event.setListenerActor(c);
                                            ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                        }
                                    }
                                }
                            }

                        } else if (ClassPage.this instanceof com.elrotro.mgarden.calligraphy.level.CalligraphyLevelScreen) {
                            Group clzRoot = getRoot().findActor("l00hw001");
                            if (clzRoot != null) {
                                // 1st chapter
                                Actor c = clzRoot.findActor("ch1");
                                if (c != null) {
                                    for (EventListener listener : c.getListeners()) {
                                        if (listener instanceof ActorGestureListener) {
                                            event.setListenerActor(c);
                                            ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (ClassCache.ClassType.LO == classType) {
                                int l = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + (UserInfo.get() != null ? UserInfo.get().getUid() : ""), PreferenceStore.CODE_1);
                                Group clzRoot = getRoot().findActor("l00" + classType.name().toLowerCase() + (PreferenceStore.CODE_1 == l ? "001" : (PreferenceStore.FLAG_BIT_1 == l ? "013" : "025")));
                                Actor c = clzRoot.findActor("ch1");
                                if (c != null) {
                                    for (EventListener listener : c.getListeners()) {
                                        if (listener instanceof ActorGestureListener) {
                                            event.setListenerActor(c);
                                            ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                        }
                                    }
                                }
                            } else if (ClassCache.ClassType.MA == classType) {
                                int l = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + (UserInfo.get() != null ? UserInfo.get().getUid() : ""), PreferenceStore.CODE_11);
                                Group clzRoot = getRoot().findActor("l00" + classType.name().toLowerCase() + (PreferenceStore.CODE_11 == l ? "001" : (PreferenceStore.CODE_12 == l ? "006" : PreferenceStore.CODE_13 == l ? "011" : PreferenceStore.CODE_14 == l ? "016" : PreferenceStore.CODE_15 == l ? "020" : PreferenceStore.CODE_16 == l ? "024" : PreferenceStore.CODE_17 == l ? "029" : "033")));
                                Actor c = clzRoot.findActor("ch1");
                                if (c != null) {
                                    for (EventListener listener : c.getListeners()) {
                                        if (listener instanceof ActorGestureListener) {
                                            event.setListenerActor(c);
                                            ((ActorGestureListener) listener).tap(event, x, y, 0, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Returns the examine-mode flag; moveHandTo skips its one-time automatic scroll when this is
     * true.
     */
    protected boolean isPaidUser() {
        return AppSettings.getInstance().isExamineMode();
    }

    /**
     * Builds the top-right button row (store, optional activity button, settings), a level switch
     * at the bottom left for LO and MA, a coupon countdown badge, and for LZ an extra row of
     * picture-book, dictionary and detail buttons. Positions depend on the concrete page type, and
     * sizes are normalised by scaling the whole row to a fixed height.
     */
    private void buildTopNavBar() {
        // MathStage pages use a plain Group; all other pages use a HorizontalGroup with spacing.
        final boolean isShort = this instanceof com.elrotro.mgarden.levelscene.MathStage || this instanceof com.elrotro.mgarden.math.of.MathStage;
        // top bar
        if (isShort) {
            topNavGroup = new Group();
        } else {
            topNavGroup = new HorizontalGroup();
        }

        final TextureImage act, store, settings;
        act = new TintOnTouchImage("main/imgs2/ic_act.png");
        store = new TintOnTouchImage("main/imgs2/ic_store.png", Texture.TextureFilter.Linear);
        settings = new TintOnTouchImage("main/imgs2/ic_set.png");

        // The parent center opens only after runAfterParentCheck passes, and only when the shared
        // loading view has no pending next stage, so a second tap during a transition does
        // nothing.
        settings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trackModuleClick("TopNaviBar", "ParentCenter");
                runAfterParentCheck(new Runnable() {
                    @Override
                    public void run() {
                        if (!LoginGame.getInstance().sharedResources.hasNext()) {
                            ParentCenterScreen s = new ParentCenterScreen();
                            s.setPreviousScreen(ClassPage.this);
                            com.elrotro.mgarden.by.video.LoadingView loadingScreen = LoginGame.getInstance().sharedResources;
                            LoginGame.getInstance().cachedStage = s;
                            loadingScreen.setNext(s);
                            Transitions.fadeTransition(ClassPage.this, LoginGame.getInstance().sharedResources, null);
                        }
                    }
                });
            }
        });

        if (classType == ClassCache.ClassType.LO || classType == ClassCache.ClassType.MA) {
            // Level change button
            TextureImage levelChangeBtn = new TintOnTouchImage("main/imgs/ic_change.png", Texture.TextureFilter.Linear);
            levelChangeBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    openLevelSelect();
                }
            });
            levelChangeBtn.setPosition(getLeftInset() + 50, getBottomInset() + 35);
            addActor(levelChangeBtn);
        }

        topNavGroup.addActor(store);
        // The activity button is left out in examine mode and for two distribution channels.
        if (!(AppSettings.getInstance().isExamineMode() || "huaweiap".equals(Platform.get().getAppManager().getChannel()) || "xxj-fwh".equals(Platform.get()
                .getAppManager()
                .getChannel()))) {
            topNavGroup.addActor(act);
        }

        // Icons grow by 1.4 on the listed pages, store included, and by 1.3 elsewhere, where the
        // store keeps its size.
        if (this instanceof com.elrotro.mgarden.lesson.ee.EnglishLessonScreen || this instanceof com.elrotro.mgarden.levelscene.MathStage || this instanceof com.elrotro.mgarden.math.of.MathStage) {
            settings.setSize(settings.getWidth() * 1.4f, settings.getHeight() * 1.4f);
            act.setSize(act.getWidth() * 1.4f, act.getHeight() * 1.4f);
            store.setSize(store.getWidth() * 1.4f, store.getHeight() * 1.4f);
        } else {
            settings.setSize(settings.getWidth() * 1.3f, settings.getHeight() * 1.3f);
            act.setSize(act.getWidth() * 1.3f, act.getHeight() * 1.3f);
        }
        topNavGroup.addActor(settings);

        // Row size is the sum of the child widths plus the spacing between children, by the
        // tallest child; each child is then placed left to right and centred vertically. Example:
        // widths 80, 80 and 100 with spacing 18 give a width of 296.
        float maxH = 0;
        float totalW = 0;
        for (Actor child : topNavGroup.getChildren()) {
            maxH = Math.max(maxH, child.getHeight());
            totalW += child.getWidth();
        }
        // add spaces between
        int spacing;
        if (!isShort) {
            spacing = getViewport() instanceof ScalingViewport ? 18 : 10;
            ((HorizontalGroup) topNavGroup).space(getViewport() instanceof ScalingViewport ? 18 : 10);
        } else {
            spacing = getViewport() instanceof ScalingViewport ? 18 : 10;
        }
        topNavGroup.setSize(totalW + spacing * (topNavGroup.getChildren().size - 1), maxH);
        for (int i = 0, x = 0; i < topNavGroup.getChildren().size; ++i) {
            Actor c = topNavGroup.getChildren().get(i);
            c.setPosition(x, (topNavGroup.getHeight() - c.getHeight()) / 2);
            x += (int) (c.getWidth() + spacing);
        }
        topNavGroup.setOrigin(Align.topRight);
        // Scales the row so its height becomes 103.2 units whatever the icon sizes, anchored at
        // the top right; fillY viewports enlarge it by 12% and fillX viewports shrink it by 2%.
        // Example: a row 86 units tall gets scale 1.2, or 1.344 under fillY.
        topNavGroup.setScale(103.200005f / topNavGroup.getHeight());

        if (getViewport() instanceof ScalingViewport) {
            if (((ScalingViewport) getViewport()).getScaling() == Scaling.fillY) {
                topNavGroup.setScale(topNavGroup.getScaleX() * 1.12f);
            } else if (((ScalingViewport) getViewport()).getScaling() == Scaling.fillX) {
                topNavGroup.setScale(topNavGroup.getScaleX() * 0.98f);
            }
        }

        addActor(topNavGroup);
        act.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                openActivityCenter();
            }
        });

        store.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openCourseCenter();
            }
        });
        store.setOrigin(Align.center);
        // Endless pulse on the store icon around its centre: it scales to 1.05 over one second,
        // then to 0.95 over one second.
        store.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.sequence(Actions.scaleTo
                (1.05f, 1.05f, 1.0f), Actions.scaleTo(0.95f, 0.95f, 1.f)))));

        Group coupon = new Group();
        // The coupon badge is built only when a positive CouponTime is stored. It starts hidden
        // and the per-second action shows it only while fewer than 24 hours remain.
        boolean xxx = PreferenceStore.getUserPreferences().getLong("CouponTime") > 0;
        if (xxx) {
            couponEndTime = PreferenceStore.getUserPreferences().getLong("CouponTime");
            TextureImage couponTime = new TextureImage("main/imgs/home_coupon_time.png");
            coupon.addActor(couponTime);
            coupon.setOrigin(Align.center);
            coupon.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.5f)));
            coupon.setSize(couponTime.getWidth(), couponTime.getHeight());
            NativeFont title = new NativeFont();
            title.setSize(20);
            final NativeLabel titleLabel;
            titleLabel = new NativeLabel("  剩余 00:00:00", title, Color.WHITE);
            coupon.addActor(titleLabel);
            addActor(coupon);
            coupon.setVisible(false);
            titleLabel.setPosition(coupon.getWidth() - titleLabel.getWidth() - 24.f, (coupon.getHeight() - titleLabel.getHeight()) / 2 + 3);
            // Ticks once per second, repeated (int) couponEndTime + 1 times. Each tick splits the
            // remaining milliseconds into hours, minutes and seconds and zero-pads them; for
            // example 3,723,000 ms left gives 1 h, 2 min and 3 s, shown as 01:02:03. When the sum
            // of the three parts goes negative, the ticks stop and the badge is removed.
            titleLabel.addAction(Actions.repeat((int) couponEndTime + 1, Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    Date endTime = new Date(couponEndTime);
                    Date nowTime = new Date(System.currentTimeMillis());

                    couponHours = (endTime.getTime() - nowTime.getTime()) / (1000 * 60 * 60);//时
                    if (couponHours < 24) {
                        coupon.setVisible(true);
                        couponMinutes = (endTime.getTime() - nowTime.getTime()) % (1000 * 60 * 60) / (1000 * 60);//分
                        couponSeconds = (endTime.getTime() - nowTime.getTime()) % (1000 * 60) / 1000;//秒
                        couponCountdownText = (couponHours < 10 ? new StringBuilder().append("0").append(couponHours).toString() : couponHours) + ":" + (couponMinutes < 10 ? new StringBuilder().append("0").append(couponMinutes).toString()
                                : couponMinutes) + ":" + (couponSeconds < 10 ? new StringBuilder().append("0").append(couponSeconds).toString() : couponSeconds);
                        titleLabel.setText("  剩余 " + couponCountdownText);
                        // The label width changes with the text, so the label is re-aligned on
                        // every tick to stay 24 units from the right edge.
                        titleLabel.setPosition(coupon.getWidth() - titleLabel.getWidth() - 24.f, (coupon.getHeight() - titleLabel.getHeight()) / 2 + 3);

                        if (couponEndTime > 0) {
                            couponEndTime--;
                            if ((couponHours + couponMinutes + couponSeconds) < 0) {
                                titleLabel.clearActions();
                                getRoot().removeActor(coupon);
                            }
                        }
                    } else {
                        coupon.setVisible(false);
                    }
                }
            })))
            );

            coupon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
        }

        // The listed pages and the MathStage pages sit 18 units in from the right and top edges;
        // other pages are placed at the available width minus 0.86 of the row width. The coupon
        // badge is placed relative to the row with offsets that vary by page.
        if (this instanceof com.elrotro.mgarden.animation.MedalScreen
                || this instanceof com.elrotro.mgarden.classes.item2.PaintingSelectScreen || this instanceof com.elrotro.mgarden.ui
                .level.MathLevelScreen || this instanceof com.elrotro.mgarden.ui.screen.MathScreen) {
            topNavGroup.setPosition(getAvailableWidth() - topNavGroup.getWidth() - 18,
                    getTopInset() - topNavGroup.getHeight() - 18);
            coupon.setPosition(topNavGroup.getX() - coupon.getWidth() + settings.getWidth() + 10,
                    topNavGroup.getY() - topNavGroup.getHeight() - 10);
        } else if (this instanceof com.elrotro.mgarden.levelscene.MathStage || this instanceof com.elrotro.mgarden.math.of.MathStage) {
            topNavGroup.setPosition(getAvailableWidth() - topNavGroup.getWidth() - 18,
                    getTopInset() - topNavGroup.getHeight() - 18);
            coupon.setPosition(topNavGroup.getX() - coupon.getWidth() / 2
                            + settings.getWidth() * 2 - 10,
                    topNavGroup.getY() - topNavGroup.getHeight() + 40);
        } else {
            topNavGroup.setPosition(getAvailableWidth() - topNavGroup.getWidth() * 0.86f,
                    getTopInset() - topNavGroup.getHeight() - 18);
            if (this instanceof com.elrotro.mgarden.lesson.ee.EnglishLessonScreen) {
                coupon.setPosition(topNavGroup.getX() - coupon.getWidth() / 2 + 5,

                        topNavGroup.getY() - topNavGroup.getHeight() + 20);
            } else if (this instanceof com.elrotro.mgarden.english.EnglishScene) {
                coupon.setPosition(topNavGroup.getX() - coupon.getWidth() / 2
                                - settings.getWidth() / 2,
                        topNavGroup.getY() - topNavGroup.getHeight() - 10);
            } else {
                coupon.setPosition(topNavGroup.getX() - coupon.getWidth() / 2 - 5,
                        topNavGroup.getY() - topNavGroup.getHeight() + 10);
            }
        }

        // LZ pages add picture-book, dictionary and detail buttons from right to left, each
        // centred vertically on the actor named l00lz, which must already be on stage. The
        // picture-book button switches to a CarouselPage for RD and stores this page in
        // modalScreen, which the CarouselPage branch of handleBackPress returns to.
        if (classType == ClassCache.ClassType.LZ) {
            final Actor lzRoot = getRoot().findActor("l00lz");
            // 图画本
            TextureImage rm = new TextureImage("classes/chineseCommon/imgs/icon_picture_book.png");
            addActor(rm);
            rm.setPosition(getAvailableWidth() - rm.getWidth() - 14, lzRoot.getY() + (lzRoot.getHeight() - rm.getHeight()) / 2);
            rm.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    LoginGame.getInstance().sharedResources.setNext(new com.elrotro.mgarden.book.view.carousel.CarouselPage(ClassCache.ClassType.RD));
                    LoginGame.getInstance().modalScreen = ClassPage.this;
                    setPaused(false);
                    Transitions.fadeTransition(ClassPage.this, LoginGame.getInstance().sharedResources, null);
                }
            });
            rm.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    trackModuleClick("Learning", "Dictionary");
                }
            });
            final CourseItem dictionaryItem = new CourseItem(new TextureImage("classes/chineseCommon/imgs/icon_rz_dictionaries.png"), ClassCache.ClassType.RM);
            dictionaryItem.setName("l00rm001");
            dictionaryItem.setPosition(rm.getX() - dictionaryItem.getWidth() - 10, lzRoot.getY() + (lzRoot.getHeight() - dictionaryItem
                    .getHeight()) / 2);
            addActor(dictionaryItem);
            dictionaryItem.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    trackModuleClick("ExpendProduct", "PicBook");
                }
            });
            // The dictionary entry is filled in once the RM classes are loaded, with a fixed
            // progress value of 2.
            ClassCache.getInstance().loadClasses(ClassCache.ClassType.RM, new Runnable() {
                @Override
                public void run() {
                    dictionaryItem.load(ClassCache.ClassType.RM, null, 2);
                }
            });
            TintOnTouchImage detailButton = new TintOnTouchImage("classes/chineseCommon/imgs/icon_detail.png");
            addActor(detailButton);
            detailButton.setPosition(dictionaryItem.getX() - 10 - detailButton.getWidth(), lzRoot.getY() + (lzRoot.getHeight() - detailButton.getHeight()) / 2);
            detailButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Platform.get().getAppManager().showClassInfoDialog(Gdx.app);
                    trackModuleClick("Learning", "ProductIntroduction");
                }
            });
        }
    }

    /**
     * After the parent check, reports the action, opens the platform course center and pauses this
     * page; the click is tracked at once, before the check finishes.
     */
    void openCourseCenter() {
        runAfterParentCheck(new Runnable() {
            @Override
            public void run() {
                ActionReporter.reportAction(ActionReporter.ACTION_1 + "");
                Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                setPaused(true);
            }
        });
        trackModuleClick("TopNaviBar", "Purchase");
    }

    /**
     * MA gets a new LevelSelectPanel on every call, while other types reuse one LevelSelectDialog
     * as long as it is on stage. In both cases updateProgress runs when it closes, so the scroll
     * position and the entries follow the new level.
     */
    protected void openLevelSelect() {
        trackModuleClick("LevelEntrance", "LevelSelect");
        if (classType == ClassCache.ClassType.MA) {
            com.elrotro.mgarden.dialog.LevelSelectPanel panel = new com.elrotro.mgarden.dialog.LevelSelectPanel(classType);
            panel.setOnFinish(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            });
            addActor(panel);
        } else {
            if (sideDialog == null || sideDialog.getStage() == null) {
                sideDialog = new com.elrotro.mgarden.dialog.LevelSelectDialog(classType);
                sideDialog.setCloseListener(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
                addActor(sideDialog);
            }
        }
    }

    /**
     * Opens the platform activity center, pauses this page and tracks the click.
     */
    void openActivityCenter() {
        Platform.get().getAppManager().gotoActivityCenter(Gdx.app);
        setPaused(true);
        trackModuleClick("TopNaviBar", "Welfare");
    }

    /**
     * Shows the parent password dialog, which receives onChecked to run, when in examine mode or
     * when the keyboard option is on and PARENT_PASSWORD_STATUS is 1. With no saved settings both
     * defaults hold, so the dialog appears; otherwise onChecked runs at once.
     */
    private void runAfterParentCheck(Runnable onChecked) {
        final boolean isExamMode = AppSettings.getInstance().isExamineMode();
        if (isExamMode || (PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_pwd_keyboard_enable", true)
                && 1 == PreferenceStore.getSettingsPreferences().getInteger("PARENT_PASSWORD_STATUS", 1))) {
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = new NativeFont();
            com.elrotro.mgarden.password.PasswordDialog dialog = new com.elrotro.mgarden.password.PasswordDialog
                    ("", windowStyle, onChecked);
            dialog.show(this);
        } else {
            onChecked.run();
        }
    }


    /**
     * Reports entry, registers the hint voices with the sound manager, starts listening for
     * navigation URLs, and 0.3 s later asks the platform for storage and audio permissions.
     */
    @Override
    public void onEnter() {
        ActionReporter.reportAction(ActionReporter.ACTION_5 + "");

        soundManager.addSound("music/voice/svo_unpay.mp3", "music/voice/svo_unpay.mp3");
        soundManager.addSound("music/voice/svo_lock.mp3", "music/voice/svo_lock.mp3");
        soundManager.addSound("music/voice/svo_lock_4.mp3", "music/voice/svo_lock_4.mp3");
        soundManager.addSound("music/voice/svo_space_lack.mp3", "music/voice/svo_space_lack.mp3");
        // add observer to listen for navigation event
        NoticeHub.instance.addObserver(navObserver);
        this.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app,
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
            }
        })));
    }

    /**
     * Decides whether a navigation URL should take the user off this page. The three home targets
     * always leave. Each type has its own page suffix that returns false: MA with sx, LO with sw,
     * PINYIN with py, NE with yingyu, EE with kouyu, PH with zrpd, LZ with rz, XZ with xzw, and HW
     * with hw or notjump. Every other URL leaves.
     */
    private static boolean isJumpAllowed(ClassCache.ClassType clz, String url) {
        if (url.endsWith("page=homeyw") || url.endsWith("page=homesx") || url.endsWith("page=homeyy")) {
            return true;
        } else if (clz == ClassCache.ClassType.MA && url.endsWith("page=sx")) {
            return false;
        } else if (clz == ClassCache.ClassType.LO && url.endsWith("page=sw")) {
            return false;
        } else if (clz == ClassCache.ClassType.PINYIN && url.endsWith("page=py")) {
            return false;
        } else if (clz == ClassCache.ClassType.NE && url.endsWith("page=yingyu")) {
            return false;
        } else if (clz == ClassCache.ClassType.EE && url.endsWith("page=kouyu")) {
            return false;
        } else if (clz == ClassCache.ClassType.PH && url.endsWith("page=zrpd")) {
            return false;
        } else if (clz == ClassCache.ClassType.LZ && url.endsWith("page=rz")) {
            return false;
        } else if (clz == ClassCache.ClassType.XZ && url.endsWith("page=xzw")) {
            return false;
        } else if (clz == ClassCache.ClassType.HW && (url.endsWith("page=hw") || url.endsWith("page=notjump"))) {
            return false;
        }
        return true;
    }

    /**
     * Runs each time the page becomes interactive. Observers are registered before loading, so
     * purchase or database events during the load are seen. Loading runs when reloadPending is
     * set, on first entry, or once the refresh time has passed; updateProgress runs only the first
     * time; the guides are skipped for PZ.
     */
    @Override
    public void enableAllTouch() {

        super.enableAllTouch();
        // Background music plays only for lesson types with the music setting on; the track and
        // volume depend on the page subclass.
        if ((classType.lessonType == ClassCache.LessonType.lesson || classType.lessonType == ClassCache.LessonType.lessonUnity)
                && PreferenceStore.getSettingsPreferences().getBoolean("sp_bg_music_enable", true)) {
            if (this instanceof com.elrotro.mgarden.english.EnglishScene) {
                playMusic("music/bgm/bgm_english.mp3", true, 1f, 1f);
            } else if (this instanceof com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen || this instanceof com.elrotro.mgarden.by.if_.chinesej.ChineseJScreen) {
                playMusic("music/bgm/bgm_renzi_2jicaidan.mp3", true, 0.5f, 1f);
            } else if (this instanceof com.elrotro.mgarden.math.of.MathStage) {
                playMusic("music/bgm/bgm_math.mp3", true, 0.5f, 1f);
            } else if (this instanceof com.elrotro.mgarden.levelscene.MathStage) {
                playMusic("music/bgm/bgm_logic.mp3", true, 0.5f, 1f);
            } else if (this instanceof com.elrotro.mgarden.option.ClassSelectScreen) {
                playMusic("music/bgm/bgm_mz.mp3", true, 0.5f, 1f);
            } else {
                playMusic("music/bgm/bgm_class.mp3", true, 1f, 1f);
            }
        }

        PaidClassRegistry.getInstance().addObserver(this);
        SqljetDatabaseOpenHelper.getInstance().addObserver(this);

        if (reloadPending) {
            reloadPending = false;
            startLoading();
        } else if (!started || nextRefreshTime <= System.currentTimeMillis()) {
            startLoading();
        }
        scheduleLogoutCheck();

        if (!homeInitialized) {
            homeInitialized = true;
            updateProgress();
        }
        if (classType != ClassCache.ClassType.PZ) {
            showGuideHalo();
            showSwitchHalo();
            showBackHalo();
        }

        if (classType != ClassCache.ClassType.EA) {
            UserInfoEvents.getInstance().setMode(classType);
        }
        //报道
        try {
            // Report code: 00, then padding, the type id and 12. Example: typeId 7 gives 0000712
            // and typeId 42 gives 0004212. Any exception is swallowed, so a failed report does not
            // stop entry.
            com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
            sb.append("00");
            sb.append(classType.typeId < 10 ? "00" : classType.typeId < 99 ? "0" : "");
            sb.append(classType.typeId);
            sb.append(12);
            ActionReporter.reportAction(sb.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Marks the page started and restarts the 15-minute window before loading. Lesson types load
     * their class list with refreshTask as callback, and RD also loads YB; video types load video
     * classes; other types only re-arm the countdown.
     */
    private void startLoading() {
        started = true;
        nextRefreshTime = System.currentTimeMillis() + refreshIntervalMillis;
        if (classType.lessonType == ClassCache.LessonType.lesson || classType.lessonType == ClassCache.LessonType.lessonUnity) {
            ClassCache.getInstance().loadClasses(classType, refreshTask);
            if (classType == ClassCache.ClassType.RD) {
                ClassCache.getInstance().loadClasses(ClassCache.ClassType.YB, refreshTask);
            }

        } else if (classType.lessonType == ClassCache.LessonType.video) {
            ClassCache.getInstance().loadVideoClasses(classType, refreshTask);
        }
        scheduleCountdown((int) ((nextRefreshTime - System.currentTimeMillis()) / 1000));
    }

    /**
     * For MA and LO only: scrolls to where the chosen level begins, reloads the entries from that
     * level on with a fresh progress value, then moves the hand. It reads the uid directly and
     * needs scrollPane from buildSideMenu.
     */
    protected void updateProgress() {
        if (classType == ClassCache.ClassType.MA || classType == ClassCache.ClassType.LO) {
            int l = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(), PreferenceStore.CODE_1);
            int progressValue = computeProgressValue(classProgress, classType);

            if (PreferenceStore.FLAG_BIT_1 == l) {
                Actor c2 = getRoot().findActor("l00" + classType.name().toLowerCase() + "012");
                Actor c3 = getRoot().findActor("l00" + classType.name().toLowerCase() + "013");
                if (c2 != null && c3 != null) {
                    Vector2 x2 = c2.localToParentCoordinates(new Vector2(0, 0));
                    Vector2 x3 = c3.localToParentCoordinates(new Vector2(0, 0));
                    // Scrolls to the midpoint between the last class of the previous level and the
                    // first of this one, less the left inset; setting the position and the smooth
                    // target together makes the move immediate. Example: x values 1200 and 1400
                    // with an inset of 40 give 1260.
                    scrollPane.setScrollX((x3.x + x2.x) / 2 - getLeftInset());
                    scrollPane.setScrollXSmooth((x3.x + x2.x) / 2 - getLeftInset());
                }
                // Names here always use a single 0 pad, which fits indices 13 to 36, e.g.
                // l00lo013.
                for (int i = 13; i <= 36; i++) {
                    Actor c = getRoot().findActor("l00" + classType.name().toLowerCase() + "0" + i);
                    if (c != null && c instanceof ClassEntryButton) {
                        ((ClassEntryButton) c).load(classType, classProgress, progressValue);
                    }
                }
            } else if (PreferenceStore.FLAG_BIT_2 == l) {
                Actor c3 = getRoot().findActor("l00" + classType.name().toLowerCase() + "024");
                Actor c4 = getRoot().findActor("l00" + classType.name().toLowerCase() + "025");
                if (c3 != null && c4 != null) {
                    Vector2 x3 = c3.localToParentCoordinates(new Vector2(0, 0));
                    Vector2 x4 = c4.localToParentCoordinates(new Vector2(0, 0));
                    scrollPane.setScrollX((x3.x + x4.x) / 2 - getLeftInset());
                    scrollPane.setScrollXSmooth((x3.x + x4.x) / 2 - getLeftInset());
                }
                for (int i = 25; i <= 36; i++) {
                    Actor c = getRoot().findActor("l00" + classType.name().toLowerCase() + "0" + i);
                    if (c != null && c instanceof ClassEntryButton) {
                        ((ClassEntryButton) c).load(classType, classProgress, progressValue);
                    }
                }
            } else {
                scrollPane.setScrollX(0);
                scrollPane.setScrollXSmooth(0);
                for (int i = 1; i <= 36; i++) {
                    // Pad is 00 below 10 and 0 otherwise: 7 gives l00ma007 and 25 gives l00ma025.
                    Actor c = getRoot().findActor("l00" + classType.name().toLowerCase() + (i < 10 ? "00" : "0") + i);
                    if (c != null && c instanceof ClassEntryButton) {
                        ((ClassEntryButton) c).load(classType, classProgress, progressValue);
                    }
                }
            }
            highlightLatestUnlock();
        }


    }

    /**
     * Lays the given image paths out in one row inside a CharScrollPane as tall as the stage. The
     * table becomes contentGroup, where showHandAt later adds the hand. On MathLevelScreen with a
     * content scale under 0.8 the pane is narrowed to the available width less the left inset. A
     * click on the pane opens level selection.
     */
    protected void buildSideMenu(String... items) {
        Table t = new Table();
        t.defaults().expandX();
        for (String item : items) {
            t.add(new TextureImage(item));
        }
        this.contentGroup = t;

        scrollPane = new CharScrollPane(t);
        scrollPane.setFadeTime(1);
        scrollPane.setScrollBounds(getLeftInset(), 30, 200);
        float scrollPaneWidth = getWidth();
        if (this instanceof com.elrotro.mgarden.ui.level.MathLevelScreen) {
            if (getContentScale() < 0.8f) {
                scrollPaneWidth = getAvailableWidth() - getLeftInset();
            }
        }
        scrollPane.setSize(scrollPaneWidth, getHeight());
        addActor(scrollPane);

        scrollPane.setOnClick(new Runnable() {
            @Override
            public void run() {
                openLevelSelect();
            }
        });
    }

    /**
     * Only the main package or a four-in-one build gets a back button. It is named backButton so
     * showBackHalo can find it, scaled to 0.6 unless the page is a LargeBackButtonStage, pinned to
     * the top-left inset, and hidden in examine mode, which also keeps showBackHalo from showing.
     */
    protected void addBackButton(TextureAtlas atlas, final Runnable callback) {
        if ("com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName()) || Platform.get()
                .getAppManager().isFourInOne()) {
            TintOnTouchImage backButton = new TintOnTouchImage(atlas.findRegion("ic_back"));
            backButton.setName("backButton");
            backButton.setOrigin(Align.center);
            if (!(this instanceof LargeBackButtonStage)) {
                backButton.setScale(0.6f);
            }
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    handleBackPress();
                }
            });
            backButton.setPosition(getLeftInset() + 20, getTopInset() - 20, Align.topLeft);
            addActor(backButton);
            if (AppSettings.getInstance().isExamineMode()) {
                backButton.setVisible(false);
            }
        }
    }

    /**
     * First-run halo over the back button, centred like the chapter halo and then shifted by -25
     * in x and +25 in y. Tapping it saves BACK_GUIDE_SHOWN and forwards the click to every
     * ClickListener on the button.
     */
    protected void showBackHalo() {
        final Preferences pref = PreferenceStore.getSettingsPreferences();
        if (isHaloShowing() || pref.getBoolean(PreferenceStore.BACK_GUIDE_SHOWN, false)) {
            return;
        }
        final Actor actor = getRoot().findActor("backButton");
        if (actor != null && actor.isVisible()) {
            Vector2 loc = actor.localToParentCoordinates(new Vector2(0, 0));
            loc.y = getHeight() - (loc.y + actor.getHeight());
            addActor(halo = new GuideActor(new Vector2((int) (loc.x - (358f - actor.getWidth()) / 2) - 25, (int) (loc.y - (358f - actor.getHeight()) / 2) + 25), (Texture) assets.load
                    ("main/imgs2/halo_small.png"), GuideActor.GuideType.BACK, null, true));
            halo.setListener(new GuideActor.GuideListener() {
                @Override
                public void onClick(InputEvent event, float x, float y) {
                    pref.putBoolean(PreferenceStore.BACK_GUIDE_SHOWN, true);
                    pref.flush();
                    for (EventListener listener : actor.getListeners()) {
                        if (listener instanceof ClickListener) {
                            event.setListenerActor(actor);
                            ((ClickListener) listener).clicked(event, x, y);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same pattern for the actor named switchMenu, but at a fixed spot derived from the insets;
     * only the first ClickListener receives the forwarded click.
     */
    protected void showSwitchHalo() {
        final Preferences pref = PreferenceStore.getSettingsPreferences();
        if (isHaloShowing() || pref.getBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN, false)) {
            return;
        }
        final Actor actor = getRoot().findActor("switchMenu");
        if (actor != null && actor.isVisible()) {
            Vector2 loc = new Vector2(getLeftInset() + 85f + 200 - 320f, 550 - getBottomInset());
            addActor(halo = new GuideActor(loc, (Texture) assets.load("main/imgs2/halo_small.png"), GuideActor.GuideType
                    .SWITCH_RZ, null, true));
            halo.setListener(new GuideActor.GuideListener() {
                @Override
                public void onClick(InputEvent event, float x, float y) {
                    pref.putBoolean(PreferenceStore.SWITCH_RZ_GUIDE_SHOWN, true);
                    pref.flush();
                    for (EventListener listener : actor.getListeners()) {
                        if (listener instanceof ClickListener) {
                            event.setListenerActor(actor);
                            ((ClickListener) listener).clicked(event, x, y);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the pointing hand once (scale 0.7, looping idle animation) and reuses it by the name
     * smallHand, placing it centred below the given actor inside contentGroup so it scrolls with
     * the menu. Example: an actor at (300, 200), 100 by 80 at scale 1, puts the hand at (350,
     * 120).
     */
    protected void showHandAt(String name, Actor active) {
        if (active == null) {
            return;
        }
        SkeletonGroup hand = getRoot().findActor("smallHand");
        if (hand == null) {
            hand = new SkeletonGroup("main/anims/others/hand.json");
            hand.setScale(.7f);
            hand.setName("smallHand");
            hand.playAnimation("idle", true);
        }
        hand.setPosition(active.getX() + active.getWidth() * active.getScaleX() / 2, active.getY() - active
                .getHeight() * active.getScaleY());

        contentGroup.addActor(hand);
    }

    /**
     * Moves an existing hand below the target in 0.5 s with circleOut easing, then plays the hand
     * guide voice; it does nothing until showHandAt has created the hand. The first call with a
     * scroll pane also scrolls the menu to 100 units left of the target, unless a halo is showing
     * or isPaidUser is true.
     */
    protected void moveHandTo(Actor loader) {
        final SkeletonGroup lhand = getRoot().findActor("smallHand");
        if (lhand == null || loader == null) {
            return;
        }
        lhand.clearActions();
        lhand.setScale(.7f);
        final float x = loader.getX() + loader.getWidth() * loader.getScaleX() / 2;
        final float y = loader.getY() - loader.getHeight() * loader.getScaleY();
        if (!downloadPromptShown && scrollPane != null) {
            downloadPromptShown = true;
            if (!isHaloShowing() && !isPaidUser()) {
                scrollPane.setScrollXSmooth(x - 100);
            }
        }
        lhand.addAction(Actions.moveTo(x, y, 0.5f, Interpolation.circleOut));
        lhand.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // A new Music is created on each call; its completion listener removes it from
                // musicList and disposes it, while handVoice keeps the latest one for pause and
                // stop.
                handVoice = Gdx.audio.newMusic(AssetLoader.getInstance().resolve("music/voice/lvo_guide_hand.mp3"));
                handVoice.setLooping(false);
                handVoice.setVolume(1f);

                handVoice.setOnCompletionListener(new Music.OnCompletionListener() {
                    @Override
                    public void onCompletion(Music source) {
                        musicList.removeValue(source, true);
                        source.dispose();
                    }
                });
                handVoice.play();

                musicList.add(handVoice);
            }
        })));
    }

    /**
     * hideRemind and showRemind toggle the actor named remind, if it is present.
     */
    public void hideRemind() {
        Actor remind = getRoot().findActor("remind");
        if (remind != null)
            remind.setVisible(false);
    }

    public void showRemind() {
        Actor remind = getRoot().findActor("remind");
        if (remind != null)
            remind.setVisible(true);
    }

    /**
     * Builds the stage name of a class entry for this page's type: l00, the lower-case type name,
     * and the index padded to three digits. Example: MA with 5 gives l00ma005, with 53 gives
     * l00ma053 and with 105 gives l00ma105.
     */
    protected final String currentActorName(int index) {
        com.badlogic.gdx.utils.StringBuilder name = new com.badlogic.gdx.utils.StringBuilder("l00");
        name.append(classType.name().toLowerCase());
        if (index < 10) {
            name.append("00");
        } else if (index < 100) {
            name.append("0");
        }
        name.append(index);
        return name.toString();
    }

    /**
     * Same naming for any type, e.g. PINYIN with 1 gives l00pinyin001.
     */
    protected final String actorName(ClassCache.ClassType type, int index) {
        com.badlogic.gdx.utils.StringBuilder name = new com.badlogic.gdx.utils.StringBuilder("l00");
        name.append(type.name().toLowerCase());
        if (index < 10) {
            name.append("00");
        } else if (index < 100) {
            name.append("0");
        }
        name.append(index);
        return name.toString();
    }

    /**
     * Back handling in order: stop the hand voice; ignore the press while a DownloadDialog or a
     * halo is on stage; close an open intro video and stop there. In the main app or four-in-one
     * builds it then cancels downloads, lets a top-most TipsPopup hide itself, and fades to a
     * stage chosen by the concrete page, disposing this one after the fade. Elsewhere, a second
     * press within 2.5 s exits the app.
     */
    @Override
    public void handleBackPress() {
        if (handVoice != null) {
            handVoice.stop();
        }
        if (getRoot().findActor("DownloadDialog") != null) {
            return;
        }
        if (isHaloShowing()) {
            return;
        }
        if (closeIntroVideo()) {
            trackIntroExit(false);
            return;
        }

        if ("com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName()) || Platform
                .get().getAppManager().isFourInOne()) {
            DownloadWidget.cancelAll();
            if (getActors().size > 0) {
                Actor popup = getActors().peek();
                if (popup instanceof com.elrotro.mgarden.by.video.TipsPopup) {
                    ((com.elrotro.mgarden.by.video.TipsPopup) popup).hide();
                    return;
                }
            }
            if (this instanceof com.elrotro.mgarden.animation.MedalScreen
                    || this instanceof com.elrotro.mgarden.ui
                    .level.MathLevelScreen || this instanceof com.elrotro.mgarden.ui.screen.MathScreen || this instanceof com.elrotro.mgarden.classes.item2.PaintingSelectScreen) {

                // From home, painting and medal pages return to the overlay stage, which is
                // created through AppHelperFactory and shown through the loading view the first
                // time; the math pages and other cases go to a new MathClassScreen.
                if (fromHome && (this instanceof com.elrotro.mgarden.classes.item2.PaintingSelectScreen
                        || this instanceof com.elrotro.mgarden.animation.MedalScreen)) {
                    if (LoginGame.getInstance().overlayStage == null) {
                        LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform
                                .get()
                                .getAppManager().getPackageName());
                        LoginGame.getInstance().sharedResources.setNext(LoginGame.getInstance().overlayStage);
                        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                            @Override
                            public void run() {
                                dispose();
                            }
                        });
                    } else {
                        Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                            @Override
                            public void run() {
                                dispose();
                            }
                        });
                    }
                } else {
                    com.elrotro.mgarden.animation.MathClassScreen s = new com.elrotro.mgarden.animation.MathClassScreen();
                    LoginGame.getInstance().sharedResources.setNext(s);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                        @Override
                        public void run() {
                            dispose();
                        }
                    });
                }
            } else if (this instanceof com.elrotro.mgarden.by.if_.math.EdMathScreen) {
                // EdMathScreen returns to transitionScreen when one is set, otherwise to the
                // overlay stage.
                if (LoginGame.getInstance().transitionScreen == null) {
                    if (LoginGame.getInstance().overlayStage == null) {
                        LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform
                                .get()
                                .getAppManager().getPackageName());
                        LoginGame.getInstance().sharedResources.setNext(LoginGame.getInstance().overlayStage);
                        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                            @Override
                            public void run() {
                                dispose();

                            }
                        });
                    } else {
                        Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                            @Override
                            public void run() {
                                dispose();

                            }
                        });
                    }

                } else {
                    Transitions.fadeTransition(this, LoginGame.getInstance().transitionScreen, new Runnable() {
                        @Override
                        public void run() {
                            dispose();

                        }
                    });
                }
            } else if (this instanceof com.elrotro.mgarden.book.view.carousel.CarouselPage) {
                // CarouselPage returns to modalScreen, which the LZ picture-book button sets,
                // otherwise to the overlay stage.
                if (LoginGame.getInstance().modalScreen == null) {
                    if (LoginGame.getInstance().overlayStage == null) {
                        LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform
                                .get()
                                .getAppManager().getPackageName());
                        LoginGame.getInstance().sharedResources.setNext(LoginGame.getInstance().overlayStage);
                        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                            @Override
                            public void run() {
                                dispose();

                            }
                        });
                    } else {
                        Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                            @Override
                            public void run() {
                                dispose();

                            }
                        });
                    }

                } else {
                    Transitions.fadeTransition(this, LoginGame.getInstance().modalScreen, new Runnable() {
                        @Override
                        public void run() {
                            dispose();

                        }
                    });
                }
            } else {
                // EGEN and EGZH go to a new SongSelectScreen; every other type returns to the
                // overlay stage.
                if (classType == ClassCache.ClassType.EGEN || classType == ClassCache.ClassType.EGZH) {
                    LoginGame.getInstance().sharedResources.setNext(new com.elrotro.mgarden.dialog.SongSelectScreen());
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                        @Override
                        public void run() {
                            dispose();

                        }
                    });
                } else {
                    if (LoginGame.getInstance().overlayStage == null) {
                        LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform
                                .get()
                                .getAppManager().getPackageName());
                        LoginGame.getInstance().sharedResources.setNext(LoginGame.getInstance().overlayStage);
                        Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                            @Override
                            public void run() {
                                dispose();

                            }
                        });
                    } else {
                        Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                            @Override
                            public void run() {
                                dispose();

                            }
                        });
                    }
                }
            }

        } else {
            // we are not in Elrotro main app
            long t0 = System.currentTimeMillis();
            // The first press only records the time; a second press within 2500 ms cancels
            // downloads and exits.
            if (t0 - lastBackTime < 2500) {
                DownloadWidget.cancelAll();
                Gdx.app.exit();
            }
            lastBackTime = t0;
        }
    }

    /**
     * Resuming the page also cancels every running DownloadWidget.
     */
    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
        if (!paused) {
            DownloadWidget.cancelAll();
        }
    }

    /**
     * Runs once thanks to isDisposed. It releases the hand voice, the guide voices, the hint
     * voices unless skipHints is set, and the class asset bundle for EN, MA, LO and PINYIN, then
     * the download dialog and the base stage, and finally detaches this page from every observable
     * it joined.
     */
    @Override
    public void dispose() {
        if (isDisposed) {
            return;
        }
        if (handVoice != null){
            handVoice.dispose();
        }
        isDisposed = true;

        AssetLoader.getInstance().unload("music/voice/lvo_guide_class.mp3");
        AssetLoader.getInstance().unload("music/voice/lvo_guide_back.mp3");
        AssetLoader.getInstance().unload("music/voice/svo_switch_rz.mp3");

        AssetLoader.getInstance().unload("music/voice/lvo_guide_hand.mp3");
        if (!skipHints) {
            AssetLoader.getInstance().unload("music/voice/svo_unpay.mp3");
            AssetLoader.getInstance().unload("music/voice/svo_lock_4.mp3");
            AssetLoader.getInstance().unload("music/voice/svo_lock.mp3");
            AssetLoader.getInstance().unload("music/voice/svo_space_lack.mp3");
        }
        switch (classType) {
            case EN:
                assets.unload(R.classes.enlish.class);
                break;
            case MA:
                assets.unload(R.classes.math.class);
                break;
            case LO:
                assets.unload(R.classes.logic.class);
                break;
            case PINYIN:
                assets.unload(R.classes.pinyin.class);
                break;
            default:
                break;
        }
        if (downloadDialog != null) {
            downloadDialog.dispose();
        }
        super.dispose();

        NoticeHub.instance.deleteObserver(navObserver);
        PaidClassRegistry.getInstance().deleteObserver(this);
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(this);
        childItems.clear();
        LogoutObservable.getInstance().deleteObserver(this);
        AutoChangeObservable.getInstance().deleteObserver(this);
    }

    /**
     * Subclasses return their intro clip; with null, as here, addIntroButton adds nothing.
     */
    protected FileHandle getIntroVideoFile() {
        return null;
    }

    /**
     * Creates and shows the full-screen intro video; while one is open, further calls do nothing.
     * The start and end tasks post their work to the render thread: start runs onIntroReady,
     * records introStartTime and resumes playback, while end tracks a complete exit and closes.
     * The close button is named so closeIntroVideo can find it, sits at the top-right inset and
     * tracks an incomplete exit.
     */
    protected void buildIntroVideo() {
        if (introVideo == null) {
            if (Platform.get() != null && Platform.get().getAppManager() != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("CurrentPage", getPageName(classType));
                Platform.get().getAppManager().track("EnterClassIntroductionView", properties);
            }
            final Actor closeButton = new TintOnTouchImage("main/imgs/ad_close.png");
            introVideo = Platform.get().getAppManager().createVideo();
            introVideo.setStartTask(new Runnable() {
                @Override
                public void run() {
                    if (Gdx.app != null) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onIntroReady();
                                introStartTime = System.currentTimeMillis();
                                introVideo.onResume();
                            }
                        });
                    }
                }
            });
            introVideo.setEndTask(new Runnable() {
                @Override
                public void run() {
                    if (Gdx.app != null) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                closeButton.remove();
                                trackIntroExit(true);
                                closeIntroVideo();
                            }
                        });
                    }
                }
            });
            introVideo.onLoad(getIntroVideoFile());
            if (introVideo != null) {
                introVideo.setSize(getWidth(), getHeight());
                introVideo.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                addActor(introVideo);
                addActor(closeButton);
            }
            closeButton.setName("IntroductionVideoClose");
            closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    closeButton.remove();
                    trackIntroExit(false);
                    closeIntroVideo();
                }
            });
            closeButton.setPosition(getAvailableWidth() - closeButton.getWidth() - 10, getTopInset()
                    - closeButton.getHeight() - 10);
        }
    }

    /**
     * Sends the exit event with the page name, whether playback finished, and the milliseconds
     * since introStartTime, clamped to 0 or more.
     */
    private void trackIntroExit(boolean complete) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("CurrentPage", getPageName(classType));
            properties.put("Complete", complete);
            properties.put("StayTime", Math.max(System.currentTimeMillis() - introStartTime, 0L));
            Platform.get().getAppManager().track("ExitClassIntroductionView", properties);
        }
    }

    /**
     * Always calls onIntroHide and removes the close button. It returns true only when a video was
     * open and has now been hidden, removed and disposed, which lets handleBackPress treat the
     * press as handled.
     */
    private boolean closeIntroVideo() {
        onIntroHide();
        Actor closeButton = getRoot().findActor("IntroductionVideoClose");
        if (closeButton != null) closeButton.remove();
        if (introVideo != null) {
            introVideo.onHide();
            introVideo.remove();
            introVideo.dispose();
            introVideo = null;
            return true;
        }
        return false;
    }

    /**
     * Hooks for subclasses around intro playback: onIntroReady runs when playback starts and
     * onIntroHide on every close attempt; both are empty here.
     */
    public void onIntroReady() {
    }

    public void onIntroHide() {
    }


    /**
     * Adds the intro button only when getIntroVideoFile gives a clip; a tap builds the video and
     * tracks the click.
     */
    protected void addIntroButton(Vector2 position, Texture texture) {
        if (getIntroVideoFile() != null) {
            introButton = new TintOnTouchImage(texture);
            introButton.setPosition(position.x, position.y);
            addActor(introButton);
            introButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    buildIntroVideo();
                    trackModuleClick("Learning", "ProductIntroduction");
                }
            });

        }
    }

    /**
     * Hook called on the executor thread with freshly fetched progress; empty here.
     */
    protected void onProgressLoaded(Map<String, List<Map<String, String>>> classProgress) {
    }


    /**
     * Observer callback, ignored after dispose. A PaidClassRegistry event reloads. From the
     * database, update_class refreshes progress while holding the SqljetDatabaseOpenHelper class
     * lock, and login reloads. A logout posts scheduleLogoutCheck to the render thread and checks
     * isDisposed again there, since the page may be disposed before the runnable runs.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!isDisposed) {
            if (observable instanceof PaidClassRegistry) {
                startLoading();
            } else if (observable instanceof SqljetDatabaseOpenHelper) {
                synchronized (SqljetDatabaseOpenHelper.class) {
                    if ("update_class".equals(data)) {
                        refreshClassProgress();
                    }
                }
                if ("login".equals(data)) {
                    startLoading();
                }
            } else if (observable instanceof LogoutObservable) {
                if (Gdx.app != null) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDisposed) {
                                scheduleLogoutCheck();
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Tracks and shows the receive-course popup, one at a time. The page label is PicBookEnglish
     * for ED, L2 for keys containing YB and L1 otherwise; ProductID is characters 3 and 4
     * upper-cased when the key is longer than 5, so l00yb001 gives YB. Confirming opens the course
     * page in the in-app browser, pauses the page and clears started so the next enableAllTouch
     * reloads.
     */
    public void showReceiveCourseDialog(String unlockKey) {
        if (!isDisposed && getRoot().findActor("ReceivePbDialog") == null) {
            if (Platform.get() != null && Platform.get().getAppManager() != null) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("CurrentPage", classType == ClassCache.ClassType.ED ? "PicBookEnglish"
                        : (unlockKey.toUpperCase().contains("YB") ? "PicBookChineseL2"
                        : "PicBookChineseL1"));
                properties.put("UnlockType", "CustomerServiceGuide");
                properties.put("ProductType", "PicBook");
                if (unlockKey.length() > 5) {
                    properties.put("ProductID", unlockKey.substring(3, 5).toUpperCase());
                } else {
                    properties.put("ProductID", "UNKNOWN");
                }
                properties.put("ClazzID", unlockKey);
                properties.put("ChapterID", "");
                Platform.get().getAppManager().track("UnlockProductDialogView", properties);
            }
            addActor(new PopupDialog(new Runnable() {
                @Override
                public void run() {
                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, NetAction.urlPrefix +
                            "myhtml/change_app/CourseCenter/html/receiveCourse.html");
                    setPaused(true);
                    started = false;
                }
            }));
        }

    }

    /**
     * Sends a ClassMoudleClick event with the page name and both module labels, when a platform
     * app manager is present.
     */
    public void trackModuleClick(String firstModule, final String secondModule) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("CurrentPage", getPageName(classType));
            properties.put("FirstClassMoudle", firstModule);
            properties.put("SecondClassMoudle", secondModule);
            Platform.get().getAppManager().track("ClassMoudleClick", properties);
        }
    }

    /**
     * Maps a type to its analytics page name; null gives UnknownHome, and unlisted types fall back
     * to the type name plus Home, so RD gives RDHome.
     */
    private static String getPageName(ClassCache.ClassType clz) {
        if (clz == null) {
            return "UnknownHome";
        } else if (clz == ClassCache.ClassType.LZ || clz == ClassCache.ClassType.RZ) {
            return "ChineseHome";
        } else if (clz == ClassCache.ClassType.EN || clz == ClassCache.ClassType.NE) {
            return "EnglishHome";
        } else if (clz == ClassCache.ClassType.EA) {
            return "ExperienceZone";
        } else if (clz == ClassCache.ClassType.PINYIN) {
            return "PinYinHome";
        } else if (clz == ClassCache.ClassType.MA) {
            return "MathHome";
        } else if (clz == ClassCache.ClassType.LO) {
            return "LogicHome";
        } else if (clz == ClassCache.ClassType.EE) {
            return "SpeakingEnglishHome";
        } else if (clz == ClassCache.ClassType.PH) {
            return "PhonicsHome";
        } else if (clz == ClassCache.ClassType.XZ) {
            return "DepictChineseHome";
        } else if (clz == ClassCache.ClassType.HH) {
            return "DepictPaintingHome";
        } else if (clz == ClassCache.ClassType.PZ) {
            return "DepictPracticeHome";
        } else if (clz == ClassCache.ClassType.NM) {
            return "DepictNumHome";
        } else if (clz == ClassCache.ClassType.ZM) {
            return "DepictLetterHome";
        } else if (clz == ClassCache.ClassType.HI) {
            return "HistoryHome";
        } else if (clz == ClassCache.ClassType.SE) {
            return "ScienceHome";
        } else if (clz == ClassCache.ClassType.GE) {
            return "GeographyHome";
        } else if (clz == ClassCache.ClassType.CH) {
            return "SinologyHome";
        } else if (clz == ClassCache.ClassType.ED) {
            return "PicBookEnglish";
        } else if (clz == ClassCache.ClassType.EGEN || clz == ClassCache.ClassType.EGZH) {
            return "SongHome";
        } else if (clz == ClassCache.ClassType.LI) {
            return "HabitHome";
        } else if (clz == ClassCache.ClassType.HW) {
            return "CalligraphyHome";
        }
        return String.format("%sHome", clz.name());
    }

    /**
     * ProductID is SO, SOZH, NP or TS for EGEN, EGZH, PINYIN or EA, and the type name otherwise. A
     * class id containing RD relabels the page as PicBookChineseL1; an id containing YB, checked
     * afterwards, relabels it PicBookChineseL2 and sets ProductID to YB.
     */
    public void trackClassClick(String clsId, String chapterId) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("CurrentPage", getPageName(classType));
            if ((clsId.toUpperCase().contains(ClassCache.ClassType.RD.name()))) {
                properties.put("CurrentPage", "PicBookChineseL1");
            }
            properties.put("ProductID", classType == ClassCache.ClassType.EGEN ? "SO" : (classType ==
                    ClassCache.ClassType.EGZH ? "SOZH" : (classType == ClassCache.ClassType.PINYIN ?
                    "NP" : (classType == ClassCache.ClassType.EA ? "TS" : classType.name()))));
            if ((clsId.toUpperCase().contains(ClassCache.ClassType.YB.name()))) {
                properties.put("CurrentPage", "PicBookChineseL2");
                properties.put("ProductID", "YB");
            }
            properties.put("ClazzID", clsId);

            properties.put("ChapterID", chapterId);
            Platform.get().getAppManager().track("ClassClick", properties);
        }
    }

}

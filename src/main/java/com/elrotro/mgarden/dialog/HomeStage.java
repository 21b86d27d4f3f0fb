/*
 * Runs the home screen: a horizontally paged set of title pages, chosen in onEnter from the
 * package suffix and store channel, surrounded by arrows, page indicators, a bottom group, a top
 * icon bar, the avatar or login button, an optional campaign banner and a coupon countdown. Taps,
 * link strings from NoticeHub and LastValueObservable, and lesson callbacks from the pages end in
 * one of three ways: a page jump on pageView, a new stage pushed onto LoginGame's sharedResources
 * with a fade, or a hand-off to the platform app manager followed by a pause. The constructor only
 * preloads assets; onEnter fills pages and then, possibly after a network reply, calls
 * buildLayout, which must run before onPageChanged or enableAllTouch because both use the arrows,
 * bottom group and indicators it creates. enableAllTouch restarts guides, popups and checks on
 * each call, while setPaused, onHide and dispose detach observers so routes are not handled while
 * the stage is off screen.
 */
package com.elrotro.mgarden.dialog;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.data.FissionResponse;
import com.elrotro.mgarden.data.HomeCouponTimeResponse;
import com.elrotro.mgarden.data.PWInfoBean;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.album.classlist.ClassListScreen;
import com.elrotro.mgarden.book.view.ClassSelectScreen;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.calligraphy.level.CalligraphyLevelScreen;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.animation.MathClassScreen;
import com.elrotro.mgarden.by.if_.math.EdMathScreen;
import com.elrotro.mgarden.english.EnglishScene;
import com.elrotro.mgarden.classes.item.ExperienceScreen;
import com.elrotro.mgarden.math.of.MathStage;
import com.elrotro.mgarden.by.classes.other.OtherClassScreen;
import com.elrotro.mgarden.phonics.PhonicsScene;
import com.elrotro.mgarden.pinyin.PinyinScreen;
import com.elrotro.mgarden.book.view.carousel.CarouselPage;
import com.elrotro.mgarden.lesson.ee.EnglishLessonScreen;
import com.elrotro.mgarden.home.screen.AppRecommendScreen;
import com.elrotro.mgarden.ui.widget.LoginManager;
import com.elrotro.mgarden.home.screen.CalligraphyTitleGroup;
import com.elrotro.mgarden.home.screen.CharacterButton;
import com.elrotro.mgarden.home.screen.CoverMenuScreen;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.home.screen.EbookTitleScreen;
import com.elrotro.mgarden.home.screen.ElementShelfScreen;
import com.elrotro.mgarden.home.screen.HomeTitleGroup;
import com.elrotro.mgarden.home.screen.LanguageTitleGroup;
import com.elrotro.mgarden.home.screen.LanguageTitleScreen;
import com.elrotro.mgarden.home.screen.MainTitleScreen;
import com.elrotro.mgarden.home.screen.ModuleSelectScreen;
import com.elrotro.mgarden.home.screen.MoreClassScreen;
import com.elrotro.mgarden.home.screen.PinyinTitleScreen;
import com.elrotro.mgarden.home.screen.StoryMenuScreen;
import com.elrotro.mgarden.home.screen.TitleScene;
import com.elrotro.mgarden.password.AvatarPickerPanel;
import com.elrotro.mgarden.password.ConfirmDialog2;
import com.elrotro.mgarden.password.LearningTimeObservable;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.password.PasswordDialog;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.CheckUtils;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LastValueObservable;
import com.elrotro.mgarden.utils.ad.MenuManager;
import com.elrotro.mgarden.utils.ad.NoticeHub;
import com.elrotro.mgarden.utils.ad.UserInfoEvents;
import com.elrotro.mgarden.utils.ad.PopupManager;
import com.elrotro.mgarden.utils.ad.PopupManager2;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.GuideActor;
import com.elrotro.mgarden.utils.guide.GuideOverlay;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class HomeStage extends BaseStage implements HomeTitleGroup.Listener, PagedScroller.PageListener, Runnable, Observer {
    /**
     * Hours, minutes and seconds left on the coupon countdown (this field and the next two); each
     * one-second tick in buildTopBar rewrites all three before formatting them.
     */
    private long secondsLeft;
    private long minutesLeft;
    private long hoursLeft;
    /**
     * Coupon end time in epoch milliseconds, copied from the "CouponTime" user preference only
     * when that value is above zero; every countdown tick subtracts the current time from it.
     */
    private long couponEndTime;
    private String countdownText;
    /**
     * Set when LoginManager reports a login; the delayed step in enableAllTouch clears it and, if
     * a token is stored, pushes the package's helper stage.
     */
    private boolean loginPending;

    public Actor hintActor;

    /**
     * Holds the welcome halo from the moment showWelcomeHalo creates it until its click listener
     * clears it; isHaloShowing is a null test on it, and while it is set back presses are
     * swallowed and the popup queue is held back.
     */
    private Group haloGroup;
    /**
     * Guards the class-select and song-select transitions against a second tap: set before the
     * push, cleared in the fade-completion callback.
     */
    private boolean isSwitching;
    /**
     * Makes the version check in enableAllTouch run once per HomeStage instance, however often the
     * stage is re-enabled.
     */
    private boolean updateChecked = false;
    /**
     * Set only when the coupon day count fetched in onEnter has run out; showWelcomeHalo reads it
     * through isCouponExpired to pick the halo position.
     */
    private boolean couponExpired = false;
    /**
     * True until the deferred first-entry jump in buildLayout has run; for the ".wk" and ".pb"
     * packages isFirstRunPending returns it, which keeps tip sounds silent on that first page
     * change.
     */
    private boolean firstEntry = true;

    /**
     * Hideable tab strip over the pages; a tab selection moves pageView, and a touch above the
     * strip or a back press hides it.
     */
    private PrizeTabBar pageDots;
    /**
     * Bottom page indicator built from pages; disabled while the welcome halo is pending and made
     * touchable again by the halo click.
     */
    private GuidePageIndicator bottomNavBar;

    /**
     * Reused to convert each touch to stage coordinates; it is reassigned with the return of
     * screenToStageCoordinates, which in libGDX is the same vector updated in place.
     */
    private Vector2 touchPoint = new Vector2();
    private PagedScroller pageView;
    private TextureImage leftArrow;
    private TextureImage rightArrow;
    private HorizontalGroup topNaviBar;

    private UserInfoPanel avatarButton;
    private TextureImage loginButton;
    private TextureImage syncButton;

    /**
     * Keeps the clickable character spine created in buildLayout; it starts hidden, and scene2d
     * hit tests skip invisible actors, so its click only fires once something makes it visible.
     */
    private Actor characterActor;
    private HomeBottomGroup bottomGroup;
    private SpineGroup collectionSpine;

    /**
     * Current promo dialog; isAskShowing checks that it is still attached to a stage, and the back
     * key closes it.
     */
    private PromoDialog welfarePopup;
    /**
     * Common runtime info picked by checkClassResource or prepareClassResource; the download
     * dialog built in checkSpaceAndWifi receives this value, so one of those methods must set it
     * first.
     */
    private ClassResult.CommonInfo classInfo;
    /**
     * Download dialog kept so that a repeated request brings the existing one to the front while
     * it is still on a stage, instead of creating another.
     */
    private com.elrotro.mgarden.book.view.UpdateDialog downloadDialog;

    /**
     * Set by onLessonSelected for seven lesson types; the next enableAllTouch loads popup set "14"
     * and clears it, so that set loads once per return from such a lesson.
     */
    private boolean pendingTagSync;

    /**
     * Right edge of the campaign banner in stage x, computed in loadCampaignBanner; it stays zero
     * when no banner is shown, and buildLayout compares it with the indicator's x to avoid an
     * overlap.
     */
    private float campaignX;
    /**
     * Pixmap behind the banner texture, kept so dispose can free it.
     */
    private Pixmap campaignPixmap;

    /**
     * Created lazily on the first touch; supplies the star sprites drawn under the finger.
     */
    private SpritePool starPool;
    /**
     * One-shot helper actor for moduleObserver: its action sequence runs the routing on a later
     * stage act and then removes the actor; a newer notification clears and replaces it, so only
     * the latest route runs.
     */
    private Actor pageTransitionActor;

    /**
     * Page order defines the indices used by pageView, pageDots, bottomNavBar and the arrows;
     * onEnter fills it, and the coupon reply may clear and refill it before buildLayout reads it.
     */
    private Array<HomeTitleGroup> pages = new Array<HomeTitleGroup>();
    private HomeTitleGroup currentPage;

    /**
     * Time of the previous back press that reached the exit branch of handleBackPress, in epoch
     * milliseconds.
     */
    private long lastBackPressTime2 = 0L;

    private GuideOverlay pendingGuide;

    /**
     * Registered on NoticeHub in buildLayout and removed in dispose. It hands the work to
     * NetAction.postRunnable, defers it once more through pageTransitionActor, and looks only at
     * the URL suffix: "page=notjump" is ignored, the home and family suffixes jump to the page of
     * a given class, "page=hw" picks a page by package, and any other string goes on to
     * routeObserver. Arguments that are not strings are dropped.
     */
    private Observer moduleObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object arg) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (pageTransitionActor != null) {
                        pageTransitionActor.clearActions();
                        pageTransitionActor.remove();
                    }

                    pageTransitionActor = new Actor();
                    addActor(pageTransitionActor);
                    pageTransitionActor.addAction(Actions.sequence(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (arg != null && arg instanceof String) {
                                String url = (String) arg;
                                if (url.endsWith("page=notjump")) {
                                    return;
                                }

                                if (url.endsWith("page=homeyw") || url.endsWith("page=homesx") || url.endsWith("page=homeyy")) {
                                    // Nothing to page through when the page list is still empty,
                                    // so home suffixes are dropped then.
                                    if (pages == null || pages.size == 0) {
                                        return;
                                    }
                                    if (url.endsWith("page=homeyw")) {
                                        // Each matching index calls goToPage, so if several pages
                                        // match, the scroller ends on the last of them.
                                        for (int i = 0; i < pages.size; i++) {
                                            if (pages.get(i) instanceof LanguageTitleGroup) {
                                                pageView.goToPage(i);
                                            }
                                        }
                                    } else if (url.endsWith("page=homeyy")) {
                                        for (int i = 0; i < pages.size; i++) {
                                            if (pages.get(i) instanceof LanguageTitleScreen) {
                                                pageView.goToPage(i);
                                            }
                                        }
                                    } else if (url.endsWith("page=homesx")) {
                                        for (int i = 0; i < pages.size; i++) {
                                            if (pages.get(i) instanceof TitleScene) {
                                                pageView.goToPage(i);
                                            }
                                        }
                                    }
                                } else if (url.endsWith("page=yuerXG") || url.endsWith("page=yuerQZ") || url.endsWith("page=yuerHB")) {
                                    // All three family suffixes open the element shelf page.
                                    for (int i = 0; i < pages.size; i++) {
                                        if (pages.get(i) instanceof ElementShelfScreen) {
                                            pageView.goToPage(i);
                                        }
                                    }
                                } else if (url.endsWith("page=hw")) {
                                    for (int i = 0; i < pages.size; i++) {
                                        // The ".wk" package jumps to the calligraphy page; every
                                        // other package jumps to the more-class page.
                                        if (Platform.get().getAppManager().getPackageName().contains(".wk")) {
                                            if (pages.get(i) instanceof CalligraphyTitleGroup) {
                                                pageView.goToPage(i);
                                            }
                                        } else {
                                            if (pages.get(i) instanceof MoreClassScreen) {
                                                pageView.goToPage(i);
                                            }
                                        }
                                    }
                                } else {
                                    // Passing the LastValueObservable instance makes
                                    // routeObserver's own type check succeed, so the link is
                                    // handled as if it had been published there.
                                    if (routeObserver != null) {
                                        routeObserver.update(LastValueObservable.getInstance(), arg);
                                    }
                                }
                            }
                        }
                    }), Actions.removeActor()));
                }
            });
        }
    };

    /**
     * Turns a link string into a lesson or category screen. It is attached in
     * refreshDownloadDialog and enableAllTouch and detached in setPaused, onHide and dispose, so
     * links arrive only while the home stage is active. A query carrying elementId, typeId and
     * categoryId opens the category list with those parameters; otherwise the URL suffix picks a
     * lesson type, often after preloading that lesson's assets. For example, a URL ending in
     * "page=moreEG" calls showCategory(1).
     */
    private Observer routeObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object arg) {
            if (observable instanceof LastValueObservable && arg != null && arg instanceof String) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        String url = (String) arg;
                        // The null test on the parsed parameters lets URLs without a usable query
                        // fall through to the suffix checks.
                        HashMap<String, String> params = CheckUtils.parseQuery(url);
                        if (params != null && params.containsKey("elementId") && params.containsKey("typeId")
                                && params.containsKey("categoryId")) {
                            showCategoryMap(params);
                            return;
                        }
                        if (url.endsWith("page=xgx")) {
                            onLessonSelected(ClassCache.ClassType.GX);
                        } else if (url.endsWith("page=rz")) {
                            // Same stage preference and same three-way split as the RZ case in
                            // onLessonSelected: missing, empty or "l1" prepares
                            // ChineseLessonScreen, "l2" the option ClassSelectScreen, anything
                            // else ClassSelectScene.
                            String stage = PreferenceStore.getSettingsPreferences().getString("SP_C_RZ_STAGE");
                            if (stage == null || stage.length() == 0 || stage.equalsIgnoreCase("l1")) {
                                ChineseLessonScreen.preloadAssets();
                            } else if (stage.equalsIgnoreCase("l2")) {
                                com.elrotro.mgarden.option.ClassSelectScreen.disposeFont();
                            } else {
                                ClassSelectScene.preload();
                            }
                            onLessonSelected(ClassCache.ClassType.RZ);
                        } else if (url.endsWith("page=xzw")) {
                            onLessonSelected(ClassCache.ClassType.XZ);
                        } else if (url.endsWith("page=yinyu")) {
                            EnglishScene.preloadAssets();
                            onLessonSelected(ClassCache.ClassType.EN);
                        } else if (url.endsWith("page=kouyu")) {
                            EnglishLessonScreen.preloadAssets();
                            onLessonSelected(ClassCache.ClassType.EE);
                        } else if (url.endsWith("page=zrpd")) {
                            PhonicsScene.highlightLatestUnlock();
                            onLessonSelected(ClassCache.ClassType.PH);
                        } else if (url.endsWith("page=py")) {
                            PinyinScreen.preloadResources();
                            onLessonSelected(ClassCache.ClassType.PINYIN);
                        } else if (url.endsWith("page=sx")) {
                            MathStage.preloadAssets();
                            onLessonSelected(ClassCache.ClassType.MA);
                        } else if (url.endsWith("page=sw")) {
                            com.elrotro.mgarden.levelscene.MathStage.preloadAssets();
                            onLessonSelected(ClassCache.ClassType.LO);
                        } else if (url.endsWith("page=ea") || url.endsWith("page=tiyan")) {
                            onLessonSelected(ClassCache.ClassType.EA);
                        } else if (url.endsWith("page=rd")) {
                            onLessonSelected(ClassCache.ClassType.RD);
                        } else if (url.endsWith("page=ed")) {
                            onLessonSelected(ClassCache.ClassType.ED);
                        } else if (url.endsWith("page=more")) {
                            // Both "page=more" and "page=moreBoutique" open the list at title
                            // index 0; the other "more" suffixes map to indices 1 to 4.
                            showCategory(0);
                        } else if (url.endsWith("page=moreBoutique")) {
                            showCategory(0);
                        } else if (url.endsWith("page=moreEG")) {
                            showCategory(1);
                        } else if (url.endsWith("page=moreGS")) {
                            showCategory(2);
                        } else if (url.endsWith("page=moreHB")) {
                            showCategory(3);
                        } else if (url.endsWith("page=moreDH")) {
                            showCategory(4);
                        } else if (url.endsWith("page=eb")) {
                            onLessonSelected(ClassCache.ClassType.EB);
                        } else if (url.endsWith("page=pb")) {
                            onLessonSelected(ClassCache.ClassType.PB);
                        }
                    }
                });
            }
        }
    };

    /**
     * One-second delayed action, queued by buildLayout only on Android; when it fires it lets the
     * app manager handle the launcher URI key and then drops the field's reference to itself.
     */
    private DelayAction launcherDelay = Actions.delay(1.0F, Actions.run(new Runnable() {
        @Override
        public void run() {
            Platform.get().getAppManager().handleLauncherAppUriKey(Gdx.app);
            launcherDelay = null;
        }
    }));

    /**
     * Handles the tap on the welcome halo. Clearing haloGroup ends isHaloShowing, so back presses
     * and popups resume; the indicator becomes touchable again and the popup queue is resumed 0.1
     * s later. The tap is then redirected: if the current page's first item has a ClickListener,
     * the event's listener actor is switched to that item and the house guide is recorded as
     * shown.
     */
    GuideActor.GuideListener haloListener = new GuideActor.GuideListener() {
        @Override
        public void onClick(InputEvent event, float x, float y) {
            haloGroup = null;
            if (bottomNavBar != null) {
                bottomNavBar.setTouchable(Touchable.enabled);
            }
            trackHomeGuideClick("EntranceGuide");

            addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    showPendingGuide();
                }
            })));

            // currentPage must already be set by onPageChanged, since it is dereferenced here
            // without a null test.
            Actor tp = currentPage.getFirstItem();
            if (tp != null) {
                Array<EventListener> teArr = tp.getListeners();
                for (EventListener listener : teArr) {
                    if (listener instanceof ClickListener) {
                        // hand the guide click on to the first item
                        event.setListenerActor(tp);
                        PreferenceStore.getSettingsPreferences().putBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN, true).flush();
                    }
                }
            }
        }
    };

    /**
     * Installs a GuideHitTestGroup as root and queues assets. Voices and images used on every
     * visit are always preloaded; each guide voice is preloaded only while its 'shown' preference
     * flag is still false, so a user who has finished a guide does not load its sound.
     */
    public HomeStage() {
        GuideHitTestGroup root = new GuideHitTestGroup();
        root.setStage(this);
        setRoot(root);

        AssetLoader.getInstance().preload("music/main/svo_home_guide.mp3");
        AssetLoader.getInstance().preload("music/main/svo_mf_guide.mp3");
        AssetLoader.getInstance().preload("music/main/svo_scroll_guide.mp3");
        AssetLoader.getInstance().preload("music/main/svo_today_tips.mp3");
        AssetLoader.getInstance().preload("music/main/svo_today_tips_sec.mp3");
        AssetLoader.getInstance().preload("music/main/svo_more_guide1.mp3");
        AssetLoader.getInstance().preload("music/main/svo_home_circle_guide.mp3");
        AssetLoader.getInstance().preload("music/main/svo_home_welcome.mp3");

        Preferences settings = PreferenceStore.getSettingsPreferences();
        if (!settings.getBoolean(PreferenceStore.MAIN_SLIDE_GUIDE_SHOWN)) {
            AssetLoader.getInstance().preload("music/voice/lvo_guide_main_slide.mp3");
        }
        if (!settings.getBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN)) {
            AssetLoader.getInstance().preload("music/voice/lvo_guide_house_1.mp3");
            AssetLoader.getInstance().preload("music/voice/lvo_guide_house_2.mp3");
            AssetLoader.getInstance().preload("music/voice/lvo_guide_house_3.mp3");
        }
        if (!settings.getBoolean(PreferenceStore.SCROLL_INDICATOR_GUIDE_SHOWN)) {
            AssetLoader.getInstance().preload("music/main/svo_page.mp3");
        }

        if (!settings.getBoolean(PreferenceStore.EA_GUIDE_SHOWN)) {
            AssetLoader.getInstance().preload("music/main/svo_ea.mp3");
        }

        AssetLoader.getInstance().preload("music/main/svo_welcome.mp3");
        AssetLoader.getInstance().preload("music/main/svo_kfz.mp3");

        AssetLoader.getInstance().preload("music/voice/sfx_button_in.mp3");

        AssetLoader.getInstance().preload("music/main/sfx_feichuanchuxian.mp3");
        AssetLoader.getInstance().preload("music/main/sfx_xingqiudongzuo.mp3");
        AssetLoader.getInstance().preload("music/main/sfx_xuanzexingqiu.mp3");

        AssetLoader.getInstance().preload(R.main.imgs2.class);
        AssetLoader.getInstance().preload(R.classes.chinese.imgs.class);
        AssetLoader.getInstance().preload("main/imgs/ad_close.png");
        AssetLoader.getInstance().preload("main/imgs/select_head.atlas");
        AssetLoader.getInstance().preload(R.main.imgs.LevelSelect.class);
        AssetLoader.getInstance().preload("main/imgs/star.plist");
        AssetLoader.getInstance().preload("main/imgs/update.atlas");
        AssetLoader.getInstance().preload("main/imgs/pop_register_tips.png");

        AssetLoader.getInstance().preload("main/imgs/ic_receive_fail.png");
        AssetLoader.getInstance().preload("main/imgs/ic_receive_success.png");
        AssetLoader.getInstance().preload("main/imgs/password.atlas");
        AssetLoader.getInstance().preload("main/imgs/level_content.fnt");
        AssetLoader.getInstance().preload("main/imgs/level_title.fnt");
        AssetLoader.getInstance().preload("main/imgs/ic_jinjie.png");
        AssetLoader.getInstance().preload("main/imgs/ic_tigao.png");
        AssetLoader.getInstance().preload("main/imgs/ic_sync.png");
        AssetLoader.getInstance().preload("main/imgs/jieshao.png");

        AssetLoader.getInstance().preload("main/imgs/ic_change.png");
        AssetLoader.getInstance().preload("main/imgs/ic_activity.png");
        AssetLoader.getInstance().preload("main/imgs/ic_curriculum.png");
        AssetLoader.getInstance().preload("main/imgs/ic_learn_report.png");

        AssetLoader.getInstance().preload("main/imgs/cuo_wu_ui.png");
        AssetLoader.getInstance().preload("main/imgs/button_cancel.png");
        AssetLoader.getInstance().preload("main/imgs/button_pop_class.png");
        AssetLoader.getInstance().preload("main/imgs/button_pop_coupon.png");
        AssetLoader.getInstance().preload("main/imgs/button_yes.png");
        AssetLoader.getInstance().preload("main/imgs/ic_class_edit.png");
        AssetLoader.getInstance().preload("main/imgs/ic_class_lock.png");
        AssetLoader.getInstance().preload("main/imgs/ic_close_dialog.png");
        AssetLoader.getInstance().preload("main/imgs/ic_determine.png");
        AssetLoader.getInstance().preload("main/imgs/ic_selected.png");
        AssetLoader.getInstance().preload("main/imgs/ju_2.png");
        AssetLoader.getInstance().preload("main/imgs/ju_3.png");
        AssetLoader.getInstance().preload("main/imgs/que_ding_an_niu.png");
        AssetLoader.getInstance().preload("main/imgs/rating_bar_full.png");
        AssetLoader.getInstance().preload("main/imgs/rating_bar_null.png");
        AssetLoader.getInstance().preload("main/imgs/slide_guide.png");
        AssetLoader.getInstance().preload("main/imgs/slide_guide.png");
        AssetLoader.getInstance().preload("main/imgs/star.plist");
        AssetLoader.getInstance().preload("main/imgs/star.png");
        AssetLoader.getInstance().preload("main/imgs/xiaoxi.png");
        AssetLoader.getInstance().preload("main/imgs/halo_big.png");
        AssetLoader.getInstance().preload("main/anims/others/plan.json");
        AssetLoader.getInstance().preload(R.main.anims.v3_6_52_1.class);
    }

    /**
     * Sends a "HomeMoudleClick" event with the two module names and a label for the current page.
     * Known page classes get fixed labels, a null page gives "UNKNOWN", and any other class gives
     * its fully qualified name followed by "GroupHome". Nothing is sent when the platform or its
     * app manager is missing.
     */
    private void trackModuleClick(String first, String second) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> params = new HashMap<>();
            String page = null;

            if (currentPage == null) {
                page = "UNKNOWN";
            } else if (currentPage instanceof LanguageTitleScreen) {
                page = "EnglishGroupHome";
            } else if (currentPage instanceof PinyinTitleScreen) {
                page = "PinYinGroupHome";
            } else if (currentPage instanceof MainTitleScreen) {
                page = "EncyclopediaHome";
            } else if (currentPage instanceof TitleScene) {
                page = "MathLogicHome";
            } else if (currentPage instanceof StoryMenuScreen) {
                page = "LimitedFreeHome";
            } else if (currentPage instanceof LanguageTitleGroup) {
                page = "ChineseGroupHome";
            } else if (currentPage instanceof EbookTitleScreen) {
                page = "ReadingGroupHome";
            } else {
                page = String.format("%sGroupHome", currentPage.getClass().getName());
            }

            params.put("CurrentPage", page);
            params.put("FirstClassMoudle", first);
            params.put("SecondClassMoudle", second);
            Platform.get().getAppManager().track("HomeMoudleClick", params);
        }
    }

    /**
     * Fills pages before any layout exists. Outside the three named channels every package gets
     * seven pages, with its own subject page first; inside them most packages get five, without
     * LanguageTitleScreen and TitleScene. The suffix tests run in order and the first match wins;
     * for example, a ".ma" package on another channel gets TitleScene, LanguageTitleGroup,
     * ModuleSelectScreen, CoverMenuScreen, LanguageTitleScreen, CoverScene, ElementShelfScreen.
     * buildLayout is then called once, either directly or from the coupon reply.
     */
    @Override
    public void onEnter() {
        // the page list depends on the app flavour (package suffix) and the store channel
        if (!"yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                && !"huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                && !"m10086".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
            if (Platform.get().getAppManager().getPackageName().contains(".rz")
                    || Platform.get().getAppManager().getPackageName().contains(".sz")) {
                pages.add(new LanguageTitleGroup());
                pages.addAll(new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".wk")) {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".ma")
                    || Platform.get().getAppManager().getPackageName().contains(".lo")) {
                pages.add(new TitleScene());
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".en")
                    || Platform.get().getAppManager().getPackageName().contains(".ph")) {
                pages.add(new LanguageTitleScreen());
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".bk")) {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                    || Platform.get().getAppManager().getPackageName().contains(".py")) {
                pages.add(new LanguageTitleGroup());
                pages.addAll(new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".ph")) {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".song")
                    || Platform.get().getAppManager().getPackageName().contains(".story")) {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".pb")) {
                pages.add(new LanguageTitleGroup());
                pages.addAll(new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            } else {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            }
        } else {
            if (Platform.get().getAppManager().getPackageName().contains(".rz")
                    || Platform.get().getAppManager().getPackageName().contains(".sz")) {
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                        || "m10086".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
                } else {
                    pages.add(new LanguageTitleGroup());
                    pages.addAll(new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
                }
            } else if (Platform.get().getAppManager().getPackageName().contains(".ma")
                    || Platform.get().getAppManager().getPackageName().contains(".lo")) {
                pages.addAll(new TitleScene(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".en")
                    || Platform.get().getAppManager().getPackageName().contains(".ph")) {
                pages.addAll(new LanguageTitleScreen(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".bk")) {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                    || Platform.get().getAppManager().getPackageName().contains(".py")) {
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
                } else {
                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
                }
            } else if (Platform.get().getAppManager().getPackageName().contains(".wk")) {
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                    pages.add(new LanguageTitleGroup());
                    pages.addAll(new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
                } else {
                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
                }
            } else if (Platform.get().getAppManager().getPackageName().contains(".ph")) {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".song")
                    || Platform.get().getAppManager().getPackageName().contains(".story")) {
                pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
            } else if (Platform.get().getAppManager().getPackageName().contains(".pb")) {
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                    pages.add(new LanguageTitleGroup());
                    pages.addAll(new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
                } else {
                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new CoverScene(), new ElementShelfScreen());
                }
            } else {
                pages.add(new LanguageTitleGroup());
                pages.addAll(new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
            }
        }

        // Zero when the first-open time was never stored; that skips the network request and
        // builds the layout at once.
        final long firstOpenTime = PreferenceStore.getSettingsPreferences().getLong("first_open_time", 0L);
        // huawei users: once the coupon period is over, the page list is rebuilt
        if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && firstOpenTime > 0L) {

            // The request sends the uid and token stored in user preferences as headers; the debug
            // flag chooses between two endpoints.
            Map<String, String> headers = new HashMap<String, String>(2);
            headers.put("uid", PreferenceStore.getUserPreferences().getString("uid"));
            headers.put("token", PreferenceStore.getUserPreferences().getString("token"));
            NetAction.doGetBackground(Platform.get().getAppManager().isDebug() ?
                    "http://203.0.113.10:7777/book/getExpireDayNum" : "https://cloud.learnhub.example:7776/book/getExpireDayNum", headers, new NetAction.Callback() {
                @Override
                public void success(NetResult result) {
                    handleCouponTime((HomeCouponTimeResponse) result);
                }

                private void handleCouponTime(HomeCouponTimeResponse info) {
                    try {
                        if (info.getInfo() != null) {
                            // Days become milliseconds in long arithmetic because of the 24L
                            // factor. Example: dayNum 7 gives 7 × 24 × 3600 × 1000 = 604,800,000
                            // ms, so a first open eight days ago clears pages, sets couponExpired
                            // and refills the full seven-page list for the package.
                            if (System.currentTimeMillis() - firstOpenTime >= info.getInfo().getDayNum() * 24L * 3600L * 1000L) {
                                pages.clear();
                                couponExpired = true;
                                if (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                                        || Platform.get().getAppManager().getPackageName().contains(".py")) {
                                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
                                } else if (Platform.get().getAppManager().getPackageName().contains(".ma")
                                        || Platform.get().getAppManager().getPackageName().contains(".lo")) {
                                    pages.add(new TitleScene());
                                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new CoverScene(), new ElementShelfScreen());
                                } else if (Platform.get().getAppManager().getPackageName().contains(".en")
                                        || Platform.get().getAppManager().getPackageName().contains(".ph")) {
                                    pages.add(new LanguageTitleScreen());
                                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
                                } else if (Platform.get().getAppManager().getPackageName().contains(".rz")
                                        || Platform.get().getAppManager().getPackageName().contains(".sz")) {
                                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
                                } else {
                                    pages.addAll(new LanguageTitleGroup(), new ModuleSelectScreen(), new CoverMenuScreen(), new LanguageTitleScreen(), new TitleScene(), new CoverScene(), new ElementShelfScreen());
                                }

                            }
                            // Every outcome of the reply ends in one buildLayout call: an elapsed
                            // or running period, a missing info block, an exception, fail and
                            // error. A bad response therefore never leaves the layout unbuilt.
                            buildLayout();
                        } else {
                            buildLayout();
                        }
                    } catch (Exception e) {
                        buildLayout();
                    }

                }

                @Override
                public void fail(NetResult result) {
                    super.fail(result);
                    buildLayout();
                }

                @Override
                public void error(NetResult result) {
                    super.error(result);
                    buildLayout();
                }
            });
        } else {
            buildLayout();
        }
    }

    /**
     * Builds every actor of the home stage from pages. Order matters: the avatar is built before
     * the login button and the top bar, which are positioned against it, and the campaign banner
     * is loaded before the bottom indicator, which is shifted by the banner's edge. It also
     * registers this stage with the login, menu and popup observables (except on one named
     * channel), with AutoChangeObservable, and through moduleObserver with NoticeHub.
     */
    private void buildLayout() {
        soundManager.addSound("music/voice/sfx_button_in.mp3", "music/voice/sfx_button_in.mp3");

        TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("main/imgs2/main.atlas");
        leftArrow = new TextureImage(atlas.findRegion("jiantou_zuo"));
        // Both arrows sit 30 px in from the sides, vertically centered on the stage height.
        leftArrow.setPosition(getLeftInset() + 30, (getHeight() - leftArrow.getHeight()) / 2);
        rightArrow = new TextureImage(atlas.findRegion("jiantou_you"));
        rightArrow.setPosition(getAvailableWidth() - rightArrow.getWidth() - 30, (getHeight() - leftArrow.getHeight()) / 2);
        leftArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (pageView != null) {
                    // The left arrow ignores taps on page 0, so it never asks for index −1.
                    int page = pageView.getCurrentPage() - 1;
                    if (page < 0) return;

                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                    pageView.goToPage(page);
                }
            }
        });

        rightArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (pageView != null) {
                    int page = pageView.getCurrentPage() + 1;
                    // On the last page the next index equals the page count; for example, with
                    // seven pages a tap on index 6 asks for 7 and returns without sound.
                    if (page == pageView.getPageCount()) return;
                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                    pageView.goToPage(page);
                }
            }
        });

        bottomGroup = new HomeBottomGroup();
        // Each page reports lesson selections back to this stage through onLessonSelected.
        for (HomeTitleGroup page : pages) {
            page.setListener(this);
            if (page instanceof LanguageTitleGroup) {
                bottomGroup.onDeselect();
            } else if (page instanceof LanguageTitleScreen) {
                bottomGroup.onReset();
            } else if (page instanceof PinyinTitleScreen) {
                bottomGroup.onSelect();
            }
        }

        TextureImage background = new TextureImage("main/imgs2/rgb888_background.png");
        addActor(background);

        background.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        pageView = new PagedScroller();
        addActor(pageView);
        pageView.addPageListener(this);
        // Pages are served straight from the pages array, so the scroller's page count follows
        // pages.size; the scroller starts at page 0, and getPageIndexFor returns 0 for any x.
        pageView.setPageSource(new PagedScroller.PageSource() {
            @Override
            public Actor createPage(int index, Group parent) {
                return pages.get(index);
            }

            @Override
            public int getPageCount() {
                return pages.size;
            }

            @Override
            public int getInitialPage() {
                return 0;
            }

            @Override
            public int getPageIndexFor(int x) {
                return 0;
            }
        });
        addActor(pageView);


        // Character spine placed 80 px in from the right edge and 40 px above center, looping its
        // idle animation; a click opens the experience zone.
        SpineGroup devil = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("main/anims/v3_6_52_1/maimai.json"));
        devil.setPosition(getAvailableWidth() - 80 - devil.getWidth(), getHeight() / 2f + 40);
        devil.playAnim("idle", true);
        devil.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                onLessonSelected(ClassCache.ClassType.EA);
            }
        });
        addActor(devil);

        SpineGroup ea = devil;
        characterActor = ea;
        // Hidden from the start; scene2d's hit test skips hidden actors, so the click listener
        // above cannot fire while it stays hidden.
        ea.setVisible(false);

        addActor(bottomGroup);
        // Centered horizontally, with its y taken from getTopInset.
        float bottomX = (getWidth() - bottomGroup.getWidth()) / 2;
        bottomGroup.setPosition(bottomX, getTopInset());

        addActors(leftArrow, rightArrow);

        buildBabyAvatar();
        buildLoginButton();
        buildTopBar();
        refreshLoginVisibility();

        loadCampaignBanner();

        // One named channel gets no login, menu or popup-manager updates; AutoChangeObservable is
        // watched on every channel.
        if (!"xxj-fwh".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
            LoginManager.getInstance().addObserver(this);
            MenuManager.getInstance().addObserver(this);
            PopupManager2.getInstance().addObserver(this);
        }
        AutoChangeObservable.getInstance().addObserver(this);


        // The launcher URI step runs only on Android; other backends skip it.
        if (Application.ApplicationType.Android == Gdx.app.getType()) {
            addAction(launcherDelay);
        }

        // The tab strip and the bottom indicator both move the scroller; only the indicator also
        // records a tracking event.
        addActor(pageDots = new PrizeTabBar(pages));
        pageDots.setListener(new PrizeTabBar.TabListener() {
            @Override
            public void onTabSelected(int index) {
                pageView.goToPage(index);
            }
        });

        bottomNavBar = new GuidePageIndicator(pages);
        bottomNavBar.setPosition(getWidth() / 2, bottomGroup.getY() + bottomGroup.getHeight(), Align.center);

        // keep the indicator clear of the campaign banner
        if (campaignX >= bottomNavBar.getX()) {
            bottomNavBar.moveBy(campaignX - bottomNavBar.getX() + 20, 0);
        }
        addActor(bottomNavBar);
        bottomNavBar.setListener(new PrizeTabBar.TabListener() {
            @Override
            public void onTabSelected(int index) {
                pageView.goToPage(index);
                trackModuleClick("BottomNaviBar", "ProductGroupSelect");
            }
        });

        // Applied after the overlap shift, so the indicator always ends 20 px lower.
        bottomNavBar.moveBy(0, -20);
        NoticeHub.instance.addObserver(moduleObserver);

        // Runs once, on the next act after layout, for the ".wk" and ".pb" packages: snapping is
        // turned off and the scroller goes to the page of the package's class. firstEntry is then
        // cleared, so later page changes play tip sounds.
        if (pageView != null && firstEntry && (Platform.get().getAppManager().getPackageName().contains(".wk")
                || Platform.get().getAppManager().getPackageName().contains(".pb"))) {
            addAction(Actions.delay(0, Actions.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < pages.size; i++) {
                        if (Platform.get().getAppManager().getPackageName().contains(".pb")
                                && pages.get(i) instanceof MoreClassScreen) {
                            pageView.setSnapping(false);
                            pageView.goToPage(i);
                        } else if (Platform.get().getAppManager().getPackageName().contains(".wk")
                                && pages.get(i) instanceof CalligraphyTitleGroup) {
                            pageView.setSnapping(false);
                            pageView.goToPage(i);
                        }
                    }
                    firstEntry = false;
                }
            })));

        }
    }

    public PagedScroller getPageView() {
        return pageView;
    }

    /**
     * Shows the referral banner stored for the current user. The fission preferences hold a
     * FissionInfo as JSON under the uid; the banner is built only when the entry parses, display
     * is true and the local file exists. Any exception, such as from a malformed entry, is printed
     * and leaves the stage without a banner.
     */
    private void loadCampaignBanner() {
        Preferences preference = PreferenceStore.getFissionPreferences();
        try {
            if (UserInfo.get() != null) {
                final FissionResponse.FissionInfo info = JSONObject.parseObject(preference.getString(UserInfo.get().getUid()), FissionResponse.FissionInfo.class);
                if (info != null && info.getLocalPath() != null && info.getLocalPath().length() > 0 && info.getDisplay()
                        && new File(info.getLocalPath()).exists()) {
                    campaignPixmap = new Pixmap(Gdx.files.absolute(info.getLocalPath()));
                    // The pixmap stays in campaignPixmap so dispose can free it; the texture uses
                    // linear filtering because the image may be scaled.
                    Texture tex = new Texture(campaignPixmap);
                    tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    TextureImage tp = new TextureImage(tex);
                    // Tall images are scaled to a height of 130 with their aspect ratio kept, e.g.
                    // 300×200 becomes 195×130; shorter images keep their size.
                    if (tp.getHeight() > 130) {
                        tp.setSize(tp.getWidth() / tp.getHeight() * 130, 130);
                    }
                    tp.setOrigin(Align.center);

                    // campaignX is the banner's left edge plus the unscaled texture width. With a
                    // stage 1280 wide and a texture 300 wide, the left edge is 640 − 438 − 150 =
                    // 52 and campaignX is 352.
                    campaignX = (getWidth() / 2f) - 438 - tex.getWidth() / 2f + tex.getWidth();
                    tp.setPosition((getWidth() / 2f) - 438 - tex.getWidth() / 2f, getTopInset());

                    // Pulses between 95% and 105% around its center, one second each way, without
                    // end.
                    tp.addAction(Actions.repeat(-1, Actions.parallel(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 1), Actions.scaleTo(0.95f, 0.95f, 1)))));
                    addActor(tp);
                    tp.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // A missing or empty URL leaves the click without effect; otherwise
                            // the page opens in the in-app browser and the stage pauses.
                            if (info.getUrl() != null && !info.getUrl().isEmpty()) {
                                Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, info.getUrl());
                                trackModuleClick("Campaign", "Referrer");
                                setPaused(true);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether a newer version exists. When it does and the stage is not yet
     * disposed, an UpdateDialog is added. The dialog's action stores the running version code
     * under "sp_current_app_version" and opens the store details page for this package, falling
     * back to the full download URL when the store URI cannot be opened.
     */
    public void checkAppUpdate() {
        AppAction.checkVersion(new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleVersion((AppAction.AppResult) result);
            }

            private void handleVersion(final AppAction.AppResult result) {
                // The disposed test keeps a late reply from adding a dialog to a stage that has
                // already been torn down.
                if (result.getInfo().isNeedUpdate() && !disposed) {
                    addActor(new UpdateDialog(result, new Runnable() {
                        @Override
                        public void run() {
                            PreferenceStore.getSettingsPreferences()
                                    .putInteger("sp_current_app_version", Platform.get().getAppManager().versionCode())
                                    .flush();
                            if (!Gdx.net.openURI(String.format("market://details?id=%s", Platform.get().getAppManager().getPackageName()))) {
                                Gdx.net.openURI(result.getInfo().getFullUrl());
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Opens the class list at a title index; routeObserver passes 0 to 4 for the "more" suffixes.
     * An error while building or pushing the screen is printed, and the home stage stays.
     */
    private void showCategory(int pos) {
        try {
            final ClassListScreen as = new ClassListScreen();
            as.setPendingTitleIndex(pos);
            LoginGame.getInstance().sharedResources.push(as);
            Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showCategory, but the list screen gets the parsed query parameters instead of a
     * title index.
     */
    private void showCategoryMap(HashMap<String, String> params) {
        try {
            final ClassListScreen as = new ClassListScreen();
            as.setParams(params);
            LoginGame.getInstance().sharedResources.push(as);
            Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCouponExpired() {
        return couponExpired;
    }

    public boolean isHaloShowing() {
        return haloGroup != null;
    }

    /**
     * Needs currentPage to be set; true only while the page's tip hand is attached to a stage.
     */
    public boolean isSmallHandShown() {
        return currentPage.tipHand != null && currentPage.tipHand.getStage() != null;
    }

    /**
     * Observer callback shared by several observables. A login result from LoginManager
     * initialises UserInfo, saves its ch and cls through AdManager.executor so the save runs apart
     * from this call, and marks loginPending for enableAllTouch. AutoChangeObservable only
     * refreshes the avatar and login button. From PopupManager, a PWInfoBean is tracked and shown
     * as a PromoDialog whose close resumes the queue, and a null argument calls showPendingGuide
     * again.
     */
    @Override
    public void update(Observable o, final Object arg) {
        if (o instanceof LoginManager) {
            if (arg != null && arg instanceof UserResult.LoginResult) {
                UserInfo.init(((UserResult.LoginResult) arg).getInfo());
                AdManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Platform.get().getAppManager().saveClsAndCh(((UserResult.LoginResult) arg).getCh(),
                                ((UserResult.LoginResult) arg).getCls());
                    }
                });
                loginPending = true;
            }
        } else if (o instanceof AutoChangeObservable) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    refreshLoginVisibility();
                }
            });
        } else if (o instanceof PopupManager) {
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (arg != null && arg instanceof PWInfoBean) {
                        if (Platform.get() != null && Platform.get().getAppManager() != null) {
                            HashMap<String, Object> params = new HashMap<>();
                            String backwardPage;
                            // BackwardPage label from the current page: null or LanguageTitleGroup
                            // gives "Chinese", TitleScene "Logic", PinyinTitleScreen "PinYin", and
                            // any other class "English". The same choice is made again below for
                            // the dialog itself.
                            if (currentPage == null || currentPage instanceof LanguageTitleGroup) {
                                backwardPage = "Chinese";
                            } else if (currentPage instanceof TitleScene) {
                                backwardPage = "Logic";
                            } else if (currentPage instanceof PinyinTitleScreen) {
                                backwardPage = "PinYin";
                            } else {
                                backwardPage = "English";
                            }

                            params.put("BackwardPage", backwardPage);
                            params.put("CurrentPage", "Home");
                            // Popup type 0 is tracked as a coupon dialog; any other type is
                            // tracked as a welfare dialog.
                            params.put("DialogType", ((PWInfoBean) arg).getType() == 0 ? "Coupon" : "Welfare");
                            params.put("DialogName", ((PWInfoBean) arg).getTitle());
                            Platform.get().getAppManager().track("HomeDialog", params);
                        }

                        welfarePopup = new PromoDialog((PWInfoBean) arg);
                        String backwardPage;
                        if (currentPage == null || currentPage instanceof LanguageTitleGroup) {
                            backwardPage = "Chinese";
                        } else if (currentPage instanceof TitleScene) {
                            backwardPage = "Logic";
                        } else if (currentPage instanceof PinyinTitleScreen) {
                            backwardPage = "PinYin";
                        } else {
                            backwardPage = "English";
                        }

                        welfarePopup.setBackwardPage(backwardPage);
                        addActor(welfarePopup);
                        welfarePopup.setCloseCallback(new Runnable() {
                            @Override
                            public void run() {
                                showPendingGuide();
                            }
                        });
                    } else if (arg == null) {
                        showPendingGuide();
                    }
                }
            });
        }
    }

    /**
     * Exactly one of the avatar and the login button is visible: a stored phone starting with "8"
     * shows the login button, any other phone shows the avatar. UserInfo.get() and its phone must
     * be non-null here. The avatar image is refreshed even when the login button has not been
     * built yet.
     */
    private void refreshLoginVisibility() {
        if (avatarButton != null && loginButton != null) {
            avatarButton.setVisible(!UserInfo.get().getPhone().startsWith("8"));
            avatarButton.refreshName();
            loginButton.setVisible(UserInfo.get().getPhone().startsWith("8"));
        }
        if (avatarButton != null) {
            avatarButton.refreshAvatar();
        }
    }

    /**
     * Opens the platform course center with section "3" and pauses the stage, as every hand-off to
     * the app manager in this class does.
     */
    private void openHomeworkCenter() {
        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "3");
        setPaused(true);
    }

    /**
     * Called by the scroller when a page becomes current. The old page's tip sound stops, the
     * selected page becomes currentPage, its guide resumes, and its tip sound plays unless the
     * first-entry jump is still pending; every other page is stopped. The class mode follows the
     * page class, and the arrows hide at the ends: with seven pages, index 0 hides the left arrow
     * and index 6 the right one.
     */
    @Override
    public void onPageChanged(int index) {
        for (int i = 0; i < pages.size; i++) {
            if (i == index) {
                if (currentPage != null && currentPage.tipSound != null) {
                    currentPage.tipSound.stop();
                }
                currentPage = pages.get(i);
                currentPage.resumeGuide();
                if (currentPage.tipSound != null) {
                    if (!isFirstRunPending()) {
                        currentPage.tipSound.play();
                    }
                }

                bottomGroup.showPageSpines(currentPage);
                // Page-class to entry-type table; enableAllTouch repeats it, so both copies must
                // be changed together. The named channels choose between LO and MA for TitleScene
                // by package, and one channel with a ".py" package maps LanguageTitleGroup to PY.
                if (currentPage instanceof LanguageTitleGroup) {
                    if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            && Platform.get().getAppManager().getPackageName().contains(".py")) {
                        applyPageType(EntryType.PY);
                    } else {
                        applyPageType(EntryType.RZ);
                    }

                } else if (currentPage instanceof TitleScene) {
                    if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            || "huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                        if (Platform.get().getAppManager().getPackageName().contains(".lo")) {
                            applyPageType(EntryType.LO);
                        } else {
                            applyPageType(EntryType.MA);
                        }
                    } else {
                        applyPageType(EntryType.MA);
                    }
                } else if (currentPage instanceof PinyinTitleScreen) {
                    applyPageType(EntryType.PY);
                } else if (currentPage instanceof MainTitleScreen) {
                    applyPageType(EntryType.VIDEO);
                } else if (currentPage instanceof EbookTitleScreen) {
                    applyPageType(EntryType.PB);
                } else if (currentPage instanceof LanguageTitleScreen) {
                    applyPageType(EntryType.EN);
                } else if (currentPage instanceof StoryMenuScreen) {
                    applyPageType(EntryType.FREE);
                } else if (currentPage instanceof MoreClassScreen) {
                    applyPageType(EntryType.MORECLASS);
                } else if (currentPage instanceof AppRecommendScreen) {
                    applyPageType(EntryType.MORECLASS);
                } else if (currentPage instanceof ElementShelfScreen) {
                    applyPageType(EntryType.FAMILY_EDUCATION);
                } else if (currentPage instanceof CalligraphyTitleGroup) {
                    applyPageType(EntryType.XZ);
                } else if (currentPage instanceof CoverScene) {
                    applyPageType(EntryType.XZ);
                } else if (currentPage instanceof ModuleSelectScreen) {
                    applyPageType(EntryType.MORECLASS);
                } else if (currentPage instanceof CoverMenuScreen) {
                    applyPageType(EntryType.MORECLASS);
                } else {
                    applyPageType(EntryType.RZ);
                }

                if (bottomGroup != null) {
                    // The bottom group's sign spine is hidden on every page change.
                    bottomGroup.setBottomVisible(false);
                }
            } else {
                pages.get(i).stop();
            }
        }

        leftArrow.setVisible(index != 0);
        rightArrow.setVisible(index + 1 != pages.size);
        if (pageDots != null) {
            pageDots.selectTab(index);
        }

        if (bottomNavBar != null) {
            bottomNavBar.setSelectedIndex(index);
        }
    }

    /**
     * Opens the lesson for a type. Except for ED and RD, a tracking event goes out with a product
     * label; EN and NE, for example, both become "English", and unlisted types use their enum
     * name. If the current page's first item is the button for this type, a "<type>hideSmallHand"
     * flag is stored, which setPaused later uses to remove the hint hand; that first item must be
     * a CharacterButton for the cast to work.
     */
    @Override
    public void onLessonSelected(final ClassCache.ClassType type) {
        if (type != null && ClassCache.ClassType.ED != type && ClassCache.ClassType.RD != type) {
            String prodPageType = null;
            if (type == ClassCache.ClassType.EA) {
                prodPageType = "ExperienceZone";
            } else if (type == ClassCache.ClassType.RZ || type == ClassCache.ClassType.LZ) {
                prodPageType = "Chinese";
            } else if (type == ClassCache.ClassType.XZ) {
                prodPageType = "Depict";
            } else if (type == ClassCache.ClassType.PB) {
                prodPageType = "ParentChildReading";
            } else if (type == ClassCache.ClassType.EB) {
                prodPageType = "Reading";
            } else if (type == ClassCache.ClassType.EN || type == ClassCache.ClassType.NE) {
                prodPageType = "English";
            } else if (type == ClassCache.ClassType.EE) {
                prodPageType = "SpeakingEnglish";
            } else if (type == ClassCache.ClassType.LO) {
                prodPageType = "Logic";
            } else if (type == ClassCache.ClassType.MA) {
                prodPageType = "Math";
            } else if (type == ClassCache.ClassType.PINYIN) {
                prodPageType = "PinYin";
            } else if (type == ClassCache.ClassType.GX) {
                prodPageType = "NewSinology";
            } else if (type == ClassCache.ClassType.PH) {
                prodPageType = "Phonics";
            } else if (type == ClassCache.ClassType.STORY) {
                prodPageType = "Story";
            } else if (type == ClassCache.ClassType.EG) {
                prodPageType = "Song";
            } else if (type == ClassCache.ClassType.HI) {
                prodPageType = "History";
            } else if (type == ClassCache.ClassType.SE) {
                prodPageType = "Science";
            } else if (type == ClassCache.ClassType.GE) {
                prodPageType = "Geography";
            } else if (type == ClassCache.ClassType.CH) {
                prodPageType = "Sinology";
            } else if (type == ClassCache.ClassType.LI) {
                prodPageType = "Habit";
            } else {
                prodPageType = type.name();
            }


            trackModuleClick("ProductEntrance", prodPageType);

            if (currentPage.getFirstItem() != null && type == ((CharacterButton) currentPage.getFirstItem()).getType()) {
                PreferenceStore.getUserPreferences().putBoolean(((CharacterButton) currentPage.getFirstItem()).getType() + "hideSmallHand", true).flush();
            }
        }

        // These seven types make enableAllTouch load popup set "14" on the next return to the home
        // stage.
        if (type == ClassCache.ClassType.RZ || type == ClassCache.ClassType.EN
                || type == ClassCache.ClassType.LO || type == ClassCache.ClassType.PINYIN
                || type == ClassCache.ClassType.PH || type == ClassCache.ClassType.EE
                || type == ClassCache.ClassType.MA) {
            pendingTagSync = true;
        }

        // type must not be null here, since switching on a null enum throws NullPointerException.
        switch (type) {
            case EA:
                // Pushes only when no next stage is already queued, so a double tap does not stack
                // two experience screens.
                if (!LoginGame.getInstance().sharedResources.hasNext()) {
                    LoginGame.getInstance().sharedResources.push(new ExperienceScreen());
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                }

                break;
            case RZ:
                LevelScene screen = null;

                // The stage preference chooses the screen: missing, empty or "l1" opens
                // ChineseLessonScreen, "l2" the option ClassSelectScreen, anything else
                // ClassSelectScene.
                String classpath = PreferenceStore.getSettingsPreferences().getString("SP_C_RZ_STAGE");
                if (classpath == null || classpath.length() == 0 || classpath.equalsIgnoreCase("l1")) {
                    screen = new ChineseLessonScreen();
                } else if (classpath.equalsIgnoreCase("l2")) {
                    screen = new com.elrotro.mgarden.option.ClassSelectScreen();
                } else {
                    screen = new ClassSelectScene();
                }

                LoginGame.getInstance().sharedResources.push(screen);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);

                break;
            case XZ:
                MathClassScreen mathClassScreen = new MathClassScreen();
                LoginGame.getInstance().sharedResources.push(mathClassScreen);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);

                break;
            case PB:
                // PB, EB, STORY and GX leave for another app or page through the app manager and
                // pause the home stage instead of pushing a stage.
                Platform.get().getAppManager().launcherMBK(Gdx.app);
                setPaused(true);
                break;
            case EB:
                Platform.get().getAppManager().launcherMHR(Gdx.app);
                setPaused(true);
                break;
            case EN:
                try {
                    EnglishScene s = new EnglishScene();
                    LoginGame.getInstance().sharedResources.push(s);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EE:
                try {
                    EnglishLessonScreen ss = new EnglishLessonScreen();
                    LoginGame.getInstance().sharedResources.push(ss);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LO:
                try {
                    com.elrotro.mgarden.levelscene.MathStage mathStage = new com.elrotro.mgarden.levelscene.MathStage();
                    LoginGame.getInstance().sharedResources.push(mathStage);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PINYIN:
                try {
                    PinyinScreen pinyinScreen = new PinyinScreen();
                    LoginGame.getInstance().sharedResources.push(pinyinScreen);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PH: {
                try {
                    PhonicsScene phonicsScene = new PhonicsScene();
                    LoginGame.getInstance().sharedResources.push(phonicsScene);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MA:

                try {
                    MathStage mathStage = new MathStage();
                    LoginGame.getInstance().sharedResources.push(mathStage);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RD:
                CarouselPage rd = new CarouselPage(ClassCache.ClassType.RD);
                LoginGame.getInstance().sharedResources.push(rd);
                // RD and ED clear the paused state before fading, unlike the other pushed screens.
                setPaused(false);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
            case ED:
                EdMathScreen edMath = new EdMathScreen();
                LoginGame.getInstance().sharedResources.push(edMath);
                setPaused(false);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
            case GX:
                // The page is built on NetAction.urlPrefix when that prefix contains the
                // production host; otherwise a fixed test address is used.
                String businessBaseUrl = NetAction.urlPrefix.contains("www.learnhub.example") ?
                        NetAction.urlPrefix + "myhtml/guoxue/index.html"
                        : "https://test.learnhub.example:84/myhtml/guoxue/index.html";
                Platform.get().getAppManager().launcherXGX(Gdx.app, businessBaseUrl);
                setPaused(true);
                break;
            case CH:
            case SE:
            case HI:
            case GE:
            case LI:
                // While a switch is in progress, a second tap returns at once; the fade-completion
                // callback clears the flag.
                if (isSwitching) return;
                isSwitching = true;

                ClassSelectScreen classSelectScreen = new ClassSelectScreen(type);
                LoginGame.getInstance().sharedResources.push(classSelectScreen);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        isSwitching = false;
                    }
                });
                break;
            case STORY:
                Platform.get().getAppManager().launcherStory(Gdx.app);
                setPaused(true);
                break;
            case GUSHI:
                OtherClassScreen otherClassScreen = new OtherClassScreen();
                LoginGame.getInstance().sharedResources.push(otherClassScreen);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                break;
            case EG:

                if (isSwitching) return;
                isSwitching = true;

                SongSelectScreen songSelectScreen = new SongSelectScreen();
                LoginGame.getInstance().sharedResources.push(songSelectScreen);
                Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        isSwitching = false;
                    }
                });
                break;
            case HW: {
                try {
                    CalligraphyLevelScreen calligraphyScreen = new CalligraphyLevelScreen();
                    LoginGame.getInstance().sharedResources.push(calligraphyScreen);
                    Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only for one named channel, excluding its second variant, and only when the stored
     * phone starts with "4"; a missing phone defaults to "" and gives false.
     */
    private boolean isSyncAvailable() {
        Preferences preferences = PreferenceStore.getUserPreferences();
        return "huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                && preferences.getString("phone", "").startsWith("4")
                && !"huaweiap".equalsIgnoreCase(Platform.get().getAppManager().getChannel());
    }

    /**
     * Starts the background music when nothing is playing and the music preference (default on)
     * allows it, then attaches routeObserver. java.util.Observable ignores an observer that is
     * already registered, so attaching again here and in enableAllTouch does not duplicate
     * deliveries.
     */
    @Override
    public void refreshDownloadDialog() {
        super.refreshDownloadDialog();

        if (musicList.size == 0 && PreferenceStore.getSettingsPreferences().getBoolean("sp_bg_music_enable", true)) {
            playMusic("music/bgm/bgm.mp3", true, .8f, 1);
        }

        LastValueObservable.getInstance().addObserver(routeObserver);
    }

    /**
     * Re-establishes the home state each time the stage is made touchable again: touch blocking
     * for the first-day halo, background music, guide or hint hand, class mode, a delayed
     * permission and pending-login step, the welcome halo, the popup queue, the sync button, asset
     * groups, guide preloads, the logout check, routeObserver and, once per instance, the version
     * check. Many of these steps repeat on every call, so they must tolerate being run again.
     */
    @Override
    public void enableAllTouch() {
        super.enableAllTouch();

        Preferences preferences = PreferenceStore.getSettingsPreferences();

        // new users see the welcome guide first, so block touches until it is shown
        if (!isHaloShowing() && isNewUser() && !preferences.getBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN, false)) {
            // showWelcomeHalo tests the same condition and turns touch back on: at once for ".wk"
            // and ".pb" packages, or 0.5 s later when it adds the halo.
            getRoot().setTouchable(Touchable.disabled);
        }

        // The loading screen is not needed once home is interactive, so it is disposed and the
        // reference cleared.
        if (LoginGame.getInstance().loadingScreen != null) {
            LoginGame.getInstance().loadingScreen.dispose();
            LoginGame.getInstance().loadingScreen = null;
        }

        if (PreferenceStore.getSettingsPreferences().getBoolean("sp_bg_music_enable", true)) {
            playMusic("music/bgm/bgm.mp3", true, .8f, 1);
        }

        if (currentPage != null) {
            // paused comes from BaseStage: a stage returning from a pause shows the page's hint
            // hand, otherwise the page's guide resumes.
            if (paused) {
                currentPage.showHand();
            } else {
                currentPage.resumeGuide();
            }
            if (currentPage instanceof LanguageTitleGroup) {
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                        && Platform.get().getAppManager().getPackageName().contains(".py")) {
                    applyPageType(EntryType.PY);
                } else {
                    applyPageType(EntryType.RZ);
                }
            } else if (currentPage instanceof TitleScene) {
                if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                        || "huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                    if (Platform.get().getAppManager().getPackageName().contains(".lo")) {
                        applyPageType(EntryType.LO);
                    } else {
                        applyPageType(EntryType.MA);
                    }
                } else {
                    applyPageType(EntryType.MA);
                }
            } else if (currentPage instanceof PinyinTitleScreen) {
                applyPageType(EntryType.PY);
            } else if (currentPage instanceof MainTitleScreen) {
                applyPageType(EntryType.VIDEO);
            } else if (currentPage instanceof EbookTitleScreen) {
                applyPageType(EntryType.PB);
            } else if (currentPage instanceof LanguageTitleScreen) {
                applyPageType(EntryType.EN);
            } else if (currentPage instanceof StoryMenuScreen) {
                applyPageType(EntryType.FREE);
            } else if (currentPage instanceof MoreClassScreen) {
                applyPageType(EntryType.MORECLASS);
            } else if (currentPage instanceof AppRecommendScreen) {
                applyPageType(EntryType.MORECLASS);
            } else if (currentPage instanceof ElementShelfScreen) {
                applyPageType(EntryType.FAMILY_EDUCATION);
            } else if (currentPage instanceof CalligraphyTitleGroup) {
                applyPageType(EntryType.XZ);
            } else if (currentPage instanceof CoverScene) {
                applyPageType(EntryType.XZ);
            } else if (currentPage instanceof ModuleSelectScreen) {
                applyPageType(EntryType.MORECLASS);
            } else if (currentPage instanceof CoverMenuScreen) {
                applyPageType(EntryType.MORECLASS);
            } else {
                applyPageType(EntryType.RZ);
            }

        }

        // After 0.3 s, one channel with a ".lo" package asks for permissions. If a login arrived
        // and a token is stored, the package's helper stage is pushed and becomes the overlay
        // stage when the fade ends. loginPending is cleared first, so each login pushes the helper
        // once.
        addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (Platform.get().getAppManager().getChannel().toLowerCase().contains("huawei")
                        && Platform.get().getAppManager().getPackageName().contains(".lo")) {
                    Platform.get().getAppManager().dynamicPermission(Gdx.app);
                }

                if (PreferenceStore.getUserPreferences().getString("token", null) != null
                        && loginPending) {
                    loginPending = false;
                    final BaseStage stage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                    LoginGame.getInstance().sharedResources.push(stage);
                    Transitions.fadeTransition(HomeStage.this, LoginGame.getInstance().sharedResources,
                            new Runnable() {
                                @Override
                                public void run() {
                                    LoginGame.getInstance().overlayStage = stage;
                                }
                            });
                }
            }
        })));

        showWelcomeHalo();

        // Listeners are cleared before adding, so repeated calls leave a single click handler on
        // the collection spine.
        if (collectionSpine != null) {
            collectionSpine.clearListeners();
            collectionSpine.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                    showCategory(0);
                    trackModuleClick("BottomNaviBar", "Collection");
                }
            });
        }

        // The popup queue is resumed on every channel except one.
        if (!"xxj-fwh".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
            showPendingGuide();
        }

        if (pendingTagSync) {
            PopupManager.getInstance().loadPopups("14");
            pendingTagSync = false;
        }

        // Creates the sync button on first need when buildTopBar did not; it is placed under the
        // avatar, so the avatar is built first if missing.
        if (syncButton == null && isSyncAvailable()) {
            syncButton = new TintOnTouchImage("main/imgs/ic_sync.png");
            addActor(syncButton);

            if (avatarButton == null) {
                buildBabyAvatar();
            }
            // Centered under the avatar and overlapping it by 20 px; with the origin at the top
            // center, the four one-second rotations swing it like a pendulum between +10° and
            // −10°.
            syncButton.setPosition(avatarButton.getX() + avatarButton.getWidth() / 2 - syncButton.getWidth() / 2,
                    avatarButton.getY() - syncButton.getHeight() + 20);

            syncButton.setOrigin(syncButton.getWidth() / 2, syncButton.getHeight());
            avatarButton.toFront();

            syncButton.addAction(Actions.repeat(-1, Actions.sequence(
                    Actions.rotateTo(10, 1),
                    Actions.rotateTo(0, 1),
                    Actions.rotateTo(-10, 1),
                    Actions.rotateTo(0, 1)
            )));

            syncButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                    openBindPhone();
                }
            });
        }

        // Visibility is recomputed on each call because the stored phone can change while the
        // stage is paused.
        if (syncButton != null) {
            syncButton.setVisible(isSyncAvailable());
        }

        // These asset groups are requested again on every call, after the popups and sync button
        // are handled.
        AssetLoader.getInstance().require(R.classes.common.class);
        AssetLoader.getInstance().require(R.classes.chinese.class);

        AssetLoader.getInstance().require(R.classes.mz.class);

        AssetLoader.getInstance().require(R.classes.hz.class);
        AssetLoader.getInstance().require(R.music.hz.class);
        AssetLoader.getInstance().require(R.music.mz.class);
        AssetLoader.getInstance().require(R.music.chinese.class);
        AssetLoader.getInstance().require(R.music.chineseJ.class);

        preloadGuideAssets();

        scheduleLogoutCheck();

        LastValueObservable.getInstance().addObserver(routeObserver);
        refreshLoginVisibility();

        // Runs once per instance: on Android, two named channels use the platform's own updaters,
        // and every other case uses checkAppUpdate.
        if (!updateChecked) {
            updateChecked = true;
            if (Application.ApplicationType.Android == Gdx.app.getType() && Platform.get().getAppManager().getChannel().equalsIgnoreCase("baidu")) {
                Platform.get().getAppManager().baiduUpdate(Gdx.app, false);
            } else if (Application.ApplicationType.Android == Gdx.app.getType() && Platform.get().getAppManager().getChannel().equalsIgnoreCase("xiaomico")) {
                Platform.get().getAppManager().xmUpdate(Gdx.app);
            } else {
                checkAppUpdate();
            }
        }
    }

    /**
     * Only the ".wk" and ".pb" packages report firstEntry; for every other package this returns
     * false, so tip sounds play from the first page change.
     */
    public boolean isFirstRunPending() {
        if (Platform.get().getAppManager().getPackageName().contains(".wk")
                || Platform.get().getAppManager().getPackageName().contains(".pb")) {
            return firstEntry;
        }
        return false;
    }

    /**
     * Builds the top-right icon bar and the items hung beneath it. Five icons sit in a
     * HorizontalGroup sized by hand and scaled by 1.15 around its top-right corner, so the bar
     * grows left and down from that corner. The shop icon pulses, and the parent center and
     * purchase entries go through the parent password. Below the bar come the optional growth
     * item, the sync button and the coupon countdown.
     */
    private void buildTopBar() {
        TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("main/imgs2/main.atlas");

        topNaviBar = new HorizontalGroup();

        TintOnTouchImage shop = new TintOnTouchImage("main/imgs2/ic_store.png");
        topNaviBar.addActor(shop);
        shop.setOrigin(Align.center);
        shop.addAction(Actions.repeat(-1, Actions.parallel(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 1), Actions.scaleTo(0.95f, 0.95f, 1)))));

        TintOnTouchImage activity = new TintOnTouchImage("main/imgs2/ic_act.png");
        topNaviBar.addActor(activity);

        TintOnTouchImage setting = new TintOnTouchImage("main/imgs2/ic_set.png");
        topNaviBar.addActor(setting);

        TintOnTouchImage report = new TintOnTouchImage("main/imgs2/ic_study.png");
        topNaviBar.addActor(report);

        TintOnTouchImage download = new TintOnTouchImage("main/imgs2/ic_report.png");
        topNaviBar.addActor(download);

        // Width is the five icon widths plus 30, and height is that of the tallest icon; the bar
        // is then placed 18 px in from the right edge, with its y taken from getBottomInset.
        topNaviBar.setSize(activity.getWidth() + shop.getWidth() + setting.getWidth() + report.getWidth() + download.getWidth() + 30,
                Math.max(Math.max(Math.max(Math.max(activity.getHeight(), shop.getHeight()), setting.getHeight()), report.getHeight()), download.getHeight()));
        topNaviBar.setPosition(getAvailableWidth() - topNaviBar.getWidth() - 18, getBottomInset() - topNaviBar.getHeight() - 18);
        topNaviBar.space(10);

        topNaviBar.setOrigin(Align.topRight);
        addActor(topNaviBar);

        topNaviBar.setOrigin(Align.topRight);
        topNaviBar.setScale(1.15f);

        activity.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");

                openActivityCenter();
                trackModuleClick("TopNaviBar", "Welfare");
            }
        });

        shop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                openCourseCenter();
                trackModuleClick("TopNaviBar", "Purchase");
            }
        });

        setting.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                openParentCenter();
                trackModuleClick("TopNaviBar", "ParentCenter");
            }
        });

        report.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                openWeixinCourse();
                trackModuleClick("TopNaviBar", "TeachAssistant");
            }
        });

        download.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                openReportSettings();
            }
        });

        // The growth item appears only when the "GrowthStatus#<uid>" flag is set for the current
        // user. It is right-aligned 20 px below the bar, loads its HG classes asynchronously and
        // fills itself when they arrive.
        if (PreferenceStore.getSettingsPreferences()
                .getBoolean(String.format("GrowthStatus#%s", UserInfo.get().getUid()), false)) {
            final CourseItem growthItem = new CourseItem(new TextureImage("main/imgs2/ic_growth_house.png"), ClassCache.ClassType.HG);
            growthItem.setName("l00hg001");
            growthItem.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                }
            });
            addActor(growthItem);
            growthItem.setPosition(topNaviBar.getX() + topNaviBar.getWidth() - growthItem.getWidth(), topNaviBar.getY() - growthItem.getHeight() - 20);

            ClassCache.getInstance().loadClasses(ClassCache.ClassType.HG, new Runnable() {
                @Override
                public void run() {
                    growthItem.load(ClassCache.ClassType.HG, null, 1);
                }
            });

        }


        // Sync button built here when available. It darkens its red channel to 0.8 while pressed
        // and restores it on release, when the parent-password flow for phone binding starts.
        if (isSyncAvailable()) {
            syncButton = new TextureImage("main/imgs/ic_sync.png");
            addActor(syncButton);
            syncButton.setPosition(avatarButton.getX() + avatarButton.getWidth() / 2
                    - syncButton.getWidth() / 2, avatarButton.getY() - syncButton.getHeight() + 20);

            syncButton.setOrigin(syncButton.getWidth() / 2, syncButton.getHeight());
            avatarButton.toFront();

            syncButton.addAction(Actions.repeat(-1, Actions.sequence(
                    Actions.rotateTo(10, 1),
                    Actions.rotateTo(0, 1),
                    Actions.rotateTo(-10, 1),
                    Actions.rotateTo(0, 1)
            )));

            syncButton.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1;
                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                    openBindPhone();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 0.8f;
                    return true;
                }
            });
        }

        // Coupon countdown, built only when "CouponTime" is above zero. The group scales in over
        // half a second. Each one-second tick splits the remaining milliseconds: 5,025,000 ms
        // gives 1 hour, (5,025,000 mod 3,600,000) / 60,000 = 23 minutes and (5,025,000 mod 60,000)
        // / 1000 = 45 seconds, shown as "01:23:45".
        if (PreferenceStore.getUserPreferences().getLong("CouponTime") > 0) {
            couponEndTime = PreferenceStore.getUserPreferences().getLong("CouponTime");

            final Group content = new Group();

            final TextureImage clock = new TextureImage("main/imgs/home_coupon_time.png");
            content.addActor(clock);

            content.setOrigin(Align.center);
            content.addAction(Actions.sequence(
                    Actions.scaleTo(0, 0),
                    Actions.scaleTo(1, 1, 0.5f)
            ));
            content.setSize(clock.getWidth(), clock.getHeight());
            content.setPosition(topNaviBar.getX() - content.getWidth() / 2f - 5, topNaviBar.getY() - topNaviBar.getHeight() - 20);

            NativeFont font = new NativeFont();
            font.setSize(20);
            final NativeLabel timeText = new NativeLabel("  剩余 00:00:00", font, Color.WHITE);
            content.addActor(timeText);

            addActor(content);
            content.setVisible(false);

            // Right-aligned 24 px from the clock's edge and raised 3 px above center; each tick
            // repeats this placement because the label width changes with the text.
            timeText.setPosition(content.getWidth() - timeText.getWidth() - 24, (content.getHeight() - timeText.getHeight()) / 2 + 3);

            // the countdown is only shown during the last 24 hours
            timeText.addAction(Actions.repeat((int) couponEndTime + 1, Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    Date endDate = new Date(couponEndTime);
                    Date nowDate = new Date(System.currentTimeMillis());
                    hoursLeft = (endDate.getTime() - nowDate.getTime()) / (60 * 60 * 1000);
                    if (hoursLeft < 24) {
                        content.setVisible(true);
                    } else {
                        content.setVisible(false);
                        return;
                    }
                    minutesLeft = ((endDate.getTime() - nowDate.getTime()) % (60 * 60 * 1000)) / (60 * 1000);
                    secondsLeft = ((endDate.getTime() - nowDate.getTime()) % (60 * 1000)) / (1000);
                    String hoursString = hoursLeft < 10 ? "0" + hoursLeft : "" + hoursLeft;
                    String minutesString = minutesLeft < 10 ? "0" + minutesLeft : "" + minutesLeft;
                    String secondsString = secondsLeft < 10 ? "0" + secondsLeft : "" + secondsLeft;
                    countdownText = hoursString + ":" + minutesString + ":" + secondsString;
                    timeText.setText("  剩余 " + countdownText);
                    timeText.setPosition(content.getWidth() - timeText.getWidth() - 24, (content.getHeight() - timeText.getHeight()) / 2 + 3);
                    if (couponEndTime > 0) {
                        couponEndTime--;
                        // After the end time, Java division truncates toward zero, so −2,000 ms
                        // gives 0 h, 0 min and −2 s; the negative sum stops the ticks and removes
                        // the group.
                        if (hoursLeft + minutesLeft + secondsLeft < 0) {
                            timeText.clearActions();
                            getRoot().removeActor(content);
                        }
                    }
                }
            }))));

            content.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
        }
    }

    /**
     * Asks for the parent password first, then opens the phone-binding page in the in-app browser
     * and pauses; a failure to open the page is printed.
     */
    private void openBindPhone() {
        runAfterParentPassword(new Runnable() {
            @Override
            public void run() {
                try {
                    Platform.get().getAppManager().gotoInteriorBrowser
                            (Gdx.app, NetAction.urlPrefix + "myt_market/h5LoginView/html/bind_phone.html");
                    setPaused(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Detaches AdManager and routeObserver before pausing, so links are not handled until
     * enableAllTouch or refreshDownloadDialog attaches the route observer again, and disposes the
     * current page. If the hideSmallHand flag for the page's first item was set by
     * onLessonSelected, the tip hand is removed and its sound disposed and cleared, so that hint
     * does not come back. The first item must be a CharacterButton.
     */
    @Override
    public void setPaused(boolean paused) {
        AdManager.getInstance().deleteObserver(this);
        LastValueObservable.getInstance().deleteObserver(routeObserver);

        super.setPaused(paused);

        if (currentPage != null) {
            currentPage.dispose();
        }

        if (currentPage != null && currentPage.tipHand != null) {
            if (currentPage.tipSound != null) {
                currentPage.tipSound.stop();
            }
            if (currentPage.getFirstItem() != null) {
                boolean isHideSmallHand = PreferenceStore.getUserPreferences().
                        getBoolean(((CharacterButton) currentPage.getFirstItem()).getType()
                                + "hideSmallHand", false);
                if (isHideSmallHand) {
                    currentPage.tipHand.remove();
                    currentPage.tipHand = null;
                    currentPage.tipSound.dispose();
                    currentPage.tipSound = null;
                }
            }
        }
    }

    /**
     * Behind the parent password, pushes a new ParentCenterScreen only when no next stage is
     * queued, and also stores it as LoginGame's cachedStage.
     */
    void openParentCenter() {
        runAfterParentPassword(new Runnable() {
            @Override
            public void run() {
                if (!LoginGame.getInstance().sharedResources.hasNext()) {
                    LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().cachedStage = new ParentCenterScreen());
                    Transitions.fadeTransition(HomeStage.this, LoginGame.getInstance().sharedResources, null);
                }
            }
        });
    }

    /**
     * Behind the parent password, reports action 1 and opens the course center with section "1".
     */
    void openCourseCenter() {
        runAfterParentPassword(new Runnable() {
            @Override
            public void run() {

                ActionReporter.reportAction("" + ActionReporter.ACTION_1);

                Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                setPaused(true);
            }
        });
    }

    /**
     * Opens the activity center directly, without the password.
     */
    void openActivityCenter() {
        Platform.get().getAppManager().gotoActivityCenter(Gdx.app);
        setPaused(true);
    }

    /**
     * Like openReportSettings below, opens a page under NetAction.urlPrefix in the in-app browser
     * and pauses the stage.
     */
    private void openWeixinCourse() {
        Platform.get().getAppManager().gotoInteriorBrowser
                (Gdx.app, NetAction.urlPrefix + "myhtml/app/CourseCenter/html/weixin.html");
        setPaused(true);
    }

    private void openReportSettings() {
        Platform.get().getAppManager().gotoInteriorBrowser
                (Gdx.app, NetAction.urlPrefix + "myhtml/change_app/CourseCenter/html/settingJubao.html");
        setPaused(true);
    }

    /**
     * Shows the password dialog when the keyboard preference is on and the status is 1. Both
     * default to those values, so the dialog appears when nothing is stored; otherwise the
     * callback runs at once. The dialog receives the callback and decides when to run it.
     */
    private void runAfterParentPassword(final Runnable callback) {
        if (PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_pwd_keyboard_enable", true)
                && 1 == PreferenceStore.getSettingsPreferences().getInteger("PARENT_PASSWORD_STATUS", 1)) {
            Window.WindowStyle style = new Window.WindowStyle();
            style.titleFont = new NativeFont();
            new PasswordDialog("", style, callback).show(this);
        } else {
            callback.run();
        }
    }

    /**
     * Places a pooled star sprite at a stage point; the pool is created on first use with
     * arguments 16 and 40. Any failure, such as a missing texture, is printed and the touch goes
     * on.
     */
    private void spawnStarAt(float x, float y) {
        try {
            if (starPool == null) {
                starPool = new SpritePool(16, 40, "main/imgs/star.plist",
                        (Texture) AssetLoader.getInstance().get("main/imgs/star.png"));
            }
            BaseSprite sprite = (BaseSprite) starPool.obtain();
            sprite.setActive(true);
            sprite.setPosition(x, y);
            addActor(sprite);
            sprite.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the position from Gdx.input rather than the event arguments, converts it to stage
     * space and draws a star. Before normal dispatch, it hides the tab strip when the touch lies
     * above the strip's shown top edge.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
        touchPoint = screenToStageCoordinates(touchPoint);

        spawnStarAt(touchPoint.x, touchPoint.y);

        if (pageDots != null && pageDots.isShown() && touchPoint.y > pageDots.getShownY() + pageDots.getHeight()) {
            pageDots.hide();
        }

        return super.touchDown(screenX, screenY, pointer, button);
    }

    /**
     * Drags leave a trail of stars in the same way.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
        touchPoint = screenToStageCoordinates(touchPoint);

        spawnStarAt(touchPoint.x, touchPoint.y);

        return super.touchDragged(screenX, screenY, pointer);
    }

    /**
     * Tears down after BaseStage: detaches every observer this stage registered, requests the main
     * asset groups, releases unused textures, and frees the banner pixmap if one was loaded.
     */
    @Override
    public void dispose() {
        super.dispose();

        NoticeHub.instance.deleteObserver(moduleObserver);
        LastValueObservable.getInstance().deleteObserver(routeObserver);
        AdManager.getInstance().deleteObserver(this);
        PopupManager2.getInstance().deleteObserver(this);
        AutoChangeObservable.getInstance().deleteObserver(this);
        LoginManager.getInstance().deleteObserver(this);

        AssetLoader.getInstance().require(R.main.class);
        AssetLoader.getInstance().require(R.music.main.class);
        PopupManager.getInstance().deleteObserver(this);

        releaseUnusedTextures();

        if (campaignPixmap != null) {
            campaignPixmap.dispose();
        }
    }

    /**
     * Resumes the popup queue only when nothing else is on screen: no halo, no promo dialog, and
     * no actor named "CouponResultGroupNew" or "BeginRewardOkGroup". Deleting and re-adding keeps
     * this stage registered exactly once before dispatchNext, whose answer arrives through update.
     */
    private void showPendingGuide() {
        if (!isHaloShowing() && !isAskShowing()
                && getRoot().findActor("CouponResultGroupNew") == null
                && getRoot().findActor("BeginRewardOkGroup") == null) {
            PopupManager.getInstance().deleteObserver(this);
            PopupManager.getInstance().addObserver(this);
            PopupManager.getInstance().dispatchNext();
        }
    }

    /**
     * Maps a home entry type to the class mode stored in UserInfoEvents. Several types change
     * names: EN becomes NE, RZ becomes LZ, VIDEO becomes CH and FAMILY_EDUCATION becomes JTJY.
     * STORY and FREE share STORY, and any unlisted type falls back to RZ. A null type changes
     * nothing.
     */
    static void applyPageType(EntryType type) {
        if (type != null) {
            ClassCache.ClassType classType;
            if (type == EntryType.EN) {
                classType = ClassCache.ClassType.NE;
            } else if (type == EntryType.PH) {
                classType = ClassCache.ClassType.PH;
            } else if (type == EntryType.MA) {
                classType = ClassCache.ClassType.MA;
            } else if (type == EntryType.XZ) {
                classType = ClassCache.ClassType.XZ;
            } else if (type == EntryType.PB) {
                classType = ClassCache.ClassType.PB;
            } else if (type == EntryType.RZ) {
                classType = ClassCache.ClassType.LZ;
            } else if (type == EntryType.LO) {
                classType = ClassCache.ClassType.LO;
            } else if (type == EntryType.VIDEO) {
                classType = ClassCache.ClassType.CH;
            } else if (type == EntryType.PY) {
                classType = ClassCache.ClassType.PINYIN;
            } else if (type == EntryType.STORY) {
                classType = ClassCache.ClassType.STORY;
            } else if (type == EntryType.SONG) {
                classType = ClassCache.ClassType.EGEN;
            } else if (type == EntryType.FREE) {
                classType = ClassCache.ClassType.STORY;
            } else if (type == EntryType.MORECLASS) {
                classType = ClassCache.ClassType.MORECLASS;
            } else if (type == EntryType.FAMILY_EDUCATION) {
                classType = ClassCache.ClassType.JTJY;
            } else {
                classType = ClassCache.ClassType.RZ;
            }
            UserInfoEvents.getInstance().setMode(classType);
        }
    }

    /**
     * Back key order: ignored while a "DownloadDialog" actor exists, then closes the promo dialog,
     * then is swallowed while the halo shows, then hides the tab strip, and only then counts
     * toward exit. Example: a press at 10,000 ms shows the toast; a press at 11,500 ms comes 1,500
     * ms later and exits after stamping AdManager.nextPopupAdTime. Every press in this branch
     * stores its time.
     */
    @Override
    public void handleBackPress() {
        if (getRoot().findActor("DownloadDialog") != null) return;

        if (isAskShowing()) {
            welfarePopup.close();
        } else if (isHaloShowing()) {
        } else if (pageDots != null && pageDots.isShown()) {
            pageDots.hide();
        } else {
            // a second back press within 2.5 seconds exits the app
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime2 < 2500L) {
                AdManager.nextPopupAdTime = System.currentTimeMillis();
                Gdx.app.exit();
            } else {
                Toast2.show(this, "再按一次返回键退出");
            }
            lastBackPressTime2 = currentTime;
        }
    }

    public boolean isAskShowing() {
        return welfarePopup != null && welfarePopup.getStage() != null;
    }

    /**
     * Checks whether the common runtime for a class is ready. Runtime version 2 reads one
     * common-info entry, any other version the other. Without common info the class counts as
     * ready. Otherwise the engine type picks a .dll or .dex path under the app's classes folder;
     * if that file is missing or either update flag equals 1, the download flow starts and false
     * is returned.
     */
    public boolean checkClassResource(ClassResult.ClassInfo rz) {
        if (2 == ClassCache.getRuntimeVersion(rz)) {
            classInfo = ClassCache.getInstance().getUnityCommon();
        } else {
            classInfo = ClassCache.getInstance().getLibgdxCommon();
        }
        if (classInfo == null) return true;

        String path = "U3D".equalsIgnoreCase(classInfo.getClassGameEngineType())
                ? Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "unity" + File.separator + "common" + File.separator + "common.dll"
                : Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "common" + File.separator + "common.dex";

        if (!new File(path).exists() || classInfo.getZip_update() == 1 || classInfo.getDex_update() == 1) {

            checkSpaceAndWifi();

            return false;
        }
        return true;
    }

    /**
     * Same selection as checkClassResource, after requesting storage permissions, but it does not
     * start a download. It returns classInfo when a download is needed and null when the file is
     * present and current. A missing common info also returns null.
     */
    public ClassResult.CommonInfo prepareClassResource(ClassResult.ClassInfo info) {
        Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app,
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        if (2 == ClassCache.getRuntimeVersion(info)) {
            classInfo = ClassCache.getInstance().getUnityCommon();
        } else {
            classInfo = ClassCache.getInstance().getLibgdxCommon();
        }
        if (classInfo == null) return classInfo;

        String path = "U3D".equalsIgnoreCase(classInfo.getClassGameEngineType())
                ? Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "unity" + File.separator + "common" + File.separator + "common.dll"
                : Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + "common" + File.separator + "common.dex";

        if (!new File(path).exists() || classInfo.getZip_update() == 1 || classInfo.getDex_update() == 1) {

            return classInfo;
        }
        return null;
    }

    /**
     * Chooses what to show before downloading the common runtime. Free space below 100, in the app
     * manager's units, shows a space error unless an actor named "CouponResultGroup" is already
     * present. Off Wi-Fi with the data reminder on, a tips popup named "WIFI" asks first, and its
     * confirm opens or raises the download dialog; a popup already present is only brought to the
     * front. Otherwise the dialog opens directly, and one still on a stage is reused.
     */
    private void checkSpaceAndWifi() {
        if (Platform.get().getAppManager().getTCardSpaceViaM() < 100) {
            if (getRoot().findActor("CouponResultGroup") == null) {
                new CouponResultGroup(this, "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        } else if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
            if (getRoot().findActor("WIFI") == null) {
                final TipsPopup tips = new TipsPopup();
                tips.setName("WIFI");
                tips.setMessage("当前Wifi不可用，继续下载将消耗流量").disposeAfterHide().show(HomeStage.this, new Runnable() {
                    @Override
                    public void run() {
                        tips.remove();
                        if (downloadDialog != null && downloadDialog.getStage() != null) {
                            downloadDialog.toFront();
                        } else {
                            downloadDialog = new com.elrotro.mgarden.book.view.UpdateDialog(HomeStage.this, classInfo);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        tips.remove();
                    }
                });
            } else {
                getRoot().findActor("WIFI").toFront();
            }
        } else {
            if (downloadDialog != null && downloadDialog.getStage() != null) {
                downloadDialog.toFront();
            } else {
                downloadDialog = new com.elrotro.mgarden.book.view.UpdateDialog(HomeStage.this, classInfo);
            }
        }
    }

    /**
     * Builds the avatar panel. A click opens the avatar picker; the chosen head's 1-based position
     * in headNames is tracked and sent to the server, so the first head is 1 and an unknown path
     * gives 0. On success, a returned headThumb replaces the stored one, the avatar is refreshed
     * and learning-time observers are notified.
     */
    private void buildBabyAvatar() {
        avatarButton = new UserInfoPanel();
        avatarButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                soundManager.playSound("music/voice/sfx_button_in.mp3");
                final AvatarPickerPanel panel = new AvatarPickerPanel(
                        (TextureAtlas) AssetLoader.getInstance().get("main/imgs2/avatar.atlas"));
                HomeStage.this.addActor(panel);

                trackModuleClick("TopNaviBar", "BabyHeadImage");

                panel.setCallback(new AvatarPickerPanel.SelectionListener() {
                    @Override
                    public void onSelected(String new_path) {
                        trackBabyImageChange(AvatarPickerPanel.headNames.indexOf(new_path, false) + 1);

                        UserAction.updateInfoNew(UserInfo.get().getUid(), UserInfo.get().getToken(),
                                AvatarPickerPanel.headNames.indexOf(new_path, false) + 1, new NetAction.Callback() {
                                    @Override
                                    public void success(NetResult result) {
                                        handleAvatarUpdate((UserResult.UpdateInfoResult) result);
                                    }

                                    private void handleAvatarUpdate(final UserResult.UpdateInfoResult result) {
                                        if (result.getInfo() != null && result.getInfo().containsKey("headThumb")) {
                                            UserInfo.get().setHeadThumb("" + result.getInfo().get("headThumb"));
                                            UserInfo.init(UserInfo.get());
                                        }
                                        avatarButton.refreshAvatar();
                                        LearningTimeObservable.instance.notifyObservers();
                                    }
                                });
                    }
                });

            }
        });

        avatarButton.setOrigin(Align.topLeft);
        addActor(avatarButton);
    }

    private static void trackBabyImageChange(int index) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> params = new HashMap<>(3);
            params.put("CurrentPage", "Home");
            params.put("ImageType", index);
            Platform.get().getAppManager().track("BabyImageChange", params);
        }
    }

    /**
     * Sized to the avatar's width with its aspect ratio kept and placed on the avatar's position,
     * so refreshLoginVisibility can swap the two. Example: a 120 px wide avatar and a 200×80 image
     * give a 120×48 button. A click shows the platform's login dialog in mode 2.
     */
    private void buildLoginButton() {
        loginButton = new TextureImage("login/img/ic_login_no.png");
        float loginButtonHeight = (avatarButton.getWidth() / loginButton.getWidth()) * loginButton.getHeight();
        loginButton.setSize(avatarButton.getWidth(), loginButtonHeight);
        loginButton.setPosition(avatarButton.getX(), avatarButton.getY());
        loginButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().showLoginDialog(Gdx.app, "验证码登录", 2);
            }
        });
        addActor(loginButton);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Runnable entry point: once both the house and slide guides are recorded as shown, it resets
     * PopupManager2's next check time to 0 and resumes the popup queue.
     */
    @Override
    public void run() {
        Preferences preferences = PreferenceStore.getSettingsPreferences();
        if (preferences.getBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN, false) && preferences.getBoolean(PreferenceStore.MAIN_SLIDE_GUIDE_SHOWN, false)) {
            PopupManager2.nextCheckTime = 0L;
            showPendingGuide();
        }

    }

    /**
     * Shows the first-day welcome halo. The ".wk" and ".pb" packages skip it: touch is enabled,
     * the popup queue resumes after 0.1 s, and the house guide is recorded as shown. Other
     * packages show it only to a new user who has not seen the house guide: the welcome voice
     * plays, a position is chosen, and the halo is added half a second later, when touch is turned
     * back on. The bottom indicator is brought to the front but stays disabled until the halo is
     * tapped.
     */
    private void showWelcomeHalo() {
        Preferences preferences = PreferenceStore.getSettingsPreferences();

        if (Platform.get().getAppManager().getPackageName().contains(".wk")
                || Platform.get().getAppManager().getPackageName().contains(".pb")) {
            GuidePageIndicator page = bottomNavBar;
            if (page != null) {
                page.setTouchable(Touchable.enabled);
            }
            getRoot().setTouchable(Touchable.enabled);

            addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    showPendingGuide();
                }
            })));

            PreferenceStore.getSettingsPreferences().putBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN, true).flush();
        } else {
            if (!isHaloShowing() && isNewUser() && !preferences.getBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN, false)) {
                Vector2 pos;

                Sound welcome = (Sound) AssetLoader.getInstance().get("music/main/svo_home_welcome.mp3");
                if (welcome != null) welcome.play();

                // the halo position depends on the app flavour and the channel
                if (Platform.get().getAppManager().getPackageName().contains(".rz")
                        || Platform.get().getAppManager().getPackageName().contains(".sz")
                        || Platform.get().getAppManager().getPackageName().contains(".bk")
                        || Platform.get().getAppManager().getPackageName().contains(".song")
                        || Platform.get().getAppManager().getPackageName().contains(".story")) {
                    // Base positions per package, in stage coordinates; the channel checks may
                    // move them.
                    pos = new Vector2(200, 160);

                    if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && !isCouponExpired()) {
                        pos = new Vector2(480, 160);
                    }
                } else if (Platform.get().getAppManager().getPackageName().contains(".ma")) {
                    pos = new Vector2(180, 160);
                    // && binds tighter than ||, so the first named channel always moves the halo,
                    // while the second moves it only while the coupon has not expired; on the
                    // second channel after expiry it stays at (180, 160).
                    if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            || "huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            && !isCouponExpired()) {
                        if (Platform.get().getAppManager().getPackageName().contains(".ma")) {
                            pos = new Vector2(480, 180);
                        }
                    }
                } else if (Platform.get().getAppManager().getPackageName().contains(".lo")) {
                    pos = new Vector2(700, 180);
                    if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            || "huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            && !isCouponExpired()) {
                        if (Platform.get().getAppManager().getPackageName().contains(".lo")) {
                            pos = new Vector2(480, 180);
                        }
                    }
                } else if (Platform.get().getAppManager().getPackageName().contains(".en")
                        || Platform.get().getAppManager().getPackageName().contains(".ph")) {
                    pos = new Vector2(200, 150);
                    if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            && Platform.get().getAppManager().getPackageName().contains(".en")) {
                        pos = new Vector2(480, 150);
                    } else if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            && !isCouponExpired()
                            && (Platform.get().getAppManager().getPackageName().contains(".ph")
                            || Platform.get().getAppManager().getPackageName().contains(".en"))) {
                        pos = new Vector2(500, 150);
                    }
                } else if (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                        || Platform.get().getAppManager().getPackageName().contains(".py")) {
                    pos = new Vector2(740, 160);

                    // Three named channels move the pinyin halo to (480, 200); on one of them, an
                    // expired coupon moves it back to (740, 180).
                    if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            || "xiaomi".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                            || "yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                        if (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                                || Platform.get().getAppManager().getPackageName().contains(".py")) {
                            pos = new Vector2(480, 200);

                            if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                                    && isCouponExpired()) {
                                pos = new Vector2(740, 180);
                            }
                        }
                    }
                } else {
                    pos = new Vector2(200, 160);
                }
                // assets is the asset holder inherited from BaseStage; the halo is built now but
                // attached only by the delayed action below.
                haloGroup = new GuideActor(pos, (Texture) assets.get("main/imgs/halo_big.png"), GuideActor.GuideType.MAIN, null, false);

                addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(haloGroup);
                        getRoot().setTouchable(Touchable.enabled);
                    }
                })));

                ((GuideActor) haloGroup).setListener(haloListener);

                GuidePageIndicator page = bottomNavBar;
                if (page != null) {
                    page.toFront();
                    page.setTouchable(Touchable.disabled);
                }
            }
        }
    }

    /**
     * Sends one "HomeGuideMaskClick" event with the mask name, and nothing when the platform app
     * manager is missing.
     */
    private void trackHomeGuideClick(String maskName) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("MaskName", maskName);
            Platform.get().getAppManager().track("HomeGuideMaskClick", params);
        }
    }

    /**
     * Same as trackHomeGuideClick, but under the "FunctionGuideMaskClick" event name.
     */
    private void trackFunctionGuideClick(String maskName) {
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("MaskName", maskName);
            Platform.get().getAppManager().track("FunctionGuideMaskClick", params);
        }
    }

    /**
     * New means the account creation time lies within 24 hours of now in either direction; for
     * example, an account created 3 hours ago gives 10,800,000 < 86,400,000 ms and returns true.
     * The limit fits in int arithmetic.
     */
    public boolean isNewUser() {
        long time = UserInfo.get().getCreateTime();
        return Math.abs(System.currentTimeMillis() - time) < 24 * 3600 * 1000;
    }

    /**
     * Preloads the assets of guides whose 'shown' flag is already set, the opposite of the
     * constructor, which loads them while the flag is unset. The hand animation needs six flags
     * set, and the small halo needs five: all of them except the house guide.
     */
    private void preloadGuideAssets() {
        AssetLoader.getInstance().require(R.classes.chineseCommon.class);

        Preferences preferences = PreferenceStore.getSettingsPreferences();
        if (preferences.getBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN, false)) {
            AssetLoader.getInstance().preloadIfNeeded("music/voice/lvo_guide_house_1.mp3");
            AssetLoader.getInstance().preloadIfNeeded("music/voice/lvo_guide_house_2.mp3");
            AssetLoader.getInstance().preloadIfNeeded("music/voice/lvo_guide_house_3.mp3");
            AssetLoader.getInstance().preloadIfNeeded("main/imgs2/halo_big.png");
        }

        if (preferences.getBoolean(PreferenceStore.GUIDEPOST_GUIDE_SHOWN, false)) {
            AssetLoader.getInstance().preloadIfNeeded("music/voice/lvo_guide_guidepost.mp3");
        }

        if (preferences.getBoolean(PreferenceStore.MAIN_SLIDE_GUIDE_SHOWN, false)) {
            AssetLoader.getInstance().preloadIfNeeded("music/voice/lvo_guide_main_slide.mp3");
            AssetLoader.getInstance().preloadIfNeeded("main/imgs/slide_guide.png");
        }

        if (preferences.getBoolean(PreferenceStore.BACK_GUIDE_SHOWN, false)) {
            AssetLoader.getInstance().preloadIfNeeded("music/voice/lvo_guide_back.mp3");
        }

        if (preferences.getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, false)) {
            AssetLoader.getInstance().preloadIfNeeded("music/voice/lvo_guide_class.mp3");
        }

        if (preferences.getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.GUIDEPOST_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.BACK_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.HOUSE_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.SCROLL_INDICATOR_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.EA_GUIDE_SHOWN, false)) {
            AssetLoader.getInstance().preloadIfNeeded("main/anims/others/hand.json");
            AssetLoader.getInstance().preloadIfNeeded("main/anims/others/hand.atlas");
            AssetLoader.getInstance().preloadIfNeeded("main/anims/others/hand.png");
        }

        if (preferences.getBoolean(PreferenceStore.CLASS_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.GUIDEPOST_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.BACK_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.SCROLL_INDICATOR_GUIDE_SHOWN, false) &&
                preferences.getBoolean(PreferenceStore.EA_GUIDE_SHOWN, false)) {
            AssetLoader.getInstance().preloadIfNeeded("main/imgs2/halo_small.png");
        }
    }

    /**
     * Detaches routeObserver so links are not acted on while the home stage is hidden.
     */
    public void onHide() {
        LastValueObservable.getInstance().deleteObserver(routeObserver);
    }

    /**
     * Shows the notice dialog only when no actor named "TipDialog" is present, so repeated taps
     * open a single dialog.
     */
    public void showDevelopingTip(NativeFont titleFont, NativeFont contentFont) {
        if (getRoot().findActor("TipDialog") == null) {
            ConfirmDialog2 dialog = new ConfirmDialog2(titleFont, contentFont, "提示",
                    "课程正在开发中,请耐心等待", null, null);
            dialog.setName("TipDialog");
            addActor(dialog);
        }
    }

    /**
     * Bottom strip of the home stage, an inner class so it can use the outer soundManager, pages
     * and navigation. It holds a hidden empty background, a sign spine with skin "tixi" that opens
     * the homework center, and a hidden course spine that opens the class list. Width is twice the
     * sign width plus the background width plus 40, and height is 100; e.g. 150 and 400 give 740,
     * with the background at x = 170 and the course spine right-aligned.
     */
    private class HomeBottomGroup extends Group {
        /**
         * Spines grouped by the page class they belong to; showPageSpines shows only the group
         * whose key equals the current page's class.
         */
        private HashMap<Class, LinkedList<SpineGroup>> spinesByType = new HashMap<Class, LinkedList<SpineGroup>>();
        private TextureImage emptyBackground;
        private SpineGroup paiziSpine;
        private SpineGroup kctbSpine;

        public HomeBottomGroup() {
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("main/imgs2/main.atlas");
            emptyBackground = new TextureImage(atlas.findRegion("ic_bg_empty"));
            emptyBackground.setY(-2);
            addActor(emptyBackground);

            paiziSpine = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("main/anims/v3_6_52_1/paizi.json"));
            addActor(paiziSpine);
            paiziSpine.playAnim("idle", true);

            paiziSpine.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                    openHomeworkCenter();
                    // Plays the one-shot click animation and returns to the looping idle when it
                    // ends.
                    paiziSpine.playAnim("click", false, new Runnable() {
                        @Override
                        public void run() {
                            paiziSpine.playAnim("idle", true);
                        }
                    });
                }
            });

            paiziSpine.getSpine().setSkin("tixi");

            kctbSpine = new SpineGroup((SkeletonData) AssetLoader.getInstance().get("main/anims/v3_6_52_1/KCTB.json"));
            kctbSpine.setDebug(true);
            addActor(kctbSpine);
            kctbSpine.playAnim("idle", true);

            setSize(paiziSpine.getWidth() * 2 + emptyBackground.getWidth() + 40, 100);

            kctbSpine.setX(getWidth() - kctbSpine.getWidth());
            emptyBackground.setX((getWidth() - emptyBackground.getWidth()) / 2);

            kctbSpine.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundManager.playSound("music/voice/sfx_button_in.mp3");
                    try {
                        final ClassListScreen as = new ClassListScreen();
                        LoginGame.getInstance().sharedResources.push(as);
                        Transitions.fadeTransition(HomeStage.this, LoginGame.getInstance().sharedResources, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            kctbSpine.setVisible(false);
            emptyBackground.setVisible(false);
        }

        /**
         * For every class key, spines of the current page's class are shown and play "appear" once
         * before looping "idle2", while spines of other classes are hidden. A spine whose
         * grandparent is a CourseItem is shown or hidden through that item, so the whole button
         * follows it. Each spine must have a parent and a grandparent.
         */
        private void showPageSpines(HomeTitleGroup page) {
            for (Class clz : spinesByType.keySet()) {
                if (clz != page.getClass()) {
                    for (final SpineGroup spine : spinesByType.get(clz)) {
                        if (spine.getParent().getParent() instanceof CourseItem) {
                            spine.getParent().getParent().setVisible(false);
                        } else {
                            spine.setVisible(false);
                        }
                    }
                } else {
                    for (final SpineGroup spine : spinesByType.get(page.getClass())) {
                        if (spine.getParent().getParent() instanceof CourseItem) {
                            spine.getParent().getParent().setVisible(true);
                        } else {
                            spine.setVisible(true);
                        }
                        spine.playAnim("appear", false, new Runnable() {
                            @Override
                            public void run() {
                                spine.playAnim("idle2", true);
                            }
                        });
                    }
                }
            }

            for (int i = 0; i < pages.size; i++) {
                if (pages.get(i) == page) {
                    int index = i + 1;
                }
            }
            int size = pages.size;
        }

        /**
         * Only the sign spine is toggled; the rest of the group keeps its visibility.
         */
        public void setBottomVisible(boolean var) {
            if (paiziSpine != null) {
                paiziSpine.setVisible(var);
            }
        }

        public void onDeselect() {
        }

        public void onSelect() {
        }

        public void onReset() {
        }
    }
}

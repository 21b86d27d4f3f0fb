/*
 * Builds and runs the home stage of a scene2d game. The stage holds a paged carousel of subject
 * cards over a generated background, a drifting plane skeleton, avatar and top-right menu icons,
 * menu icons sent by the server, first-run guide overlays, and ad, coupon and prize popups.
 * buildUi puts these together in a fixed order, and enableTouchAll calls it lazily the first time
 * the stage becomes interactive. The subjects list is worked out once from stored preferences and
 * the platform URL, and the carousel, page indicator, guides and wrap-around paging all read it.
 * Touch listeners and act(float) share the userTouching flag to snap the pane to whole pages, and
 * manager results arrive through update.
 */
package com.elrotro.mgarden.ui.widget;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.chapter.EnglishChapter;
import com.elrotro.mgarden.chapter.LogicChapter;
import com.elrotro.mgarden.chapter.MathLevel;
import com.elrotro.mgarden.chapter.SinologyLevel;
import com.elrotro.mgarden.chapter.ClassVideoScreen;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.data.MenuResponse;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.parent.ParentSettingsPage;
import com.elrotro.mgarden.parent.PasswordDialog;
import com.elrotro.mgarden.pinyin.PinyinPageScene;
import com.elrotro.mgarden.utils.ChannelHandlerFactory;
import com.elrotro.mgarden.utils.ads.AdManager;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.MenuManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.ads.PrizePopupManager;
import com.elrotro.mgarden.utils.ads.SharedStateHolder;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.GuideOverlay;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;

/**
 * 首页
 */

public class HomeScreen extends BaseStage implements WelcomeDogGroup.TapListener, WelcomeDogGroup.SelectListener, Runnable, Observer {
    /**
     * Pages sideways over table. The paging code divides scrollX by the stage width, so it treats
     * each card as one page of exactly that width.
     */
    ScrollPane scrollPane;

    //顶部菜单
    HorizontalGroup menuGroup;
    //滚动面板中的卡片容器
    Table table;
    /**
     * Created from a generated pixmap in initBackground and released in dispose.
     */
    Texture backgroundTexture;
    /**
     * Created only when the content ratio is below 0.8. Otherwise it stays null and dispose skips
     * it.
     */
    Texture grassTexture;
    //当前显示的卡片
    WelcomeDogGroup currentCard;
    //最上方的飞机
    SkeletonGroup planActor;

    /**
     * The avatar button. initBottomBar also uses it as the anchor for the sync icon, so
     * initSettings must run before initBottomBar.
     */
    AvatarChoiceIcon menuButton;
    //各种对话框
    AdPopup adPopup;
    /**
     * Kept so a later ad popup can pull it back to the front, and so isCouponShowing can test
     * whether it is still on a stage.
     */
    CouponPopup couponPopup;
    /**
     * Replaced only when isPrizeShowing is false, so at most one prize popup is attached at a
     * time.
     */
    PrizePopup prizePopup;
    //新手引导
    GuideOverlay guideView;
    /**
     * Null unless hasPhoneLogin was true when the bottom bar was built.
     */
    ImageActor syncIcon;
    /**
     * Set by update when a LoginManager login result arrives. The delayed task queued in
     * enableTouchAll consumes it once a token is stored.
     */
    boolean pendingLogin;
    /**
     * Created only when there are at least two subjects. act() null-checks it before updating it.
     */
    StepIndicator pageIndicator;

    /**
     * Icons built from server menus. showMenus removes and disposes the previous set before it
     * rebuilds, and dispose does the same on teardown.
     */
    final Array<ImageActor> menuIcons = new Array<>();
    /**
     * Starts with every PanelSlot value, and loadSubjects normally replaces it. Its order fixes
     * the card order, the partner subject each card shows, and the page index of each card.
     */
    final Array<PanelSlot> subjects = new Array<>(PanelSlot.values());

    /**
     * True while a touch or wheel scroll is in progress, and also right after a snap. act(float)
     * snaps only when it is false. It starts true, so no snap can happen before the first release.
     */
    public boolean userTouching = true;

    /**
     * Time of the previous counted back press in milliseconds. Because it starts at zero, the
     * first press always shows the toast.
     */
    private long lastBackPressTime2;

    /**
     * Queues the home animations, images and every voice file with AssetLoader, then installs a
     * GuideHitGroup as root. showSwipeGuide relies on that root type for its child-change hook.
     */
    public HomeScreen() {
        //加载资源
        AssetLoader.getInstance().loadClass(R.main.anims.others.class);
        AssetLoader.getInstance().loadFile("main/anims/classes/house1c.json");
        AssetLoader.getInstance().loadFile("main/anims/classes/sgj052.json");
        AssetLoader.getInstance().loadFile("main/anims/classes/house2cc.json");
        AssetLoader.getInstance().loadFile("main/anims/classes/house3c052.json");
        AssetLoader.getInstance().loadFile("main/anims/classes/kxts052.json");
        AssetLoader.getInstance().loadClass(R.main.imgs.class);

        //加载音效资源
        for(Field field : R.music.voice.class.getDeclaredFields()){
            try {
                // Each declared field of R.music.voice is read as a static value (get with a null
                // receiver) and turned into a path by string concatenation. A field that cannot be
                // read is logged and skipped.
                field.setAccessible(true);
                AssetLoader.getInstance().loadFile(field.get(null)+"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        //自定义根节点
        GuideHitGroup rootGroup = new GuideHitGroup();
        // Gives the custom root its stage reference before setRoot installs it.
        rootGroup.setStage(this);
        setRoot(rootGroup);
    }

    /**
     * Builds one WelcomeDogGroup per subject inside a ScrollPane. Each card is paired with the
     * subject after it, and the last card wraps back to the first; a lone subject gets a null
     * partner. Example: [RZ, MA, EN] gives cards (RZ,MA), (MA,EN) and (EN,RZ). Each card reports
     * taps and selections back to this stage.
     */
    private void initCarousel() {
        table = new Table();
        scrollPane = new ScrollPane(table) {
            @Override
            protected float getMouseWheelX() {
                //禁用鼠标滚动滚动条
                return 0;
            }
        };
        // The pane fills the stage, so one visible page equals one stage width. onTap and
        // act(float) depend on this.
        scrollPane.setSize(getWidth(), getHeight());
        // Guards against an empty list, so getChildren().get(0) below always has a card to return.
        if (subjects.size == 0)
            subjects.addAll(PanelSlot.values());

        if (1 == subjects.size)
            table.add(new WelcomeDogGroup(subjects.get(0), null).setSelectListener(this).setTapListener(this));
        else {
            for (int i = 0; i < subjects.size; i++) {
                if (i < subjects.size - 1)
                    table.add(new WelcomeDogGroup(subjects.get(i), subjects.get(i + 1)).setSelectListener(this).setTapListener(this));
                else
                    table.add(new WelcomeDogGroup(subjects.get(i), subjects.get(0)).setSelectListener(this).setTapListener(this));
            }
        }
        //禁用回弹
        scrollPane.setOverscroll(false, false);
        //平滑滚动
        scrollPane.setSmoothScrolling(true);
        //禁用fling动作
        scrollPane.setFlingTime(0);
        //限制滚动范围
        scrollPane.setClamp(true);
        // Added after the background actors from initBackground, so the cards draw above the sky,
        // clouds and plane.
        addActor(scrollPane);
        // The first card is the starting page. Its subject is published through
        // applySubjectLanguage so the shared class type matches what is on screen.
        currentCard = (WelcomeDogGroup) table.getChildren().get(0);
        if (currentCard != null)
            applySubjectLanguage(currentCard.subject);
        //记录用户是否正在操作滚动面板
        scrollPane.addListener(new ClickListener() {
            // Any wheel scroll or touch-down marks the pane as busy. touchUp clears the flag,
            // which lets act(float) snap to a page on the next frame. touchDown returns true so
            // the release is delivered here.
            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                userTouching = true;
                return true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                userTouching = true;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                userTouching = false;
            }
        });
    }

    /**
     * Stretches a 3x3 single-colour pixmap over the whole stage as a nine-patch with 1-pixel
     * borders. The scrolling cloud layer and the plane skeleton are layered on top of it.
     */
    private void initBackground() {
        Pixmap bgPixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
        bgPixmap.setColor(new Color(0xfaf6ecff));
        bgPixmap.fill();
        backgroundTexture = new Texture(bgPixmap);
        NinePatch npBackground = new NinePatch(backgroundTexture, 1, 1, 1, 1);
        // The pixmap is disposed once the Texture has been built from it. The texture itself stays
        // in backgroundTexture until dispose.
        bgPixmap.dispose();
        ImageActor actor = new ImageActor(new NinePatchDrawable(npBackground));
        actor.setSize(getWidth(), getHeight());
        addActor(actor);

        addActor(new ScrollingBackground(new Texture("main/imgs/bg_yun.png")));
        //顶部的飞机动画和草地
        planActor = new SkeletonGroup("main/anims/others/plan.json");
        // Starting position only. act(float) moves the plane by planDirection every frame and
        // turns it around past the screen edges.
        planActor.setPosition(400, 600);
        addActor(planActor);
        planActor.setScale(1.5f);
        planActor.setAnimation("idle", true);

        //屏幕比例较小时补一块草地
        if (getContentRatio() < 0.8f) {
            // Below a content ratio of 0.8, a grass strip is added along the bottom, 146 units
            // tall scaled by the ratio. At ratio 0.75 the strip is 109.5 units tall and spans the
            // full stage width.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB888);
            pixmap.setColor(new Color(0x8EC441ff));
            pixmap.fill();
            grassTexture = new Texture(pixmap);
            NinePatch ninePatch = new NinePatch(grassTexture, 1, 1, 1, 1);
            pixmap.dispose();
            ImageActor grass = new ImageActor(new NinePatchDrawable(ninePatch));
            grass.setSize(getWidth(), 146 * getContentRatio());
            addActor(grass);
        }
    }

    /**
     * Adds the avatar button, which plays the click sound and opens an AvatarSelectDialog with a
     * native title font on click. The top-left origin means the small-screen scale shrinks it
     * toward that corner.
     */
    private void initSettings() {
        menuButton = new AvatarChoiceIcon();
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sounds.play("music/voice/sfx_button_in.mp3");
                Window.WindowStyle windowStyle = new Window.WindowStyle();
                windowStyle.titleFont = new NativeFont();
                new AvatarSelectDialog("", windowStyle).show(HomeScreen.this);
            }
        });
        menuButton.setOrigin(Align.topLeft);
        addActor(menuButton);

        //小比例屏幕缩小按钮
        if (getContentRatio() < 0.8f) {
            menuButton.setScale(getContentRatio());
        }
    }

    /**
     * Lays out four fixed icons in a HorizontalGroup at the top right and links each to its
     * action. The group width is the sum of the icon widths plus 60, which covers the three
     * 20-unit gaps set by space(20). The height is the tallest icon.
     */
    private void initBottomBar() {
        menuGroup = new HorizontalGroup();
        final ImageActor activityIcon = new ImageActor("main/imgs/ic_activity.png");
        menuGroup.addActor(activityIcon);
        final ImageActor curriculumIcon = new ImageActor("main/imgs/ic_curriculum.png");
        menuGroup.addActor(curriculumIcon);
        final ImageActor parentIcon = new ImageActor("main/imgs/ic_parent.png");
        menuGroup.addActor(parentIcon);
        final ImageActor elrotroIcon = new ImageActor("main/imgs/ic_elrotro.png");
        menuGroup.addActor(elrotroIcon);

        menuGroup.setSize(activityIcon.getWidth() + curriculumIcon.getWidth() + parentIcon.getWidth() + elrotroIcon.getWidth() + 60, Math.max(Math.max(Math.max(activityIcon.getHeight(), curriculumIcon.getHeight()), parentIcon.getHeight()), elrotroIcon.getHeight()));
        // Right-aligned 10 units inside the right inset. The group sits flush with the top edge,
        // because y is the stage height minus the group height.
        menuGroup.setPosition(getRightInset() - menuGroup.getWidth() - 10, getHeight() - menuGroup.getHeight());
        menuGroup.space(20);

        // Each bottom-bar listener dims the red channel to 0.8 on touch-down and restores it on
        // touch-up, then runs its action and plays the click sound. touchDown returns true so
        // touchUp is delivered to the same listener.
        activityIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                openAccount();
                sounds.play("music/voice/sfx_button_in.mp3");
            }
        });
        //当前只有活动超链接跳动
        activityIcon.setOrigin(Align.center);
        //iOS审核期间不播放跳动动画
        if (!(Gdx.app.getType() == Application.ApplicationType.iOS && GameSettings.getInstance().isExamined()))
            activityIcon.addAction(Actions.repeat(-1, Actions.parallel(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 1), Actions.scaleTo(0.95f, 0.95f, 1)), Actions.sequence(Actions.color(Color.CORAL, 1), Actions.color(Color.WHITE, 1)))));

        // Same press feedback. The curriculum action runs only after requireParentPassword allows
        // it.
        curriculumIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                openCurriculum();
                sounds.play("music/voice/sfx_button_in.mp3");
            }
        });
        // Same press feedback. The parent settings page also goes through the password check.
        parentIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                openParentPage();
                sounds.play("music/voice/sfx_button_in.mp3");
            }
        });
        // Same press feedback. It opens the companion app through the platform without a password
        // check.
        elrotroIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                openElroTro();
                sounds.play("music/voice/sfx_button_in.mp3");
            }
        });
        // A top-right origin keeps the group pinned to that corner when it is scaled down on small
        // screens.
        menuGroup.setOrigin(Align.topRight);
        addActor(menuGroup);

        //小比例屏幕缩小菜单
        if (getContentRatio() < 0.8f) {
            menuGroup.setScale(getContentRatio());
        }

        // The sync icon is centred horizontally under the avatar button and overlaps it by 20
        // units. The button is brought to the front so it covers the overlap. The icon swings
        // between +10 and -10 degrees forever around its top-centre origin.
        if (hasPhoneLogin()) {
            //绑定手机的入口
            syncIcon = new ImageActor("main/imgs/ic_sync.png");
            addActor(syncIcon);
            syncIcon.setPosition(menuButton.getX() + menuButton.getWidth() / 2 - syncIcon.getWidth() / 2, menuButton.getY() - syncIcon.getHeight() + 20);
            syncIcon.setOrigin(syncIcon.getWidth() / 2, syncIcon.getHeight());
            menuButton.toFront();
            syncIcon.addAction(Actions.repeat(-1, Actions.sequence(Actions.rotateTo(10, 1), Actions.rotateTo(0, 1), Actions.rotateTo(-10, 1), Actions.rotateTo(0, 1))));
            syncIcon.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1f;
                    sounds.play("music/voice/sfx_button_in.mp3");
                    bindPhone();
                }
            });
        }
    }

    /**
     * Hands off to the platform and silences the stage. Through setSilenced, this also detaches
     * the ad observer.
     */
    private void openElroTro() {
        AppPaths.getInstance().getPlatform().openElroTroApp(Gdx.app);
        setSilenced(true);
    }

    /**
     * Skipped while a guide is up, when isRestricted is true, or with no logged-in user, since
     * both requests need the uid. Registers with AdManager so pushed ads reach update, requests
     * one popup ad and one coupon, and then asks PrizePopupManager to check. The callbacks move to
     * the render thread, and each adds its popup only when none of that kind is showing.
     */
    private void loadPopupAds() {
        if (isGuideShowing() || isRestricted() || UserInfo.get() == null)
            return;
        AdManager.getInstance().addObserver(this);
        AdManager.getInstance().loadPopupAd(new AdManager.PopupCallback() {
            @Override
            public void onLoaded(final PopupADResponse.PopupADInfo info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            if (!isAdShowing()) {
                                try {
                                    // The ad is added first and any existing coupon is then pulled
                                    // in front. A coupon therefore stays above an ad, whichever
                                    // callback returns first.
                                    adPopup = new AdPopup(info);
                                    adPopup.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.scaleTo(1, 1, 0.5f)));
                                    addActor(adPopup);
                                    if (couponPopup != null) {
                                        couponPopup.toFront();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }, UserInfo.get().getUid());
        AdManager.getInstance().loadCoupon(new AdManager.CouponCallback() {
            @Override
            public void onLoaded(final ActivityResponse.CouponBean coupon) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (coupon != null) {
                            if (!isCouponShowing()) {
                                try {
                                    couponPopup = new CouponPopup(coupon);
                                    couponPopup.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.scaleTo(1, 1, 0.5f)));
                                    addActor(couponPopup);
                                    // A new coupon is always raised to the front, above any ad
                                    // popup already on screen.
                                    couponPopup.toFront();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            }
        }, UserInfo.get().getUid());
        PrizePopupManager.getInstance().checkPopup();
    }

    /**
     * Draws a pooled star sprite at the given stage point. The pool is created on first use with
     * the star atlas texture held by AssetLoader. Any failure is logged and that star is skipped.
     */
    private void spawnStar(float x, float y) {
        BaseSprite star;
        try {
            if (starPool == null)
                starPool = new SpritePool(16, 40, "main/imgs/star.plist", (Texture) AssetLoader.getInstance().get("main/imgs/star.png"));
            star = (BaseSprite) starPool.obtain();
            star.setActive(true);
            star.setPosition(x, y);
            addActor(star);
            star.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by spawnStar, which act() calls every frame while the screen is touched.
     */
    private SpritePool starPool;

    /** 记录当前科目对应的课程类型 */
    static void applySubjectLanguage(PanelSlot subject) {
        // Maps the card subject to a ClassManager.ClassType and stores it in SharedStateHolder.
        // VIDEO maps to CH, PY to PINYIN and SONG to EGEN, and any subject not listed falls back
        // to RZ. A null subject leaves the stored value unchanged.
        if (subject != null)
            SharedStateHolder.getInstance().setStored(subject == PanelSlot.EN ? ClassManager.ClassType.EN :
                    subject == PanelSlot.MA ? ClassManager.ClassType.MA :
                            subject == PanelSlot.RZ ? ClassManager.ClassType.RZ :
                                    subject == PanelSlot.LO ? ClassManager.ClassType.LO :
                                            subject == PanelSlot.VIDEO ? ClassManager.ClassType.CH :
                                                    subject == PanelSlot.PY ? ClassManager.ClassType.PINYIN :
                                                            subject == PanelSlot.STORY ? ClassManager.ClassType.STORY : subject == PanelSlot.SONG ? ClassManager.ClassType.EGEN : ClassManager.ClassType.RZ);
    }

    /**
     * 如果设置了有密码，并且当前密码状态是有效的状态下，点击才会出现弹窗，否则直接跳转链接
     */
    private void requireParentPassword(final Runnable runnable) {
        // Runs the action at once when the keyboard setting is off or the stored password status
        // is anything but 1. With both defaults (enabled, status 1), a PasswordDialog is shown
        // instead and is handed the runnable to run later.
        if (!PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_parent_pwd_keyboard_enable", true) || 1 != PreferenceStore.getInstance().settingsPrefs.getInteger("PARENT_PASSWORD_STATUS", 1)) {
            runnable.run();
        } else {
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = new NativeFont();
            PasswordDialog dialog = new PasswordDialog("", windowStyle, runnable);
            dialog.show(HomeScreen.this);
        }
    }

    /**
     * Preloads every sound named by R.music.voice into sounds, passing the path string as both
     * arguments. The later sounds.play calls use these same paths.
     */
    private void loadVoices() {
        //音效提前加载
        for(Field field : R.music.voice.class.getDeclaredFields()){
            try {
                field.setAccessible(true);
                sounds.preload(field.get(null)+"", field.get(null)+"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    //读取并缓存科目列表
    private void loadSubjects() {
        // Reads a comma-separated subject list stored under the user's uid in the "subject"
        // preferences. A missing user or any read error is logged and treated as no saved list.
        String[] value = null;
        try {
            Preferences prefs = Gdx.app.getPreferences("subject");
            String savedSubjects = prefs.getString(UserInfo.get().getUid(), null);
            if (savedSubjects != null)
                value = savedSubjects.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果配置过，先清空原有科目数据
        if (value != null && value.length > 0) {
            // A saved list replaces the defaults. Codes match case-insensitively: CH, LI, SE, GE
            // and HI all become one VIDEO card, SOZH and SOEN become SONG, and repeats are
            // dropped, so "ma,CH,LI,MA" gives [MA, VIDEO]. Unknown codes are ignored, and if none
            // match the list ends up empty until the URL step below.
            subjects.clear();
            for (String _name : value) {
                if (_name.equalsIgnoreCase("RZ")) {
                    if (!subjects.contains(PanelSlot.RZ, true)) {
                        subjects.add(PanelSlot.RZ);
                    }
                } else if (_name.equalsIgnoreCase("MA")) {
                    if (!subjects.contains(PanelSlot.MA, true)) {
                        subjects.add(PanelSlot.MA);
                    }
                } else if (_name.equalsIgnoreCase("EN")) {
                    if (!subjects.contains(PanelSlot.EN, true)) {
                        subjects.add(PanelSlot.EN);
                    }
                } else if (_name.equalsIgnoreCase("LO")) {
                    if (!subjects.contains(PanelSlot.LO, true)) {
                        subjects.add(PanelSlot.LO);
                    }
                } else if(_name.equalsIgnoreCase("CH")||_name.equalsIgnoreCase("LI")
                        ||_name.equalsIgnoreCase("SE")||_name.equalsIgnoreCase("GE")||_name.equalsIgnoreCase("HI")) {
                    //视频类科目
                    if (!subjects.contains(PanelSlot.VIDEO, true)) {
                        subjects.add(PanelSlot.VIDEO);
                    }
                } else if(_name.equalsIgnoreCase("SOZH")||_name.equalsIgnoreCase("SOEN")) {
                    //唱歌
                    if (!subjects.contains(PanelSlot.SONG, true)) {
                        subjects.add(PanelSlot.SONG);
                    }
                } else if(_name.equalsIgnoreCase("ST")) {
                    //故事会
                    if (!subjects.contains(PanelSlot.STORY, true)) {
                        subjects.add(PanelSlot.STORY);
                    }
                } else if(_name.equalsIgnoreCase("PY")) {
                    //拼音
                    if (!subjects.contains(PanelSlot.PY, true)) {
                        subjects.add(PanelSlot.PY);
                    }
                }
            }
        } else {
            //当前会话只保留一个环节
            String url = AppPaths.getInstance().getPlatform().getCurrentUrl();
            // Without a saved list, only one subject is kept. It comes from the first marker found
            // in the lowercased platform URL, checked in this order: .ma, .en, .lo, .story, .song,
            // .bk, .pinyin, otherwise RZ. The order matters because only the first match is used.
            if (url.toLowerCase().contains("." + PanelSlot.MA.name().toLowerCase())) {
                subjects.clear();
                subjects.add(PanelSlot.MA);
            } else if (url.toLowerCase().contains("." + PanelSlot.EN.name().toLowerCase())) {
                subjects.clear();
                subjects.add(PanelSlot.EN);
            } else if (url.toLowerCase().contains("." + PanelSlot.LO.name().toLowerCase())) {
                subjects.clear();
                subjects.add(PanelSlot.LO);
            } else if (url.toLowerCase().contains(".story")) {
                subjects.clear();
                subjects.add(PanelSlot.STORY);
            } else if (url.toLowerCase().contains(".song")) {
                subjects.clear();
                subjects.add(PanelSlot.SONG);
            } else if (url.toLowerCase().contains(".bk")) {
                subjects.clear();
                subjects.add(PanelSlot.VIDEO);
            } else if (url.toLowerCase().contains(".pinyin")) {
                subjects.clear();
                subjects.add(PanelSlot.PY);
            } else {
                subjects.clear();
                subjects.add(PanelSlot.RZ);
            }
        }

        //确保当前URL对应的科目在列表中，不在则插入到第一位
        PanelSlot slot = PanelSlot.RZ;
        // The URL is matched again in the same order to find the subject of the current session,
        // or RZ when nothing matches.
        String url = AppPaths.getInstance().getPlatform().getCurrentUrl();
        if (url.toLowerCase().contains("." + PanelSlot.MA.name().toLowerCase())) {
            slot = PanelSlot.MA;
        } else if (url.toLowerCase().contains("." + PanelSlot.EN.name().toLowerCase())) {
            slot = PanelSlot.EN;
        } else if (url.toLowerCase().contains("." + PanelSlot.LO.name().toLowerCase())) {
            slot = PanelSlot.LO;
        } else if (url.toLowerCase().contains(".story")) {
            slot = PanelSlot.STORY;
        } else if (url.toLowerCase().contains(".song")) {
            slot = PanelSlot.SONG;
        } else if (url.toLowerCase().contains(".bk")) {
            slot = PanelSlot.VIDEO;
        } else if (url.toLowerCase().contains(".pinyin")) {
            slot = PanelSlot.PY;
        }
        if (subjects.size > 0) {
            // Inserted at the front only when missing. With a saved [MA, EN] and a URL containing
            // .lo, the result is [LO, MA, EN]; a URL containing .en leaves [MA, EN] as it is.
            if (-1 == subjects.indexOf(slot, true)) {
                subjects.insert(0, slot);
            }
        } else
            subjects.add(slot);

        //缓存科目
        try {
            // Writes the final list under the uid in "pageInfo" as URL-encoded JSON, expanding
            // each grouped card back into its codes. For example, [VIDEO, MA] is stored as
            // ["CH","LI","SE","GE","HI","MA"]. Any failure, including a missing user, is only
            // logged.
            Preferences pageInfo = Gdx.app.getPreferences("pageInfo");
            ArrayList<String> slots = new ArrayList<>(subjects.size);
            for (PanelSlot subject : subjects) {
                if (PanelSlot.VIDEO == subject) {
                    slots.add("CH");
                    slots.add("LI");
                    slots.add("SE");
                    slots.add("GE");
                    slots.add("HI");
                } else if(PanelSlot.SONG == subject) {
                    slots.add("SOZH");
                    slots.add("SOEN");
                } else if(PanelSlot.STORY == subject) {
                    slots.add("ST");
                } else {
                    slots.add(subject.name());
                }
            }
            pageInfo.putString(UserInfo.get().getUid(), URLEncoder.encode(JSONObject.toJSONString(slots), "UTF-8"));
            pageInfo.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the server-driven menu icons inside postRunnable, so the actor work runs on the
     * render thread whichever thread delivers the menus. Old icons are removed and disposed first,
     * even when the new list is null or empty, so an empty response clears them from the screen.
     */
    void showMenus(final Array<MenuResponse.Menu> responseMenus) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                //1.如果菜单存在相应图片的情况，显示出来
                try {
                    for (ImageActor menuIcon : menuIcons) {
                        menuIcon.remove();
                        menuIcon.dispose();
                    }
                } catch (Exception exc) {
                }
                menuIcons.clear();
                if (responseMenus == null || responseMenus.size == 0) return;
                for (final MenuResponse.Menu menu : responseMenus) {
                    // Only entries with isShow equal to 1, whose icon is already saved as a
                    // regular file on disk, are shown. All others are skipped without logging.
                    if (1 != menu.getIsShow()) continue;
                    String iconPath = menu.getIconSavePath();
                    if (iconPath == null || iconPath.length() == 0 || !new File(iconPath).exists() || !new File(iconPath).isFile())
                        continue;
                    try {
                        final Texture texture = new Texture(Gdx.files.absolute(iconPath));
                        ImageActor icon = new ImageActor(texture);
                        // positionType picks the anchor. Types 1 and 2 are the bottom-left and
                        // bottom-right corners, offset inward by positionX and up by positionY.
                        // Types 3 and 4 are vertically centred at the left and right insets, 5 and
                        // 6 are centred between the insets at the top or bottom, and any other
                        // value uses the raw coordinates. Example: type 2 with an 80-wide icon,
                        // right inset 1280 and positionX 20 gives x 1180.
                        if (1 == menu.getPositionType()) {
                            //左下角
                            icon.setPosition(getLeftInset() + menu.getPositionX(), menu.getPositionY());
                        } else if (2 == menu.getPositionType()) {
                            //右下角
                            icon.setPosition(getRightInset() - icon.getWidth() - menu.getPositionX(), menu.getPositionY());
                        } else if (3 == menu.getPositionType()) {
                            //左中
                            icon.setPosition(getLeftInset() + menu.getPositionX(), (getHeight() - icon.getHeight()) / 2);
                        } else if (4 == menu.getPositionType()) {
                            //右中
                            icon.setPosition(getRightInset() - icon.getWidth() - menu.getPositionX(), (getHeight() - icon.getHeight()) / 2);
                        } else if (5 == menu.getPositionType()) {
                            //上中
                            icon.setPosition(getLeftInset() + (getRightInset() - getLeftInset() - icon.getWidth()) / 2, getHeight() - icon.getHeight() - menu.getPositionY());
                        } else if (6 == menu.getPositionType()) {
                            //下中
                            icon.setPosition(getLeftInset() + (getRightInset() - getLeftInset() - icon.getWidth()) / 2, menu.getPositionY());
                        } else
                            //其他
                            icon.setPosition(menu.getPositionX(), menu.getPositionY());
                        // Tracked in menuIcons so the next showMenus call or dispose can remove
                        // and dispose it.
                        addActor(icon);
                        menuIcons.add(icon);
                        icon.addListener(new ClickListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                event.getListenerActor().getColor().r = 0.8f;
                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                event.getListenerActor().getColor().r = 1f;
                                // Entries flagged for a parent check open their link only after
                                // requireParentPassword allows it. In both branches the stage is
                                // silenced once the link is handed to the platform.
                                if (menu.isParentCheck()) {
                                    requireParentPassword(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppPaths.getInstance().getPlatform().openLink(Gdx.app, menu.getClickUrl());
                                            setSilenced(true);
                                        }
                                    });
                                } else {
                                    AppPaths.getInstance().getPlatform().openLink(Gdx.app, menu.getClickUrl());
                                    setSilenced(true);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Advances the carousel by one page on tap, and from the last subject jumps back to page 0.
     * The target x is (index + 1) times the stage width, so tapping index 1 on a 1280-wide stage
     * scrolls to 2560. Velocity is zeroed first so the snap in act(float) does not react to old
     * motion. Exceptions are swallowed.
     */
    @Override
    public void onTap(WelcomeDogGroup card) {
        sounds.play("music/voice/sfx_button_in.mp3");

        try {
            scrollPane.setVelocityX(0);
            int index = subjects.indexOf(card.subject, true);
            //到最右图片,跳回第一张
            if (card.subject == subjects.get(subjects.size - 1)) {
                scrollPane.setScrollX(0);
            } else {//向右平滑切换
                scrollPane.setScrollX((index + 1) * getWidth());
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Opens the scene for the chosen subject by pushing it onto dataManager and cross-fading from
     * this stage. VIDEO and SONG share ClassVideoScreen with the given class type. STORY instead
     * reports an action, opens the platform story view and silences this stage.
     */
    @Override
    public void onSelect(PanelSlot subject, ClassManager.ClassType type) {
        //进行动画切换
        switch (subject) {
            case RZ:
                try {
                    SinologyLevel sinologyLevel = new SinologyLevel();
                    GameApplication.getInstance().dataManager.push(sinologyLevel);
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, null);
                }catch(Exception e){
                	e.printStackTrace();
                }
                break;
            case MA:
                try {
                    MathLevel mathLevel = new MathLevel();
                    GameApplication.getInstance().dataManager.push(mathLevel);
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, null);
                }catch(Exception e){
                	e.printStackTrace();
                }
                break;
            case EN: {
                try {
                    EnglishChapter chapter = new EnglishChapter();
                    GameApplication.getInstance().dataManager.push(chapter);
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case LO: {
                try {
                    LogicChapter chapter = new LogicChapter();
                    GameApplication.getInstance().dataManager.push(chapter);
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case VIDEO:
            case SONG:{
                ClassVideoScreen classVideoScreen = new ClassVideoScreen(type);
                GameApplication.getInstance().dataManager.push(classVideoScreen);
                SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, null);
                break;
            }
            case PY: {
                try {
                    PinyinPageScene pinyin = new PinyinPageScene();
                    GameApplication.getInstance().dataManager.push(pinyin);
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case STORY:
                UserActionReporter.reportAction("0004512");
                AppPaths.getInstance().getPlatform().openStory(Gdx.app);
                HomeScreen.this.setSilenced(true);
                break;
        }
    }

    /**
     * Passes the chosen avatar URI on to the avatar button.
     */
    @Override
    public void openUri(URI uri) {
        menuButton.setAvatar(uri);
    }

    /**
     * Stops receiving ad pushes before delegating to BaseStage, then passes the same flag to every
     * card through onHidden.
     */
    @Override
    public void setSilenced(boolean silenced) {
        AdManager.getInstance().deleteObserver(this);
        super.setSilenced(silenced);
        for (Actor _c : table.getChildren()) {
            if (_c instanceof WelcomeDogGroup) {
                ((WelcomeDogGroup) _c).onHidden(silenced);
            }
        }
    }

    /**
     * Per-frame extras. The page indicator follows the current card's index when there are at
     * least two subjects. While the screen is touched, the pointer is converted to stage
     * coordinates and a star is spawned there. Each part catches and logs its own exceptions, so a
     * failure in one does not skip the other.
     */
    @Override
    public void act() {
        super.act();
        //更新页码指示
        try {
            if (currentCard != null && pageIndicator != null && subjects != null && 1 < subjects.size)
                pageIndicator.setActiveIndex(subjects.indexOf(currentCard.subject, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Gdx.input.isTouched()) {
                Vector2 screenCoord = screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                spawnStar(screenCoord.x, screenCoord.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per release. When the pane is neither panning nor flinging and userTouching is
     * false, it sets the flag again and snaps scrollX to a page boundary, so the next snap waits
     * for another release or a wrap jump.
     */
    @Override
    public void act(float delta) {
        try {
            if (!scrollPane.isPanning() && !scrollPane.isFlinging() && !userTouching) {
                userTouching = true;
                //没有在水平滑动的时候, 进行图片切换
                float currentX = scrollPane.getScrollX();
                // mod is the offset into the current page. An offset of at most 20% of the width
                // snaps back; beyond that it snaps back only on positive velocity, otherwise
                // forward. With width 1280: scrollX 1500 gives mod 220, which is at most 256, so
                // it snaps to 1280. scrollX 1700 gives mod 420, and with non-positive velocity it
                // snaps to 2560.
                float mod = (currentX % getWidth());
                if (mod <= getWidth() * 0.2f) {
                    //左边,切换至该index处
                    scrollPane.setScrollX(currentX - mod);
                } else {
                    if (scrollPane.getVelocityX() > 0)
                        scrollPane.setScrollX(currentX - mod);
                    else
                        scrollPane.setScrollX(currentX + (getWidth() - mod));
                }
                // The page index is scrollX divided by the width, truncated. When the card
                // changes, every card's dogs are hidden and its animations stopped. The new card
                // then enters from the side given by the sign of the velocity, its subject is
                // published, and the velocity is zeroed.
                WelcomeDogGroup card = (WelcomeDogGroup) table.getChildren().get((int) (scrollPane.getScrollX() / getWidth()));
                if (currentCard != card) {
                    currentCard = card;
                    if (currentCard != null)
                        applySubjectLanguage(currentCard.subject);
                    for (Actor actor : table.getChildren()) {
                        if (((WelcomeDogGroup) actor).dog != null) {
                            ((WelcomeDogGroup) actor).dog.setVisible(false);
                        }
                        if (((WelcomeDogGroup) actor).sideDog != null) {
                            ((WelcomeDogGroup) actor).sideDog.setVisible(false);
                        }
                        ((WelcomeDogGroup) actor).stopAll();
                    }
                    if (scrollPane.getVelocityX() > 0)
                        card.enterFromRight();
                    else
                        card.enterFromLeft();
                    scrollPane.setVelocityX(0);
                }
                //速度超过2000时首尾循环跳转
                if (Math.abs(scrollPane.getVelocityX()) > 2000) {
                    // Only reached when a speed above 2000 remains, which means the card did not
                    // change this frame. Moving left on the last card calls onTap to wrap to page
                    // 0. Moving right on the first card calls onTap on the card at table index
                    // size - 2, which scrolls to the last page. userTouching is cleared so the
                    // next frame snaps again.
                    if (scrollPane.getVelocityX() < 0) {
                        //向左
                        //到最右图片,进行跳转
                        if (subjects.size == subjects.indexOf(card.subject, true) + 1) {
                            userTouching = false;
                            onTap(card);
                        }
                    } else {
                        if (scrollPane.getVelocityX() > 0) {
                            //向右
                            if (subjects.indexOf(card.subject, true) == 0) {
                                userTouching = false;
                                onTap((WelcomeDogGroup) table.getChildren().get(subjects.size - 2));
                            }
                        }
                    }
                }
            }
            // The plane moves left by planDirection every frame. Once it is two widths past either
            // edge, the direction and the skeleton's flip are reversed, so it bounces back and
            // forth. The step is per frame, not scaled by delta.
            if (planActor != null && planActor.getX() <= -planActor.getWidth() * 2) {
                planActor.getSkeleton().getRoot().setFlipX(true);
                planDirection = -1f;
            } else if (planActor != null && planActor.getX() >= getWidth() + planActor.getWidth() * 2) {
                planActor.getSkeleton().getRoot().setFlipX(false);
                planDirection = 1f;
            }
            planActor.setX(planActor.getX() - planDirection);
        } catch (Exception ignored) {
        }
        // Called outside the try, so actors still update when the paging or plane logic throws.
        super.act(delta);
    }

    /**
     * After the parent password check, opens the bind-phone page built from NetHelper.baseUrl
     * through the platform and silences the stage. Failures are logged.
     */
    void bindPhone() {
        requireParentPassword(new Runnable() {
            @Override
            public void run() {
                try {
                    AppPaths.getInstance().getPlatform().openLink(Gdx.app, NetHelper.baseUrl + "myt_market/h5LoginView/html/bind_phone.html");
                    setSilenced(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True only when the stored phone string starts with "4". A missing value reads as an empty
     * string and gives false.
     */
    boolean hasPhoneLogin() {
        Preferences prefs = Gdx.app.getPreferences("user");
        return prefs.getString("phone", "").startsWith("4");
    }

    /**
     * Shows the guidepost guide once per install, placed at the current card's badge or at a fixed
     * point when there is no card. It is skipped with fewer than two subjects or while another
     * guide is up. Clicking it records completion, clears userTouching so paging can snap, and
     * passes the click on to the card's badge.
     */
    void showSwipeGuide() {
        final Preferences prefs = PreferenceStore.getSettingsPrefs();
        //以下情况不显示引导：只有一个环节、已有引导正在显示

        if (subjects.size <= 1)
            return;
        if (isGuideShowing()) {
            return;
        }
        //新手引导已经显示过了的话, 也不需要显示
        if (prefs.getBoolean(PreferenceStore.KEY_GUIDEPOST_GUIDE, false)) {
            return;
        }
        guideView = new GuideOverlay(
                currentCard != null ? currentCard.getBadgePosition(getContentRatio()) : new Vector2(1030, 400),
                (Texture) (assets.get("main/imgs/halo_small.png")), GuideOverlay.GuideType.GUIDEPOST, this);
        addActor(guideView);
        guideView.setClickCallback(new GuideOverlay.ClickCallback() {
            @Override
            public void onClick(InputEvent event, float x, float y) {
                prefs.putBoolean(PreferenceStore.KEY_GUIDEPOST_GUIDE, true);
                prefs.flush();
                HomeScreen.this.userTouching = false;
                if (currentCard != null) {
                    currentCard.fireBadgeClick(event, x, y);
                }
            }
        });
        // When the root is a GuideHitGroup, the next change to its children schedules the slide
        // guide 0.3 seconds later. showSlideGuide clears this hook only once it actually shows.
        if (getRoot() instanceof GuideHitGroup) {
            ((GuideHitGroup) getRoot()).setOnChildrenChanged(new Runnable() {
                @Override
                public void run() {
                    HomeScreen.this.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            showSlideGuide();
                        }
                    })));
                }
            });
        }
    }

    /**
     * Releases the two generated textures and detaches from all four managers. Server menu icons
     * are removed and disposed one by one, so one failure does not stop the rest. Root actions are
     * cleared before BaseStage cleanup.
     */
    @Override
    public void dispose() {
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
            backgroundTexture = null;
        }
        if (grassTexture != null) {
            grassTexture.dispose();
            grassTexture = null;
        }
        AdManager.getInstance().deleteObserver(this);
        MenuManager.getInstance().deleteObserver(this);
        PrizePopupManager.getInstance().deleteObserver(this);
        LoginManager.getInstance().deleteObserver(this);

        for (ImageActor menuIcon : menuIcons) {
            try {
                menuIcon.remove();
                menuIcon.dispose();
            } catch (Exception exc) {
            }
        }
        menuIcons.clear();

        if (pageIndicator != null)
            pageIndicator.dispose();
        if (getRoot() != null)
            getRoot().clearActions();
        super.dispose();
    }

    /**
     * Shows the house guide once per install, unless another guide is up or there is no current
     * card. Clicking it records completion and passes the click on to the current card.
     */
    void showVideoGuide() {
        final Preferences prefs = PreferenceStore.getSettingsPrefs();
        //已有引导正在显示时不显示
        if (isGuideShowing()) {
            return;
        }
        //新手引导已经显示过了的话, 也不需要显示
        if (prefs.getBoolean(PreferenceStore.KEY_HOUSE_GUIDE, false)) {
            return;
        }
        if (currentCard == null)
            return;
        // On a VIDEO card the halo is centred on the CH child using the constant 494, with y
        // flipped to count from the top. A 600x600 child at stage (100, 50) on a 720-tall stage
        // gives x 153 and y 123. Other cards use the point (479, 159); below ratio 0.8, y becomes
        // 159 × (2 − ratio), for example 198 at 0.75.
        if (currentCard.subject == PanelSlot.VIDEO) {
            Actor actor = currentCard.findActor(ClassManager.ClassType.CH.name());
            if (actor == null)
                return;
            Vector2 v = actor.localToStageCoordinates(new Vector2(0, 0));
            guideView = new GuideOverlay(
                    new Vector2((int) (v.x + (actor.getWidth() - 494) / 2), (int) (getHeight() - v.y - (actor.getHeight() - 494) / 2 - 494)),
                    (Texture) (assets.get("main/imgs/halo_big.png")), GuideOverlay.GuideType.HOUSE, this);
        } else
            guideView = new GuideOverlay(new Vector2(479, getContentRatio() < 0.8f ? (int) (159 * (2 - getContentRatio())) : 159),
                    (Texture) (assets.get("main/imgs/halo_big.png")), GuideOverlay.GuideType.HOUSE, this);
        addActor(guideView);
        guideView.setClickCallback(new GuideOverlay.ClickCallback() {
            @Override
            public void onClick(InputEvent event, float x, float y) {
                prefs.putBoolean(PreferenceStore.KEY_HOUSE_GUIDE, true);
                prefs.flush();
                if (currentCard != null)
                    currentCard.dispatchClick(event, x, y);
            }
        });
    }

    /**
     * Centres the slide guide texture on the stage by integer halving: a 720-tall stage and a
     * 200-tall texture give y 260. Skipped while a guide is up, with fewer than two subjects, or
     * after completion. Once shown, it removes the root hook so GuideHitGroup no longer
     * reschedules it.
     */
    void showSlideGuide() {
        final Preferences prefs = PreferenceStore.getSettingsPrefs();
        //以下情况不显示引导：已有引导正在显示、只有一个环节

        if (isGuideShowing())
            return;
        if (subjects.size <= 1)
            return;
        //新手引导已经显示过了的话, 也不需要显示
        if (prefs.getBoolean(PreferenceStore.KEY_MAIN_SLIDE_GUIDE, false))
            return;

        Texture slideTexture = (Texture) assets.get("main/imgs/slide_guide.png");
        Vector2 pos = new Vector2();
        pos.y = (int) (getHeight() - slideTexture.getHeight()) >> 1;
        pos.x = (int) (getWidth() - slideTexture.getWidth()) >> 1;
        guideView = new GuideOverlay(pos, slideTexture, GuideOverlay.GuideType.MAIN_SLIDE, this);
        guideView.setClickCallback(new GuideOverlay.ClickCallback() {
            @Override
            public void onClick(InputEvent event, float x, float y) {
                prefs.putBoolean(PreferenceStore.KEY_MAIN_SLIDE_GUIDE, true);
                prefs.flush();
            }
        });
        addActor(guideView);

        if (getRoot() instanceof GuideHitGroup) {
            ((GuideHitGroup) getRoot()).setOnChildrenChanged(null);
        }
    }

    /**
     * A guide counts as showing only while it is attached to a stage. An overlay that is no longer
     * on a stage stops blocking popups and other guides even though guideView still refers to it.
     */
    boolean isGuideShowing() {
        return guideView != null && guideView.getStage() != null;
    }

    /**
     * Creates the ParentSettingsPage once, stores it as bottomStage and pushes it onto
     * dataManager. Later visits cross-fade to the stored instance without pushing again. Both
     * paths are behind the parent password check.
     */
    void openParentPage() {
        requireParentPassword(new Runnable() {
            @Override
            public void run() {
                if (GameApplication.getInstance().bottomStage == null) {
                    GameApplication.getInstance().bottomStage = new ParentSettingsPage();
                    GameApplication.getInstance().dataManager.push(GameApplication.getInstance().bottomStage);
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, null);
                } else {
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().bottomStage, null);
                }
            }
        });
    }

    /**
     * After the password check, reports the action, opens the curriculum through the platform with
     * mode "1", and silences the stage.
     */
    void openCurriculum() {
        requireParentPassword(new Runnable() {
            @Override
            public void run() {
                UserActionReporter.reportAction(UserActionReporter.actionCode1 + "");
                String courseMode = "1";
                AppPaths.getInstance().getPlatform().openCurriculum(Gdx.app, courseMode);
                HomeScreen.this.setSilenced(true);
            }
        });
    }

    /**
     * Order matters here. Subjects must load before the carousel and learn report read them. The
     * background is added before the carousel so it draws behind. initSettings creates menuButton
     * before initBottomBar positions the sync icon against it. The bottom bar and learn report are
     * left out when isRestricted is true.
     */
    @Override
    public void buildUi() {
        loadVoices();
        loadSubjects();
        initBackground();
        initCarousel();
        initSettings();
        if (!isRestricted()) {
            initBottomBar();
            initLearnReport();
        }
        // Android builds on one specific channel show the platform startup prompt. Every other
        // build runs the in-app update check instead.
        if (Gdx.app.getType() == Application.ApplicationType.Android
                && AppPaths.getInstance().getPlatform().getChannel().equalsIgnoreCase("baidu")) {
            AppPaths.getInstance().getPlatform().showStartupPrompt(Gdx.app, false);
        } else {
            UpdateDialog.checkUpdate(this, false, null);
        }
        //菜单显示
        Preferences preferences = Gdx.app.getPreferences("user");
        // Menus are requested for the uid stored in "user" preferences and drawn by showMenus when
        // the callback fires.
        MenuManager.getInstance().loadMenusWithIcons(new MenuManager.MenuCallback() {
            @Override
            public void onMenusLoaded(Array<MenuResponse.Menu> menus) {
                showMenus(menus);
            }
        }, preferences.getString("uid"));
        UserActionReporter.reportAction("" + UserActionReporter.actionCodeHome);
        //引导相关
        showVideoGuide();
        // Runs after showVideoGuide, so when the house guide goes up, this call and the next stop
        // at their isGuideShowing checks and wait for later calls from enableTouchAll or the root
        // hook.
        showSwipeGuide();
        showSlideGuide();
        // Observers are registered last. update handles the login results, menu changes and prize
        // results these managers send.
        LoginManager.getInstance().addObserver(this);
        MenuManager.getInstance().addObserver(this);
        PrizePopupManager.getInstance().addObserver(this);
    }

    /**
     * Runs each time the stage becomes interactive. It builds the UI the first time (table stays
     * null until initCarousel), brings the current card's dog back in, and retries the swipe and
     * slide guides. Only on the first call does it play the welcome animation, with flags taken
     * from the guide state.
     */
    @Override
    public void enableTouchAll() {
        super.enableTouchAll();
        if (table == null)
            buildUi();
        getRoot().setTouchable(Touchable.enabled);
        for (Actor actor : table.getChildren())
            if (actor instanceof WelcomeDogGroup && currentCard == actor) {
                ((WelcomeDogGroup) actor).enterDog();
            }
        //引导相关
        showSwipeGuide();
        showSlideGuide();
        if (!started) {
            started = true;
            // The first flag says a guide is showing; the second says that guide is not the house
            // guide. The cat is shown only for the house guide on screens with a ratio above 0.8.
            currentCard.playWelcome(isGuideShowing(), isGuideShowing() && !guideView.isHouseGuide());
            if (isGuideShowing() && guideView.isHouseGuide() && getContentRatio() > 0.8)
                guideView.showCat();
        }
        // Background music is on unless the setting is stored as false.
        if (PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_bg_music_enable", true))
            playMusic("music/bgm/bgm.mp3", true, 0.5f, 1f);
        loadPopupAds();
        // Any resourceLoader still held by the application is disposed and cleared once this stage
        // is interactive.
        if (GameApplication.getInstance().resourceLoader != null) {
            GameApplication.getInstance().resourceLoader.dispose();
            GameApplication.getInstance().resourceLoader = null;
        }
        // After 0.3 seconds, if a login arrived through update and a token is now stored, it
        // builds the handler stage for the current URL, pushes it and cross-fades to it. When the
        // fade completes, that stage becomes overlayStage and this stage disposes itself.
        // pendingLogin is cleared first so the jump happens only once.
        this.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getPreferences("user").getString("token", null) != null && pendingLogin) {
                    pendingLogin = false;
                    final BaseStage stage = ChannelHandlerFactory.createHandler(AppPaths.getInstance().getPlatform().getCurrentUrl());
                    GameApplication.getInstance().dataManager.push(stage);
                    SceneTransition.crossFade(HomeScreen.this, GameApplication.getInstance().dataManager, new Runnable() {
                        @Override
                        public void run() {
                            GameApplication.getInstance().overlayStage = stage;
                            HomeScreen.this.dispose();
                        }
                    });
                }
            }
        })));
        checkLogin();
        // Registers this stage as current after the UI and popups are set up.
        GameApplication.getInstance().setCurrentStage(this);

        //同步当前科目
        if (currentCard != null)
            applySubjectLanguage(currentCard.subject);
    }

    /**
     * Opens the account page through the platform and silences the stage, which also detaches the
     * ad observer.
     */
    void openAccount() {
        AppPaths.getInstance().getPlatform().openAccount(Gdx.app);
        setSilenced(true);
    }

    /**
     * True on iOS or Applet builds while GameSettings reports the examined state. This hides the
     * bottom bar and learn report and stops popup loading.
     */
    boolean isRestricted() {
        if ((Gdx.app.getType() == Application.ApplicationType.iOS || Gdx.app.getType() == Application.ApplicationType.Applet) && GameSettings.getInstance().isExamined())
            return true;
        return false;
    }

    /**
     * Back first closes a visible ad popup. While a guide is up it does nothing else. Otherwise
     * two presses within 2500 ms exit: presses at 0 and 1800 ms exit, while presses at 0 and 3000
     * ms only show the toast again. Every counted press updates the stored timestamp.
     */
    @Override
    public void onBackPressed() {
        if (isAdShowing()) {
            adPopup.close();
        } else if(!isGuideShowing()) {
            //两次点击退出
            long currentBackPressTime2 = System.currentTimeMillis();
            if (currentBackPressTime2 - lastBackPressTime2 < 2500) {
                //退出逻辑
                AdManager.nextPopupAdTime = System.currentTimeMillis();
                Gdx.app.exit();
            } else
                Toast2.showMessage(HomeScreen.this, "再按一次返回键退出");

            lastBackPressTime2 = currentBackPressTime2;
        }
    }


    /**
     * Each isXShowing check treats a popup as visible only while it has a stage, so a closed
     * popup's field can stay non-null without blocking the next popup.
     */
    boolean isAdShowing() {
        return adPopup != null && adPopup.getStage() != null;
    }

    boolean isCouponShowing() {
        return couponPopup != null && couponPopup.getStage() != null;
    }

    boolean isPrizeShowing() {
        return prizePopup != null && prizePopup.getStage() != null;
    }

    /**
     * Adds the learn report button just inside the left inset, vertically centred, which opens the
     * platform learn report on release. With at least two subjects it also adds the page
     * indicator, starting at index 0; act() moves it as the cards change.
     */
    void initLearnReport() {
        ImageActor imageActor = new ImageActor("main/imgs/ic_learn_report.png");
        imageActor.setPosition(getLeftInset() - 1, (getHeight() - imageActor.getHeight()) / 2);
        addActor(imageActor);
        imageActor.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The click sound plays on touch-down here, while the bottom-bar icons play it on
                // touch-up.
                sounds.play("music/voice/sfx_button_in.mp3");
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                AppPaths.getInstance().getPlatform().openLearnReport(Gdx.app);
            }
        });
        try {
            if (subjects.size > 1) {
                pageIndicator = new StepIndicator(subjects.size, 0);
                addActor(pageIndicator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the first enableTouchAll so the welcome animation plays only once.
     */
    boolean started = false;
    /**
     * Units the plane moves left each frame. act(float) switches it between 1 and -1 at the edges.
     */
    float planDirection = 1f;

    /**
     * Loads popups only once all three guides are recorded as completed, resetting
     * PrizePopupManager.nextCheckTime to 0 first so a prize check is not held back by an earlier
     * schedule.
     */
    @Override
    public void run() {
        Preferences guidePrefs = PreferenceStore.getSettingsPrefs();
        //所有引导都完成后再加载弹窗
        if (guidePrefs.getBoolean(PreferenceStore.KEY_HOUSE_GUIDE, false)
                && guidePrefs.getBoolean(PreferenceStore.KEY_GUIDEPOST_GUIDE, false)
                && guidePrefs.getBoolean(PreferenceStore.KEY_MAIN_SLIDE_GUIDE, false)) {
            PrizePopupManager.nextCheckTime = 0;
            loadPopupAds();
        }
    }

    /**
     * Any touch release ends an active slide guide before the event goes on to normal dispatch.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (isGuideShowing() && guideView.getGuideType() == GuideOverlay.GuideType.MAIN_SLIDE)
            guideView.finishGuide();
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Observer callback for the four managers, dispatched by the observable's type and the
     * payload's class. No ad, coupon or prize popup is started while a guide is up; login and menu
     * updates are handled regardless.
     */
    @Override
    public void update(Observable o, final Object arg) {
        if (!isGuideShowing() && o instanceof AdManager) {
            // An ad push is accepted only for the current user's uid while no ad is showing, and
            // only once nextPopupAdTime has passed. The next allowed time becomes now plus
            // interval_time minutes (30 gives 1,800,000 ms) and is saved before the popup is built
            // on the render thread.
            if (arg != null && arg instanceof PopupADResponse.PopupADInfo && ((PopupADResponse.PopupADInfo) arg).getUid() != null && ((PopupADResponse.PopupADInfo) arg).getUid().length() != 0 && UserInfo.get() != null && !isAdShowing() && ((PopupADResponse.PopupADInfo) arg).getUid().equals(UserInfo.get().getUid())) {
                if (AdManager.nextPopupAdTime < System.currentTimeMillis()) {
                    long time = System.currentTimeMillis();
                    AdManager.nextPopupAdTime = time + (((PopupADResponse.PopupADInfo) arg).getInterval_time() * 60 * 1000);
                    AdManager.saveNextPopupTime();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again on the render thread, because another ad may have
                                // appeared between posting and running.
                                if (!isAdShowing()) {
                                    adPopup = new AdPopup((PopupADResponse.PopupADInfo) arg);
                                    adPopup.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.scaleTo(1, 1, 0.5f)));
                                    addActor(adPopup);
                                    if (couponPopup != null)
                                        couponPopup.toFront();
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        if (!isGuideShowing() && o instanceof AdManager) {
            // Coupon uids are compared ignoring case, and unlike ads, coupons have no time gate.
            if (arg != null && arg instanceof ActivityResponse.CouponBean && ((ActivityResponse.CouponBean) arg).getUid() != null && ((ActivityResponse.CouponBean) arg).getUid().length() != 0 && UserInfo.get() != null && !isCouponShowing() && ((ActivityResponse.CouponBean) arg).getUid().equalsIgnoreCase(UserInfo.get().getUid())) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isCouponShowing()) {
                                couponPopup = new CouponPopup((ActivityResponse.CouponBean) arg);
                                couponPopup.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.scaleTo(1, 1, 0.5f)));
                                addActor(couponPopup);
                                couponPopup.toFront();
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });
            }
        }
        if (!isGuideShowing() && o instanceof PrizePopupManager) {
            Preferences prefs = Gdx.app.getPreferences("user");

            // Prize payloads are matched against the uid in "user" preferences. openMode 0 shows
            // an in-app PrizePopup on the render thread, 1 opens the URL in a web view, 2 opens it
            // in the browser, and any other mode is ignored.
            if (arg != null && arg instanceof PrizeBean) {
                final PrizeBean bean = (PrizeBean) arg;
                if (bean.getUid() != null && bean.getUid().equalsIgnoreCase(prefs.getString("uid", ""))) {
                    if (bean.getOpenMode() == 0) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (!isPrizeShowing()) {
                                    prizePopup = new PrizePopup(bean);
                                    addActor(prizePopup);
                                }
                            }
                        });
                    } else if (1 == bean.getOpenMode()) {
                        //webview
                        AppPaths.getInstance().getPlatform().openInWebView(bean.getUrl());
                    } else if (2 == bean.getOpenMode()) {
                        //浏览器
                        AppPaths.getInstance().getPlatform().openUrl(Gdx.app, bean.getUrl());
                    }
                }
            }
        }

        // A login result sets up UserInfo, runs the platform login on AdManager's executor, and
        // sets pendingLogin for the delayed check queued by enableTouchAll.
        if(o instanceof LoginManager) {
            if (arg != null && arg instanceof UserResult.LoginResult) {
                UserInfo.init(((UserResult.LoginResult) arg).getInfo());
                AdManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppPaths.getInstance().getPlatform().login(((UserResult.LoginResult) arg).getCh(), ((UserResult.LoginResult) arg).getCls());
                    }
                });
                pendingLogin = true;
            }
        }
        //菜单显示
        if(o instanceof MenuManager) {
            // Any MenuManager notification reloads the menus for the stored uid and redraws them
            // through showMenus.
            Preferences preferences = Gdx.app.getPreferences("user");
            MenuManager.getInstance().loadMenusWithIcons(new MenuManager.MenuCallback() {
                @Override
                public void onMenusLoaded(Array<MenuResponse.Menu> menus) {
                    showMenus(menus);
                }
            }, preferences.getString("uid"));
        }
    }
}

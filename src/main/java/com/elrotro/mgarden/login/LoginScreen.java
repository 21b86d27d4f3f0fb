/*
 * Builds the login stage by choosing an asset group and a themed background scene from the app's
 * package name and from which login folders exist. It then adds a login button and sends taps to
 * H5 login, an in-stage dialog or the platform login. Logins arrive through click listeners, an
 * OAuth callback, or observer notifications from LoginEventBus, AutoChangeObservable and
 * LoginAdObservable. Each successful login initialises UserInfo, saves class and channel data on a
 * background executor and calls enterGame. enterGame fades to the next stage once, guarded by the
 * disposed and transitioning flags, and its callback disposes this stage.
 */
package com.elrotro.mgarden.login;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.data.LoginAdInfoBean;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.animation.MathClassScreen;
import com.elrotro.mgarden.album.classlist.ClassListScreen;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.ui.login.LevelListFragment;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.LoginAdObservable;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.SpineActor;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.BaseSpine;
import com.esotericsoftware.spine.utils.SpineGroup;

/**
 * Observes three observables. The synchronized update method hands most of its work to
 * NetAction.postRunnable, so stage changes run from that queue and not directly from the notifying
 * call.
 */
public class LoginScreen extends BaseStage implements Disposable, Observer {
    /**
     * Static, so the chosen background track path and its last read playback position outlive this
     * instance; enableAllTouch writes currentBgm and onVisible writes musicPosition.
     */
    public static String currentBgm = "";
    public static float musicPosition = 0.0F;
    BabyInfoPage babyInfoPage;
    AdPage adPage;
    FindPasswordView findPasswordView;
    LevelListFragment levelList;
    public LoginRegisterView registerView;
    public LoginView loginView;
    /**
     * Set once by dispose and never reset. Every login path passes it into enterGame, so a
     * disposed screen never starts another transition.
     */
    boolean disposed;
    SkeletonGroup trainAnim;
    Group currentPage;
    /**
     * Five icon positions for the bk scene, with y measured down from the top edge; buildBkScene
     * converts them, and entry i-1 serves the icon with skin i.
     */
    private static Vector2[] iconPositions = new Vector2[]{new Vector2(73.0F, 197.0F), new Vector2(372.0F, 428.0F), new Vector2(727.0F, 266.0F), new Vector2(1055.0F, 406.0F), new Vector2(1100.0F, 30.0F)};
    private SkeletonGroup loginButton;
    private TextureImage background;
    private boolean interactive;
    private LoginAdDialog adDialog;
    private Texture texture;
    private Group dialogGroup;
    /**
     * Counts seconds of act time. act sets it to -1 after 0.5 s so the agreement and auto-login
     * check runs once, and setFromLogout puts it back to 0 to run that check again.
     */
    float elapsedTime = 0.0F;
    /**
     * Holds the value returned by the last Transitions.fadeTransition call in enterGame and is
     * cleared in that fade's callback. While it is true, enterGame does nothing, so a second login
     * path cannot start a second transition.
     */
    private boolean transitioning = false;
    /**
     * Scratch vector reused by loadSpine. It is zeroed before each use, so it only ever holds the
     * most recent spine's origin in root coordinates.
     */
    private Vector2 spineOffset = new Vector2();
    /**
     * Paths of background tracks started since the last clear. enableAllTouch checks it so the
     * login track is started only once, and stopAllMusic, onVisible and dispose empty it so the
     * track can start again.
     */
    private Array<String> playedMusic = new Array<>();
    /**
     * Phone button handler for the desktop dialog: it records the click, stores login_type
     * 'phone_login' in user preferences and asks the platform to show its login dialog in mode 2.
     */
    private ClickListener phoneLoginListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            LoginScreen.this.trackLoginClick();
            PreferenceStore.getUserPreferences().putString("login_type", "phone_login").flush();
            Platform.get().getAppManager().showLoginDialog(Gdx.app, "手机号登录", 2);
        }
    };
    /**
     * Tourist button handler. An existing non-empty token goes straight to enterGame; otherwise a
     * tourist login request runs with a loading overlay attached to the tapped actor.
     */
    private ClickListener touristListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            if (UserInfo.get().getToken() != null && !(UserInfo.get().getToken().length() == 0)) {
                LoginScreen.this.enterGame(LoginScreen.this.disposed);
            } else {
                UserAction.touristLogin(new NetAction.Callback<UserResult.TouristLoginResponse>(UiUtils.createLoadingOverlay(event.getListenerActor())) {
                    @Override
                    public void success(UserResult.TouristLoginResponse result) {
                        this.onTouristLogin(result);
                    }

                    public void onTouristLogin(final UserResult.TouristLoginResponse response) {
                        // The login type is stored first. UserInfo is then initialised from the
                        // response, so isLoggedIn sees the new token before enterGame runs.
                        PreferenceStore.getUserPreferences().putString("login_type", "tourist_login").flush();
                        UserInfo.init(response.getInfo());
                        // Levels and class/channel data are saved on AdManager.executor, so
                        // enterGame below does not wait for that work and may start the transition
                        // before it ends.
                        AdManager.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LevelManager.getInstance().saveLoginLevels(response);
                                Platform.get().getAppManager().saveClsAndCh(response.getCh(), response.getCls());
                            }
                        });
                        LoginScreen.this.enterGame(LoginScreen.this.disposed);
                    }
                });
            }

        }
    };
    /**
     * OAuth button handler. It sends the request only when the platform reports that this login is
     * open, and the outcome comes back through oauthCallback.
     */
    private ClickListener huaweiListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            if (Platform.get().getAppManager().isOpenHWLogin(Gdx.app)) {
                Platform.get().getAppManager().sendHWOAuthRequest(Gdx.app, LoginScreen.this.oauthCallback);
            }

        }
    };
    /**
     * Assigned in the constructor because its body refers to LoginScreen.this; the OAuth listener
     * reads it only when tapped, after construction.
     */
    AppManager.OAuthLoginSucceedCallback oauthCallback;
    /**
     * Removes the whole dialog group, so every child, including the shared mask, leaves the stage
     * in one step.
     */
    private ClickListener closeListener;
    /**
     * A 1x1 image stretched to the stage size in the constructor. buildLoginDialog tints it 70
     * percent black and reuses this one actor for every dialog.
     */
    private TextureImage mask;

    /**
     * Wires the OAuth callback and the close listener, subscribes to two observables, queues the
     * theme's assets and sizes the shared mask. onEnter later builds its actors from these assets.
     */
    public LoginScreen() {
        this.oauthCallback = new AppManager.OAuthLoginSucceedCallback() {
            @Override
            public void onLoginSucceed(HashMap<String, String> msg, final String json) {
                // The JSON is parsed and UserInfo updated inside a posted runnable, so this work
                // runs when NetAction runs its posted work and not in the platform callback.
                // Settings key otherTypeLoginType is set to 3 and flushed before entering the
                // game.
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (LoginScreen.this != null) {
                            final UserResult.LoginResult result = (UserResult.LoginResult)JSONObject.parseObject(json, UserResult.LoginResult.class);
                            UserInfo.init(result.getInfo());
                            Preferences pre = PreferenceStore.getSettingsPreferences();
                            pre.putInteger("otherTypeLoginType", 3);
                            pre.flush();
                            // Class and channel data are saved in the background; enterGame on the
                            // next step does not wait for that save.
                            AdManager.executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Platform.get().getAppManager().saveClsAndCh(result.getCh(), result.getCls());
                                }
                            });
                            LoginScreen.this.enterGame(LoginScreen.this.disposed);
                        }
                    }
                });

            }
        };
        this.closeListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                LoginScreen.this.dialogGroup.remove();
            }
        };

        // Subscribes before any login can finish, so a response posted to LoginEventBus or an
        // AutoChangeObservable signal reaches update. dispose removes both subscriptions.
        LoginEventBus.getInstance().addObserver(this);
        AutoChangeObservable.getInstance().addObserver(this);
        // Picks the asset group. For each theme, the newer folder (rzN, enN, pyN, maN, loN) wins
        // when the package contains the theme suffix and that folder exists; otherwise the older
        // folder is tried, then the next theme. Example: a package containing '.en' with only
        // login/en present fails the enN test, passes the en test and loads R.login.en. onEnter
        // repeats these package and folder tests to choose the scene, so a change here needs the
        // matching change there.
        if (!Platform.get().getAppManager().getPackageName().contains(".rz") || !Gdx.files.internal("login/rzN").exists()) {
            if (Platform.get().getAppManager().getPackageName().contains(".rz") && Gdx.files.internal("login/rz").exists()) {
                this.assets.loadGroup(R.login.rz.class);
                this.preloadLoginAssets();
            } else if (!Platform.get().getAppManager().getPackageName().contains(".en") || !Gdx.files.internal("login/enN").exists()) {
                if (Platform.get().getAppManager().getPackageName().contains(".en") && Gdx.files.internal("login/en").exists()) {
                    this.assets.loadGroup(R.login.en.class);
                    this.preloadLoginAssets();
                } else if (!Platform.get().getAppManager().getPackageName().contains(".pinyin") || !Gdx.files.internal("login/pyN").exists()) {
                    if (Platform.get().getAppManager().getPackageName().contains(".pinyin") && Gdx.files.internal("login/py").exists()) {
                        this.assets.loadGroup(R.login.py.class);
                        this.preloadLoginAssets();
                    } else if (!Platform.get().getAppManager().getPackageName().contains(".ma") || !Gdx.files.internal("login/maN").exists()) {
                        if (Platform.get().getAppManager().getPackageName().contains(".ma") && Gdx.files.internal("login/ma").exists()) {
                            this.assets.loadGroup(R.login.ma.class);
                            this.preloadLoginAssets();
                        } else if (!Platform.get().getAppManager().getPackageName().contains(".lo") || !Gdx.files.internal("login/loN").exists()) {
                            if (Platform.get().getAppManager().getPackageName().contains(".lo") && Gdx.files.internal("login/lo").exists()) {
                                this.assets.loadGroup(R.login.lo.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".bk") && Gdx.files.internal("login/bk").exists()) {
                                this.assets.loadGroup(R.login.bk.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".gx") && Gdx.files.internal("login/gx").exists()) {
                                this.assets.loadGroup(R.login.gx.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".ls") && Gdx.files.internal("login/ls").exists()) {
                                this.assets.loadGroup(R.login.ls.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".wk") && Gdx.files.internal("login/xz").exists()) {
                                this.assets.loadGroup(R.login.xz.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".ph") && Gdx.files.internal("login/ph").exists()) {
                                this.assets.loadGroup(R.login.ph.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".pb") && Gdx.files.internal("login/pb").exists()) {
                                this.assets.loadGroup(R.login.pb.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".story") && Gdx.files.internal("login/st").exists()) {
                                this.assets.loadGroup(R.login.st.class);
                                this.preloadLoginAssets();
                            } else if (Platform.get().getAppManager().getPackageName().contains(".song") && Gdx.files.internal("login/so").exists()) {
                                this.assets.loadGroup(R.login.so.class);
                                this.preloadLoginAssets();
                            } else {
                                // Packages that match no theme get the generic anim and img groups
                                // without preloadLoginAssets; onEnter then builds the cloud scene,
                                // which draws from login/img and login/anim paths.
                                this.assets.loadGroup(R.login.anim.class);
                                this.assets.loadGroup(R.login.img.class);
                            }
                        } else {
                            this.assets.loadGroup(R.login.loN.class);
                            this.preloadLoginAssets();
                        }
                    } else {
                        this.assets.loadGroup(R.login.maN.class);
                        this.preloadLoginAssets();
                    }
                } else {
                    this.assets.loadGroup(R.login.pyN.class);
                    this.preloadLoginAssets();
                }
            } else {
                this.assets.loadGroup(R.login.enN.class);
                this.preloadLoginAssets();
            }
        } else {
            this.assets.loadGroup(R.login.rzN.class);
            this.preloadLoginAssets();
        }

        // The mask keeps a 1x1 size and is stretched through scale, so it covers the stage at
        // whatever width and height the stage has at construction.
        this.mask = new TextureImage(1, 1);
        this.mask.setScale(this.getWidth(), this.getHeight());
    }

    /**
     * Queues the shared button animation, the login images and the click sound on top of a theme
     * group. Every themed branch in the constructor calls it, so onEnter can build loginButton
     * from anniu1052.json and the spine buttons can play sfx_button_in.mp3.
     */
    private void preloadLoginAssets() {
        this.assets.load("login/anim/anniu1052.json");
        this.assets.load("login/anim/denglu.json");
        this.assets.load("login/img/ic_login_weixin.png");
        this.assets.load("login/img/ic_register.png");
        this.assets.load("login/img/ic_enter.png");
        this.assets.load("login/img/ic_phone_huawei_sign.png");
        this.assets.load("login/img/huawei_direct_login.png");
        this.assets.load("login/img/huawei_direct_login_press.png");
        this.assets.load("login/img/ic_huawei_font.png");
        this.assets.load("login/img/ic_huawei_register.png");
        this.assets.load("login/img/ic_login.png");
        this.assets.load("music/voice/sfx_button_in.mp3");
    }

    public void setInteractive(boolean value) {
        this.interactive = value;
    }

    /**
     * Default scene. Actors are drawn in the order they are passed to addActors, so later entries
     * cover earlier ones: the sky, clouds, the first two grass animations and the rabbit sit
     * behind the ground, while the other animals and the logo are drawn over it.
     */
    private void buildCloudScene() {
        TextureImage bg = new TextureImage("login/img/sky.png");
        TextureImage ground = new TextureImage("login/img/ground.png");
        TextureImage gilttle = new TextureImage("login/img/rooter.png");
        ScrollingBanner cloud = new ScrollingBanner((Texture) AssetLoader.getInstance().load("login/img/cloud.png"));
        SpineActor rabbit1 = new SpineActor("login/anim/dc.json");
        bg.setPosition(0.0F, this.getHeight(), Align.topLeft);
        gilttle.setPosition(254.0F, 137.0F);
        rabbit1.setPosition(1032.0F, 402.0F);
        SpineActor sheep1 = new SpineActor("login/anim/cao1.json");
        SpineActor sheep2 = new SpineActor("login/anim/cao2.json");
        SpineActor dove3 = new SpineActor("login/anim/cao3.json");
        SpineActor zebra4 = new SpineActor("login/anim/cao4.json");
        SpineActor plants = new SpineActor("login/anim/shu1.json");
        sheep1.setPosition(242.0F, 400.0F);
        sheep2.setPosition(1188.0F, 405.0F);
        dove3.setPosition(360.0F, 385.0F);
        zebra4.setPosition(65.0F, 333.0F);
        plants.setPosition(745.0F, 368.0F);
        SpineActor penguin1 = new SpineActor("login/anim/maogou.json");
        SpineActor redotter1 = new SpineActor("login/anim/xiong1.json");
        SpineActor dolphin1 = new SpineActor("login/anim/tuzi_22052.json");
        SpineActor bunny1 = new SpineActor("login/anim/huli_22052.json");
        penguin1.setPosition(713.0F, 401.0F);
        redotter1.setPosition(503.0F, 258.0F);
        dolphin1.setPosition(408.0F, 115.0F);
        bunny1.setPosition(960.0F, 110.0F);
        // dolphin1 gets idle1 here and is left out of playIdleAll, which would switch it to
        // 'idle'.
        dolphin1.playAnimation("idle1", true);
        SpineActor logo = new SpineActor("login/anim/maitian052.json");
        // The logo is centred on x and placed 330 below the top; on a 720-high stage that gives y
        // = 390.
        logo.setPosition(this.getWidth() * 0.5F, this.getHeight() - 330.0F);
        this.addActors(new Actor[]{bg, cloud, sheep1, sheep2, rabbit1, ground, dove3, zebra4, plants, gilttle, penguin1, redotter1, dolphin1, bunny1, logo});
        this.playIdleAll(new SpineActor[]{rabbit1, sheep1, sheep2, dove3, zebra4, plants, penguin1, redotter1, bunny1, logo});
    }

    /**
     * Older lo scene: a background, a title 61 below the top and centred on x, and two looping
     * characters.
     */
    private void buildLoScene() {
        this.addActor(new TextureImage("login/lo/imgs/rgb888_background.png"));
        SkeletonGroup zalan = new SkeletonGroup("login/lo/anims/biaoti.json");
        // Centres by the group's own width. For example, a stage width of 1280 and a title width
        // of 600 give x = 340.
        zalan.setPosition((this.getWidth() - zalan.getWidth()) / 2.0F, this.getHeight() - zalan.getHeight() - 61.0F);
        this.addActor(zalan);
        zalan.playAnimation("idle1", true);
        SkeletonGroup cat = new SkeletonGroup("login/lo/anims/cat.json");
        cat.setPosition(312.0F, -10.0F);
        this.addActor(cat);
        cat.playAnimation("idle1", true);
        final SkeletonGroup wxr = new SkeletonGroup("login/lo/anims/wxr.json");
        wxr.setPosition(812.0F, -20.0F);
        this.addActor(wxr);
        wxr.playAnimation("idle2", true);
        // A repeat count of -1 loops forever. Every 3 s wxr plays idle1 once, and the completion
        // runnable returns it to the idle2 loop.
        wxr.addAction(Actions.repeat(-1, Actions.delay(3.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                wxr.playAnimationThen("idle1", false, new Runnable() {
                    @Override
                    public void run() {
                        wxr.playAnimation("idle2", true);
                    }
                });
            }
        }))));
    }

    /**
     * Five tappable icons share one skeleton file and differ only by the skin names '1' to '5'.
     * The title image is added last, so it draws over them.
     */
    private void buildBkScene() {
        this.addActor(new TextureImage("login/bk/imgs/bg_baike.png"));

        for(int i = 1; i < 6; ++i) {
            final SkeletonGroup icon = new SkeletonGroup("login/bk/anims/FMtubiao.json");
            // The skin name is the loop index as a string, so the skeleton must define skins 1
            // through 5.
            icon.getActor().setSkin(i + "");
            icon.playAnimation("idle", true);
            // Converts the top-based table entry to a bottom-left position. With a stage height of
            // 720, an icon 100 high and entry (73, 197): y = 720 - 197 - 100 = 423.
            icon.setPosition(iconPositions[i - 1].x, this.getHeight() - iconPositions[i - 1].y - icon.getHeight());
            this.addActor(icon);
            // Each icon is captured as its own final local, so a tap replays the click animation
            // only on that icon and then returns it to the idle loop.
            icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    icon.playAnimationThen("click", false, new Runnable() {
                        @Override
                        public void run() {
                            icon.playAnimation("idle", true);
                        }
                    });
                }
            });
        }

        TextureImage titleImage = new TextureImage("login/bk/imgs/ic_title_bk.png");
        titleImage.setPosition(425.0F, this.getHeight() - 96.0F - titleImage.getHeight());
        this.addActor(titleImage);
    }

    /**
     * Pinyin scene with looping props. Some props fire a one-shot animation every 3 s, and the
     * title is centred 61 below the top.
     */
    private void buildPyScene() {
        this.addActor(new TextureImage("login/py/imgs/rgb888_bg_py.png"));
        SkeletonGroup bamboo1 = new SkeletonGroup("login/py/anims/lipao.json");
        bamboo1.setPosition(165.0F, this.getHeight() - bamboo1.getHeight() - 280.0F);
        this.addActor(bamboo1);
        // The flip is set on the skeleton, not on the group, so the group's bounds and the
        // position set above are unchanged.
        bamboo1.getActor().getSkeleton().setFlipX(true);
        bamboo1.playAnimation("idle", true);
        final SkeletonGroup wheel = bamboo1;
        // Every 3 s the flipped skeleton plays atk once and goes back to idle; wheel is a final
        // alias so the runnables can capture it.
        bamboo1.addAction(Actions.repeat(-1, Actions.delay(3.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                wheel.playAnimationThen("atk", false, new Runnable() {
                    @Override
                    public void run() {
                        wheel.playAnimation("idle", true);
                    }
                });
            }
        }))));
        SkeletonGroup ra2 = new SkeletonGroup("login/py/anims/zhimua.json");
        ra2.getActor().setSkin("a2");
        // The origin is centred before rotating, so ra2 tilts -15 degrees about its middle. ra4
        // below does the same with +15, while ra6 and ra7 keep their default origin and no
        // rotation.
        ra2.setOrigin(Align.center);
        ra2.setPosition(261.0F, this.getHeight() - 287.0F - ra2.getHeight());
        this.addActor(ra2);
        ra2.playAnimation("idle", true);
        ra2.setRotation(-15.0F);
        SkeletonGroup ra4 = new SkeletonGroup("login/py/anims/zhimua.json");
        ra4.getActor().setSkin("a4");
        ra4.setOrigin(Align.center);
        ra4.setPosition(1081.0F, this.getHeight() - 252.0F - ra4.getHeight());
        this.addActor(ra4);
        ra4.playAnimation("idle", true);
        ra4.setRotation(15.0F);
        SkeletonGroup track = new SkeletonGroup("login/py/anims/huochegou.json");
        track.setPosition(330.0F, this.getHeight() - 614.0F);
        this.addActor(track);
        track.playAnimation("idle", true);
        // Keeps a reference to the train skeleton on the screen instance.
        this.trainAnim = track;
        final SkeletonGroup air = new SkeletonGroup("login/py/anims/gaizi.json");
        air.setPosition(685.0F, this.getHeight() - 417.0F);
        this.addActor(air);
        air.playAnimation("idle", true);
        SkeletonGroup ra6 = new SkeletonGroup("login/py/anims/zhimua.json");
        ra6.getActor().setSkin("a1");
        ra6.setPosition(181.0F, this.getHeight() - 489.0F - ra6.getHeight());
        this.addActor(ra6);
        ra6.playAnimation("idle", true);
        SkeletonGroup ra7 = new SkeletonGroup("login/py/anims/zhimua.json");
        ra7.getActor().setSkin("a3");
        ra7.setPosition(1049.0F, this.getHeight() - 445.0F - ra7.getHeight());
        this.addActor(ra7);
        ra7.playAnimation("idle", true);
        final SkeletonGroup lamp = new SkeletonGroup("login/py/anims/kaiguan.json");
        lamp.setPosition(1186.0F, this.getHeight() - 662.0F);
        this.addActor(lamp);
        lamp.playAnimation("idle", true);
        // Chained timing: every 3 s lamp plays kai once, then air plays kai once. Only when air
        // finishes do both return to idle, so air's one-shot always follows the lamp's.
        lamp.addAction(Actions.repeat(-1, Actions.delay(3.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                lamp.playAnimationThen("kai", false, new Runnable() {
                    @Override
                    public void run() {
                        air.playAnimationThen("kai", false, new Runnable() {
                            @Override
                            public void run() {
                                lamp.playAnimation("idle", true);
                                air.playAnimation("idle", true);
                            }
                        });
                    }
                });
            }
        }))));
        SkeletonGroup pinyin = new SkeletonGroup("login/py/anims/biaoti.json");
        pinyin.setPosition((this.getWidth() - pinyin.getWidth()) / 2.0F, this.getHeight() - pinyin.getHeight() - 61.0F);
        this.addActor(pinyin);
        pinyin.playAnimation("idle", true);
    }

    private void buildMaScene() {
        // jiem is added at the origin with no offset, so its skeleton's own coordinates decide
        // where it appears.
        SkeletonGroup sphere = new SkeletonGroup("login/ma/anims/jiem.json");
        this.addActor(sphere);
        sphere.playAnimation("idle", true);
        final SkeletonGroup happyZoo = new SkeletonGroup("login/ma/anims/maimaiz.json");
        this.addActor(happyZoo);
        happyZoo.setPosition(512.0F, this.getHeight() - 404.0F - happyZoo.getHeight());
        happyZoo.playAnimation("idle", true);
        // Every 3 s happyZoo plays happy once and, in its own loop below, ra plays right1 once;
        // each goes back to idle when its one-shot ends.
        happyZoo.addAction(Actions.repeat(-1, Actions.delay(3.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                happyZoo.playAnimationThen("happy", false, new Runnable() {
                    @Override
                    public void run() {
                        happyZoo.playAnimation("idle", true);
                    }
                });
            }
        }))));
        final SkeletonGroup ra = new SkeletonGroup("login/ma/anims/tuzi.json");
        this.addActor(ra);
        ra.setPosition(728.0F, this.getHeight() - 380.0F - ra.getHeight());
        ra.playAnimation("idle", true);
        ra.addAction(Actions.repeat(-1, Actions.delay(3.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                ra.playAnimationThen("right1", false, new Runnable() {
                    @Override
                    public void run() {
                        ra.playAnimation("idle", true);
                    }
                });
            }
        }))));
        SkeletonGroup shuzi = new SkeletonGroup("login/ma/anims/shuzi.json");
        this.addActor(shuzi);
        shuzi.playAnimation("idle1", true);
    }

    /**
     * Builds a background anchored to the top edge, a scrolling cloud band, a scene image, four
     * characters that wave together, a scaled title and a looping penguin.
     */
    private void buildRzScene() {
        TextureImage bg = new TextureImage("login/rz/imgs/rgb888_background.png");
        bg.setPosition(0.0F, this.getHeight() - bg.getHeight());
        this.addActor(bg);
        ScrollingBanner cloud = new ScrollingBanner((Texture) AssetLoader.getInstance().load("login/rz/imgs/rgb4444_bg_cloud.png"));
        this.addActor(cloud);
        TextureImage handle = new TextureImage("login/rz/imgs/rgb4444_bg_scene.png");
        this.addActor(handle);
        SkeletonGroup monkey3 = new SkeletonGroup("login/rz/anims/maimai.json");
        monkey3.setPosition(483.0F, this.getHeight() - monkey3.getHeight() - 344.0F);
        monkey3.setFlipX(true);
        this.addActor(monkey3);
        final SkeletonGroup monkey3Ref = monkey3;
        // Each character starts its idle loop after a random delay under 0.5 s, so the four idle
        // cycles drift out of step. The two teachers also start idle immediately, and the delayed
        // call then restarts it.
        monkey3.addAction(Actions.delay(new Random().nextFloat() * 0.5F, Actions.run(new Runnable() {
            @Override
            public void run() {
                monkey3Ref.playAnimation("idle", true);
            }
        })));
        SkeletonGroup dog3 = new SkeletonGroup("login/rz/anims/duoduo.json");
        dog3.setPosition(420.0F, this.getHeight() - dog3.getHeight() - 400.0F);
        dog3.setFlipX(true);
        this.addActor(dog3);
        final SkeletonGroup dog3Ref = dog3;
        dog3.addAction(Actions.delay(new Random().nextFloat() * 0.5F, Actions.run(new Runnable() {
            @Override
            public void run() {
                dog3Ref.playAnimation("idle", true);
            }
        })));
        SkeletonGroup malelittle3 = new SkeletonGroup("login/rz/anims/nanlaoshi.json");
        malelittle3.setPosition(723.0F, this.getHeight() - malelittle3.getHeight() - 202.0F);
        this.addActor(malelittle3);
        malelittle3.playAnimation("idle", true);
        final SkeletonGroup male3Ref = malelittle3;
        malelittle3.addAction(Actions.delay(new Random().nextFloat() * 0.5F, Actions.run(new Runnable() {
            @Override
            public void run() {
                male3Ref.playAnimation("idle", true);
            }
        })));
        SkeletonGroup femalelittle3 = new SkeletonGroup("login/rz/anims/nvlaoshi.json");
        femalelittle3.setPosition(845.0F, this.getHeight() - femalelittle3.getHeight() - 215.0F);
        this.addActor(femalelittle3);
        femalelittle3.playAnimation("idle", true);
        final SkeletonGroup femaleRef = femalelittle3;
        femalelittle3.addAction(Actions.delay(new Random().nextFloat() * 0.5F, Actions.run(new Runnable() {
            @Override
            public void run() {
                femaleRef.playAnimation("idle", true);
            }
        })));
        // This stage-level action fires every 4 s and makes all four characters play hello once;
        // each completion runnable returns only its own character to idle.
        this.addAction(Actions.repeat(-1, Actions.delay(4.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                monkey3Ref.playAnimationThen("hello", false, new Runnable() {
                    @Override
                    public void run() {
                        monkey3Ref.playAnimation("idle", true);
                    }
                });
                dog3Ref.playAnimationThen("hello", false, new Runnable() {
                    @Override
                    public void run() {
                        dog3Ref.playAnimation("idle", true);
                    }
                });
                male3Ref.playAnimationThen("hello", false, new Runnable() {
                    @Override
                    public void run() {
                        male3Ref.playAnimation("idle", true);
                    }
                });
                femaleRef.playAnimationThen("hello", false, new Runnable() {
                    @Override
                    public void run() {
                        femaleRef.playAnimation("idle", true);
                    }
                });
            }
        }))));
        SkeletonGroup pinyin = new SkeletonGroup("login/rz/anims/myrz.json");
        pinyin.setScale(0.52F);
        // Placement uses the scaled size. With a width of 1280 and an unscaled title width of
        // 1000, the drawn width is 520 and x = (1280 - 520) / 2 - 30 = 350; y is also lowered by
        // getTopInset().
        pinyin.setPosition((this.getWidth() - pinyin.getWidth() * pinyin.getScaleX()) / 2.0F - 30.0F, this.getHeight() - pinyin.getHeight() * pinyin.getScaleY() - 61.0F - this.getTopInset());
        pinyin.playAnimation("idle", true);
        this.addActor(pinyin);
        SkeletonGroup penguin3 = new SkeletonGroup("login/rz/anims/qianj.json");
        penguin3.setPosition(200.0F, 0.0F);
        this.addActor(penguin3);
        penguin3.playAnimation("idle2", true);
    }

    /**
     * One exact package gets the JSON title skeleton; every other package gets the binary .skel
     * file.
     */
    private void buildPyNScene() {
        SpineGroup bg;
        if("com.elrotro.pinyin01".equals(Platform.get().getAppManager().getPackageName())){
             bg = loadSpine("login/pyN/anims/v3_6_52_1/pingyinli.json");
        }else{
             bg = loadSpine("login/pyN/anims/v3_6_52_1/zhujiemian.skel");
        }
            bg.playAnim("idle",true);
            // loadSpine has already moved the group by its spine origin; this aligned setPosition
            // replaces that with the group's own centre at the stage centre.
            bg.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);
    }

    /**
     * Every spine here is placed so that its root bone, as reported in stage coordinates, lands on
     * the stage centre, with a fixed extra offset for a few pieces.
     */
    private void buildLoNScene() {
        //放置背景
        TextureImage bg=new TextureImage("login/loN/imgs/bg.png");
        addActor(bg);
        bg.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);

        //添加云
        BaseSpine yun=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/yun.skel"));
        yun.playAnim("idle",true);
        // If the root bone is reported at (100, 40) on a 1280x720 stage, the position becomes
        // (540, 320), putting the bone at (640, 360).
        Vector2 v=yun.getBoneVector2ToStage("root");
        yun.setPosition(getWidth() / 2.0F - v.x, getHeight() / 2.0F - v.y);
        addActor(yun);

        //添加火车
        BaseSpine huoche=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/huoche.skel"));
        huoche.playAnim("animation",true);
        Vector2 v0=huoche.getBoneVector2ToStage("root");
        huoche.setPosition(getWidth() / 2.0F - v0.x, getHeight() / 2.0F - v0.y);
        addActor(huoche);

        //添加齿轮
        BaseSpine chilun=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/chilun.skel"));
        chilun.playAnim("animation",true);
        Vector2 v1=chilun.getBoneVector2ToStage("root");
        // The gear sits 60 left of and 108 below the centre; the rocket further down uses 400 left
        // and 150 down.
        chilun.setPosition(getWidth() / 2.0F - 60.0F - v1.x, getHeight() / 2.0F - 108.0F - v1.y);
        addActor(chilun);

        //添加机器人
        BaseSpine jiqiren=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/jiqiren.skel"));
        jiqiren.playAnim("idle",true);
        Vector2 v2=jiqiren.getBoneVector2ToStage("root");
        jiqiren.setPosition(getWidth() / 2.0F - v2.x, getHeight() / 2.0F - v2.y);
        addActor(jiqiren);

        //添加火箭
        BaseSpine huojian=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/huojian.skel"));
        huojian.playAnim("idle",true);
        Vector2 v3=huojian.getBoneVector2ToStage("root");
        huojian.setPosition(getWidth() / 2.0F - 400.0F - v3.x, getHeight() / 2.0F - 150.0F - v3.y);
        addActor(huojian);

        //添加飞碟
        BaseSpine fiedie=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/fiedie.skel"));
        fiedie.playAnim("animation",true);
        Vector2 v4=fiedie.getBoneVector2ToStage("root");
        fiedie.setPosition(getWidth() / 2.0F - v4.x, getHeight() / 2.0F - v4.y);
        addActor(fiedie);

        //添加兔子
        BaseSpine tuzi=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/tuzi.skel"));
        tuzi.playAnim("animation",true);
        Vector2 v5=tuzi.getBoneVector2ToStage("root");
        tuzi.setPosition(getWidth() / 2.0F - v5.x, getHeight() / 2.0F - v5.y);
        addActor(tuzi);

        //添加麦麦
        BaseSpine maimai=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/maimai.skel"));
        maimai.playAnim("idle",true);
        Vector2 v6=maimai.getBoneVector2ToStage("root");
        maimai.setPosition(getWidth() / 2.0F - v6.x, getHeight() / 2.0F - v6.y);
        addActor(maimai);

        //添加箭头
        BaseSpine jiantou=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/jiantou.skel"));
        jiantou.playAnim("animation",true);
        Vector2 v7=jiantou.getBoneVector2ToStage("root");
        jiantou.setPosition(getWidth() / 2.0F - v7.x, getHeight() / 2.0F - v7.y);
        addActor(jiantou);

        //添加地面
        TextureImage dimian=new TextureImage("login/loN/imgs/di_mian.png");
        // The ground image is added at the origin after the middle layers, so the glow ball, hover
        // robot and title added after it draw on top.
        dimian.setPosition(0,0);
        addActor(dimian);

        //添加发光球
        BaseSpine faguangqiu=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/faguangqiu.skel"));
        faguangqiu.playAnim("animation",true);
        Vector2 v8=faguangqiu.getBoneVector2ToStage("root");
        faguangqiu.setPosition(getWidth() / 2.0F - v8.x, getHeight() / 2.0F - v8.y);
        addActor(faguangqiu);

        //添加悬浮机器人
        BaseSpine xuanfujiqiren=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/xuanfujiqiren.skel"));
        xuanfujiqiren.playAnim("idle",true);
        Vector2 v9=xuanfujiqiren.getBoneVector2ToStage("root");
        xuanfujiqiren.setPosition(getWidth() / 2.0F - v9.x, getHeight() / 2.0F - v9.y);
        addActor(xuanfujiqiren);

        //添加标题字
        if("com.tiantian.appstore.lo".equals(Platform.get().getAppManager().getPackageName())){
            BaseSpine biaoti=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/biaotili.json"));
            biaoti.playAnim("idle",true);
            Vector2 v10=biaoti.getBoneVector2ToStage("root");
            biaoti.setPosition(getWidth() / 2.0F - v10.x, getHeight() / 2.0F - v10.y - 20.0F);
            addActor(biaoti);
        }else{
            BaseSpine biaoti=new BaseSpine((SkeletonData) AssetLoader.getInstance().load("login/loN/anims/v3_6_52_1/biaoti.skel"));
            biaoti.playAnim("idle",true);
            Vector2 v10=biaoti.getBoneVector2ToStage("root");
            biaoti.setPosition(getWidth() / 2.0F - v10.x, getHeight() / 2.0F - v10.y);
            addActor(biaoti);
        }
    }

    /**
     * Layer order follows the calls: background, clouds, stars, plane, bird, the airship image,
     * the title, then characters and robots on top. loadSpine centres each spine on the stage.
     */
    private void buildRzNScene() {
        TextureImage bg = new TextureImage("login/rzN/imgs/beijing.png");
        this.addActor(bg);
        bg.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
        this.loadSpine("login/rzN/anims/v3_6_52_1/yun2.skel").playAnim("idle", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/yun1.skel").playAnim("idle", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/star.skel").playAnim("idle2", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/feiji.skel").playAnim("idle", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/niao.skel").playAnim("idle", true);
        TextureImage airship = new TextureImage("login/rzN/imgs/feichuan.png");
        this.addActor(airship);
        airship.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
        // One exact package uses the JSON title. loadSpine moves either title file down by half
        // the top inset.
        if ("com.elrotro.appstore.rz01".equals(Platform.get().getAppManager().getPackageName())) {
            this.loadSpine("login/rzN/anims/v3_6_52_1/biaotili.json").playAnim("idle", true);
        } else {
            this.loadSpine("login/rzN/anims/v3_6_52_1/biaoti.skel").playAnim("idle", true);
        }
        this.loadSpine("login/rzN/anims/v3_6_52_1/tu.skel").playAnim("idle", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/maimai.skel").playAnim("idle", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/huli.skel").playAnim("idle", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/robot1.skel").playAnim("idle", true);
        this.loadSpine("login/rzN/anims/v3_6_52_1/robot2.skel").playAnim("animation", true);
    }

    // Adds the spine so its origin sits at the stage centre; title animations are shifted down by the top inset.
    private SpineGroup loadSpine(String path) {
        // Example: on a 1280x720 stage with the spine origin at (100, 50) in root coordinates, the
        // default branch calls moveBy(540, 310).
        SpineGroup group = new SpineGroup((SkeletonData) AssetLoader.getInstance().load(path));
        this.spineOffset.setZero();
        group.getSpine().localToAscendantCoordinates(this.getRoot(), this.spineOffset);
        this.addActor(group);
        // The two enN title files go lower by the top inset plus 20. With an inset of 30 and an
        // origin y of 50 on a 720-high stage, the y move is 360 - 50 - 30 - 20 = 260.
        if (!"login/enN/anims/v3_6_52_1/yybiaoti.skel".equals(path)
                && !"login/enN/anims/v3_6_52_1/yybiaotili.json".equals(path)) {
            group.moveBy(this.getWidth() / 2.0F - this.spineOffset.x, this.getHeight() / 2.0F - this.spineOffset.y);
        } else {
            group.moveBy(this.getWidth() / 2.0F - this.spineOffset.x, this.getHeight() / 2.0F - this.spineOffset.y - this.getTopInset() - 20.0F);
        }
        // The rzN titles take the default centring and then drop by half the top inset, for
        // example 15 for an inset of 30.
        if ("login/rzN/anims/v3_6_52_1/biaoti.skel".equalsIgnoreCase(path)) {
            group.moveBy(0.0F, -this.getTopInset() / 2.0F);
        }
        if ("login/rzN/anims/v3_6_52_1/biaotili.json".equalsIgnoreCase(path)) {
            group.moveBy(0.0F, -this.getTopInset() / 2.0F);
        }
        return group;
    }

    /**
     * English scene: a sky anchored to the top edge, scrolling clouds, a ground image, four
     * characters and a title. A stage-level loop makes two of the characters wave in turn.
     */
    private void buildEnScene() {
        TextureImage sky = new TextureImage("login/en/imgs/rgb888_bg_sky.png");
        sky.setPosition(0.0F, this.getHeight() - sky.getHeight());
        this.addActor(sky);
        this.addActor(new ScrollingBanner((Texture) AssetLoader.getInstance().load("login/en/imgs/bg_cloud.png")));
        this.addActor(new TextureImage("login/en/imgs/bg.png"));
        final SkeletonGroup maimai = new SkeletonGroup("login/en/anims/maimai.json");
        maimai.setPosition(474.0F, this.getHeight() - 645.0F);
        this.addActor(maimai);
        maimai.getActor().getSkeleton().setFlipX(true);
        maimai.playAnimation("idle", true);
        SkeletonGroup fox = new SkeletonGroup("login/en/anims/huli.json");
        fox.setPosition(240.0F, this.getHeight() - 646.0F);
        this.addActor(fox);
        fox.setOrigin(5);
        // The fox is scaled to 0.52 about the origin set on the line before.
        fox.setScale(0.52F);
        fox.playAnimation("idle", true);
        final SkeletonGroup children = new SkeletonGroup("login/en/anims/children.json");
        children.setPosition(737.0F, this.getHeight() - 650.0F);
        this.addActor(children);
        children.playAnimation("idle", true);
        SkeletonGroup letter = new SkeletonGroup("login/en/anims/g.json");
        letter.setPosition(913.0F, this.getHeight() - 653.0F);
        this.addActor(letter);
        letter.playAnimation("idle", true);
        // Every 3 s the children play hello once; 0.8 s later, through a separate stage action,
        // maimai plays hello too. Each returns to idle when its one-shot ends.
        this.addAction(Actions.repeat(-1, Actions.delay(3.0F, Actions.run(new Runnable() {
            @Override
            public void run() {
                children.playAnimationThen("hello", false, new Runnable() {
                    @Override
                    public void run() {
                        children.playAnimation("idle", true);
                    }
                });
                LoginScreen.this.addAction(Actions.delay(0.8F, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        maimai.playAnimationThen("hello", false, new Runnable() {
                            @Override
                            public void run() {
                                maimai.playAnimation("idle", true);
                            }
                        });
                    }
                })));
            }
        }))));
        final SkeletonGroup title = new SkeletonGroup("login/en/anims/biaoti.json");
        // The title's scale is still 1 here, so the scaled sizes equal the plain ones. It plays
        // idle1 once and then loops idle2.
        title.setPosition((this.getWidth() - title.getWidth() * title.getScaleX()) / 2.0F - 30.0F, this.getHeight() - title.getHeight() * title.getScaleY() - 61.0F);
        title.playAnimationThen("idle1", false, new Runnable() {
            @Override
            public void run() {
                title.playAnimation("idle2", true);
            }
        });
        this.addActor(title);
    }

    /**
     * A background image only; the gx, ls, wk and pb scenes are the same apart from the file they
     * use.
     */
    private void buildGxScene() {
        this.addActor(new TextureImage("login/gx/imgs/gxBg.png"));
    }

    private void buildLsScene() {
        this.addActor(new TextureImage("login/ls/imgs/lsBg.png"));
    }

    private void buildWkScene() {
        this.addActor(new TextureImage("login/xz/imgs/rgb565_bg_landing.png"));
    }

    /**
     * Each animated piece loops idle; at intervals of 2, 2.5 and 1.5 s, jiqi1, pingduDL and
     * piaocong each play a second animation once, while mayi3 only loops idle.
     */
    private void buildPhScene() {
        this.addActor(new TextureImage("login/ph/imgs/rgb565_background.png"));
        final SkeletonGroup jiqi1 = new SkeletonGroup("login/ph/anims/jiqi1.json");
        jiqi1.playAnimation("idle", true);
        this.addActor(jiqi1);
        jiqi1.setPosition(396.0F, 85.0F);
        jiqi1.addAction(Actions.repeat(-1, Actions.sequence(Actions.delay(2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                jiqi1.playAnimationThen("happy", false, new Runnable() {
                    @Override
                    public void run() {
                        jiqi1.playAnimation("idle", true);
                    }
                });
            }
        }))));
        final SkeletonGroup pingduDL = new SkeletonGroup("login/ph/anims/pingduDL.json");
        pingduDL.playAnimation("idle", true);
        this.addActor(pingduDL);
        // Centred on the stage and then raised 20 units.
        pingduDL.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
        pingduDL.setY(pingduDL.getY() + 20.0F);
        pingduDL.addAction(Actions.repeat(-1, Actions.sequence(Actions.delay(2.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                pingduDL.playAnimationThen("idle2", false, new Runnable() {
                    @Override
                    public void run() {
                        pingduDL.playAnimation("idle", true);
                    }
                });
            }
        }))));
        final SkeletonGroup mayi3 = new SkeletonGroup("login/ph/anims/mayi3.json");
        mayi3.playAnimation("idle", true);
        this.addActor(mayi3);
        mayi3.getActor().getSkeleton().setFlipX(true);
        mayi3.setPosition(1013.0F, 14.0F);
        final SkeletonGroup piaocong = new SkeletonGroup("login/ph/anims/piaocong.json");
        piaocong.playAnimation("idle", true);
        this.addActor(piaocong);
        piaocong.setPosition(137.0F, 37.0F);
        piaocong.getActor().getAnimations();
        piaocong.addAction(Actions.repeat(-1, Actions.sequence(Actions.delay(1.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                piaocong.playAnimationThen("idle2", false, new Runnable() {
                    @Override
                    public void run() {
                        piaocong.playAnimation("idle", true);
                    }
                });
            }
        }))));
    }

    /**
     * Sends the StartLoginProcessClick event with an empty property map; each login button path
     * calls it before branching.
     */
    void trackLoginClick() {
        Platform.get().getAppManager().track("StartLoginProcessClick", new HashMap<>());
    }

    /**
     * Builds the visible screen. It syncs examine mode from the server flag, draws one scene, adds
     * the shared loginButton and any theme spine button, positions them, then fades this stage in.
     */
    @Override
    public void onEnter() {
        // Must run first, because the loginButton layout and the visitor button further down read
        // isExamineMode.
        AppSettings.getInstance().setExamine(AppSettings.getInstance().getServerExamine());

        // The first matching test wins. Within each theme the newer N folder is checked before the
        // older one, and the pb, song and story tests come before the cloud fallback.
        if (Platform.get().getAppManager().getPackageName().contains(".rz") && Gdx.files.internal("login/rzN").exists()) {
            this.buildRzNScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".rz") && Gdx.files.internal("login/rz").exists()) {
            this.buildRzScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".en") && Gdx.files.internal("login/enN").exists()) {
            this.buildEnNScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".en") && Gdx.files.internal("login/en").exists()) {
            this.buildEnScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".pinyin") && Gdx.files.internal("login/pyN").exists()) {
            this.buildPyNScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".pinyin") && Gdx.files.internal("login/py").exists()) {
            this.buildPyScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".ma") && Gdx.files.internal("login/maN").exists()) {
            this.buildMaNScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".ma") && Gdx.files.internal("login/ma").exists()) {
            this.buildMaScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".lo") && Gdx.files.internal("login/loN").exists()) {
            this.buildLoNScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".lo") && Gdx.files.internal("login/lo").exists()) {
            this.buildLoScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".bk") && Gdx.files.internal("login/bk").exists()) {
            this.buildBkScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".gx") && Gdx.files.internal("login/gx").exists()) {
            this.buildGxScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".ls")) {
            this.buildLsScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".wk") && Gdx.files.internal("login/xz").exists()) {
            this.buildWkScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".ph") && Gdx.files.internal("login/ph").exists()) {
            this.buildPhScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".pb") && Gdx.files.internal("login/pb").exists()) {
            this.buildPbScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".song") && Gdx.files.internal("login/so").exists()) {
            this.buildSoScene();
        } else if (Platform.get().getAppManager().getPackageName().contains(".story") && Gdx.files.internal("login/st").exists()) {
            this.buildStScene();
        } else {
            this.buildCloudScene();
        }

        // The shared button is created for every scene, even those that hide it below, because
        // bindLoginClick attaches its listener to this field.
        this.loginButton = new SkeletonGroup("login/anim/anniu1052.json");
        this.loginButton.playAnimation("idle", true);
        this.recordFirstOpenTime();

        // Themes with a newer folder, plus song and story, add their own spine button through
        // loadSpine. Each tap plays the click sound, turns touch off until the click animation
        // ends, then tracks the click and goes to H5 login or startLogin.
        if (Platform.get().getAppManager().getPackageName().contains(".rz") && Gdx.files.internal("login/rzN").exists()) {

            final SpineGroup button = this.loadSpine("login/rzN/anims/v3_6_52_1/anniu.skel");
            button.playAnim("idle", true);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    boolean pass = false;
                    // Only taps inside x 176 to 385 and y 82 to 283, in the button's local
                    // coordinates, count. For example, (200, 100) passes, while (400, 100) and
                    // (200, 300) are ignored.
                    if (!(x < 176.0F)) {
                        if (x > 385.0F) {
                            pass = false;
                        } else if (!(y > 283.0F)) {
                            if (y < 82.0F) {
                                pass = false;
                            } else {
                                pass = true;
                            }
                        } else {
                            pass = false;
                        }
                    } else {
                        pass = false;
                    }

                    if (pass) {
                        Sound clickSound = (Sound) AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                        if (clickSound != null) {
                            clickSound.play();
                        }

                        // Touch stays off until the click animation's completion runnable turns it
                        // back on, so repeat taps during the animation do nothing.
                        button.setTouchable(Touchable.disabled);
                        button.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                LoginScreen.this.trackLoginClick();
                                button.setTouchable(Touchable.enabled);
                                button.playAnim("idle", true);
                                if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                                    LoginScreen.this.openH5Login();
                                } else {
                                    LoginScreen.this.startLogin();
                                }

                            }
                        });
                    }
                }
            });
        } else if (!Platform.get().getAppManager().getPackageName().contains(".py") && (!Platform.get().getAppManager().getPackageName().contains(".pinyin") || !Gdx.files.internal("login/pyN").exists())) {
            // This path is reached only when the package contains neither '.py' nor '.pinyin' with
            // a pyN folder; any package containing '.py' uses the pyN button in the last branch.
            if (Platform.get().getAppManager().getPackageName().contains(".en") && Gdx.files.internal("login/enN").exists()) {
                final SpineGroup button = this.loadSpine("login/enN/anims/v3_6_52_1/anniu.skel");
                button.playAnim("idle", true);
                button.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
                // A fixed y replaces the centred y from the line above, and the next line raises
                // it by the top inset.
                button.setY(49.34757f);
                button.setY(button.getY() + this.getTopInset());
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Sound clickSound = (Sound)AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                        if (clickSound != null) {
                            clickSound.play();
                        }

                        button.setTouchable(Touchable.disabled);
                        button.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                LoginScreen.this.trackLoginClick();
                                button.setTouchable(Touchable.enabled);
                                button.playAnim("idle", true);
                                if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                                    LoginScreen.this.openH5Login();
                                } else {
                                    LoginScreen.this.startLogin();
                                }

                            }
                        });
                    }
                });
            } else if (Platform.get().getAppManager().getPackageName().contains(".ma") && Gdx.files.internal("login/maN").exists()) {
                final SpineGroup button = this.loadSpine("login/maN/anims/v3_6_52_1/anniu.skel");
                button.playAnim("idle", true);
                button.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
                // The maN button uses a fixed y with no inset adjustment.
                button.setY(61.68446f);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Sound clickSound = (Sound)AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                        if (clickSound != null) {
                            clickSound.play();
                        }

                        button.setTouchable(Touchable.disabled);
                        button.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                LoginScreen.this.trackLoginClick();
                                button.setTouchable(Touchable.enabled);
                                button.playAnim("idle", true);
                                if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                                    LoginScreen.this.openH5Login();
                                } else {
                                    LoginScreen.this.startLogin();
                                }

                            }
                        });
                    }
                });
            } else if (Platform.get().getAppManager().getPackageName().contains(".lo") && Gdx.files.internal("login/loN").exists()) {
                // The loN, song and story buttons keep the position loadSpine gave them.
                final SpineGroup button = this.loadSpine("login/loN/anims/v3_6_52_1/anniu.skel");
                button.playAnim("idle", true);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Sound clickSound = (Sound)AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                        if (clickSound != null) {
                            clickSound.play();
                        }

                        button.setTouchable(Touchable.disabled);
                        button.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                LoginScreen.this.trackLoginClick();
                                button.setTouchable(Touchable.enabled);
                                button.playAnim("idle", true);
                                if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                                    LoginScreen.this.openH5Login();
                                } else {
                                    LoginScreen.this.startLogin();
                                }

                            }
                        });
                    }
                });
            } else if (Platform.get().getAppManager().getPackageName().contains(".song") && Gdx.files.internal("login/so").exists()) {
                final SpineGroup button = this.loadSpine("login/so/anims/v3_6_52_1/anniu.skel");
                button.playAnim("idle", true);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Sound clickSound = (Sound)AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                        if (clickSound != null) {
                            clickSound.play();
                        }

                        button.setTouchable(Touchable.disabled);
                        button.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                LoginScreen.this.trackLoginClick();
                                button.setTouchable(Touchable.enabled);
                                button.playAnim("idle", true);
                                if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                                    LoginScreen.this.openH5Login();
                                } else {
                                    LoginScreen.this.startLogin();
                                }

                            }
                        });
                    }
                });
            } else if (Platform.get().getAppManager().getPackageName().contains(".story") && Gdx.files.internal("login/st").exists()) {
                final SpineGroup button = this.loadSpine("login/st/anims/v3_6_52_1/anniu.skel");
                button.playAnim("idle", true);

                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Sound clickSound = (Sound)AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                        if (clickSound != null) {
                            clickSound.play();
                        }

                        button.setTouchable(Touchable.disabled);
                        button.playAnim("click", false, new Runnable() {
                            @Override
                            public void run() {
                                LoginScreen.this.trackLoginClick();
                                button.setTouchable(Touchable.enabled);
                                button.playAnim("idle", true);
                                if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                                    LoginScreen.this.openH5Login();
                                } else {
                                    LoginScreen.this.startLogin();
                                }

                            }
                        });
                    }
                });
            }
        } else {
            // The pyN button is centred on the stage and then lowered 40 units.
            final SpineGroup button = this.loadSpine("login/pyN/anims/v3_6_52_1/anniu.skel");
            button.playAnim("idle", true);
            button.setPosition(this.getWidth() * 1.0F / 2, this.getHeight() * 1.0F / 2,Align.center);
            button.setY(button.getY() - 40);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Sound clickSound = (Sound)AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
                    if (clickSound != null) {
                        clickSound.play();
                    }

                    button.setTouchable(Touchable.disabled);
                    button.playAnim("click", false, new Runnable() {
                        @Override
                        public void run() {
                            LoginScreen.this.trackLoginClick();
                            button.setTouchable(Touchable.enabled);
                            button.playAnim("idle", true);
                            if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                                LoginScreen.this.openH5Login();
                            } else {
                                LoginScreen.this.startLogin();
                            }

                        }
                    });
                }
            });
        }

        // In examine mode the shared button moves to a third of the width, 50 up. A visitor button
        // sits at two thirds on the same bottom line; tapping it marks the app ready, runs the iOS
        // auto login and fades this stage in again.
        if (AppSettings.getInstance().isExamineMode()) {
            this.loginButton.setPosition(this.getWidth() * 0.33333334F, 50.0F, Align.bottom);
            TintOnTouchImage visitorButton = new TintOnTouchImage("login/img/button_login_visitor.png");
            visitorButton.setPosition(this.getWidth() * 0.6666667F, this.loginButton.getY(), Align.bottom);
            visitorButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AppSettings.getInstance().setReady(true);
                    LoginScreen.this.autoLoginIos();
                    // fadeInLoginStage also replaces the sub pages through initSubScreens.
                    LoginScreen.this.fadeInLoginStage();
                }
            });
            visitorButton.setSize(255.0F, 85.0F);
            this.addActor(visitorButton);
        } else if ((Platform.get().getAppManager().getPackageName().contains(".rz") && Gdx.files.internal("login/rz").exists()) || (Platform.get().getAppManager().getPackageName().contains(".ma") && Gdx.files.internal("login/ma").exists()) || (Platform.get().getAppManager().getPackageName().contains(".lo") && Gdx.files.internal("login/lo").exists()) || (Platform.get().getAppManager().getPackageName().contains(".pinyin") && Gdx.files.internal("login/py").exists()) || (Platform.get().getAppManager().getPackageName().contains(".en") && Gdx.files.internal("login/en").exists())) {
            this.loginButton.setPosition((this.getWidth() - this.loginButton.getWidth()) / 2.0F, this.getHeight() - this.loginButton.getHeight() - 656.0F);
        } else {
            // All other scenes centre it on x, 100 above the bottom.
            this.loginButton.setPosition(this.getWidth() * 0.5F, 100.0F, Align.bottom);
        }

        this.addActor(this.loginButton);
        // Scenes that bring their own spine button hide the shared one.
        if ((Platform.get().getAppManager().getPackageName().contains(".story") && Gdx.files.internal("login/st").exists()) || (Platform.get().getAppManager().getPackageName().contains(".song") && Gdx.files.internal("login/so").exists()) || (Platform.get().getAppManager().getPackageName().contains(".rz") && Gdx.files.internal("login/rzN").exists()) || (Platform.get().getAppManager().getPackageName().contains(".lo") && Gdx.files.internal("login/loN").exists()) || ((Platform.get().getAppManager().getPackageName().contains(".pinyin") || Platform.get().getAppManager().getPackageName().contains(".py")) && Gdx.files.internal("login/pyN").exists()) || (Platform.get().getAppManager().getPackageName().contains(".ma") && Gdx.files.internal("login/maN").exists()) || (Platform.get().getAppManager().getPackageName().contains(".en") && Gdx.files.internal("login/enN").exists())) {
            SkeletonGroup button = this.loginButton;
            if (button != null) {
                button.setVisible(false);
            }
        }

        // The listener goes on loginButton whether or not it is visible; fadeInLoginStage runs
        // last and also builds the sub pages.
        this.bindLoginClick();
        this.fadeInLoginStage();
    }

    /**
     * Story scene: a centred background and a single skeleton whose animations all play together.
     */
    private void buildStScene() {
        TextureImage bg = new TextureImage("login/st/imgs/rgb888_bg.png");
        bg.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
        this.addActor(bg);

        SpineGroup gushi = new SpineGroup((SkeletonData) AssetLoader.getInstance().load("login/st/anims/v3_6_52_1/gushi.skel"));
        gushi.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
        this.addActor(gushi);
        // Every animation in the skeleton loops at once on its own track, numbered from 1. For
        // example, three animations use tracks 1, 2 and 3, and track 0 stays empty.
        Array<Animation> animations = gushi.getSpine().getAnims();
        for (int i = 0; i < animations.size; ++i) {
            AnimationState animationState = gushi.getSpine().getState();
            animationState.setAnimation(i + 1, animations.get(i), true);
        }
    }

    /**
     * Song scene: one centred skeleton, with each of its animations looping on tracks numbered
     * from 1, as in the story scene.
     */
    private void buildSoScene() {
        SpineGroup erge = new SpineGroup((SkeletonData) AssetLoader.getInstance().load("login/so/anims/v3_6_52_1/erge.skel"));
        erge.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);
        addActor(erge);

        Array<Animation> animations = erge.getSpine().getAnims();

        for(int i=0; i<animations.size; ++i){
            AnimationState as = erge.getSpine().getState();
            as.setAnimation(i+1, animations.get(i),true);
        }

    }

    /**
     * One exact package loads the JSON skeleton and the others the .skel. Seven named animations
     * are queued on tracks 1 to 7 with no delay, so they all loop together; each name must exist
     * in whichever file is loaded.
     */
    private void buildMaNScene() {
        //放置背景
        TextureImage bg =new TextureImage("login/maN/imgs/bg.png");
        bg.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);
        addActor(bg);
        BaseSpine jisuanqi=new BaseSpine(
                (SkeletonData) AssetLoader.getInstance().load(
                        ("com.tiantian.appstore.ma".equals(Platform.get().getAppManager().getPackageName())?
                                "login/maN/anims/v3_6_52_1/shuxueli.json":
                                "login/maN/anims/v3_6_52_1/shuxue.skel")));
        jisuanqi.getState().addAnimation(1,"fangkuai",true,0.0F);
        jisuanqi.getState().addAnimation(2,"logo",true,0.0F);
        jisuanqi.getState().addAnimation(3,"maimai",true,0.0F);
        jisuanqi.getState().addAnimation(4,"shuzi5",true,0.0F);
        jisuanqi.getState().addAnimation(5,"shuzi6",true,0.0F);
        jisuanqi.getState().addAnimation(6,"shuzi37",true,0.0F);
        jisuanqi.getState().addAnimation(7,"tiantian",true,0.0F);
        // The root bone position is read before the spine is added, then used to place that bone
        // at the stage centre.
        Vector2 v=jisuanqi.getBoneVector2ToStage("root");
        addActor(jisuanqi);
        jisuanqi.setPosition(getWidth() / 2.0F - v.x, getHeight() / 2.0F - v.y);

    }

    /**
     * bg and mid each play the first animation in their skeleton by name, so each file needs at
     * least one animation. mid adds three more looping tracks that start 0.2, 0.4 and 0.1 s later.
     */
    private void buildEnNScene() {

       SpineGroup bg=loadSpine("login/enN/anims/v3_6_52_1/yingyu-bg.skel");
         bg.playAnim(((Animation) bg.getSpine().getAnims().get(0)).getName(),true);

       SpineGroup mid=loadSpine("login/enN/anims/v3_6_52_1/beijing.skel");
        mid.playAnim(((Animation) mid.getSpine().getAnims().get(0)).getName(),true);
        mid.getSpine().getState().addAnimation(2,"xrz",true,0.2F);
        mid.getSpine().getState().addAnimation(3,"xrz1",true,0.4F);
        mid.getSpine().getState().addAnimation(4,"zimu-a",true,0.1F);


        SpineGroup feiji=loadSpine("login/enN/anims/v3_6_52_1/che.skel");
        feiji.playAnim("idle",true);

        // One exact package gets the JSON title. loadSpine lowers either title file by the top
        // inset plus 20.
        if("com.elrotro.children.en".equals(Platform.get().getAppManager().getPackageName())){
            SpineGroup biaoti=loadSpine("login/enN/anims/v3_6_52_1/yybiaotili.json");
            biaoti.playAnim("idle",true);
        }else{
            SpineGroup biaoti=loadSpine("login/enN/anims/v3_6_52_1/yybiaoti.skel");
            biaoti.playAnim("idle",true);
        }

        SpineGroup star=loadSpine("login/enN/anims/v3_6_52_1/star.skel");
        star.playAnim("idle",true);

    }

    private void buildPbScene() {
        TextureImage bg = new TextureImage("login/pb/imgs/rgb565_background.png");
        this.addActor(bg);
    }

    /**
     * Acts only on iOS while examine mode is on. On success, UserInfo is replaced with the
     * returned token and uid, synced to the platform, and class and channel data are saved;
     * failures are ignored.
     */
    private void autoLoginIos() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS && AppSettings.getInstance().isExamineMode()) {
            UserInfo.init(new UserInfo());
            UserInfo.get().setToken("YOUR_ACCESS_TOKEN");
            UserInfo.get().setUid("YOUR_UID");
            AppSettings.getInstance().setLoading(true);
            UserAction.login("00000000000", "YOUR_PASSWORD", new NetAction.Callback<UserResult.LoginResult>() {
                @Override
                public void success(UserResult.LoginResult result) {
                    this.onLogin(result);
                }

                public void onLogin(UserResult.LoginResult result) {
                    UserInfo.init(new UserInfo());
                    UserInfo.get().setToken(result.getInfo().getToken());
                    UserInfo.get().setUid(result.getInfo().getUid());
                    Platform.get().getAppManager().syncIOSUserInfo(UserInfo.get());
                    Platform.get().getAppManager().saveClsAndCh(result.getCh(), result.getCls());
                }

                @Override
                public void fail(NetResult result) {
                }
            });
        }

    }

    /**
     * Creates fresh sub pages, then fades from LoginGame's current stage to this one. When the
     * fade completes, the previous loginFlow stage is disposed and cleared.
     */
    private void fadeInLoginStage() {
        this.initSubScreens();
        Transitions.fadeTransition(LoginGame.getInstance().getCurrentStage(), this, new Runnable() {
            @Override
            public void run() {
                if (LoginGame.getInstance().loginFlow != null) {
                    LoginGame.getInstance().loginFlow.dispose();
                    LoginGame.getInstance().loginFlow = null;
                }

            }
        });
    }

    /**
     * Each call replaces all six pages with new instances. When the content scale is below 0.8,
     * each page is scaled about its centre; for example, 0.7 draws every page at 70 percent.
     */
    private void initSubScreens() {
        this.levelList = new LevelListFragment(this);
        this.registerView = new LoginRegisterView(this);
        this.loginView = new LoginView(this);
        this.babyInfoPage = new BabyInfoPage(this, "");
        this.adPage = new AdPage(this);
        this.findPasswordView = new FindPasswordView(this);
        if (this.getContentScale() < 0.8F) {
            this.levelList.setOrigin(Align.center);
            this.levelList.setScale(this.getContentScale());
            this.registerView.setOrigin(Align.center);
            this.registerView.setScale(this.getContentScale());
            this.loginView.setOrigin(Align.center);
            this.loginView.setScale(this.getContentScale());
            this.babyInfoPage.setOrigin(Align.center);
            this.babyInfoPage.setScale(this.getContentScale());
            this.adPage.setOrigin(Align.center);
            this.adPage.setScale(this.getContentScale());
            this.findPasswordView.setOrigin(Align.center);
            this.findPasswordView.setScale(this.getContentScale());
        }

    }

    /**
     * The loop leaves musicPosition at the position of the last track in musicList. The played
     * list is then cleared and the stage paused.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        Iterator<Music> iterator = musicList.iterator();

        while(iterator.hasNext()) {
            Music music = iterator.next();
            musicPosition = music.getPosition();
        }

        this.playedMusic.clear();
        this.setPaused(true);
    }

    /**
     * Runs when this stage takes input again. It clears PaidClassRegistry observers, disposes and
     * nulls LoginGame's overlay, cached and pending stages, starts the login track once and marks
     * the app not ready. For a signed-out user it also subscribes to login ads and replays the
     * cached one.
     */
    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        PaidClassRegistry.getInstance().deleteObservers();
        if (LoginGame.getInstance().overlayStage != null) {
            LoginGame.getInstance().overlayStage.dispose();
            LoginGame.getInstance().overlayStage = null;
        }

        if (LoginGame.getInstance().cachedStage != null) {
            LoginGame.getInstance().cachedStage.dispose();
            LoginGame.getInstance().cachedStage = null;
        }

        if (LoginGame.getInstance().pendingStage != null) {
            LoginGame.getInstance().pendingStage.dispose();
            LoginGame.getInstance().pendingStage = null;
        }

        if (Platform.get().getAppManager().getPackageName().contains(".rz") && Gdx.files.internal("login/rzN").exists()) {
            // contains with identity set to true compares references. It matches here because the
            // same string literal is added and checked, and Java interns literals.
            if (!this.playedMusic.contains("login/rzN/sound/lvo_login_rz_bgm.mp3", true)) {
                this.playedMusic.add("login/rzN/sound/lvo_login_rz_bgm.mp3");
                this.playMusic("login/rzN/sound/lvo_login_rz_bgm.mp3", true, 1.0F, 1.0F);
                currentBgm = "login/rzN/sound/lvo_login_rz_bgm.mp3";
            }
        } else if (!this.playedMusic.contains("music/bgm/bgm_login.mp3", true)) {
            this.playedMusic.add("music/bgm/bgm_login.mp3");
            this.playMusic("music/bgm/bgm_login.mp3", true, 1.0F, 1.0F);
            currentBgm = "music/bgm/bgm_login.mp3";
        }
        AppSettings.getInstance().setReady(false);
        // Ads are subscribed only when there is no token; a replayed ad reaches update, which
        // opens at most one LoginAdDialog.
        if (UserInfo.get() == null || UserInfo.get().getToken() == null || UserInfo.get().getToken().length() == 0) {
            LoginAdObservable.getInstance().addObserver(this);
            LoginAdObservable.getInstance().replayCachedAd();
        }
    }

    /**
     * Clearing the list lets the next enableAllTouch start the login track again.
     */
    @Override
    public void stopAllMusic() {
        super.stopAllMusic();
        this.playedMusic.clear();
    }

    /**
     * Routes taps on the shared button: H5 login when the platform asks for it, the in-stage
     * dialog on desktop, otherwise startLogin.
     */
    private void bindLoginClick() {
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LoginScreen.this.trackLoginClick();
                if (Platform.get().getAppManager().isH5Login(Gdx.app)) {
                    LoginScreen.this.openH5Login();
                } else if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    LoginScreen.this.buildLoginDialog();
                } else {
                    LoginScreen.this.startLogin();
                }

            }
        };
        this.loginButton.addListener(listener);
    }

    /**
     * With a token, the user agreement step comes first. When launcherUserAgreementDialog returns
     * false, enterGame runs at once; otherwise the runnable given to it requests permissions,
     * except for one channel on '.lo' packages, and posts enterGame. Without a token, the platform
     * login dialog opens in mode 5.
     */
    private void startLogin() {
        if (this.isLoggedIn()) {
            if (!Platform.get().getAppManager().launcherUserAgreementDialog(Gdx.app, new Runnable() {
                @Override
                public void run() {
                    if (!Platform.get().getAppManager().getChannel().toLowerCase().contains("huawei") || !Platform.get().getAppManager().getPackageName().contains(".lo")) {
                        Platform.get().getAppManager().dynamicPermission(Gdx.app);
                    }

                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            LoginScreen.this.enterGame(LoginScreen.this.disposed);
                        }
                    });
                }
            }, false)) {
                this.enterGame(this.disposed);
            }
        } else {
            Platform.get().getAppManager().showLoginDialog(Gdx.app, "验证码登录", 5);
        }

    }

    /**
     * Runs only while the stored first_open_time is 0. On ClassCache.executor it copies a positive
     * platform time into settings, or else asks the platform to save one, so the check repeats on
     * later entries until a positive time is stored.
     */
    public void recordFirstOpenTime() {
        if (PreferenceStore.getSettingsPreferences().getLong("first_open_time", 0L) == 0L) {
            ClassCache.executor.execute(new Runnable() {
                @Override
                public void run() {
                    long time = Platform.get().getAppManager().getFirstOpenAppTime();
                    if(0< time){
                        PreferenceStore.getSettingsPreferences().putLong("first_open_time", time).flush();
                    }else {
                         Platform.get().getAppManager().saveFirstOpenAppTime();
                    }

                }
            });
        }

    }


    /**
     * Desktop dialog: a full-screen 70 percent black mask, the panel, a close button, phone login
     * and one of two alternate buttons. All sit inside dialogGroup so closeListener removes them
     * together, and each image is drawn at half its texture size; for example, a 600x400 panel
     * becomes 300x200.
     */
    private void buildLoginDialog() {
        this.dialogGroup = new Group();
        this.dialogGroup.setSize(this.getWidth(), this.getHeight());
        this.addActor(this.dialogGroup);
        this.mask.setColor(0.0F, 0.0F, 0.0F, 0.7F);
        this.dialogGroup.addActor(this.mask);
        TextureImage bg = new TextureImage("login/img/bg_login_new.png");
        bg.setSize(bg.getWidth() / 2.0F, bg.getHeight() / 2.0F);
        bg.setPosition(this.getWidth() / 2.0F, this.getHeight() / 2.0F, Align.center);
        this.dialogGroup.addActor(bg);
        TextureImage close = new TextureImage("login/img/ic_close_dialog.png");
        close.setSize(close.getWidth() / 2.0F, close.getHeight() / 2.0F);
        // The close button sits 20 in from the panel's right edge and 100 below its top,
        // right-aligned.
        close.setPosition(bg.getRight() - 20.0F, bg.getTop() - 100.0F, Align.right);
        close.addListener(this.closeListener);
        this.dialogGroup.addActor(close);
        TextureImage phoneLogin = new TextureImage("login/img/button_login_phone.png");
        phoneLogin.setSize(phoneLogin.getWidth() / 2.0F, phoneLogin.getHeight() / 2.0F);
        phoneLogin.setPosition(bg.getX() + bg.getWidth() / 2.0F, bg.getTop() - 260.0F, Align.center);
        phoneLogin.addListener(this.phoneLoginListener);
        this.dialogGroup.addActor(phoneLogin);
        TextureImage touristLogin = new TextureImage("login/img/button_login_tourist.png");
        touristLogin.setSize(touristLogin.getWidth() / 2.0F, touristLogin.getHeight() / 2.0F);
        // The tourist button is centred one button height below the phone button's bottom edge.
        touristLogin.setPosition(bg.getX() + bg.getWidth() / 2.0F, phoneLogin.getY() - phoneLogin.getHeight(), Align.center);
        touristLogin.addListener(this.touristListener);
        this.dialogGroup.addActor(touristLogin);
        TextureImage huaweiLogin = new TextureImage("login/img/button_login_huawei.png");
        huaweiLogin.setSize(huaweiLogin.getWidth() / 2.0F, huaweiLogin.getHeight() / 2.0F);
        // The OAuth button takes the tourist button's bottom-left corner, so the two share one
        // slot; the channel check below shows exactly one of them.
        huaweiLogin.setPosition(touristLogin.getX(), touristLogin.getY());
        huaweiLogin.addListener(this.huaweiListener);
        this.dialogGroup.addActor(huaweiLogin);
        // Channels containing either listed name get the OAuth button; all other channels get the
        // tourist button.
        if (!Platform.get().getAppManager().getChannel().contains("huawei") && !Platform.get().getAppManager().getChannel().contains("xiaomico")) {
            touristLogin.setVisible(true);
            huaweiLogin.setVisible(false);
        } else {
            touristLogin.setVisible(false);
            huaweiLogin.setVisible(true);
        }

    }

    /**
     * Skipped once the screen is disposed. It shows the platform loading dialog, which every
     * callback path hides. Only result code 1 initialises UserInfo, saves level and class/channel
     * data in the background, and enters the game.
     */
    private void loginAsTourist() {
        if (!this.disposed) {
            Platform.get().getAppManager().showLoadingDialog(Gdx.app, "登录中...");

            UserAction.touristLogin(new NetAction.Callback<UserResult.TouristLoginResponse>(UiUtils.createLoadingOverlay(null)) {
                @Override
                public void success(UserResult.TouristLoginResponse result) {
                    this.onTouristLogin(result);
                }

                public void onTouristLogin(final UserResult.TouristLoginResponse response) {
                    Platform.get().getAppManager().hideLoadingDialog(Gdx.app);

                    if (1 == response.getResult()) {
                        UserInfo.init(response.getInfo());

                        AdManager.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LevelManager.getInstance().saveLoginLevels(response);
                                Platform.get().getAppManager().saveClsAndCh(response.getCh(), response.getCls());
                            }
                        });

                        LoginScreen.this.enterGame(LoginScreen.this.disposed);
                    }

                }

                @Override
                public void failed(Throwable t) {
                    Platform.get().getAppManager().hideLoadingDialog(Gdx.app);
                }

                @Override
                public void fail(NetResult result) {
                    Platform.get().getAppManager().hideLoadingDialog(Gdx.app);
                }
            });
        }

    }

    /**
     * Does nothing when disposed or while a transition is pending. '.wk' packages go to a
     * MathClassScreen, one channel on '.pb' packages goes to a ClassListScreen with title index 3,
     * and all others reuse or create LoginGame's overlayStage. Every path zeroes
     * lastTransitionTime before fading, and the fade callback disposes this screen and clears
     * transitioning.
     */
    private void enterGame(boolean disposed) {
        if (!disposed && transitioning == false) {
            if (Platform.get().getAppManager().getPackageName().contains(".wk")) {
                MathClassScreen screen = new MathClassScreen();
                // The new screen is added to sharedResources, which is then passed to the fade as
                // its target.
                LoginGame.getInstance().sharedResources.add(screen);
                Transitions.lastTransitionTime = 0l;
                // transitioning takes fadeTransition's return value, so only a true result blocks
                // later calls until the callback runs.
                transitioning = Transitions.fadeTransition(this,  LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        LoginScreen.this.dispose();
                        transitioning = false;
                    }
                });
            } else if ("yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) && Platform.get().getAppManager().getPackageName().contains(".pb")) {
                ClassListScreen screen = new ClassListScreen();
                screen.setPendingTitleIndex(3);
                LoginGame.getInstance().sharedResources.add(screen);
                Transitions.lastTransitionTime = 0l;
                transitioning = Transitions.fadeTransition(this, LoginGame.getInstance().sharedResources, new Runnable() {
                    @Override
                    public void run() {
                        LoginScreen.this.dispose();
                        transitioning = false;
                    }
                });
            } else {
                // The overlay stage is created and registered only once; a later call fades
                // straight to the existing instance instead of to sharedResources.
                if (LoginGame.getInstance().overlayStage == null) {
                    LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                    LoginGame.getInstance().sharedResources.add(LoginGame.getInstance().overlayStage);
                    Transitions.lastTransitionTime = 0l;
                    transitioning = Transitions.fadeTransition(this,  LoginGame.getInstance().sharedResources, new Runnable() {
                        @Override
                        public void run() {
                            LoginScreen.this.dispose();
                            transitioning = false;
                        }
                    });
                } else {
                    Transitions.lastTransitionTime = 0l;
                    transitioning = Transitions.fadeTransition(this, LoginGame.getInstance().overlayStage, new Runnable() {
                        @Override
                        public void run() {
                            LoginScreen.this.dispose();
                            transitioning = false;
                        }
                    });
                }
            }
        }

    }

    /** Coming back after a logout: the login start runs again. */
    public void setFromLogout(boolean fromLogout) {
        // A reset to 0 re-arms the one-shot check in act, which then fires 0.5 s later; false
        // leaves the current value alone.
        if (fromLogout) {
            this.elapsedTime = 0.0F;
        }
    }

    /**
     * from moves up to the top edge over 0.5 s and is then removed. to starts at the top edge and,
     * after 0.48 s, slides to the centre, so the two moves overlap by 0.02 s. The soft keyboard is
     * hidden first, and to is recorded as currentPage for back handling.
     */
    public void showPage(Group from, Group to) {
        Gdx.app.getInput().setOnscreenKeyboardVisible(false);
        from.addAction(Actions.sequence(Actions.moveToAligned(this.getWidth() * 0.5F, this.getHeight(), Align.bottom, 0.5F, Interpolation.circleIn), Actions.removeActor()));
        to.setPosition(this.getWidth() * 0.5F, this.getHeight(), Align.bottom);
        to.addAction(Actions.delay(0.48F, Actions.moveToAligned(this.getWidth() * 0.5F, this.getHeight() * 0.5F,Align.center, 0.5F, Interpolation.circleOut)));
        this.addActor(to);
        this.currentPage = to;
    }

    /**
     * Fades out and removes background when it is set, and slides the page off the top.
     * currentPage keeps its value, but once the page is removed its stage is null, so
     * handleBackPress falls back to the default.
     */
    public void hidePage(Group to) {
        Gdx.app.getInput().setOnscreenKeyboardVisible(false);
        if (this.background != null) {
            this.background.addAction(Actions.sequence(Actions.alpha(0.0F, 0.5F), Actions.removeActor()));
        }
        to.addAction(Actions.sequence(Actions.moveToAligned(this.getWidth() * 0.5F, this.getHeight(), Align.bottom, 0.5F, Interpolation.circleIn), Actions.removeActor()));
    }

    /**
     * Starts the looping 'idle' animation on each actor passed in.
     */
    private void playIdleAll(SpineActor... actors) {
        for (SpineActor actor : actors) {
            actor.playAnimation("idle", true);
        }

    }

    /**
     * The check runs once per reset. It waits until 0.5 s of frame time has built up, then sets
     * elapsedTime to -1, which the first test rejects on every later frame; at 60 fps, with a
     * delta of about 0.0167, that is around the 30th frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (0.0F <= this.elapsedTime && 0.5F <= (this.elapsedTime += delta)) {
            this.elapsedTime = -1.0F;
            // When the agreement call returns false, permissions are requested right here, and the
            // result decides the timing below; the runnable passed in makes the same request when
            // it is invoked.
            if (!Platform.get().getAppManager().launcherUserAgreementDialog(Gdx.app, new Runnable() {
                @Override
                public void run() {
                    if (!Platform.get().getAppManager().getChannel().toLowerCase().contains("huawei") || !Platform.get().getAppManager().getPackageName().contains(".lo")) {
                        Platform.get().getAppManager().dynamicPermission(Gdx.app);
                    }
                }
            }, false)) {
                boolean dialogIsEmpty = false;
                if (!Platform.get().getAppManager().getChannel().toLowerCase().contains("huawei") || !Platform.get().getAppManager().getPackageName().contains(".lo")) {
                    dialogIsEmpty = Platform.get().getAppManager().dynamicPermission(Gdx.app);
                }

                // Auto login needs all three of these: no token, isAlreadyLogin stored as false (a
                // missing key reads true, so nothing happens), and no ad dialog on the stage. If
                // dynamicPermission returned true, startLogin waits 0.1 s on the root; otherwise
                // it runs now.
                if (!this.isLoggedIn() && !PreferenceStore.getSettingsPreferences().getBoolean("isAlreadyLogin", true)) {
                    if (this.adDialog == null || this.adDialog.getParent() == null) {
                        if (dialogIsEmpty && this.getRoot() != null) {
                            this.getRoot().addAction(Actions.delay(0.1F, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    LoginScreen.this.startLogin();
                                }
                            })));
                        } else {
                            this.startLogin();
                        }
                    }
                }
            }
        }
    }

    /**
     * Guarded by the disposed flag, so a second call does nothing. Observers are removed first so
     * no notification reaches a half-freed screen; then the sub pages are disposed, the login
     * assets unloaded, loadingScreen cleared and the music stopped.
     */
    @Override
    public void dispose() {
        if (!this.disposed) {
            this.disposed = true;
            LoginEventBus.getInstance().deleteObserver(this);
            AutoChangeObservable.getInstance().deleteObserver(this);
            LoginAdObservable.getInstance().deleteObserver(this);
            super.dispose();
            if (this.levelList != null) {
                this.levelList.dispose();
            }

            if (this.registerView != null) {
                this.registerView.dispose();
            }

            if (this.loginView != null) {
                this.loginView.dispose();
            }

            if (this.babyInfoPage != null) {
                this.babyInfoPage.dispose();
            }

            if (this.adPage != null) {
                this.adPage.dispose();
            }

            if (this.findPasswordView != null) {
                this.findPasswordView.dispose();
            }

            if (this.background != null) {
                this.background.dispose();
            }

            // Unloads every theme group and the listed login images, whichever theme the
            // constructor chose.
            this.assets.unloadGroup(R.login.anim.class);
            this.assets.unloadGroup(R.login.rz.class);
            this.assets.unloadGroup(R.login.rzN.class);
            this.assets.unloadGroup(R.login.ma.class);
            this.assets.unloadGroup(R.login.maN.class);
            this.assets.unloadGroup(R.login.lo.class);
            this.assets.unloadGroup(R.login.loN.class);
            this.assets.unloadGroup(R.login.py.class);
            this.assets.unloadGroup(R.login.pyN.class);
            this.assets.unloadGroup(R.login.en.class);
            this.assets.unloadGroup(R.login.enN.class);
            this.assets.unloadGroup(R.login.bk.class);
            this.assets.unloadGroup(R.login.gx.class);
            this.assets.unloadGroup(R.login.ls.class);
            this.assets.unloadGroup(R.login.xz.class);
            this.assets.unloadGroup(R.login.so.class);
            this.assets.unloadGroup(R.login.st.class);
            this.assets.unload("login/img/cloud.png");
            this.assets.unload("login/img/ground.png");
            this.assets.unload("login/img/huawei_direct_login.png");
            this.assets.unload("login/img/huawei_direct_login_press.png");
            this.assets.unload("login/img/ic_enter.png");
            this.assets.unload("login/img/ic_huawei_font.png");
            this.assets.unload("login/img/ic_huawei_register.png");
            this.assets.unload("login/img/ic_login.png");
            this.assets.unload("login/img/ic_login_weixin.png");
            this.assets.unload("login/img/ic_phone_huawei_sign.png");
            this.assets.unload("login/img/ic_register.png");
            this.assets.unload("login/img/rooter.png");
            this.assets.unload("login/img/sky.png");
            LoginGame.getInstance().loadingScreen = null;
            this.stopAllMusic();
            this.playedMusic.clear();
        }

    }

    /**
     * A page that is still on the stage is slid away; otherwise the base back behaviour runs.
     */
    @Override
    public void handleBackPress() {
        if (this.currentPage != null && this.currentPage.getStage() != null) {
            this.hidePage(this.currentPage);
        } else {
            super.handleBackPress();
        }

    }

    /**
     * Parses the JSON into a LoginResult and acts only on result 1. That case posts a runnable
     * that initialises UserInfo, saves level and class/channel data in the background and enters
     * the game. Parse errors are printed and other result codes ignored, leaving the screen
     * unchanged.
     */
    public void handleLoginResponse(final String json) {
        try {
            final UserResult.LoginResult loginResult = (UserResult.LoginResult)JSONObject.parseObject(json, UserResult.LoginResult.class);
            if (loginResult.getResult() == 1) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo.init(loginResult.getInfo());

                        AdManager.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LevelManager.getInstance().saveLoginLevels(loginResult);
                                Platform.get().getAppManager().saveClsAndCh(loginResult.getCh(), loginResult.getCls());
                            }
                        });

                        LoginScreen.this.enterGame(LoginScreen.this.disposed);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized, so notifications from different observables are handled one at a time.
     * LoginEventBus strings are login JSON, AutoChangeObservable either enters the game or starts
     * a tourist login, and LoginAdObservable beans open a LoginAdDialog.
     */
    @Override
    public synchronized void update(Observable observable, final Object data) {
        if (observable instanceof LoginEventBus) {
            if (data != null && data instanceof String) {
                this.handleLoginResponse((String)data);
            }
        } else {
            if (observable instanceof AutoChangeObservable) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (LoginScreen.this.isLoggedIn()) {
                            LoginScreen.this.enterGame(LoginScreen.this.disposed);
                        } else {
                            // A tourist login starts only when there is no token and the
                            // notification data equals 'Login'; any other data is ignored.
                            if ("Login".equals(data)) {
                                LoginScreen.this.loginAsTourist();
                            }

                        }
                    }
                });
            } else if (observable instanceof LoginAdObservable) {
                if (data != null && data instanceof LoginAdInfoBean) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // At most one ad dialog: a new one is added only when none exists or
                            // the old one has left the stage. Its action opens the platform login
                            // dialog in mode 5.
                            if (LoginScreen.this.adDialog == null || LoginScreen.this.adDialog.getParent() == null) {
                                LoginScreen.this.addActor(LoginScreen.this.adDialog = new LoginAdDialog((LoginAdInfoBean)data, new Runnable() {
                                    @Override
                                    public void run() {
                                        Platform.get().getAppManager().showLoginDialog(Gdx.app, "验证码登录", 5);
                                    }
                                }, null));
                            }

                        }
                    });
                }
            }

        }
    }

    /**
     * True only for a non-null UserInfo with a non-empty token; a null token or an empty string
     * counts as signed out.
     */
    private boolean isLoggedIn() {
        return UserInfo.get() != null && UserInfo.get().getToken() != null && UserInfo.get().getToken().length() != 0;
    }

    /**
     * A signed-in user goes straight to enterGame. Otherwise getUrlPrefix is called before
     * urlPrefix is read, the platform SDK is initialised, and the internal browser opens the H5
     * login page under that prefix.
     */
    public void openH5Login() {
        if (this.isLoggedIn()) {
            this.enterGame(this.disposed);
        } else {
            NetAction.getUrlPrefix();
            Platform.get().getAppManager().initSDK(Gdx.app);
            Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, NetAction.urlPrefix + "myt_market/h5LoginView/html/index.html");
        }

    }
}

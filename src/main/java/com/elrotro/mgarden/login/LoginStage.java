/*
 * Runs the login screen. The constructor queues assets, choosing between an animated image and
 * skeleton set and one resource group depending on the platform. buildUi lays out the scene and
 * creates the panels, and act scrolls the clouds and fires a one-time platform hook. Panels slide
 * down from the top over a dimming mask through showPanel, switchPanel and hidePanel. Login
 * results arrive as JSON strings from LoginEventBus, which the stage observes from construction
 * until dispose. A successful result crossfades to the game stage and then disposes this one.
 */
package com.elrotro.mgarden.login;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.preview.TipDialog;
import com.elrotro.mgarden.utils.ChannelHandlerFactory;
import com.elrotro.mgarden.utils.ads.AdManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.LevelManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.guide.SpineActor;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserNetApi;
import com.elrotro.mgarden.utils.netutils.UserResult;

import java.util.Observable;
import java.util.Observer;

public class LoginStage extends BaseStage implements Disposable, Observer {

    private ImageActor skyImage;
    private ImageActor groundImage;
    private ImageActor rooterImage;

    private ImageActor leftCloud;
    private ImageActor rightCloud;

    private SpineActor dcAnim;
    private SpineActor cao1Anim;
    private SpineActor cao2Anim;
    private SpineActor cao3Anim;
    private SpineActor cao4Anim;
    private SpineActor shu1Anim;

    private SpineActor maogouAnim;
    private SpineActor xiong1Anim;
    private SpineActor tuziAnim;
    private SpineActor huliAnim;
    private SpineActor maitianAnim;

    private SkeletonGroup startButton;

    RegisterView registerPanel;
    LoginPanel loginPanel;
    BabyInfoPanel thirdPartyPanel;
    PhoneLoginPage serverPanel;
    ResetPasswordPage settingsPanel;
    LoginMenu menu;

    /**
     * Set to the panel passed to showPanel, or to the incoming panel in switchPanel; hidePanel
     * does not clear it, so onBackPressed also checks whether it is still attached to a stage.
     */
    Group currentPanel;
    /**
     * Created lazily by the first showPanel call; hidePanel uses it without a null check, so
     * showPanel must have run first.
     */
    private ImageActor maskLayer;

    /**
     * Set once by dispose; onLoginResult checks it so a late result does not start a transition
     * away from a disposed stage.
     */
    boolean disposed;

    /**
     * Cloud speed in pixels per second; at 40 and a frame delta of 0.025 s a cloud moves 1 pixel
     * left.
     */
    private float scrollSpeed = 40f;

    /**
     * Counts up while the stage acts; set to -1 once the delayed platform call has run.
     */
    float delayTimer = 0f;

    /**
     * Read in buildUi and enableTouchAll, so it only affects them if it is set before they run.
     */
    private boolean loggedInElsewhere;

    /**
     * Registering with the bus here means results can arrive before buildUi has run; onLoginResult
     * defers its stage work to the render thread.
     */
    public LoginStage() {
        super();

        // dispose asks the platform the same question to choose what to unload, so the answer
        // should stay the same while the stage lives.
        if (AppPaths.getInstance().getPlatform().useAnimatedLogin()) {
            assets.loadGroup(R.login.anim.class);

            assets.loadFile("login/img/cloud.png");
            assets.loadFile("login/img/ground.png");
            assets.loadFile("login/img/login.atlas");
            assets.loadFile("login/img/rooter.png");
            assets.loadFile("login/img/sky.png");
            assets.loadFile("login/img/ic_login.png");
            assets.loadFile("login/img/ic_login_weixin.png");
            assets.loadFile("login/img/ic_register.png");
            assets.loadFile("login/img/ic_enter.png");

        } else {
            assets.loadGroup(R.login.class);
        }

        LoginEventBus.getInstance().addObserver(this);
    }

    /**
     * Moves the cloud left by speed times delta; once its right edge passes x = 0 it wraps to the
     * right edge of the stage, with its top 0 to 50 pixels below the top. The null check lets act
     * run before buildUi creates the clouds.
     */
    private void scrollCloud(float delta, ImageActor cloud) {
        if (cloud != null) {
            cloud.moveBy(-scrollSpeed * delta, 0);
            if (cloud.getRight() < 0) {
                cloud.setPosition(getWidth(), getHeight() - MathUtils.random(50), Align.topLeft);
            }
        }
    }

    /**
     * Loops the "idle" animation on each actor given; buildUi leaves tuziAnim out because it plays
     * "idle1" instead.
     */
    private void playIdle(SpineActor... actors) {
        for (SpineActor sa : actors) {
            sa.playAnimation("idle", true);
        }
    }

    /**
     * A click opens the web login page when the platform asks for it, and otherwise slides in the
     * menu panel.
     */
    private void setupStartButton() {
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (AppPaths.getInstance().getPlatform().useWebLogin(Gdx.app)) {
                    openWebLogin();
                } else {
                    showPanel(menu);
                }
            }
        };
        startButton.addListener(listener);
    }

    /**
     * The mask starts as a clear 1x1 actor, is resized to the stage on each call and fades to 0.6
     * alpha over 0.5 s. The panel starts with its bottom edge at the top of the stage, off screen,
     * and eases to the centre in 0.5 s. The mask is added before the panel so the panel draws
     * above it.
     */
    public void showPanel(final Group g) {
        if (maskLayer == null) {
            maskLayer = new ImageActor(1, 1);
            maskLayer.setColor(Color.CLEAR);
        }
        maskLayer.setSize(getWidth(), getHeight());
        maskLayer.addAction(Actions.alpha(0.6f, 0.5f));

        g.setPosition(getWidth() * 0.5f, getHeight(), Align.bottom);
        g.addAction(Actions.moveToAligned(getWidth() * 0.5f, getHeight() * 0.5f, Align.center, 0.5f,
                Interpolation.circleOut));

        addActors(maskLayer, g);
        currentPanel = g;
    }

    /**
     * Closing the keyboard first stops a keyboard opened from a field in the outgoing panel from
     * covering the new one. The mask is left as it is.
     */
    public void switchPanel(final Group out, final Group in) {
        Gdx.app.getInput().setOnscreenKeyboardVisible(false);

        // The outgoing panel slides back above the stage in 0.5 s and removes itself.
        out.addAction(Actions.sequence(Actions.moveToAligned(getWidth() * 0.5f, getHeight(), Align.bottom, 0.5f,
                Interpolation.circleIn), Actions.removeActor()));

        in.setPosition(getWidth() * 0.5f, getHeight(), Align.bottom);
        // The 0.48 s delay starts the incoming slide just before the outgoing one ends, so the two
        // overlap by 0.02 s.
        in.addAction(Actions.delay(0.48f, Actions.moveToAligned(getWidth() * 0.5f, getHeight() * 0.5f, Align.center,
                0.5f, Interpolation.circleOut)));
        addActor(in);
        currentPanel = in;
    }

    /**
     * Parses on the calling thread. Only a result value of 1 acts; any other value leaves the
     * stage as it is, and a parse error is printed and swallowed.
     */
    public void onLoginResult(String content) {
        try {
            final UserResult.LoginResult loginResult = JSONObject.parseObject(content, UserResult.LoginResult.class);
            if (loginResult.getResult() == 1) {
                // UserInfo and the stage transition run on the libGDX render thread through
                // postRunnable.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo.init(loginResult.getInfo());
                        // Restoring levels and updating the channel run on AdManager's executor,
                        // off the render thread, so they may finish after the crossfade has
                        // started.
                        AdManager.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LevelManager.getInstance().restoreLevels(loginResult);

                                AppPaths.getInstance().getPlatform().updateChannel(loginResult.getCh(), loginResult.getCls());
                            }
                        });

                        if (!disposed) {
                            // With no overlay stage yet, one is built for the platform channel,
                            // added to dataManager, and the fade goes to dataManager; otherwise it
                            // goes straight to the existing overlay stage.
                            if (GameApplication.getInstance().overlayStage == null) {
                                GameApplication.getInstance().overlayStage = ChannelHandlerFactory
                                        .createHandler(AppPaths.getInstance().getPlatform().getChannel());
                                GameApplication.getInstance().dataManager
                                        .addStage(GameApplication.getInstance().overlayStage);

                                SceneTransition.lastSwitchTime = 0;
                                SceneTransition.crossFade(LoginStage.this,
                                        GameApplication.getInstance().dataManager,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Disposing only after the fade completes keeps this
                                                // stage drawable while it fades out.
                                                LoginStage.this.dispose();
                                            }
                                        });
                            } else {
                                SceneTransition.lastSwitchTime = 0;
                                SceneTransition.crossFade(LoginStage.this,
                                        GameApplication.getInstance().overlayStage,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                LoginStage.this.dispose();
                                            }
                                        });
                            }
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        scrollCloud(delta, leftCloud);
        scrollCloud(delta, rightCloud);

        // delayTimer counts up from 0 and, once the sum reaches 0.5 s, is set to -1 so the first
        // test fails from then on. With deltas of 0.2 it reads 0.2, 0.4 and then 0.6, so the hook
        // fires on the third frame.
        if (0f <= delayTimer && 0.5f <= (delayTimer += delta)) {
            delayTimer = -1f;
            try {
                // Exceptions from the platform hook are swallowed so they cannot interrupt the
                // frame.
                AppPaths.getInstance().getPlatform().onLoginReady(Gdx.app);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Both the mask and the panel remove themselves after 0.5 s; currentPanel keeps its reference.
     */
    public void hidePanel(final Group g) {
        Gdx.app.getInput().setOnscreenKeyboardVisible(false);

        maskLayer.addAction(Actions.sequence(Actions.alpha(0f, 0.5f), Actions.removeActor()));
        g.addAction(Actions.sequence(Actions.moveToAligned(getWidth() * 0.5f, getHeight(), Align.bottom, 0.5f,
                Interpolation.circleIn), Actions.removeActor()));
    }

    public void setLoggedInElsewhere(boolean loggedInElsewhere) {
        this.loggedInElsewhere = loggedInElsewhere;
    }

    /**
     * The flag is set first so a second call does nothing. Removing the observer stops later
     * results from reaching this stage; the panels and the mask are disposed after the base stage.
     */
    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            LoginEventBus.getInstance().deleteObserver(this);

            super.dispose();

            if (menu != null) {
                menu.dispose();
            }
            if (registerPanel != null) {
                registerPanel.dispose();
            }

            if (loginPanel != null) {
                loginPanel.dispose();
            }

            if (thirdPartyPanel != null) {
                thirdPartyPanel.dispose();
            }

            if (serverPanel != null) {
                serverPanel.dispose();
            }

            if (settingsPanel != null) {
                settingsPanel.dispose();
            }

            if (maskLayer != null) {
                maskLayer.dispose();
            }

            // Unloads the same choice of assets the constructor loaded, then clears the
            // application's resourceLoader.
            if (AppPaths.getInstance().getPlatform().useAnimatedLogin()) {
                assets.unloadGroup(R.login.anim.class);
                assets.unload("login/img/cloud.png");
                assets.unload("login/img/ground.png");
                assets.unload("login/img/rooter.png");
                assets.unload("login/img/sky.png");
                assets.unload("login/img/ic_login.png");
                assets.unload("login/img/ic_login_weixin.png");
                assets.unload("login/img/ic_register.png");
                assets.unload("login/img/ic_enter.png");
            } else {
                assets.unloadGroup(R.login.class);
            }

            GameApplication.getInstance().resourceLoader = null;
        }
    }

    /**
     * initBaseUrl runs before baseUrl is read, so the page address is built on the initialised
     * base.
     */
    public void openWebLogin() {
        NetHelper.initBaseUrl();
        AppPaths.getInstance().getPlatform()
                .openUrl(Gdx.app, NetHelper.baseUrl + "myt_market/h5LoginView/html/index.html");
    }

    /**
     * Most positions are fixed pixel coordinates; the sky, the clouds, maitianAnim and the start
     * button are placed relative to the stage width or height.
     */
    @Override
    public void buildUi() {
        skyImage = new ImageActor("login/img/sky.png");
        groundImage = new ImageActor("login/img/ground.png");
        rooterImage = new ImageActor("login/img/rooter.png");

        leftCloud = new ImageActor("login/img/cloud.png");
        rightCloud = new ImageActor("login/img/cloud.png");

        dcAnim = new SpineActor("login/anim/dc.json");
        skyImage.setPosition(0, getHeight(), Align.topLeft);
        rooterImage.setPosition(254, 137);
        leftCloud.setPosition(0, getHeight() - 25, Align.top);
        rightCloud.setPosition(getWidth(), getHeight() - 5, Align.top);
        dcAnim.setPosition(1032, 402);

        cao1Anim = new SpineActor("login/anim/cao1.json");
        cao2Anim = new SpineActor("login/anim/cao2.json");
        cao3Anim = new SpineActor("login/anim/cao3.json");
        cao4Anim = new SpineActor("login/anim/cao4.json");
        shu1Anim = new SpineActor("login/anim/shu1.json");

        cao1Anim.setPosition(242, 400);
        cao2Anim.setPosition(1188, 405);
        cao3Anim.setPosition(360, 385);
        cao4Anim.setPosition(65, 333);
        shu1Anim.setPosition(745, 368);

        maogouAnim = new SpineActor("login/anim/maogou.json");
        xiong1Anim = new SpineActor("login/anim/xiong1.json");
        tuziAnim = new SpineActor("login/anim/tuzi_22052.json");
        huliAnim = new SpineActor("login/anim/huli_22052.json");

        maogouAnim.setPosition(713, 401);
        xiong1Anim.setPosition(503, 258);
        tuziAnim.setPosition(408, 115);
        huliAnim.setPosition(960, 110);
        tuziAnim.playAnimation("idle1", true);

        maitianAnim = new SpineActor("login/anim/maitian052.json");
        startButton = new SkeletonGroup("login/anim/anniu1052.json");
        startButton.fitSize();
        startButton.fitSize();
        startButton.playAnimation("idle", true);

        maitianAnim.setPosition(getWidth() * 0.5f, getHeight() - 330);
        startButton.setPosition(getWidth() * 0.5f, 100, Align.bottom);

        // The order of this list sets the draw order: sky and clouds at the back, groundImage over
        // cao1Anim, cao2Anim and dcAnim, and the start button on top.
        addActors(skyImage, leftCloud, rightCloud, cao1Anim, cao2Anim, dcAnim, groundImage, cao3Anim, cao4Anim,
                shu1Anim, rooterImage, maogouAnim, xiong1Anim, tuziAnim, huliAnim, maitianAnim, startButton);

        playIdle(dcAnim, cao1Anim, cao2Anim, cao3Anim, cao4Anim, shu1Anim, maogouAnim, xiong1Anim, huliAnim,
                maitianAnim);

        // All six panels are built up front and share this stage; they are only added to it when
        // shown.
        menu = new LoginMenu(this);
        registerPanel = new RegisterView(this);
        loginPanel = new LoginPanel(this, "", "");
        thirdPartyPanel = new BabyInfoPanel(this, "");
        serverPanel = new PhoneLoginPage(this);
        settingsPanel = new ResetPasswordPage(this);

        // Below a content ratio of 0.8 every panel is scaled about its centre; a ratio of 0.75
        // draws them at 75 percent, while 0.8 or above leaves them at full size.
        if (getContentRatio() < 0.8f) {
            menu.setOrigin(Align.center);
            menu.setScale(getContentRatio());

            registerPanel.setOrigin(Align.center);
            registerPanel.setScale(getContentRatio());

            loginPanel.setOrigin(Align.center);
            loginPanel.setScale(getContentRatio());

            thirdPartyPanel.setOrigin(Align.center);
            thirdPartyPanel.setScale(getContentRatio());

            serverPanel.setOrigin(Align.center);
            serverPanel.setScale(getContentRatio());

            settingsPanel.setOrigin(Align.center);
            settingsPanel.setScale(getContentRatio());
        }

        setupStartButton();

        // On iOS in demo mode, sign in with a fixed demo account
        if (Gdx.app.getType() == Application.ApplicationType.iOS && GameSettings.getInstance().isDemoMode()) {
            UserInfo.init(new UserInfo());
            UserInfo.get().setToken("YOUR_DEMO_TOKEN");
            UserInfo.get().setUid("YOUR_DEMO_UID");

            // On success the handler replaces UserInfo with the token and uid the server returned
            // and updates the channel; fail is empty, so a failed login keeps the values set just
            // above.
            UserNetApi.login("10000000000", "YOUR_DEMO_PASSWORD",
                    new NetHelper.ResultCallback2() {
                        public void handleLogin(UserResult.LoginResult result) {
                            UserInfo.init(new UserInfo());
                            UserInfo.get().setToken(result.getInfo().getToken());
                            UserInfo.get().setUid(result.getInfo().getUid());
                            AppPaths.getInstance().getPlatform().updateChannel(result.getCh(), result.getCls());
                        }

                        @Override
                        public void fail(NetResult result) {

                        }

                        @Override
                        public void success(NetResult result) {
                            handleLogin((UserResult.LoginResult) result);
                        }
                    });
        }

        // A stored non-empty token, including the demo values set above, bypasses the login
        // screen: an overlay handler is built, added to dataManager, and the current stage fades
        // to dataManager.
        if (UserInfo.get() != null && UserInfo.get().getToken() != null && UserInfo.get().getToken().length() > 0) {
            GameApplication.getInstance().overlayStage = ChannelHandlerFactory
                    .createHandler(AppPaths.getInstance().getPlatform().getChannel());
            GameApplication.getInstance().dataManager
                    .addStage(GameApplication.getInstance().overlayStage);

            SceneTransition.crossFade(GameApplication.getInstance().getCurrentStage(),
                    GameApplication.getInstance().dataManager,
                    new Runnable() {
                        @Override
                        public void run() {
                            // When mainScreen is already null the runnable returns early, since
                            // there is nothing to dispose or clear.
                            if (GameApplication.getInstance().mainScreen != null) {
                                GameApplication.getInstance().mainScreen
                                        .dispose();
                            } else
                                return;
                            GameApplication.getInstance().mainScreen = null;
                        }
                    });

        } else if (GameApplication.getInstance().getCurrentStage() == GameApplication.getInstance().mainScreen) {
            // Otherwise, if the main screen is showing, it fades into this login stage and is
            // disposed once the fade ends.
            SceneTransition.crossFade(GameApplication.getInstance().getCurrentStage(), this,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (GameApplication.getInstance().mainScreen != null) {
                                GameApplication.getInstance().mainScreen
                                        .dispose();
                            } else
                                return;
                            GameApplication.getInstance().mainScreen = null;
                        }
                    });
        }

        // Without web login a user who was logged in elsewhere goes straight to the login panel.
        if (loggedInElsewhere && !AppPaths.getInstance().getPlatform().useWebLogin(Gdx.app)) {
            showPanel(loginPanel);
        }

        try {
            // Failures in the platform's creation hook are swallowed so the screen still comes up.
            AppPaths.getInstance().getPlatform().onLoginCreated(Gdx.app);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Clears the application's list of loaded files when its listener is a GameApplication.
     * Without web login, being logged in elsewhere shows a warning dialog and the login panel, and
     * a stored non-empty "phone" preference shows the login panel alone. It then loops the login
     * music.
     */
    @Override
    public void enableTouchAll() {
        super.enableTouchAll();

        if (Gdx.app != null) {
            ApplicationListener app = Gdx.app.getApplicationListener();
            if (app != null && app instanceof GameApplication) {
                ((GameApplication) app).getLoadedFiles().clear();
            }
        }

        if (!AppPaths.getInstance().getPlatform().useWebLogin(Gdx.app)) {
            if (loggedInElsewhere) {
                new TipDialog().setMessage("您的账号在其他设备登录，如非您本人所为，\n\n可能密码已经泄露，请及时修改密码")
                        .setDisposeOnHide()
                        .show(this, null, null);

                if (loginPanel != null) {
                    showPanel(loginPanel);
                }
            } else if (PreferenceStore.getInstance().userPrefs.getString("phone", null) != null
                    && PreferenceStore.getInstance().userPrefs.getString("phone", null).length() != 0) {
                if (loginPanel != null) {
                    showPanel(loginPanel);
                }
            }
        }

        playMusic("music/bgm/bgm_login.mp3", true, 1f, 1f);

        // Dropping the overlay stage here makes the next successful login build a fresh one, since
        // onLoginResult only creates one when the field is null.
        if (GameApplication.getInstance().overlayStage != null) {
            GameApplication.getInstance().overlayStage.dispose();
            GameApplication.getInstance().overlayStage = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A current panel with no stage has already been removed, so back falls through to the
        // base behaviour.
        if (currentPanel != null && currentPanel.getStage() != null) {
            hidePanel(currentPanel);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Only String payloads from LoginEventBus are passed on as login results; anything else is
        // ignored.
        if (observable instanceof LoginEventBus && obj != null && obj instanceof String) {
            onLoginResult((String) obj);
        }
    }
}

/*
 * Drives the login part of the app as a libGDX application. It holds one current BaseStage, gives
 * it input, viewport updates and back-key presses, and calls act and draw on it each frame; stages
 * are swapped through setCurrentStage. create builds the login stages and asks AdManager for a
 * launch ad. The ad screen is shown if one arrives, otherwise the login flow. When the ad
 * finishes, it moves on to the login flow or fades into the login screen, depending on the
 * "isPlayedLogo" preference. Platform keyboard notices are stored and used to lift the stage root
 * above the keyboard, and a "2" notice from BaseLearningControl becomes a back press on video
 * stages.
 */
package com.elrotro.mgarden.login2;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.dialog.LaunchAdScreen;
import com.elrotro.mgarden.by.video.ClassVideoActor;
import com.elrotro.mgarden.by.video.LoadingView;
import com.elrotro.mgarden.by.video.StartupView;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.english.EnglishScene;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.videoplayer.VideoPlayerScreen;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.LoginAdObservable;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.PresetLoader;
import com.elrotro.mgarden.utils.ad.UserInfoEvents;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.OnKeyboardChangeListener;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class LoginGame implements ApplicationListener, OnKeyboardChangeListener, Observer {

    /**
     * Set by the constructor and cleared at the end of dispose, so getInstance returns null before
     * construction and after teardown.
     */
    private static LoginGame instance;

    public static LoginGame getInstance() {
        return instance;
    }

    /**
     * Stage slots are public so other code can reach them through getInstance; dispose disposes
     * and clears several of them.
     */
    public BaseStage overlayStage;
    public BaseStage pendingStage;
    /**
     * The only stage that is rendered, resized and given input. Change it through setCurrentStage
     * so the input processor, focus listener and parent-entry flag follow it.
     */
    private BaseStage currentStage;

    public ClassPage modalScreen;
    public BaseStage tutorialStage;
    public StartupView loginFlow;
    public LoginScreen loadingScreen;
    public ClassVideoActor accountPanel;
    public EnglishScene gameStage;
    public ParentCenterScreen lastStage;
    public LoadingView sharedResources;
    public ClassPage transitionScreen;
    public BaseStage cachedStage;

    private AssetLoader assetLoader;
    public LaunchAdScreen launchAd;
    private Runnable onLoaded;

    /**
     * AssetLoader.init runs before its instance is read into assetLoader, which render and dispose
     * use later.
     */
    public LoginGame(Runnable onLoaded) {
        this.onLoaded = onLoaded;
        instance = this;
        AssetLoader.init();
        assetLoader = AssetLoader.getInstance();
    }

    /**
     * 缓存登录音乐
     */
    void cacheLoginMusic() {
        // The bundled track is copied under a temporary name and then renamed, so the final file
        // appears only after a complete copy. Because the exists check looks at the final name,
        // the copy runs once; if it fails, the exception is printed and the copy is tried again on
        // the next launch.
        try {
            File bgmMusic = new File(Platform.get().getAppManager().getAbsPath() + "bgm_login.mp3");
            if (!bgmMusic.exists()) {
                Gdx.files.internal("music/bgm/bgm_login.mp3").copyTo(Gdx.files.absolute(Platform.get().getAppManager().getAbsPath() + "bgm_login_temp.mp3"));
                Gdx.files.absolute(Platform.get().getAppManager().getAbsPath() + "bgm_login_temp.mp3").file()
                        .renameTo(new File(Platform.get().getAppManager().getAbsPath() + "bgm_login.mp3"));
                // The path is stored only when the copy happens, so later launches keep the value
                // saved the first time.
                Preferences preferences = PreferenceStore.getSettingsPreferences();
                preferences.putString("LoginMusicPath", Gdx.files.absolute
                        (Platform.get().getAppManager().getAbsPath() + "bgm_login.mp3").file().getAbsolutePath());
                preferences.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void create() {
        // The caller's callback runs before any other setup in create.
        onLoaded.run();
        AppAction.getMarketShowStatus();
        AppAction.getOneKeyLoginType();

        // Presets are loaded only off Android, and the null check skips them when there is no
        // Gdx.app.
        if (Gdx.app != null && Gdx.app.getType() != Application.ApplicationType.Android) {
            PresetLoader.loadPresets();
        }

        LoginAdObservable.getInstance().fetchLoginAd();
        BaseLearningControl.getInstance(Gdx.app).addObserver(this);

        // The file copy runs on AdManager.executor instead of inline in create.
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                cacheLoginMusic();
            }
        });

        // render calls assetLoader.update every frame after these loads are requested.
        assetLoader.loadResources(R.common.class);
        assetLoader.loadAtlas("login/img/login.atlas");
        // Cleared again in dispose, which passes null.
        Platform.get().setKeyboardChangeListener(this);

        // 将用户信息初始化为null
        UserInfo.init(null);

        // Both ad branches below use these parts. StartupView wraps the login screen, the loading
        // view and the video actor.
        sharedResources = new LoadingView();
        accountPanel = new ClassVideoActor("", "");
        final LoginScreen loginScreen = loadingScreen = new LoginScreen();
        loginFlow = new StartupView(loginScreen, sharedResources, accountPanel);
        // Read once here and captured as final for the ad callback.
        final boolean hasPlayedLogo = PreferenceStore.getSettingsPreferences().getBoolean("isPlayedLogo", false);

        AdManager.getInstance().loadLaunchAd(new AdManager.LaunchAdCallback() {
            @Override
            public void onLoaded(final LaunchADResponse.LaunchADInfo info) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // A null info means no ad, so the login flow is shown at once. An
                        // exception while building the ad screen falls back the same way.
                        if (info != null) {
                            try {
                                launchAd = new LaunchAdScreen(info);
                                launchAd.setOnFinish(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When the logo has not been played, the ad fades to alpha
                                        // 0.3 over 0.3 seconds. The login flow is then shown with
                                        // zero delay and the ad is disposed.
                                        if (!hasPlayedLogo) {
                                            launchAd.addAction(Actions.sequence(Actions.alpha(0.3f, 0.3f), Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loginFlow.setDelay(0);
                                                    setCurrentStage(loginFlow);
                                                    // dispose may already have released launchAd and set
                                                    // it to null before this action runs.
                                                    if (launchAd != null) {
                                                        launchAd.dispose();
                                                        launchAd = null;
                                                    }
                                                }
                                            })));
                                        } else {
                                            // When the logo has been played, StartupView is
                                            // skipped. Its three parts get onEnter, then the ad
                                            // fades into the login screen and is disposed when the
                                            // fade completes.
                                            sharedResources.onEnter();
                                            accountPanel.onEnter();
                                            loadingScreen.onEnter();
                                            Transitions.fadeTransition(launchAd, loadingScreen, new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (launchAd != null) {
                                                        launchAd.dispose();
                                                        launchAd = null;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // The finish handler is attached before the ad becomes current.
                                setCurrentStage(launchAd);
                            } catch (Exception e) {
                                setCurrentStage(loginFlow);
                            }
                        } else {
                            setCurrentStage(loginFlow);
                        }
                    }
                });
            }
        });
    }

    boolean isIosPlatformCheck() {
        // True only on iOS while examine mode is on.
        return Gdx.app.getType() == Application.ApplicationType.iOS && AppSettings.getInstance().isExamineMode();
    }

    public void setCurrentStage(BaseStage stage) {
        try {
            // Music is stopped only when leaving a ClassPage. Errors are printed so the switch
            // still goes ahead.
            if (currentStage != null && currentStage instanceof ClassPage) {
                currentStage.stopAllMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentStage = stage;
        UserInfoEvents.getInstance().setPage(currentStage);
        currentStage.getViewport().apply(true);
        Gdx.input.setInputProcessor(currentStage);
        if (currentStage != null) {
            // When an actor gains focus while the keyboard is up, the root is raised by the gap.
            // For example, a keyboard top at stage y 400 and an actor bottom at 250 raise the root
            // by 150.
            currentStage.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    try {
                        if (focused && actor != null && keyboardVisible && currentStage != null) {
                            // keyboardY is a screen coordinate, so it is converted to stage
                            // coordinates before the comparison.
                            Vector2 keyboardTop = currentStage.screenToStageCoordinates(new Vector2(0, keyboardY));
                            Vector2 actorBottom = actor.localToStageCoordinates(new Vector2(0, 0));
                            if (actorBottom.y < keyboardTop.y) {
                                currentStage.getRoot().setY(currentStage.getRoot().getY() + keyboardTop.y - actorBottom.y);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The entry-parent flag is true only while a ParentCenterScreen is current.
        if (currentStage instanceof ParentCenterScreen) {
            BaseLearningControl.getInstance(Gdx.app).setEntryParent(true);
        } else {
            BaseLearningControl.getInstance(Gdx.app).setEntryParent(false);
        }
    }

    public BaseStage getCurrentStage() {
        return currentStage;
    }

    @Override
    public void resize(int width, int height) {
        if (currentStage != null) {
            // Passing true recentres the camera on the new size.
            currentStage.getViewport().update(width, height, true);
        }
    }

    @Override
    public void render() {
        // The screen is cleared every frame, even when no stage is set.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (currentStage != null) {
            currentStage.getViewport().apply(true);
            // Back handling runs before act and draw in the same frame.
            checkBackKey();
            try {
                currentStage.act();
                currentStage.draw();
            } catch (Exception e) {
                // The failure is reported through putUmAgent with the stage's text appended after
                // '#', then rethrown, so the frame does not carry on.
                Platform.get().getAppManager().putUmAgent(Gdx.app, new Exception(e.getMessage() + "#" + currentStage, e));
                throw new RuntimeException(e);
            }
        }
        // The asset loader advances every frame, whether or not a stage is set.
        assetLoader.update();
    }

    private void checkBackKey() {
        // Android BACK and desktop ESCAPE both lead to handleBackPress. render calls this only
        // when currentStage is not null.
        if (Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
            currentStage.handleBackPress();
        }
    }

    @Override
    public void pause() {
        if (currentStage != null) {
            currentStage.onVisible();
        }
    }

    @Override
    public void resume() {
        if (currentStage != null) {
            // Resuming sets the stage as input processor again and refreshes its download dialog.
            // Touch is re-enabled only if the stage was flagged paused, and the flag is then
            // cleared.
            Gdx.input.setInputProcessor(currentStage);
            currentStage.refreshDownloadDialog();
            if (currentStage.paused) {
                currentStage.enableAllTouch();
                currentStage.paused = false;
            }
        }
    }

    /**
     * Written by onKeyBoardChanged and read by the focus listener in setCurrentStage; keyboardY is
     * in screen coordinates.
     */
    boolean keyboardVisible = false;
    float keyboardY = 0;

    @Override
    public void onKeyBoardChanged(final boolean visible, final float y) {
        // The fields are set inside the posted runnable, not when the platform calls this method.
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    keyboardY = y;
                    keyboardVisible = visible;
                    if (currentStage == null) {
                        return;
                    }
                    Actor focusedActor = currentStage.getKeyboardFocus();
                    // With no focused actor, or when the keyboard hides, the root returns to the
                    // origin, undoing any earlier lift.
                    if (focusedActor == null) {
                        currentStage.getRoot().setPosition(0, 0);
                    } else {
                        if (visible) {
                            Vector2 keyboardTop = currentStage.screenToStageCoordinates(new Vector2(0, keyboardY));
                            Vector2 actorBottom = focusedActor.localToStageCoordinates(new Vector2(0, 0));
                            // The root is lifted only when the actor's bottom is below the
                            // keyboard top. For example, an actor at 300 with the keyboard top at
                            // 280 stays where it is.
                            if (actorBottom.y < keyboardTop.y) {
                                currentStage.getRoot().setY(currentStage.getRoot().getY() + keyboardTop.y - actorBottom.y);
                            }
                        } else {
                            currentStage.getRoot().setPosition(0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Unregisters from BaseLearningControl and clears every observer on AdManager,
        // SqljetDatabaseOpenHelper and PaidClassRegistry.
        BaseLearningControl.getInstance(Gdx.app).deleteObserver(this);
        AdManager.getInstance().deleteObservers();
        SqljetDatabaseOpenHelper.getInstance().deleteObservers();
        PaidClassRegistry.getInstance().deleteObservers();
        UiUtils.init();
        if (loginFlow != null) loginFlow.dispose();
        if (sharedResources != null) sharedResources.dispose();
        if (loadingScreen != null) loadingScreen.dispose();
        if (overlayStage != null) overlayStage.dispose();
        if (pendingStage != null) pendingStage.dispose();
        if (cachedStage != null) cachedStage.dispose();
        if (gameStage != null) gameStage.dispose();
        if (accountPanel != null) accountPanel.dispose();
        if (launchAd != null) {
            launchAd.dispose();
            launchAd = null;
        }
        // A failure here is printed so the rest of the teardown still runs.
        try {
            if (currentStage != null) {
                currentStage.dispose();
                currentStage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginFlow = null;
        sharedResources = null;
        loadingScreen = null;
        overlayStage = null;
        cachedStage = null;
        gameStage = null;
        accountPanel = null;
        lastStage = null;
        // Loaders, user info and toasts are released. Then input and the keyboard listener are
        // detached, and the singleton is cleared last.
        assetLoader.dispose();
        UserInfo.dispose();
        Toast2.releaseResources();
        Gdx.input.setInputProcessor(null);
        Platform.get().setKeyboardChangeListener(null);
        instance = null;
    }


    @Override
    public void update(Observable object, Object data) {
        // key back键监听
        if ("2".equalsIgnoreCase("" + data)) {
            if (currentStage == null) {
                return;
            }
            if (currentStage instanceof ClassVideoActor || currentStage instanceof VideoPlayerScreen) {
                currentStage.handleBackPress();
            }
        }
    }
}

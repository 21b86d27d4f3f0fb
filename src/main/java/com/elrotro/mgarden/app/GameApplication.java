/*
 * Runs the game's libGDX lifecycle and owns whichever stage is current. create loads shared
 * assets, builds the startup screens and either goes straight to the startup screen or first shows
 * a launch ad fetched through AdManager. render and resize, plus input and keyboard changes, are
 * all routed to the current stage through setCurrentStage. When the soft keyboard covers a focused
 * widget, the stage root is shifted up. dispose tears down observers, stages and the asset loader.
 */
package com.elrotro.mgarden.app;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.ui.widget.LaunchAdWidget;
import com.elrotro.mgarden.chapter.CourseNotifier;
import com.elrotro.mgarden.chapter.EnglishChapter;
import com.elrotro.mgarden.chapter.LessonScreen;
import com.elrotro.mgarden.login.LoginStage;
import com.elrotro.mgarden.parent.ParentSettingsScreen2;
import com.elrotro.mgarden.parent.PersonalScreen;
import com.elrotro.mgarden.preview.ClassLessonScreen;
import com.elrotro.mgarden.preview.LoadingScreen;
import com.elrotro.mgarden.preview.StartupVideoScreen;
import com.elrotro.mgarden.utils.ChannelHandlerFactory;
import com.elrotro.mgarden.utils.ads.AdManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.ads.PresetLoader;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.platform.KeyboardListener;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.StaticCacheCleaner;
import com.elrotro.mgarden.utils.anim.Toast2;
import com.elrotro.mgarden.utils.anim.WidgetUtils;

import java.io.File;
import java.util.HashSet;

/**
 * Implements KeyboardListener so that AppPaths can report soft-keyboard changes, which
 * onKeyboardChanged turns into stage root offsets.
 */
public class GameApplication implements ApplicationListener, KeyboardListener {
    /**
     * Receives render, resize, back-key and input events; it is null until create picks a screen,
     * so frames drawn while the launch ad loads only clear the screen.
     */
    private BaseStage currentStage;

    public LaunchAdWidget adScreen;
    public StartupVideoScreen mainScreen;
    public BaseStage overlayStage;
    public ParentSettingsScreen2 dialogScreen;
    public EnglishChapter splashScreen;
    public PersonalScreen loadingScreen;
    public BaseStage bottomStage;
    public LoginStage resourceLoader;
    public LoadingScreen dataManager;
    public ClassLessonScreen userSession;
    private Runnable startCallback;
    /**
     * Static, so the value outlives this instance; create clears it again once at least 30 minutes
     * have passed since lastAdShownTime.
     */
    static boolean adShown = false;
    /**
     * Set when the class loads and reset only when create clears adShown.
     */
    static long lastAdShownTime = System.currentTimeMillis();
    /**
     * Set by the constructor, so getInstance returns null before a GameApplication is built and
     * the latest one after.
     */
    private static GameApplication instance;
    public static GameApplication getInstance() {
        return instance;
    }

    // Back key or F1 is forwarded to the current stage
    private void handleBackKey() {
        // Polled each frame from render, so a press is seen once, on the frame it happens.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)
                || Gdx.input.isKeyJustPressed(Input.Keys.F1)) {
            if (currentStage != null) {
                currentStage.onBackPressed();
            }
        }
    }
    public GameApplication(Runnable startCallback) {
        super();
        this.startCallback = startCallback;
        instance = this;
    }

    HashSet<String> loadedFiles = new HashSet<>();
    HashSet<String> failedFiles = new HashSet<>();

    /**
     * Returns the set itself rather than a copy; the lock covers only the return.
     */
    public synchronized HashSet<String> getLoadedFiles() {
        return this.loadedFiles;
    }

    /**
     * Music is stopped only when the outgoing stage is a LessonScreen. The failure is caught so
     * that the switch still happens.
     */
    public void setCurrentStage(BaseStage stage) {
        try {
            if (currentStage != null && currentStage instanceof LessonScreen) {
                currentStage.stopMusic();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        currentStage = stage;
        // Passing null clears the input processor.
        Gdx.input.setInputProcessor(currentStage);
        if (currentStage != null) {
            // Each call adds another focus listener to the incoming stage, which applies the same
            // keyboard offset as onKeyboardChanged when focus moves while the keyboard is up.
            currentStage.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    try {
                        if (focused && actor != null && keyboardVisible
                                && currentStage != null) {
                            Vector2 rPos = currentStage
                                    .screenToStageCoordinates(new Vector2(0, keyboardHeight));
                            Vector2 pPos = actor
                                    .localToStageCoordinates(new Vector2(0, 0));
                            Gdx.app.log("MT", rPos.y + "###" + pPos.y);
                            // Only lifts the root and never lowers it, so a widget already above
                            // the keyboard line leaves the layout as it is.
                            if (pPos.y < rPos.y) {
                                currentStage.getRoot().setY(
                                        rPos.y
                                                + currentStage.getRoot().getY()
                                                - pPos.y);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Written by onKeyboardChanged and read by the focus listener so that focus changes while the
     * keyboard is open are also handled.
     */
    boolean keyboardVisible = false;
    float keyboardHeight = 0;

    @Override
    public void onKeyboardChanged(boolean show, float kHeight) {
        try {
            keyboardHeight = kHeight;
            keyboardVisible = show;
            if (currentStage != null) {
                // With no focused actor nothing moves, and that includes the reset when the
                // keyboard hides.
                Actor focus = currentStage.getKeyboardFocus();
                if (focus != null) {
                    if (show) {
                        // Converts the keyboard height from screen to stage coordinates and
                        // compares it with the focused actor's bottom edge in stage space. For
                        // example, rPos.y 300, pPos.y 120 and root y 0 give root y 180, which puts
                        // the actor's bottom at 300.
                        Vector2 rPos = currentStage
                                .screenToStageCoordinates(new Vector2(0,
                                        keyboardHeight));
                        Vector2 pPos = focus
                                .localToStageCoordinates(new Vector2(0, 0));
                        Gdx.app.log("MT", rPos.y + "###" + pPos.y);
                        if (pPos.y < rPos.y) {
                            currentStage.getRoot().setY(
                                    rPos.y + currentStage.getRoot().getY()
                                            - pPos.y);
                        }
                        // Returns here so that the reset below runs only when the keyboard is
                        // hidden.
                        return;
                    }
                    currentStage.getRoot().setPosition(0, 0);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public synchronized HashSet<String> getFailedFiles() {
        return this.failedFiles;
    }

    /**
     * Shared loader that render advances every frame and dispose releases under the AssetLoader
     * class lock.
     */
    final AssetLoader assetLoader = AssetLoader.getInstance();

    @Override
    public void create() {
        // Runs before any asset or screen setup.
        startCallback.run();

        if (Gdx.app != null && Gdx.app.getType() != Application.ApplicationType.Android) {
            PresetLoader.startPresetSync();
        }

        // The music copy runs on AdManager's executor so that file I/O stays off the render
        // thread.
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                copyLoginMusic();
            }
        });
        assetLoader.loadResources(R.common.class);
        assetLoader.loadResources(R.loading.class);
        assetLoader.loadAtlas("classes/videos/video.atlas");
        ChannelHandlerFactory.createHandler(AppPaths.getInstance().getDirs().getChannelKey());
        AppPaths.getInstance().addKeyboardListener(this);
        AppAction.initialize();
        UserInfo.init(null);
        dataManager = new LoadingScreen();
        userSession = new ClassLessonScreen("", "");
        resourceLoader = new LoginStage();
        // The startup screen is built with the login stage, loading screen and lesson screen
        // created just above, so they must exist first.
        mainScreen = new StartupVideoScreen(resourceLoader, dataManager, userSession);

        // 30 * 60 * 1000 is 1,800,000 ms. Math.abs also allows the gap to be measured when the
        // clock has moved backwards.
        if (adShown && Math.abs(System.currentTimeMillis() - lastAdShownTime) >= 30 * 60 * 1000) {
            adShown = false;
            lastAdShownTime = System.currentTimeMillis();
        }

        // A true result from shouldShowAd skips the ad request, just as an earlier ad does.
        if (adShown || shouldShowAd()) {
            setCurrentStage(mainScreen);
        } else {
            if (!adShown) {
                // Set before the request so that another create in the same process within the
                // window does not request a second ad.
                adShown = true;
                AdManager.getInstance().loadLaunchAd(new AdManager.AdCallback() {
                    @Override
                    public void onLoaded(final LaunchADResponse.LaunchADInfo info) {
                        // The callback may arrive off the render thread, so stage changes are
                        // posted to it.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (info != null) {
                                    try {
                                        adScreen = new LaunchAdWidget(info);
                                        adScreen.setOnClose(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adScreen != null) {
                                                    // Fades the ad to alpha 0.3 over 0.3 seconds, then
                                                    // switches to the startup screen with no delay and
                                                    // disposes the ad. The null checks cover the ad
                                                    // having been disposed already.
                                                    adScreen.addAction(Actions.sequence(Actions.alpha(0.3f, 0.3f), Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mainScreen.setDelay(0f);
                                                            setCurrentStage(mainScreen);
                                                            if (adScreen != null) {
                                                                adScreen.dispose();
                                                                adScreen = null;
                                                            }
                                                        }
                                                    })));
                                                }
                                            }
                                        });
                                        setCurrentStage(adScreen);
                                    } catch (Exception e) {
                                        // If the ad widget fails to build, or no ad info arrives,
                                        // the startup screen is shown so that the app never stays
                                        // blank.
                                        setCurrentStage(mainScreen);
                                    }
                                } else {
                                    setCurrentStage(mainScreen);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    void copyLoginMusic() {
        try {
            // The base directory string is concatenated directly, so it has to end with a path
            // separator.
            if (!new File(AppPaths.getInstance().getDirs().getBaseDir() + "bgm_login.mp3")
                    .exists()) {
                // Copies under a temp name and then renames it, so the final file appears only
                // after a full copy; a half-finished copy never passes the existence check above.
                Gdx.files.internal("music/bgm/bgm_login.mp3")
                        .copyTo(Gdx.files.absolute(AppPaths.getInstance().getDirs().getBaseDir()
                                + "bgm_login_temp.mp3"));
                Gdx.files.absolute(AppPaths.getInstance().getDirs().getBaseDir() + "bgm_login_temp.mp3")
                        .file().renameTo(new File(AppPaths.getInstance().getDirs().getBaseDir() + "bgm_login.mp3"));
                // The absolute path is saved to the settings preferences only when a copy was made
                // on this run.
                Preferences settings = PreferenceStore.getSettingsPrefs();
                settings.putString(
                        "LoginMusicPath",
                        Gdx.files.absolute(AppPaths.getInstance().getDirs().getBaseDir() + "bgm_login.mp3")
                                .file().getAbsolutePath());
                settings.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // Detaches observers from the shared singletons before the stages are torn down.
        AdManager.getInstance().deleteObservers();
        SqljetDatabaseOpenHelper.getInstance().deleteObservers();
        CourseNotifier.getInstance().deleteObservers();
        StaticCacheCleaner.clear();
        WidgetUtils.clearLoading();
        if (mainScreen != null) {
            mainScreen.dispose();
        }
        if (dataManager != null) {
            dataManager.dispose();
        }
        if (resourceLoader != null) {
            resourceLoader.dispose();
        }
        if (overlayStage != null) {
            overlayStage.dispose();
        }
        if (bottomStage != null) {
            bottomStage.dispose();
        }

        if (dialogScreen != null) {
            dialogScreen.dispose();
        }
        if (splashScreen != null) {
            splashScreen.dispose();
        }
        if (adScreen != null) {
            adScreen.dispose();
            adScreen = null;
        }
        try {
            // currentStage can be one of the stages disposed above, so this call is wrapped to
            // keep an exception from stopping the rest of the shutdown.
            if (currentStage != null) {
                currentStage.dispose();
                currentStage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainScreen = null;
        dataManager = null;
        resourceLoader = null;
        overlayStage = null;
        bottomStage = null;
        dialogScreen = null;
        splashScreen = null;
        // Locks on the AssetLoader class while releasing the shared loader.
        synchronized (AssetLoader.class) {
            assetLoader.dispose();
        }
        UserInfo.dispose();
        Toast2.releaseResources();
    }

    /**
     * True only on iOS when GameSettings reports isExamined; create then shows the startup screen
     * without requesting the launch ad.
     */
    boolean shouldShowAd() {
        return (Gdx.app.getType() == Application.ApplicationType.iOS && GameSettings
                .getInstance().isExamined());
    }

    public BaseStage getCurrentStage() {
        return currentStage;
    }

    @Override
    public void pause() {


    }

    @Override
    public void render() {
        // Asset loading advances before the clear, every frame, even when no stage is current.
        assetLoader.update();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (currentStage != null) {
            currentStage.act();
            currentStage.draw();
            // Checked after drawing, so the back press goes to the stage that was current during
            // this frame.
            handleBackKey();
        }
    }

    @Override
    public void resize(int width, int height) {
        if (currentStage != null) {
            // Only the current stage's viewport is updated; other stages keep their old size until
            // they become current and get a resize.
            currentStage.getViewport().update(width, height);
        }
    }

    @Override
    public void resume() {
        // Acts only when the stage's paused flag is set; pause itself does nothing here.
        if (currentStage != null && currentStage.paused) {
            currentStage.enableTouchAll();
            currentStage.paused = false;
        }
    }

}

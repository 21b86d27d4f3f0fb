/*
 * Base for the game's scene2d stages: each uses a 1423x800 world that scales to fill the screen
 * height and records where the screen's left and right edges fall in that world. Subclasses build
 * their actors in buildUi, which refresh can rerun after clearing the root. The stage owns the
 * Music it starts through playMusic and a SoundManager, and releases both when silenced or
 * disposed; dispose also disposes every Disposable actor in the tree and unlinks the parent chain.
 * Input handling adds a double-press back-to-exit rule and a letter filter for one Android input
 * method, and checkLogin moves to a login stage when no token is stored.
 */
package com.elrotro.mgarden.utils.anim;

import com.elrotro.mgarden.utils.guide.SoundManager;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.login.LoginStage;
import com.elrotro.mgarden.preview.LoadingScreen;
import com.elrotro.mgarden.preview.StartupVideoScreen;
import com.elrotro.mgarden.ui.widget.HomeScreen;
import com.elrotro.mgarden.ui.widget.LaunchAdWidget;
import com.elrotro.mgarden.ui.widget.ObserverStage;
import com.elrotro.mgarden.utils.ads.AdManager;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.LinkedList;

public abstract class BaseStage extends Stage {

    /**
     * Stage this one was opened from; dispose calls detachParent, which clears this link and every
     * link above it.
     */
    public BaseStage parent;
    protected AssetLoader assets = AssetLoader.getInstance();
    protected SoundManager sounds;
    /**
     * Receives URIs passed to openUri; while it is null, openUri does nothing.
     */
    protected com.elrotro.mgarden.ui.widget.AvatarPreview uriHandler;
    /**
     * Holds the last value passed to setSilenced.
     */
    public boolean paused;
    /**
     * Time in ms of the previous back press, compared against in onBackPressed.
     */
    private long lastBackPressTime;
    private float leftInset, rightInset;
    /**
     * Music started by playMusic and not yet disposed; one-shot tracks remove themselves when they
     * finish.
     */
    private Array<Music> music = new Array<>();

    public BaseStage() {
        super(new ScalingViewport(Scaling.fillY, 1423, 800), new PolygonSpriteBatch());
        Vector2 tmp = new Vector2();
        // Maps screen point (0,0) into stage coordinates, so x is where the screen's left edge
        // falls in the 1423-wide world. On a 1200x800 screen the centred world overflows by 223
        // units, giving leftInset 111.5 and rightInset 1311.5; on a screen wider than the world's
        // ratio leftInset comes out negative.
        screenToStageCoordinates(tmp);
        leftInset = tmp.x;
        // Treats the overflow as symmetric, so the right screen edge sits as far inside the
        // world's right side as the left edge sits from zero.
        rightInset = getWidth() - leftInset;
        Gdx.app.log("left", leftInset + "");
        Gdx.app.log("right", rightInset + "");

        sounds = new SoundManager();
    }

    /**
     * Walks up the parent links, saving the next stage before cutting each link so the recursion
     * can continue; a null or parentless stage ends the walk.
     */
    public static void detachParent(BaseStage e) {
        if (e != null && e.parent != null) {
            BaseStage tmp = e.parent;
            e.parent = null;
            detachParent(tmp);
        }
    }

    /**
     * Makes the actor and its whole subtree touchable; a null actor is ignored.
     */
    static void enableTouch(Actor actor) {
        if (actor == null) {
            return;
        }
        actor.setTouchable(Touchable.enabled);
        if (actor instanceof Group) {
            for (Actor e : ((Group) actor).getChildren()) {
                e.setTouchable(Touchable.enabled);
                if (e instanceof Group) {
                    enableTouch(e);
                }
            }
        }
    }

    /**
     * On Android only, reads the static DEFAULT_INPUT_METHOD_NAME field of the application class
     * by reflection and reports whether its text contains FlyIME; any failure, such as a missing
     * class or field or a null value, yields false.
     */
    static boolean isFlyImeInput() {
        if (Gdx.app.getType() != Application.ApplicationType.Android) {
            return false;
        }
        try {
            Class clz = Class.forName("com.elrotro.mgarden.MGardenApplication");
            Field field = clz.getDeclaredField("DEFAULT_INPUT_METHOD_NAME");
            field.setAccessible(true);
            Object name = field.get(null);
            return name.toString().contains("FlyIME");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each call opens a new Music from the asset file and starts it at once. A looping track stays
     * in the list until setSilenced or dispose disposes it; a one-shot track removes and disposes
     * itself on completion.
     */
    public Music playMusic(String name, boolean loop, float volume, float pan) {
        Music bgMusic = Gdx.audio.newMusic(AssetLoader.getInstance().getFile(name));
        bgMusic.setLooping(loop);
        bgMusic.setVolume(volume);

        if (!loop) {
            bgMusic.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music music) {
                    // The listener's parameter hides the field, hence the qualified
                    // BaseStage.this.music.
                    BaseStage.this.music.removeValue(music, true);
                    music.dispose();
                }
            });
        }
        bgMusic.play();

        music.add(bgMusic);

        return bgMusic;
    }

    /**
     * Disposes and forgets all tracked music and sets paused to false; sound effects keep playing.
     */
    public void stopMusic() {
        setSilenced(false);
    }

    public void openUri(URI uri) {
        if (uriHandler != null) {
            uriHandler.setAvatar(uri);
        }
    }

    /**
     * Whatever the flag, every tracked Music is disposed and the list emptied, and nothing is
     * restarted on false; only true also stops all SoundManager sounds.
     */
    public void setSilenced(boolean b) {
        paused = b;
        for (Music e : music) {
            e.dispose();
        }
        music.clear();
        if (b) {
            sounds.stopAll();
        }
    }

    public void addActors(Actor... actors) {
        for (Actor e : actors) {
            addActor(e);
        }
    }

    public abstract void buildUi();

    @Override
    public void dispose() {
        // Breadth-first walk of the actor tree: the list doubles as the queue and grows while the
        // index loop runs, so every nested Group is visited once and each Disposable actor is
        // disposed. A failing dispose is printed and the walk goes on.
        LinkedList<Group> list = new LinkedList<>();
        list.add(getRoot());
        for (int i = 0; i < list.size(); i++) {
            Group parent = list.get(i);
            for (Actor e : parent.getChildren()) {
                if (e instanceof Disposable) {
                    try {
                        ((Disposable) e).dispose();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (e instanceof Group) {
                    list.add((Group) e);
                }
            }
        }
        // Detaches every collected Group, root included, only after all disposals are done.
        for (Actor e : list) {
            e.remove();
        }
        sounds.release();
        for (Music e : music) {
            e.dispose();
        }
        music.clear();
        detachParent(this);
        super.dispose();
    }

    public void enableTouchAll() {
        try {
            enableTouch(getRoot());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key code from the latest keyDown, or -1 when keyTyped has consumed it.
     */
    volatile int pendingKey = -1;

    @Override
    public boolean keyDown(int keyCode) {
        pendingKey = keyCode;
        return super.keyDown(keyCode);
    }

    @Override
    public boolean keyTyped(char character) {
        boolean handled;
        // With FlyIME active on Android, a Latin letter reaches the actors only when a keyDown
        // came before it; a letter without one is swallowed by returning true. Every path resets
        // pendingKey to -1.
        if ((character <= 'z' && character >= 'a' || character <= 'Z' && character >= 'A') && isFlyImeInput()) {
            if (-1 != pendingKey) {
                pendingKey = -1;
                handled = super.keyTyped(character);
            } else {
                pendingKey = -1;
                handled = true;
            }
        } else {
            pendingKey = -1;
            handled = false;
            // For any other character, an exception from the actors is swallowed and the event
            // reported as unhandled.
            try {
                handled = super.keyTyped(character);
            } catch (Exception ignored) {
            }
        }
        return handled;
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Back is ignored on the startup video, launch ad and loading screens.
        if (this instanceof StartupVideoScreen || this instanceof LaunchAdWidget || this instanceof LoadingScreen) {
            // Ignored.
        } else {
            // Two presses under 2500 ms apart exit: a press at 0 ms shows the toast and one at
            // 2000 ms exits, but one at 3000 ms only shows the toast again, since each press
            // restarts the window. Before exiting, the next popup ad time is set to now.
            if (now - lastBackPressTime < 2500) {
                AdManager.nextPopupAdTime = System.currentTimeMillis();
                Gdx.app.exit();
            } else {
                // The toast asks the user to press back once more to exit.
                Toast2.showMessage(this, "再按一次返回键退出");
            }
            lastBackPressTime = now;
        }
    }

    public float getContentRatio() {
        // Share of the world width left after taking the left inset off both sides; with leftInset
        // 111.5 this is (1423 - 223) / 1423, about 0.84.
        return (getWidth() - getLeftInset() * 2) / getWidth() * 1f;
    }

    public float getLeftInset() {
        return leftInset;
    }

    public float getRightInset() {
        return rightInset;
    }

    /** Builds the stage's actors again (after its data changed). */
    public void refresh(boolean rebuild) {
        // Clears the root's children without disposing them, then calls buildUi again; false does
        // nothing.
        if (rebuild) {
            getRoot().clearChildren();
            buildUi();
        }
    }

    /** The musics playing (names the older screens use). */
    public Array<Music> playMusic() {
        return getMusic();
    }

    public Array<Music> getPlayingMusics() {
        return getMusic();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect what setSilenced and
     * dispose release.
     */
    public Array<Music> getMusic() {
        return music;
    }

    /**
     * 没有token时切换到登录界面
     */
    protected void checkLogin() {
        // Does nothing when a token is stored in the user preferences; any exception is printed
        // and swallowed.
        try {
            Preferences preferences = Gdx.app.getPreferences("user");
            String token = preferences.getString("token", null);
            if (token == null) {
                // First time: create the login stage, flag it as logged in elsewhere and register
                // it with dataManager, then cross-fade from the current stage to dataManager.
                if (GameApplication.getInstance().resourceLoader == null) {
                    GameApplication.getInstance().resourceLoader = new LoginStage();
                    GameApplication.getInstance().resourceLoader.setLoggedInElsewhere(true);
                    GameApplication.getInstance().dataManager.addStages(GameApplication.getInstance().resourceLoader, new BaseStage[0]);

                    BaseStage stage = GameApplication.getInstance().getCurrentStage();
                    SceneTransition.lastSwitchTime = 0;
                    SceneTransition.crossFade(stage, GameApplication.getInstance().dataManager, new Runnable() {
                        @Override
                        public void run() {
                            // After the fade this stage disposes itself unless it is a HomeScreen
                            // or ObserverStage, which are kept.
                            if (BaseStage.this instanceof HomeScreen || BaseStage.this instanceof ObserverStage) {

                            } else {
                                BaseStage.this.dispose();
                            }
                        }
                    });
                } else if (GameApplication.getInstance().getCurrentStage() != GameApplication.getInstance().resourceLoader) {
                    // A login stage already exists and is not showing: flag it again and
                    // cross-fade to it; if it is already current, nothing happens.
                    BaseStage stage = GameApplication.getInstance().getCurrentStage();
                    GameApplication.getInstance().resourceLoader.setLoggedInElsewhere(true);
                    SceneTransition.lastSwitchTime = 0;
                    SceneTransition.crossFade(stage, GameApplication.getInstance().resourceLoader, new Runnable() {
                        @Override
                        public void run() {
                            if (BaseStage.this instanceof HomeScreen || BaseStage.this instanceof ObserverStage) {

                            } else {
                                BaseStage.this.dispose();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

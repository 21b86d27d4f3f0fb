package com.elrotro.mgarden;

import android.os.Environment;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

/**
 * The game started as the program starts it, with a signed-in user, and a screen entered the way the
 * home stage's LoadingView enters the one it was given: its assets loaded, onEnter, then the fade's
 * enableAllTouch and setCurrentStage.
 */
public final class ScreenHost {
    /**
     * Field initialisers run before the constructor, so the server exists when it is reset.
     */
    public final StandInServer server = StandInServer.get();
    public final GameHost host;

    public ScreenHost() {
        // Clears answers and recorded requests left by earlier tests.
        server.reset();
        // the silent placeholder sounds play for a second on Robolectric's media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host = GameHost.start();
        // the phone's shared storage, which the storage-permission check of the bridge reads
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        try {
            host.create();
        } catch (GdxRuntimeException e) {
            // the login stage's art is not in this branch; the game and Platform are set up before it is read
        }
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setToken("tok1001");
        user.setPhone("13800000000");
        UserInfo.init(user);
    }

    public <T extends BaseStage> T enter(T screen) {
        // No time bound: a load that never finishes hangs here, and a failing asset throws out of
        // enter.
        while (!AssetLoader.getInstance().update()) {
            Thread.yield();
        }
        screen.onEnter();
        screen.enableAllTouch();
        LoginGame.getInstance().setCurrentStage(screen);
        // Two frames so the entered stage acts and draws once.
        host.frames(2);
        return screen;
    }

    /** Draws frames until done says so (the server answers on other threads); false only on a hang. */
    public boolean until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + GameRun.HANG_MS;
        while (System.currentTimeMillis() < end) {
            host.frames(1);
            // Checked after each frame, so a condition that already holds still costs one frame.
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}

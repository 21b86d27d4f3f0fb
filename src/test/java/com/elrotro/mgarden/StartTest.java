/*
 * Checks the whole start path. The application object is already set up when the test begins: it
 * is the Robolectric application, Fresco is initialized and an alarm is scheduled. GameHost opens
 * Launcher and AndroidLauncher, whose listener is the LoginGame singleton. Frames are then drawn
 * until the stage goes from the launch ad through the startup video to the login screen.
 */
package com.elrotro.mgarden;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.elrotro.mgarden.by.video.StartupView;
import com.elrotro.mgarden.dialog.LaunchAdScreen;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAndroidLauncherWhichCreatesTheGame() {
        assertSame(RuntimeEnvironment.getApplication(), MGardenApplication.instance);
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(shadowOf(MGardenApplication.instance.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm());

        GameHost host = GameHost.start();
        assertTrue(host.listener instanceof LoginGame);
        assertSame(host.listener, LoginGame.getInstance());

        LoginGame game = (LoginGame) host.create().listener;
        // Each count is only an upper bound, since framesUntil stops at the first match: 10, 150
        // and 300 frames are 1/3 s, 5 s and 10 s at 1/30 s per frame.
        assertTrue(host.framesUntil(10, () -> game.getCurrentStage() instanceof LaunchAdScreen));
        assertTrue(host.framesUntil(150, () -> game.getCurrentStage() instanceof StartupView));
        assertTrue(host.framesUntil(300, () -> game.getCurrentStage() instanceof LoginScreen));
    }
}

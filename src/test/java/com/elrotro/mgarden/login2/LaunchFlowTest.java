/*
 * Checks the launch order: LaunchAdScreen within 2, then StartupView within 40, then LoginScreen
 * within 40, each through game.until. Once login shows, a non-empty sharedResources in LoginGame
 * and a built loginView show that the startup prepared the login's pages before handing over.
 */
package com.elrotro.mgarden.login2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.by.video.StartupView;
import com.elrotro.mgarden.dialog.LaunchAdScreen;
import com.elrotro.mgarden.login.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Test
    public void launchAdThenStartupVideoThenLoginScreen() {
        GameRun game = GameRun.start();
        assertNotNull(game.until(LaunchAdScreen.class, 2));
        assertNotNull(game.until(StartupView.class, 40));
        LoginScreen login = game.until(LoginScreen.class, 40);
        assertNotNull(login);
        // the startup entered the loading view the login hands over to, and built the login's pages
        assertTrue(LoginGame.getInstance().sharedResources.getActors().size > 0);
        assertNotNull(login.loginView);
    }
}

package com.elrotro.mgarden.dialog;

import static org.junit.Assert.assertNotNull;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.login.LoginEventBus;
import com.elrotro.mgarden.login.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeStageTest {
    static final String LOGIN_ANSWER = "{\"result\":1,\"info\":{\"uid\":\"u1001\",\"token\":\"t1001\",\"phone\":\"13800138000\"}}";

    /** The start, then the Android login dialog's answer (what the bridge posts), then the loading view to the home. */
    static HomeStage reachHome(GameRun game) {
        assertNotNull(game.until(LoginScreen.class, 80));
        game.pause();
        LoginEventBus.getInstance().notifyObservers(LOGIN_ANSWER);
        return game.until(HomeStage.class, 150);
    }

    @Test
    public void loggedInUserReachesTheHome() {
        assertNotNull(reachHome(GameRun.start()));
    }
}

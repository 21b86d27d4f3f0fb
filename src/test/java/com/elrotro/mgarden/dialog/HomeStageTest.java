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
    /**
     * Posted the way the bridge posts a login. Its uid "u1001" is what BabyInfoPageTest expects to
     * be sent back.
     */
    static final String LOGIN_ANSWER = "{\"result\":1,\"info\":{\"uid\":\"u1001\",\"token\":\"t1001\",\"phone\":\"13800138000\"}}";

    /** The start, then the Android login dialog's answer (what the bridge posts), then the loading view to the home. */
    public static HomeStage reachHome(GameRun game) {
        assertNotNull("stage: " + game.stage(), game.until(LoginScreen.class, 80));
        game.pause();
        // Posted while paused, so the login handling starts from a known frame.
        LoginEventBus.getInstance().notifyObservers(LOGIN_ANSWER);
        HomeStage home = game.until(HomeStage.class, 150);
        assertNotNull("stage: " + game.stage(), home);
        // Without these frames the home is still fading in and clicks may miss.
        game.host.frames(60); // the fade into the home ends
        game.pause();
        return home;
    }

    @Test
    public void loggedInUserReachesTheHome() {
        assertNotNull(reachHome(GameRun.start()));
    }
}

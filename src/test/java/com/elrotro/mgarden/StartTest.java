package com.elrotro.mgarden;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.login2.LoginGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAndroidLauncherWhichCreatesTheGame() {
        assertSame(RuntimeEnvironment.getApplication(), MGardenApplication.instance);

        GameHost host = GameHost.start();
        assertTrue(host.listener instanceof LoginGame);
        assertSame(host.listener, LoginGame.getInstance());
    }
}

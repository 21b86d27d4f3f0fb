package com.elrotro.mgarden.utils.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetActionTest {

    /** The start asks the server for the one-key login type; the answer is parsed and kept in the settings. */
    @Test
    public void oneKeyLoginTypeComesFromTheServerIntoTheSettings() throws InterruptedException {
        StandInServer server = StandInServer.get();
        server.reset();
        GameHost.start();
        Platform.init(new AndroidAppManager()); // LoginGame.create's first step (AndroidLauncher's onLoaded)

        AppAction.getOneKeyLoginType();

        Preferences settings = PreferenceStore.getSettingsPreferences();
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; !settings.contains("OneKeyLoginType") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals("1", settings.getString("OneKeyLoginType"));
        List<StandInServer.Received> posts = server.requests("/user/anon/getDictionaryById");
        assertEquals(1, posts.size());
        assertEquals("130002", posts.get(0).params.get("id"));
        assertEquals("com.elrotro.appstore.ma", posts.get(0).params.get("app_pkg_name"));
    }

    /** A server answer of -1 (the login is gone) on a signed-in call forgets the token. */
    @Test
    public void loggedOutAnswerForgetsTheToken() throws InterruptedException {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/myt_market/clazzAction_getShowSubject.do", "{\"result\":-1,\"description\":\"请重新登录\"}");
        GameHost host = GameHost.start();
        Platform.init(new AndroidAppManager());
        UserInfo.dispose();
        UserInfo.get().setUid("1001");
        UserInfo.get().setToken("tk1001");
        Preferences user = PreferenceStore.getUserPreferences();
        user.putString("uid", "1001").putString("token", "tk1001").flush();

        AppAction.getShowSubject();

        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; user.contains("token") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            host.frames(1);
        }
        assertFalse(user.contains("token"));
        assertEquals("tk1001", server.requests("/myt_market/clazzAction_getShowSubject.do").get(0).params.get("token"));
    }
}

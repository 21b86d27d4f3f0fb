package com.elrotro.mgarden.utils.netutils;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.GameHost;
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
        for (int i = 0; i < 100 && !settings.contains("OneKeyLoginType"); i++) {
            Thread.sleep(50);
        }
        assertEquals("1", settings.getString("OneKeyLoginType"));
        List<StandInServer.Received> posts = server.requests("/user/anon/getDictionaryById");
        assertEquals(1, posts.size());
        assertEquals("130002", posts.get(0).params.get("id"));
        assertEquals("com.elrotro.appstore.ma", posts.get(0).params.get("app_pkg_name"));
    }
}

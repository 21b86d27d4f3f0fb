/*
 * Exercises NetAction's posting path in three ways. Two tests go through AppAction against the
 * StandInServer: one checks what a request sends, the other what its answer changes in the
 * preferences. The third posts directly to a raw local socket that cuts the answer short. Each
 * test waits up to GameRun.HANG_MS for the background result. The last test swaps the API base URL
 * system property and restores it, along with NetAction.urlPrefix, in a finally block.
 */
package com.elrotro.mgarden.utils.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

        // The call returns before the answer arrives; the loop below waits for the setting to show
        // up.
        AppAction.getOneKeyLoginType();

        Preferences settings = PreferenceStore.getSettingsPreferences();
        // Polls every 50 ms until the key exists or HANG_MS has passed; the assertion after the
        // loop then reports either outcome.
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
        // UserInfo is disposed first so that no user from an earlier test carries over into get().
        UserInfo.dispose();
        UserInfo.get().setUid("1001");
        UserInfo.get().setToken("tk1001");
        Preferences user = PreferenceStore.getUserPreferences();
        // The same uid and token also go into the user preferences, because the test watches that
        // store for the token's removal.
        user.putString("uid", "1001").putString("token", "tk1001").flush();

        AppAction.getShowSubject();

        // Unlike the first test, this loop also runs one host frame each time round, so any work
        // the answer hands to the game loop gets to run.
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; user.contains("token") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            host.frames(1);
        }
        assertFalse(user.contains("token"));
        // The request itself must have carried the token that its answer then caused to be
        // dropped.
        assertEquals("tk1001", server.requests("/myt_market/clazzAction_getShowSubject.do").get(0).params.get("token"));
    }

    /** The connection drops while the answer is read: the caller hears that the call failed. */
    @Test
    public void answerCutOffMidwayReachesTheCallback() throws Exception {
        // Port 0 picks a free port; a backlog of 1 on the loopback address is enough for the
        // single connection this test makes.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = socket.accept()) {
                InputStream in = s.getInputStream();
                // Reads the request once, up to 8192 bytes, without parsing it.
                in.read(new byte[8192]);
                // The header promises a 100-byte body but only 11 bytes follow, so the client's
                // read of the body ends short.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"result\":1".getBytes());
                // shutdownOutput ends the stream while the body is still short, yet leaves the
                // socket open for reading.
                s.shutdownOutput();
                // Draining until the client closes keeps the connection open until the client is
                // done with it.
                while (in.read() != -1) {
                }
            } catch (IOException ignored) {
            }
        }).start();
        // Both the property and the static prefix are saved so the finally block can put them back
        // for the tests that follow.
        String base = System.getProperty("mgarden.apiBaseUrl"), prefix = NetAction.urlPrefix;
        System.setProperty("mgarden.apiBaseUrl", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        final CountDownLatch failed = new CountDownLatch(1);
        try {
            // success is left empty; the test only waits for failed.
            NetAction.doPostBackground("myt_market/clazzAction_getShowSubject.do", null, new NetAction.Callback<NetResult>(false) {
                @Override
                public void success(NetResult result) {
                }

                @Override
                public void failed(Throwable t) {
                    failed.countDown();
                }
            });
            // await returns false on timeout, which fails the test instead of blocking it.
            assertTrue(failed.await(GameRun.HANG_MS, TimeUnit.MILLISECONDS));
        } finally {
            // A property that was unset before is cleared instead of being set back, because
            // System.setProperty rejects a null value.
            if (base != null) {
                System.setProperty("mgarden.apiBaseUrl", base);
            } else {
                System.clearProperty("mgarden.apiBaseUrl");
            }
            // The static urlPrefix goes back to its saved value too, so nothing set during this
            // call outlives the test.
            NetAction.urlPrefix = prefix;
            socket.close();
        }
    }
}

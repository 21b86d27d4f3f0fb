/*
 * Loads course lists through ClassCache against the server as a signed-in child and checks what
 * reaches the caches. Each test starts the host, sets the platform's app manager and resets the
 * user to uid 1001 with token tk1001 before loading, so the requests go out for that user. Loading
 * finishes later, so each test polls, sleeping 50 ms and running one host frame each round, until
 * its condition holds or GameRun.HANG_MS has passed. It then asserts.
 */
package com.elrotro.mgarden.utils.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.GzipUtils;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClassCacheTest {

    /** A signed-in child's math courses and their lock state come from the server into the preferences. */
    @Test
    public void courseListAndLockStateAreCachedInThePreferences() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        GameHost host = GameHost.start();
        Platform.init(new AndroidAppManager()); // LoginGame.create's first step (AndroidLauncher's onLoaded)
        UserInfo.dispose(); // a signed-in child (UserInfo.init would also start the sync jobs of another part)
        UserInfo.get().setUid("1001");
        UserInfo.get().setToken("tk1001");

        // Completion is judged by the preferences: the loop below waits until both the course
        // store and the lock store hold the key MA1001, which is the type MA followed by uid 1001.
        ClassCache.getInstance().loadClasses(ClassCache.ClassType.MA, null);

        Preferences courses = PreferenceStore.getCacheClassPreferences();
        Preferences locks = PreferenceStore.getClazzLockPreferences();
        // Each frame lets work posted to the game loop run. When time runs out the loop just ends,
        // and the asserts report what is missing.
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; !(courses.contains("MA1001") && locks.contains("MA1001")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            host.frames(1);
        }
        // The math list request carries typeId 100.
        assertEquals("100", server.requests("/clazz/getClassList").get(0).params.get("typeId"));
        assertEquals(2, ClassCache.getInstance().getClassMap(ClassCache.ClassType.MA).size());
        // The list is stored compressed, so it is decompressed before checking that it names the
        // second course.
        assertTrue(GzipUtils.decompress(courses.getString("MA1001")).contains("l00ma002"));
        assertEquals("classes/common.zip", ClassCache.getInstance().getLibgdxCommon().getZip_url());

        // Built with no progress, from the lock data cached above.
        Array<LockUtils.LockState> states = LockUtils.buildLockStates(Gdx.app, null, ClassCache.ClassType.MA);
        assertEquals(LockUtils.LockState.UNLOCK, states.get(2));
        assertEquals(LockUtils.LockState.NATURE_LOCK, states.get(3));
    }

    /** A video course list answered without page info is still cached, and the page's refresh runs. */
    @Test
    public void videoListWithoutPageInfoIsLoaded() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        // The answer has a classList but no page object, which is the case under test.
        server.answer("/clazz/getClassList", "{\"result\":1,\"description\":\"ok\",\"info\":{\"classList\":[{\"classId\":31,\"pkgName\":\"com.elrotro.class.v00ch001\",\"resUrl\":\"v.mp4\"}]}}");
        GameHost host = GameHost.start();
        Platform.init(new AndroidAppManager());
        UserInfo.dispose();
        UserInfo.get().setUid("1001");
        UserInfo.get().setToken("tk1001");

        final AtomicBoolean done = new AtomicBoolean();
        // The callback sets the flag that ends the wait loop below, and the assert after it shows
        // whether it ran in time.
        ClassCache.getInstance().loadVideoClasses(ClassCache.ClassType.CH, () -> done.set(true));
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; !done.get() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            host.frames(1);
        }
        assertTrue(done.get());
        // The single video course in the answer ends up in the CH video map.
        assertEquals(1, ClassCache.getInstance().getVideoMap(ClassCache.ClassType.CH).size());
    }
}

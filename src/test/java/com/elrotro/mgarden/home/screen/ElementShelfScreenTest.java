/*
 * Checks that an element list answer with no elements leaves the home stage in place and is still
 * stored. The test waits until the answer's resVersion 5 shows up in the settings preferences,
 * then asserts that the current stage is the same home.
 */
package com.elrotro.mgarden.home.screen;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElementShelfScreenTest {

    /** The home's shelf answered with no elements: the answer is laid out and kept (its version stored), the home stays. */
    @Test
    public void emptyShelfAnswerIsLaidOutAndKept() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/book/getElementList", "{\"result\":1,\"info\":{\"resVersion\":5,\"elements\":[]}}");
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);
        // The key joins BookApi.elementListKey, the logged-in uid and "@21"; reading it with a
        // default of 0 means the wait below ends only once 5 has been stored.
        String key = BookApi.elementListKey + UserInfo.get().getUid() + "@21";
        assertTrue(ChineseLessonScreenTest.until(game, () -> PreferenceStore.getSettingsPreferences().getInteger(key, 0) == 5));
        assertSame(home, game.stage());
    }
}

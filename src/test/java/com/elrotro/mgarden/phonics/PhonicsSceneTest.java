/*
 * Opens the phonics course screen from the home stage against set server answers and checks the
 * state of each course button. The list has three courses, the first two paid and the third not,
 * and the lock answer opens only the first. The expected states are therefore paid and unlocked,
 * paid and locked, and unbought, and the fourth name, which is absent from the list, is not
 * downloadable. A tap then brings up the stage choice dialog.
 */
package com.elrotro.mgarden.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.dialog.LevelSelectDialog;
import com.elrotro.mgarden.utils.ad.ClassCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhonicsSceneTest {

    /**
     * Package names end in l00ph001 to l00ph003, and the screen's actors carry those suffixes as
     * names, which is what state() looks up.
     */
    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00ph001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00ph001.zip\"},"
            + "{\"classId\":2,\"pkgName\":\"com.x.l00ph002\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00ph002.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00ph003\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00ph003.zip\"}]}}";

    /** Home stage's PH entry: the letter courses shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        // only the first level unlocked (bit 0 of the lock bytes)
        server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AQ==\"}}");
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);

        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.PH));
        // Waits up to 100 for the scene to become current; a null result makes the assert print
        // the current stage.
        final PhonicsScene screen = game.until(PhonicsScene.class, 100);
        assertNotNull("stage: " + game.stage(), screen);
        // The state is polled because the list and lock answers come in after the scene appears.
        // The first course is paid, unlocked and not yet downloaded.
        assertTrue(ChineseLessonScreenTest.until(game, () -> state(screen, "l00ph001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        // This screen's list request carries typeId 111.
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "111".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_LOCK, state(screen, "l00ph002"));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00ph003"));
        // l00ph004 is not in the server's list, yet it still has an actor, whose state is
        // NOT_CAN_DOWNLOAD.
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00ph004"));

        // a tap on a course opens the choice of the child's stage
        GameRun.click(screen.getRoot().findActor("l00ph004"));
        // Two frames let the click's dialog be added before the root is searched for it.
        game.host.frames(2);
        LevelSelectDialog levels = GameRun.findAll(screen.getRoot(), LevelSelectDialog.class).first();
        assertNotNull(levels.findActor("low"));
    }

    /**
     * Casts the named actor to CourseItem; a missing name or another actor type fails the test
     * with an exception.
     */
    static ClassButtonState state(PhonicsScene screen, String level) {
        return ((CourseItem) screen.getRoot().findActor(level)).getResult();
    }
}

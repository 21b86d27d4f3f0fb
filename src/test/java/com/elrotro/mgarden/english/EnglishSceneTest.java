package com.elrotro.mgarden.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.ad.ClassCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EnglishSceneTest {

    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00ne001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00ne001.zip\"},"
            + "{\"classId\":2,\"pkgName\":\"com.x.l00ne002\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00ne002.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00ne003\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00ne003.zip\"}]}}";

    /** Home stage's EN entry: the levels shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        // only the first level unlocked (bit 0 of the lock bytes)
        server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AQ==\"}}");
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);

        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.EN));
        final EnglishScene screen = game.until(EnglishScene.class, 100);
        assertNotNull("stage: " + game.stage(), screen);
        assertTrue(ChineseLessonScreenTest.until(game, () -> state(screen, "l00ne001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "119".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_LOCK, state(screen, "l00ne002"));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00ne003"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00ne004"));
    }

    static ClassButtonState state(EnglishScene screen, String level) {
        return ((LessonCard) ((Group) screen.getRoot().findActor(level)).findActor("ch1")).getDownloadState();
    }
}

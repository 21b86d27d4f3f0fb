/*
 * Opens the Chinese FZ level map directly in a ScreenHost with its own server answers, instead of
 * through a home entry. It waits until the first level shows bought and unlocked, then reads the
 * other levels' states once and checks that typeId 113 was requested. `state` reads each level's
 * card.
 */
package com.elrotro.mgarden.by.if_.chinesej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.ScreenHost;
import com.elrotro.mgarden.ShadowQuietAssetFd;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.LessonCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQuietAssetFd.class)
public class ChineseJScreenTest {

    /**
     * Courses 1 and 2 are paid and course 3 is not; the map's fourth level, l00fz004, is left out
     * of the list.
     */
    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00fz001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00fz001.zip\"},"
            + "{\"classId\":2,\"pkgName\":\"com.x.l00fz002\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00fz002.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00fz003\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00fz003.zip\"}]}}";

    /** The Chinese (FZ) level map, which no home entry opens: its levels shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        ScreenHost game = new ScreenHost();
        game.server.answer("/clazz/getClassList", LIST);
        // only the first level unlocked (bit 0 of the lock bytes)
        game.server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AQ==\"}}");
        final ChineseJScreen screen = game.enter(new ChineseJScreen());

        // The answers arrive asynchronously, so the test waits for the first level's state before
        // reading the rest.
        assertTrue(game.until(() -> state(screen, "l00fz001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        assertTrue(game.server.requests("/clazz/getClassList").stream().anyMatch(r -> "113".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_LOCK, state(screen, "l00fz002"));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00fz003"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00fz004"));
    }

    static ClassButtonState state(ChineseJScreen screen, String level) {
        // Each level is a Group named after its course, holding a LessonCard named "ch1"; if that
        // layout changes, the casts throw.
        return ((LessonCard) ((Group) screen.getRoot().findActor(level)).findActor("ch1")).getDownloadState();
    }
}

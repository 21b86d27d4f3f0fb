package com.elrotro.mgarden.by.if_.lesson;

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
public class ChineseLessonScreenTest {

    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00lz001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00lz001.zip\"},"
            + "{\"classId\":2,\"pkgName\":\"com.x.l00lz002\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00lz002.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00lz003\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00lz003.zip\"}]}}";

    /** Home stage's RZ entry (first stage): the Chinese levels shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        ScreenHost game = new ScreenHost();
        game.server.answer("/clazz/getClassList", LIST);
        // only the first level unlocked (bit 0 of the lock bytes)
        game.server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AQ==\"}}");
        final ChineseLessonScreen screen = game.enter(new ChineseLessonScreen());

        assertTrue(game.until(() -> state(screen, "l00lz001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        assertTrue(game.server.requests("/clazz/getClassList").stream().anyMatch(r -> "117".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_LOCK, state(screen, "l00lz002"));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00lz003"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00lz004"));
    }

    static ClassButtonState state(ChineseLessonScreen screen, String level) {
        return ((LessonCard) ((Group) screen.getRoot().findActor(level)).findActor("ch1")).getDownloadState();
    }
}

/*
 * Reaches the home, then delivers a view intent with `page=ed` to the running activity through
 * `onNewIntent`, which opens the picture-book screen. It waits until the first book shows bought
 * and unlocked, then checks that the unpaid and unlisted books show their states and that typeId
 * 126 was requested. No lock info is answered and nothing is marked downloaded here. `state` reads
 * a book item by its name.
 */
package com.elrotro.mgarden.by.if_.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EdMathScreenTest {

    /**
     * l00ed001 is paid and l00ed002 is not; l00ed003 is missing from the list, so it must show
     * NOT_CAN_DOWNLOAD.
     */
    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00ed001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00ed001.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00ed002\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00ed002.zip\"}]}}";

    /** A link to the home's picture-book page (page=ed) while the home is shown: the books listed with their states. */
    @Test
    public void linkOpensThePictureBooksWithTheirStates() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        GameRun game = ChineseLessonScreenTest.start();
        HomeStageTest.reachHome(game);

        // The link's `page=ed` query is what picks the picture-book screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mgarden://com.elrotro.appstore.ma/home?page=ed"));
        // `onNewIntent` is protected in Activity, so it is called by reflection, as the platform
        // would call it for an intent sent to the running activity.
        ReflectionHelpers.callInstanceMethod(game.host.game, "onNewIntent", ClassParameter.from(Intent.class, link));
        final EdMathScreen screen = game.until(EdMathScreen.class, 100);
        assertNotNull("stage: " + game.stage(), screen);
        // The list comes back on another thread; `until` keeps drawing frames until the first
        // book's state is set, or returns false on a hang.
        assertTrue(ChineseLessonScreenTest.until(game, () -> state(screen, "l00ed001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "126".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00ed002"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00ed003"));
    }

    static ClassButtonState state(EdMathScreen screen, String name) {
        // Here the item is the named actor itself, and `getResult` gives its state; a different
        // actor type under that name makes the cast throw.
        return ((CourseItem) screen.getRoot().findActor(name)).getResult();
    }
}

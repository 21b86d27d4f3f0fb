package com.elrotro.mgarden.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.ScreenHost;
import com.elrotro.mgarden.ShadowQuietAssetFd;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQuietAssetFd.class)
public class MathScreenTest {

    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00zm001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00zm001.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00zm002\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00zm002.zip\"}]}}";

    /** The letter course menu (MathClassScreen's letter entry): the courses shown with their states as the server lists them (its home entry's art is not in the tree). */
    @Test
    public void coursesShownWithTheirStates() throws Exception {
        ScreenHost game = new ScreenHost();
        game.server.answer("/clazz/getClassList", LIST);
        final MathScreen screen = game.enter(new MathScreen());

        assertTrue(game.until(() -> state(screen, "l00zm001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        assertTrue(game.server.requests("/clazz/getClassList").stream().anyMatch(r -> "107".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00zm002"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00zm003"));
    }

    static ClassButtonState state(MathScreen screen, String name) {
        return ((ClassEntryButton) screen.getRoot().findActor(name)).getResult();
    }
}

package com.elrotro.mgarden.ui.level;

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
public class MathLevelScreenTest {

    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00nm001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00nm001.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00nm002\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00nm002.zip\"}]}}";

    /** The number course menu (MathClassScreen's number entry): the courses shown with their states as the server lists them (its home entry's art is not in the tree). */
    @Test
    public void coursesShownWithTheirStates() throws Exception {
        ScreenHost game = new ScreenHost();
        game.server.answer("/clazz/getClassList", LIST);
        final MathLevelScreen screen = game.enter(new MathLevelScreen());

        assertTrue(game.until(() -> state(screen, "l00nm001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        assertTrue(game.server.requests("/clazz/getClassList").stream().anyMatch(r -> "108".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00nm002"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00nm003"));
    }

    static ClassButtonState state(MathLevelScreen screen, String name) {
        return ((ClassEntryButton) screen.getRoot().findActor(name)).getResult();
    }
}

/*
 * Reaches the number course screen through the home stage's cover and the math class menu, with a
 * set class list, and checks the state of each course button. clickable keeps only actors that
 * have listeners, narrowing the cover's images and the menu's skeletons to the tappable ones. The
 * second tappable cover image leads to the menu, and the skeleton at x 243 leads to the number
 * courses. state reads the result of the ClassEntryButton named after the course.
 */
package com.elrotro.mgarden.ui.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.animation.MathClassScreen;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MathLevelScreenTest {

    /**
     * Two courses, the first paid and the second not. No lock answer is set here, yet the first
     * course is expected unlocked.
     */
    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00nm001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00nm001.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00nm002\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00nm002.zip\"}]}}";

    /** Home stage's copying entry, then its number course: the courses shown with their states as the server lists them. */
    @Test
    public void numberCoursesShownWithTheirStates() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);

        // get(1) is the second image with a listener, counted in the order findAll returns them.
        GameRun.click(clickable(GameRun.findAll(GameRun.findAll(home.getRoot(), CoverScene.class).first(), TextureImage.class)).get(1));
        MathClassScreen menu = game.until(MathClassScreen.class, 100);
        assertNotNull("stage: " + game.stage(), menu);
        game.pause();
        for (SkeletonGroup entry : clickable(GameRun.findAll(menu.getRoot(), SkeletonGroup.class))) {
            // The entry is picked by its exact x, so if the menu layout moves it, the loop clicks
            // nothing and the wait below returns null.
            if (entry.getX() == 243) { // the number cartoon
                GameRun.click(entry);
            }
        }
        final MathLevelScreen screen = game.until(MathLevelScreen.class, 100);
        assertNotNull("stage: " + game.stage(), screen);
        // Polled because the list answer arrives after the screen appears.
        assertTrue(ChineseLessonScreenTest.until(game, () -> state(screen, "l00nm001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        // This screen's list request carries typeId 108.
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "108".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00nm002"));
        // l00nm003 is absent from the list but still has a button, shown as NOT_CAN_DOWNLOAD.
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00nm003"));
    }

    /**
     * Returns a new array of the actors with at least one listener, in input order; an empty input
     * gives an empty array.
     */
    static <T extends Actor> Array<T> clickable(Array<T> actors) {
        Array<T> found = new Array<T>();
        for (T actor : actors) {
            if (actor.getListeners().size > 0) {
                found.add(actor);
            }
        }
        return found;
    }

    /**
     * Casts the named actor to ClassEntryButton; a missing name fails with a null pointer
     * exception.
     */
    static ClassButtonState state(MathLevelScreen screen, String name) {
        return ((ClassEntryButton) screen.getRoot().findActor(name)).getResult();
    }
}

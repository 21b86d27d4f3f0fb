/*
 * Opens the pinyin lesson screen from the home stage against set list and lock answers, with the
 * first lesson marked as downloaded. It checks each lesson's button state, that the page's voice
 * is loaded, and that tapping the downloaded, unlocked lesson starts GameActivity with that
 * lesson's id. button searches every CourseButton under the screen root for a matching name and
 * fails the test if none matches. state reads that button's state.
 */
package com.elrotro.mgarden.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.GameActivity;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PinyinScreenTest {

    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00np001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00np001.zip\"},"
            + "{\"classId\":2,\"pkgName\":\"com.x.l00np002\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00np002.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00np003\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00np003.zip\"}]}}";

    /** Home stage's pinyin entry: the lessons shown with their locks as the server lists them; the downloaded, unlocked one opens through the bridge. */
    @Test
    public void lessonsShownWithTheirLocksAndTheUnlockedOneOpens() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        // only the first lesson unlocked (bit 0 of the lock bytes)
        server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AQ==\"}}");
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);
        // Marking l00np001 as present in the lessons folder before the screen opens is what gives
        // it BUY_DOWNLOAD_UNLOCK_LATEST, where the other screens show an undownloaded state.
        ChineseLessonScreenTest.downloaded(PinyinLessonGroup.classesDir, "l00np001");

        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.PINYIN));
        final PinyinScreen screen = game.until(PinyinScreen.class, 100);
        assertNotNull("stage: " + game.stage(), screen);
        // Polled because the server answers and the folder check finish after the screen appears.
        assertTrue(ChineseLessonScreenTest.until(game, () -> state(screen, "l00np001") == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST));
        // This screen's list request carries typeId 337.
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "337".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_LOCK, state(screen, "l00np002"));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00np003"));
        // the page's voices go round its lessons, the first one after the sign falls (blank placeholders)
        assertTrue(ChineseLessonScreenTest.until(game, () -> AssetLoader.getInstance().isLoaded("music/py/svo_aaa.mp3")));

        // Each call removes one intent, so the loop empties the queue and stops at the first null.
        // Only intents started by the tap below remain.
        while (shadowOf(game.host.game).getNextStartedActivity() != null) {
            // what the home started before (not this test's subject)
        }
        GameRun.click(button(screen, "l00np001"));
        // Two frames let the click listener run and start the lesson.
        game.host.frames(2);
        Intent lesson = shadowOf(game.host.game).getNextStartedActivity();
        // An intent without a component is taken to be the system's request, so the next intent is
        // the one checked.
        if (lesson != null && lesson.getComponent() == null) {
            // the system's permission request (the microphone) comes first
            lesson = shadowOf(game.host.game).getNextStartedActivity();
        }
        assertNotNull(lesson);
        assertEquals(GameActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson id travels as the classId extra, the same string as the button's name.
        assertEquals("l00np001", lesson.getStringExtra("classId"));
    }

    static PinyinLessonGroup.CourseButton button(PinyinScreen screen, String lesson) {
        for (PinyinLessonGroup.CourseButton button : GameRun.findAll(screen.getRoot(), PinyinLessonGroup.CourseButton.class)) {
            if (lesson.equals(button.getName())) {
                return button;
            }
        }
        // A missing lesson fails the test with its name instead of a null result further on.
        throw new AssertionError("no lesson " + lesson);
    }

    static ClassButtonState state(PinyinScreen screen, String lesson) {
        return button(screen, lesson).getState();
    }
}

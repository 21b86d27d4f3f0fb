package com.elrotro.mgarden.classes.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.StarterActivity;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClassSelectSceneTest {

    /** Home stage's Chinese entry at the third stage: the downloaded, unlocked course is tapped and the bridge starts its lesson (a Unity course). */
    @Test
    public void downloadedUnlockedCourseOpensItsLessonThroughTheBridge() throws Exception {
        // StandInServer is shared across tests, so it is reset before this test's answers are set;
        // the class list then holds only course 105.
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
                + "{\"classId\":105,\"pkgName\":\"com.x.l00lz105\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00lz105.zip\"}]}}");
        // bit 104 of the lock bytes: the third stage's first course (l00lz105) unlocked
        server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AAAAAAAAAAAAAAAAAAE=\"}}");
        // Started through ChineseLessonScreenTest, not GameRun.start(), as the other Chinese
        // course tests are.
        GameRun game = ChineseLessonScreenTest.start();
        // classesPath is a private static field, read by reflection with get(null). It is joined
        // to "unity" with no separator, so its value must end with one.
        Field classesPath = ClassTile.class.getDeclaredField("classesPath");
        classesPath.setAccessible(true);
        // past level 52 a Chinese course is a Unity one: downloaded, its dll is in classes/unity
        File dll = new File(classesPath.get(null) + "unity" + File.separator + "l00lz105", "l00lz105.dll");
        // Both calls must return true. The test fails if the directory already exists, for example
        // when an earlier run left it behind.
        assertTrue(dll.getParentFile().mkdirs() && dll.createNewFile());
        // Stored before the home is reached, so the Chinese entry opens at the third stage ("l3").
        PreferenceStore.getSettingsPreferences().putString("SP_C_RZ_STAGE", "l3").flush();
        HomeStage home = HomeStageTest.reachHome(game);

        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.RZ));
        final ClassSelectScene screen = game.until(ClassSelectScene.class, 100);
        assertNotNull("stage: " + game.stage(), screen);
        final LessonCard card = (LessonCard) ((Group) screen.getRoot().findActor("l00lz105")).findActor("ch1");
        // Waits until the card is bound as downloaded, unlocked and up to date. A tap before that
        // would exercise a different button state.
        assertTrue(ChineseLessonScreenTest.until(game, () -> card.getDownloadState() == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST));

        // Each call pops one started activity. The loop drains them so the next one read comes
        // from the tap.
        while (shadowOf(game.host.game).getNextStartedActivity() != null) {
            // what the home started before (not this test's subject)
        }
        GameRun.click(card);
        game.host.frames(2);
        Intent lesson;
        do { // the page asks for its permissions 0.3 s after it opens, which may fall here
            lesson = shadowOf(game.host.game).getNextStartedActivity();
        } while (lesson != null && lesson.getComponent() == null);
        assertNotNull(lesson);
        assertEquals(StarterActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("l00lz105", lesson.getStringExtra("classId"));
        assertEquals("0", lesson.getStringExtra("pyLevel"));
        // pathRoot is the parent of the course folder, which is the "unity" directory under
        // classesPath, not the course folder itself.
        assertEquals(dll.getParentFile().getParent(), lesson.getStringExtra("pathRoot"));
    }
}

/*
 * Tests for the English lesson map reached from the home. One reuses ChineseLessonScreenTest's
 * level check, passing the EE type, this screen class and two strings. The other opens the map,
 * confirms that AssetLoader holds its image, presses back, and confirms that the image is unloaded
 * once the same home stage is current again.
 */
package com.elrotro.mgarden.lesson.ee;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EnglishLessonScreenTest {

    /** Home stage's EE entry: the levels shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        ChineseLessonScreenTest.levelsShownWithTheirLocks(ClassCache.ClassType.EE, EnglishLessonScreen.class, "l00ee", "122");
    }

    /** Back from the lesson map to the home: the map is disposed and its own art is released. */
    @Test
    public void backHomeReleasesTheMapsArt() {
        StandInServer.get().reset();
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);
        GameRun.click(ChineseLessonScreenTest.entry(home, ClassCache.ClassType.EE));
        EnglishLessonScreen lessons = game.until(EnglishLessonScreen.class, 100);
        assertNotNull("stage: " + game.stage(), lessons);
        // This loaded state is the baseline that the last assertion contrasts with, so the unload
        // is shown to come from leaving the map.
        assertTrue(AssetLoader.getInstance().isLoaded(R.classes.ee.imgs.ee));
        game.pause();

        GameRun.click(lessons.getRoot().findActor("backButton"));
        // assertSame requires the original HomeStage instance to come back, not a newly built one,
        // before the art is checked.
        assertSame(home, game.until(HomeStage.class, 100));
        assertFalse(AssetLoader.getInstance().isLoaded(R.classes.ee.imgs.ee));
    }
}

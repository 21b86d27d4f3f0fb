/*
 * Walks the game from the home to the drawing home, taps Miaohong for the medal wall, opens its
 * practice entry, then the puzzle screen's edit button, the custom list and a new writing page.
 * There it picks the first character of course l00pz001 and saves. It then checks two things: the
 * request the server got, and the intent the bridge starts for course l00pz999 with the clzId the
 * server answered. `image` finds a medal-wall actor by the texture it draws. All server answers
 * are registered before the game starts, because the screens ask for them during the walk.
 */
package com.elrotro.mgarden.by.dialog.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.animation.MathClassScreen;
import com.elrotro.mgarden.animation.MedalScreen;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WritingPageTest {

    /** Medal wall's practice entry → the writing lessons → custom list → a new exercise of one character, saved: the server gets it, the bridge starts l00pz999. */
    @Test
    public void savedExerciseGoesToTheServerAndStartsTheLesson() throws Exception {
        // The server is one shared instance, so reset drops earlier answers and requests; that
        // lets `get(0)` below read this test's request.
        StandInServer server = StandInServer.get();
        server.reset();
        // One paid course, l00pz999, is listed; it is the course the saved exercise must start.
        server.answer("/clazz/getClassList", "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
                + "{\"classId\":9,\"pkgName\":\"com.x.l00pz999\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00pz999.zip\"}]}}");
        // An empty `info` array means the custom list opens with no saved exercises.
        server.answer("/das/getHandWriteCustom", "{\"result\":1,\"info\":[]}");
        // The `clzId` "c7" in this answer must come back as the intent's `clzId` extra.
        server.answer("/das/updateHandWriteCustom", "{\"result\":1,\"info\":{\"id\":\"7\",\"clzId\":\"c7\",\"createTime\":\"1700000000000\"}}");
        // This start gives later media an hour-long duration, so looping music does not flood the
        // looper while frames run.
        GameRun game = ChineseLessonScreenTest.start();
        HomeStage home = HomeStageTest.reachHome(game);
        // Both courses get a dex file under the app's classes folder. l00pz999 is the lesson to
        // start; l00pz001's selector supplies the characters on the writing page.
        String classes = Platform.get().getAppManager().getAbsPath() + "classes";
        ChineseLessonScreenTest.downloaded(classes, "l00pz999");
        ChineseLessonScreenTest.downloaded(classes, "l00pz001");

        CoverScene covers = GameRun.findAll(home.getRoot(), CoverScene.class).get(0);
        // The second cover image opens the drawing home (MathClassScreen).
        GameRun.click(GameRun.findAll(covers, TextureImage.class).get(1));
        MathClassScreen wk = game.until(MathClassScreen.class, 100);
        assertNotNull("stage: " + game.stage(), wk);
        game.pause();
        GameRun.click(GameRun.findAll(wk.getRoot(), SkeletonGroup.class).get(3)); // Miaohong
        MedalScreen medals = game.until(MedalScreen.class, 100);
        assertNotNull("stage: " + game.stage(), medals);
        game.pause();
        GameRun.click(image(medals, "classes/write/imgs/lianzi.png")); // practice
        PuzzleScreen puzzles = game.until(PuzzleScreen.class, 200);
        assertNotNull("stage: " + game.stage(), puzzles);
        game.pause();
        for (TintOnTouchImage image : GameRun.findAll(puzzles.getRoot(), TintOnTouchImage.class)) {
            // The edit button is found only by its x position of 1000, so moving it in the layout
            // breaks this lookup.
            if (image.getX() == 1000) {
                GameRun.click(image); // edit
            }
        }
        game.pause();
        CustomListPanel list = puzzles.getRoot().findActor("CustomListGroup");
        assertNotNull(list);
        for (Actor child : list.getChildren()) {
            // The new-exercise button is taken to be the first visible TintOnTouchImage without a
            // name; `break` makes sure only one is clicked.
            if (child instanceof TintOnTouchImage && child.isVisible() && child.getName() == null) {
                GameRun.click(child); // the new-exercise button
                break;
            }
        }
        game.pause();
        WritingPage page = puzzles.getRoot().findActor("CustomGroup");
        assertNotNull(page);
        // Each lesson selector is named after its course id.
        LessonSelector first = page.findActor("l00pz001");
        // The first tile is the character "一", which the request data and the intent data are both
        // expected to contain.
        GameRun.click(GameRun.findAll(first, CharTile.class).get(0));
        GameRun.click(GameRun.findAll(page, TintOnTouchImage.class).get(0)); // save
        // This waits until either the page closes or a SaveDialog appears. The next line takes the
        // dialog, so it fails if the page closed without one.
        assertTrue(ChineseLessonScreenTest.until(game, () -> puzzles.getRoot().findActor("CustomGroup") == null
                || !GameRun.findAll(puzzles.getRoot(), SaveDialog.class).isEmpty()));
        SaveDialog dialog = GameRun.findAll(puzzles.getRoot(), SaveDialog.class).get(0);
        // Draining earlier started activities leaves the save's intent as the next one to read.
        while (shadowOf(game.host.game).getNextStartedActivity() != null) {
            // what the screens before started
        }
        // The dialog's second TintOnTouchImage is its yes button.
        GameRun.click(GameRun.findAll(dialog, TintOnTouchImage.class).get(1)); // yes
        // A one-element array lets the lambda store the intent, since a captured local must be
        // effectively final.
        Intent[] started = new Intent[1];
        assertTrue(ChineseLessonScreenTest.until(game, () -> (started[0] = shadowOf(game.host.game).getNextStartedActivity()) != null));
        assertEquals("u1001", server.requests("/das/updateHandWriteCustom").get(0).params.get("uid"));
        assertTrue(server.requests("/das/updateHandWriteCustom").get(0).params.get("data").contains("一"));
        Intent lesson = started[0];
        assertEquals("l00pz999", lesson.getStringExtra("classId"));
        assertEquals("c7", lesson.getStringExtra("clzId"));
        assertTrue(lesson.getStringExtra("data").contains("一"));
    }

    /** The image of the medal wall showing a texture. */
    private static Actor image(MedalScreen medals, String path) {
        // Textures are compared by identity, so the image must draw the very instance AssetLoader
        // holds for this path.
        Texture texture = (Texture) AssetLoader.getInstance().get(path);
        for (TextureImage image : GameRun.findAll(medals.getRoot(), TextureImage.class)) {
            if (image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture() == texture) {
                return image;
            }
        }
        // Failing here names the path that no medal-wall image draws.
        throw new AssertionError("no " + path);
    }
}

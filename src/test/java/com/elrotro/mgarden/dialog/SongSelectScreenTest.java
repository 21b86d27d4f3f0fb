package com.elrotro.mgarden.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.ClassSelectScreen;
import com.elrotro.mgarden.book.view.VideoItem;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.by.video.ClassVideoActor;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;

import com.esotericsoftware.spine.utils.SpineGroup;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SongSelectScreenTest {

    /** The home's song entry: the song screen, whose Chinese side opens the Chinese songs listed by the server. */
    @Test
    public void chineseSideOpensTheChineseSongList() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
                + "{\"classId\":1,\"pkgName\":\"com.x.s01sozh001\",\"isPay\":1,\"classCover\":\"c.png\",\"resUrl\":\"https://cdn.courses.example/z/s01sozh001.mp4\"}]}}");
        GameRun game = ChineseLessonScreenTest.start(); // with the phone's shared storage, which the player's checks read
        HomeStage home = HomeStageTest.reachHome(game);
        // The provider is static, so it stays for the rest of the run. Sounds last 600000 ms (10
        // min) with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // sounds last long from here on

        // a song downloaded with its cover
        Field classesDir = ClassSelectScreen.class.getDeclaredField("classesDir");
        classesDir.setAccessible(true);
        File video = new File(classesDir.get(null) + "s01sozh001", "s01sozh001.mp4");
        // The cover is stored under the MD5 hex of its classCover value ("c.png"), in a folder
        // named after the course.
        File cover = new File(classesDir.get(null) + "cover" + File.separator + "s01sozh001", Md5Utils.md5Hex("c.png"));
        // All four calls must return true, or the song is not set up as downloaded.
        assertTrue(video.getParentFile().mkdirs() && video.createNewFile() && cover.getParentFile().mkdirs() && cover.createNewFile());

        home.onLessonSelected(ClassCache.ClassType.EG); // the song entry's handler (its page is not on this flavour's home)
        SongSelectScreen songs = game.until(SongSelectScreen.class, 100);
        assertNotNull("stage: " + game.stage(), songs);
        game.pause();
        GameRun.click(GameRun.findAll(songs.getRoot(), SpineGroup.class).get(0)); // the Chinese side, drawn first

        ClassSelectScreen list = game.until(ClassSelectScreen.class, 100);
        assertNotNull("stage: " + game.stage(), list);
        assertEquals(ClassCache.ClassType.EGZH, list.classType);
        // Waits for the list request itself, for at most GameRun.HANG_MS, pumping frames.
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; server.requests("/clazz/getClassList").isEmpty() && System.currentTimeMillis() < end; ) {
            game.host.frames(2);
        }
        // Other list requests may also be recorded, so any request carrying typeId "44" satisfies
        // the check.
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "44".equals(r.params.get("typeId"))));

        // the downloaded song's tap opens the course player
        Group song = list.getRoot().findActor("s01sozh001");
        // bound as downloaded and up to date, the item's label hides
        assertTrue(ChineseLessonScreenTest.until(game, () -> !((VideoItem) song.getUserObject()).isVisible()));
        // Paused so the tap lands on the settled item.
        game.pause();
        GameRun.click(song);
        assertNotNull("stage: " + game.stage(), game.until(ClassVideoActor.class, 100));
    }
}

package com.elrotro.mgarden.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.ClassSelectScreen;
import com.elrotro.mgarden.utils.ad.ClassCache;

import com.esotericsoftware.spine.utils.SpineGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SongSelectScreenTest {

    /** The home's song entry: the song screen, whose Chinese side opens the Chinese songs listed by the server. */
    @Test
    public void chineseSideOpensTheChineseSongList() {
        StandInServer server = StandInServer.get();
        server.reset();
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // sounds last long from here on

        home.onLessonSelected(ClassCache.ClassType.EG); // the song entry's handler (its page is not on this flavour's home)
        SongSelectScreen songs = game.until(SongSelectScreen.class, 100);
        assertNotNull("stage: " + game.stage(), songs);
        game.pause();
        GameRun.click(GameRun.findAll(songs.getRoot(), SpineGroup.class).get(0)); // the Chinese side, drawn first

        ClassSelectScreen list = game.until(ClassSelectScreen.class, 100);
        assertNotNull("stage: " + game.stage(), list);
        assertEquals(ClassCache.ClassType.EGZH, list.classType);
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; server.requests("/clazz/getClassList").isEmpty() && System.currentTimeMillis() < end; ) {
            game.host.frames(2);
        }
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "44".equals(r.params.get("typeId"))));
    }
}

package com.elrotro.mgarden.classes.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.ad.LastValueObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExperienceScreenTest {

    /**
     * Two free LIBGDX lessons with relative resUrls; both must appear as cards.
     */
    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":7,\"pkgName\":\"com.x.l00ea001\",\"isPay\":0,\"resUrl\":\"z/l00ea001.zip\",\"classGameEngineType\":\"LIBGDX\"},"
            + "{\"classId\":8,\"pkgName\":\"com.x.l00ea002\",\"isPay\":0,\"resUrl\":\"z/l00ea002.zip\",\"classGameEngineType\":\"LIBGDX\"}]}}";

    /** The bridge's deep link page=ea on the home: the trial area lists the trial lessons the server gives. */
    @Test
    public void trialAreaListsTheServersTrialLessons() {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        GameRun game = GameRun.start();
        // the phone's shared storage, which the storage-permission check of the bridge reads
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        HomeStageTest.reachHome(game);
        // This is set only after reaching home, so the startup media keeps its own length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // sounds last long from here on

        // The link goes through LastValueObservable, not through an intent.
        LastValueObservable.getInstance().notifyObservers("mgarden://home?page=ea");
        ExperienceScreen trial = game.until(ExperienceScreen.class, 100);
        assertNotNull("stage: " + game.stage(), trial);
        Array<ClassCard> cards = null;
        // cards starts null and the loop ends at two cards or after HANG_MS.
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; (cards == null || cards.size < 2) && System.currentTimeMillis() < end; ) {
            game.host.frames(2);
            cards = GameRun.findAll(trial.getRoot(), ClassCard.class);
        }
        assertEquals(2, cards.size);
        // Cards keep the server's order, with l00ea001 first.
        assertEquals("l00ea001", cards.get(0).getName());
        // The trial area must send typeId 321.
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "321".equals(r.params.get("typeId"))));
    }
}

package com.elrotro.mgarden.classes.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LastValueObservable;
import com.elrotro.mgarden.utils.guide.AssetLoader;

import net.mwplay.nativefont.NativeFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExperienceScreenTest {

    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":7,\"pkgName\":\"com.x.l00ea001\",\"isPay\":0,\"resUrl\":\"z/l00ea001.zip\",\"classGameEngineType\":\"LIBGDX\"},"
            + "{\"classId\":8,\"pkgName\":\"com.x.l00ea002\",\"isPay\":0,\"resUrl\":\"z/l00ea002.zip\",\"classGameEngineType\":\"LIBGDX\"}]}}";

    /** The bridge's deep link page=ea on the home: the trial area lists the trial lessons the server gives. */
    @Test
    public void trialAreaListsTheServersTrialLessons() {
        GameRun game = openTrialArea();
        Array<ClassCard> cards = GameRun.findAll(game.stage().getRoot(), ClassCard.class);
        assertEquals(2, cards.size);
        assertEquals("l00ea001", cards.get(0).getName());
        assertTrue(StandInServer.get().requests("/clazz/getClassList").stream().anyMatch(r -> "321".equals(r.params.get("typeId"))));
    }

    /** A card added to the trial area for a lesson not downloaded yet shows the download icon. */
    @Test
    public void undownloadedLessonShowsTheDownloadIcon() {
        GameRun game = openTrialArea();
        ClassCard[] card = new ClassCard[1];
        game.host.onGlThread(() -> {
            TextureRegion bar = new TextureRegion(AssetLoader.getInstance().getTexture("classes/ea/imgs/cover_default.png"));
            card[0] = new ClassCard(ClassCache.getInstance().getExperienceClasses().get(0), new NativeFont(), new TextureRegion[] {bar, bar});
            game.stage().addActor(card[0]);
        });
        assertTrue(card[0].getChildren().peek().isVisible()); // the download icon, added last
    }

    /** The server's two trial lessons; the home opens the trial area, which shows their cards. */
    private static GameRun openTrialArea() {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        GameRun game = GameRun.start();
        // the phone's shared storage, which the storage-permission check of the bridge reads
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        HomeStageTest.reachHome(game);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // sounds last long from here on

        LastValueObservable.getInstance().notifyObservers("mgarden://home?page=ea");
        ExperienceScreen trial = game.until(ExperienceScreen.class, 100);
        assertNotNull("stage: " + game.stage(), trial);
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; GameRun.findAll(trial.getRoot(), ClassCard.class).size < 2
                && System.currentTimeMillis() < end; ) {
            game.host.frames(2);
        }
        return game;
    }
}

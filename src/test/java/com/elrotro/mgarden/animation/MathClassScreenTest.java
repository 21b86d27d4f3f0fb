package com.elrotro.mgarden.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MathClassScreenTest {

    /** The home's drawing entry opens the drawing home: its intro is skipped, then Miaohong leads to the medal wall, with the user's record from the server. */
    @Test
    public void introThenMiaohongOpensTheMedals() {
        StandInServer server = StandInServer.get();
        server.reset();
        // The alias is what the medal wall must show.
        server.answer("/myt_das/gradePaintAction_getUserInfo.do", "{\"result\":1,\"alias\":\"小画家\",\"medalLevle\":3,\"sex\":1,\"chapterNum\":15}");
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);
        // from here on sounds and videos last long (a 0.1 s music loop restarts faster than the frames run)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));

        CoverScene covers = GameRun.findAll(home.getRoot(), CoverScene.class).get(0);
        GameRun.click(GameRun.findAll(covers, TextureImage.class).get(1)); // calligraphy, drawing Chinese, painting
        MathClassScreen wk = game.until(MathClassScreen.class, 100);
        assertNotNull("stage: " + game.stage(), wk);
        // The index follows drawing order, as listed.
        SkeletonGroup miaohong = GameRun.findAll(wk.getRoot(), SkeletonGroup.class).get(3); // plane, whale, island, Miaohong, ...
        // The loader hands back one Texture per path, so the skip button is found by reference.
        Texture skip = (Texture) AssetLoader.getInstance().get("classes/wk/imgs/ic_skip.png");
        for (TextureImage image : GameRun.findAll(wk.getRoot(), TextureImage.class)) {
            if (image.getDrawable() instanceof TextureRegionDrawable && ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture() == skip) {
                GameRun.click(image); // the intro video's skip button
            }
        }
        game.host.frames(2);
        assertTrue(miaohong.getParent().isVisible());

        // Without this pause Transitions would ignore the stage change, which comes within 0.4 s
        // of the last one.
        game.pause();
        GameRun.click(miaohong);
        MedalScreen medals = game.until(MedalScreen.class, 100);
        assertNotNull("stage: " + game.stage(), medals);
        boolean named = false;
        for (int i = 0; i < GameRun.PAUSES && !named; i++) {
            // Up to PAUSES pauses, about HANG_MS, for the record to arrive.
            game.pause(); // the user's drawing record comes from the server
            for (NativeLabel label : GameRun.findAll(medals.getRoot(), NativeLabel.class)) {
                named |= "小画家".contentEquals(label.getText());
            }
        }
        assertTrue(named);
        // The record is asked for with the uid u1001.
        assertEquals("u1001", server.requests("/myt_das/gradePaintAction_getUserInfo.do").get(0).params.get("uid"));
    }
}

package com.elrotro.mgarden.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MathClassScreenTest {

    /** The home's drawing entry opens the drawing home: its intro plays, then Miaohong leads to the medal wall, with the user's record from the server. */
    @Test
    public void introThenMiaohongOpensTheMedals() {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/myt_das/gradePaintAction_getUserInfo.do", "{\"result\":1,\"alias\":\"小画家\",\"medalLevle\":3,\"sex\":1,\"chapterNum\":15}");
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);

        CoverScene covers = GameRun.findAll(home.getRoot(), CoverScene.class).get(0);
        GameRun.click(GameRun.findAll(covers, TextureImage.class).get(1)); // calligraphy, drawing Chinese, painting
        MathClassScreen wk = game.until(MathClassScreen.class, 100);
        assertNotNull("stage: " + game.stage(), wk);
        SkeletonGroup miaohong = GameRun.findAll(wk.getRoot(), SkeletonGroup.class).get(3); // plane, whale, island, Miaohong, ...
        for (int i = 0; i < 20 && !miaohong.getParent().isVisible(); i++) {
            game.pause(); // the intro video
        }
        assertTrue(miaohong.getParent().isVisible());

        GameRun.click(miaohong);
        MedalScreen medals = game.until(MedalScreen.class, 100);
        assertNotNull("stage: " + game.stage(), medals);
        boolean named = false;
        for (int i = 0; i < 20 && !named; i++) {
            game.pause(); // the user's drawing record comes from the server
            for (NativeLabel label : GameRun.findAll(medals.getRoot(), NativeLabel.class)) {
                named |= "小画家".contentEquals(label.getText());
            }
        }
        assertTrue(named);
        assertEquals("u1001", server.requests("/myt_das/gradePaintAction_getUserInfo.do").get(0).params.get("uid"));
    }
}

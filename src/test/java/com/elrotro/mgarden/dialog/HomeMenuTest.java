package com.elrotro.mgarden.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.elrotro.mgarden.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /** The top bar of menu icons. */
    public static HorizontalGroup topBar(HomeStage home) {
        for (Actor actor : home.getActors()) {
            // Picks the first stage actor that is a HorizontalGroup with exactly five children;
            // the child count is what tells the menu bar apart from any other horizontal group on
            // the home.
            if (actor instanceof HorizontalGroup && ((HorizontalGroup) actor).getChildren().size == 5) {
                return (HorizontalGroup) actor;
            }
        }
        // Throwing here, rather than returning null, makes a missing bar fail the calling test at
        // once instead of with a later NullPointerException.
        throw new AssertionError("no top bar");
    }

    @Test
    public void teachAssistantMenuOpensItsAndroidPageThroughTheBridge() {
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);
        assertNotNull(home);
        Actor report = topBar(home).getChildren().get(3); // shop, activity, setting, report, download

        GameRun.click(report);
        game.host.frames(2);

        Intent page = shadowOf(game.host.game).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("com.elrotro.mgarden.ui.MessageCenterActivity", page.getComponent().getClassName());
        // The whole extras bundle is turned into text and searched, so the check finds the address
        // without depending on which extra key holds it.
        String url = String.valueOf(page.getExtras());
        assertTrue(url, url.contains(StandInServer.get().baseUrl() + "myhtml/app/CourseCenter/html/weixin.html"));
    }
}

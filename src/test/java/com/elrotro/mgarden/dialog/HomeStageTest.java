/*
 * Robolectric tests that drive the game from its start, past the login screen, to the home stage,
 * and check a page-turn gesture there. reachHome is the shared step that other test classes call:
 * it waits for the login screen, posts a login answer through LoginEventBus, waits for the home
 * stage and lets its fade finish. The page test then sends raw touch events on the GL thread and
 * checks where the scroller settles.
 */
package com.elrotro.mgarden.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.login.LoginEventBus;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.utils.guide.PagedScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeStageTest {
    /**
     * A successful login answer as JSON; reachHome posts it, and other test classes use it to get
     * past the login screen.
     */
    static final String LOGIN_ANSWER = "{\"result\":1,\"info\":{\"uid\":\"u1001\",\"token\":\"t1001\",\"phone\":\"13800138000\"}}";

    /** The start, then the Android login dialog's answer (what the bridge posts), then the loading view to the home. */
    public static HomeStage reachHome(GameRun game) {
        assertNotNull("stage: " + game.stage(), game.until(LoginScreen.class, 80));
        game.pause();
        LoginEventBus.getInstance().notifyObservers(LOGIN_ANSWER);
        HomeStage home = game.until(HomeStage.class, 150);
        assertNotNull("stage: " + game.stage(), home);
        game.host.frames(60); // the fade into the home ends
        game.pause();
        return home;
    }

    @Test
    public void loggedInUserReachesTheHome() {
        assertNotNull(reachHome(GameRun.start()));
    }

    /** A slow drag (no fling) over 60% of a page, released: the pages snap on to the next one. */
    @Test
    public void slowDragOverMoreThanHalfAPageTurnsThePage() {
        // The update check is answered with needUpdate false, so the update dialog that the
        // default answer brings up is not laid over the pages.
        StandInServer.get().answer("/common/anon/mytApp/checkAppUpdate", "{\"result\":1,\"info\":{\"needUpdate\":false}}");
        GameRun game = GameRun.start();
        HomeStage home = reachHome(game);
        PagedScroller pager = home.getPageView();
        float width = pager.getWidth();
        // Points at 80% and 20% of the pager's width, at mid-height, are converted from
        // pager-local to screen coordinates because the stage's touch methods take screen
        // coordinates; the drag spans 60% of a page.
        Vector2 from = home.stageToScreenCoordinates(pager.localToStageCoordinates(new Vector2(width * 0.8f, pager.getHeight() / 2)));
        Vector2 to = home.stageToScreenCoordinates(pager.localToStageCoordinates(new Vector2(width * 0.2f, pager.getHeight() / 2)));
        game.host.onGlThread(() -> {
            home.touchDown((int) from.x, (int) from.y, 0, 0);
            home.touchDragged((int) to.x, (int) to.y, 0);
            home.touchUp((int) to.x, (int) to.y, 0, 0);
        });
        game.host.frames(2);
        // Page 1 with scrollX equal to exactly one page width (delta 0) means the scroller snapped
        // fully, not partway.
        assertEquals(1, pager.getCurrentPage());
        assertEquals(width, pager.getScrollX(), 0);
    }
}

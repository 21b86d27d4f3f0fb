/*
 * Tests the login page: the @Before waits for LoginScreen, resets the StandInServer and shows
 * loginView in place of registerView. A good phone and password must post to the login path, lead
 * to LoadingView and leave the token in UserInfo. An empty phone must toast and post nothing. The
 * back press must take the page off its stage while LoginScreen stays the game's stage. Clicks go
 * through the local click helper, which fires raw touch events.
 */
package com.elrotro.mgarden.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.by.video.LoadingView;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
    private static final String LOGIN = "/myt_market/userAction_login.do";

    private GameRun game;
    private LoginScreen screen;

    @Before
    public void reachLoginView() {
        game = GameRun.start();
        StandInServer.get().reset();
        screen = game.until(LoginScreen.class, 80);
        assertNotNull(screen);
        screen.showPage(screen.registerView, screen.loginView); // the register page's link to the login page
        game.pause();
    }

    /**
     * Fires a touchDown and then a touchUp, in that order, one unit inside the actor's x and y,
     * because a scene2d click listener counts a click only on an up that follows a down over the
     * actor.
     */
    static void click(Actor actor) {
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(actor.getX() + 1);
            event.setStageY(actor.getY() + 1);
            actor.fire(event);
        }
    }

    @Test
    public void goodPhoneAndPasswordLogInAndLeaveForTheLoadingView() {
        screen.loginView.phoneField.textField.setText("13800138000");
        screen.loginView.passwordField.textField.setText("secret1");
        click(screen.loginView.loginLabel);

        assertNotNull(game.until(LoadingView.class, 100));
        StandInServer.Received sent = StandInServer.get().requests(LOGIN).get(0);
        assertEquals("13800138000", sent.params.get("user.phone"));
        // The token check shows the login's answer was stored in UserInfo, not only that the
        // request was sent.
        assertEquals("t1001", UserInfo.get().getToken());
    }

    @Test
    public void emptyPhoneIsRefusedWithoutAsking() {
        screen.loginView.passwordField.textField.setText("secret1");
        click(screen.loginView.loginLabel);
        game.host.frames(3);

        // Reads the toast text from the view's R.id.content, the same way RegisterViewTest.toast
        // does.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.content);
        assertEquals("手机号不能为空", toast.getText().toString());
        assertTrue(StandInServer.get().requests(LOGIN).isEmpty());
    }

    /** The back key (the game's render loop hands it to the stage) takes the shown page away. */
    @Test
    public void backPressTakesTheLoginPageAway() {
        screen.handleBackPress();
        // Thirty frames cover the slide-up and the removal; with fewer, getStage may still return
        // the stage.
        game.host.frames(30); // the page slides up, then leaves

        assertNull(screen.loginView.getStage());
        assertEquals(screen, game.stage());
    }
}

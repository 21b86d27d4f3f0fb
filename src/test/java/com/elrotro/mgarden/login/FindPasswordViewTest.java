/*
 * Tests the reset-password page by setting its phone and code through setParams and showing it
 * over the login page, then submitting two passwords. Matching passwords must post phone, new
 * password and code to the get-back path and bring the login page back onto a stage. Differing
 * ones must raise a toast and send nothing. The @Before resets the StandInServer, so each test
 * starts with an empty request log.
 */
package com.elrotro.mgarden.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * The reset-password page of the login screen. No page of the program opens it (its phone and code come from
 * setParams, which nothing calls): the test shows it from the login page as that page's links do.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordViewTest {
    static final String FIND_BACK = "/myt_market/userAction_getBackPwd.do";

    private GameRun game;
    private LoginScreen screen;

    @Before
    public void openThePage() {
        game = GameRun.start();
        StandInServer.get().reset();
        screen = game.until(LoginScreen.class, 80);
        assertNotNull(screen);
        // These two values come back in the request as user.phone and user.verificationCode, which
        // the first test asserts.
        screen.findPasswordView.setParams("13800138000", "2468");
        screen.showPage(screen.loginView, screen.findPasswordView);
        game.pause();
    }

    @Test
    public void twoEqualPasswordsResetItAndLeadBackToTheLoginPage() throws InterruptedException {
        screen.findPasswordView.passwordField.textField.setText("secret2");
        screen.findPasswordView.confirmField.textField.setText("secret2");
        GameRun.click(screen.findPasswordView.submitButton);

        // The page changes only after the server answers, so RegisterViewTest.until keeps framing
        // while real time passes until loginView is on a stage again, or returns false after
        // GameRun.HANG_MS.
        assertTrue(RegisterViewTest.until(game, () -> screen.loginView.getStage() != null));
        StandInServer.Received sent = StandInServer.get().requests(FIND_BACK).get(0);
        assertEquals("13800138000", sent.params.get("user.phone"));
        assertEquals("secret2", sent.params.get("user.password"));
        assertEquals("2468", sent.params.get("user.verificationCode"));
    }

    @Test
    public void differentPasswordsAreRefusedWithoutAsking() {
        screen.findPasswordView.passwordField.textField.setText("secret2");
        screen.findPasswordView.confirmField.textField.setText("secret3");
        GameRun.click(screen.findPasswordView.submitButton);
        game.host.frames(3);

        // The toast alone is checked here because the refusal happens before any request, as the
        // empty FIND_BACK list confirms.
        assertEquals("两次输入密码不一致", RegisterViewTest.toast());
        assertTrue(StandInServer.get().requests(FIND_BACK).isEmpty());
    }
}

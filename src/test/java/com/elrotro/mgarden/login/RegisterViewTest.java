/*
 * Holds helpers shared by the login tests: openRegisterPage reaches the register page from the
 * login page, fill types into it, until frames the game while real time passes, toast reads the
 * latest Android toast, and register chains these to the baby info page. BabyInfoPageTest uses
 * register, and FindPasswordViewTest uses until and toast. The two tests here check that good
 * input posts phone, code and password and ends on the baby info page with a token, and that an
 * empty code is refused by a toast with no request.
 */
package com.elrotro.mgarden.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.utils.guide.VerifyCodeField;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterViewTest {
    static final String REGISTER = "/myt_market/userAction_register.do";

    /** The login page (as LoginViewTest reaches it), then its "忘记密码?" link, which opens the register page. */
    static LoginScreen openRegisterPage(GameRun game) {
        // Resetting before the wait clears requests kept from earlier tests, so
        // requests(REGISTER).get(0) later is this test's own post.
        StandInServer.get().reset();
        LoginScreen screen = game.until(LoginScreen.class, 80);
        assertNotNull(screen);
        screen.showPage(screen.registerView, screen.loginView);
        game.pause();
        // Every Label reading "忘记密码?" is clicked; the assert after two frames fails at once if
        // that label no longer opens the register page.
        for (Label label : GameRun.findAll(screen.loginView, Label.class)) {
            if ("忘记密码?".contentEquals(label.getText())) {
                GameRun.click(label);
            }
        }
        game.host.frames(2);
        assertNotNull(screen.registerView.getStage());
        return screen;
    }

    static void fill(LoginRegisterView page, String phone, String code, String password) {
        page.phoneField.textField.setText(phone);
        // The code goes into the inner phoneField of the first VerifyCodeField under the page, not
        // into a field of the page itself.
        GameRun.findAll(page, VerifyCodeField.class).first().phoneField.setText(code);
        page.passwordField.textField.setText(password);
    }

    /** Frames (with the network's time) until the condition holds. */
    static boolean until(GameRun game, BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition, runs three frames and sleeps 20 ms so the network can
        // answer; after GameRun.HANG_MS of wall time the loop stops, and the final check decides
        // the result, so a condition met on the last frames still counts.
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            game.host.frames(3);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    /** Register, then the login with the new account, then the baby info page for that phone. */
    static LoginScreen register(GameRun game) throws InterruptedException {
        LoginScreen screen = openRegisterPage(game);
        fill(screen.registerView, "13800138000", "2468", "secret1");
        GameRun.click(screen.registerView.registerButton);
        // The baby info page appears only after the register and its login both succeed, so this
        // single wait covers both calls.
        assertTrue(until(game, () -> screen.babyInfoPage.getStage() != null));
        return screen;
    }

    @Test
    public void goodInputRegistersLogsInAndOpensTheBabyInfoPage() throws InterruptedException {
        LoginScreen screen = register(GameRun.start());

        StandInServer.Received sent = StandInServer.get().requests(REGISTER).get(0);
        assertEquals("13800138000", sent.params.get("user.phone"));
        assertEquals("2468", sent.params.get("user.verificationCode"));
        assertEquals("secret1", sent.params.get("user.password"));
        // The baby info page keeps the phone it was opened for, here the registered one.
        assertEquals("13800138000", screen.babyInfoPage.phone);
        assertEquals("t1001", UserInfo.get().getToken());
    }

    @Test
    public void emptyCodeIsRefusedWithoutAsking() {
        GameRun game = GameRun.start();
        LoginScreen screen = openRegisterPage(game);
        fill(screen.registerView, "13800138000", "", "secret1");
        GameRun.click(screen.registerView.registerButton);
        game.host.frames(3);

        assertEquals("验证码不能为空", toast());
        assertTrue(StandInServer.get().requests(REGISTER).isEmpty());
    }
}

/*
 * Drives the account dialogs through the Ui helper. Ui.start brings up the host, Ui.bridge opens a
 * dialog, Ui.dialog fetches the dialog now showing, Ui.toast reads the latest toast, and Ui.await
 * waits for a condition while StandInServer answers arrive. signedIn puts into UserInfo a user
 * with an open id and no phone. The tests check the field checks made before any request, the
 * parameters the server received, the user state afterwards, and that the loading dialog ends
 * hidden.
 */
package com.elrotro.mgarden.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    @After
    public void close() {
        // Runs after every test, pass or fail, closing what Ui opened.
        Ui.close();
    }

    private static void signedIn() {
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setToken("tk1001");
        // The phone is empty, so the user starts with no phone; the open id is what the bind
        // request has to carry.
        user.setPhone("");
        user.setOpenId("wx-open-1");
        UserInfo.init(user);
    }

    /**
     * Sets the text directly on the EditText, found by id among the dialog's own views.
     */
    private static void type(BaseDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void bindPhoneChecksItsFieldsThenAsksForTheBabyInfo() {
        GameHost host = Ui.start();
        signedIn();
        Ui.bridge().showBindPhoneDialog(host.game, "绑定手机");
        BindPhoneDialog bind = Ui.dialog();
        // The first click comes with every field empty, so the phone check speaks first.
        bind.findViewById(com.elrotro.xmct.R.id.button).performClick();
        assertEquals("输入手机号！", Ui.toast());
        type(bind, R.id.phoneE, "13900000000");
        // A two-digit code gets past the phone check but fails the code format check.
        type(bind, R.id.vcodeE, "12");
        bind.findViewById(com.elrotro.xmct.R.id.button).performClick();
        assertEquals("验证码格式错误！", Ui.toast());
        type(bind, R.id.vcodeE, "1234");
        bind.findViewById(com.elrotro.xmct.R.id.button).performClick();
        // With four digits the request goes out, and the test waits for the baby-info dialog to
        // follow.
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof BabyInfoDialog);

        StandInServer s = StandInServer.get();
        // The bind request must carry the open id that signedIn set.
        assertEquals("wx-open-1", s.requests("/app_market/userAction_bindPhone.do").get(0).params.get("openId"));
        BabyInfoDialog baby = Ui.dialog();
        type(baby, R.id.nickname, "小明");
        baby.findViewById(R.id.sexBoy).performClick();
        baby.findViewById(com.elrotro.xmct.R.id.button).performClick();
        Ui.await(() -> "小明".equals(UserInfo.get().getAlias()));
        // The loading dialog is a private field of the game activity, read by reflection; it must
        // be hidden once the update has ended.
        assertFalse(((Dialog) ReflectionHelpers.getField(host.game, "loadingDialog")).isShowing());
        assertEquals(1, UserInfo.get().getSex());
        assertEquals("13900000000", UserInfo.get().getPhone());
        // The boy choice is sent as sex 1, matching the value stored in UserInfo.
        assertEquals("1", s.requests("/user/updateUserInfo").get(0).params.get("sex"));
    }

    @Test
    public void resetPasswordRefusesAShortPasswordAndLogoutAsksFirst() {
        GameHost host = Ui.start();
        // The reset dialog opens with the phone already given, so only the code and the new
        // password are typed.
        Ui.bridge().showModifyDialog(host.game, "13800000000");
        ForgetPasswordDialog reset = Ui.dialog();
        type(reset, R.id.vcodeE, "1234");
        // Five characters are refused; six, in the next step, are accepted and sent as typed.
        type(reset, R.id.edt_new_code, "12345");
        reset.findViewById(R.id.buttonNext).performClick();
        assertEquals("密码太短", Ui.toast());
        type(reset, R.id.edt_new_code, "123456");
        reset.findViewById(R.id.buttonNext).performClick();
        Ui.await(() -> "密码重置成功！".equals(Ui.toast()));
        assertEquals("123456", StandInServer.get().requests("/app_market/userAction_getBackPwd.do").get(0)
                .params.get("user.password"));

        boolean[] loggedOut = {false};
        Ui.bridge().showLogoutDialog(host.game, "退出", () -> loggedOut[0] = true);
        LogoutDialog logout = Ui.dialog();
        ((android.widget.Button) ReflectionHelpers.getField(logout, "confirmButton")).performClick();
        assertTrue(loggedOut[0]);
    }

    @Test
    public void forgottenPasswordIsResetWhileNoOneIsSignedIn() {
        GameHost host = Ui.start();
        // Clearing the static instance field by reflection is how this test removes any signed-in
        // user.
        ReflectionHelpers.setStaticField(UserInfo.class, "instance", null); // as at a start with no one signed in
        // As in the other tests that open the login dialog, the agreement flag is saved as true
        // first.
        SharedPrefs.saveBoolean(MGardenApplication.instance, "USER_AGREEMENT_STATUS", true);
        Ui.bridge().showLoginDialog(host.game, "", 0);
        // Each click opens the next dialog, so Ui.dialog is fetched again at every step: other
        // login, then password login, then forgotten password.
        Ui.dialog().findViewById(R.id.otherLoginButton).performClick();
        Ui.dialog().findViewById(R.id.passwordButton).performClick();
        Ui.dialog().findViewById(R.id.forgetPassword).performClick();
        ForgetPasswordDialog reset = Ui.dialog();
        type(reset, R.id.phoneE, "13800000000");
        type(reset, R.id.vcodeE, "1234");
        type(reset, R.id.edt_new_code, "123456");
        reset.findViewById(R.id.buttonNext).performClick();
        // The reset has to succeed with no user signed in and lead back to a LoginDialog.
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog); // back to the password login
    }

    @Test
    public void babyInfoRefusedByTheServerTakesTheSpinnerAway() {
        GameHost host = Ui.start();
        signedIn();
        // A result of 0 with a description is the refusal; that description is expected back as
        // the toast.
        StandInServer.get().answer("/user/updateUserInfo", "{\"result\":0,\"description\":\"昵称不可用\"}");
        new BabyInfoDialog(host.game).show();
        BabyInfoDialog baby = Ui.dialog();
        // Sent with the fields left untouched, so the server's refusal is what gets tested here,
        // not the dialog's own checks.
        baby.findViewById(com.elrotro.xmct.R.id.button).performClick();
        Ui.await(() -> "昵称不可用".equals(Ui.toast()));
        // On a refusal too, the loading dialog must end hidden.
        assertFalse(((Dialog) ReflectionHelpers.getField(host.game, "loadingDialog")).isShowing());
    }
}

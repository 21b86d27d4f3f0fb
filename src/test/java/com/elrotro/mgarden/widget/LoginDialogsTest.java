/*
 * Walks each way into an account from the login dialog. These are re-login by the last login type
 * kept in the settings preferences, password login, password reset, phone and code across two
 * dialogs, and the WeChat and Huawei routes. Each test opens the login dialog through Ui.bridge,
 * moves from dialog to dialog with Ui.dialog, and checks toasts for refused input. It then waits
 * with Ui.await for the user, for the request parameters the StandInServer recorded, or for the
 * birthday dialog that follows a login.
 */
package com.elrotro.mgarden.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.WXProxyLoginActivity;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    @After
    public void close() {
        Ui.close();
        VerifyCodeCountdown.getInstance().expire(); // the code's countdown is one for the app: the next test may send a code
    }

    /**
     * Stores the agreement flag, a last login type and a phone, then clicks the one-key button;
     * with a type stored, the dialog that follows is expected to be a ReLoginDialog, cast by the
     * return type.
     */
    private static ReLoginDialog reLogin(GameHost host, int lastType) {
        SharedPrefs.saveBoolean(MGardenApplication.instance, "USER_AGREEMENT_STATUS", true);
        // commit writes at once, so the values are in place before the dialog is opened and reads
        // them.
        MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("loginType", lastType).putString("loginPhone", "13800000000").commit();
        Ui.bridge().showLoginDialog(host.game, "", 0);
        OneKeyLoginDialog oneKey = Ui.dialog();
        oneKey.findViewById(R.id.oneKeyLoginButton).performClick();
        return Ui.dialog();
    }

    @Test
    public void reLoginWithPasswordRefusesWhatTheCodeRefusesThenAsksTheBirthday() {
        GameHost host = Ui.start();
        // Type 2 makes the re-login dialog offer the password route, as its tip text shows.
        ReLoginDialog again = reLogin(host, 2);
        // The tip joins the route's label and the stored phone with a line break.
        assertEquals("重新密码登录\n13800000000",
                ((TextView) again.findViewById(R.id.mt_re_login_tips)).getText().toString());
        again.findViewById(R.id.mt_re_login_layout).performClick();

        PasswordLoginDialog login = Ui.dialog();
        ((EditText) login.findViewById(R.id.mt_pw_edit_text)).setText("12345");
        // Five characters leave the login button disabled.
        assertFalse(login.findViewById(R.id.mt_login_button).isEnabled());
        ((EditText) login.findViewById(R.id.mt_pw_edit_text)).setText("secret1");
        login.findViewById(R.id.mt_login_button).performClick();
        // With the protocol box unticked, the click is refused by a toast before any request goes
        // out.
        assertEquals("请勾选协议！", Ui.toast());
        ((CheckBox) login.findViewById(R.id.mt_p_checkbox)).setChecked(true);
        login.findViewById(R.id.mt_login_button).performClick();
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof BirthdayDialog);
        // The password is sent exactly as typed in the login request.
        assertEquals("secret1", StandInServer.get().requests("/user/login").get(0).params.get("password"));
        // A password login marks the user as having a password.
        assertTrue(UserInfo.get().isHasPassword());

        BirthdayDialog birthday = Ui.dialog();
        // A fixed instant in milliseconds; the test compares it only by value.
        Date day = new Date(1438000000000L);
        birthday.onDateSelected(null, day); // what the date wheel tells when turned
        birthday.findViewById(R.id.mt_save_button).performClick();
        // Waits for the stored birthday to equal the picked time to the millisecond.
        Ui.await(() -> UserInfo.get().getBirthday() == day.getTime());
        // The update request has to carry uid 1002.
        assertEquals("1002", StandInServer.get().requests("/user/updateUserInfo").get(0).params.get("uid"));
    }

    @Test
    public void forgottenPasswordIsResetOnTheServerThenLogsInWithTheNewOne() {
        GameHost host = Ui.start();
        // The same re-login route, followed by the forgotten-password link.
        reLogin(host, 2).findViewById(R.id.mt_re_login_layout).performClick();
        PasswordLoginDialog login = Ui.dialog();
        login.findViewById(R.id.mt_forget_pw_button).performClick();

        PasswordResetDialog reset = Ui.dialog();
        ((EditText) reset.findViewById(R.id.mt_vc_edit_text)).setText("1234");
        ((EditText) reset.findViewById(R.id.mt_pw_edit_text)).setText("Secret12");
        ((CheckBox) reset.findViewById(R.id.mt_p_checkbox)).setChecked(true);
        // The new password goes first into the reset request and then, unchanged, into the login
        // that follows, as the two checks below show.
        reset.findViewById(R.id.mt_save_pw_button).performClick();
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof BirthdayDialog);
        StandInServer s = StandInServer.get();
        assertEquals("Secret12", s.requests("/market/userAction_getBackPwd.do").get(0).params.get("user.password"));
        assertEquals("Secret12", s.requests("/user/login").get(0).params.get("password"));
    }

    @Test
    public void otherLoginDialogRefusesEmptyAndShortFieldsThenLogsInWithTheCode() {
        GameHost host = Ui.start();
        SharedPrefs.saveBoolean(MGardenApplication.instance, "USER_AGREEMENT_STATUS", true);
        Ui.bridge().showLoginDialog(host.game, "", 0);
        OneKeyLoginDialog oneKey = Ui.dialog();
        oneKey.findViewById(R.id.otherLoginButton).performClick();

        LoginDialog login = Ui.dialog();
        // All fields are empty, so the phone check comes first.
        login.findViewById(com.elrotro.xmct.R.id.button).performClick();
        assertEquals("输入手机号！", Ui.toast());
        ((EditText) login.findViewById(R.id.phoneE)).setText("13800000000");
        ((EditText) login.findViewById(R.id.vcodeE)).setText("123");
        // Three digits fail the code format check.
        login.findViewById(com.elrotro.xmct.R.id.button).performClick();
        assertEquals("验证码格式错误！", Ui.toast());
        ((EditText) login.findViewById(R.id.vcodeE)).setText("1234");
        login.findViewById(com.elrotro.xmct.R.id.button).performClick();
        // Success is seen first through the toast and then through the uid the login stored.
        Ui.await(() -> "登录成功！".equals(Ui.toast()));
        assertEquals("1001", UserInfo.get().getUid());
    }

    @Test
    public void weChatAndHuaweiSignInAnswerPlainlyHere() {
        GameHost host = Ui.start();
        // Type 4 takes the re-login to WeChat, which is refused with a toast.
        reLogin(host, 4).findViewById(R.id.mt_re_login_layout).performClick();
        // The WeChat toast is read only after Ui.later(2100); the Huawei toast below is read at
        // once.
        Ui.later(2100);
        assertEquals("未安装微信", Ui.toast());
        // The first route's dialogs are closed before the second reLogin starts.
        Ui.close();

        reLogin(host, 5).findViewById(R.id.mt_re_login_layout).performClick();
        // The expected Huawei message ends with a space, and the comparison is exact.
        assertEquals("连接华为服务失败！！ ", Ui.toast());

        // Built directly with no intent, the proxy activity must finish at once.
        WXProxyLoginActivity proxy = Robolectric.buildActivity(WXProxyLoginActivity.class).setup().get();
        assertTrue(proxy.isFinishing());
        // Only the first broadcast the application sent is checked, so no other broadcast may come
        // before it in this test.
        assertEquals("WXProxyLoginActivity.onNonsupport",
                shadowOf(MGardenApplication.instance).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void phoneAndCodeLoginRefusesABadPhoneAndStoresTheUser() {
        GameHost host = Ui.start();
        SharedPrefs.saveBoolean(MGardenApplication.instance, "USER_AGREEMENT_STATUS", true);
        Ui.bridge().showLoginDialog(host.game, "", 0);
        OneKeyLoginDialog oneKey = Ui.dialog();
        oneKey.findViewById(R.id.oneKeyLoginButton).performClick(); // stand-in: no one-tap here

        LoginDialog2 login = Ui.dialog();
        ((EditText) login.findViewById(R.id.mt_phone_edit_text)).setText("2380000000");
        // A ten-digit number starting with 2 fails the phone format check before any code is sent.
        login.findViewById(R.id.mt_send_vc_button).performClick();
        assertEquals("手机号格式不正确", Ui.toast());

        ((EditText) login.findViewById(R.id.mt_phone_edit_text)).setText("13800000000");
        // The code is sent for the valid phone; ticking the box and typing four digits are
        // expected to log in without a further click.
        login.findViewById(R.id.mt_send_vc_button).performClick();
        ((CheckBox) login.findViewById(R.id.mt_p_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.mt_vc_edit_text)).setText("1234");
        // UserInfo.get() may still be null before the login ends, so the condition checks for that
        // first.
        Ui.await(() -> UserInfo.get() != null && "1001".equals(UserInfo.get().getUid()));

        StandInServer s = StandInServer.get();
        assertEquals("13800000000", s.requests("/user/verificationCode").get(0).params.get("phone"));
        // The code is sent in a register request, not a login request.
        assertEquals("1234", s.requests("/user/register").get(0).params.get("verificationCode"));
        // The token is also saved under SP_TOKEN_KEY in the app's shared preferences.
        assertEquals("tk1001", SharedPrefs.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));
        assertTrue(UserInfo.get().getToken().equals("tk1001"));
    }
}

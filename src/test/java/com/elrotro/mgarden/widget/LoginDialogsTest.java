package com.elrotro.mgarden.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    @Test
    public void phoneAndCodeLoginRefusesABadPhoneAndStoresTheUser() {
        GameHost host = Ui.start();
        SharedPrefs.saveBoolean(MGardenApplication.instance, "USER_AGREEMENT_STATUS", true);
        Ui.bridge().showLoginDialog(host.game, "", 0);
        OneKeyLoginDialog oneKey = Ui.dialog();
        oneKey.findViewById(R.id.oneKeyLoginButton).performClick(); // stand-in: no one-tap here

        LoginDialog2 login = Ui.dialog();
        ((EditText) login.findViewById(R.id.mt_phone_edit_text)).setText("2380000000");
        login.findViewById(R.id.mt_send_vc_button).performClick();
        assertEquals("手机号格式不正确", Ui.toast());

        ((EditText) login.findViewById(R.id.mt_phone_edit_text)).setText("13800000000");
        login.findViewById(R.id.mt_send_vc_button).performClick();
        ((CheckBox) login.findViewById(R.id.mt_p_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.mt_vc_edit_text)).setText("1234");
        Ui.await(() -> UserInfo.get() != null && "1001".equals(UserInfo.get().getUid()));

        StandInServer s = StandInServer.get();
        assertEquals("13800000000", s.requests("/user/verificationCode").get(0).params.get("phone"));
        assertEquals("1234", s.requests("/user/register").get(0).params.get("verificationCode"));
        assertEquals("tk1001", SharedPrefs.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));
        assertTrue(UserInfo.get().getToken().equals("tk1001"));
    }
}

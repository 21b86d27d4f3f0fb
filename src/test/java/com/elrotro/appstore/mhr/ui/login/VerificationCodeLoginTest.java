/*
 * Robolectric tests of the verification-code login and the child-info form that follows it, run
 * against the StandInServer. Before each test, the login page is opened as LoginActivity.start
 * opens it, with no token stored and the send time reset. The tests fill fields and click buttons,
 * then wait on stored preferences, toasts and the server's received requests. The last test checks
 * that SecurePrefs' plain fallback leaves the encrypted store's file untouched.
 */
package com.elrotro.appstore.mhr.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.MhrStart;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeLoginTest {
    @After
    public void closeActivities() {
        // Closes each test's activities so none carries into the next test.
        MhrStart.closeAll();
    }

    private StandInServer server;
    private LoginActivity activity;
    /**
     * The login fragment's view, looked up by its tag once the activity is set up.
     */
    private View page;

    /** Signed out, the login page opens as LoginActivity.start opens it (from the "my" tab or home). */
    @Before
    public void openLogin() {
        server = MhrStart.server();
        // An empty token is what signed out means here.
        SecurePrefs.putString(AppConfig.application, "SP_KEY_TOKEN", "");
        // The static last send time is shared across tests; resetting it stops an earlier test's
        // send from affecting this one.
        VerificationCodeViewModel.lastSendTime = 0;
        LoginActivity.start(AppConfig.application);
        // start was called with the application context, so the intent is read back from the
        // application's shadow.
        Intent intent = shadowOf(AppConfig.application).getNextStartedActivity();
        activity = MhrStart.build(LoginActivity.class, intent).setup().get();
        page = activity.getSupportFragmentManager().findFragmentByTag("VerificationCodeLoginFragment").getView();
    }

    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLoginThenChildInfoIsSaved() {
        type(R.id.EditText_Phone, "13800000000");
        page.findViewById(R.id.Button_Send_VC).performClick();
        MhrStart.await(() -> !server.requests("/app/user/sendVerificationCode").isEmpty());
        // The send request carries the typed phone as phone.
        assertEquals("13800000000", server.requests("/app/user/sendVerificationCode").get(0).params.get("phone"));

        type(R.id.EditText_VC, "1234");
        page.findViewById(R.id.Button_Login).performClick();
        // Login is done once the token from the server's answer is stored.
        MhrStart.await(() -> "token-2002".equals(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN")));
        assertEquals("1234", server.requests("/app/user/verificationCodeLogin").get(0).params.get("code"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        // A successful login opens the child-info form next.
        assertEquals(SaveUserInfoActivity.class.getName(), next.getComponent().getClassName());
        SaveUserInfoActivity save = MhrStart.build(SaveUserInfoActivity.class, next).setup().get();
        View form = save.findViewById(R.id.BabyNicknameText).getRootView();
        ((EditText) form.findViewById(R.id.BabyNicknameText)).setText("Tom");
        ((TextView) form.findViewById(R.id.BabyBirthdayText)).setText("2019年05月01日");
        form.findViewById(R.id.FlagBox).performClick();
        // Ticking FlagBox before saving is what the later check of SP_KEY_SEX equal to 1 relies
        // on.
        form.findViewById(R.id.SaveButton).performClick();

        MhrStart.await(() -> save.isFinishing());
        assertEquals("Tom", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"));
        assertEquals(1, SecurePrefs.getIntOrZero(AppConfig.application, "SP_KEY_SEX"));
        // The update is sent with the new token and the typed nickname.
        StandInServer.Received saved = server.requests("/app/user/updateUserInfo").get(0);
        assertEquals("token-2002", saved.params.get("token"));
        assertEquals("Tom", saved.params.get("alias"));
        assertEquals(MainActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPhoneOrShortCodeOrWrongCodeIsRefused() {
        type(R.id.EditText_Phone, "");
        // With no phone typed, the send button stays disabled.
        assertFalse(page.findViewById(R.id.Button_Send_VC).isEnabled());
        // Eleven digits but a leading 2, so the format check refuses it with a toast and sends
        // nothing.
        type(R.id.EditText_Phone, "23800000000");
        page.findViewById(R.id.Button_Send_VC).performClick();
        MhrStart.await(() -> "手机号格式错误".equals(MhrStart.toast()));
        assertTrue(server.requests("/app/user/sendVerificationCode").isEmpty());

        type(R.id.EditText_Phone, "13800000000");
        type(R.id.EditText_VC, "123");
        // A three-digit code keeps login disabled; four digits enable it.
        assertFalse(page.findViewById(R.id.Button_Login).isEnabled());

        // An answer with result 0 is shown through its description, and no token is stored.
        server.answer("/app/user/verificationCodeLogin", "{\"result\":0,\"description\":\"验证码错误\"}");
        type(R.id.EditText_VC, "1239");
        assertTrue(page.findViewById(R.id.Button_Login).isEnabled());
        page.findViewById(R.id.Button_Login).performClick();
        MhrStart.await(() -> "验证码错误".equals(MhrStart.toast()));
        assertEquals("", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"));
    }

    @Test
    public void childInfoWithoutNicknameOrBirthdayIsRefused() {
        SecurePrefs.putString(AppConfig.application, "SP_KEY_ALIAS", "");
        // An empty alias and a zero birthday make the form start blank.
        SecurePrefs.putLong(AppConfig.application, "SP_KEY_BIRTHDAY", 0L);
        SaveUserInfoActivity.start(activity);
        SaveUserInfoActivity save = MhrStart.build(SaveUserInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View form = save.findViewById(R.id.BabyNicknameText).getRootView();

        // Nickname is checked first, and the birthday only once a nickname is present; neither
        // failure sends a request or closes the form.
        form.findViewById(R.id.SaveButton).performClick();
        assertEquals("昵称不能为空！", MhrStart.toast());
        ((EditText) form.findViewById(R.id.BabyNicknameText)).setText("Tom");
        form.findViewById(R.id.SaveButton).performClick();
        assertEquals("生日不能为空！", MhrStart.toast());
        assertTrue(server.requests("/app/user/updateUserInfo").isEmpty());
        assertFalse(save.isFinishing());
    }

    /** Without a key store SecurePrefs falls back to plain preferences; they stay out of the encrypted store's file. */
    @Test
    public void plainFallbackLeavesTheEncryptedStoreFileAsItWas() {
        // The encrypted store's file is named after the package with #mhr appended.
        SharedPreferences encrypted = AppConfig.application.getSharedPreferences(
                AppConfig.application.getPackageName() + "#mhr", Context.MODE_PRIVATE);
        encrypted.edit().putString("earlier", "entry").commit();
        // Clearing the static prefs field sends later calls down the plain fallback.
        ReflectionHelpers.setStaticField(SecurePrefs.class, "prefs", null);
        SecurePrefs.putString(AppConfig.application, "SP_KEY_TOKEN", "token-1001");
        assertEquals("token-1001", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"));
        // After the write, the encrypted file still holds only its earlier entry.
        assertEquals(Collections.singletonMap("earlier", "entry"), encrypted.getAll());
    }
}

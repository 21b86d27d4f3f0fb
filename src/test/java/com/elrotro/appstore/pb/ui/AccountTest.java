/*
 * Drives the account screens under Robolectric along their real click paths: login, registration,
 * password reset, and binding a phone after a third-party sign-in. Each test builds an activity,
 * fills its fields and clicks. It then takes the started Intent from the activity's shadow and
 * builds the next activity from it, so the screens chain the way the app launches them. The
 * checked outcome is what the shared StandInServer recorded and the token saved in SharedPrefs.
 * Fragments are looked up with their class name as the tag, so the screens must add them under
 * that tag.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.ui.bindphone.BPActivity;
import com.elrotro.appstore.pb.ui.bindphone.InputPhoneFragment;
import com.elrotro.appstore.pb.ui.forgetpassword.ForgetPasswordActivity;
import com.elrotro.appstore.pb.ui.forgetpassword.PhoneInputFragment;
import com.elrotro.appstore.pb.ui.forgetpassword.SetPasswordFragment;
import com.elrotro.appstore.pb.ui.forgetpassword.VerifyCodeFragment;
import com.elrotro.appstore.pb.ui.register.PhoneVerifyFragment;
import com.elrotro.appstore.pb.ui.register.RegisterActivity;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.SuperEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared server instance. The tests read get(0) of a request list as their own call, which
     * relies on reset() running before each test.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the login screen the way a user reaches it: the account home first, then its login
     * button. It returns with the main looper idled, so the LoginFragment view exists when the
     * caller looks it up.
     */
    private LoginActivity openLogin() {
        AccountMainActivity account = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        // Taking this intent off the queue first is needed, because otherwise the
        // getNextStartedActivity call after the click would return the permission request instead
        // of the login intent.
        shadowOf(account).getNextStartedActivity(); // its request for the app's permissions
        // Runs posted work so the login button is laid out and wired before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        account.findViewById(R.id.loginButton).performClick();
        Intent login = shadowOf(account).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Built from the captured intent, so any extras the account home put on it reach
        // LoginActivity.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds a fragment by its class name used as the tag. A fragment added under another tag gives
     * null here, and the getView() call then throws NullPointerException.
     */
    private static View fragmentView(androidx.fragment.app.FragmentActivity activity, Class<? extends Fragment> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    @Test
    public void loginWithPhoneAndPasswordOpensHome() {
        LoginActivity login = openLogin();
        View form = fragmentView(login, LoginFragment.class);
        ((SuperEditText) form.findViewById(R.id.userName)).getEditText().setText("13800000043");
        ((SuperEditText) form.findViewById(R.id.password)).getEditText().setText("secret1");
        // The 11-digit number passes the form's phone check, unlike the 7-digit one in
        // shortPhoneNumberIsRefusedBeforeAnyRequest.
        form.findViewById(R.id.loginButton).performClick();

        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand the started intent back out.
        Intent[] next = new Intent[1];
        // The start is read inside Loop.until because it only comes after the login request
        // completes.
        assertTrue(Loop.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The stored token must be tok43, the value expected from the server's login answer, which
        // shows the answer was saved before MainActivity started.
        assertEquals("tok43", SharedPrefs.getString(app, "SP_KEY_USER_TOKEN"));
        assertEquals("secret1", server.requests("/user/anon/login").get(0).params.get("password"));
    }

    @Test
    public void accountHomeAsksForTheAppsPermissionsOnAPlainStart() {
        AccountMainActivity account = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        // Only the request code is compared, and it must equal the one the account home uses for
        // its permission request.
        assertEquals(2457, shadowOf(account).getLastRequestedPermission().requestCode);
    }

    @Test
    public void shortPhoneNumberIsRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        View form = fragmentView(login, LoginFragment.class);
        ((SuperEditText) form.findViewById(R.id.userName)).getEditText().setText("1380000");
        ((SuperEditText) form.findViewById(R.id.password)).getEditText().setText("secret1");
        form.findViewById(R.id.loginButton).performClick();
        // Idled so the toast posted by the click is shown before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        // No login request and no started activity together show that the phone check runs before
        // any network call.
        assertTrue(server.requests("/user/anon/login").isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithVerificationCodeAsksForTheUsersDetails() {
        AccountMainActivity account = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        // Taken off the queue for the same reason as in openLogin, so the next intent read is the
        // register one.
        shadowOf(account).getNextStartedActivity(); // its request for the app's permissions
        shadowOf(android.os.Looper.getMainLooper()).idle();
        account.findViewById(R.id.registerButton).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // PhoneStepFragment is nested in RegisterActivity, so its tag is the binary name with a
        // dollar sign between the two class names.
        View step1 = fragmentView(register, RegisterActivity.PhoneStepFragment.class);
        ((SuperEditText) step1.findViewById(R.id.phone)).getEditText().setText("13800000044");
        step1.findViewById(R.id.nextButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View step2 = fragmentView(register, PhoneVerifyFragment.class);
        // idleFor advances the looper clock by 50 ms and runs the tasks due within it, so the
        // verify step is ready before the code is typed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        ((android.widget.EditText) step2.findViewById(R.id.verificationCodeEditText)).setText("246813");

        // Nothing is clicked after the code is typed, so the register request must start from the
        // code field itself.
        Intent[] next = new Intent[1];
        assertTrue(Loop.until(() -> (next[0] = shadowOf(register).getNextStartedActivity()) != null));
        // A new registration leads to SettingsActivity, not to MainActivity as login does.
        assertEquals(SettingsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("tok44", SharedPrefs.getString(app, "SP_KEY_USER_TOKEN"));
        assertEquals("13800000044", server.requests("/user/vcode/register").get(0).params.get("phone"));
        assertEquals("246813", server.requests("/user/vcode/register").get(0).params.get("verificationCode"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheVerificationCode() {
        LoginActivity login = openLogin();
        // The forgot-password link is in LoginFragment's view, so that fragment is looked up
        // before the click.
        fragmentView(login, LoginFragment.class).findViewById(R.id.forgetPassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View step1 = fragmentView(forget, PhoneInputFragment.class);
        ((SuperEditText) step1.findViewById(R.id.phone)).getEditText().setText("13800000043");
        step1.findViewById(R.id.nextButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        ((android.widget.EditText) fragmentView(forget, VerifyCodeFragment.class)
                .findViewById(R.id.verificationCodeEditText)).setText("135790");
        // Waits for both the tagged fragment and its view. The fragment can be found before its
        // view exists, and fragmentView would then throw.
        assertTrue(Loop.until(() -> forget.getSupportFragmentManager()
                .findFragmentByTag(SetPasswordFragment.class.getName()) != null
                && fragmentView(forget, SetPasswordFragment.class) != null));

        View step3 = fragmentView(forget, SetPasswordFragment.class);
        ((SuperEditText) step3.findViewById(R.id.password)).getEditText().setText("newpass1");
        step3.findViewById(R.id.nextButton).performClick();
        // The reset activity is expected to finish after the password request, and only then is
        // the recorded request read.
        assertTrue(Loop.until(forget::isFinishing));
        // One reset request carries all three inputs: the phone from step one, the code from step
        // two and the new password.
        StandInServer.Received reset = server.requests("/user/vcode/forgetUserPassword").get(0);
        assertEquals("13800000043", reset.params.get("phone"));
        assertEquals("135790", reset.params.get("verificationCode"));
        assertEquals("newpass1", reset.params.get("password"));
    }

    @Test
    public void thirdPartyAccountBindsAPhone() {
        // as AccountFragment opens it after a Huawei sign-in without a phone
        Intent intent = new Intent(app, BPActivity.class);
        // These extras stand for what the account screen passes after a third-party sign-in: the
        // user id, a token, an openId and a thirdPath value.
        intent.putExtra("uid", "45");
        intent.putExtra("token", "tok-hw");
        intent.putExtra("openId", "hw-open-45");
        intent.putExtra("thirdPath", "3");
        BPActivity bind = Robolectric.buildActivity(BPActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View step1 = fragmentView(bind, InputPhoneFragment.class);
        ((SuperEditText) step1.findViewById(R.id.phone)).getEditText().setText("13800000045");
        step1.findViewById(R.id.nextButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        ((android.widget.EditText) fragmentView(bind, com.elrotro.appstore.pb.ui.bindphone.VerifyCodeFragment.class)
                .findViewById(R.id.verificationCodeEditText)).setText("112233");
        // Only the tag is awaited here, so the idle that follows is what lets the fragment's view
        // be created before fragmentView reads it.
        assertTrue(Loop.until(() -> bind.getSupportFragmentManager().findFragmentByTag(
                com.elrotro.appstore.pb.ui.bindphone.SetPasswordFragment.class.getName()) != null));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View step3 = fragmentView(bind, com.elrotro.appstore.pb.ui.bindphone.SetPasswordFragment.class);
        ((SuperEditText) step3.findViewById(R.id.password)).getEditText().setText("bindpw1");
        step3.findViewById(R.id.nextButton).performClick();
        Intent[] next = new Intent[1];
        assertTrue(Loop.until(() -> (next[0] = shadowOf(bind).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The bind request must carry the openId from the launching intent together with the typed
        // code.
        StandInServer.Received request = server.requests("/user/vcode/bindPhone").get(0);
        assertEquals("hw-open-45", request.params.get("openId"));
        assertEquals("112233", request.params.get("verificationCode"));
        // The saved token is tok45, not the tok-hw extra, so the stored value comes from the bind
        // answer.
        assertEquals("tok45", SharedPrefs.getString(app, "SP_KEY_USER_TOKEN"));
    }
}

/*
 * Robolectric tests open OauthLoginActivity with a uid, token and package extra and tap its login
 * button. The first test checks that login saves the user token, opens MainActivity and sends the
 * device id with the tenant token request. The second test denies READ_PHONE_STATE at the tap and
 * grants it afterwards through onRequestPermissionsResult. It then checks that the device id read
 * after the grant is what reaches the server.
 */
package com.elrotro.appstore.pstory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.elrotro.appstore.app.Loop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoryApplication.class)
public class OauthLoginActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // This default grant covers the first test; the second test denies the permission before
        // opening the login.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
    }

    @Test
    public void loginFetchesUserTokenAndOpensMain() {
        OauthLoginActivity login = openAndTapLogin();

        Intent[] next = new Intent[1];
        // The result of Loop.until is not asserted here; if no activity starts, next[0] stays null
        // and the class-name check below throws instead.
        Loop.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Here the token is read from user_token with no uid suffix, unlike the user_token42 key
        // that MainActivityTest checks.
        assertEquals("ut-42", app.getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE).getString("user_token", ""));
        assertEquals("860000000000042",
                server.requests("/inside/api/v1/outer/user/token/tenant").get(0).params.get("deviceId"));
    }

    @Test
    public void deviceIdReadAfterTheGrantGoesIntoTheTokenRequest() {
        // With the permission denied, the tap cannot read the device id at once, so the request
        // must wait for the grant.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        OauthLoginActivity login = openAndTapLogin();
        // The shadow grant is made before the callback is delivered, so a device id read inside
        // the callback succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Only the arrival of a token request is awaited; if none comes, get(0) below fails on the
        // empty list.
        Loop.until(() -> !server.requests("/inside/api/v1/outer/user/token/tenant").isEmpty());
        assertEquals("860000000000042",
                server.requests("/inside/api/v1/outer/user/token/tenant").get(0).params.get("deviceId"));
    }

    /** Opens the login as the game hands it the user, and taps its button. */
    private OauthLoginActivity openAndTapLogin() {
        // These are the same extras that MainActivityTest.startIntent puts on its intent.
        Intent intent = new Intent(app, OauthLoginActivity.class);
        intent.putExtra("uid", "42");
        intent.putExtra("token", "tok42");
        intent.putExtra("package_name", "com.elrotro.appstore.ma");
        OauthLoginActivity login = Robolectric.buildActivity(OauthLoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btn_oauth_login).performClick();
        return login;
    }
}

/*
 * Runs the OAuth login of the account library against a local server. Oauth.Builder makes a
 * client, and requestCode opens AuthorizeActivity. The test then plays the browser's part: it
 * fetches the page's URL itself and hands the server's redirect to the WebView client. It checks
 * the code given to the callback, that the page closes, and that requestUserInfo with a token
 * returns the account set on the server. A second test checks what the page's WebView client does
 * with a certificate error once its dialog's positive button is pressed.
 */
package com.evmerel.account.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evmerel.account.base.AccountReportManager;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.standin.VivoAccountServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class VivoOauthTest {

    /**
     * Depth-first search of a view tree for the first WebView, returning null if there is none.
     * This is how AuthorizeActivity's WebView is reached from the decor view.
     */
    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void authorizePageGivesACodeAndTheTokenGivesTheUser() throws Exception {
        VivoAccountServerStandIn server = new VivoAccountServerStandIn().startServer();
        // Both base URL properties point at the local server's port, so the Oauth calls and
        // AccountReportManager both reach it.
        System.setProperty(Constant.BASE_URL_SETTING, "http://127.0.0.1:" + server.getListeningPort());
        System.setProperty(AccountReportManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getListeningPort());
        // The server answers for open id open-7 with nickname Kid, and the code expected back is
        // code-open-7.
        server.setAccount("open-7", "Kid");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as pb's PaymentHelper.authorizeVivo and the game's PayHelper build it
        Oauth oauth = new Oauth.Builder(host).setAppID("vivo-app").setRedirectUrl("https://www.shop.example").setSilentAuth(true).build();
        // One-element arrays let the anonymous callbacks store results that the test reads after
        // they run.
        final OauthResult[] code = new OauthResult[1];
        oauth.requestCode(new OauthCallback() {
            public void onStartLoading() { }
            public void onEndLoading() { }
            public void onResult(OauthResult result) { code[0] = result; }
        });

        // requestCode starts AuthorizeActivity through the application. Building that Intent into
        // a real activity creates its WebView and client.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class, opened).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        // the browser's part: load the page and follow the server's redirect into the WebView client
        HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header of the server's answer can be read
        // and passed on by hand.
        get.setInstanceFollowRedirects(false);
        String redirect = get.getHeaderField("Location");
        // The client must claim the redirect, deliver the code to the callback and finish the
        // page; idling the looper lets posted work run first.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(200, code[0].getStatusCode());
        assertEquals("code-open-7", code[0].getCode());
        assertTrue(page.isFinishing());

        final UserInfoResult[] user = new UserInfoResult[1];
        oauth.requestUserInfo("token-open-7", result -> user[0] = result);
        // The user info arrives asynchronously over HTTP. The test therefore polls every 50 ms for
        // up to 60 seconds, idling the main looper each time so a posted callback can run.
        long end = System.currentTimeMillis() + 60000;
        while (user[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("open-7", user[0].getOpenid());
        assertEquals("Kid", user[0].getNickname());
    }

    @Test
    public void continueOnACertificateErrorDoesNotLoadThePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null callback is passed because only the page's certificate handling is checked.
        new Oauth.Builder(host).setAppID("vivo-app").setRedirectUrl("https://www.shop.example").build().requestCode(null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class, opened).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        final String[] answer = new String[1];
        // The handler records which answer the client gives. Before answering, the client shows an
        // alert dialog.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() { answer[0] = "proceed"; }
            public void cancel() { answer[0] = "cancel"; }
        }, null);
        // Pressing the positive button must still end in cancel, so the page is not loaded past
        // the certificate error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
    }
}

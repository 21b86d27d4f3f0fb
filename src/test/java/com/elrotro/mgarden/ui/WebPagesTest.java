/*
 * Drives the game's bridge to open the course centre, message centre and inner browser screens
 * under Robolectric, then checks the URL each WebView loaded and calls the object each page
 * exposes to script as nativeAndroid. Each test starts a host with Ui.start, calls one bridge
 * method, and passes the next started Intent to open, which builds a set-up activity from it. The
 * private WebView field is read by reflection. The last two tests check that a page on another
 * host gets empty answers for stored values and the session token, and that its writes are
 * refused.
 */
package com.elrotro.mgarden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.ui.web.WebViewActivity;
import com.elrotro.mgarden.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Runs pending UI work so the bridge's startActivity is recorded, and checks that the next
     * started Intent targets the expected class. It then builds that activity from the same Intent
     * so its extras reach onCreate. getNextStartedActivity removes the Intent it returns, so each
     * call of open uses up one launch.
     */
    private static <T extends Activity> T open(GameHost host, Class<T> type) {
        Ui.idle();
        Intent next = shadowOf(host.game).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void courseAndMessageCentresLoadTheirPageAndAnswerThePage() {
        GameHost host = Ui.start();
        // The uid is saved before the bridge call so both the page URL and getUid can read it; the
        // page is expected to answer "1001".
        SharedPrefs.saveString(MGardenApplication.instance, "SP_UID_KEY", "1001");

        Ui.bridge().gotoCourseCenter(host.game);
        CourseCenterActivity course = open(host, CourseCenterActivity.class);
        WebView web = ReflectionHelpers.getField(course, "mWebView");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/CourseCenter/CourseHome.html?uid="));
        // The JsBridge is the object the WebView hands to page script under nativeAndroid, and
        // calling it directly does what script on the page would do.
        H5WebView.JsBridge page = (H5WebView.JsBridge) shadowOf(web).getJavascriptInterface("nativeAndroid");
        assertEquals("1001", page.getUid());
        // A value written through putValue must be readable by getValue on the same page.
        page.putValue("lastTab", "math");
        assertEquals("math", page.getValue("lastTab"));
        // finish from the page closes the hosting activity only after posted work runs, hence the
        // idle before the check.
        page.finish();
        Ui.idle();
        assertTrue(course.isFinishing());

        // The same host is reused, and the message centre must load a different page under the
        // same CourseCenter path.
        Ui.bridge().gotoMessageCenter(host.game);
        MessageCenterActivity messages = open(host, MessageCenterActivity.class);
        web = ReflectionHelpers.getField(messages, "mWebView");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/CourseCenter/MessageCenter.html?uid="));
    }

    @Test
    public void innerBrowserPageLoadsAndAnswersThePage() {
        GameHost host = Ui.start();
        // gotoInteriorBrowserByDialog opens ShareDialogActivity, whose WebView field is named
        // webView rather than mWebView.
        Ui.bridge().gotoInteriorBrowserByDialog(host.game, "https://www.app.example/act/page.html");
        ShareDialogActivity browser = open(host, ShareDialogActivity.class);
        WebView web = ReflectionHelpers.getField(browser, "webView");
        // The uid query is appended to the given address, so the loaded URL still starts with the
        // page's own path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.app.example/act/page.html?uid="));

        // This page's bridge has another type, and its putValue and getValue take a store name
        // ("h5") first, so they are called by reflection. putValue answers the string "true" when
        // the write is accepted.
        Object page = shadowOf(web).getJavascriptInterface("nativeAndroid");
        assertEquals("true", ReflectionHelpers.callInstanceMethod(page, "putValue",
                ReflectionHelpers.ClassParameter.from(String.class, "h5"),
                ReflectionHelpers.ClassParameter.from(String.class, "k"),
                ReflectionHelpers.ClassParameter.from(String.class, "v")));
        assertEquals("v", ReflectionHelpers.callInstanceMethod(page, "getValue",
                ReflectionHelpers.ClassParameter.from(String.class, "h5"),
                ReflectionHelpers.ClassParameter.from(String.class, "k")));
        // getPayTypes returns a single string that must mention wxPay.
        assertTrue(((String) ReflectionHelpers.callInstanceMethod(page, "getPayTypes")).contains("wxPay"));
        ReflectionHelpers.callInstanceMethod(page, "finish");
        Ui.idle();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void innerBrowserPageOfAnotherHostGetsNoStoredValues() {
        GameHost host = Ui.start();
        // The h5 store is filled directly so a value exists. The page on another host must still
        // read "" and have its write answered with "false".
        MGardenApplication.instance.getSharedPreferences("h5", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        Ui.bridge().gotoInteriorBrowserByDialog(host.game, "https://www.other.example/page.html");
        WebView web = ReflectionHelpers.getField(open(host, ShareDialogActivity.class), "webView");
        Object page = shadowOf(web).getJavascriptInterface("nativeAndroid");
        assertEquals("", ReflectionHelpers.callInstanceMethod(page, "getValue",
                ReflectionHelpers.ClassParameter.from(String.class, "h5"),
                ReflectionHelpers.ClassParameter.from(String.class, "k")));
        assertEquals("false", ReflectionHelpers.callInstanceMethod(page, "putValue",
                ReflectionHelpers.ClassParameter.from(String.class, "h5"),
                ReflectionHelpers.ClassParameter.from(String.class, "k"),
                ReflectionHelpers.ClassParameter.from(String.class, "w")));
    }

    @Test
    public void messageCentrePageOfAnotherHostGetsNoSession() {
        GameHost host = Ui.start();
        // A token is saved so that an empty answer shows the other host's page is kept from it,
        // both through getToken and through getValue on the token's key.
        SharedPrefs.saveString(MGardenApplication.instance, "SP_TOKEN_KEY", "t1");
        // Here gotoInteriorBrowser with a plain web address opens MessageCenterActivity, not
        // ShareDialogActivity.
        Ui.bridge().gotoInteriorBrowser(host.game, "https://www.other.example/page.html");
        WebView web = ReflectionHelpers.getField(open(host, MessageCenterActivity.class), "mWebView");
        H5WebView.JsBridge page = (H5WebView.JsBridge) shadowOf(web).getJavascriptInterface("nativeAndroid");
        assertEquals("", page.getToken());
        assertEquals("", page.getValue("SP_TOKEN_KEY"));
    }
}

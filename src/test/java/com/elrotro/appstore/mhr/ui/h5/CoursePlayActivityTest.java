/*
 * Tests the course web player's JavaScript bridges by calling them as a page would: from a
 * background thread while the main looper keeps running. A page on the test server reads its class
 * id and lesson count, inserts a study record, reads it back as JSON and gets a success answer
 * evaluated into the page. A page of another address gets an empty insert result and a
 * page-not-allowed answer. Another test checks that a new intent to an open player loads the
 * second link.
 */
package com.elrotro.appstore.mhr.ui.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MhrStart;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoursePlayActivityTest {
    @After
    public void closeActivities() {
        MhrStart.closeAll();
    }


    /** Calls a bridge method as the page does: on another thread, the main thread going on meanwhile. */
    private static <T> T fromPage(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // A separate thread calls the bridge, so a call that hands work to the main thread can
        // finish while await pumps the looper.
        new Thread(task, "JavaBridge").start();
        MhrStart.await(task::isDone);
        // One more idle delivers anything the call posted to the main thread just before
        // finishing, such as an evaluated answer.
        shadowOf(Looper.getMainLooper()).idle();
        // get rethrows a bridge failure wrapped in ExecutionException, which fails the test.
        return task.get();
    }

    @Test
    public void bridgeOpensCourseWhosePageWritesStudyRecords() throws Exception {
        StandInServer server = MhrStart.server();
        // The stored uid matches the uid of the inserted record and the query's selection
        // argument.
        SecurePrefs.putString(AppConfig.application, "SP_KEY_UID", "1001");
        // The page carries clzId c91 and lessions 3, which the native bridge reads back below.
        String page = server.baseUrl() + "h5/lesson.html?isMhr=1&clzId=c91&lessions=3";
        // as AndroidAppManager.openInteriorBrowser opens an "isMhr" page
        CoursePlayActivity.startCoursePlayWithOptions(AppConfig.application, page, true, false, true, true);
        Intent intent = shadowOf(AppConfig.application).getNextStartedActivity();
        // The activity is built from the intent that the start call recorded on the application.
        CoursePlayActivity activity = MhrStart.build(CoursePlayActivity.class, intent).setup().get();

        // webView is a private field, so it is read by reflection.
        WebView webView = ReflectionHelpers.getField(activity, "webView");
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The bridges are looked up by the names under which the activity registered them.
        JsNativeInterface nativeAndroid = (JsNativeInterface) shadowOf(webView).getJavascriptInterface("nativeAndroid");
        DatabaseJsBridge database = (DatabaseJsBridge) shadowOf(webView).getJavascriptInterface("DatabaseJsBridge");
        RecordAppJsBridge record = (RecordAppJsBridge) shadowOf(webView).getJavascriptInterface(RecordAppJsBridge.JS_BRIDGE_NAME);

        assertEquals("c91", fromPage(nativeAndroid::getClzId));
        assertEquals("3", fromPage(nativeAndroid::getLessions));
        // A successful insert answers with the new row's content URI, checked against the app's
        // provider authority.
        String inserted = fromPage(() -> database.databaseInsert("{\"uri\":\"rec_class\",\"values\":{\"uid\":\"1001\","
                + "\"u_cls_id\":\"c91\",\"u_be_start_time\":1767225600000,\"u_be_end_time\":1767225660000,"
                + "\"u_cls_study_time\":60000}}"));
        assertTrue(inserted, inserted.startsWith("content://" + AppConfig.packageName + ".provider/rec_class"));
        // the page reads its records back
        JSONArray rows = new JSONArray(fromPage(() -> database.databaseQuery(
                "{\"uri\":\"rec_class\",\"selection\":\"uid=?\",\"selectionArgs\":[\"1001\"]}")));
        assertEquals(1, rows.length());
        assertEquals("c91", rows.getJSONObject(0).getString("u_cls_id"));
        assertEquals(1767225600000L, rows.getJSONObject(0).getLong("u_be_start_time"));
        assertEquals(60000L, rows.getJSONObject(0).getLong("u_cls_study_time"));
        // The record bridge answers by evaluating JavaScript that names the callback onAlive and a
        // success status.
        fromPage(() -> record.request("{\"action\":\"recordAlive\",\"callback\":\"onAlive\"}"));
        String answered = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(answered, answered.contains("\"onAlive\"") && answered.contains("\"status\":\"success\""));
    }

    @Test
    public void pageOfAnotherHostCannotUseTheBridges() throws Exception {
        MhrStart.server();
        // The page address is outside the test server's base URL.
        CoursePlayActivity.startPortraitCoursePlay(AppConfig.application, "http://localhost:9/ad.html");
        Intent intent = shadowOf(AppConfig.application).getNextStartedActivity();
        CoursePlayActivity activity = MhrStart.build(PortraitCoursePlayActivity.class, intent).setup().get();
        WebView webView = ReflectionHelpers.getField(activity, "webView");
        DatabaseJsBridge database = (DatabaseJsBridge) shadowOf(webView).getJavascriptInterface("DatabaseJsBridge");
        RecordAppJsBridge record = (RecordAppJsBridge) shadowOf(webView).getJavascriptInterface(RecordAppJsBridge.JS_BRIDGE_NAME);

        // An empty string is the refused insert's result.
        assertEquals("", fromPage(() -> database.databaseInsert("{\"uri\":\"rec_class\",\"values\":{\"uid\":\"6\","
                + "\"u_cls_id\":\"x\"}}")));
        fromPage(() -> record.request("{\"action\":\"recordStart\",\"callback\":\"onStart\"}"));
        // The record bridge's refusal arrives through the evaluated JavaScript.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("page not allowed"));
    }

    @Test
    public void anotherLinkToTheOpenCoursePageLoadsIt() {
        StandInServer server = MhrStart.server();
        String second = server.baseUrl() + "h5/lesson.html?clzId=c2";
        CoursePlayActivity.startPortraitCoursePlay(AppConfig.application, server.baseUrl() + "h5/lesson.html?clzId=c1");
        ActivityController<PortraitCoursePlayActivity> controller = MhrStart.build(PortraitCoursePlayActivity.class,
                shadowOf(AppConfig.application).getNextStartedActivity()).setup();
        // A second start for the player is delivered with newIntent to the same controller, so it
        // must load in the existing activity.
        CoursePlayActivity.startPortraitCoursePlay(AppConfig.application, second);
        controller.newIntent(shadowOf(AppConfig.application).getNextStartedActivity());
        WebView webView = ReflectionHelpers.getField(controller.get(), "webView");
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix is compared, leaving room for anything appended after the second
        // address.
        assertTrue(loaded, loaded.startsWith(second));
    }
}

/*
 * Runs the SDK's login and pay flows in Robolectric against a local server, and also checks the
 * init response parser, the order task's failure path and the crash handler directly. startServer
 * points the SDK's server, stats and log urls at that server and grants the needed permissions.
 * login signs an account in, calls MiSdkManager.login and waits for the callback. await is the
 * loop these flows share: it idles the main looper, builds each activity the SDK starts and
 * records it in opened, so a test can act on the screen it last opened. Callbacks write into
 * one-element arrays, where Integer.MIN_VALUE means no answer yet.
 */
package com.elrotro.xmct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.com.wali.basetool.utils.AESEncryption;
import cn.com.wali.basetool.utils.Base64Coder;

import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.log.SdkLogReporter;
import com.xiaomi.gamecenter.appjoint.milink.MilinkInitReq;
import com.xiaomi.gamecenter.appjoint.pay.CreateUniOrderTask;
import com.xiaomi.gamecenter.appjoint.pay.PayCallback;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.utils.MiSDKUncaughtExceptionHandler;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.standin.XiaomiServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xiaomi.gamecenter.milink.msg.InitProto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XiaomiLoginPayTest {
    /**
     * Every activity await has built, in order; the pay test takes the last one as the cashier
     * screen.
     */
    final List<Activity> opened = new ArrayList<>();

    /** Runs the main thread and opens each activity the SDK starts, until done. */
    void await(Activity host, BooleanSupplier done) throws Exception {
        // The condition is polled every 50 ms until it holds, and the test fails with "timed out"
        // once 60 seconds have passed.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Only one started activity is taken per pass; any others stay queued for later
            // passes.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no explicit component can't be built into an activity, so it is taken
            // off the queue and skipped.
            if (next != null && next.getComponent() != null) {
                System.out.println("OPEN " + next);
                // setup() takes the SDK's screen through create, start and resume, so its own code
                // runs as it would when shown.
                opened.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get());
            }
            Thread.sleep(50);
        }
    }

    /**
     * Set by startServer; tests that never call it leave this null.
     */
    XiaomiServerStandIn server;

    void startServer() throws Exception {
        server = new XiaomiServerStandIn().startServer();
        server.addApp("mi-app-id", "mi-app-key"); // requests are checked against the app's key
        // Every address the SDK reads is pointed at the local server before the first SDK call;
        // the tests later read orders and uploaded logs back from it.
        ProDefine.setServer(server.baseUrl());
        ReporterUtils.statsUrl = server.statsUrl();
        SdkLogReporter.onlineLogUrl = server.logUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
    }

    MiAccountInfo login(Activity host) throws Exception {
        startServer();
        // The uid here, 1001, is what the pay test expects login to return.
        XiaomiOAuthorize.setSignedInAccount("1001", "open-1001", "Kid", null);
        final int[] code = {Integer.MIN_VALUE};
        final MiAccountInfo[] account = new MiAccountInfo[1];
        MiSdkManager.getInstance(host).login(host, (c, info) -> { code[0] = c; account[0] = info; });
        // Returns once the callback has stored any code at all; whether it is the success code is
        // checked after.
        await(host, () -> code[0] != Integer.MIN_VALUE);

        assertEquals(-3007, code[0]); // MiCode.MI_LOGIN_SUCCESS
        return account[0];
    }

    @Test
    public void loginThenPayCreatesAnOrderThatStaysUnpaid() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("1001", login(host).getUid());
        assertTrue(MiSdkManager.isLoggedIn());

        MiBuyInfo buy = new MiBuyInfo();
        buy.setCpOrderId("cp-1");
        buy.setFeeValue(100);
        final int[] code = {Integer.MIN_VALUE};
        MiPayManager.getInstance(host).pay(host, buy, (c, msg) -> code[0] = c);
        // Also stops on an early callback, so a pay that fails before an order is created ends the
        // wait instead of timing out.
        await(host, () -> !server.getOrders().isEmpty() || code[0] != Integer.MIN_VALUE);
        assertEquals("unpaid", server.getOrders().get(0).get("status"));
        assertEquals("cp-1", server.getOrders().get(0).get("cpOrderId"));
        assertEquals(Integer.MIN_VALUE, code[0]); // the cashier waits for the user

        // The last activity built is taken to be the cashier; pressing back there is expected to
        // give the cancel code.
        opened.get(opened.size() - 1).onBackPressed(); // the user leaves the cashier unpaid
        await(host, () -> code[0] != Integer.MIN_VALUE);
        assertEquals(-4005, code[0]); // cancelled: no payment was made
    }

    @Test
    public void initAnsweredInJsonFormPassesTheInit() throws Exception {
        MiAppInfo app = new MiAppInfo();
        app.setAppId("mi-app-id");
        app.setAppKey("mi-app-key");
        // the JSON form, encrypted with the MiLink key as the request is
        byte[] answer = Base64Coder.encode(AESEncryption.encryptToBytes("{\"retCode\":0,\"validateResult\":true}",
                ProDefine.MILINK_AES_KEY.getBytes())).getBytes("UTF-8");
        // parseJsonResponse is called directly on the Base64 of the encrypted JSON, so no server
        // is needed.
        InitProto.AppUnionSdkInitRsp rsp = (InitProto.AppUnionSdkInitRsp) new MilinkInitReq(RuntimeEnvironment.getApplication(), new MiAppEntry(app)).parseJsonResponse(answer);
        assertTrue(rsp != null && rsp.getValidateResult()); // else the SDK refuses every login and pay
    }

    @Test
    public void orderRefusedWithALongCodeEndsThePayWithAnError() {
        final int[] code = {Integer.MIN_VALUE};
        // The task is never executed: onPostExecute is called directly with the server's answer,
        // so the test runs synchronously with no network.
        new CreateUniOrderTask(RuntimeEnvironment.getApplication(), "mi-app-id", "mi-app-key", new MiBuyInfo(), "ALIPAY", new PayCallback() {
            public void onOrderSubmitted(String orderId, String uid, String verificationCode, String orderToken) { }
            public void onPayResult(int errcode, String errmsg) { code[0] = errcode; }
        }).onPostExecute("10001"); // the server's retCode, no order
        assertEquals(3087, code[0]); // else the pay never ends and the SDK refuses every later pay
    }

    @Test
    public void loginWithoutXiaomiAccountEndsWhenTheHostHidesSdkAlerts() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        startServer();
        XiaomiOAuthorize.signOut(); // no Xiaomi account on the device
        // Init comes first, because the alert flag and the files cleanup both go through
        // MiCommplatform.getInstance().
        MiSdkManager.getInstance(host).ensureInit(host);
        MiCommplatform.getInstance().setAlertDialogDisplay(false); // the game shows the SDK's alerts itself
        for (File kept : MiCommplatform.getInstance().getApplicationContext().getFilesDir().listFiles()) {
            kept.delete(); // a first start: no account kept by an earlier login
        }
        final int[] code = {Integer.MIN_VALUE};
        // The finally puts the alert setting back even when await times out, because the
        // MiCommplatform instance is shared with the tests that run after.
        try {
            MiSdkManager.getInstance(host).login(host, (c, info) -> code[0] = c);
            await(host, () -> code[0] != Integer.MIN_VALUE);
        } finally {
            MiCommplatform.getInstance().setAlertDialogDisplay(true); // the SDK's default, for the other cases
        }
        assertEquals(-3000, code[0]); // MiCode.MI_ERROR_LOGIN_FAILURE: the login screen closes
    }

    @Test
    public void sdkCrashIsWrittenAndItsLogUploaded() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host); // the login installs the SDK's crash handler on its thread
        // Read from the test's own thread, which is the thread login ran on.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        assertTrue(handler instanceof MiSDKUncaughtExceptionHandler);
        IllegalStateException crash = new IllegalStateException("boom");
        // A one-frame stack places the crash inside an SDK activity, and the uploaded log is
        // expected to show that frame as MiActivity.onCreate(MiActivity.java:1).
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.xiaomi.gamecenter.appjoint.ui.MiActivity", "onCreate", "MiActivity.java", 1)});
        try {
            // Called directly rather than thrown, so the test thread keeps running and can wait
            // for the upload.
            handler.uncaughtException(Thread.currentThread(), crash);
        } catch (Throwable passedOn) {
            // the handler that was there before gets the crash too
        }
        // Polls until the server has received at least one log.
        await(host, () -> !server.getUploadedLogs().isEmpty());
        assertTrue(server.getUploadedLogs().get(0).contains("\"event\":\"crash\""));
        assertTrue(server.getUploadedLogs().get(0).contains("MiActivity.onCreate(MiActivity.java:1)"));
    }
}

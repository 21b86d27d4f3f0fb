/*
 * Opens the course page's WebView under a chosen channel, feeds it the payment link and follows
 * what the payment starts. coursePage writes the channel and a VIVO_APP_ID into the app's
 * meta-data, saves a uid and token, goes to CourseCenterActivity through the bridge and takes its
 * mWebView; channelBack restores the channel after each test. The link goes to the WebView
 * client's shouldOverrideUrlLoading, and follow runs the main thread, building each started
 * activity, until a condition holds. Each test checks the buyGoods post for its channel number and
 * good id, then that a cancelled payment toasts and calls payResult(-2) in the page.
 */
package com.elrotro.mgarden.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.evmerel.account.base.AccountReportManager;
import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.standin.VivoAccountServerStandIn;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.gamecenter.appjoint.log.SdkLogReporter;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.standin.XiaomiServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The course page's payment link on the Xiaomi and vivo channels: the order goes to that store's pay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {
    /**
     * good_id G1 comes back as kernelId in the buyGoods post; price 990 and title Math match the
     * feeValue, productPrice and productName in the answers set below.
     */
    private static final String LINK = "elrotro://com.elrotro/link/payment?good_id=G1&price=990&title=Math";
    private GameHost host;

    private WebView coursePage(String channel) {
        host = Ui.start();
        // meta() returns the package's live meta-data bundle, so putString changes what the app
        // reads for UMENG_CHANNEL without rebuilding the package.
        meta().putString("UMENG_CHANNEL", channel);
        meta().putString("VIVO_APP_ID", "vivo-app");
        SharedPrefs.saveString(MGardenApplication.instance, "SP_UID_KEY", "1001");
        SharedPrefs.saveString(MGardenApplication.instance, "SP_TOKEN_KEY", "tk1001");
        Ui.bridge().gotoCourseCenter(host.game);
        Ui.idle();
        // gotoCourseCenter only starts an intent, which Robolectric does not launch, so the test
        // builds CourseCenterActivity from that intent and reads its private mWebView by
        // reflection.
        Intent next = shadowOf(host.game).getNextStartedActivity();
        CourseCenterActivity page = Robolectric.buildActivity(CourseCenterActivity.class, next).setup().get();
        return ReflectionHelpers.getField(page, "mWebView");
    }

    private Bundle meta() {
        return shadowOf(host.game.getPackageManager())
                .getInternalMutablePackageInfo(host.game.getPackageName()).applicationInfo.metaData;
    }

    @After
    public void channelBack() {
        // Puts the channel back to "elrotro" and drops VIVO_APP_ID; meta() reads host, so this
        // relies on coursePage having run in the test.
        meta().putString("UMENG_CHANNEL", "elrotro");
        meta().remove("VIVO_APP_ID");
    }

    /** Runs the main thread and opens each activity that is started, until done. */
    private static List<Activity> follow(BooleanSupplier done) throws Exception {
        List<Activity> opened = new ArrayList<>();
        // One minute of wall time bounds the loop; each pass idles the main looper, builds any
        // activity the application started and sleeps 20 ms for the servers to answer, so the
        // returned list is in start order with the newest last.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Ui.idle();
            Intent next = shadowOf(MGardenApplication.instance).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                opened.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            }
            Thread.sleep(20);
        }
        return opened;
    }

    @Test
    public void xiaomiSignsInThenItsCashierIsLeftUnpaid() throws Exception {
        XiaomiServerStandIn mi = new XiaomiServerStandIn().startServer();
        // These point the store library's server, stats and log addresses at mi and set a
        // signed-in account, so the sign-in needs no user step.
        ProDefine.setServer(mi.baseUrl());
        ReporterUtils.statsUrl = mi.statsUrl();
        SdkLogReporter.onlineLogUrl = mi.logUrl();
        XiaomiOAuthorize.setSignedInAccount("2002", "open-2002", "Kid", null);
        WebView web = coursePage("xiaomi");
        shadowOf(MGardenApplication.instance).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        // orderInfo is a JSON string nested inside the answer, hence the double escaping; its
        // cpOrderInfo "cp-9" is what must reach mi as cpOrderId.
        StandInServer.get().answer("/pay/buyGoods",
                "{\"result\":1,\"orderInfo\":\"{\\\"feeValue\\\":990,\\\"cpOrderInfo\\\":\\\"cp-9\\\",\\\"cpUserInfo\\\":\\\"1001\\\"}\"}");

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK);
        // The wait is on mi recording an order rather than on a toast, since the cashier stays
        // open until it is backed out of.
        List<Activity> opened = follow(() -> !mi.getOrders().isEmpty());
        StandInServer.Received order = StandInServer.get().requests("/pay/buyGoods").get(0);
        // The channel number sent differs by channel: "12" here, "13" in the vivo test.
        assertEquals("12", order.params.get("channel"));
        assertEquals("G1", order.params.get("kernelId"));
        assertEquals("cp-9", mi.getOrders().get(0).get("cpOrderId"));
        assertEquals("unpaid", mi.getOrders().get(0).get("status"));

        // The last opened activity is the cashier; backing out of it leads to the cancel toast and
        // payResult(-2) in the page.
        opened.get(opened.size() - 1).onBackPressed(); // the user leaves the cashier without paying
        follow(() -> "支付取消".equals(Ui.toast()));
        assertEquals("javascript:payResult(-2)", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void vivoUserOrdersWithTheOpenIdAndVivoAnswersUnpaid() throws Exception {
        VivoAccountServerStandIn vivo = new VivoAccountServerStandIn().startServer();
        // Both base-address properties point the account library at vivo's listening port on
        // 127.0.0.1.
        System.setProperty(Constant.BASE_URL_SETTING, "http://127.0.0.1:" + vivo.getListeningPort());
        System.setProperty(AccountReportManager.BASE_URL_SETTING, "http://127.0.0.1:" + vivo.getListeningPort());
        vivo.setAccount("open-7", "Kid");
        WebView web = coursePage("vivo");
        // The key is the uid saved by coursePage followed by "@mAccessToken", so the user counts
        // as authorized and the order goes out with openId "open-7".
        SharedPrefs.saveString(MGardenApplication.instance, "1001@mAccessToken", "token-open-7"); // authorized before
        StandInServer.get().answer("/pay/buyGoods", "{\"result\":1,\"orderInfo\":\"{\\\"appId\\\":\\\"vivo-app\\\","
                + "\\\"cpOrderNumber\\\":\\\"cp-7\\\",\\\"productPrice\\\":\\\"990\\\",\\\"productName\\\":\\\"Math\\\"}\"}");

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK);
        // This channel's cancel toast ends with "！", unlike the "支付取消" of the mi test, so each
        // follow waits for its own exact text.
        follow(() -> "支付取消！".equals(Ui.toast()));
        StandInServer.Received order = StandInServer.get().requests("/pay/buyGoods").get(0);
        assertEquals("13", order.params.get("channel"));
        assertEquals("open-7", order.params.get("openId"));
        assertEquals("G1", order.params.get("kernelId"));
        assertEquals("javascript:payResult(-2)", shadowOf(web).getLastEvaluatedJavascript());
    }
}

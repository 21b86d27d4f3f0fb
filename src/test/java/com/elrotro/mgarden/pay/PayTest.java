/*
 * Drives the payment flows end to end: a course page is opened through the bridge, a payment link,
 * a JavaScript call or a WeChat answer is fed in, and the test checks which screen starts, what
 * the server received and what result the page gets through payResult. coursePage saves a uid and
 * token in the shared preferences before asking the bridge for the course centre, so the order
 * later carries uid 1001. It then builds the CourseCenterActivity that the game activity started
 * and returns that activity's WebView. The Huawei test edits the app's manifest metadata and puts
 * the channel back to "elrotro" in finally, even when an assertion fails.
 */
package com.elrotro.mgarden.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.PayActivity;
import com.elrotro.mgarden.ui.ShareDialogActivity;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Returns the WebView of the course centre built from the intent the game activity started, so
     * tests can drive its client and read the JavaScript it evaluates.
     */
    private static WebView coursePage(GameHost host) {
        SharedPrefs.saveString(MGardenApplication.instance, "SP_UID_KEY", "1001");
        SharedPrefs.saveString(MGardenApplication.instance, "SP_TOKEN_KEY", "tk1001");
        Ui.bridge().gotoCourseCenter(host.game);
        // Pending work is run before the started intent is read, so the bridge's start of the
        // course centre is recorded by then.
        Ui.idle();
        Intent next = shadowOf(host.game).getNextStartedActivity();
        CourseCenterActivity page = Robolectric.buildActivity(CourseCenterActivity.class, next).setup().get();
        // The field is private, so reflection gives the test the page's own WebView.
        return ReflectionHelpers.getField(page, "mWebView");
    }

    @Test
    public void pageOrderIsMadeOnTheServerAndAlipayAnswersUnpaid() {
        GameHost host = Ui.start();
        WebView web = coursePage(host);
        // Handing the link straight to the WebViewClient acts as the page navigating to it. The
        // query carries good_id G1 and price 990, and G1 is what the server later receives as
        // kernelId.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "elrotro://com.elrotro/link/payment?good_id=G1&price=990&title=Math&content=Course");
        CourseCenterActivity page = (CourseCenterActivity) web.getContext();
        // The page starts payment for a result, so the intent is taken from the for-result queue
        // rather than from getNextStartedActivity.
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.elrotro.pay", pay.getAction());

        PayActivity screen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // With no WeChat app on the device, the WeChat row only shows the toast checked next,
        // which leaves Alipay as the method the pay button uses.
        screen.findViewById(R.id.pay_wx_layout).performClick();
        assertEquals("未安装微信", Ui.toast()); // so Alipay is chosen
        screen.findViewById(R.id.payButton).performClick();
        // The test waits until the page has been told payResult(-1), the unpaid answer. By then
        // the order request has gone out, so the server's first /pay/buyGoods request can be
        // inspected.
        Ui.await(() -> "javascript:payResult(-1)".equals(shadowOf(web).getLastEvaluatedJavascript()));

        StandInServer.Received order = StandInServer.get().requests("/pay/buyGoods").get(0);
        assertEquals("G1", order.params.get("kernelId"));
        // Channel "0" is the value sent with this Alipay order.
        assertEquals("0", order.params.get("channel"));
        assertEquals("1001", order.params.get("uid"));
    }

    @Test
    public void huaweiChannelPageHandsThePaymentToHuaweiWhichIsNotHere() {
        GameHost host = Ui.start();
        // This is the package manager's own metadata bundle, so the keys put into it change the
        // channel and Huawei key that the app reads.
        Bundle meta = shadowOf(host.game.getPackageManager())
                .getInternalMutablePackageInfo(host.game.getPackageName()).applicationInfo.metaData;
        meta.putString("UMENG_CHANNEL", "huawei");
        meta.putString("HUA_WEI_PAY_RSA_KEY_PUBLIC", "stand-in-key");
        try {
            // The dialog-style browser builds a ShareDialogActivity, whose WebView holds the page.
            Ui.bridge().gotoInteriorBrowserByDialog(host.game, "https://www.app.example/act/buy.html");
            Ui.idle();
            ShareDialogActivity page = Robolectric.buildActivity(ShareDialogActivity.class,
                    shadowOf(host.game).getNextStartedActivity()).setup().get();
            // The interface registered as "nativeAndroid" is called by reflection, the way the
            // page's script would call getPayTypes and pay.
            Object js = shadowOf((WebView) ReflectionHelpers.getField(page, "webView")).getJavascriptInterface("nativeAndroid");
            assertTrue(((String) ReflectionHelpers.callInstanceMethod(js, "getPayTypes")).contains("huaweiPay"));
            // The order JSON has result 1 and an empty orderInfo. With no Huawei service present,
            // the attempt ends in the failure toast, trailing space included.
            ReflectionHelpers.callInstanceMethod(js, "pay",
                    ReflectionHelpers.ClassParameter.from(String.class, "huaweiPay"),
                    ReflectionHelpers.ClassParameter.from(String.class, "{\"result\":1,\"orderInfo\":\"{}\"}"),
                    ReflectionHelpers.ClassParameter.from(String.class, "G1"));
            Ui.idle();
            assertEquals("连接华为服务失败！！ ", Ui.toast());
        } finally {
            meta.putString("UMENG_CHANNEL", "elrotro");
            meta.remove("HUA_WEI_PAY_RSA_KEY_PUBLIC");
        }
    }

    @Test
    public void weChatPayAnswerReachesThePage() {
        GameHost host = Ui.start();
        WebView web = coursePage(host);

        // The PayResp is written into a Bundle and wrapped in the extras of a WeChat SDK message,
        // so WXPayEntryActivity takes it as an answer from WeChat.
        PayResp resp = new PayResp();
        resp.errCode = -2; // the user left WeChat without paying
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=wx";
        // The extras give a token key, the content, SDK version 0x28000000, the sending package, a
        // checksum made from those three values, and command type 5.
        Intent intent = new Intent().putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 5);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        Ui.idle();
        // The entry activity finishes after passing the answer on. The course page from coursePage
        // then evaluates payResult(-2), carrying the errCode unchanged.
        assertTrue(entry.isFinishing());
        assertEquals("javascript:payResult(-2)", shadowOf(web).getLastEvaluatedJavascript());
    }
}

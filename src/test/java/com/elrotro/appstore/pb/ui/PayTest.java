/*
 * Checks the two ways into PayActivity. A web page's intent link is opened directly, while an
 * app-scheme link goes through SchemePayActivity. PictureBookTest.linkOfAPage provides the intent
 * a page's link yields. The tests read what the pay screen shows or what it sent to StandInServer.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.putString(app, "SP_KEY_USER_ID", "42");
        // The user id and token are stored first, as the pay screen expects a signed-in user.
        SharedPrefs.putString(app, "SP_KEY_USER_TOKEN", "tok42");
    }

    @Test
    public void shopPagePayLinkPaysByAlipayAndStaysUnpaid() {
        // a shop page of the picture books (as RecommendAdapter opens it for a book not bought): its buy button navigates to the pay link
        Intent payIntent = PictureBookTest.linkOfAPage("http://127.0.0.1/shopMall/bookInfo.html?skuConfId=3",
                "intent://com.elrotro.pay?good_id=77&title=%E7%BB%98%E6%9C%AC%E5%B9%B4%E5%8D%A1&price=1990&content=365", PayActivity.class);

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        // The payment option is picked before pressing pay, and the channel sent later follows
        // that choice.
        pay.findViewById(R.id.zhifubaoLayout).performClick();
        pay.findViewById(R.id.payButton).performClick();

        // Pressing pay must end with the pay screen finishing, even though nothing is paid.
        assertTrue(Loop.until(pay::isFinishing));
        StandInServer.Received order = server.requests("/pay/buyGoods").get(0);
        // The zhifubao option is expected to send channel 0.
        assertEquals("0", order.params.get("channel"));
        // kernelId carries the good_id of 77 from the link's query.
        assertEquals("77", order.params.get("kernelId"));
    }

    @Test
    public void payLinkOfAPageOpensThePayPage() {
        Intent link = PictureBookTest.linkOfAPage("http://127.0.0.1/pb/topic.html",
                "elrotro://com.elrotro.appstore.pb/pay?good_id=77&title=%E7%BB%98%E6%9C%AC%E5%B9%B4%E5%8D%A1&price=1990&content=365", SchemePayActivity.class);

        SchemePayActivity scheme = Robolectric.buildActivity(SchemePayActivity.class, link).setup().get();
        // The scheme activity does not show the page itself; it starts PayActivity with the link's
        // data.
        Intent payIntent = PictureBookTest.resolvedTo(shadowOf(scheme).getNextStartedActivity(), PayActivity.class);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        // The percent-encoded title from the link must show decoded in productNameText.
        assertEquals("绘本年卡", ((TextView) pay.findViewById(R.id.productNameText)).getText().toString());
    }
}

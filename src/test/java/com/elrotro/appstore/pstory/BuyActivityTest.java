/*
 * Tests the pstory purchase screens under StoryApplication. setUp writes the uid, token, per-user
 * keys and device id that these screens read from the elrotro_sp prefs. The first test goes from
 * BuyActivity through PstoryPayActivity and checks the order and pay requests. The second lists
 * bought stories and orders and checks which rows start playback.
 */
package com.elrotro.appstore.pstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.google.gson.Gson;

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
public class BuyActivityTest {

    private StandInServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
        // The package_name and user_token keys end with the uid 42, so they pair with mt_uid.
        // commit writes them synchronously before any activity reads them.
        prefs.edit().putString("mt_uid", "42").putString("mt_token", "tok42")
                .putString("package_name42", "com.elrotro.appstore.ma")
                .putString("user_token42", "ut-42").putString("device_id", "860000000000042").commit();
    }

    @Test
    public void buyingByAlipayStaysUnpaid() {
        // as StoryDetailsActivity.onUnfreeChapterClick opens it
        Intent intent = new Intent(app, BuyActivity.class);
        // The goods extra is the shared STORY, whose worksId is w2.
        intent.putExtra("goods", new Gson().fromJson(StoryPlayActivityTest.STORY, StoryListBean.class));
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        buy.findViewById(R.id.btn_buy_confirm).performClick();
        Intent payIntent = shadowOf(buy).getNextStartedActivity();
        // The confirm button does not pay by itself; it hands over to PstoryPayActivity.
        assertEquals(PstoryPayActivity.class.getName(), payIntent.getComponent().getClassName());

        PstoryPayActivity pay = Robolectric.buildActivity(PstoryPayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.layout_alipay).performClick();
        pay.findViewById(R.id.payButton).performClick();

        // Both screens must finish, so the buy screen closes along with the pay screen.
        assertTrue(Loop.until(() -> pay.isFinishing() && buy.isFinishing()));
        // An order for work w2 is placed, and the pay request then carries channel 0 for the
        // zhifubao choice.
        assertEquals("w2", server.requests("/inside/api/v1/outer/order/work").get(0).params.get("workId"));
        assertEquals("0", server.requests("/pay/buyGoods").get(0).params.get("channel"));
        // No w2 entry is stored, unlike the w2 to w2 entry that the player test writes to mark a
        // paid story.
        assertEquals("", prefs.getString("w2", ""));
    }

    @Test
    public void boughtStoriesAndOrdersFromMine() {
        // this user has bought w1 (the stand-in data answers nothing bought)
        server.answer("/inside/api/v1/outer/work/auth", "{\"result\":0,\"msg\":\"ok\",\"data\":[{\"workId\":\"w1\"}]}");
        MineBuyedActivity bought = Robolectric.buildActivity(MineBuyedActivity.class).setup().get();
        assertTrue(Loop.until(() -> {
            RecyclerView list = bought.findViewById(R.id.rcv_mine_order);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }));
        // The bought ids from the auth reply are sent back as a JSON array to fetch their details,
        // hence one row.
        assertEquals("[\"w1\"]", server.requests("/inside/api/v1/outer/work").get(0).params.get("workIds"));
        StoryPlayActivityTest.click(bought.findViewById(R.id.rcv_mine_order), 0);
        assertEquals(StoryPlayActivity.class.getName(), shadowOf(bought).getNextStartedActivity().getComponent().getClassName());

        MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
        assertTrue(Loop.until(() -> {
            RecyclerView list = orders.findViewById(R.id.rcv_mine_order);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }));
        // The order list is requested with the uid 42 from mt_uid.
        assertEquals("42", server.requests("/store/order/findThirdSoList").get(0).params.get("userId"));
        // the order is unpaid: it does not play
        StoryPlayActivityTest.click(orders.findViewById(R.id.rcv_mine_order), 0);
        // A null result means tapping the unpaid order started no activity.
        assertNull(shadowOf(orders).getNextStartedActivity());
    }
}

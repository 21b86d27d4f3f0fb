/*
 * Sends two posts through ApiClient.postAsync and checks both outcomes. The first goes to the
 * verification-code path, answered with result 0 and a description, and onSuccess still receives
 * the parsed bean. Its sent form must carry the phone, the package name, a timestamp and a sign
 * that equals buildSign over the other fields. The second goes to a path with no answer and must
 * reach onNetworkError as a ResponseException, with a toast beginning "网络异常[404:".
 */
package com.elrotro.mgarden.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.exception.ResponseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void postIsSignedAndParsedAndAFailedAnswerComesAsANetworkError() {
        StandInServer s = StandInServer.get();
        s.reset();
        s.answer("/user/verificationCode", "{\"result\":0,\"description\":\"发送太频繁\"}");
        // Slot 0 and slot 1 hold each call's outcome; Ui.await waits until the slot is filled,
        // because the callbacks come after postAsync returns.
        Object[] got = new Object[2];
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000000");
        ApiClient.postAsync(ApiUrls.verificationCodeUrl, params, new JsonCallback<BResponceBean>(BResponceBean.class) {
            @Override
            public void onSuccess(BResponceBean result) {
                got[0] = result;
            }
        });
        Ui.await(() -> got[0] != null);
        assertEquals("发送太频繁", ((BResponceBean) got[0]).getDescription());
        Map<String, String> sent = s.requests("/user/verificationCode").get(0).params;
        assertEquals("13800000000", sent.get("phone"));
        assertEquals("com.elrotro.appstore.ma", sent.get("app_pkg_name"));
        assertFalse(sent.get("sign").isEmpty());
        // the signature covers the sent fields as name=value, which the server checks
        Map<String, String> signed = new HashMap<>(sent);
        // sign is taken out before re-signing so buildSign sees only the fields it covered; left
        // in, it would change the expected value.
        String sign = signed.remove("sign");
        assertEquals(ApiClient.buildSign(new HashMap<String, Object>(signed)), sign);
        assertFalse(sent.get("ts").isEmpty());

        // No answer is set for this path, so the failing status reaches the callback as the
        // network error that onNetworkError records.
        ApiClient.postAsync("https://cloud.app.example:7776/pay/noSuchThing", new HashMap<>(),
                new JsonCallback<BResponceBean>(BResponceBean.class) {
                    @Override
                    public void onSuccess(BResponceBean result) {
                        got[1] = result;
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        got[1] = e;
                    }
                });
        Ui.await(() -> got[1] != null);
        assertTrue(got[1] instanceof ResponseException);
        assertTrue(Ui.toast().startsWith("网络异常[404:"));
    }
}

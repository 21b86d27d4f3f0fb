/*
 * Callers must tell three answers apart: JSON text, a code as text, or null. The code comes from
 * retCode, else errcode, else -1. createOrder and sendRequest do the same thing.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Creates the unified (cashier) order on the pay server: a signed form POST to {@link ProDefine#BASE_URL}
 * /gamesdk/pay/createunifiedorder. Answers the order JSON (orderId, feeValue, paymentList, ...) on retCode 200,
 * otherwise the retCode as text, or null when the server could not be reached.
 */
public class MessageRequestCreateUnifiedOrder {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final Context context;
    private final String appId;
    private final String appKey;
    private final MiBuyInfo buyInfo;

    public MessageRequestCreateUnifiedOrder(Context context, String appId, String appKey, MiBuyInfo buyInfo) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.buyInfo = buyInfo;
    }

    public final String createOrder(String[] payTypes) {
        return sendRequest(payTypes);
    }

    public final String sendRequest(String[] payTypes) {
        // When getByPackage gives null, uid and session are left out of the request.
        ServiceToken token = ServiceToken.getByPackage(appId);
        // A TreeMap keeps keys sorted, so both the signed string and the body list them
        // alphabetically: accountType, channel, cpOrderId, cpUserInfo, devAppId, and so on.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("devAppId", appId);
        params.put("cpOrderId", buyInfo.getCpOrderId());
        params.put("cpUserInfo", buyInfo.getCpUserInfo() == null ? "" : buyInfo.getCpUserInfo());
        params.put("feeValue", String.valueOf(buyInfo.getFeeValue()));
        params.put("productCode", buyInfo.getProductCode() == null ? "" : buyInfo.getProductCode());
        params.put("quantity", String.valueOf(buyInfo.getCount()));
        // payTypes must be non-null: this runs before the try, so a null array throws out of the
        // method instead of returning null. Example: {"a","b"} becomes "a,b".
        params.put("paymentList", TextUtils.join(",", payTypes));
        params.put("imeiMd5", DeviceInfo2.imeiMd5);
        params.put("channel", DeviceInfo2.getChannel(context));
        if (token != null) {
            params.put("uid", token.getUserId());
            params.put("session", token.getServiceToken());
        }
        // The account kind is sent as its enum ordinal, so the order of the AccountType constants
        // is part of the request.
        params.put("accountType", String.valueOf(PackgeInfoHelper.getInstance().getAccountType(appId).ordinal()));
        HttpURLConnection conn = null;
        try {
            StringBuilder base = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (base.length() > 0) {
                    base.append('&');
                }
                // The string to sign uses raw, unencoded values with no trailing '&', e.g.
                // "accountType=0&channel=c&...".
                base.append(e.getKey()).append('=').append(e.getValue());
            }
            // An empty or null appKey is replaced by "-" as the signing key.
            String sign = HmacSHA1Encryption.sign(base.toString(), TextUtils.isEmpty(appKey) ? "-" : appKey);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Unlike the signed string, the body URL-encodes each value and ends each pair
                // with '&', so the signature pair comes last. A null value makes URLEncoder.encode
                // throw, and the catch turns that into null.
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            body.append("signature=").append(URLEncoder.encode(sign, "UTF-8"));
            conn = (HttpURLConnection) new URL(ProDefine.BASE_URL + "/gamesdk/pay/createunifiedorder").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any HTTP status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            JSONObject json = new JSONObject(text);
            // Example: {"retCode":200,...} returns the whole text, {"errcode":401} returns "401",
            // and an object with neither key returns "-1". A body that is not a JSON object lands
            // in the catch.
            int retCode = json.optInt("retCode", json.optInt("errcode", -1));
            return retCode == 200 ? text : String.valueOf(retCode);
        } catch (Exception e) {
            Logger.errorWithTag(Logger.payTag, "create order failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

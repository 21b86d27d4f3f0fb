// Stand-in for the Xiaomi game-center servers (account init and login, the cashier's unified order, the SDK's
// log upload), which are not here. Runs on nanohttpd on 127.0.0.1; point the SDK at it with
// ProDefine.setServer(server.baseUrl()), SdkLogReporter's log urls with server.logUrl() and ReporterUtils.statsUrl
// with server.statsUrl().
// Sign-in answers for the OAuth code "code-<userId>" (what the Xiaomi OAuth stand-in hands out for the account a
// test sets); orders are kept in memory and stay unpaid; uploaded logs are kept in memory.
package com.xiaomi.gamecenter.standin;

import com.xiaomi.gamecenter.appjoint.protocol.HmacSHA1Encryption;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.AccountProto;
import org.xiaomi.gamecenter.milink.msg.InitProto;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.wali.basetool.utils.AESEncryption;
import cn.com.wali.basetool.utils.Base64Coder;
import fi.iki.elonen.NanoHTTPD;

public class XiaomiServerStandIn extends NanoHTTPD {
    private static final String PROTOBUF = "application/x-protobuf";

    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, String> nicknames = new ConcurrentHashMap<>();
    /** service token -> uuid of the signed-in accounts */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> uploadedLogs = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> statsHits = Collections.synchronizedList(new ArrayList<String>());

    public XiaomiServerStandIn() {
        super("127.0.0.1", 0);
    }

    public XiaomiServerStandIn startServer() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** For ReporterUtils.statsUrl. */
    public String statsUrl() {
        return baseUrl() + "/1px.gif";
    }

    public List<String> getStatsHits() {
        return new ArrayList<>(statsHits);
    }

    public String logUrl() {
        return baseUrl() + "/sdkservice/api/log/reportsdkonlinelog";
    }

    /** Registers the app (id and key) whose requests are checked; with none registered every app is accepted. */
    public void addApp(String appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    public void setNickname(String userId, String nickname) {
        nicknames.put(userId, nickname);
    }

    public List<Map<String, String>> getOrders() {
        return new ArrayList<>(orders);
    }

    public List<String> getUploadedLogs() {
        return new ArrayList<>(uploadedLogs);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(files);
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e));
        }
        String uri = session.getUri();
        Map<String, String> params = session.getParms();
        try {
            if (uri.endsWith(ProDefine.INIT_PATH)) {
                return init(params);
            }
            if (uri.endsWith(ProDefine.LOGIN_PATH)) {
                return login(params);
            }
            if (uri.endsWith("/gamesdk/account/anonymouslogin/v2")) {
                return anonymousLogin(params);
            }
            if (uri.endsWith("/gamesdk/pay/createunifiedorder")) {
                return createOrder(params);
            }
            if (uri.endsWith("/1px.gif")) {
                statsHits.add(session.getQueryParameterString());
                return newFixedLengthResponse(Response.Status.OK, "image/gif", "");
            }
            if (uri.contains("/api/log/")) {
                String body = files.containsKey("postData") ? files.get("postData") : String.valueOf(params);
                uploadedLogs.add(body);
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"code\":200}");
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no " + uri);
    }

    private static Response proto(com.google.protobuf.MessageLite message) {
        byte[] bytes = message.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, PROTOBUF, new ByteArrayInputStream(bytes), bytes.length);
    }

    /** The request's fields: p decrypted with the MiLink key, as "k=v&..." */
    private static Map<String, String> milinkFields(Map<String, String> params) throws Exception {
        String p = params.get("p");
        if (p == null) {
            return Collections.emptyMap();
        }
        byte[] plain = AESEncryption.decryptToBytes(Base64Coder.decode(p), ProDefine.MILINK_AES_KEY.getBytes());
        return split(new String(plain, "UTF-8"));
    }

    private static Map<String, String> split(String query) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private boolean signatureOk(String appId, String signed, String sign) {
        String key = appKeys.get(appId);
        if (appKeys.isEmpty()) {
            return true;
        }
        return key != null && sign != null && sign.equals(HmacSHA1Encryption.signBase64(signed.getBytes(), key));
    }

    private Response init(Map<String, String> params) throws Exception {
        Map<String, String> fields = milinkFields(params);
        String appId = params.get("devAppId");
        boolean ok = appId != null && appId.equals(fields.get("devAppId")) && signatureOk(appId, params.get("p"), params.get("sign"));
        return proto(InitProto.AppUnionSdkInitRsp.newBuilder().setRetCode(ok ? 0 : 401).setValidateResult(ok).build());
    }

    private Response login(Map<String, String> params) throws Exception {
        Map<String, String> fields = milinkFields(params);
        String code = fields.get("code");
        if (code == null || !code.startsWith("code-") || code.length() <= 5) {
            return proto(AccountProto.LoginRsp.newBuilder().setRetCode(401).build());
        }
        String userId = code.substring(5);
        long uuid;
        try {
            uuid = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            uuid = Math.abs((long) userId.hashCode());
        }
        String token = "st-" + uuid + "-" + UUID.randomUUID();
        sessions.put(token, uuid);
        String nickname = nicknames.containsKey(userId) ? nicknames.get(userId) : "mi_" + userId;
        return proto(AccountProto.LoginRsp.newBuilder().setRetCode(0).setUuid(uuid).setServiceToken(token)
                .setNickname(nickname).setHeadimgurl("").setLoginStatus(1).build());
    }

    private Response anonymousLogin(Map<String, String> params) throws Exception {
        String p = params.get("p");
        Map<String, String> fields = p == null ? Collections.<String, String>emptyMap()
                : split(AESEncryption.decryptText(p, ProDefine.AES_KEY));
        String deviceNo = fields.get("deviceNo");
        if (deviceNo == null) {
            return proto(LoginProto.AnonymousLoginV2Rsp.newBuilder().setRetCode(401).build());
        }
        long fuid = Math.abs((long) deviceNo.hashCode());
        String token = "st-" + fuid + "-" + UUID.randomUUID();
        sessions.put(token, fuid);
        return proto(LoginProto.AnonymousLoginV2Rsp.newBuilder().setRetCode(200).setFuid(fuid).setOpenId(fuid)
                .setSession(token).setUnionId("u" + fuid).build());
    }

    /** Keeps the order (unpaid) and answers the cashier's order with Alipay and WeChat Pay offered. */
    private Response createOrder(Map<String, String> params) throws Exception {
        JSONObject answer = new JSONObject();
        String session = params.get("session");
        if (session == null || !sessions.containsKey(session)) {
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.put("retCode", 3001).toString());
        }
        Map<String, String> order = new LinkedHashMap<>(params);
        String orderId = "mi" + System.currentTimeMillis() + orders.size();
        order.put("orderId", orderId);
        order.put("status", "unpaid");
        orders.add(order);
        JSONArray vos = new JSONArray()
                .put(new JSONObject().put("payment", "ALIV2APP").put("status", "1"))
                .put(new JSONObject().put("payment", "WXWAP").put("status", "1"));
        JSONObject paymentList = new JSONObject().put("paymentVos", vos).put("quans", new JSONArray());
        answer.put("retCode", 200).put("orderId", orderId).put("gameName", "game")
                .put("feeValue", Integer.parseInt(params.containsKey("feeValue") ? params.get("feeValue") : "0"))
                .put("productName", params.containsKey("productCode") ? params.get("productCode") : "")
                .put("paymentList", paymentList.toString());
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }
}

// Stand-in for the vivo account OAuth server (authorization page and user info), which is not here. Runs on
// nanohttpd on 127.0.0.1; point the OAuth SDK at it with the settings (system properties) Constant.BASE_URL_SETTING
// and AccountReportManager.BASE_URL_SETTING = "http://127.0.0.1:" + server.getListeningPort(). The authorization page answers for the account a test sets:
// it redirects to redirect_uri with code "code-<openid>" (or error=access_denied with no account); the user info
// answers the account of token "token-<openid>".
package com.evmerel.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class VivoAccountServerStandIn extends NanoHTTPD {
    private volatile String openId;
    private volatile String nickname;
    private final java.util.List<String> reports = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    public VivoAccountServerStandIn() {
        super("127.0.0.1", 0);
    }

    public VivoAccountServerStandIn startServer() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public String authorizeUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/oauth/2.0/authorize";
    }

    public String userInfoUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/oauth/2.0/resourceOfUncheck";
    }

    /** For AccountReportManager.REPORT_URL. */
    public String reportUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/sdk/click1";
    }

    public java.util.List<String> getReports() {
        return new java.util.ArrayList<>(reports);
    }

    /** The signed-in vivo account; null signs out. */
    public void setAccount(String openId, String nickname) {
        this.openId = openId;
        this.nickname = nickname;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            Map<String, String> params = session.getParms();
            if (session.getUri().endsWith("/oauth/2.0/authorize")) {
                String redirect = params.get("redirect_uri");
                if (redirect == null) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "no redirect_uri");
                }
                String query = openId == null ? "error=access_denied" : "code=" + URLEncoder.encode("code-" + openId, "UTF-8");
                Response r = newFixedLengthResponse(Response.Status.REDIRECT, "text/plain", "");
                r.addHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + query);
                return r;
            }
            if (session.getUri().endsWith("/sdk/click1")) {
                reports.add(session.getQueryParameterString());
                return newFixedLengthResponse(Response.Status.OK, "text/plain", "ok");
            }
            if (session.getUri().endsWith("/oauth/2.0/resourceOfUncheck")) {
                return newFixedLengthResponse(Response.Status.OK, "application/json", userInfo(params.get("access_token")));
            }
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no " + session.getUri());
    }

    private String userInfo(String token) throws JSONException {
        String id = openId;
        if (id == null || token == null || !token.equals("token-" + id)) {
            return new JSONObject().put("retcode", 5001).put("msg", "access token invalid").toString();
        }
        JSONObject data = new JSONObject().put("openid", id).put("nickname", nickname == null ? "" : nickname);
        return new JSONObject().put("retcode", 0).put("data", data).toString();
    }
}

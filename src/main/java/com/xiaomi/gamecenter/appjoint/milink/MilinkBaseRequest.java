/*
 * Sends one account request over HTTP and hands the answer bytes to a parse hook chosen by the
 * response Content-Type. execute() drives the whole path: it prepares the encipher, resolves the
 * url, builds the params, sends them as a GET query or a POST form, then picks parseProtoResponse
 * or parseJsonResponse. Each public hook forwards to a second hook whose base version does nothing
 * or returns null, so a subclass can override either one of each pair. execute sets retCode only
 * when the server answers with a status other than 200.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.protocol.MessageMethod;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.encipher.Encipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One account request of the SDK (a MiLink command). It goes over HTTP: a form body (the subclass's signed,
 * encrypted params) POSTed to {@link #getUrl()} or to {@link ProDefine#BASE_URL} + {@link #getPath()}; the answer is
 * a protobuf message (Content-Type application/x-protobuf) or the encrypted JSON form the subclass parses.
 */
public abstract class MilinkBaseRequest {
    protected final Context context;
    /**
     * Holds the same Context as context, since both are set from the one constructor argument.
     */
    protected final Context mContext;
    protected final String requestName;
    protected final MiAppEntry entry;
    /**
     * Only GET changes how execute sends; any other value takes the POST path.
     */
    protected MessageMethod method = MessageMethod.POST;
    protected GeneratedMessageV3 requestMessage;
    protected GeneratedMessageV3 request;
    protected Encipher encipher;
    /**
     * Stays -1 until execute stores a non-200 HTTP status here.
     */
    protected int retCode = -1;

    protected MilinkBaseRequest(Context context, String requestName, MiAppEntry entry) {
        this.context = context;
        this.mContext = context;
        this.requestName = requestName;
        this.entry = entry;
    }

    public final int getRetCode() {
        return retCode;
    }

    public final String getRequestName() {
        return requestName;
    }

    public GeneratedMessageV3 parseProtoResponse(byte[] response) throws InvalidProtocolBufferException {
        return parseResponse(response);
    }

    public GeneratedMessageV3 parseResponse(byte[] payload) throws InvalidProtocolBufferException {
        return null;
    }

    public GeneratedMessageV3 parseJsonResponse(byte[] response) {
        return parseEncryptedResponse(response);
    }

    public GeneratedMessageV3 parseEncryptedResponse(byte[] payload) {
        return null;
    }

    public String buildRequestParams() {
        return buildParams();
    }

    public String buildParams() {
        return null;
    }

    public void ensureEncipher() {
        initEncipher();
    }

    public void initEncipher() {
    }

    /**
     * Used only when getUrl() is empty; a requestName of "account.login" gives "/account/login".
     */
    public String getPath() {
        return "/" + requestName.replace('.', '/');
    }

    /**
     * Null or empty makes execute fall back to ProDefine.BASE_URL plus getPath(), with BASE_URL
     * read at call time.
     */
    public String getUrl() {
        return null;
    }

    public boolean isEncrypted() {
        return true;
    }

    public boolean requiresSession() {
        return false;
    }

    /** Sends the request; the parsed answer, or null when it could not be sent or read. */
    @SuppressWarnings("unchecked")
    public final <T extends GeneratedMessageV3> T execute() {
        // The encipher is set up before the params are built, so buildParams can use it to encrypt
        // or sign them.
        ensureEncipher();
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            url = ProDefine.BASE_URL + getPath();
        }
        String params = buildRequestParams();
        // Null params stop the request before any connection opens; an empty string is still sent.
        if (params == null) {
            Logger.error("Milink(" + requestName + ") no params");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            if (method == MessageMethod.GET) {
                conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + params).openConnection();
                conn.setRequestMethod("GET");
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                byte[] body = params.getBytes("UTF-8");
                // A fixed length sends the body with a Content-Length header instead of buffering
                // it first.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            // On a non-200 status the body is not read; the caller sees null and can read the
            // status from getRetCode().
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.error("Milink(" + requestName + ") HTTP " + code);
                retCode = code;
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole body is gathered in memory in 8 KB chunks before parsing.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String type = conn.getContentType();
            // Any type containing "protobuf", such as "application/x-protobuf", goes to the proto
            // parser; every other type, and a missing one, goes to the JSON path.
            if (type != null && type.contains("protobuf")) {
                return (T) parseProtoResponse(bytes.toByteArray());
            }
            return (T) parseJsonResponse(bytes.toByteArray());
        } catch (IOException e) {
            Logger.error("Milink(" + requestName + ") " + e);
            return null;
        } finally {
            // Runs on every return path, including the early null returns inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

// Stand-in for the Xiaomi game-center base tools (cn.com.wali.basetool), which no registry serves.
package cn.com.wali.basetool.io;

import java.util.HashMap;
import java.util.Map;

public class QHttpRequest {
    public enum RequestMethod { GET, POST }

    final String url;
    final RequestMethod method;
    final byte[] body;
    final Map<String, String> headers = new HashMap<>();

    private QHttpRequest(String url, RequestMethod method, byte[] body, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public static QHttpRequest create(String url, RequestMethod method, byte[] body, Map<String, String> headers) {
        return new QHttpRequest(url, method, body, headers);
    }

    public void prepare() {
        if (method == RequestMethod.POST && !headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        }
    }

    public String getUrl() {
        return url;
    }
}

// Stand-in for the Xiaomi game-center base tools (cn.com.wali.basetool), which no registry serves.
package cn.com.wali.basetool.io;

public class QHttpResponse {
    private final int code;
    private final byte[] body;

    public QHttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }
}

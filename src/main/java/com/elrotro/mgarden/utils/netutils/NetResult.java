/*
 * Shared base for server replies: a result code, a description and the server's system time.
 */
package com.elrotro.mgarden.utils.netutils;

public class NetResult {
    /**
     * Possible result codes. Subclasses add their own info payload to these common fields.
     */
    public static final int error = -2;//错误
    public static final int logout = -1;//注销了
    public static final int fail = 0;//错误
    public static final int success = 1;//正确

    protected int result;
    protected String description;
    protected long systemTime;

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public long getSystemTime() {
        return systemTime;
    }
}

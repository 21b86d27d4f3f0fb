/*
 * Pairs a numeric return code with a message in two public mutable fields.
 */
package com.xiaomi.gamecenter.appjoint.bean;

public class MiResult {
    public int code;// 返回码
    public String msg;// 提示信息

    public MiResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

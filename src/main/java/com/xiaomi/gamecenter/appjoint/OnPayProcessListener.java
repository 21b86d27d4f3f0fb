package com.xiaomi.gamecenter.appjoint;

/** Pay result for the host: -4006 paid, -4005 cancelled, others failed (see MiCode). */
public interface OnPayProcessListener {
    void finishPayProcess(int code, String message);
}

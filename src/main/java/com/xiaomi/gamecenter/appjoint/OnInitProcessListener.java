package com.xiaomi.gamecenter.appjoint;

/** Init result: -2001 ready, others failed. */
public interface OnInitProcessListener {
    void finishInitProcess(int code, String message);
}

package com.xiaomi.gamecenter.appjoint;

/** SDK alerts (toasts and dialogs) handed to the host instead of or besides showing them. */
public interface OnAlertListener {
    void onAlert(int code, String message, String extra);
}

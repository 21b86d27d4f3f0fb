package com.xiaomi.gamecenter.appjoint;

import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;

/** Login result for the host: -3007 success, -3006 cancelled, others failed (see MiCode). */
public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo accountInfo);

    default void finishLoginProcess(int code, MiAccountInfo accountInfo, String message) {
        finishLoginProcess(code, accountInfo);
    }
}

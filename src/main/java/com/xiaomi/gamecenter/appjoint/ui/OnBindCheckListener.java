/*
 * Callback reporting a bind check as bound, needing a bind, or failed.
 */
package com.xiaomi.gamecenter.appjoint.ui;

public interface OnBindCheckListener {
    public void onBound();
    public void onNeedBind();
    public void onBindError(String message);
}

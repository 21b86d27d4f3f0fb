/*
 * DialogUtils calls onContextInvalid instead of showing when the context fails its check.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

/**
 * 弹窗回调
 */
public interface DialogCallback {

    void onConfirm();

    void onCancel();

    void onContextInvalid();

}

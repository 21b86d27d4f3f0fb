/*
 * Makes Alipay the chosen payment method by unchecking the WeChat box and checking the Alipay box.
 * It mirrors PaySelectFirstClickListener, so after either click only one of the two boxes is
 * checked.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class PaySelectSecondClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final PayListActivity activity;

    PaySelectSecondClickListener(PayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1065, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        activity.wechatCheckBox.setChecked(false);
        activity.alipayCheckBox.setChecked(true);
    }
}

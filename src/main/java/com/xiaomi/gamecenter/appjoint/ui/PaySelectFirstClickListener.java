/*
 * Makes WeChat the chosen payment method by checking the WeChat box and unchecking the Alipay box.
 * PaySelectSecondClickListener does the reverse, so after either click only one box is checked.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class PaySelectFirstClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final PayListActivity activity;

    PaySelectFirstClickListener(PayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1064, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        activity.wechatCheckBox.setChecked(true);
        activity.alipayCheckBox.setChecked(false);
    }
}

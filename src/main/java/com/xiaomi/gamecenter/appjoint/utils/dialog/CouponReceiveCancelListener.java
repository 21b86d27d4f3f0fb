/*
 * Cancel handler for the coupon-received dialog: it dismisses the fragment, tells its listener
 * about the cancel if one is set, calls switchFrameLayout and reports click_cancel_1 under
 * view_show_newuser_quan_success.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CouponReceiveCancelListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final CouponReceiveDialogFragment fragment;

    CouponReceiveCancelListener(CouponReceiveDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1575, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        fragment.dismiss();
        // The listener is the DialogCallback passed to DialogUtils.showCouponReceiveDialog, which
        // may be null, hence the check.
        if (fragment.listener!=null){
            fragment.listener.onCancel();
        }
        fragment.switchFrameLayout();
        ReportData.reportEvent("view_show_newuser_quan_success", "", "click_cancel_1", null, SDKAccountUtil.appEntry);
    }

}

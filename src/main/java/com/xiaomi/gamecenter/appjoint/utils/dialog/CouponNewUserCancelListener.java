/*
 * Cancel handler for the new-user coupon dialog: it calls the fragment's switchFrameLayout,
 * dismisses the fragment and reports click_cancel_1 under view_show_newuser_quan.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CouponNewUserCancelListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final CouponNewUserDialogFragment fragment;

    CouponNewUserCancelListener(CouponNewUserDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1570, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Here switchFrameLayout runs before dismiss, the reverse of the confirm handler, and the
        // fragment's DialogCallback is not notified.
        fragment.switchFrameLayout();
        fragment.dismiss();
        ReportData.reportEvent("view_show_newuser_quan", "", "click_cancel_1", null, SDKAccountUtil.appEntry);
    }

}

/*
 * Confirm handler for the new-user coupon dialog: it dismisses the fragment, calls
 * switchFrameLayout, passes the fragment's activity to SDKAccountUtil.subscribe and reports
 * click_confirm.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CouponNewUserConfirmListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final CouponNewUserDialogFragment fragment;

    CouponNewUserConfirmListener(CouponNewUserDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1569, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        fragment.dismiss();
        fragment.switchFrameLayout();
        // getActivity is read after dismiss was requested; it yields null when the fragment is not
        // attached, and subscribe receives that value unchanged.
        SDKAccountUtil.subscribe(fragment.getActivity());
        ReportData.reportEvent("view_show_newuser_quan", "", "click_confirm", null, SDKAccountUtil.appEntry);
    }

}

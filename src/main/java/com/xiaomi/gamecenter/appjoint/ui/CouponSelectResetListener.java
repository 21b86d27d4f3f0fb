/*
 * Reacts to a coupon being selected in the list by unchecking the fragment's checkbox, so picking
 * a coupon always leaves the box off; the position argument is used only for the proxy check.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CouponSelectResetListener implements MiCouponListFragment.CouponSelectListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCouponListFragment fragment;

    CouponSelectResetListener(MiCouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSelect(int position) {
        if (PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 985, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        fragment.checkBox.setChecked(false);
    }
}

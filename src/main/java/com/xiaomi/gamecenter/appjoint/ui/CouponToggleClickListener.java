/*
 * Flips the fragment's checkbox and resets the coupon selection by passing -1 to the adapter's
 * toggleSelected.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CouponToggleClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCouponListFragment fragment;

    CouponToggleClickListener(MiCouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 988, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        // The selection is reset first, then the checkbox is set to the opposite of its current
        // state.
        fragment.adapter.toggleSelected(-1);
        fragment.checkBox.setChecked(!this.fragment.checkBox.isChecked());
    }
}

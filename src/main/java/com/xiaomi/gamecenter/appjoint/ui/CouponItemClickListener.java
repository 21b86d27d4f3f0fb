/*
 * Handles a click on one coupon row. It reads the row position from the view tag, looks up the
 * CouponInfo in the adapter's list, toggles that position and then notifies the adapter's select
 * listener. A row whose personal cert state is 2 is ignored.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.bean.CouponInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CouponItemClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCouponListFragment.CouponListAdapter adapter;


    CouponItemClickListener(MiCouponListFragment.CouponListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if(PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 997, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The view tag must hold an Integer position: a missing tag throws NullPointerException on
        // unboxing, and any other type throws ClassCastException.
        int position = (Integer)v.getTag();
        CouponInfo info = (CouponInfo)this.adapter.coupons.get(position);
        if(info != null) {
            // State 2 blocks both the toggle and the listener call.
            if(info.getPersonalCertState() == 2) {
                return;
            }
            this.adapter.toggleSelected(position);
            // The listener is optional; CouponSelectResetListener is one implementation, and it
            // unchecks the fragment's checkbox.
            if(this.adapter.listener != null) {
                this.adapter.listener.onSelect(position);
            }
        }

    }
}

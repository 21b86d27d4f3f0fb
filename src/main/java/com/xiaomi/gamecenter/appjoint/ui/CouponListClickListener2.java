/*
 * Handles a tap that opens the coupon list. It refreshes the activity's pay info and records the
 * entry for analytics and reporting. It then replaces the activity's container content with a
 * coupon list fragment, using custom animations and a back-stack entry so that Back restores the
 * previous content.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.FragmentTransaction;
import android.view.View;

import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CouponListClickListener2 implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final PayListActivity activity;

    CouponListClickListener2(PayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // When PatchProxy reports the call as supported, the whole click body is skipped.
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1067, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The pay info is rebuilt and stored on the activity before the tracking and report calls,
        // so both of them send current values.
        activity.payInfo = activity.buildPayInfo();
        AnalyticsTracker.trackLegacy("code_enter_coupon_list_page", "pay", activity.payInfo.toString(), null);
        ReporterUtils.getInstance().report(3300, activity.payInfo);
        FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
        int enter_anim = ResourceUtils.getAnimatorId(activity.getApplicationContext(), "enter_anim"),
                exit_anim = ResourceUtils.getAnimatorId(activity.getApplicationContext(), "exit_anim");
        transaction.setCustomAnimations(enter_anim, exit_anim);
        transaction.replace(ResourceUtils.getIdId(activity.getApplicationContext(), "mio_fl_container"), MiCouponListFragment.newInstance(activity.gameName, activity.couponList, activity.couponCertId));
        transaction.addToBackStack("CouponListFragment");
        // Commits even after the activity state has been saved, so the transaction is not
        // rejected, but it may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}

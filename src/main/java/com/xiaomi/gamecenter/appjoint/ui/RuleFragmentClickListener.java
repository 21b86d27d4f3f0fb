/*
 * Opens the rule screen from the coupon list. It adds a new MiRuleFragment into the container view
 * found by the resource name "mio_fl_container", with enter and exit animators also looked up by
 * name. The transaction goes on the back stack, so RuleBackClickListener or the system back key
 * can pop it.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.FragmentTransaction;
import android.view.View;

import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class RuleFragmentClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCouponListFragment fragment;

    RuleFragmentClickListener(MiCouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 987, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        // A detached fragment has no manager, so the click is ignored.
        if(this.fragment.getFragmentManager() == null) {
            return;
        }
        FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(ResourceUtils.getAnimatorId(this.fragment.getActivity(), "enter_anim"), ResourceUtils.getAnimatorId(this.fragment.getActivity(), "exit_anim"));
        // Using add rather than replace keeps the coupon list in place underneath the rule screen.
        transaction.add(ResourceUtils.getIdId(this.fragment.getActivity(), "mio_fl_container"), new MiRuleFragment());
        transaction.addToBackStack("rule_fragment");
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, where commit would throw; the transaction may then be lost if the state is
        // restored.
        transaction.commitAllowingStateLoss();
    }
}

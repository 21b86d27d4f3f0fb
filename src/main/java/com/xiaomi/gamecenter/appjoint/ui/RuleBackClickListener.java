/*
 * Back button for the rule screen: it pops the top back stack entry at once. That entry can be the
 * one RuleFragmentClickListener adds under the name "rule_fragment".
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class RuleBackClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiRuleFragment fragment;

    RuleBackClickListener(MiRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1021, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        // getFragmentManager returns null while the fragment is not attached, and in that case the
        // click does nothing.
        if (this.fragment.getFragmentManager() != null) {
            this.fragment.getFragmentManager().popBackStackImmediate();
        }
    }
}

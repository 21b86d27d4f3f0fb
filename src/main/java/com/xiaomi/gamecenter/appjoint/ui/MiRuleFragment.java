/*
 * Shows the coupon rule screen as a Fragment. onCreateView looks up the layout named
 * mio_coupon_rule_fragment through ResourceUtils and inflates it. onViewCreated then finds the
 * back button by its id name and attaches a RuleBackClickListener built with this fragment. Each
 * callback first asks PatchProxy whether it handles the call.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class MiRuleFragment extends Fragment {
    /**
     * A single static field, shared by every instance and passed to both PatchProxy calls.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public MiRuleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1019, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        // When the proxy reports the call as supported, its result replaces the inflated view and
        // the normal body is skipped.
        if (result.isSupported) {
            return (View) result.result;
        }
        // Inflate the layout for this fragment
        int layoutId = ResourceUtils.getLayoutId(getActivity(), "mio_coupon_rule_fragment");
        // Passing false leaves attaching the view to container to the fragment framework.
        return inflater.inflate(layoutId, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{view, savedInstanceState}, this, changeQuickRedirect, false, 1020, new Class[]{View.class, Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        //返回按钮
        view.findViewById(ResourceUtils.getIdId(getActivity(), "mio_iv_pop_back")).setOnClickListener(new RuleBackClickListener(this));
    }
}

/*
 * Handles the main acknowledge button of the activity-window dialog. It does nothing without an
 * attached activity or window info. Otherwise, if the no-more-hint toggle is on, it stores the
 * window's activity id under activity_window_activity_id. It then sends a big_button report,
 * records a "know" action and dismisses.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.appjoint.utils.SdkPreferenceUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class KnowButtonClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final ActivityWindowInfoDialogFragment fragment;

    KnowButtonClickListener(ActivityWindowInfoDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1558, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.windowInfo == null) {
            return;
        }
        // The id is saved only if the toggle flipped by BanHintClickListener is set at this point:
        // after one click it is, after two clicks it is not.
        if (fragment.noMoreHint) {
            SdkPreferenceUtils.saveString(fragment.getActivity(), "activity_window_activity_id", fragment.windowInfo.getActivityId());
        }
        ReportData.reportEventDetail("quan_activity_exposure", "", "big_button", fragment.windowInfo.getActivityId(), null, SDKAccountUtil.appEntry);
        fragment.reportAction("know");
        fragment.dismiss();
    }

}

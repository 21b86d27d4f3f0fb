/*
 * Toggles the "no more hint" choice on the activity-window dialog. The fragment's noMoreHint flag
 * is flipped first. When an activity is available, the check icon in the given text view is
 * redrawn, and the new state is sent as a ban_button report and as an analytics "dialogize" event
 * with status "true" or "false". KnowButtonClickListener later reads the flag.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

public final class BanHintClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final ActivityWindowInfoDialogFragment fragment;
    final Activity activity;
    final TextView textView;

    BanHintClickListener(ActivityWindowInfoDialogFragment fragment, Activity activity, TextView textView) {
        this.fragment = fragment;
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1557, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The flag flips even when the activity is null, so the stored choice can then differ from
        // the icon on screen.
        fragment.noMoreHint = !fragment.noMoreHint;
        if (null == activity) {
            return;
        }
        fragment.updateCheckIcon(this.textView, activity, fragment.noMoreHint);
        ReportData.reportEventDetail("quan_activity_exposure", "", "ban_button", fragment.windowInfo.getActivityId(), null, SDKAccountUtil.appEntry);
        Map<String, Object> params = new HashMap<>();
        params.put("action_type", "no_more_hint");
        params.put("ref", "dialog");
        params.put("status", fragment.noMoreHint ? "true" : "false");
        AnalyticsTracker.getInstance().track("dialogize", params);
    }

}

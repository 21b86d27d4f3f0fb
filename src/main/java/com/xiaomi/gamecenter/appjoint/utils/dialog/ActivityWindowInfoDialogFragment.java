/*
 * Shows a promotional activity window as a dialog. onCreateDialog inflates the layout and loads a
 * landscape or portrait picture from the ActivityWindowInfo stored by setWindowInfo. It then wires
 * click listeners and reports an exposure through both ReportData and AnalyticsTracker. The
 * noMoreHint flag picks the check icon drawn by updateCheckIcon and is sent with every report from
 * reportAction; the static helpers forward to those two methods for a given fragment.
 * setWindowInfo must be called before the dialog is created, because onCreateDialog reads
 * windowInfo without a null check; onDismiss clears the analytics session.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xiaomi.gamecenter.appjoint.bean.ActivityWindowInfo;
import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.DisplayUtils;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.appjoint.utils.RoundTransform;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.HashMap;

public class ActivityWindowInfoDialogFragment extends DialogFragment {
    /**
     * Passed to every PatchProxy.proxy call in this class; whenever the proxy result reports
     * isSupported, the method returns at once (or returns the proxy's result) and skips its own
     * body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private ImageView adImage;
    /**
     * Package-private and assigned only through setWindowInfo here; onCreateDialog dereferences it
     * for the picture URLs and the activity id, so it must be set first.
     */
    ActivityWindowInfo windowInfo;
    /**
     * Starts false on each new fragment; its value chooses the checked or normal icon and is sent
     * as the string "true" or "false" in reportAction.
     */
    boolean noMoreHint = false;

    final void updateCheckIcon(TextView textView, Context context, boolean checked) {
        String iconName;
        // The boolean is passed to the proxy as a Byte of 1 or 0, alongside the method's own index
        // 1550.
        if (PatchProxy.proxy(new Object[]{textView, context, Byte.valueOf(checked ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1550, new Class[]{TextView.class, Context.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A null context returns without touching the view, because the drawable lookup below
        // needs the context's resources.
        if (context == null) {
            return;
        }
        if (checked) {
            iconName = "ic_activity_window_checked";
        } else {
            iconName = "ic_activity_window_normal";
        }
        // Places the icon on the left of the text at its intrinsic size and clears the other three
        // sides.
        textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, iconName)), null, null, null);
    }

    static void refreshCheckIcon(ActivityWindowInfoDialogFragment fragment, TextView textView, Context context, boolean checked) {
        if (PatchProxy.proxy(new Object[]{fragment, textView, context, Byte.valueOf(checked ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 1555, new Class[]{ActivityWindowInfoDialogFragment.class, TextView.class, Context.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Forwards to the instance method so the icon can be refreshed for a fragment passed in,
        // with the same null-context rule.
        fragment.updateCheckIcon(textView, context, checked);
    }

    static void reportFragmentAction(ActivityWindowInfoDialogFragment fragment, String actionType) {
        if (PatchProxy.proxy(new Object[]{fragment, actionType}, null, changeQuickRedirect, true, 1554, new Class[]{ActivityWindowInfoDialogFragment.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        fragment.reportAction(actionType);
    }

    void reportAction(String actionType) {
        if (PatchProxy.proxy(new Object[]{actionType}, this, changeQuickRedirect, false, 1549, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // For example, a close after noMoreHint is set tracks "dialogize" with action_type=close,
        // ref=dialog and no_more_hint=true.
        HashMap map = new HashMap();
        map.put("action_type", actionType);
        map.put("ref", "dialog");
        map.put("no_more_hint", this.noMoreHint ? "true" : "false");
        AnalyticsTracker.getInstance().track("dialogize", map);
    }

    public final void setWindowInfo(ActivityWindowInfo activityWindowInfo) {
        this.windowInfo = activityWindowInfo;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (PatchProxy.proxy(new Object[]{dialogInterface}, this, changeQuickRedirect, false, 1552, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
            return;
        }
        // Cancelling is tracked as a "close" action; outside touches are turned off in
        // onCreateDialog, so this covers the back key and any explicit cancel.
        reportAction("close");
        super.onCancel(dialogInterface);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (PatchProxy.proxy(new Object[]{configuration}, this, changeQuickRedirect, false, 1553, new Class[]{Configuration.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onConfigurationChanged(configuration);
        // The cast assumes the picture's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.adImage.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: the picture gets a fixed 400 by
        // 190 dp box.
        if (configuration.orientation == 2) {
            if (this.adImage != null) {
                layoutParams.width = DisplayUtils.dp2px(getActivity(), 400.0f);
                layoutParams.height = DisplayUtils.dp2px(getActivity(), 190.0f);
                this.adImage.setLayoutParams(layoutParams);
            }
        } else if (configuration.orientation == 1 && this.adImage != null) {
            // Portrait uses a square as wide as the screen less 20 dp; on a 1080 px screen where
            // 20 dp is 60 px, both sides become 1020 px.
            layoutParams.width = DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dp2px(getActivity(), 20.0f);
            layoutParams.height = layoutParams.width;
            this.adImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 1547, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String pictureUrl;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 1548, new Class[]{Bundle.class}, Dialog.class);
        if (result.isSupported) {
            return (Dialog) result.result;
        }
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "mio_activity_windowinfo"), null);
        this.adImage = (ImageView) view.findViewById(ResourceUtils.getIdId(activity, "mio_aw_iv_ad"));
        ImageView closeView = (ImageView) view.findViewById(ResourceUtils.getIdId(activity, "mio_aw_iv_close"));
        TextView checkView = (TextView) view.findViewById(ResourceUtils.getIdId(activity, "mio_aw_tv_check"));
        TextView confirmView = (TextView) view.findViewById(ResourceUtils.getIdId(activity, "mio_aw_tv_confirm"));
        // Draws the initial icon from the current flag, so a fresh fragment starts with the normal
        // icon.
        updateCheckIcon(checkView, activity, this.noMoreHint);
        int orientation = getResources().getConfiguration().orientation;
        confirmView.setText(ResourceUtils.getStringId(activity, "activity_window_i_know"));
        boolean landscape = false;
        // Reads the orientation at creation time to pick the horizontal picture in landscape and
        // the vertical one otherwise.
        if (orientation == 2) {
            landscape = true;
        }
        if (landscape) {
            pictureUrl = this.windowInfo.getPictureHorizon();
        } else {
            pictureUrl = this.windowInfo.getPictureVertical();
        }
        try {
            // The same color resource serves as both placeholder and error image; fit() with
            // centerCrop() fills the view's measured size, and RoundTransform is applied to the
            // result.
            Picasso.with(activity).load(pictureUrl).placeholder(new ColorDrawable(activity.getResources().getColor(ResourceUtils.getColorId(activity, "text_color_white_50")))).error(new ColorDrawable(activity.getResources().getColor(ResourceUtils.getColorId(activity, "text_color_white_50")))).transform(new RoundTransform(activity)).fit().centerCrop().into(this.adImage);
        } catch (Exception e) {
            // An exception while building the request is only printed, so the dialog is still
            // created without the picture.
            e.printStackTrace();
        }
        AlertDialog dialog = builder.create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace an earlier content view.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Full width and content height, centred on a transparent background so only the inflated
        // layout is visible.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // Back still cancels (reaching onCancel), but touches outside the window do not.
        dialog.setCanceledOnTouchOutside(false);
        closeView.setOnClickListener(new ActivityWindowCloseListener(this));
        // The check listener gets the activity and the check view, the same arguments
        // updateCheckIcon takes.
        checkView.setOnClickListener(new BanHintClickListener(this, activity, checkView));
        confirmView.setOnClickListener(new KnowButtonClickListener(this));
        this.adImage.setOnClickListener(new OthersButtonClickListener(this));
        ReportData.reportClick("quan_activity_exposure", SDKAccountUtil.appEntry, null, "QUAN_ACTIVITY_ID", this.windowInfo.getActivityId());
        // The exposure event carries only ref and action_type; unlike reportAction it has no
        // no_more_hint entry.
        HashMap map = new HashMap();
        map.put("ref", "dialog");
        map.put("action_type", "expose");
        AnalyticsTracker.getInstance().track("dialogize", map);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (PatchProxy.proxy(new Object[]{dialogInterface}, this, changeQuickRedirect, false, 1551, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onDismiss(dialogInterface);
        // The session is cleared on every dismissal, including one that follows a cancel, since
        // the fragment's onDismiss also runs after onCancel.
        AnalyticsTracker.clearSession();
    }
}

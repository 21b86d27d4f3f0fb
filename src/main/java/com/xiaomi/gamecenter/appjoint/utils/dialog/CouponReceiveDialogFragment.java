/*
 * Shows a dialog announcing a received coupon, with its value, a background image, a receive
 * button and a close button. onCreateDialog formats the coupon value from the ActivityCouponInfo
 * stored by setCouponInfo, wires the close button, and reports a page view. onConfigurationChanged
 * resizes the background and the receive button and resets the value's text size on rotation. The
 * received flag, set through markReceived, decides in onDismiss whether the dismissal is reported
 * as a cancel.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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

import com.xiaomi.gamecenter.appjoint.bean.ActivityCouponInfo;
import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.DisplayUtils;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtil;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class CouponReceiveDialogFragment extends DialogFragment {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The three view fields are null until onCreateDialog finds them; onConfigurationChanged acts
     * only when all three are set.
     */
    private ImageView bgImage;
    private ActivityCouponInfo couponInfo;
    DialogCallback listener;
    private TextView receiveButton;
    /**
     * False until markReceived runs; onDismiss reports a cancel only while it is false.
     */
    boolean received;
    private TextView valueView;

    /**
     * Static helper that flags the given fragment as received; it always returns true.
     */
    static boolean markReceived(CouponReceiveDialogFragment fragment) {
        fragment.received = true;
        return true;
    }

    public final void setCouponInfo(ActivityCouponInfo activityCouponInfo) {
        this.couponInfo = activityCouponInfo;
    }

    public final void setListener(DialogCallback dialogCallback) {
        this.listener = dialogCallback;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (PatchProxy.proxy(new Object[]{configuration}, this, changeQuickRedirect, false, 1574, new Class[]{Configuration.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onConfigurationChanged(configuration);
        // Landscape (2): the background height is 270 dp, the button height 80 dp and the value
        // text 26 sp. Portrait (1): the background width is 290 dp, the button height 100 dp and
        // the text 33 sp.
        if (configuration.orientation == 2) {
            ImageView imageView = this.bgImage;
            if (imageView != null && this.receiveButton != null && this.valueView != null) {
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(-2, DisplayUtils.dp2px(getActivity(), 270.0f)));
                ViewGroup.LayoutParams layoutParams = this.receiveButton.getLayoutParams();
                layoutParams.width = -2;
                layoutParams.height = DisplayUtils.dp2px(getActivity(), 80.0f);
                this.receiveButton.setLayoutParams(layoutParams);
                // Rotation overwrites any text size chosen in onCreateDialog, including the 25 sp
                // used for long values.
                this.valueView.setTextSize(26.0f);
            }
        } else if (configuration.orientation == 1) {
            ImageView imageView = this.bgImage;
            if (imageView != null && this.receiveButton != null && this.valueView != null) {
                // Portrait fixes the background width and wraps the height; the new LayoutParams
                // drop any margins or rules from the layout.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 290.0f), -2));
                ViewGroup.LayoutParams layoutParams = this.receiveButton.getLayoutParams();
                layoutParams.width = -2;
                layoutParams.height = DisplayUtils.dp2px(getActivity(), 100.0f);
                this.receiveButton.setLayoutParams(layoutParams);
                this.valueView.setTextSize(33.0f);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 1571, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 1572, new Class[]{Bundle.class}, Dialog.class);
        if (result.isSupported) {
            return (Dialog) result.result;
        }
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "mio_coupon_receive_dialog"), null);
        ImageView closeView = (ImageView) view.findViewById(ResourceUtil.getIdId(activity, "mio_tv_close"));
        this.bgImage = (ImageView) view.findViewById(ResourceUtil.getIdId(activity, "mio_coupon_bg"));
        this.valueView = (TextView) view.findViewById(ResourceUtil.getIdId(activity, "mio_tv_coupon_value"));
        this.receiveButton = (TextView) view.findViewById(ResourceUtil.getIdId(activity, "mio_tv_receive"));
        ActivityCouponInfo activityCouponInfo = this.couponInfo;
        // A null coupon or prize info leaves the value view with whatever text the layout defines.
        if (!(activityCouponInfo == null || activityCouponInfo.mPrizeInfo == null)) {
            // prize_value is in hundredths: 550 becomes the float 5.5, which is inserted into the
            // string resource's format pattern.
            this.valueView.setText(String.format(activity.getResources().getString(ResourceUtils.getStringId(activity, "payment_receive_coupon")), new Object[]{Float.valueOf(((float) this.couponInfo.mPrizeInfo.prize_value) / 100.0f)}));
            // If the formatted text is longer than 9 characters, the text size drops to 25 sp so
            // it fits.
            if (this.valueView.getText().length() > 9) {
                this.valueView.setTextSize(25.0f);
            }
        }
        AlertDialog dialog = builder.create();
        // show() comes before setContentView because AlertDialog installs its own layout on first
        // show, which would replace an earlier content view.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // Back and outside touches both cancel, which leads to onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        // Only the close button gets a listener here, and it is given this fragment.
        closeView.setOnClickListener(new CouponReceiveCancelListener(this));
        // The page name set here is the same one used for the cancel event in onDismiss.
        ReportData.reportPage("view_show_newuser_quan_success", SDKAccountUtil.appEntry);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (PatchProxy.proxy(new Object[]{dialogInterface}, this, changeQuickRedirect, false, 1573, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onDismiss(dialogInterface);
        // A dismissal that happens before markReceived runs is reported as "click_cancel_2" for
        // the success page.
        if (!this.received) {
            ReportData.reportEvent("view_show_newuser_quan_success", "", "click_cancel_2", null, SDKAccountUtil.appEntry);
        }
    }

    /** Back to the game's screen: shows the activity window that waited behind this dialog. */
    final void switchFrameLayout() {
        android.app.Activity activity = getActivity();
        if (activity != null) {
            com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil.showPendingDialog(activity);
        }
    }
}

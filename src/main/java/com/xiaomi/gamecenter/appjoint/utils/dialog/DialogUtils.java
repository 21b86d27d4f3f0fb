/*
 * Static entry points that show the SDK's dialogs from a caller's Activity or Context. Each public
 * method first consults PatchProxy and then checkContext. A null, finishing or destroyed activity
 * makes the method call onContextInvalid on a non-null callback and return without showing
 * anything. The coupon and activity-window methods build a DialogFragment and add it through the
 * activity's fragment manager. The activity window is rate-limited by counters kept in
 * SdkPreferenceUtils. The text dialog is held in the static currentDialog, which
 * MiLoginConfirmListener dismisses and resets to null.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.gamecenter.appjoint.bean.ActivityCouponInfo;
import com.xiaomi.gamecenter.appjoint.bean.ActivityWindowInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.DateUtils;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtil;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.appjoint.utils.SdkPreferenceUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 弹窗工具类
 */
public class DialogUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void showCouponNewUserDialog(Activity activity, DialogCallback callback, MiAppEntry
            miAppEntry) {
        if (PatchProxy.proxy(new Object[]{activity, callback, miAppEntry}, null, changeQuickRedirect, true, 1576, new Class[]{Activity.class, DialogCallback.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        // An invalid activity is reported through onContextInvalid so the caller learns nothing
        // was shown; with a null callback the call just returns.
        if (!checkContext(activity)) {
            if (callback != null) {
                callback.onContextInvalid();
            }
            return;
        }
        CouponNewUserDialogFragment couponNewUserDialogFragment = new CouponNewUserDialogFragment();
        couponNewUserDialogFragment.setListener(callback);
        // Nothing looks up the user_coupon tag first, so repeated calls add repeated fragment
        // instances.
        couponNewUserDialogFragment.show(activity.getFragmentManager(), "user_coupon");
    }

    public static void showCouponReceiveDialog(Activity activity, DialogCallback callback, ActivityCouponInfo
            couponInfo) {
        if (PatchProxy.proxy(new Object[]{activity, callback, couponInfo}, null, changeQuickRedirect, true, 1577, new Class[]{Activity.class, DialogCallback.class, ActivityCouponInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!checkContext(activity)) {
            if (callback != null) {
                callback.onContextInvalid();
            }
            return;
        }
        CouponReceiveDialogFragment couponReceiveDialogFragment = new CouponReceiveDialogFragment();
        couponReceiveDialogFragment.setCouponInfo(couponInfo);
        couponReceiveDialogFragment.setListener(callback);
        couponReceiveDialogFragment.show(activity.getFragmentManager(), "receive_coupon");
    }

    public static void showActivityWindowDialog(Activity activity, DialogCallback
            callback, ActivityWindowInfo windowInfo) {
        if (PatchProxy.proxy(new Object[]{activity, callback, windowInfo}, null, changeQuickRedirect, true, 1578, new Class[]{Activity.class, DialogCallback.class, ActivityWindowInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!checkContext(activity)) {
            if (callback != null) {
                callback.onContextInvalid();
            }
            return;
        }
        // A null window info ends the call silently: unlike the invalid-context case, the callback
        // is not told.
        if (windowInfo == null) {
            return;
        }
        // Three stored values drive the rate limit: shows today, shows in total, and the time of
        // the last show in milliseconds.
        int dayShowTime = SdkPreferenceUtils.getInt5(activity, "activity_window_day_show_time");
        int totalShowTime = SdkPreferenceUtils.getInt5(activity, "activity_window_total_show_time");
        long lastShowMillis = SdkPreferenceUtils.getLong5(activity, "activity_window_last_show_date");
        // A stored time of zero is treated as now, so a first show goes through the same-day
        // branch and is checked against the daily limit.
        if (lastShowMillis == 0) {
            // 存在首次,兼容
            lastShowMillis = System.currentTimeMillis();
        }
        Logger.debug("totalShowTime >= windowInfo.getAllSendTimes()" + (totalShowTime >= windowInfo.getAllSendTimes()));
        // The total limit is checked before the daily one. Once totalShowTime reaches
        // getAllSendTimes (for example 3 of 3), this method stops showing the window, because it
        // only ever raises that count.
        if (totalShowTime >= windowInfo.getAllSendTimes()) {
            return;
        }
        // On the same calendar day the daily count must stay below getDaySendTimes. With a limit
        // of 2, a stored count of 2 returns early, while a count of 1 becomes 2 and the dialog
        // shows. On a new day the count restarts at 1.
        if (DateUtils.isSameDay(System.currentTimeMillis(), lastShowMillis)) {
            Logger.debug("dayShowTime >= windowInfo.getDaySendTimes()" + dayShowTime + "," + windowInfo.getDaySendTimes());
            Logger.debug("dayShowTime >= windowInfo.getDaySendTimes()" + (dayShowTime >= windowInfo.getDaySendTimes()));
            if (dayShowTime >= windowInfo.getDaySendTimes()) {
                return;
            }
            SdkPreferenceUtils.saveInt(activity, "activity_window_day_show_time", dayShowTime + 1);
        } else {
            SdkPreferenceUtils.saveInt(activity, "activity_window_day_show_time", 1);
        }
        // Both counters and the time are written before the fragment is shown, so this show counts
        // even if displaying it fails afterwards.
        SdkPreferenceUtils.saveInt(activity, "activity_window_total_show_time", totalShowTime + 1);
        SdkPreferenceUtils.saveLong(activity, "activity_window_last_show_date", System.currentTimeMillis());
        ActivityWindowInfoDialogFragment dialogFragment = new ActivityWindowInfoDialogFragment();
        dialogFragment.setWindowInfo(windowInfo);
        dialogFragment.show(activity.getFragmentManager(), "activity_window");
    }

    /**
     * Holds at most one text dialog and is non-null while it exists. Nulling it, as
     * MiLoginConfirmListener does, lets the next showTextDialog build a fresh dialog with the new
     * type and callback.
     */
    static AlertDialog currentDialog;

    public static void showTextDialog(Context c, DialogCallback callback, MiAppEntry entry, int type) {
        if (PatchProxy.proxy(new Object[]{c, callback, entry, new Integer(type)}, null, changeQuickRedirect, true, 1579, new Class[]{Context.class, DialogCallback.class, MiAppEntry.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (!checkContext(c)) {
            if (callback != null) {
                callback.onContextInvalid();
            }
            return;
        }
        // An existing dialog keeps its original type, entry and callback. The call only re-shows
        // it if hidden and sends no exposure report.
        if (null == currentDialog) {
            ReportData.reportClickEvent("view_show_mi_login", String.valueOf(type), null, null, entry);
            Logger.errorWithTag("DialogUtils", "showTextDialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            // Layout and view ids are looked up by name at runtime, so the layout needs views
            // named mio_tv_title, mio_tv_positive and mio_tv_negative for the text calls below to
            // work.
            int dialogId = ResourceUtils.getLayoutId(c, "mio_text_alert_dialog");
            LayoutInflater inflater = LayoutInflater.from(c);
            View root = inflater.inflate(dialogId, null);
            TextView tvTitle = root.findViewById(ResourceUtil.getIdId(c, "mio_tv_title"));
            TextView tvPositive = root.findViewById(ResourceUtil.getIdId(c, "mio_tv_positive"));
            tvPositive.setText("确定");
            TextView tvNegative = root.findViewById(ResourceUtil.getIdId(c, "mio_tv_negative"));
            tvNegative.setText("取消");
            String message = "";
            // The type picks the message and buttons. Types 0 and 1 show both buttons, and 2 hides
            // the negative one. Any other value leaves the title as the layout has it.
            if (0 == type) {
                message = "是否继续购买该商品?";
                tvTitle.setText(message);
                tvNegative.setVisibility(View.VISIBLE);
            } else if (1 == type) {
                message = "为保障支付安全，请绑定小米账号";
                tvTitle.setText(message);
                tvNegative.setVisibility(View.VISIBLE);
            } else if (2 == type) {
                message = "绑定失败，请切换账号重新绑定";
                tvTitle.setText(message);
                tvNegative.setVisibility(View.GONE);
            }
            // The content view is replaced only after show, because AlertDialog installs its own
            // layout when it is first shown and would override an earlier one.
            currentDialog = builder.create();
            currentDialog.show();
            currentDialog.getWindow().setContentView(root);
            currentDialog.getWindow().setGravity(Gravity.BOTTOM);
            currentDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside touches are ignored, so the user leaves only through the
            // buttons.
            currentDialog.setCancelable(false);
            currentDialog.setCanceledOnTouchOutside(false);
            tvPositive.setOnClickListener(new MiLoginConfirmListener(type, entry, callback));
            tvNegative.setOnClickListener(new MiLoginCancelListener(type, entry, callback));
        } else if (!currentDialog.isShowing()) {
            currentDialog.show();
        }
    }

    /**
     * Returns false for a null context, or for an Activity that is finishing or, on API 17 and
     * later, destroyed; any other context passes. A supported PatchProxy result replaces this
     * answer.
     */
    private static boolean checkContext(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1580, new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        Logger.debugWithTag("DialogUtils", "checkContext " + context);
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Logger.debugWithTag("DialogUtils", "isFinishing " + activity.isFinishing());
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed exists only from JELLY_BEAN_MR1 (API 17), so older devices skip that
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Logger.debugWithTag("DialogUtils", "isDestroyed " + activity.isDestroyed());
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }

}

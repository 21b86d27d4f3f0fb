/*
 * Handler that runs SDK account UI actions on the thread of the looper it is built with, chosen by
 * msg.what: 100 shows the new-user coupon dialog, 101 reports a coupon claim result, 102 shows a
 * pending dialog and 103 opens an activity URL. Each handled case casts msg.obj to Activity, so
 * senders must put one there. Other codes do nothing after the base call.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.gamecenter.appjoint.utils.dialog.DialogUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class SDKAccountHandler extends Handler {
    public static ChangeQuickRedirect changeQuickRedirect;

    SDKAccountHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // A supported patch redirect takes over the message entirely.
        if (PatchProxy.proxy(new Object[]{msg},this, changeQuickRedirect, false, 1435, new Class[] {Message.class}, Void.TYPE).isSupported) {
            return;
        }
        super.handleMessage(msg);
        Activity activity = null;

        switch (msg.what) {
            // 展示订阅窗内容
            case 100:
                activity = (Activity) msg.obj;
                DialogUtils.showCouponNewUserDialog(activity, null, SDKAccountUtil.appEntry);
                break;
            //领取优惠券
            case 101:

                // arg1 holds the claim result code: 200 shows the received coupon, 802 or 822 show
                // a limit toast, and any other code shows a failure toast.
                activity = (Activity) msg.obj;

                //领取成功
                if(msg.arg1 == 200){
                    DialogUtils.showCouponReceiveDialog(activity, null, SDKAccountUtil.couponInfo);
                    // Returning here skips the failure toast below.
                    return;
                }

                //超过领取次数
                if(msg.arg1 == 802 || msg.arg1 == 822){
                    ToastUtil.showToast("\u4eca\u65e5\u5956\u54c1\u5df2\u9886\u5b8c\uff0c\u660e\u65e5\u518d\u6765~");
                    return;
                }

                //未知原因
                ToastUtil.showToast("\u9886\u53d6\u5931\u8d25");
                break;
            //延迟显示活动窗
            case 102:
                activity = (Activity) msg.obj;
                SDKAccountUtil.windowPending = true;
                SDKAccountUtil.showPendingDialog(activity);
                break;

            // 打开活动链接
            case 103:
                activity = (Activity) msg.obj;

                Bundle b = msg.getData();
                if(b == null) return;

                // A missing key yields an empty URL, which is still passed on.
                String url = b.getString("activityUrl", "");
                ActivityWindowHelper.openActivityUrl(url, activity);

        }
    }
}

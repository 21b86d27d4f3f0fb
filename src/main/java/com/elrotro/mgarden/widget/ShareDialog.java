/*
 * Offers a choice between two share targets and reports the choice as a platform-name string. A
 * caller registers an OnPlatformSelectedListener, then shows the dialog. A tap on either button
 * first dismisses the dialog, then passes Wechat.NAME or WechatMoments.NAME to the listener. With
 * no listener set, a tap only closes the dialog.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elrotro.appstore.ma.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    OnPlatformSelectedListener listener;

    public void setListener(OnPlatformSelectedListener listener) {
        this.listener = listener;
    }

    public ShareDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechatmoments).setOnClickListener(this);
    }

    public TextView titleView;

    @Override
    public void show() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is 90% of the shorter screen side, so it fits in both orientations. A 1080x1920
        // screen gives 972 px.
        layoutParams.width = (int) (Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels) * 0.9f);
        getWindow().setAttributes(layoutParams);
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the listener runs, so the dialog is already closing when any share flow
        // the listener starts begins.
        dismiss();
        switch (v.getId()) {
            case R.id.wechat:
                if (null != listener)
                    listener.onPlatformSelected(Wechat.NAME);
                break;
            case R.id.wechatmoments:
                if (null != listener)
                    listener.onPlatformSelected(WechatMoments.NAME);
                break;
        }
    }

    /**
     * Callback shared with ShareImageDialog; it receives the chosen platform's NAME constant.
     */
    public interface OnPlatformSelectedListener {

        void onPlatformSelected(String platformName);
    }
}

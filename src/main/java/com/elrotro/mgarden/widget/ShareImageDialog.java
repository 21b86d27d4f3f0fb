/*
 * Shows an image loaded from a URL together with two share buttons, reusing ShareDialog's listener
 * interface. The image URL is given once, in the constructor, and the SimpleDraweeView starts
 * loading it there. show sizes the window to a fixed aspect ratio. A tap on button1 or button2
 * dismisses the dialog, then reports Wechat.NAME or WechatMoments.NAME to the listener if one is
 * set.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.ma.R;

public class ShareImageDialog extends Dialog implements View.OnClickListener {

    private ShareDialog.OnPlatformSelectedListener listener;

    public void setListener(ShareDialog.OnPlatformSelectedListener listener) {
        this.listener = listener;
    }

    private SimpleDraweeView imageView;

    public ShareImageDialog(Context context, String imageUrl) {
        super(context, R.style.loadingDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_share2);
        // The layout must contain a SimpleDraweeView with this id, or the cast fails.
        imageView = (SimpleDraweeView) findViewById(R.id.countImage);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        imageView.setImageURI(imageUrl);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            // button1 maps to the friends target and button2 to the moments target.
            case R.id.button1:
                if (null != listener)
                    listener.onPlatformSelected(Wechat.NAME);
                break;
            case R.id.button2:
                if (null != listener)
                    listener.onPlatformSelected(WechatMoments.NAME);
                break;
        }
    }

    @Override
    public void show() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Height is 90% of the shorter screen side; on a 1080 px wide portrait screen that is 972
        // px.
        layoutParams.height = (int) (Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels) * 0.9f);
        // Width keeps a 946:686 ratio to the height, multiplying before dividing to limit integer
        // truncation: 946*972/686 = 1340.
        layoutParams.width = 946 * layoutParams.height / 686;
        getWindow().setAttributes(layoutParams);
        super.show();
    }
}

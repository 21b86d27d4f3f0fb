/*
 * Shows a bottom dialog with two WeChat share targets. Tapping either one dismisses the dialog and
 * passes the matching ShareSDK platform name to the listener set through setOnShareSelectListener,
 * while cancel only dismisses. When the dialog is created from MusicPlayActivity, immersive system
 * UI flags are applied to the window before the content is set.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.ui.MusicPlayActivity;

public class ShareDialog extends Dialog implements View.OnClickListener {
    public TextView textView;
    OnShareSelectListener shareListener;

    public interface OnShareSelectListener {
        void onSelect(String platform);
    }

    public void setOnShareSelectListener(OnShareSelectListener listener) {
        this.shareListener = listener;
    }

    public ShareDialog(Context context) {
        super(context, R.style.BottomDialog);
        // Only dialogs opened from MusicPlayActivity hide the navigation bar; dialogs from other
        // contexts keep the default system UI.
        if(context instanceof MusicPlayActivity){
            applyImmersiveFlags(getWindow());
        }
        setContentView(R.layout.mbk_dialog_share);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechatmoments).setOnClickListener(this);

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void applyImmersiveFlags(Window window){
        // This keeps the layout stable and hides the navigation bar. On KitKat and later,
        // immersive sticky is added; older versions fall back to low-profile mode.
        int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? vis | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : vis | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void show() {
        super.show();

        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width is the shorter screen side, so in landscape the dialog does not stretch across
        // the full width.
        lp.width = Math.min(point.x, point.y);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on any click before the id is checked, so a click on an id other than
        // the two targets only dismisses it.
        dismiss();
        int i = v.getId();
        if (i == R.id.wechat){
            if (shareListener != null) {
                shareListener.onSelect(Wechat.NAME);
            }
        } else if (i == R.id.wechatmoments) {
            if (shareListener != null) {
                shareListener.onSelect(WechatMoments.NAME);
            }
        }
    }
}

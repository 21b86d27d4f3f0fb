/*
 * Shows a promotional image in a window matching the image's aspect ratio, and opens the bean's
 * URL when the image is tapped. showPopup stores the bean and sizes the window. onClick reads the
 * stored bean and sends the URL to one of three places: the app's own scheme handler, a system
 * ACTION_VIEW, or the in-app web view in landscape or default orientation.
 */
package com.elrotro.appstore.pb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.PopupWindowBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;

public class PopupDialog extends Dialog  implements View.OnClickListener{

    SimpleDraweeView imageView;

    public PopupDialog(Context context) {
        super(context,R.style.myLoadingDialog);
        setContentView(R.layout.dialog_popup);
        // Outside taps do not close it; the close button dismisses it without opening anything.
        setCanceledOnTouchOutside(false);
        imageView = findViewById(R.id.SimpleDraweeView);
        imageView.setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    PopupWindowBean popupBean;

    /**
     * Width is 90% of the shorter display side, and height keeps the image's ratio using integer
     * math that multiplies before dividing. A 1080-wide display gives 972, and a 600x800 image
     * gives 972*800/600 = 1296. getImgW must not be zero.
     */
    public void showPopup(PopupWindowBean popupBean){
        this.popupBean = popupBean;
        imageView.setImageURI(popupBean.getImgUrl());
        super.show();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        ((WindowManager.LayoutParams) layoutParams).width = (int) (Math.min(size.x,size.y)*0.9);
        layoutParams.height = ((WindowManager.LayoutParams) layoutParams).width*popupBean.getImgH()/popupBean.getImgW();
        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (popupBean!=null){
            if (!TextUtils.isEmpty(popupBean.getUrl())&&popupBean.getUrl().startsWith("elrotro://")) {
                AppInfoUtils.openUri(getContext(),popupBean.getUrl());
            }else{
                // Mode 1 adds the common parameters and passes the URL to the system as
                // ACTION_VIEW. Mode 0 opens the web view in landscape and mode 4 opens it
                // normally. Any other mode only dismisses.
                switch (popupBean.getOpenMode()) {
                    case 1:
                        Uri uri = Uri.parse(AppInfoUtils.buildUrlWithCommonParams(popupBean.getUrl()));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        ((ContextThemeWrapper)getContext()).getBaseContext().startActivity(intent);
                        break;
                    case 0:
                        // The dialog's context wraps the one it was built with, and its base
                        // context is cast to Activity, so the dialog must be created from an
                        // Activity.
                        H5WebViewActivity.launchLandscape(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()),AppInfoUtils.buildUrlWithCommonParams(popupBean.getUrl()));
                        break;
                    case 4:
                        H5WebViewActivity.launch(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()),AppInfoUtils.buildUrlWithCommonParams(popupBean.getUrl()));
                        break;
                }

            }
        }
    }
}

/*
 * Shows a prize image in a dialog and routes a tap on that image to the prize's URL. The
 * constructor binds the layout and the close button, while show() sizes the window, loads the
 * image from the prize's image URL through Fresco and only then attaches the image tap handler. A
 * tap dismisses the dialog and opens the URL either inside the app or in an external viewer,
 * depending on the prize's open mode.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.bean.PrizeBean;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;

public class PrizeDialog extends Dialog {
    private PrizeBean prize;

    private final SimpleDraweeView backgroundView;

    public PrizeDialog(Context context, PrizeBean prize) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_prize);
        this.prize = prize;
        backgroundView = findViewById(R.id.bg);
        findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        //调整dialog背景大小
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Both factors use the shorter screen side, so on a 1080x1920 screen the window is 864 by
        // 648 pixels in either orientation.
        int size = Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
        params.width = (int) (0.8f * size);
        params.height = (int) (0.6f * size);
        getWindow().setAttributes(params);
        backgroundView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(prize.getImgUrl())
                .setAutoPlayAnimations(true)
                .build());
        super.show();
        // Calling show() again replaces this listener rather than adding a second one.
        backgroundView.setOnClickListener(v -> onImageClick(v));
    }

    private void onImageClick(View v) {
        dismiss();
        // A Dialog built with a theme wraps the passed context in a ContextThemeWrapper, so the
        // base context is unwrapped to find the original Activity; any other context makes the tap
        // only dismiss.
        if(prize != null && getContext() instanceof ContextThemeWrapper) {
            Context c = ((ContextThemeWrapper) getContext()).getBaseContext();
            // Modes 0 and 2 stay in the app; every other mode hands the URL to ACTION_VIEW.
            if (prize.getOpenMode() == 0 || 2 == prize.getOpenMode()) {
                if (c instanceof Activity) {
                    // Inside an H5WebView the URL loads in place instead of starting a new screen.
                    if (c instanceof H5WebView) {
                        ((H5WebView) c).loadUrl(prize.getUrl());
                    } else {
                        CourseCenterActivity.launcher((Activity) c, prize.getUrl(), CourseCenterActivity.class);
                    }
                } else {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(c, CourseCenterActivity.class);
                    intent.putExtra("url", prize.getUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(prize.getUrl()));
                if (!(c instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                c.startActivity(intent);
            }
        }
    }
}

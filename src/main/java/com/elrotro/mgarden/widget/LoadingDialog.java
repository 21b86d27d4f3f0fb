/*
 * Shows a fixed-layout dialog with a close button, kept in immersive full-screen mode and sized to
 * a 1187:745 aspect ratio that fits the screen. It records when it is attached and, on detach,
 * works out how long it stayed open.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrotro.appstore.ma.R;

import java.util.HashMap;

public class LoadingDialog extends Dialog {

    private long openTime;
    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.mt_dialog_class_info);
        findViewById(R.id.closeButton).setOnClickListener(v -> onCloseClicked(v));
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // System UI flags are applied here and again in onStart, so they are reapplied each time
        // the dialog starts.
        hideSystemUi(getWindow());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        HashMap params = new HashMap();
        params.put("CurrentPage", "ChineseHome");
        openTime = System.currentTimeMillis();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HashMap params = new HashMap();
        params.put("CurrentPage", "ChineseHome");
        // Elapsed time is clamped at zero, so a clock moved backwards never yields a negative stay
        // time.
        params.put("StayTime", Math.max(System.currentTimeMillis()-openTime, 0L));
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideSystemUi(getWindow());
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        // In landscape, height is 93.125% of the screen and width follows the ratio. For example,
        // 1920x1080 gives height 1005 and width 1005*1187/745 = 1601. If that width overflowed,
        // width would be capped at the screen width and height recomputed from it.
        if(width > height) {
            attributes.height = (int) (height * 0.93125f);
            attributes.width = attributes.height * 1187 / 745;
            if (attributes.width > width) {
                attributes.width = width;
                attributes.height = attributes.width * 745 / 1187;
            }
        }else{
            // In portrait, width fills the screen and height follows the ratio; a 1080 px width
            // gives 1080*745/1187 = 677.
            attributes.width = width;
            attributes.height = attributes.width * 745 / 1187;
        }
        getWindow().setAttributes(attributes);
    }

    public void hideSystemUi(Window window) {
        int uiRes = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Immersive sticky keeps the bars hidden after a swipe briefly reveals them. Lower API
        // levels only dim the bars with low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiRes |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            //for lower api versions.
            uiRes |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiRes);
    }
}

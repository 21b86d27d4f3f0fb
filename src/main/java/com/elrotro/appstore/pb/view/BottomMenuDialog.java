/*
 * Shows a dialog anchored to the bottom of the screen with two action buttons and a cancel button.
 * Each of the three buttons dismisses the dialog first and then hands the clicked view to the
 * single listener set through setOnButtonClickListener, so the caller tells the buttons apart by
 * view id.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elrotro.appstore.config.R;

public class BottomMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; when it is null, a click only dismisses the dialog.
     */
    View.OnClickListener clickListener;


    public BottomMenuDialog(Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_bottom);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), once the window is showing.
        super.show();

        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width is the shorter screen side, so a 1080x2340 screen gives 1080 in both portrait
        // and landscape.
        lp.width = Math.min(point.x, point.y);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}

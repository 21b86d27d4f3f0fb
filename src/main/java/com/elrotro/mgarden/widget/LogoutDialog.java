/*
 * Builds a logout confirmation dialog entirely in code: a white, rounded vertical panel holding a
 * message above two equal-width buttons, both handled by this class's onClick. Any click dismisses
 * the dialog first, and only the confirm button then runs the callback. Cancel, back or a touch
 * outside therefore close the dialog without running it.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Asks whether to log out; the confirm callback runs when the user confirms. */
public class LogoutDialog extends Dialog implements View.OnClickListener {

    /**
     * Stays null until setConfirmCallback is called, in which case confirming only closes the
     * dialog.
     */
    private Runnable confirmCallback;
    private final TextView messageText;
    private final Button confirmButton;
    private final Button cancelButton;

    public LogoutDialog(Activity activity) {
        super(activity);
        // Converts dp to pixels; 20 dp of padding becomes 60 px at a density of 3.
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        root.setBackground(background);

        messageText = new TextView(activity);
        messageText.setText("确定要退出登录吗？");
        messageText.setTextColor(Color.DKGRAY);
        messageText.setTextSize(18);
        messageText.setGravity(Gravity.CENTER);
        root.addView(messageText, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, padding, 0, 0);
        cancelButton = new Button(activity);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        confirmButton = new Button(activity);
        confirmButton.setText("退出登录");
        confirmButton.setOnClickListener(this);
        // A zero width with weight 1 gives each button half of the row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            // Makes the window frame transparent so that only the rounded panel shows.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setConfirmCallback(Runnable confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    /**
     * Replaces the default message text set in the constructor.
     */
    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before running the callback closes the dialog even if the callback throws or
        // opens another screen.
        dismiss();
        if (v == confirmButton && confirmCallback != null) {
            confirmCallback.run();
        }
    }
}

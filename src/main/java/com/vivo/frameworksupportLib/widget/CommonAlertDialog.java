/*
 * Collects title, message and button texts through chained setters, and create builds an
 * AlertDialog, themed when a dialog theme id can be found. Button clicks only record which button
 * was pressed; the forwarded dismiss listener lets the caller read getClickedButton when the
 * dialog closes. show builds the dialog on first use, so setter calls made after create or show do
 * not reach the dialog.
 */
package com.vivo.frameworksupportLib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.frameworksupportLib.util.theme.ThemeUtilFactory;

/**
 * Two-button alert of the vivo framework support library. {@link #getClickedButton()} tells which
 * button closed it: 0 positive, 1 negative, -1 none (dismissed otherwise).
 */
public class CommonAlertDialog {
    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Null until create runs; show creates it on demand, while dismiss and isShowing treat null as
     * not shown.
     */
    private AlertDialog dialog;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Starts at -1 and only the click listeners change it; nothing resets it between shows.
     */
    private int clickedButton = -1;

    public CommonAlertDialog(Context context) {
        this.context = context;
    }

    public CommonAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonAlertDialog setPositiveButton(String text) {
        this.positiveText = text;
        return this;
    }

    public CommonAlertDialog setNegativeButton(String text) {
        this.negativeText = text;
        return this;
    }

    public CommonAlertDialog create() {
        int theme = 0;
        // Catching Throwable means a failing lookup, even a missing class or method, leaves theme
        // at 0.
        try {
            theme = ThemeUtilFactory.getThemeUtil(context).getDialogThemeId();
        } catch (Throwable ignored) {
        }
        // Theme 0 means no theme id was found, so the builder without a theme is used.
        AlertDialog.Builder builder = theme != 0 ? new AlertDialog.Builder(context, theme) : new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message);
        // A button is added only when its text was set; a null text leaves that button out.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    clickedButton = 0;
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    clickedButton = 1;
                }
            });
        }
        dialog = builder.create();
        // The listener is wrapped rather than set directly, so setOnDismissListener takes effect
        // before or after create, because the wrapper reads the field at dismiss time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
            }
        });
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public int getClickedButton() {
        return clickedButton;
    }

    public void show() {
        // Builds the dialog from the current settings the first time it is shown.
        if (dialog == null) {
            create();
        }
        dialog.show();
    }

    /**
     * Does nothing before the dialog has been created.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}

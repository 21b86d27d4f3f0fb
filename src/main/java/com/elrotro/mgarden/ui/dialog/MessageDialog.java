package com.elrotro.mgarden.ui.dialog;

import android.content.Context;
import android.view.View;

/**
 * A message box over a picture with an OK and an optional cancel button (the layout of
 * {@link ConfirmDialog}); the click listener gets the pressed button (ids buttonOk / buttonCancel).
 */
public class MessageDialog extends ConfirmDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    public void setConfirmText(String text) {
        setOkText(text);
    }

    public void setPositiveButton(String text) {
        setOkText(text);
    }

    /** Shows the message over the image {@code imageResId}. */
    public void show(String message, View.OnClickListener listener, int imageResId) {
        showWithImage(message, listener, imageResId);
    }

    /** Same as {@link #show(String, View.OnClickListener, int)}. */
    public void setMessage(String message, View.OnClickListener listener, int imageResId) {
        showWithImage(message, listener, imageResId);
    }
}

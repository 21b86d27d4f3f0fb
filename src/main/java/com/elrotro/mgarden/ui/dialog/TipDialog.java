package com.elrotro.mgarden.ui.dialog;

/**
 * The game's yes/no tip dialog (the one in {@code preview}) in builder form:
 * {@code new TipDialog().setMessage(text).build().show(stage, confirm, cancel)}.
 */
public class TipDialog extends com.elrotro.mgarden.preview.TipDialog {

    public TipDialog() {
        super();
    }

    @Override
    public TipDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public TipDialog setDisposeOnHide() {
        super.setDisposeOnHide();
        return this;
    }

    /** Ends the building; the dialog frees itself when hidden. */
    public TipDialog build() {
        super.setDisposeOnHide();
        return this;
    }
}

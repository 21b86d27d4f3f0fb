/*
 * Binds a BuyDialogFragment's cancel and confirm buttons, found inside the given view, to the
 * fragment's onBuyCancelClick and onBuyConfirmClick through debounced listeners, and removes both
 * listeners on unbind.
 */
package com.elrotro.appstore.pstory;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BuyDialogFragment_ViewBinding implements Unbinder {
    private BuyDialogFragment target;
    private View cancelView;
    private View confirmView;

    /**
     * Assigns no fields of the fragment; it only sets the two listeners and keeps the button
     * references for unbind.
     */
    public BuyDialogFragment_ViewBinding(BuyDialogFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_dialog_buy_cancel, "method 'onBuyCancelClick'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBuyCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dialog_buy_confirm, "method 'onBuyConfirmClick'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBuyConfirmClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes any later unbind fail at once. The listeners are then
        // removed so the buttons keep no reference back to the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}

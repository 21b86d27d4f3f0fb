/*
 * Two-button dialog. Cancel only dismisses it. Confirm hands the request to a listener, which is
 * either set explicitly or taken from the host activity.
 */
package com.elrotro.appstore.pstory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * Tip shown when a chapter that is neither free nor bought is played: cancel, or go and buy the story.
 */
public class BuyDialogFragment extends DialogFragment {

    public interface BuyDialogListener {
        void onBuyRequested();
    }

    private BuyDialogListener listener;
    /**
     * Set in onCreateView and released in onDestroyView, so the view bindings live only as long as
     * the view does.
     */
    private Unbinder unbinder;

    public static BuyDialogFragment newInstance() {
        return new BuyDialogFragment();
    }

    public void setListener(BuyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pstory_dialog_buy, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @OnClick(R.id.btn_dialog_buy_cancel)
    public void onBuyCancelClick() {
        // Dismissing with state loss allowed avoids an exception when the host's state has already
        // been saved.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btn_dialog_buy_confirm)
    public void onBuyConfirmClick() {
        // An explicitly set listener wins; the activity is used only when none was set and it
        // implements the interface.
        BuyDialogListener l = listener;
        if (l == null && getActivity() instanceof BuyDialogListener) {
            l = (BuyDialogListener) getActivity();
        }
        // When a listener exists the dialog stays open and that listener decides what happens
        // next; with none, confirm acts like cancel.
        if (l != null) {
            l.onBuyRequested();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}

/*
 * Shows a two-button dialog with a title and message, built through the static showUpgradeDialog
 * helper. The text travels in the fragment arguments, and the button callbacks are passed through
 * setters. On first creation the text comes from the arguments, and after recreation it comes from
 * the saved state that onSaveInstanceState copies out of the views. Either button dismisses the
 * dialog and then calls its own listener. onStart sets the window width from the display's shorter
 * side.
 */
package com.elrotro.appstore.mhr.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrotro.appstore.mhr.R;

public class UpgradeDialogFragment extends DialogFragment {

    /**
     * Listeners live only in these fields and are never put in a Bundle, so only the instance
     * built by showUpgradeDialog has them.
     */
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;

    public static void showUpgradeDialog(FragmentManager fragmentManager,
                                          String title, String message,
                                          DialogInterface.OnClickListener cancelListener,
                                          DialogInterface.OnClickListener okListener) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);

        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        fragment.setArguments(bundle);
        // Either listener may be null, and then its button only dismisses the dialog.
        fragment.setCancelListener(cancelListener);
        fragment.setOkListener(okListener);
        // The class's simple name is used as the fragment tag for every instance.
        fragment.show(fragmentManager, UpgradeDialogFragment.class.getSimpleName());
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the callers' listeners are not kept when the dialog is made anew: it closes, not to show buttons that do nothing
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_custom, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the text back from the views set in onViewCreated, so this needs the view to have
        // been created first.
        outState.putString("title", titleView.getText().toString());
        outState.putString("message", messageView.getText().toString());

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        titleView= (AppCompatTextView) view.findViewById(R.id.DialogTitle);
        messageView = (AppCompatTextView) view.findViewById(R.id.DialogText);
        // A null bundle means first creation, so the text comes from the arguments; otherwise it
        // is the text saved in onSaveInstanceState.
        if (bundle==null){
            titleView.setText(getArguments().getString("title"));
            messageView.setText(getArguments().getString("message"));
        }else {
            titleView.setText(bundle.getString("title"));
            messageView.setText(bundle.getString("message"));
        }
        view.findViewById(R.id.CancelButton).setOnClickListener(v -> onCancelClick(v));
        view.findViewById(R.id.OkButton).setOnClickListener(v -> onOkClick(v));
    }

    private void onCancelClick(View v) {
        dismiss();
        if (cancelListener != null) {
            // The button's view id is passed as the which argument, so one listener shared by both
            // buttons can tell them apart.
            cancelListener.onClick(getDialog(), R.id.CancelButton);
        }
    }

    private void onOkClick(View v) {
        dismiss();
        if (okListener!= null) {
            okListener.onClick(getDialog(), R.id.OkButton);
        }
    }

    @Override
    public int getTheme() {
        return R.style.UpgradeDialogStyle;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Touching outside closes the dialog without calling either listener, since the listeners
        // are called only from the click handlers.
        dialog.setCanceledOnTouchOutside(true);
        WindowManager wm = dialog.getWindow().getWindowManager();
        Rect rect = new Rect();
        wm.getDefaultDisplay().getRectSize(rect);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog width is a fraction of the shorter screen side, chosen by screen size class
        String type = getResources().getString(R.string.screen_type);
        double widthRatio = 0.8;
        // TextUtils.equals also accepts a null string, which then leaves the default ratio in
        // place.
        if (TextUtils.equals(type, "large")) {
            widthRatio = .7;
        } else if (TextUtils.equals(type, "xlarge")) {
            widthRatio = 0.6;
        }
        // For example, a 1080 by 1920 display with the default ratio gives min(1080, 1920) times
        // 0.8, which is 864 pixels, and an xlarge screen gives 648 pixels.
        params.width = (int) (Math.min(rect.width(), rect.height()) * widthRatio);
        dialog.getWindow().setAttributes(params);
    }
}

/*
 * Shows a web page in a dialog sized from the screen. newInstance packs the URL and a show flag
 * into arguments and shows the dialog. onViewCreated moves them into a child WebViewFragment
 * placed in the dialog's web view container. onStart allows dismissal by touching outside and sets
 * a fixed width and height each time the dialog starts.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.WebViewFragment;

public class WebDialogFragment extends DialogFragment {

    /**
     * The key under which the show flag is passed on to the child WebViewFragment.
     */
    public static final String KEY_IS_SHOW = "IS_SHOW";

    /**
     * Creates and shows the dialog at once and returns nothing, so callers cannot keep a
     * reference; the tag is the class's simple name.
     */
    public static void newInstance(FragmentManager supportFragmentManager, String urlH5Dialog, boolean isBinDebugger) {
        Bundle args = new Bundle();
        args.putString("urlH5", urlH5Dialog);
        args.putBoolean("isShow", isBinDebugger);
        WebDialogFragment webDialogFragment = new WebDialogFragment();
        webDialogFragment.setArguments(args);
        webDialogFragment.show(supportFragmentManager, WebDialogFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_webview, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment is only added when the fragment is attached to an activity and has
        // arguments; the close button is wired in every case.
        if (getActivity() != null && getArguments() != null) {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", getArguments().getString("urlH5"));
            bundle.putBoolean(KEY_IS_SHOW, getArguments().getBoolean("isShow"));
            webViewFragment.setArguments(bundle);

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_webview,
                            webViewFragment, WebViewFragment.class.getSimpleName()).commit();
        }

        view.findViewById(R.id.closeButton_webview).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public int getTheme() {
        // Supplies the dialog style used when the dialog is created.
        return R.style.myLoadingDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Touching outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);

        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Rect rect = new Rect();
        windowManager.getDefaultDisplay().getRectSize(rect);
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        String screenType = getResources().getString(R.string.screen_type);
        // The share of the shorter screen side used for the width: 0.75 for "large", 0.65 for
        // "xlarge" and 0.85 for any other screen_type.
        double sizeRate = TextUtils.equals(screenType, "large") ? 0.75 :
                TextUtils.equals(screenType, "xlarge") ? 0.65 : 0.85;
        // Width uses the shorter side, so the result does not change with orientation. On a
        // 1080×1920 display with a normal screen type the width is 918.
        lp.width = (int) (Math.min(rect.width(), rect.height()) * sizeRate);
        // Height keeps a fixed ratio to the width; a width of 918 gives (int) 1685.97 = 1685.
        lp.height = (int) (lp.width * 1.8365695792880259);
        dialog.getWindow().setAttributes(lp);
    }
}

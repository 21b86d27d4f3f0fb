/*
 * Shows the app-update prompt built from a CheckAppUpdateInfoBean, in optional or forced mode
 * depending on its forceUpdate field. showUpgradeDialog replaces any dialog already shown under
 * the same tag. onViewCreated reads the bean from the arguments or from saved state, and
 * onSaveInstanceState writes it back so a recreated dialog keeps it. In forced mode the close
 * button is hidden, the upgrade button leaves the dialog open, and onStart blocks outside taps and
 * the back key. The upgrade button opens the store page for the app's package, falling back to the
 * bean's fullUrl.
 */
package com.elrotro.appstore.mhr.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.CheckAppUpdateInfoBean;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import java.util.List;

/**
 * app升级弹出框
 */
public class UpgradeDialog extends DialogFragment {
    /**
     * Set in onViewCreated and then read by the button handlers, onStart and onSaveInstanceState.
     */
    private CheckAppUpdateInfoBean updateInfo;

    public static void showUpgradeDialog(FragmentManager manager, CheckAppUpdateInfoBean updateInfo) {
        // Does nothing when either argument is null, so no dialog is shown without data.
        if (manager == null || updateInfo == null) {
            return;
        }
        // Dismisses an earlier upgrade dialog found under the same tag before showing the new one
        // with the newer data.
        Fragment fragment = manager.findFragmentByTag(UpgradeDialog.class.getSimpleName());
        if (fragment != null && fragment instanceof UpgradeDialog) {
            ((UpgradeDialog) fragment).dismiss();
        }
        Bundle param = new Bundle();
        param.putParcelable("data", updateInfo);
        UpgradeDialog dialog = new UpgradeDialog();
        dialog.setArguments(param);
        dialog.show(manager, UpgradeDialog.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upgrade, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation the bean comes from the key that onSaveInstanceState wrote; on first
        // creation it comes from the "data" argument set by showUpgradeDialog.
        updateInfo = savedInstanceState == null ?
                getArguments().getParcelable("data") :
                savedInstanceState.getParcelable("CheckAppUpdateInfoBean");

        // forceUpdate 为 1 表示强制升级
        if (1 == updateInfo.forceUpdate) {
            view.findViewById(R.id.CloseButton).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.CloseButton).setOnClickListener(this::onCancelClicked);
        }
        ((AppCompatTextView) view.findViewById(R.id.TextMessage)).setText(updateInfo.content);

        view.findViewById(R.id.UpgradeButton).setOnClickListener(this::onUpgradeClicked);

    }

    private void onCancelClicked(View btn) {
        this.dismiss();
        // Records the declined update's appVersion under SP_KEY_CANCEL_UPDATE_VERSION in
        // SecurePrefs.
        SecurePrefs.putInt(AppConfig.application, "SP_KEY_CANCEL_UPDATE_VERSION", updateInfo.appVersion);
    }

    private void onUpgradeClicked(View btn) {
        // In forced mode the dialog stays up after the store opens, so returning to the app still
        // shows it.
        if (1 != updateInfo.forceUpdate) {
            this.dismiss();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", getActivity().getPackageName())));

            List<ResolveInfo> appMarkets = getActivity().getPackageManager()
                    .queryIntentActivities(intent, 0);

            if (appMarkets == null || appMarkets.size() == 0) {
                AppHelper.openUri(getActivity(), updateInfo.fullUrl);
            } else {
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            AppHelper.openUri(getActivity(), updateInfo.fullUrl);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CheckAppUpdateInfoBean", updateInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Rect outSize = new Rect();
        windowManager.getDefaultDisplay().getRectSize(outSize);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The default is 90% of the shorter screen side; large and xlarge lower it to 70% and 60%.
        // Example: a 1080×1920 screen gives 972 px unless overridden.
        params.width = (int) (Math.min(outSize.width(), outSize.height()) * 0.9f);

        String screenType = getResources().getString(R.string.screen_type);
        if (TextUtils.equals("large", screenType)) {
            params.width = (int) (Math.min(outSize.width(), outSize.height()) * 0.7f);
        } else if (TextUtils.equals("xlarge", screenType)) {
            params.width = (int) (Math.min(outSize.width(), outSize.height()) * 0.6f);
        }


        dialog.getWindow().setAttributes(params);

        // Only forced mode turns off outside-tap and back-key dismissal; the optional dialog keeps
        // the true set above.
        if (updateInfo != null && 1 == updateInfo.forceUpdate) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener((UpgradeDialog::isBackKeyEvent));
        }
    }

    @Override
    public int getTheme() {
        return R.style.UpgradeDialogStyle;
    }

    /**
     * Returns true only for the back key, for both its down and up events, so that key is consumed
     * while other keys are handled normally.
     */
    private static boolean isBackKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_BACK == event.getKeyCode();
    }
}

/*
 * Builds the settings list from reusable rows, each holding a title, a message, a divider and an
 * arrow, and wires row taps to navigation, a web page, logout and cache clearing. Only the cache
 * row stays visible: the about, account and account-cancellation rows and the logout button are
 * hidden after they are set up. The cache size flows from CacheViewModel's LiveData into the cache
 * row's message. clearCache later reads that displayed text to decide whether to ask for
 * confirmation. Logout and cache clearing both go through a dialog that is given the action method
 * as its callback.
 */
package com.elrotro.appstore.mhr.ui.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.dialog.UpgradeDialogFragment;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.viewmodel.CacheViewModel;

public class SettingsFragment extends BaseFragment {

    /**
     * Row views found in onViewCreated; each must contain the SettingTitle and SettingMessage text
     * views that the static setters look up.
     */
    private View cacheView;
    private View aboutUsView;
    private View accountInfoView;
    private View logoutAccountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cacheView = view.findViewById(R.id.SettingsCache);
        aboutUsView = view.findViewById(R.id.SettingAboutUs);
        accountInfoView = view.findViewById(R.id.SettingAccountInfo);
        logoutAccountView = view.findViewById(R.id.LogoutAccount);

        // Hides the divider on the account and cache rows and the arrow on the account row, which
        // only shows the stored phone.
        accountInfoView.findViewById(R.id.Line).setVisibility(View.GONE);
        cacheView.findViewById(R.id.Line).setVisibility(View.GONE);

        accountInfoView.findViewById(R.id.SettingsArrow).setVisibility(View.GONE);
        setSettingTitle(accountInfoView, "账号信息");
        setSettingTitle(aboutUsView, "关于我们");
        setSettingTitle(logoutAccountView, "注销账号");
        // Shows empty text when no phone is stored.
        setSettingMessage(accountInfoView, SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_PHONE"));
        aboutUsView.setOnClickListener(this::openAboutUs);
        logoutAccountView.setOnClickListener(this::openCancellationPage);
        view.findViewById(R.id.LogoutButton).setOnClickListener(this::onLogoutClicked);
        // The rows are fully configured before they are hidden, so showing one again only needs a
        // visibility change.
        view.findViewById(R.id.LogoutButton).setVisibility(View.GONE);
        aboutUsView.setVisibility(View.GONE);
        accountInfoView.setVisibility(View.GONE);
        logoutAccountView.setVisibility(View.GONE);

        // 计算缓存
        getFragmentHelper().get(CacheViewModel.class).getCacheSize().observe(getViewLifecycleOwner(), SettingsFragment.this::showCacheSize);
        // The size is requested after the observer is attached; the result lands in showCacheSize.
        getFragmentHelper().get(CacheViewModel.class).computeCacheSize();
        cacheView.setOnClickListener(this::onCacheClicked);
    }

    private void openAboutUs(View view) {
        // Single-top stops repeated taps from stacking more than one about screen on the back
        // stack.
        NavOptions.Builder builder = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim);
        NavHostFragment.findNavController(this).navigate(R.id.navigation_aboutus, null, builder.build());
    }

    private void openCancellationPage(View view) {
        CoursePlayActivity.startPortraitCoursePlay(getActivity(),
                "http://test.appstore.example:83/myhtml/change_app/component/cancellation2.html");
    }

    private void onLogoutClicked(View view) {
        confirmLogout();
    }

    private void showCacheSize(String totalCacheSize) {
        setSettingMessage(cacheView, totalCacheSize);
        // The host is refreshed after every size update the observer delivers.
        refreshHostActivity();
    }

    private void onCacheClicked(View view) {
        clearCache();
    }

    private void confirmLogout() {
        // The upgrade dialog is reused as a yes/no prompt, with performLogout passed as its click
        // callback.
        UpgradeDialogFragment.showUpgradeDialog(
                getParentFragmentManager(),
                "退出账号",
                "确定要退出当前账号吗？",
                null,
                SettingsFragment::performLogout);
    }

    /**
     * Static because it only uses the application context. It clears the stored uid, token and
     * phone, then sends ACTION_LOGOUT as a local broadcast so receivers inside the app can react.
     */
    private static void performLogout(DialogInterface dialogInterface, int which) {
        SecurePrefs.remove(AppConfig.application, "SP_KEY_UID");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_TOKEN");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_PHONE");
        LocalBroadcastManager.getInstance(AppConfig.application)
                .sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored after returning from the about screen.
        getActivity().setTitle("设置");
    }

    public void clearCache() {
        AppCompatTextView textView = cacheView.findViewById(R.id.SettingMessage);
        // Compares against the displayed text, so it depends on an empty cache being shown exactly
        // as "0 B"; any other text, such as "12.3 MB", leads to the dialog.
        if (textView.getText().toString().equals("0 B")) {
            ToastUtils.showToast("没有需要清除的数据");
        } else {
            // Embeds the displayed size in the prompt, giving 确定要清除12.3 MB的缓存吗？ for the example
            // above.
            String message = String.format("确定要清除%s的缓存吗？", textView.getText().toString());
            UpgradeDialogFragment.showUpgradeDialog(getParentFragmentManager(), "清除缓存", message, null, SettingsFragment.this::onClearCacheConfirmed);
        }
    }

    private void onClearCacheConfirmed(DialogInterface dialog, int which) {
        // The host gets the status message before the view model starts clearing.
        notifyActivity("清除缓存...");
        getFragmentHelper().get(CacheViewModel.class).clearCache();
    }

    /**
     * Both helpers expect the row to contain an AppCompatTextView with the given id; otherwise the
     * cast or the setText call fails.
     */
    private static void setSettingTitle(View settingView, String title) {
        ((AppCompatTextView) settingView.findViewById(R.id.SettingTitle)).setText(title);
    }


    private static void setSettingMessage(View settingView, String message) {
        ((AppCompatTextView) settingView.findViewById(R.id.SettingMessage)).setText(message);
    }
}

/*
 * Forwards loading-indicator requests to the host activity when it is a BaseActivity, and reads
 * login and user-guide flags from shared preferences through the app-wide context.
 */
package com.elrotro.appstore.app;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.elrotro.appstore.pb.util.SharedPrefs;

/**
 * fragment的父类
 */
public class BaseFragment extends Fragment {

    //展示加载提示
    public void showLoading(CharSequence message) {
        // If the fragment is detached or hosted by another activity type, the request is silently
        // dropped.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(message);
        }
    }

    //展示加载loading，有超时功能
    public void showLoading(CharSequence message, int loadingTimeout) {
        // The timeout is handed unchanged to showLoadingWithTimeout, which decides its unit and
        // expiry behaviour.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingWithTimeout(message, loadingTimeout);
        }
    }

    //隐藏加载提示
    public void hideLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    //判断用户是否登录
    protected boolean isUserLogin() {
        // A null or empty stored token counts as logged out; using AppContext.context lets this
        // work while the fragment is detached.
        return !TextUtils.isEmpty(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_TOKEN"));
    }

    //判断用户是否显示引导页
    protected boolean isShowUserGuide() {
        return SharedPrefs.getBoolean(AppContext.context, "SP_KEY_IS_SHOW_USER_GUIDE");
    }
}

/*
 * Fragment base class that forwards loading show and dismiss calls to a hosting BaseActivity,
 * lazily builds one ViewModelProvider scoped to this fragment, and checks for a stored token.
 */
package com.elrotro.appstore.mhr.ui.dialog;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.ui.BaseActivity;
import com.elrotro.appstore.mhr.util.SecurePrefs;

public class BaseFragment extends Fragment {
    private ViewModelProvider fragmentHelper;

    /**
     * Does nothing when the fragment is detached or hosted by an activity that is not a
     * BaseActivity.
     */
    public void notifyActivity(String msg) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(msg);
        }
    }

    /**
     * Built on the first call and reused after that; synchronized so two first calls at the same
     * time share one instance.
     */
    protected synchronized ViewModelProvider getFragmentHelper(){
        if (fragmentHelper == null) {
            fragmentHelper = new ViewModelProvider(this);
        }

        return fragmentHelper;
    }

    public void refreshHostActivity() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    /**
     * True only when the value stored under SP_KEY_TOKEN is non-empty.
     */
    public boolean isLoggedIn() {
        return (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN")));
    }
}

/*
 * Tab fragment that embeds a WebViewFragment loading AppConfig.addHeadMasterTabUrl and shows a
 * login button to signed-out users. A local receiver, registered in onCreate and removed in
 * onDestroy, listens for login-success and logout broadcasts. Both broadcasts lead to
 * updateLoginViews, which toggles the web content and the button using isLoggedIn. Views are
 * looked up in onViewCreated, so updateLoginViews null-checks them in case a broadcast arrives
 * before the view exists.
 */
package com.elrotro.appstore.mhr.ui.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.dialog.WebViewFragment;
import com.elrotro.appstore.mhr.ui.login.LoginActivity;
import com.elrotro.appstore.mhr.util.AppConstants;

public class AddTeacherFragment extends BaseFragment {
    /**
     * 用户视图（登录后可见）
     */
    private FrameLayout contentFrame;

    /**
     * 登录按钮
     */
    private AppCompatButton loginButton;
    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("life", "onCreate");
        IntentFilter intentFilter = new IntentFilter(AppConstants.ACTION_LOGIN_OK);
        intentFilter.addAction(AppConstants.ACTION_LOGOUT);
        // Registered on the application context, so the receiver's lifetime follows onCreate and
        // onDestroy rather than the view.
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_teacher, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentFrame = view.findViewById(R.id.framelayout_add_teacher);
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", AppConfig.addHeadMasterTabUrl);
        webViewFragment.setArguments(bundle);
        // replace puts a single web fragment into the frame instead of adding to whatever it
        // holds. The child fragment manager ties that fragment to this one's lifecycle.
        getChildFragmentManager().beginTransaction().replace(
                R.id.framelayout_add_teacher,
                webViewFragment,
                WebViewFragment.class.getSimpleName()
        ).commit();
        loginButton = view.findViewById(R.id.LoginButton);
        // Only the button is set here. The content frame keeps its layout visibility until a login
        // or logout broadcast runs updateLoginViews.
        loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        loginButton.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        LoginActivity.start(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("life", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("life", "onDestroy");
        // Matches the registration in onCreate. Without it, LocalBroadcastManager would keep
        // holding this fragment's receiver.
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(receiver);
    }

    /**
     * 当身份信息变化时
     */
    private void onSessionChanged() {
        updateLoginViews();
    }

    /**
     * 更新登录有关的视图
     */
    private void updateLoginViews() {
        // The content frame and the login button are always set to opposite states: logged in
        // shows the web content and hides the button, and logged out does the reverse.
        if (contentFrame != null) {
            contentFrame.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        }
        if (loginButton != null) {
            loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions end in updateLoginViews; logout only passes through onSessionChanged
            // first.
            if (TextUtils.equals(intent.getAction(), AppConstants.ACTION_LOGIN_OK)) {
                updateLoginViews();
            } else if (TextUtils.equals(intent.getAction(), AppConstants.ACTION_LOGOUT)) {
                onSessionChanged();
            }
        }
    };
}

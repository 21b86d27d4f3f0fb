/*
 * Shows the experience-lesson list in a pull-to-refresh RecyclerView for logged-in users and a
 * login prompt otherwise. onViewCreated wires the views and observes ExperienceViewModel's
 * LiveData, whose values reach onExperienceLoaded to fill ExperienceAdapter or show an error
 * toast. Pull-to-refresh asks for a fresh network load. A login-success broadcast calls
 * loadExperienceIfAbsent, which also offers the cached copy. The broadcast receiver is registered
 * in onCreate, before any view exists, so its handlers check isViewCreated before touching views.
 */
package com.elrotro.appstore.mhr.ui.am;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ExperienceResponseBean;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.login.LoginActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.mgarden.album.classlist.GardenDataObservable;

/**
 * 体验课列表页
 */
public class ExperienceFragment extends BaseFragment implements Observer<ExperienceResponseBean>, SwipeRefreshLayout.OnRefreshListener {
    private View backgroundView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ExperienceAdapter adapter;
    private AppCompatButton loginButton;
    private AppCompatTextView loginTipsText;
    /**
     * Set only at the end of onViewCreated, once every view field below has been assigned.
     */
    private boolean isViewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expand, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(AppConstants.ACTION_LOGOUT);
        intentFilter.addAction(AppConstants.ACTION_LOGIN_OK);
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(sessionReceiver, intentFilter);
        // Notifies the observers of the GardenDataObservable singleton each time this fragment is
        // created.
        GardenDataObservable.getInstance().notifyObservers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(sessionReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.RecyclerView);
        refreshLayout = view.findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter field is assigned inline here and used later by onExperienceLoaded to
        // replace the items.
        recyclerView.setAdapter(adapter = new ExperienceAdapter(getActivity()));
        // Splits four views into two groups by login state: the list and background show when
        // logged in, and the button and tip text show otherwise.
        refreshLayout.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        backgroundView = view.findViewById(R.id.Background);
        backgroundView.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        loginButton = view.findViewById(R.id.LoginButton);
        loginTipsText = view.findViewById(R.id.LoginTips);
        loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        loginTipsText.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        loginButton.setOnClickListener(this::onLoginClick);
        // onRefresh and showExperienceList fetch this ViewModel class again. Their results reach
        // this screen only if all three calls resolve to the same instance whose LiveData is
        // observed here.
        final ExperienceViewModel viewModel = getFragmentHelper().get(ExperienceViewModel.class);
        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed, and a recreated view subscribes again and receives the latest stored value.
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), this);
        // Logged-out users trigger no request; loading starts later from the login-success
        // broadcast.
        if (isLoggedIn()) {
            viewModel.loadExperienceIfAbsent();
        }
        isViewCreated = true;
    }

    private void onLoginClick(View view) {
        LoginActivity.start(getActivity());
    }

    @Override
    public void onChanged(ExperienceResponseBean responseBean) {
        onExperienceLoaded(responseBean);
    }

    /**
     * 体验课章节拉取完毕
     *
     * @param responseBean 响应体
     */
    public void onExperienceLoaded(ExperienceResponseBean responseBean) {
        // The refresh indicator stops for both outcomes. A result of 1 replaces the items; any
        // other value shows description as a toast and leaves the current items in place.
        refreshLayout.setRefreshing(false);
        if (1 == responseBean.result) {
            adapter.setItems(responseBean.info);
        } else {
            ToastUtils.showToast(responseBean.description);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the indicator, so it is set here only when onRefresh is
        // reached without it.
        if (null != refreshLayout && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        final ExperienceViewModel viewModel = getFragmentHelper().get(ExperienceViewModel.class);

        // Network only, with no cache read, so the refresh result replaces the LiveData value and
        // reaches onExperienceLoaded.
        viewModel.loadExperiences();
    }

    /**
     * 当身份信息变化
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout switches to the login prompt; login success starts loading and shows the
            // list.
            if (intent.getAction().equals(AppConstants.ACTION_LOGOUT)) {
                showLoginPrompt();
            } else if (AppConstants.ACTION_LOGIN_OK.equals(intent.getAction())) {
                showExperienceList();
            }
        }
    };

    /**
     * 显示登录提示
     */
    private void showLoginPrompt() {
        if (isViewCreated) {
            refreshLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginTipsText.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示体验课列表
     */
    private void showExperienceList() {
        final ExperienceViewModel viewModel = getFragmentHelper().get(ExperienceViewModel.class);

        // Loading starts even if the view does not exist yet. The result waits in the LiveData
        // until onViewCreated observes it.
        viewModel.loadExperienceIfAbsent();

        if (isViewCreated) {
            refreshLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            loginTipsText.setVisibility(View.GONE);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }
}

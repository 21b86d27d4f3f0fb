/*
 * Shows one level's course list in a swipe-to-refresh RecyclerView, fed by a CourseListViewModel
 * (from the fragment helper) whose LiveData result this fragment observes. Setup asks for the
 * cached list, and pull-to-refresh or a login broadcast asks for a fresh one. Each response fills
 * the adapter and sets the empty-state text and its tap action. After data arrives, on resume or
 * on a launch-today broadcast, a queued command in AppConstants.CMD_ACTIONS that targets this
 * level is taken off the queue and used to scroll to a class. A learning-record sync sets a flag
 * so the list reloads on a later resume.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ClassResponseBean;
import com.elrotro.appstore.mhr.net.bean.CmdAction;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.ToastUtils;

public class CourseLevelFragment extends BaseFragment implements Observer, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Raw page index from the arguments; requests to the view model always use level + 1, while
     * queued commands are matched against this raw value.
     */
    private int level;
    public CourseLevelAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    public AppCompatTextView emptyTips;
    /**
     * Set by pendingReceiver and cleared in onPause, so only a sync that arrives after the last
     * pause causes a reload in onResume.
     */
    private boolean pendingRefresh;

    /**
     * The position goes into the arguments bundle so it is restored when the fragment manager
     * re-creates the fragment; onViewCreated reads it back.
     */
    public static CourseLevelFragment newInstance(int position) {
        CourseLevelFragment fragment = new CourseLevelFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_level, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.RecyclerView);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof CourseFragment){
            // When nested in CourseFragment, the list takes the recycled view pool returned by the
            // parent's getAdapter, so pages under that parent share item views.
            recyclerView.setRecycledViewPool(((CourseFragment) fragment).getAdapter());
        }
        refreshLayout = view.findViewById(R.id.SwipeRefreshLayout);
        emptyTips = view.findViewById(R.id.EmptyTips);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(this);

        // A missing argument defaults to 1; e.g. position 0 is kept as level 0 and the request
        // below asks the view model for level 1.
        level = getArguments().getInt("position", 1);
        adapter = new CourseLevelAdapter(getActivity(), level);
        recyclerView.setAdapter(adapter);

        CourseListViewModel model = getFragmentHelper().get(CourseListViewModel.class);
        // Tied to the view lifecycle owner, so results stop arriving once this view is destroyed.
        model.getResultLiveData().observe(getViewLifecycleOwner(), this);
        // The spinner shows at once; handleResponse turns it off when any result arrives.
        refreshLayout.setRefreshing(true);
        model.loadCourseWithCache(level + 1);
        emptyTips.setText("没有发现课程哦!");
    }

    private void openHome(View v) {
        AppHelper.openUri(getActivity(), String.format("elrotro://%s.mhr/main/tab/home", getActivity().getPackageName()));
    }

    private void onEmptyRetry(View v) {
        onRefresh();
    }

    @Override
    public void onChanged( Object obj) {
        handleResponse((ClassResponseBean) obj);
    }

    /**
     * Result 1 is success: a payload with levels but no weekList fills the adapter from the
     * levels, and one with a weekList fills it from the whole info object; if neither is set, the
     * old data stays. Failures choose the empty text and its tap action from the description.
     */
    public void handleResponse(final ClassResponseBean bean) {
        SwipeRefreshLayout layout = refreshLayout;
        if (layout != null) {
            layout.setRefreshing(false);
        }
        if (1 == bean.result) {
            if (bean.info.weekList == null && bean.info.levels != null) {
                adapter.setData(bean.info.levels);
            } else if (bean.info.weekList != null) {
                adapter.setData(bean.info);
            }
        } else if (TextUtils.equals(bean.description, "课程未开放") || TextUtils.equals(bean.description, "未开课")) {
            emptyTips.setText("还没有报名课程哦\n点击去【课程】中报名学习吧！");
            emptyTips.setOnClickListener((v) -> openHome(v));
        } else {
            emptyTips.setText("没有发现课程哦！");
            emptyTips.setOnClickListener((v) -> onEmptyRetry(v));
            // Every other failure offers tap-to-retry; the server description appears as a toast,
            // except the empty-list message, which the empty text already covers.
            if (!TextUtils.equals(bean.description, "课程列表为空")) {
                ToastUtils.showToast(bean.description);
            }
        }
        // Depends only on the item count, so a failure leaves a list that already has items
        // visible and the tip hidden.
        emptyTips.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // isNew is true here, so a queued command for this level is dropped even when the list
        // came back empty.
        consumeCommands(true);
    }

    /**
     * Registered from onCreate to onDestroy, so a sync completion is recorded even while the page
     * is paused.
     */
    private BroadcastReceiver pendingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_SYNC_LEARNING_RECORD_OK.equals(intent.getAction())) {
                pendingRefresh = true;
            }
        }
    };
    /**
     * Registered only between onResume and onPause; each launch-today broadcast retries the queued
     * command against the current list.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            consumeCommands(false);
        }
    };

    /**
     * Only the head of the shared CMD_ACTIONS queue is examined, and it is removed only when its
     * level string parses to this fragment's level, so other pages can still take other commands;
     * a non-numeric level makes parseInt throw. With items loaded, the matching class is scrolled
     * into view, and the command is dropped even if the class is not found. When isNew, whatever
     * command is now at the head is checked the same way and dropped without scrolling.
     */
    private void consumeCommands(boolean isNew) {
        if (adapter != null && adapter.getItemCount() != 0) {
            if (AppConstants.CMD_ACTIONS.size() > 0) {
                CmdAction action = AppConstants.CMD_ACTIONS.getFirst();
                if (level == Integer.parseInt(action.level)) {
                    AppConstants.CMD_ACTIONS.removeFirst();
                    int position = adapter.findPosition(action.classId);
                    if (-1 != position) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Stopping any fling first keeps a running scroll from carrying the list
                        // past the jump.
                        recyclerView.stopScroll();
                        // Offset 0 puts the matched row at the top edge; e.g. position 5 becomes
                        // the first visible row.
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        }

        if (isNew && !AppConstants.CMD_ACTIONS.isEmpty()) {
            CmdAction action = AppConstants.CMD_ACTIONS.getFirst();
            if (level == Integer.parseInt(action.level)) {
                AppConstants.CMD_ACTIONS.removeFirst();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so launch-today commands are handled only while
        // this page is resumed.
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(syncReceiver, new IntentFilter(AppConstants.ACTION_LAUNCH_TODAY));
        consumeCommands(false);
        // Runs after commands are consumed against the old list; the reload result consumes again
        // through handleResponse.
        if (pendingRefresh) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(syncReceiver);
        pendingRefresh = false;
    }

    /**
     * Unlike the first load, this calls loadCourses rather than loadCourseWithCache, with the same
     * level + 1 offset; the result comes back through onChanged.
     */
    @Override
    public void onRefresh() {
        SwipeRefreshLayout layout = refreshLayout;
        // The isRefreshing check skips setting the spinner when a swipe has already started it.
        if (layout != null && !layout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        getFragmentHelper().get(CourseListViewModel.class).loadCourses(level + 1);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };


    /**
     * These two receivers live on the application context for the whole fragment instance, not
     * just its view, and onDestroy removes them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refresh on login
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(refreshReceiver, new IntentFilter(AppConstants.ACTION_LOGIN_OK));
        // refresh for complete class
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(pendingReceiver, new IntentFilter(AppConstants.ACTION_SYNC_LEARNING_RECORD_OK));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refresh on login
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(refreshReceiver);
        // refresh for complete class
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(pendingReceiver);
    }
}

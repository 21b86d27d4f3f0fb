/*
 * Shows one level tab of a course list, serving two host activities with different layouts and
 * data sources. In onViewCreated the exact activity class picks the branch. For CourseListActivity
 * it uses a grid, CourseListAdapter and CourseListViewModel. For CourseCommentActivity it uses a
 * linear list, CourseListAdapter2 and CourseCommentViewModel. Either view model's LiveData feeds
 * onChanged, then showCourses, which stops the refresh spinner, fills the adapter and toggles the
 * empty tip. Pull-to-refresh, a local sync broadcast and the retry tip all end in onRefresh, which
 * reloads from the network. The 0-based tab position is sent to the view models as level position
 * + 1.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ClassResponseBean;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.ToastUtils;

/**
 * 课程列表页面 - 各个等级Tab
 */
public class CourseLevelFragment2 extends BaseFragment implements Observer<Object>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * 0-based tab index from the arguments; it is sent to the view models as level position + 1
     * and used unchanged in the course-tab link.
     */
    private int position;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CourseListAdapter courseAdapter;
    private CourseListAdapter2 commentAdapter;
    private AppCompatTextView emptyTipsView;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so a finished learning-record
     * sync reloads the tab only while its view exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_SYNC_LEARNING_RECORD_OK.equals(intent.getAction()))
                onRefresh();
        }
    };

    /**
     * Both view models publish ClassResponseBean, so this cast holds for either host.
     */
    @Override
    public void onChanged(Object data) {
        showCourses((ClassResponseBean) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here pairs with unregistering in onDestroyView; moving either call to
        // another lifecycle method would leave a stale receiver or a double registration.
        LocalBroadcastManager.getInstance(AppConfig.application)
                .registerReceiver(refreshReceiver, new IntentFilter(AppConstants.ACTION_SYNC_LEARNING_RECORD_OK));

        return inflater.inflate(R.layout.fragment_course_level, container, false);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(AppConfig.application)
                .unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        emptyTipsView = root.findViewById(R.id.EmptyTips);
        recyclerView = root.findViewById(R.id.RecyclerView);

        // When nested in CourseListFragment, the recycled view pool comes from the parent, so
        // sibling level tabs can share recycled rows.
        Fragment parent = getParentFragment();
        if (null != parent && parent instanceof CourseListFragment) {
            CourseListFragment courseListFragment = (CourseListFragment) parent;
            recyclerView.setRecycledViewPool(courseListFragment.getAdapter());
        }

        swipeRefreshLayout = root.findViewById(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        Bundle arguments = getArguments();
        // Arguments are expected to be set; "position" falls back to 1 when missing.
        position = arguments.getInt("position", 1);

        // The class is compared exactly, so a subclass of either activity matches neither branch.
        if (getActivity().getClass() == CourseListActivity.class) {
            // The screen_type resource picks the column count: 3 columns for "normal", 4 for any
            // other value.
            GridLayoutManager gridManager = new GridLayoutManager(getActivity(),
                    getResources().getString(R.string.screen_type).equals("normal") ? 3 : 4);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view type 0 rows take the full row width
                    return recyclerView.getAdapter().getItemViewType(position) ==
                            0 ? gridManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridManager);
            recyclerView.setAdapter(courseAdapter = new CourseListAdapter(getActivity(), position));

            CourseListViewModel courseViewModel = getFragmentHelper().get(CourseListViewModel.class);
            courseViewModel.getResultLiveData().observe(getViewLifecycleOwner(), this);

            // The spinner is started before loading; showCourses turns it off on the first
            // delivered result.
            swipeRefreshLayout.setRefreshing(true);
            // Tab position 0 asks for level 1, which CourseListViewModel serves with two chained
            // requests.
            courseViewModel.loadCourseWithCache(position + 1);
            emptyTipsView.setText("没有发现课程哦!");
        } else if (getActivity().getClass() == CourseCommentActivity.class) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(commentAdapter = new CourseListAdapter2(getActivity(), position));
            emptyTipsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.pic_comment_empty, getActivity().getTheme()), null, null);
            emptyTipsView.setText("暂时没有课程可以点评\n点击去【我的课程】阅读学习吧！");

            CourseCommentViewModel viewModel = getFragmentHelper().get(CourseCommentViewModel.class);
            viewModel.getResultLiveData().observe(getViewLifecycleOwner(), this);

            swipeRefreshLayout.setRefreshing(true);
            // Cached comments are shown first, if any, and then a network request follows.
            viewModel.loadCommentsWithCache(position + 1);
        }
    }

    /**
     * Any host other than CourseListActivity reloads comments here, even though onViewCreated only
     * sets up the comment branch for CourseCommentActivity.
     */
    @Override
    public void onRefresh() {
        if (getActivity().getClass() == CourseListActivity.class)
            getFragmentHelper().get(CourseListViewModel.class)
                    .loadCourses(position + 1);
        else
            getFragmentHelper().get(CourseCommentViewModel.class)
                    .loadComments(position + 1);
    }

    public void showCourses(ClassResponseBean classResponseBean) {
        if (null != swipeRefreshLayout)
            swipeRefreshLayout.setRefreshing(false);

        if (getActivity().getClass() == CourseListActivity.class) {
            // On result 1 the week list comes from info.weekList, or from info.levels.weekList
            // when the top-level list is null; if both are null the adapter keeps its old data.
            if (1 == classResponseBean.result) {
                // without a top-level week list, fall back to the one under levels
                if (null == classResponseBean.info.weekList && null != classResponseBean.info.levels) {
                    courseAdapter.setData(classResponseBean.info.levels.weekList);
                } else if (null != classResponseBean.info.weekList) {
                    courseAdapter.setData(classResponseBean.info.weekList);
                }
            } else {
                // These two descriptions mean the user is not enrolled; the tip then links to the
                // home tab instead of retrying.
                if (TextUtils.equals(classResponseBean.description, "课程未开放")
                        || TextUtils.equals(classResponseBean.description, "未开课")) {
                    emptyTipsView.setText("还没有报名课程哦\n点击去【课程】中报名学习吧！");
                    emptyTipsView.setOnClickListener(this::openHomeTab);
                } else {
                    emptyTipsView.setText("没有发现课程哦！");
                    emptyTipsView.setOnClickListener(this::onRetryClick);

                    // An empty course list already shows the tip, so only other failure
                    // descriptions get a toast.
                    if (!TextUtils.equals(classResponseBean.description, "课程列表为空"))
                        ToastUtils.showToast(classResponseBean.description);
                }
            }
            // Visibility follows the adapter count, not the result, so a failure after earlier
            // data leaves the list visible and the tip hidden.
            emptyTipsView.setVisibility(0 == courseAdapter.getItemCount() ? View.VISIBLE : View.GONE);
        } else {
            if (1 == classResponseBean.result) {

                // without a top-level week list, fall back to the one under levels
                if (null == classResponseBean.info.weekList && null != classResponseBean.info.levels) {
                    commentAdapter.setData(classResponseBean.info.levels.weekList);
                } else if (null != classResponseBean.info.weekList) {
                    commentAdapter.setData(classResponseBean.info.weekList);
                }
            } else {
                ToastUtils.showToast(classResponseBean.description);
            }
            // In the comment list, tapping the empty tip always opens the course tab for this
            // position.
            emptyTipsView.setOnClickListener(this::openCourseTab);
            emptyTipsView.setVisibility(0 == commentAdapter.getItemCount() ? View.VISIBLE : View.GONE);
        }
    }

    private void openHomeTab(View view) {
        // The package name is placed into the deep link, so the link targets this app's own main
        // screen.
        AppHelper.openUri(getActivity(), String.format("elrotro://%s.mhr/main/tab/home", getActivity().getPackageName()));
    }

    private void onRetryClick(View view) {
        onRefresh();
    }

    private void openCourseTab(View view) {
        // The 0-based position is passed as is, e.g. position 2 gives ".../main/tab/course/2/0".
        AppHelper.openUri(getActivity(), String.format("elrotro://%s.mhr/main/tab/course/%d/0",
                getActivity().getPackageName(), position));
    }
}

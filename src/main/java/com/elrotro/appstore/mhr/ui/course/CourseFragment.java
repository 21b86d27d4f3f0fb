/*
 * Builds the main course pager and steers it to a level page. Pages 0 and 1 are home and
 * experience; page p from FIRST_LEVEL_PAGE on shows level p - FIRST_LEVEL_PAGE, so 2 leading pages
 * plus 4 levels give 6 pages. The shared AppConstants.CMD_ACTIONS queue is the hand-off: deep
 * links, or onTodayInfo at most once per process, put a (level, class) command there.
 * openCommandLevel reads its level on resume, when the fragment is shown again, and right after
 * today's info arrives. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, opens the login screen on ACTION_OPEN_LOGIN.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ActivitiesInfoBean;
import com.elrotro.appstore.mhr.net.bean.CmdAction;
import com.elrotro.appstore.mhr.net.bean.TodayInfoBean;
import com.elrotro.appstore.mhr.ui.activities.ActivitiesDialogFragment;
import com.elrotro.appstore.mhr.ui.activities.ActivitiesViewModel;
import com.elrotro.appstore.mhr.ui.am.ExperienceFragment;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.home.HomeFragment;
import com.elrotro.appstore.mhr.ui.login.LoginActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;

/**
 * The "my courses" tab: pages home (banner, free course), experience courses, then one
 * {@link CourseLevelFragment} per level (position 0 = the starter lessons, position n = "Lv.n");
 * the level pages share one view pool.
 * It opens the page of a pending deep-link command (level, class), moves to today's course
 * once it is known, shows the server's activity dialog, and opens the login for the pages that ask.
 */
public class CourseFragment extends BaseFragment {
    /** Level pages: the starter lessons and Lv.1 - Lv.3. */
    public static final int LEVEL_COUNT = 4;
    /** Pages before the level pages: home and experience courses. */
    public static final int FIRST_LEVEL_PAGE = 2;

    /**
     * Static, so it outlives recreation of the fragment. Once set, today's info never moves the
     * pager again until the process restarts.
     */
    private static boolean todayShown;

    /**
     * Returned by getAdapter so the lists on the level pages can share recycled item views.
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Null until onViewCreated, so openCommandLevel returns early while it is unset.
     */
    private ViewPager viewPager;

    private final BroadcastReceiver openLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.start(getActivity());
        }
    };

    /**
     * Position 0 is the starter level with its own title, and any other n becomes "Lv.n", e.g. 3
     * gives "Lv.3". CourseListFragment uses the same titles.
     */
    public static CharSequence levelTitle(int position) {
        return position == 0 ? "入门" : "Lv." + position;
    }

    public RecyclerView.RecycledViewPool getAdapter() {
        return viewPool;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application-wide manager, so the receiver lives from onCreate to
        // onDestroy and is not tied to the view's lifecycle.
        LocalBroadcastManager.getInstance(AppConfig.application)
                .registerReceiver(openLoginReceiver, new IntentFilter(AppConstants.ACTION_OPEN_LOGIN));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(openLoginReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.CourseViewPager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages at STARTED, so only the
        // visible page is resumed.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new HomeFragment();
                } else if (position == 1) {
                    return new ExperienceFragment();
                }
                // Positions from 2 up map to levels 0 to 3; for example, position 5 creates the
                // page for level 3.
                return CourseLevelFragment.newInstance(position - FIRST_LEVEL_PAGE);
            }

            @Override
            public int getCount() {
                return FIRST_LEVEL_PAGE + LEVEL_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return "首页";
                } else if (position == 1) {
                    return "体验课";
                }
                return levelTitle(position - FIRST_LEVEL_PAGE);
            }
        });

        TodayCourseViewModel todayModel = getFragmentHelper().get(TodayCourseViewModel.class);
        todayModel.getTodayInfoLiveData().observe(getViewLifecycleOwner(), this::onTodayInfo);
        // The observer is in place before the load, so the cached value reaches onTodayInfo
        // through the LiveData.
        todayModel.loadTodayInfoCached();

        ActivitiesViewModel activitiesModel = getFragmentHelper().get(ActivitiesViewModel.class);
        activitiesModel.getActivitiesLiveData().observe(getViewLifecycleOwner(), this::onActivity);
        // The activities request carries the alias stored in secure prefs.
        activitiesModel.loadActivities(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the queue each time the fragment resumes, so a command queued while another
        // screen was in front still moves the pager.
        openCommandLevel();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            openCommandLevel();
        }
    }

    /** Today's course: once per run, open its level page and scroll to it. */
    private void onTodayInfo(TodayInfoBean today) {
        // Returns early if this was already done this run, if there is no level, or if a command
        // is already queued, so a pending deep link wins over today's course.
        if (todayShown || today == null || TextUtils.isEmpty(today.level) || !AppConstants.CMD_ACTIONS.isEmpty()) {
            return;
        }
        try {
            // Keeps only the digits, so "Lv.2" becomes 2. With no digits the parse throws
            // NumberFormatException, which is caught below and leaves the pager unchanged.
            int level = Integer.parseInt(today.level.replaceAll("[^0-9]", ""));
            // Only levels that have a page count, i.e. 0 to LEVEL_COUNT - 1.
            if (level < 0 || level >= LEVEL_COUNT) {
                return;
            }
            // Set before queuing, so any later LiveData update returns at the first check.
            todayShown = true;
            // Queued in the same (level, class) form a deep link uses, with today's sortNo as the
            // class.
            AppConstants.CMD_ACTIONS.add(new CmdAction(Integer.toString(level), Integer.toString(today.sortNo)));
            openCommandLevel();
            // Tells other listeners that today's course is being opened.
            LocalBroadcastManager.getInstance(AppConfig.application)
                    .sendBroadcast(new Intent(AppConstants.ACTION_LAUNCH_TODAY));
        } catch (NumberFormatException ignored) {
        }
    }

    private void onActivity(ActivitiesInfoBean bean) {
        // isAdded keeps the dialog from going through the child manager of a detached fragment.
        if (bean != null && isAdded()) {
            ActivitiesDialogFragment.showActivities(getChildFragmentManager(), bean);
        }
    }

    private void openCommandLevel() {
        // Nothing to do without a view or without a pending command.
        if (viewPager == null || AppConstants.CMD_ACTIONS.isEmpty()) {
            return;
        }
        // Peeks at the head without removing it, so a valid command stays in the queue after the
        // page switch.
        CmdAction action = AppConstants.CMD_ACTIONS.getFirst();
        try {
            // For example, level "1" gives page 3.
            int page = FIRST_LEVEL_PAGE + Integer.parseInt(action.level);
            // Out-of-range levels and the page already showing are left alone. Smooth scrolling is
            // off, so the jump is immediate.
            if (page >= FIRST_LEVEL_PAGE && page < FIRST_LEVEL_PAGE + LEVEL_COUNT && viewPager.getCurrentItem() != page) {
                viewPager.setCurrentItem(page, false);
            }
        } catch (NumberFormatException e) {
            // Drops a command whose level is not a number, so it is not retried on every resume.
            AppConstants.CMD_ACTIONS.removeFirst();
        }
    }
}

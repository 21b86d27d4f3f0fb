/*
 * Builds a pager of CourseLevelFragment2 pages, one per level, counted and titled like
 * CourseFragment's level pages so both screens agree. The "position" argument from newInstance,
 * set by CourseListActivity, picks the page shown first; values outside 1 to LEVEL_COUNT - 1 leave
 * the first page. getAdapter returns one RecycledViewPool for the pages' lists to share.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;

/**
 * Level pages ({@link CourseLevelFragment2}) of the course list and course comment screens;
 * the pages share one view pool. Argument "position" picks the first page shown.
 */
public class CourseListFragment extends BaseFragment {
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    /**
     * Passed as arguments rather than through a constructor, so the value survives the fragment
     * being recreated.
     */
    public static CourseListFragment newInstance(int position) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public RecyclerView.RecycledViewPool getAdapter() {
        return viewPool;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.CourseViewPager);
        // Only the visible page reaches RESUMED; the other pages stay at STARTED.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                CourseLevelFragment2 fragment = new CourseLevelFragment2();
                Bundle args = new Bundle();
                // Here the pager position is the level itself, with no leading pages as in
                // CourseFragment.
                args.putInt("position", position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return CourseFragment.LEVEL_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return CourseFragment.levelTitle(position);
            }
        });
        // Missing arguments count as position 0.
        int position = getArguments() == null ? 0 : getArguments().getInt("position", 0);
        // Position 0 needs no call because a new pager starts there, and negative or too-large
        // values are ignored.
        if (position > 0 && position < CourseFragment.LEVEL_COUNT) {
            viewPager.setCurrentItem(position, false);
        }
    }
}

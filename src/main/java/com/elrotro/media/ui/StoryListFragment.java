/*
 * Shows a ViewPager of story pages with a linked TabLayout, building the view once and reusing it
 * for later onCreateView calls.
 */
package com.elrotro.media.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elrotro.media.R;
import com.elrotro.media.adapter.StoryPagerAdapter;

public class StoryListFragment extends Fragment {

    TabLayout mTabLayout;
    ViewPager mViewPager;
    View mContentView;

    public StoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.fragment_story_list, container, false);
            mViewPager = mContentView.findViewById(R.id.viewPager);
            mTabLayout = mContentView.findViewById(R.id.tabLayout);
            // The pages are nested fragments, so they belong to this fragment's child manager.
            mViewPager.setAdapter(new StoryPagerAdapter(getChildFragmentManager()));
            // Passing true rebuilds the tabs whenever the adapter's data changes; tab titles come
            // from the adapter.
            mTabLayout.setupWithViewPager(mViewPager, true);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}

/*
 * Feeds a fixed set of 36 pages to a ViewPager through FragmentStatePagerAdapter. Each page is a
 * StoryListItemFragment that receives its 0-based index as an argument. Each page title names a
 * season number and its range of 30 stories.
 */
package com.elrotro.media.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elrotro.media.ui.StoryListItemFragment;

import java.util.HashMap;

public class StoryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keeps one fragment per position for the adapter's lifetime, so repeated getItem calls for a
     * position return the same instance.
     */
    HashMap<Integer, StoryListItemFragment> cacheMap = new HashMap<>();

    public StoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(!cacheMap.containsKey(position)) {
            StoryListItemFragment fragment = new StoryListItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            cacheMap.put(position, fragment);
        }
        return cacheMap.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int roundStoryNum = 30;
        int pos = position + 1;
        // Position 0 gives "第1季(1-30)" and position 2 gives "第3季(61-90)".
        return "第" + pos + "季" + "(" + (1 + roundStoryNum * (pos - 1) ) + "-" + (roundStoryNum * pos) + ")";
    }

    @Override
    public int getCount() {
        // The page count is fixed, so the last title is "第36季(1051-1080)".
        return 36;
    }

}

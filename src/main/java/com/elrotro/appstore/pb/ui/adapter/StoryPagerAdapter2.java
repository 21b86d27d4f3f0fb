/*
 * Supplies a two-page pager: page 0 is the picture-book fragment and page 1 the audio-story
 * fragment, each with a fixed Chinese title.
 */
package com.elrotro.appstore.pb.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elrotro.appstore.pb.ui.AudioStoryFragment;
import com.elrotro.appstore.pb.ui.PictureBookFragment;

public class StoryPagerAdapter2 extends FragmentPagerAdapter {
    public StoryPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 0 yields the audio-story fragment, and getCount limits the pager to
        // indexes 0 and 1.
        return 0 == i ? new PictureBookFragment() : new AudioStoryFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return 0 == position ? "绘本故事" : "悄悄话/晚安故事";
    }
}

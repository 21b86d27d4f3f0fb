/*
 * Feeds a ViewPager with two fixed fragment pages, created once in the constructor, and titles
 * them by position. As a SwipeBackHost it forwards each swipe-back call to every page fragment
 * that also implements SwipeBackHost, so the host screen controls gesture state for both tabs at
 * once.
 */
package com.elrotro.appstore.pb.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.app.SwipeBackHost;
import com.elrotro.appstore.pb.ui.HistoryListFragment;
import com.elrotro.appstore.pb.ui.PictureBookPlayListFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements SwipeBackHost {
    /**
     * Insertion order sets page order, history list first and play list second; getPageTitle
     * relies on it.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);

        fragments.add(new HistoryListFragment());
        fragments.add(new PictureBookPlayListFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setEnableGesture2(boolean enable) {
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof SwipeBackHost) {
                ((SwipeBackHost) fragment).setEnableGesture2(enable);
            }
        }
    }

    @Override
    public void finishAfterSwipe() {
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof SwipeBackHost) {
                ((SwipeBackHost) fragment).finishAfterSwipe();
            }
        }
    }

    @Override
    public void initSwipeBack() {
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof SwipeBackHost) {
                ((SwipeBackHost) fragment).initSwipeBack();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the second title.
        return position == 0 ? "绘本故事" : "悄悄话/故事";
    }
}

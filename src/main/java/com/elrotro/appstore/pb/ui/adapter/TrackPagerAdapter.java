/*
 * Supplies a ViewPager with two fixed pages, both PictureBookPlayListFragment instances told apart
 * by a "type" argument of 1 or 2. Swipe-back calls from the host are forwarded to whichever pages
 * implement SwipeBackHost, and instantiateItem keeps the list pointing at the fragments the
 * FragmentManager actually attached.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.app.SwipeBackHost;
import com.elrotro.appstore.pb.ui.PictureBookPlayListFragment;

import java.util.ArrayList;
import java.util.List;

public class TrackPagerAdapter extends FragmentPagerAdapter implements SwipeBackHost {

    private List<BaseFragment> fragments = new ArrayList<>();

    public TrackPagerAdapter(FragmentManager fm) {
        super(fm);
        // The order of adding fixes which type sits at which position and title in getPageTitle.
        PictureBookPlayListFragment typeOneFragment = new PictureBookPlayListFragment();
        Bundle bd = new Bundle();
        bd.putInt("type", 1);
        typeOneFragment.setArguments(bd);
        fragments.add(typeOneFragment);
        PictureBookPlayListFragment typeTwoFragment = new PictureBookPlayListFragment();
        Bundle bd2 = new Bundle();
        bd2.putInt("type", 2);
        typeTwoFragment.setArguments(bd2);
        fragments.add(typeTwoFragment);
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
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored by the FragmentManager rather than the one
        // built in the constructor; storing it replaces the stale instance so forwarded calls
        // reach the attached page.
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseFragment) {
            fragments.set(position, (BaseFragment) item);
        }
        return item;
    }

    @Override
    public void setEnableGesture2(boolean canSwipeBack) {
        // Fragments not implementing SwipeBackHost are skipped silently.
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof SwipeBackHost) {
                ((SwipeBackHost) fragment).setEnableGesture2(canSwipeBack);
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
        // Position 0 gets the first title; every other position, here only 1, gets the second.
        if (position == 0) {
            return "悄悄话";
        }
        return "故事";
    }
}

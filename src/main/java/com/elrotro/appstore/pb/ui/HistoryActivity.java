/*
 * Activity whose history pager uses a TabPagerAdapter, and whose three swipe-back and gesture
 * overrides pass straight through to that adapter.
 */
package com.elrotro.appstore.pb.ui;

import androidx.viewpager.widget.PagerAdapter;

public class HistoryActivity extends AbstractHistoryActivity {

    com.elrotro.appstore.pb.ui.adapter.TabPagerAdapter pagerAdapter;

    @Override
    public void setEnableGesture2(boolean enable) {
        pagerAdapter.setEnableGesture2(enable);
    }

    @Override
    public void finishAfterSwipe() {
        pagerAdapter.finishAfterSwipe();
    }

    @Override
    public void initSwipeBack() {
        pagerAdapter.initSwipeBack();
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        // Keeps the new adapter in the field, because the gesture overrides dereference it and so
        // need this method to have run first.
        return pagerAdapter = new com.elrotro.appstore.pb.ui.adapter.TabPagerAdapter(getSupportFragmentManager());
    }
}

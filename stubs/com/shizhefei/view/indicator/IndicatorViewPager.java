// Stand-in for the shizhefei ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves:
// joins an Indicator and a ViewPager through an adapter that gives a tab view and a page view per position.
package com.shizhefei.view.indicator;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class IndicatorViewPager {
    protected final Indicator indicatorView;
    protected final ViewPager viewPager;
    protected IndicatorViewPagerAdapter adapter;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (adapter != null && indicatorView != null && adapter.getCount() > 0) {
                    indicatorView.setCurrentItem(adapter.toRealPosition(position));
                }
            }
        });
    }

    public void setAdapter(IndicatorViewPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        viewPager.setAdapter(adapter.pagerAdapter);
        refreshTabs();
    }

    public IndicatorViewPagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item, boolean smooth) {
        viewPager.setCurrentItem(item, smooth);
    }

    public int getCurrentItem() {
        return adapter == null ? 0 : adapter.toRealPosition(viewPager.getCurrentItem());
    }

    void refreshTabs() {
        if (indicatorView == null || adapter == null) {
            return;
        }
        int count = adapter.getCount();
        View[] tabs = new View[count];
        for (int i = 0; i < count; i++) {
            tabs[i] = adapter.getViewForTab(i, null, (ViewGroup) indicatorView);
        }
        indicatorView.setTabViews(tabs);
        if (count > 0) {
            indicatorView.setCurrentItem(adapter.toRealPosition(viewPager.getCurrentItem()));
        }
    }

    /** Gives the tab view and the page view of each position. */
    public static abstract class IndicatorViewPagerAdapter {
        private IndicatorViewPager owner;
        boolean loop;

        final PagerAdapter pagerAdapter = new PagerAdapter() {
            private final List<View> recycled = new ArrayList<>();

            @Override
            public int getCount() {
                int count = IndicatorViewPagerAdapter.this.getCount();
                return loop && count > 1 ? Integer.MAX_VALUE : count;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
                View view = getViewForPage(toRealPosition(position), convertView, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                recycled.add((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };

        void attach(IndicatorViewPager owner) {
            this.owner = owner;
        }

        int toRealPosition(int position) {
            int count = getCount();
            return count == 0 ? 0 : position % count;
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
            if (owner != null) {
                owner.refreshTabs();
            }
        }
    }
}

// Stand-in for the shizhefei ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves:
// the tab strip that an IndicatorViewPager fills with one tab view per page.
package com.shizhefei.view.indicator;

import android.view.View;

public interface Indicator {
    /** Replaces the tab views. */
    void setTabViews(View[] tabs);

    /** Marks the tab of the current page. */
    void setCurrentItem(int position);
}

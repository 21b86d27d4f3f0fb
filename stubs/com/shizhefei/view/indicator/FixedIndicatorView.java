// Stand-in for the shizhefei ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves:
// a row of equal-width tab views; the current one is selected.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    public FixedIndicatorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setTabViews(View[] tabs) {
        removeAllViews();
        // Tabs get no click listener here, so tapping a tab does not turn the pager, unlike the
        // library, where selecting a tab shows its page.
        for (View tab : tabs) {
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            ViewGroup.LayoutParams given = tab.getLayoutParams();
            LayoutParams lp = given != null && given.width > 0
                    ? new LayoutParams(given.width, given.height > 0 ? given.height : ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = lp.rightMargin = (int) (4 * getResources().getDisplayMetrics().density);
            addView(tab, lp);
        }
    }

    @Override
    public void setCurrentItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}

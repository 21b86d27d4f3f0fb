// Stand-in for the shizhefei ViewPagerIndicator library (com.shizhefei.view.indicator), which no registry serves:
// an IndicatorViewPager whose pages turn by themselves every autoPlayTime milliseconds.
package com.shizhefei.view.indicator;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the library's BannerComponent, which holds the turning while a finger is on the pager,
 * this stub keeps turning pages during a touch.
 */
public class BannerComponent extends IndicatorViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long autoPlayTime = 3000;
    private boolean playing;
    private final boolean wrapPager;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (playing && adapter != null && adapter.getCount() > 1) {
                int item = viewPager.getCurrentItem() + 1;
                if (!wrapPager && item >= adapter.getCount()) {
                    item = 0;
                }
                viewPager.setCurrentItem(item, true);
                handler.postDelayed(this, autoPlayTime);
            }
        }
    };

    public BannerComponent(Indicator indicator, ViewPager viewPager, boolean wrapPager) {
        super(indicator, viewPager);
        this.wrapPager = wrapPager;
    }

    @Override
    public void setAdapter(IndicatorViewPagerAdapter adapter) {
        adapter.loop = wrapPager;
        super.setAdapter(adapter);
    }

    public void setAutoPlayTime(long millis) {
        this.autoPlayTime = millis;
    }

    public void startAutoPlay() {
        playing = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, autoPlayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(next);
    }
}

/*
 * Builds the playback screen: a toolbar with back navigation and a share menu sits above a
 * scrollable tab strip that is bound to a ViewPager of StoryPagerAdapter2 pages. onCreate wires
 * these views in order and registers the activity itself as the navigation click listener and as
 * the page-change listener. When MTPlayerManager reports that playback is in progress, the second
 * page opens directly. Page selections feed playClickSound, and the share item hands a webpage
 * ShareParams to showShareDialog.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.Platform;

import com.google.android.material.tabs.TabLayout;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.ui.adapter.StoryPagerAdapter2;
import com.elrotro.media.player.MTPlayerManager;

/**
 * 播放页面
 */

public class PlayActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    TabLayout tabLayout;

    ViewPager viewPager;
    /**
     * Holds the adapter set on viewPager in onCreate.
     */
    StoryPagerAdapter2 pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Unselected and selected tab text colors; the indicator below reuses the selected color.
        tabLayout.setTabTextColors(0xFF949494, 0xFFFF7656);
        tabLayout.setSelectedTabIndicatorColor(0xFFFF7656);
        viewPager.setAdapter(pagerAdapter = new StoryPagerAdapter2(getSupportFragmentManager()));
        // Must follow setAdapter, because the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);

        toolbar.inflateMenu(R.menu.play_list);

        // Registered before the jump below, so that jump is also reported to onPageSelected.
        viewPager.addOnPageChangeListener(this);

        // 正在播放时直接切到播放页
        if (MTPlayerManager.getInstance(AppContext.context).isPlaying()) {
            // Index 1 is the second tab, and false skips the scroll animation.
            viewPager.setCurrentItem(1, false);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.share) {
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle("com.elrotro.appstore.pb");
                    sp.setText("com.elrotro.appstore.pb");
                    sp.setImageUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec" +
                            "=1531806881730&di=eec1f6beff9a71110ce17b58bc7db7ed&imgtype=0&src=http%3A%2F%2Fforum" +
                            ".xitek.com%2F201110%2F16883%2F1688347%2F1688347_1317554234.jpg");
                    sp.setUrl("http://www.storyapp.example");
                    showShareDialog(sp);
                    return true;
                }
                // Every menu click is reported as handled, including items other than share.
                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        // The navigation icon is the only view given this listener, so any click here means going
        // back.
        onBackPressed();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Passes true only when the first page becomes selected; selecting page 1 passes false.
        playClickSound(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

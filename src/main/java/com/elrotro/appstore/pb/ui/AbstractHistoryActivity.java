/*
 * Hosts a tabbed history screen: a toolbar with a back arrow, a scrollable TabLayout bound to a
 * ViewPager whose adapter each subclass supplies, a ViewAnimator that switches between two bottom
 * panels, and a floating play button that opens MusicPlayActivity. onCreate wires these views in
 * order, then handleIntent maps a data URI path to a tab; onNewIntent runs the same mapping again.
 * Tapping a toolbar menu item swaps between two menus, and each swap also flips the animator panel
 * and the gesture flag, so the three stay in step.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.SwipeBackHost;
import com.elrotro.appstore.pb.view.SuspendedPlayButton;

public abstract class AbstractHistoryActivity extends BaseActivity implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, SwipeBackHost {

    /**
     * Protected so subclasses can reach the pager; its tag holds the index of the selected page,
     * starting at 0.
     */
    protected ViewPager viewPager;

    private TabLayout tabLayout;
    private ViewAnimator viewAnimator;
    private SuspendedPlayButton playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(0xff949494, 0xffff7656);
        tabLayout.setSelectedTabIndicatorColor(0xffff7656);
        // The adapter is set before setupWithViewPager so the tabs are built from its pages.
        viewPager.setAdapter(createPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);

        toolbar.inflateMenu(R.menu.history_list_manager);
        toolbar.setOnMenuItemClickListener(this);

        viewAnimator = findViewById(R.id.ViewAnimator);
        viewAnimator.setInAnimation(getApplicationContext(), android.R.anim.slide_in_left);
        viewAnimator.setOutAnimation(getApplicationContext(), android.R.anim.slide_out_right);

        findViewById(R.id.selectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAfterSwipe();
            }
        });
        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSwipeBack();
            }
        });

        // Only the download subclass gets a different title; every other subclass keeps the
        // layout's title text.
        if (this instanceof DownloadActivity) {
            AppCompatTextView title = findViewById(R.id.title);
            title.setText("我的下载");
        }

        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayActivity.launch(AbstractHistoryActivity.this);
            }
        });

        // Seeds the tag because onPageSelected is not fired for the page shown at start.
        viewPager.setTag(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setTag(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs last, after the adapter is attached, so setCurrentItem has pages to select.
        handleIntent(getIntent());
    }

    /**
     * Each of the first two pages has two paths mapped to it. For example, /download/8 gives index
     * 3, which selects page 1, and /history/pb gives index 0, which selects page 0. Any other path
     * leaves index at -1 and the page unchanged, and an intent without data does nothing.
     */
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            int index = -1;
            switch (uri.getPath()) {
                case "/download/7":
                    index = 1;
                    break;
                case "/download/8":
                    index = 3;
                    break;
                case "/history/audio":
                    index = 2;
                    break;
                case "/history/pb":
                    index = 0;
                    break;
            }
            if (index == 0 || index == 1) {
                viewPager.setCurrentItem(0);
            } else if (index == 2 || index == 3) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Removes the tapped item, then inflates the other menu. Tapping managerMenu swaps in the
        // ok menu, and any other item swaps back. showNext and showPrevious keep the panel in step
        // with the menu, and returning true marks the click as handled.
        toolbar.getMenu().removeItem(item.getItemId());
        toolbar.inflateMenu(item.getItemId() == R.id.managerMenu ? R.menu.history_list_ok : R.menu.history_list_manager);

        if (item.getItemId() == R.id.managerMenu) {
            viewAnimator.showNext();
            setEnableGesture2(true);
        } else {
            viewAnimator.showPrevious();
            setEnableGesture2(false);
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Called once from onCreate before the tabs are linked. handleIntent only selects pages 0 and
     * 1, so those are the pages its paths lead to.
     */
    public abstract PagerAdapter createPagerAdapter();
}

/*
 * Hosts a three-page main screen: a ViewPager holding a HomeFragment, an H5WebViewFragment given a
 * shop URL with common parameters, and a MeFragment. The pager and the bottom navigation bar stay
 * in sync: each page change selects a nav item, and each nav tap moves the pager. The launch
 * intent and any later onNewIntent can choose the starting page through a "page" query parameter.
 * A local logout broadcast starts the LoginOut activity action, and an intent carrying that action
 * finishes this activity. While resumed, a delayed runnable either shows a popup saved during a
 * pause or asks PopupWindowLoader for one; the loader answers through onPopupLoaded.
 */
package com.elrotro.appstore.pb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.PopupWindowBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewFragment;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.PopupWindowLoader;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.PopupDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, PopupWindowLoader.PopupListener
{
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    private HomePagerAdapter pagerAdapter;
    private HomeFragment homeFragment;
    private long lastNavigationTime;

    /**
     * Turns the local "com.elrotro.appstore.LoginOut" broadcast into a package-restricted activity
     * intent with the action string that onCreate and onNewIntent check before finishing.
     */
    final BroadcastReceiver logoutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Intent loginIntent = new Intent("android.intent.action.LoginOut");
            loginIntent.setPackage(getPackageName());
            loginIntent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(loginIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setNavigationBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and
        // both exist from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 2 keeps all three pages alive, so switching tabs does not rebuild the web or
        // profile fragment.
        viewPager.setOffscreenPageLimit(2);
        bottomNavigation = findViewById(R.id.BottomNavigationView);
        disableShiftMode(bottomNavigation);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        // Insertion order fixes the indices 0, 1 and 2 that onNavigationItemSelected and
        // onPageSelected map to nav item ids.
        List<BaseFragment> fragments = new ArrayList<>(3);
        homeFragment = new HomeFragment();
        fragments.add(homeFragment);
        H5WebViewFragment h5WebViewFragment = new H5WebViewFragment();
        fragments.add(h5WebViewFragment);
        Bundle args = new Bundle();
        args.putString("url", AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/myhtml/shopMall/index.html"));
        h5WebViewFragment.setArguments(args);
        fragments.add(new MeFragment());
        pagerAdapter.setFragments(fragments);
        // Attach the adapter and the navigation listener shortly after startup
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                viewPager.setAdapter(pagerAdapter);
                // Page selection runs after setAdapter, because a ViewPager without an adapter has
                // no item to move to.
                selectPageFromIntent(getIntent());
                bottomNavigation.setOnNavigationItemSelectedListener(MainActivity.this);
            }
        }, 50);
        Intent intent = getIntent();

        // Registered here and unregistered in onDestroy; the popup listener on the next line is
        // paired the same way.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logoutReceiver, new IntentFilter("com.elrotro.appstore.LoginOut"));
        PopupWindowLoader.getInstance(AppContext.instance).addListener(this);
        // An activity started directly with the LoginOut action closes as soon as setup ends.
        if ("android.intent.action.LoginOut".equalsIgnoreCase(intent.getAction())) {
            backPressed = true;
            finish();
        }
    }

    /**
     * Clears the private mShiftingMode flag by reflection, then re-applies each item's checked
     * state so the items redraw with the new mode. Any exception, such as the field being absent,
     * is swallowed and the default behaviour stays.
     */
    public static void disableShiftMode(BottomNavigationView navigation)
    {
        try {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
            Field shiftingMode = BottomNavigationMenuView.class.getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The "0" and "1" values are swapped: page=0 opens index 1 (the web fragment), page=1 opens
     * index 0 (home), and page=2 opens index 2. Any other value, a missing parameter or no data
     * URI leaves the current page.
     */
    private void selectPageFromIntent(Intent intent)
    {
        Uri uri = intent.getData();
        if (uri != null) {
            String page = uri.getQueryParameter("page");
            if (page == null) {
                return;
            }
            switch (page) {
                case "0":
                    viewPager.setCurrentItem(1);
                    break;
                case "1":
                    viewPager.setCurrentItem(0);
                    break;
                case "2":
                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Tapping home while already on page 0 scrolls the home list to the top; the
        // setCurrentItem(0) below then changes nothing.
        if (item.getItemId() == R.id.home && viewPager.getCurrentItem() == 0) {
            homeFragment.scrollToTop();
        }
        // The exit item finishes the activity without moving the pager.
        if (item.getItemId() == R.id.exit) {
            super.finish();
        } else {
            // Any id other than home or mly falls through to index 2.
            int index = item.getItemId() == R.id.home ? 0 : (item.getItemId() == R.id.mly ? 1 : 2);
            viewPager.setCurrentItem(index);

            long now = System.currentTimeMillis();
            if (now - lastNavigationTime > 300) {
                lastNavigationTime = System.currentTimeMillis();
            }
        }
        return true;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }


    @Override
    public void onPageSelected(int position)
    {
        // This is the pager-to-nav half of the sync, using the same index-to-id mapping as
        // onNavigationItemSelected.
        bottomNavigation.setSelectedItemId(position == 0? R.id.home: 1 == position? R.id.mly: R.id.my);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The resumed flag tells onPopupLoaded whether to show a popup at once or keep it in
        // pendingPopup.
        resumed = true;
        // Removing the callback first keeps repeated resumes from stacking runnables, so the popup
        // step runs 3000 ms after the latest resume; onPause cancels it.
        mainHandler.removeCallbacks(popupRunnable);
        mainHandler.postDelayed(popupRunnable, 3000);
        SharedPrefs.putBoolean(getApplicationContext(), "SP_KEY_IS_SHOW_USER_GUIDE", true);
    }

    @Override
    protected void onPause()
    {
        mainHandler.removeCallbacks(popupRunnable);
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PopupWindowLoader.getInstance(AppContext.instance).removeListener(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
        try {
            // A failure while clearing Fresco's memory caches is ignored so teardown goes on.
            Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
        }
    }

    /**
     * getItem returns the prebuilt instances from setFragments instead of creating new fragments.
     * getCount reports 0 while no list has been set.
     */
    static class HomePagerAdapter extends FragmentPagerAdapter
    {
        private List<BaseFragment> fragments;

        public void setFragments(List<BaseFragment> fragments)
        {
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        public HomePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return null == fragments ? 0 : fragments.size();
        }
    }

    private PopupWindowBean pendingPopup;

    /**
     * On each delayed run, a popup that arrived while paused is shown and cleared. Otherwise a new
     * load is requested, and its result comes back through onPopupLoaded.
     */
    Runnable popupRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (pendingPopup != null) {
                openPopup(pendingPopup);
                pendingPopup = null;
            } else {
                PopupWindowLoader.getInstance(MainActivity.this).loadPopup();
            }
        }
    };
    private boolean resumed;

    @Override
    public void onPopupLoaded(PopupWindowBean popup)
    {
        if (resumed) {
            openPopup(popup);
        } else {
            pendingPopup = popup;
        }
    }

    void openPopup(PopupWindowBean popup)
    {
        if (0 == popup.getOpenMode() || 4 == popup.getOpenMode() || 1 == popup.getOpenMode()) {
            new PopupDialog(this).showPopup(popup);
        } else {
            if (popup != null) {
                if (!TextUtils.isEmpty(popup.getUrl())) {
                    if (popup.getUrl().startsWith("elrotro://")) {
                        AppInfoUtils.openUri(this, popup.getUrl());
                    } else {
                        if (2 == popup.getOpenMode()) {
                            H5WebViewActivity.launchLandscape(this, popup.getUrl());
                        } else if (3 == popup.getOpenMode()) {
                            H5WebViewActivity.launch(this, popup.getUrl());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity re-applies deep-link page selection
        // before the logout check.
        selectPageFromIntent(intent);
        if ("android.intent.action.LoginOut".equalsIgnoreCase(intent.getAction())) {
            backPressed = true;
            finish();
        }
    }
}

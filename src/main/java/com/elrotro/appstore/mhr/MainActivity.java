/*
 * Hosts the app's main screen: a bottom navigation bar with three fragment tabs, driven by a
 * navigation graph built in code on top of FixFragmentNavigator. onCreate wires the toolbar,
 * registers the navigator, sets the graph, routes tab selections to the NavController and then
 * handles any launch link. Links with the elrotro scheme, on first creation or through
 * onNewIntent, switch tabs by calling setSelectedItemId; one link kind also queues a CmdAction in
 * the shared AppConstants.CMD_ACTIONS list. The activity also observes update-check results to
 * show an upgrade dialog and requires a second back press while a login token is stored.
 */
package com.elrotro.appstore.mhr;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavOptions;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elrotro.appstore.mhr.net.bean.CheckAppUpdateResponseBean;
import com.elrotro.appstore.mhr.net.bean.CmdAction;
import com.elrotro.appstore.mhr.ui.BaseActivity;
import com.elrotro.appstore.mhr.ui.add.AddTeacherFragment;
import com.elrotro.appstore.mhr.ui.course.CourseFragment;
import com.elrotro.appstore.mhr.ui.dialog.UpgradeDialog;
import com.elrotro.appstore.mhr.ui.profile.UsFragment;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainActivity extends BaseActivity implements Observer<CheckAppUpdateResponseBean> {

    private BottomNavigationView bottomNav;
    private Toolbar toolbar;


    /**
     * Uses a plain explicit intent with no extra flags, unlike MhrUtils.openMainPage, so a
     * non-Activity context would need FLAG_ACTIVITY_NEW_TASK added.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_main_mhr);

        toolbar = findViewById(R.id.ToolBar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.CustomActionBarTextAppearance);
        getSupportActionBar().setBackgroundDrawable((Drawable) null);


        bottomNav = findViewById(R.id.nav_view);
        // A null tint list makes the bar draw each icon in its own colours instead of tinting it
        // by checked state.
        bottomNav.setItemIconTintList(null);


        Fragment navHost = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        final NavController navController = NavHostFragment.findNavController(navHost);

        // The navigator must be added to the controller's provider before setGraph, because every
        // destination in the graph is created by it and the controller looks navigators up in that
        // provider when navigating.
        FixFragmentNavigator fragmentNavigator = new FixFragmentNavigator(this, navHost.getChildFragmentManager(), navHost.getId());
        NavigatorProvider provider = navController.getNavigatorProvider();
        provider.addNavigator(fragmentNavigator);
        NavGraph navGraph = buildNavGraph(provider, fragmentNavigator);
        navController.setGraph(navGraph);

        // Always returns true, so the tapped item is shown as selected; reselecting the current
        // tab still navigates again.
        bottomNav.setOnNavigationItemSelectedListener(item -> navigateToItem(navController, item));
        // Only on a fresh start: after recreation the restored state already holds the chosen tab,
        // and running the link again would queue a duplicate CmdAction.
        if (savedInstanceState == null) handleDeepLink(getIntent().getData());
    }

    private static boolean navigateToItem(NavController navController, MenuItem item) {
        navController.navigate(item.getItemId());
        return true;
    }


    private NavGraph buildNavGraph(NavigatorProvider provider, FixFragmentNavigator fixFragmentNavigator) {
        NavGraph navGraph = new NavGraph(new NavGraphNavigator(provider));

        FragmentNavigator.Destination courseDest = fixFragmentNavigator.createDestination();
        courseDest.setId(R.id.navigation_course);
        courseDest.setClassName(CourseFragment.class.getCanonicalName());
        courseDest.setLabel("我的课程");
        navGraph.addDestination(courseDest);

        FragmentNavigator.Destination addTeacherDest = fixFragmentNavigator.createDestination();
        addTeacherDest.setId(R.id.navigation_add_teacher);
        addTeacherDest.setClassName(AddTeacherFragment.class.getCanonicalName());
        addTeacherDest.setLabel("添加老师");
        navGraph.addDestination(addTeacherDest);

        FragmentNavigator.Destination meDest = fixFragmentNavigator.createDestination();
        meDest.setId(R.id.navigation_us);
        meDest.setClassName(UsFragment.class.getCanonicalName());
        meDest.setLabel("我的");
        navGraph.addDestination(meDest);

        navGraph.addDestination(addTeacherDest);
        navGraph.addDestination(meDest);

        // The start destination decides which fragment shows first and is what findLeafDestination
        // resolves to.
        navGraph.setStartDestination(R.id.navigation_course);

        return navGraph;
    }

    // 检查更新
    @Override
    public void onChanged(CheckAppUpdateResponseBean checkAppUpdateResponseBean) {
        handleUpdateCheck(checkAppUpdateResponseBean);
    }

    /**
     * While true, a back press only warns and disarms; while false, within the three-second
     * window, the next press finishes the activity.
     */
    private boolean backPressArmed = true;

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels any pending re-arm and re-arms at once, so after returning to the screen two
        // presses are needed again.
        backPressHandler.removeCallbacks(resetBackPress);
        backPressArmed = true;

    }

    private Runnable resetBackPress = () -> {
        backPressArmed = true;
    };
    private Handler backPressHandler = new Handler(Looper.getMainLooper());

    public void handleUpdateCheck(CheckAppUpdateResponseBean responseBean) {
        // Acts only when result equals 1 and info is present with needUpdate set.
        if (1 == responseBean.result) {
            if (null != responseBean.info && responseBean.info.needUpdate) {
                // 用户是否取消了版本更新
                int cancelUpdateVersion = SecurePrefs.getInt(
                        AppConfig.application, "SP_KEY_CANCEL_UPDATE_VERSION", -1);

                // The stored value defaults to -1 when no version was ever declined. Example:
                // declined 12, offered 12, no dialog; offered 13, dialog shown.
                if (cancelUpdateVersion != responseBean.info.appVersion) {
                    UpgradeDialog.showUpgradeDialog(
                            getSupportFragmentManager(), responseBean.info);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The confirm step applies only while a non-empty token is stored; otherwise one press
        // finishes. Trace: first press disarms, posts the re-arm for 3000 ms and toasts; a second
        // press before then finishes; after 3000 ms the flag is true again.
        if (backPressArmed && !TextUtils.isEmpty(
                SecurePrefs.getStringOrEmpty(getApplicationContext(), "SP_KEY_TOKEN"))) {
            backPressArmed = false;
            backPressHandler.removeCallbacks(resetBackPress);
            backPressHandler.postDelayed(resetBackPress, 3000);
            ToastUtils.showToast("再按一次！");
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only fragments of the activity's own manager are visited, not their child fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is not updated here, so only this call sees the new link.
        handleDeepLink(intent.getData());
    }

    private void handleDeepLink(Uri uri) {
        if (null == uri)
            return;
        if (!"elrotro".equals(uri.getScheme())) {
            return;
        }


        // setSelectedItemId fires the item listener, which performs the navigation; each case
        // first checks the tab is not already selected so no navigation is repeated.
        switch (AppConstants.URI_MATCHER.match(uri)) {
            // course tab
            case 272:
                if (null != bottomNav && R.id.navigation_course != bottomNav.getSelectedItemId()) {
                    bottomNav.setSelectedItemId(R.id.navigation_course);
                }
                break;
            // "my" tab
            case 273:
                if (null != bottomNav && R.id.navigation_us != bottomNav.getSelectedItemId()) {
                    bottomNav.setSelectedItemId(R.id.navigation_us);
                }
                break;
            // course command: the last two path segments form the action
            case 275:
                // Example: segments [a, b, c] give CmdAction("b", "c"). Fewer than two segments
                // would throw IndexOutOfBoundsException. The action is queued before the tab
                // switch.
                List<String> pathSegments = uri.getPathSegments();
                CmdAction tmpAction = new CmdAction(pathSegments.get(pathSegments.size() -2),
                        pathSegments.get(pathSegments.size() -1));
                AppConstants.CMD_ACTIONS.add(tmpAction);
                if (null != bottomNav && R.id.navigation_course != bottomNav.getSelectedItemId()) {
                    bottomNav.setSelectedItemId(R.id.navigation_course);
                }
                break;
            // add-teacher tab
            case 276:
                if (null != bottomNav && R.id.navigation_add_teacher != bottomNav.getSelectedItemId()) {
                    bottomNav.setSelectedItemId(R.id.navigation_add_teacher);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Follows start destinations down through nested graphs until a non-graph node; with this
     * activity's graph it returns the course destination. If findNode returns null the loop stops
     * and null is returned.
     */
    private static NavDestination findLeafDestination(@NonNull NavGraph navGraph) {
        NavDestination foundDestination = navGraph;
        while (foundDestination instanceof NavGraph) {
            final NavGraph parentNode = (NavGraph) foundDestination;
            foundDestination = parentNode.findNode(parentNode.getStartDestination());
        }
        return foundDestination;
    }

    public static boolean navigateToMenuItem(
            @NonNull MenuItem item, @NonNull NavController navController) {
        final NavOptions.Builder builder = new
                NavOptions.Builder().setLaunchSingleTop(true).setEnterAnim(R.anim.nav_default_enter_anim).setExitAnim(R.anim.nav_default_exit_anim).setPopEnterAnim(R.anim.nav_default_pop_enter_anim).setPopExitAnim(R.anim.nav_default_pop_exit_anim);
        // Items whose order has no CATEGORY_SECONDARY bits pop back to the leaf start destination,
        // keeping it (inclusive false), so tab switches do not pile up; secondary items push onto
        // the stack.
        if ((item.getOrder() & Menu.CATEGORY_SECONDARY) == 0) {
            builder.setPopUpTo(findLeafDestination(
                    navController.getGraph()).getId(), false);
        }
        final NavOptions options = builder.build();


        try {
            // An id unknown to the graph makes navigate throw IllegalArgumentException; returning
            // false then leaves the item unselected.
            navController.navigate(item.getItemId(), null, options);

            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static void setupBottomNav(
            @NonNull final BottomNavigationView bottomNav, @NonNull NavController navController) {
        bottomNav.setOnNavigationItemSelectedListener(
                item -> onBottomNavItemSelected(
                        bottomNav, navController, item));


        // The weak reference keeps the controller's listener from holding the view; once the view
        // is collected, the listener removes itself on the next destination change.
        final WeakReference<BottomNavigationView> weakReference = new WeakReference<>(bottomNav);
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                BottomNavigationView view = weakReference.get();
                if (view == null) {
                    navController.removeOnDestinationChangedListener(this);
                    return;
                }
                Menu menu = view.getMenu();
                // Checks every item whose id is the new destination or one of its parent graphs,
                // so a nested screen still marks its tab.
                for (int h = 0, size = menu.size(); h < size; h++) {
                    MenuItem item = menu.getItem(h);
                    if (hasDestination(destination, item.getItemId())) {
                        item.setChecked(true);
                    }
                }
            }
        });
    }

    private static boolean onBottomNavItemSelected(
            @NonNull BottomNavigationView bottomNav, @NonNull NavController navController, @NonNull MenuItem item) {
        // Tapping the already-selected tab does nothing and reports success.
        if (bottomNav.getSelectedItemId() == item.getItemId()) {
            return true;
        }
        return navigateToMenuItem(item, navController);
    }

    private static boolean hasDestination(@NonNull NavDestination destination, @IdRes int destId) {
        NavDestination currentDestination = destination;
        // Climbs parent graphs until the id matches or the root is reached; the final comparison
        // covers both exits.
        while (currentDestination.getId() != destId
                && currentDestination.getParent() != null) {
            currentDestination = currentDestination.getParent();
        }
        return currentDestination.getId() == destId;
    }
}

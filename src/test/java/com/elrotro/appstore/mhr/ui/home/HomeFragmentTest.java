/*
 * Tests the home screen inside MainActivity's course tab against the test server for signed-in
 * user 1001. It checks that the activities dialog appears, that the title, two-page banner and
 * price come from the home data, and that the home request carries the token. Tapping study signs
 * up for free course 12, shows a success toast and opens the add-master page in the portrait
 * player. A second test checks that a new HomeViewModel starts without the home data fetched for
 * an earlier user.
 */
package com.elrotro.appstore.mhr.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.MhrStart;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.activities.ActivitiesDialogFragment;
import com.elrotro.appstore.mhr.ui.course.CourseFragment;
import com.elrotro.appstore.mhr.ui.h5.PortraitCoursePlayActivity;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @After
    public void closeActivities() {
        MhrStart.closeAll();
    }


    /** The course tab MainActivity opens first (as the guide's MainActivity.start leaves it). */
    static CourseFragment courseTab(MainActivity activity) {
        // The course tab is the nav host's primary fragment; it is null until navigation creates
        // it, which the awaits rely on.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (CourseFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void homeShowsBannerFreeCourseAndActivitiesDialog() {
        StandInServer server = MhrStart.server();
        SecurePrefs.putString(AppConfig.application, "SP_KEY_UID", "1001");
        SecurePrefs.putString(AppConfig.application, "SP_KEY_TOKEN", "token-1001");
        // an activity not shown yet in this run (the dialog shows each activity once an interval)
        server.answer("/common/popup/anon/getPopupWindow", MhrStart.data("common/popup/anon/getPopupWindow")
                .replace("\"id\":5", "\"id\":" + (int) System.nanoTime()));
        server.answer("/app/class/getAppClassDate", "{\"result\":0,\"description\":\"no class today\"}");

        MainActivity activity = MhrStart.build(MainActivity.class, null).setup().get();
        MhrStart.await(() -> courseTab(activity) != null && courseTab(activity).getView() != null);
        CourseFragment course = courseTab(activity);
        MhrStart.await(() -> course.getChildFragmentManager()
                .findFragmentByTag(ActivitiesDialogFragment.class.getSimpleName()) != null);

        // Keeps the last HomeFragment among the course tab's children; the test assumes one
        // exists, since home would otherwise stay null.
        HomeFragment home = null;
        for (Fragment f : course.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        TextView title = home.getView().findViewById(R.id.TitleText);
        // The title arrives only after the home request is answered, so it is awaited rather than
        // read directly.
        MhrStart.await(() -> "Reading starter".contentEquals(title.getText()));
        ViewPager banner = home.getView().findViewById(R.id.BannerViewPager);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals("原价：99元", ((TextView) home.getView().findViewById(R.id.CoursePrice)).getText().toString());
        MhrStart.await(() -> !server.requests("/app/home/getAppHome").isEmpty());
        // The stored token must travel as a request parameter of the home call.
        assertEquals("token-1001", server.requests("/app/home/getAppHome").get(0).params.get("token"));

        // signing up for the free course, then the page to add the teacher
        home.getView().findViewById(R.id.StudyButton).performClick();
        // The sign-up request is sent off the main thread, so its arrival and the conf id 12 are
        // awaited before being checked.
        MhrStart.await(() -> !server.requests("/app/class/getFreeClass").isEmpty());
        assertEquals("12", server.requests("/app/class/getFreeClass").get(0).params.get("confId"));
        // The success toast is awaited because the sign-up answer arrives from another thread.
        MhrStart.await(() -> "报名成功".equals(MhrStart.toast()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortraitCoursePlayActivity.class.getName(), next.getComponent().getClassName());
        // The player is started with the configured add-master page address as its URI extra.
        assertEquals(AppConfig.addHeadMaster2Url, next.getStringExtra("EXTRA_KEY_URI"));
    }

    @Test
    public void nextChildDoesNotSeeThePreviousChildsHome() {
        MhrStart.server();
        SecurePrefs.putString(AppConfig.application, "SP_KEY_UID", "1001");
        HomeViewModel first = new HomeViewModel();
        // The first model fetches home data while user 1001 is stored.
        first.fetchHome();
        MhrStart.await(() -> first.getHomeData().getValue() != null);
        // another child signs in; a new home screen opens
        SecurePrefs.putString(AppConfig.application, "SP_KEY_UID", "1002");
        // After the stored uid changes to 1002, a new model must start with no home data, so one
        // child's home never shows for another.
        assertNull(new HomeViewModel().getHomeData().getValue());
    }
}

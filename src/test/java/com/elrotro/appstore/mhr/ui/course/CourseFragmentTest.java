/*
 * Tests the course screens against the test server for signed-in user 1001. The first test sends a
 * course deep link to a running MainActivity. It checks that the pager moves to the first level
 * page, that the level list merges starter lessons with the class's weeks, that an unpaid starter
 * lesson shows a toast instead of opening, and that the experience list fills. The other tests
 * open CourseListActivity and CourseCommentActivity at position 1, click cards and check the
 * details dialog or comment page and the parameters sent.
 */
package com.elrotro.appstore.mhr.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.MhrStart;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.am.ExperienceFragment;
import com.elrotro.appstore.mhr.ui.dialog.CourseDetailsDialog;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {
    @After
    public void closeActivities() {
        MhrStart.closeAll();
    }

    private StandInServer server;

    @Before
    public void signedIn() {
        // Resets the server and image pipeline before the user id and token are stored for every
        // test here.
        server = MhrStart.server();
        SecurePrefs.putString(AppConfig.application, "SP_KEY_UID", "1001");
        SecurePrefs.putString(AppConfig.application, "SP_KEY_TOKEN", "token-1001");
    }

    /**
     * Returns the first child fragment of the class whose view already exists; null lets callers
     * inside await keep polling.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> clazz) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (clazz.isInstance(f) && f.getView() != null) {
                return clazz.cast(f);
            }
        }
        return null;
    }

    /** The level page at position of a course list (its neighbours are made too). */
    private static CourseLevelFragment2 page(Fragment list, int position) {
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            // Pages without a view are skipped, so callers can use getView() right after their
            // await.
            if (f instanceof CourseLevelFragment2 && f.getView() != null
                    && f.requireArguments().getInt("position") == position) {
                return (CourseLevelFragment2) f;
            }
        }
        return null;
    }

    @Test
    public void courseDeepLinkOpensItsLevelWithStarterAndExperienceCourses() {
        // Overrides the class-date answer for this test with result 0 and no class.
        server.answer("/app/class/getAppClassDate", "{\"result\":0,\"description\":\"no class today\"}");
        ActivityController<MainActivity> controller = MhrStart.build(MainActivity.class, null).setup();
        Fragment host = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The navigation host may not have its start fragment right after setup, so the course tab
        // is read only once it is primary.
        MhrStart.await(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() != null);
        CourseFragment course = (CourseFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

        // the link CourseLevelFragment2 opens for "go to my courses" (level 0, class 91)
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("elrotro://" + AppConfig.packageName + ".mhr/main/tab/course/0/91"));
        // Confirms the manifest routes this link to MainActivity, the activity already running,
        // before it is delivered with newIntent.
        assertEquals(MainActivity.class.getName(), AppConfig.application.getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // Pause, newIntent and resume deliver the link the way a running activity receives a new
        // one.
        controller.pause().newIntent(link).resume();

        ViewPager pager = course.getView().findViewById(R.id.CourseViewPager);
        // The pager must first switch to the level page before the level list can be checked.
        MhrStart.await(() -> pager.getCurrentItem() == CourseFragment.FIRST_LEVEL_PAGE);
        // level 0: the starter lessons (take-the-lead class) merged with the class's weeks
        MhrStart.await(() -> child(course, CourseLevelFragment.class) != null
                && child(course, CourseLevelFragment.class).adapter.getItemCount() > 0);
        CourseLevelFragment level = child(course, CourseLevelFragment.class);
        // Six rows in all: the starter lessons merged with the class's weeks. Class 91 from the
        // link sits at adapter position 2.
        assertEquals(1 + 1 + 2 + 2, level.adapter.getItemCount());
        assertEquals(2, level.adapter.findPosition("91"));
        // the starter lesson (class 90, free) is not paid for: it does not open
        RecyclerView lessons = level.getView().findViewById(R.id.RecyclerView);
        // The RecyclerView creates item views only after measure and layout; 800 by 2400 pixels
        // leaves room for the starter lesson's holder to exist.
        lessons.measure(0, 0);
        lessons.layout(0, 0, 800, 2400);
        lessons.findViewHolderForAdapterPosition(level.adapter.findPosition("90")).itemView.findViewById(R.id.CourseButton).performClick();
        // No activity is started; the refused click only shows the toast.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("未开放！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Level 0 from the link is sent to the server as Lv.1.
        MhrStart.await(() -> !server.requests("/app/class/getWxClassInfo").isEmpty());
        assertEquals("Lv.1", server.requests("/app/class/getWxClassInfo").get(0).params.get("level"));

        ExperienceFragment experience = child(course, ExperienceFragment.class);
        RecyclerView list = experience.getView().findViewById(R.id.RecyclerView);
        // The experience list fills from the server with two courses.
        MhrStart.await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void courseListCardOpensItsDetails() {
        // Position 1 picks the second level page of the list.
        CourseListActivity activity = MhrStart.build(CourseListActivity.class,
                new Intent(AppConfig.application, CourseListActivity.class).putExtra("position", 1))
                .setup().get();
        Fragment listFragment = activity.getSupportFragmentManager().findFragmentByTag("CourseListFragment");
        MhrStart.await(() -> page(listFragment, 1) != null);
        RecyclerView cards = page(listFragment, 1).getView().findViewById(R.id.RecyclerView);
        // Both the adapter count and the child count are awaited, because clicking through
        // getChildAt needs laid-out children.
        MhrStart.await(() -> cards.getAdapter().getItemCount() == 3 && cards.getChildCount() == 3);

        // The second card opens the details dialog, which is added under its class's simple name
        // as tag.
        cards.getChildAt(1).performClick();
        MhrStart.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(CourseDetailsDialog.class.getSimpleName()) != null);
        CourseDetailsDialog dialog = (CourseDetailsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(CourseDetailsDialog.class.getSimpleName());
        MhrStart.await(() -> dialog.getView() != null);
        assertEquals("The cat", ((TextView) dialog.getView().findViewById(R.id.CourseName)).getText().toString());
        // The details shown came from a request for class 101.
        assertEquals("101", server.requests("/app/class/findIntroductionByClzId").get(0).params.get("csId"));
    }

    @Test
    public void commentedCourseOpensTheTeachersComment() {
        // start only records the intent; the test builds the activity from that intent.
        CourseCommentActivity.start(AppConfig.application, 1);
        Intent intent = shadowOf(AppConfig.application).getNextStartedActivity();
        CourseCommentActivity activity = MhrStart.build(CourseCommentActivity.class, intent).setup().get();
        Fragment listFragment = activity.getSupportFragmentManager().findFragmentByTag("CourseListFragment");
        MhrStart.await(() -> page(listFragment, 1) != null);
        RecyclerView cards = page(listFragment, 1).getView().findViewById(R.id.RecyclerView);
        MhrStart.await(() -> cards.getChildCount() == 3);
        // position 1 is Lv.1 of class type 316 (position 0: the starter lessons, 323)
        assertTrue(server.requests("/app/class/getCommentClassInfo").stream().anyMatch(r ->
                "Lv.1".equals(r.params.get("levelId")) && "316".equals(r.params.get("classId"))));

        // The third card starts nothing; the second opens a page whose query carries lesson 1-6
        // and clzId c106.
        cards.getChildAt(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        cards.getChildAt(1).performClick();
        // The page address travels in the EXTRA_KEY_URI string extra.
        Uri page = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_KEY_URI"));
        assertEquals("1-6", page.getQueryParameter("lesson"));
        assertEquals("c106", page.getQueryParameter("clzId"));
    }
}

/*
 * Robolectric tests drive MainActivity as another app would open it, with the uid, token and
 * package extras. The first test follows the one-key authorization into the home story list and
 * then the category pages, and checks what the StandInServer recorded for each request. The second
 * test detaches and reattaches the category fragment and checks that its pager gets an adapter
 * each time. setUp resets the shared server and grants READ_PHONE_STATE with a fixed device id
 * before any activity is built.
 */
package com.elrotro.appstore.pstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoryApplication.class)
public class MainActivityTest {

    /**
     * StandInServer.get() hands back one shared instance, so setUp resets it; otherwise a request
     * recorded by an earlier test could sit at index 0 of requests().
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is granted before the device id is set, and both happen before the
        // activity exists, so any read of the id during login finds it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
    }

    /**
     * The test expects tok42 to come back as the token parameter of /book/getAllWorks, and the
     * saved user token to sit under user_token42, a key that ends in this uid.
     */
    static Intent startIntent(Application app) {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("uid", "42");
        intent.putExtra("token", "tok42");
        intent.putExtra("package_name", "com.elrotro.appstore.ma");
        return intent;
    }

    @Test
    public void oneKeyAuthorizationThenHomeStoriesAndCategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startIntent(app)).setup().get();
        // Before login only the authorization layout is visible; the button click below starts the
        // token request.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_oauth_token).getVisibility());

        main.findViewById(R.id.btn_oauth_login).performClick();
        // Loop.until returns whether the condition came true, so wrapping it in assertTrue turns a
        // timeout into a test failure instead of a silent pass.
        assertTrue(Loop.until(() -> main.findViewById(R.id.layout_constraint).getVisibility() == View.VISIBLE));
        assertEquals("ut-42", app.getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE).getString("user_token42", ""));
        RecyclerView stories = main.findViewById(R.id.rcv_story);
        // The list is empty until the server's answer arrives, so the wait also requires an
        // adapter holding exactly two stories.
        assertTrue(Loop.until(() -> stories.getAdapter() != null && stories.getAdapter().getItemCount() == 2));
        assertEquals("tok42", server.requests("/book/getAllWorks").get(0).params.get("token"));

        // categories: first level from the server, a second level opens its story list
        main.findViewById(R.id.rbn_category).performClick();
        // The view is found inside the lambda, which may only capture effectively final locals, so
        // a one-element array carries it out.
        RecyclerView[] firstLevel = new RecyclerView[1];
        assertTrue(Loop.until(() -> {
            // The lookup is repeated on every poll because the category page's list may not exist
            // yet right after the tab is clicked.
            firstLevel[0] = main.findViewById(R.id.rcv_category_list);
            return firstLevel[0] != null && firstLevel[0].getAdapter() != null
                    && firstLevel[0].getAdapter().getItemCount() == 2;
        }));
        // A RecyclerView creates no view holders until it is measured and laid out; 800 by 600
        // leaves room for both rows, so the holder at position 1 is not null.
        firstLevel[0].measure(0, 0);
        firstLevel[0].layout(0, 0, 800, 600);
        firstLevel[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records the started intent instead of opening the activity, so the second
        // level is built from that intent by hand.
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(CategorySecondLevelActivity.class.getName(), second.getComponent().getClassName());
        CategorySecondLevelActivity level2 = Robolectric.buildActivity(CategorySecondLevelActivity.class, second).setup().get();
        assertTrue(Loop.until(() -> {
            RecyclerView list = level2.findViewById(R.id.rcv_story);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }));
        // Clicking the second category row must send its id, 12, as catsId.
        assertEquals("12", server.requests("/book/getWorksByCatsId").get(0).params.get("catsId"));
    }

    @Test
    public void categoryPageIsBoundAgainWhenItsViewIsMadeAnew() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startIntent(app)).setup().get();
        androidx.fragment.app.FragmentManager fragments = main.getSupportFragmentManager();
        CategoryFragment category = null;
        for (androidx.fragment.app.Fragment f : fragments.getFragments()) {
            if (f instanceof CategoryFragment) category = (CategoryFragment) f;
        }
        // Two rounds check that the adapter is set again on each new view, not only on the first
        // rebuild; commitNow applies each transaction at once, so getView() is already the new
        // view.
        for (int i = 0; i < 2; i++) {
            fragments.beginTransaction().detach(category).commitNow();
            fragments.beginTransaction().attach(category).commitNow();
            assertNotNull(((androidx.viewpager.widget.ViewPager) category.getView()
                    .findViewById(R.id.vp_fragment_category_list)).getAdapter());
        }
    }
}

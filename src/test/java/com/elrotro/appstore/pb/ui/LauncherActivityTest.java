/*
 * Covers the launcher entry path. mbkIntent builds the deep-link intent that the tests resolve and
 * start LauncherActivity with. The first test goes through GuideFragment to MainActivity and
 * checks that the token reaches the home request. The second test launches twice: the first launch
 * fills SplashAdCache, and the second shows SplashFragment and leaves it through the skip button.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.SplashAdCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The intent AndroidAppManager.launcherMBK sends. */
    private Intent mbkIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The scheme, host and path here must match a manifest intent filter, which the
        // resolveActivity check in the first test confirms.
        intent.setData(Uri.parse("mgarden://com.elrotro.appstore.pb/launcher"));
        intent.setPackage(app.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("uid", "42");
        intent.putExtra("OAID", "");
        intent.putExtra("token", "tok42");
        return intent;
    }

    @Test
    public void deepLinkOpensGuideThenHomeWithSectionsAndBanners() {
        Intent intent = mbkIntent();
        // Resolving through PackageManager tests the manifest filter itself rather than only
        // naming the class.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(LauncherActivity.class.getName(), info.activityInfo.name);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // No guide flag is stored in this test, and the guide fragment is looked up by its class
        // name as the tag.
        assertTrue(Loop.until(() -> launcher.getSupportFragmentManager()
                .findFragmentByTag(GuideFragment.class.getName()) != null));
        launcher.findViewById(R.id.gotoButton).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A count above 5 is taken as the home data having arrived. The view is looked up again on
        // each poll, since the list may not exist yet.
        assertTrue(Loop.until(() -> {
            RecyclerView list = main.findViewById(R.id.RecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 5;
        }));
        // The token from the deep-link extra must appear on the first home-page request.
        assertEquals("tok42", server.requests("/book/findHomePageByPop").get(0).params.get("token"));
    }

    @Test
    public void splashAdKeptFromTheServerShowsOnTheNextLaunchAndCanBeSkipped() {
        // resumed is static, so it survives between tests and launches in one JVM; clearing it
        // makes the launch behave as a new process.
        SplashFragment.resumed = false; // a fresh process
        // With this flag set, the test expects the splash path rather than GuideFragment.
        SharedPrefs.putBoolean(app, "SP_KEY_IS_SHOW_USER_GUIDE", true);
        // the first launch fetches the advertisement and keeps it
        org.robolectric.android.controller.ActivityController<LauncherActivity> first =
                Robolectric.buildActivity(LauncherActivity.class, mbkIntent()).setup();
        // The first launch may either start the next screen or show the splash fragment.
        // peekNextStartedActivity does not consume the intent, so both cases are accepted once the
        // ad is cached.
        assertTrue(Loop.until(() -> SplashAdCache.getInstance(app).getCachedSplashAd() != null
                && (shadowOf(first.get()).peekNextStartedActivity() != null
                || first.get().getSupportFragmentManager().findFragmentByTag(SplashFragment.class.getName()) != null)));
        // The first launcher is torn down before the second is built, so only the cached ad links
        // the two launches.
        first.pause().stop().destroy();

        SplashFragment.resumed = false; // the next launch is a fresh process again
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, mbkIntent()).setup().get();
        assertTrue(Loop.until(() -> launcher.getSupportFragmentManager()
                .findFragmentByTag(SplashFragment.class.getName()) != null));
        // The skip button must lead straight to MainActivity.
        launcher.findViewById(R.id.skipButton).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

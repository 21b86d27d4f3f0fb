/*
 * Drives MainActivity under Robolectric. A signed-in user needs two back presses to leave: the
 * first only shows a toast, the second finishes the activity. A deep link whose path ends in the
 * us tab selects that bottom navigation item. closeAll ends every activity built through MhrStart
 * after each test.
 */
package com.elrotro.appstore.mhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void closeActivities() {
        MhrStart.closeAll();
    }

    @Test
    public void signedInChildMustPressBackTwiceToLeave() {
        MhrStart.server();
        // A stored token before the activity starts makes it treat the user as signed in.
        SecurePrefs.putString(AppConfig.application, "SP_KEY_TOKEN", "token-1001");
        MainActivity activity = MhrStart.build(MainActivity.class, null).setup().get();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次！", MhrStart.toast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkThatStartsMainOpensItsTab() {
        MhrStart.server();
        // The last path segment, us, names the tab to open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("elrotro://" + AppConfig.packageName + ".mhr/main/tab/us"));
        MainActivity activity = MhrStart.build(MainActivity.class, link).setup().get();
        assertEquals(R.id.navigation_us, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
    }
}

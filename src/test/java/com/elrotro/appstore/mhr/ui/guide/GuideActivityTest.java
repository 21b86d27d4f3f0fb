/*
 * Robolectric tests of GuideActivity opened by the MhrStart deep link, driven against the
 * StandInServer. They follow the navigation host's current fragment through the splash ad, then to
 * the guide or straight to MainActivity depending on SP_KEY_IS_GUIDE. They also check that
 * cancelling the agreement dialog sends a local broadcast. Every test closes its activities
 * afterwards through MhrStart.closeAll.
 */
package com.elrotro.appstore.mhr.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.MhrStart;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.AgreementDialog;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @After
    public void closeActivities() {
        // Closes what each test opened so no activity carries into the next test.
        MhrStart.closeAll();
    }


    /**
     * The current destination is the primary navigation fragment of the guide nav host's child
     * manager.
     */
    private static Fragment shown(GuideActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.guide_nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void deepLinkShowsSplashAdThenGuideWhoseSkipOpensMain() {
        StandInServer server = MhrStart.server();
        // false means the guide has not been seen yet, so the guide should follow the splash ad.
        SecurePrefs.putBoolean(AppConfig.application, "SP_KEY_IS_GUIDE", false);

        GuideActivity activity = MhrStart.<GuideActivity>open(MhrStart.deepLink()).setup().get();
        // Opening by deep link has already stored the token and alias that the server answered
        // with.
        assertEquals("token-1001", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"));
        assertEquals("Lily", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"));
        MhrStart.await(() -> !server.requests("/book/anon/findCoverByPop").isEmpty());

        MhrStart.await(() -> {
            // Each poll moves the main looper 100 ms ahead so the splash's timed steps can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(activity) instanceof GuideFragment;
        });
        shown(activity).getView().findViewById(R.id.SkipButton).performClick();

        // Skipping the guide records it as seen before MainActivity opens.
        assertTrue(SecurePrefs.getBooleanOrFalse(AppConfig.application, "SP_KEY_IS_GUIDE"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guidedChildSkipsTheSplashAdToMain() {
        StandInServer server = MhrStart.server();
        // Already guided, so the splash's skip leads straight to MainActivity.
        SecurePrefs.putBoolean(AppConfig.application, "SP_KEY_IS_GUIDE", true);

        GuideActivity activity = MhrStart.<GuideActivity>open(MhrStart.deepLink()).setup().get();
        MhrStart.await(() -> !server.requests("/book/anon/findCoverByPop").isEmpty());
        View skip = shown(activity).getView().findViewById(R.id.SkipButton);
        // The click listener is attached only once the splash is ready, so clicking earlier would
        // do nothing.
        MhrStart.await(skip::hasOnClickListeners);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAdStaysBeforeGuideOrMain() {
        MhrStart.server();
        for (boolean guided : new boolean[]{false, true}) {
            SecurePrefs.putBoolean(AppConfig.application, "SP_KEY_IS_GUIDE", guided);
            GuideActivity activity = MhrStart.<GuideActivity>open(MhrStart.deepLink()).setup().get();
            // After one second the splash ad is still showing in both cases and nothing has
            // finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertTrue(shown(activity) instanceof SplashFragment);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void declinedAgreementIsBroadcast() {
        MhrStart.server();
        GuideActivity activity = MhrStart.<GuideActivity>open(MhrStart.deepLink()).setup().get();
        List<String> actions = new ArrayList<>();
        // Registered after setup, so it catches only broadcasts caused by the dialog below.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(AppConstants.ACTION_CANCEL_AGREEMENT));

        AgreementDialog.showAgreementDialog(activity.getSupportFragmentManager());
        MhrStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("AgreementDialog") != null);
        AgreementDialog dialog = (AgreementDialog) activity.getSupportFragmentManager().findFragmentByTag("AgreementDialog");
        dialog.getDialog().findViewById(R.id.CancelButton).performClick();
        MhrStart.await(() -> !actions.isEmpty());

        assertEquals(AppConstants.ACTION_CANCEL_AGREEMENT, actions.get(0));
        // The cancel click both dismisses the dialog and sends the broadcast.
        assertFalse(dialog.isAdded());
    }
}

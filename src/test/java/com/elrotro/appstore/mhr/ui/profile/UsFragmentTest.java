/*
 * Robolectric tests of the profile tab and the settings screen, run against the StandInServer. The
 * first test reads study progress on UsFragment, then goes through settings to About Us. There it
 * checks for an upgrade and closes the dialog, which records the cancelled version. The other
 * tests write a 2 KB file into the web cache and check that the settings cache entry shows its
 * size and clears it after confirmation. The last one also recreates the settings screen while the
 * confirmation is open.
 */
package com.elrotro.appstore.mhr.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.MhrStart;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.UpgradeDialog;
import com.elrotro.appstore.mhr.ui.dialog.UpgradeDialogFragment;
import com.elrotro.appstore.mhr.ui.settings.AboutUsFragment;
import com.elrotro.appstore.mhr.ui.settings.SettingsActivity;
import com.elrotro.appstore.mhr.ui.settings.SettingsFragment;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UsFragmentTest {
    @After
    public void closeActivities() {
        // Closes each test's activities so none carries into the next test.
        MhrStart.closeAll();
    }


    /**
     * The fragment a nav host currently shows is its child manager's primary navigation fragment.
     */
    private static Fragment shown(Fragment navHost) {
        return navHost.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void profileShowsStudyProgressAndSettingsAboutChecksForUpgrade() {
        StandInServer server = MhrStart.server();
        SecurePrefs.putString(AppConfig.application, "SP_KEY_UID", "1001");
        SecurePrefs.putString(AppConfig.application, "SP_KEY_TOKEN", "token-1001");
        SecurePrefs.putString(AppConfig.application, "SP_KEY_ALIAS", "Lily");
        // -1 means no version was cancelled yet, so closing the upgrade dialog must change it.
        SecurePrefs.putInt(AppConfig.application, "SP_KEY_CANCEL_UPDATE_VERSION", -1);

        MainActivity main = MhrStart.build(MainActivity.class, null).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_us);
        Fragment mainHost = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        MhrStart.await(() -> shown(mainHost) instanceof UsFragment && shown(mainHost).getView() != null);
        View us = shown(mainHost).getView();
        assertEquals("Lily", ((TextView) us.findViewById(R.id.BabyNameText)).getText().toString());
        TextView days = us.findViewById(R.id.StudyRecordDay);
        // Days and pieces come from the server's study progress, which is asked for with type CD.
        MhrStart.await(() -> "5天".contentEquals(days.getText()));
        assertEquals("12篇", ((TextView) us.findViewById(R.id.StudyRecordPiece)).getText().toString());
        MhrStart.await(() -> !server.requests("/app/study/getStudyProcess").isEmpty());
        assertEquals("CD", server.requests("/app/study/getStudyProcess").get(0).params.get("type"));

        us.findViewById(R.id.ItemSettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = MhrStart.build(SettingsActivity.class, next).setup().get();
        Fragment settingsHost = settingsShown(settings);
        assertEquals("设置", settings.getTitle().toString());

        // Navigates from the settings list to About Us through the shown fragment's controller.
        NavHostFragment.findNavController(shown(settingsHost)).navigate(R.id.navigation_aboutus);
        MhrStart.await(() -> shown(settingsHost) instanceof AboutUsFragment && shown(settingsHost).getView() != null);
        shown(settingsHost).getView().findViewById(R.id.CheckAppUpdateButton).performClick();
        MhrStart.await(() -> settings.getSupportFragmentManager()
                .findFragmentByTag(UpgradeDialog.class.getSimpleName()) != null);
        UpgradeDialog dialog = (UpgradeDialog) settings.getSupportFragmentManager()
                .findFragmentByTag(UpgradeDialog.class.getSimpleName());
        MhrStart.await(() -> dialog.getView() != null);
        assertEquals("New picture books", ((TextView) dialog.getView().findViewById(R.id.TextMessage)).getText().toString());
        dialog.getView().findViewById(R.id.CloseButton).performClick();
        // Closing the dialog stores the offered version, 135, as cancelled.
        assertEquals(135, SecurePrefs.getIntOrZero(AppConfig.application, "SP_KEY_CANCEL_UPDATE_VERSION"));
    }

    @Test
    public void settingsMeasureAndClearTheWebCache() throws Exception {
        MhrStart.server();
        // 2048 bytes, so the size shown before clearing starts with 2.
        File cached = cachePage();

        Fragment host = settingsShown(openSettings().get());
        TextView size = clearCacheConfirmed(host, cached);
        // Once cleared, the shown size starts with 0.
        MhrStart.await(() -> size.getText().toString().startsWith("0"));
    }

    @Test
    public void clearCacheConfirmationThatOutlivesItsScreenClosesAndAskedAgainClears() throws Exception {
        MhrStart.server();
        File cached = cachePage();

        // The controller is kept so that the same screen can be recreated.
        ActivityController<SettingsActivity> controller = openSettings();
        askToClearCache(settingsShown(controller.get()));

        // the screen turns: the settings are made anew, and the confirmation without its action is gone
        controller.recreate();
        Fragment host = settingsShown(controller.get());
        // After recreation the old confirmation is not there, so a tap on OK cannot reach a
        // missing action.
        assertNull(confirmation(host));

        // Asking again after recreation still measures and clears.
        clearCacheConfirmed(host, cached);
    }

    /** The settings' cache size read as 2 KB, cleared through the confirmation's OK; answers the size's view. */
    private static TextView clearCacheConfirmed(Fragment host, File cached) throws Exception {
        // The size text sits inside the cache row, found through the row's id.
        TextView size = shown(host).getView().findViewById(R.id.SettingsCache).findViewById(R.id.SettingMessage);
        MhrStart.await(() -> size.getText().toString().startsWith("2"));
        UpgradeDialogFragment confirm = askToClearCache(host);
        MhrStart.await(() -> confirm.getView() != null);
        // OK leads to the success toast and to the cached file being deleted.
        confirm.getView().findViewById(R.id.OkButton).performClick();
        MhrStart.await(() -> "(*^_^*)成功清除缓存".equals(MhrStart.toast()));
        assertFalse(cached.exists());
        return size;
    }

    /** A page of 2 KB in the web cache. */
    private static File cachePage() throws Exception {
        // Parent folders are created first, since the cache folder may not exist yet.
        File cached = new File(AppConstants.WEBVIEW_CACHE_DIR, "page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        return cached;
    }

    private static ActivityController<SettingsActivity> openSettings() {
        SettingsActivity.start(AppConfig.application);
        Intent intent = shadowOf(AppConfig.application).getNextStartedActivity();
        // Returns the controller so callers can either get the activity or recreate it.
        return MhrStart.build(SettingsActivity.class, intent).setup();
    }

    /** The settings' nav host, once it shows the settings list. */
    private static Fragment settingsShown(SettingsActivity settings) {
        Fragment host = settings.getSupportFragmentManager().findFragmentById(R.id.SettingsNavHost);
        // Waits until the list is the current destination and has its view.
        MhrStart.await(() -> shown(host) instanceof SettingsFragment && shown(host).getView() != null);
        return host;
    }

    /** Taps the cache setting and waits for its confirmation. */
    private static UpgradeDialogFragment askToClearCache(Fragment host) {
        shown(host).getView().findViewById(R.id.SettingsCache).performClick();
        MhrStart.await(() -> confirmation(host) != null);
        return confirmation(host);
    }

    /**
     * The confirmation is looked up by its simple class name in the shown fragment's parent
     * manager.
     */
    private static UpgradeDialogFragment confirmation(Fragment host) {
        return (UpgradeDialogFragment) shown(host).getParentFragmentManager()
                .findFragmentByTag(UpgradeDialogFragment.class.getSimpleName());
    }
}

/*
 * Exercises the screens reached from the "me" page of MainActivity: profile settings, the app
 * version check, reading history and downloads. setUp stores a user id and token before
 * MainActivity is built, so the app starts with a signed-in user. It then waits until a MeFragment
 * with a view exists and keeps that fragment. Each test opens an entry through open, builds the
 * started activity, and checks the result both in SharedPrefs and in the parameters the
 * StandInServer recorded.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private StandInServer server;
    private Application app;
    /**
     * The home activity and its "me" fragment, both set by setUp. open clicks views of me and
     * reads started intents from main.
     */
    private MainActivity main;
    private MeFragment me;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Written before MainActivity is built, so the home starts with a signed-in user.
        SharedPrefs.putString(app, "SP_KEY_USER_ID", "42");
        SharedPrefs.putString(app, "SP_KEY_USER_TOKEN", "tok42");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MeFragment is searched among all fragments instead of by tag, and it is kept only once
        // its view exists, because open calls me.getView().
        assertTrue(Loop.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MeFragment && f.getView() != null) {
                    me = (MeFragment) f;
                    return true;
                }
            }
            return false;
        }));
    }

    /** Taps an entry of the "me" page and opens the activity it starts. */
    private <T extends android.app.Activity> T open(int id, Class<T> type) {
        // The click starts the activity from main, whose shadow holds the intent. The assert fails
        // at once if the entry opened some other screen.
        me.getView().findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsChangeTheNickname() {
        SettingsActivity settings = open(R.id.settingsButton, SettingsActivity.class);
        settings.findViewById(R.id.nicknameLayout).performClick();
        // The nickname editor is a dialog, so it is taken from ShadowDialog as the one shown most
        // recently.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.AppCompatEditText)).setText("小麦");
        dialog.findViewById(R.id.okButton).performClick();

        // The wait is on the saved nickname, and the update request is then expected to carry it
        // as petName.
        assertTrue(Loop.until(() -> "小麦".equals(SharedPrefs.getString(app, "SP_KEY_USER_NICKNAME"))));
        assertEquals("小麦", server.requests("/book/updateUser").get(0).params.get("petName"));
    }

    @Test
    public void settingsPickTheChildsSexAndAge() {
        SettingsActivity settings = open(R.id.settingsButton, SettingsActivity.class);
        settings.findViewById(R.id.sexLayout).performClick(); // a boy so far
        Dialog sex = ShadowDialog.getLatestDialog();
        View girl = sex.findViewById(R.id.sexGirl);
        // Idled before the tap so the dialog's views are ready. The tap then scales the girl view
        // above 1, which the next wait takes as the sign that the choice registered.
        shadowOf(Looper.getMainLooper()).idle();
        girl.performClick();
        assertTrue(Loop.until(() -> girl.getScaleX() > 1f));
        sex.findViewById(R.id.okButton).performClick();
        // Girl is stored as 0. The default of 1 passed to getInt makes the wait fail while nothing
        // has been stored yet.
        assertTrue(Loop.until(() -> 0 == SharedPrefs.getInt(app, "SP_KEY_SEX", 1)));
        assertEquals("0", server.requests("/book/updateUser").get(0).params.get("gender"));

        settings.findViewById(R.id.ageLayout).performClick(); // 0-3岁 so far
        Dialog age = ShadowDialog.getLatestDialog();
        ViewGroup labels = age.findViewById(R.id.LabelsView);
        // The label at position 2 reads 5岁, and choosing it stores level 3 and sends age 3, so the
        // label position and the level differ here.
        assertEquals("5岁", ((TextView) labels.getChildAt(2)).getText().toString());
        labels.getChildAt(2).performClick();
        age.findViewById(R.id.okButton).performClick();
        assertTrue(Loop.until(() -> 3 == SharedPrefs.getInt(app, "SP_KEY_AGE_LEVEL", 1)));
        // This is the second updateUser request of the test, after the sex change, hence get(1).
        assertEquals("3", server.requests("/book/updateUser").get(1).params.get("age"));
    }

    @Test
    public void appVersionOffersTheUpdate() {
        AppVersionActivity version = open(R.id.versionLayout, AppVersionActivity.class);
        version.findViewById(R.id.checkUpdateButton).performClick();
        // Waits for an UpdateDialog that is showing. A request count of exactly 1 shows the button
        // made a single update check.
        assertTrue(Loop.until(() -> ShadowDialog.getLatestDialog() instanceof com.elrotro.appstore.pb.view.UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(1, server.requests("/common/anon/mytApp/checkAppUpdate").size());
    }

    @Test
    public void historyListsTheReadBooks() {
        HistoryActivity history = open(R.id.historyLayout, HistoryActivity.class);
        // Waits until the HistoryListFragment list has at least two rows loaded from the server.
        assertTrue(Loop.until(() -> {
            for (Fragment f : history.getSupportFragmentManager().getFragments()) {
                if (f instanceof HistoryListFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.swipe_target);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
                }
            }
            return false;
        }));
        // each tab asks for its own type; the tabs load in either order
        assertTrue(server.requests("/book/findCateGoryDetailLog").stream().anyMatch(r -> "1".equals(r.params.get("type"))));
    }

    @Test
    public void downloadsListTheStoredTracks() {
        // a finished download stores its track (as media.network.Download does)
        android.content.ContentValues track = new android.content.ContentValues();
        // Inserted through the app's content provider with the same columns a finished download
        // stores, so the track exists before DownloadActivity opens.
        track.put("class_id", "801");
        track.put("class_name", "晚安月亮");
        track.put("url", "http://127.0.0.1/story/801.mp3");
        track.put("save_path", app.getFilesDir() + "/801.mp3");
        track.put("banner_type", 8);
        app.getContentResolver().insert(android.net.Uri.parse("content://" + app.getPackageName() + ".story.provider/track"), track);

        DownloadActivity downloads = open(R.id.downLayout, DownloadActivity.class);
        assertTrue(Loop.until(() -> {
            for (Fragment f : downloads.getSupportFragmentManager().getFragments()) {
                // Only the list whose type argument is 1 is expected to show the inserted track.
                if (f instanceof PictureBookPlayListFragment && f.getView() != null
                        && f.getArguments().getInt("type") == 1) {
                    RecyclerView list = f.getView().findViewById(R.id.swipe_target);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() == 2; // the track and the footer
                }
            }
            return false;
        }));
    }

    @Test
    public void aLikeAfterADeletedHistoryRowRefreshesTheRowLeft() {
        // Set before the history opens, so the page gets a result of 1 when it deletes.
        server.answer("/book/deleteReadHistory", "{\"result\":1}");
        HistoryActivity history = open(R.id.historyLayout, HistoryActivity.class);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Loop.until(() -> {
            for (Fragment f : history.getSupportFragmentManager().getFragments()) {
                if (f instanceof PictureBookPlayListFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.swipe_target);
                    // Requires three rows and a bound holder at position 1, because the test taps
                    // position 0 and later uses the row that moves up into 0.
                    return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 3
                            && list[0].findViewHolderForAdapterPosition(1) != null;
                }
            }
            return false;
        }));
        // manage: select the first story and delete it
        androidx.appcompat.widget.Toolbar toolbar = history.findViewById(R.id.toolbar);
        // The manage menu item is handed straight to onMenuItemClick so the list allows selecting
        // rows before the tap.
        history.onMenuItemClick(toolbar.getMenu().findItem(R.id.managerMenu));
        shadowOf(Looper.getMainLooper()).idle();
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.deleteButton).performClick();
        // Three rows drop to two after the delete, and the request must name history id 9001 in
        // idList.
        assertTrue(Loop.until(() -> list[0].getAdapter().getItemCount() == 2));
        assertEquals("9001", server.requests("/book/deleteReadHistory").get(0).params.get("idList"));

        // the like of the story left refreshes its own row, now the first
        java.util.List<Integer> changed = new java.util.ArrayList<>();
        // Records only range changes. A full refresh calls onChanged instead, which would leave
        // the list empty and fail the check below.
        list[0].getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voiceStarText).performClick();
        // There must be exactly one change, at position 0. The like refreshes the row now at 0,
        // not the position 1 it held before the delete.
        assertEquals(java.util.Collections.singletonList(0), changed);
    }
}

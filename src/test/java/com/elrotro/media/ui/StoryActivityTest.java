/*
 * Tests the media module's story list, playback and download, plus the lock-screen player. setUp
 * binds RemotePlaybackService so MTPlayerManager can reach it. The list test starts StoryActivity
 * with StandInServer's base URL as host, plays row 0 through MTPlayerManager and presses download.
 * It then waits for the track to appear in the app's story content provider.
 */
package com.elrotro.media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.media.R;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.RemotePlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // the system binds RemotePlaybackService for MTPlayerManager
        RemotePlaybackService service = Robolectric.setupService(RemotePlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemotePlaybackService.class), service.onBind(new Intent()));
    }

    @Test
    public void listsStoriesPlaysOneAndDownloadsItIntoTheProvider() {
        String trackUrl = server.baseUrl() + "story/track701";
        // Row 701 has is_pay 1 and a fetchable url, while 702 has is_pay 0 and an empty url.
        server.answer("/myt_market/clazzAction_getStoryClassListByType.do", "{\"result\":1,\"list\":["
                + "{\"class_id\":\"701\",\"class_name\":\"小兔子乖乖\",\"is_pay\":1,\"url\":\"" + trackUrl + "\"},"
                + "{\"class_id\":\"702\",\"class_name\":\"三只小猪\",\"is_pay\":0,\"url\":\"\"}]}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trackUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // as AndroidAppManager.launcherStory starts it, with the stand-in as host
        Intent intent = new Intent(app, StoryActivity.class);
        intent.putExtra("uid", "42");
        intent.putExtra("token", "tok42");
        // The host extra sends every request of the activity to StandInServer, including the track
        // download.
        intent.putExtra("host", server.baseUrl());
        intent.putExtra("channel", "test");
        intent.putExtra("versionCode", 134);
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();

        // An array holds the list so the polling lambda can store what it found.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Loop.until(() -> {
            list[0] = activity.findViewById(R.id.RecyclerView);
            return list[0] != null && list[0].getAdapter().getItemCount() == 2;
        }));
        // The uid extra of 42 is sent as the uid parameter of the list request.
        assertEquals("42", server.requests("/myt_market/clazzAction_getStoryClassListByType.do").get(0).params.get("uid"));
        list[0].measure(0, 0);
        list[0].layout(0, 0, 800, 1200);
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Loop.until(() -> MTPlayerManager.getInstance(app).isPlaying()));
        assertEquals("701", MTPlayerManager.getInstance(app).getCurTack().getClass_id());

        activity.findViewById(R.id.downloadLayout).performClick();
        // The authority is the package name plus .story.provider, and the track table is the path.
        Uri tracks = Uri.parse("content://" + app.getPackageName() + ".story.provider/track");
        assertTrue(Loop.until(() -> {
            // try-with-resources closes each polled cursor, and a null cursor counts as not yet
            // stored.
            try (Cursor c = app.getContentResolver().query(tracks, null, "class_id=?", new String[]{"701"}, null)) {
                return c != null && c.moveToFirst();
            }
        }));
        // The track file must be fetched exactly once; the player takes its audio from the
        // registered media info rather than through StandInServer.
        assertEquals(1, server.requests("/story/track701").size());
    }

    @Test
    public void lockScreenPlayerShowsOverTheKeyguardAndATapClosesIt() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertTrue((lock.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // A down event at (10, 10) with zero times and meta state is enough to make the screen
        // finish.
        lock.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(lock.isFinishing());
    }
}

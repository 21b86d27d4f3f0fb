/*
 * Tests StoryDetailsActivity, StoryPlayActivity and the playlist fragment against StandInServer
 * and the media player. STORY holds one free and one locked chapter; openDetails passes it as
 * StoryDetailsActivity expects, and click taps a row. setUp stores the auth values, binds
 * RemotePlaybackService and gives MTPlayerManager an empty playlist. Each test then answers the
 * play-url request and registers media for chapter a1. Some tests follow that playback into
 * pausing, buying or fetching again.
 */
package com.elrotro.appstore.pstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.RemotePlaybackService;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoryApplication.class)
public class StoryPlayActivityTest {

    /**
     * Chapter a1 has free 1 and a2 has free 0, so row 0 plays and row 1 leads to buying;
     * BuyActivityTest reuses this string.
     */
    static final String STORY = "{\"worksId\":\"w2\",\"name\":\"龟兔赛跑\",\"icon\":\"\",\"description\":\"寓言\","
            + "\"terms\":\"\",\"price\":300,\"audioList\":["
            + "{\"audiosId\":\"a1\",\"name\":\"第一集\",\"duration\":\"60\",\"free\":1,\"buyed\":0},"
            + "{\"audiosId\":\"a2\",\"name\":\"第二集\",\"duration\":\"90\",\"free\":0,\"buyed\":0}]}";

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // what the one-key authorization of MainActivity leaves behind
        app.getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE).edit()
                .putString("mt_uid", "42").putString("mt_token", "tok42")
                .putString("user_token42", "ut-42").putString("device_id", "860000000000042").commit();
        RemotePlaybackService service = Robolectric.setupService(RemotePlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemotePlaybackService.class), service.onBind(new Intent()));
        // the app starts with an empty playlist (as MainActivity does)
        MTPlayerManager.getInstance(app).init(new java.util.ArrayList<>(), 0);
        // Running the posted main-looper work lets the player's init and service binding settle
        // before a test starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** StoryDetailsActivity as StoryFragment.onStoryClick opens it. */
    static StoryDetailsActivity openDetails(Application app) {
        Intent intent = new Intent(app, StoryDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("story_info", new Gson().fromJson(STORY, StoryListBean.class));
        // The Parcelable goes in a Bundle under story_info, and that Bundle under the extra key 1.
        intent.putExtra("1", bundle);
        return Robolectric.buildActivity(StoryDetailsActivity.class, intent).setup().get();
    }

    static void click(RecyclerView list, int position) {
        // Robolectric runs no layout pass by itself; without a measure and a layout to 800x1200,
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void freeChapterOfTheDetailsPlaysAndALockedOneOfThePlaylistOpensBuying() {
        String url = server.baseUrl() + "story/a1";
        // Only a1 gets a play url; a2's is null, matching its locked state.
        server.answer("/inside/api/v1/outer/url/work", "{\"result\":0,\"data\":{\"workId\":\"w2\",\"audios\":["
                + "{\"audioId\":\"a1\",\"playUrl\":\"" + url + "\"},{\"audioId\":\"a2\",\"playUrl\":null}]}}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));

        StoryDetailsActivity details = openDetails(app);
        RecyclerView chapters = details.findViewById(R.id.rcv_story_details_chapters);
        assertEquals(2, chapters.getAdapter().getItemCount());
        click(chapters, 0);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(StoryPlayActivity.class.getName(), play.getComponent().getClassName());

        StoryPlayActivity player = Robolectric.buildActivity(StoryPlayActivity.class, play).setup().get();
        // Playback starts only after the url request returns and the media prepares, so the test
        // waits for it.
        assertTrue(Loop.until(() -> MTPlayerManager.getInstance(app).isPlaying()));
        assertEquals("第一集", MTPlayerManager.getInstance(app).getCurTack().getClass_name());
        assertEquals("w2", server.requests("/inside/api/v1/outer/url/work").get(0).params.get("workId"));

        player.findViewById(R.id.btn_story_play_playlist).performClick();
        // The playlist may sit in the activity's view or only in the fragment tagged playlist, so
        // both places are checked on each poll.
        assertTrue(Loop.until(() -> {
            RecyclerView list = player.findViewById(R.id.rcv_story_playlist);
            if (list == null) {
                StoryPlaylistFragment f = (StoryPlaylistFragment) player.getSupportFragmentManager().findFragmentByTag("playlist");
                list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rcv_story_playlist);
            }
            return list != null && list.getAdapter().getItemCount() == 2;
        }));

        // the locked second chapter of the playlist opens buying
        StoryPlaylistFragment playlist = (StoryPlaylistFragment) player.getSupportFragmentManager().findFragmentByTag("playlist");
        // Position 1 is the locked chapter a2.
        click(playlist.getView().findViewById(R.id.rcv_story_playlist), 1);
        Intent buy = shadowOf(player).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
    }

    @Test
    public void thePlayButtonPausesAndResumesThroughThePlaybackService() {
        String url = server.baseUrl() + "story/a1";
        server.answer("/inside/api/v1/outer/url/work", "{\"result\":0,\"data\":{\"workId\":\"w2\",\"audios\":["
                + "{\"audioId\":\"a1\",\"playUrl\":\"" + url + "\"},{\"audioId\":\"a2\",\"playUrl\":null}]}}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        StoryDetailsActivity details = openDetails(app);
        click(details.findViewById(R.id.rcv_story_details_chapters), 0);
        StoryPlayActivity player = Robolectric.buildActivity(StoryPlayActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        MTPlayerManager service = MTPlayerManager.getInstance(app);
        assertTrue(Loop.until(service::isPlaying));

        android.widget.CheckBox button = player.findViewById(R.id.btn_story_play_state);
        button.performClick();
        // The wait requires both that playback stops and that the status equals 2, not just the
        // first.
        assertTrue(Loop.until(() -> !service.isPlaying() && service.getStatus() == 2));
        // The checkbox state follows the player, so it is unchecked after pausing and checked
        // after resuming.
        assertFalse(button.isChecked());
        button.performClick();
        assertTrue(Loop.until(service::isPlaying));
        assertTrue(button.isChecked());
    }

    @Test
    public void whenTheFreeChapterEndsTheLockedNextOneAsksToBuy() {
        String url = server.baseUrl() + "story/a1";
        server.answer("/inside/api/v1/outer/url/work", "{\"result\":0,\"data\":{\"workId\":\"w2\",\"audios\":["
                + "{\"audioId\":\"a1\",\"playUrl\":\"" + url + "\"},{\"audioId\":\"a2\",\"playUrl\":null}]}}");
        // A duration of only 300 ms lets a1 finish within the wait, which brings on the locked a2
        // and the buy_tip dialog.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300, 0));
        StoryDetailsActivity details = openDetails(app);
        click(details.findViewById(R.id.rcv_story_details_chapters), 0);
        StoryPlayActivity player = Robolectric.buildActivity(StoryPlayActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();

        assertTrue(Loop.until(() -> {
            // The dialog's view is also required, since its button is looked up right after.
            androidx.fragment.app.Fragment tip = player.getSupportFragmentManager().findFragmentByTag("buy_tip");
            return tip != null && tip.getView() != null;
        }));
        player.getSupportFragmentManager().findFragmentByTag("buy_tip").getView()
                .findViewById(R.id.btn_dialog_buy_confirm).performClick();
        Intent buy = shadowOf(player).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        // butterknife enables clicks again through the main looper
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aStoryBoughtFromThePlayerIsFetchedAgainOnceNotOnEveryResume() {
        String url = server.baseUrl() + "story/a1";
        String work = "/inside/api/v1/outer/url/work";
        server.answer(work, "{\"result\":0,\"data\":{\"workId\":\"w2\",\"audios\":["
                + "{\"audioId\":\"a1\",\"playUrl\":\"" + url + "\"},{\"audioId\":\"a2\",\"playUrl\":null}]}}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        StoryDetailsActivity details = openDetails(app);
        click(details.findViewById(R.id.rcv_story_details_chapters), 0);
        ActivityController<StoryPlayActivity> player = Robolectric.buildActivity(StoryPlayActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        assertTrue(Loop.until(() -> MTPlayerManager.getInstance(app).isPlaying()));
        // as BuyActivity leaves it once paid
        app.getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE).edit().putString("w2", "w2").commit();
        // Resuming after the w2 entry is stored fetches the urls again: 1 request at start plus 1
        // gives 2.
        player.pause().resume();
        assertTrue(Loop.until(() -> server.requests(work).size() == 2));
        // The second resume must not fetch again. The test waits about 1000 ms by polling a time
        // check, ignores Loop.until's result, and then expects the count to still be 2.
        player.pause().resume();
        long end = System.currentTimeMillis() + 1000;
        Loop.until(() -> System.currentTimeMillis() > end);
        assertEquals(2, server.requests(work).size());
    }

    @Test
    public void lockedChapterOpensBuying() {
        // No url answer is set here, since tapping the locked row opens buying without any
        // playback.
        StoryDetailsActivity details = openDetails(app);
        click(details.findViewById(R.id.rcv_story_details_chapters), 1);
        Intent buy = shadowOf(details).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
    }
}

/*
 * Runs the audio-category flow end to end under Robolectric. setUp clears the shared
 * StandInServer, stores a user id and token in SharedPrefs, and wires RemotePlaybackService so
 * MTPlayerManager can bind. The test answers the category-detail request with one free track and
 * one unbought track, then opens AudioDetailsActivity with a CategoryBean. It clicks list rows and
 * checks the player state and the next started activity after each click.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.SharedPrefs;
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
public class AudioStoryTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        // reset runs before each test, so answers and recorded requests from earlier tests do not
        // affect the request lists read later.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.putString(app, "SP_KEY_USER_ID", "42");
        SharedPrefs.putString(app, "SP_KEY_USER_TOKEN", "tok42");
        RemotePlaybackService service = Robolectric.setupService(RemotePlaybackService.class);
        // Robolectric does not start services on bindService by itself; mapping the component to
        // the binder from onBind gives MTPlayerManager a live service to talk to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemotePlaybackService.class), service.onBind(new Intent()));
    }

    @Test
    public void audioStoryListPlaysAFreeTrackInTheMusicPlayer() {
        String url = server.baseUrl() + "story/a801";
        // ShadowMediaPlayer only prepares data sources it has media info for; this one lasts 60000
        // ms and has a preparation delay of 0, so the free track can play at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Track 801 has a playable url and free true, while 802 has an empty url and free false;
        // purchase confId 4 is the value the shop link is later expected to carry.
        server.answer("/book/findCategoryDetail", "{\"result\":1,\"info\":{\"title\":{\"id\":8,\"title\":\"睡前故事\",\"bannerType\":8},"
                + "\"pageContent\":[{\"id\":\"801\",\"title\":\"晚安月亮\",\"url\":\"" + url + "\",\"free\":true,\"bannerType\":8,\"imgUrl\":\"\"},"
                + "{\"id\":\"802\",\"title\":\"小星星\",\"url\":\"\",\"free\":false,\"bannerType\":8,\"imgUrl\":\"\"}],"
                + "\"purchase\":{\"confId\":4,\"isPurchased\":false}}}");
        CategoryBean category = new CategoryBean();
        category.setTitle("睡前故事");
        category.setSortNo(8);
        // as HomeFragment.onFunctionClick -> AudioDetailsActivity.start for sortNo >= 7
        Intent intent = new Intent(app, AudioDetailsActivity.class);
        intent.putExtra("bean", category);
        AudioDetailsActivity details = Robolectric.buildActivity(AudioDetailsActivity.class, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.RecyclerView);
        // Five rows is 1 header + 1 info row + 2 tracks + 1 footer, which puts track 801 at
        // position 2 and track 802 at position 3.
        assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));

        PictureBookTest.clickItem(list, 2); // header, info, then the tracks and a footer
        assertTrue(Loop.until(() -> MTPlayerManager.getInstance(app).isPlaying()));
        assertEquals("801", MTPlayerManager.getInstance(app).getCurTack().getClass_id());
        // getNextStartedActivity removes the intent it returns, so the later call for the shop
        // click sees only what that click started.
        Intent music = shadowOf(details).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), music.getComponent().getClassName());
        // the track not bought (802) is offered in the shop, not played
        PictureBookTest.clickItem(list, 3);
        Intent shop = shadowOf(details).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // The shop URL must carry skuConfId=4, taken from the purchase object in the answer.
        assertTrue(shop.getStringExtra("url").contains("skuConfId=4"));
        // The current track is still 801, so the click on the unbought track did not replace
        // playback.
        assertEquals("801", MTPlayerManager.getInstance(app).getCurTack().getClass_id());
        // Starts the music screen from the captured intent, checking only that it sets up while
        // track 801 is loaded.
        Robolectric.buildActivity(MusicPlayActivity.class, music).setup();
    }
}

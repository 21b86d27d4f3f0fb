package com.elrotro.mgarden.album.classlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.elrotro.media.player.RemotePlaybackService;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.data.CategoryTitle;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.ModuleSelectScreen;
import net.mwplay.nativefont.NativeLabel;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClassListScreenTest {

    static final String TITLES = "{\"result\":1,\"info\":{\"resVersion\":1,\"titles\":["
            + "{\"id\":1,\"name\":\"儿歌\",\"elementId\":1,\"type\":1},{\"id\":2,\"name\":\"故事\",\"elementId\":2,\"type\":1},"
            + "{\"id\":3,\"name\":\"绘本\",\"elementId\":3,\"type\":1}]}}";
    /**
     * One album with id 2 and one category with id 21; the test later expects categoryId "21" in
     * the stories request and reads the album's stored story under AUDIO_CLASS_ID_KEY + "2".
     */
    static final String ALBUMS = "{\"result\":1,\"info\":[{\"id\":2,\"name\":\"睡前故事\",\"num\":2,\"classType\":\"2\",\"resType\":\"3\","
            + "\"categoryList\":[{\"id\":21,\"name\":\"小熊\"}]}]}";
    /**
     * Two stories, 301 and 302, which give the two rows counted below.
     */
    static final String STORIES = "{\"result\":1,\"info\":{\"classList\":["
            + "{\"classId\":301,\"className\":\"小熊过河\",\"pkgName\":\"s301\",\"resUrl\":\"media/s301.mp3\",\"isPay\":1,\"free\":true},"
            + "{\"classId\":302,\"className\":\"小熊回家\",\"pkgName\":\"s302\",\"resUrl\":\"media/s302.mp3\",\"isPay\":1,\"free\":true}]}}";

    /** The home's song and story entry: the stories tab lists the album's stories; its sleep timer is set from the player's badge. */
    @Test
    public void storiesListedAndTheSleepTimerSet() {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/book/getCategoryTitleList", TITLES);
        server.answer("/book/getSecondPageList", ALBUMS);
        server.answer("/book/getClassContentList", STORIES);
        GameRun game = GameRun.start();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // the system binds the media part's RemotePlaybackService for the story player
        RemotePlaybackService service = Robolectric.setupService(RemotePlaybackService.class);
        // A bindService to this ComponentName now hands the connection the real service's binder.
        shadowOf(game.host.game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game.host.game, RemotePlaybackService.class), service.onBind(new Intent()));
        HomeStage home = HomeStageTest.reachHome(game);
        // Set only after the home is reached, so the startup video still plays GameRun's 0.1 s;
        // from here a sound lasts 600000 ms, which is 10 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // sounds last long from here on

        ModuleSelectScreen modules = GameRun.findAll(home.getRoot(), ModuleSelectScreen.class).get(0);
        GameRun.click(GameRun.findAll(modules, TextureImage.class).get(3)); // encyclopedia, reading, enlightenment, songs and stories
        // At least 100 rounds of 10 frames, then on until HANG_MS; null if the screen never comes,
        // hence the stage in the message.
        ClassListScreen albums = game.until(ClassListScreen.class, 100);
        assertNotNull("stage: " + game.stage(), albums);
        Array<StoryPlayerWidget> player = new Array<StoryPlayerWidget>();
        // The player widget is built after an answer from another thread, so the test polls every
        // 2 frames until it is found or HANG_MS has passed.
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; player.size == 0 && System.currentTimeMillis() < end; ) {
            game.host.frames(2);
            player = GameRun.findAll(albums.getRoot(), StoryPlayerWidget.class);
        }
        assertEquals(1, player.size);
        int tabs = 0;
        for (Group g : GameRun.findAll(albums.getRoot(), Group.class)) {
            tabs += g.getUserObject() instanceof CategoryTitle ? 1 : 0;
        }
        assertEquals(2, tabs); // from this entry only the songs and the stories
        assertEquals("2", server.requests("/book/getSecondPageList").get(0).params.get("elementId"));
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; server.requests("/book/getClassContentList").isEmpty() && System.currentTimeMillis() < end; ) {
            game.host.frames(2);
        }
        assertEquals("21", server.requests("/book/getClassContentList").get(0).params.get("categoryId"));
        int rows = 0;
        // At most PAUSES rounds, which is 60000 / 450 = 133; rows restarts from zero each round
        // because every findAll returns a fresh array.
        for (int i = 0; i < GameRun.PAUSES && rows < 2; i++) {
            game.pause(); // the answer comes on okhttp's thread
            rows = 0;
            for (Group g : GameRun.findAll(albums.getRoot(), Group.class)) {
                rows += "ClassItemRow".equals(g.getClass().getSimpleName()) ? 1 : 0;
            }
        }
        assertEquals(2, rows); // the album's two stories
        // the player plays story 3012 of another album: not taken for this album's story 301
        GameRun.findAll(albums.getRoot(), AlbumClassPanel.class).get(0).onPlaybackStatusChanged("3012#0", 3);
        game.host.frames(2);
        // The default "" lets the check pass when nothing at all was stored under the album's key.
        assertNotEquals("3012#0", PreferenceStore.getUserPreferences().getString(PreferenceStore.AUDIO_CLASS_ID_KEY + "2", ""));

        // Clicks the grandparent of each label reading "关"; if none matches, no dialog opens and
        // get(0) below throws IndexOutOfBoundsException.
        for (NativeLabel label : GameRun.findAll(player.get(0), NativeLabel.class)) {
            if ("关".contentEquals(label.getText())) {
                GameRun.click(label.getParent().getParent()); // the timer badge, showing "off"
            }
        }
        // 20 frames are 2/3 s of game time, for the dialog to appear on the stage.
        game.host.frames(20);
        SleepTimerDialog timer = GameRun.findAll(albums.getRoot(), SleepTimerDialog.class).get(0);
        GameRun.click(timer.findActor("2")); // after two stories
        game.host.frames(2);
        // The choice is saved as the string "2" in the settings preferences, and the player
        // manager's timed-off mode becomes the number 2.
        assertEquals("2", PreferenceStore.getSettingsPreferences().getString(PreferenceStore.AUDIO_TIME_OFF_KEY, ""));
        assertEquals(2, Platform.get().getAppManager().getPlayerManager().getTimedOffMode());
    }
}

/*
 * Robolectric tests enter ClassSelectScreen through ScreenHost with a StandInServer answer for
 * /clazz/getClassList. Slots are looked up by actor name, their VideoItem is read from the user
 * object, and taps are sent as touch events. The first test checks the button states of a
 * three-course list and that tapping the bought, unlocked one downloads its video. The second test
 * puts a downloaded song on disk, marks it as updatable, and checks that a failed update returns
 * it to the update prompt. onWifiWithRoom makes the network and storage checks pass before each
 * screen is entered.
 */
package com.elrotro.mgarden.book.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.ScreenHost;
import com.elrotro.mgarden.ShadowQuietAssetFd;
import com.elrotro.mgarden.utils.ad.ClassCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQuietAssetFd.class)
public class ClassSelectScreenTest {

    /**
     * The names that item() and tap() look up are the last segments of these pkgNames. Courses 1
     * and 2 have isPay 1 and course 3 has isPay 0.
     */
    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00ch001\",\"isPay\":1,\"classCover\":\"https://cdn.courses.example/c.png\",\"resUrl\":\"https://cdn.courses.example/v/l00ch001.mp4\"},"
            + "{\"classId\":2,\"pkgName\":\"com.x.l00ch002\",\"isPay\":1,\"classCover\":\"https://cdn.courses.example/c.png\",\"resUrl\":\"https://cdn.courses.example/v/l00ch002.mp4\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00ch003\",\"isPay\":0,\"classCover\":\"https://cdn.courses.example/c.png\",\"resUrl\":\"https://cdn.courses.example/v/l00ch003.mp4\"}]}}";

    /** Home stage's CH entry: the video courses listed from the server with their states; the bought, unlocked one downloads. */
    @Test
    public void coursesListedWithTheirStatesAndTheUnlockedOneDownloads() throws Exception {
        ScreenHost game = new ScreenHost();
        game.server.answer("/clazz/getClassList", LIST);
        // The video URL's path is answered with the body "video", so the download can write a file
        // for the isFile check at the end.
        game.server.answer("/v/l00ch001.mp4", "video");
        onWifiWithRoom();

        final ClassSelectScreen screen = game.enter(new ClassSelectScreen(ClassCache.ClassType.CH));
        final VideoItem first = item(screen, "l00ch001");
        // The screen binds its states only after the list arrives, so the wait is on the first
        // item. After that, each of the other slots can be read at once.
        assertTrue(game.until(() -> first.buttonState == VideoItem.ButtonState.BUY_UNDOWNLOAD_UNLOCK));
        // Entering with ClassType.CH must request the list with typeId 19.
        assertEquals("19", game.server.requests("/clazz/getClassList").get(0).params.get("typeId"));
        assertEquals(VideoItem.ButtonState.BUY_UNDOWNLOAD_LOCK, item(screen, "l00ch002").buttonState);
        assertEquals(VideoItem.ButtonState.UNBUY, item(screen, "l00ch003").buttonState);
        // l00ch004 is not in the server's list, yet it has a slot; it must be shown as not
        // downloadable.
        assertEquals(VideoItem.ButtonState.NOT_CAN_DOWNLOAD, item(screen, "l00ch004").buttonState);

        tap(screen, "l00ch001");
        assertTrue(game.until(() -> first.buttonState == VideoItem.ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST));
        assertTrue(first.videoFile.isFile());
    }

    /** A downloaded song with an update on the server: when the update fails, the song still offers the update and is not taken as up to date. */
    @Test
    public void failedUpdateKeepsTheSongOutdated() throws Exception {
        ScreenHost game = new ScreenHost();
        game.server.answer("/clazz/getClassList", "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
                + "{\"classId\":1,\"pkgName\":\"com.x.s01soen001\",\"isPay\":1,\"isUpdate\":1,\"classCover\":\"https://cdn.courses.example/c.png\",\"resUrl\":\"https://cdn.courses.example/v/s01soen001.mp4\"}]}}");
        onWifiWithRoom();
        File video = new File(ClassSelectScreen.classesDir + "s01soen001", "s01soen001.mp4");
        // mkdirs returns false when the folder already exists, so a folder left by an earlier run
        // fails this check.
        assertTrue(video.getParentFile().mkdirs() && video.createNewFile());

        final ClassSelectScreen screen = game.enter(new ClassSelectScreen(ClassCache.ClassType.EGEN));
        final VideoItem song = item(screen, "s01soen001");
        // The item's first Label shows the prompt text the waits below compare against.
        final Label label = GameRun.findAll(song, Label.class).first();
        assertTrue(game.until(() -> "点击更新视频".contentEquals(label.getText()))); // bound as downloaded and outdated
        tap(screen, "s01soen001"); // the server has no such video: the update fails
        // Right after the tap the label switches to the downloading text, before the failure comes
        // back.
        assertTrue(label.getText().toString().startsWith("下载中"));
        assertTrue(game.until(() -> "点击更新视频".contentEquals(label.getText())));
        // After the failure the song keeps the downloaded-but-not-latest state rather than being
        // marked up to date.
        assertEquals(VideoItem.ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST, song.buttonState);
    }

    static void onWifiWithRoom() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as active on the shadow ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // StatFs for external storage reports 1000000 blocks in total, free and available, so a
        // free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    static void tap(ClassSelectScreen screen, String name) {
        Actor slot = screen.getRoot().findActor(name);
        // The centre of the slot is taken from local to stage coordinates, then to screen
        // coordinates, because touchDown and touchUp take screen positions.
        Vector2 at = screen.stageToScreenCoordinates(slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2)));
        // A touchDown and touchUp at the same point, pointer 0 and button 0, count as a tap on
        // that slot.
        screen.touchDown((int) at.x, (int) at.y, 0, 0);
        screen.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    static VideoItem item(ClassSelectScreen screen, String name) {
        // The slot actor is found by name, and its VideoItem is stored as that actor's user
        // object.
        return (VideoItem) screen.getRoot().findActor(name).getUserObject();
    }
}

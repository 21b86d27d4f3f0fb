package com.elrotro.mgarden.by.if_.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.BaseBookView;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.by.video.StartupView;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.LaunchAdScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.CharacterButton;
import com.elrotro.mgarden.utils.GameActivity;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.NoticeHub;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChineseLessonScreenTest {

    static final String LIST = "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":["
            + "{\"classId\":1,\"pkgName\":\"com.x.l00lz001\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00lz001.zip\"},"
            + "{\"classId\":2,\"pkgName\":\"com.x.l00lz002\",\"isPay\":1,\"resUrl\":\"https://cdn.courses.example/z/l00lz002.zip\"},"
            + "{\"classId\":3,\"pkgName\":\"com.x.l00lz003\",\"isPay\":0,\"resUrl\":\"https://cdn.courses.example/z/l00lz003.zip\"}]}}";

    /** Home stage's Chinese entry: the levels shown with their locks as the server lists them; the downloaded, unlocked one opens through the bridge. */
    @Test
    public void levelsShownWithTheirLocksAndTheUnlockedOneOpens() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", LIST);
        // only the first level unlocked (bit 0 of the lock bytes)
        server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AQ==\"}}");
        GameRun game = start();
        HomeStage home = HomeStageTest.reachHome(game);
        // classesPath is a static field of ClassTile, read by reflection so the dex lands where
        // the tiles look.
        Field classesPath = ClassTile.class.getDeclaredField("classesPath");
        classesPath.setAccessible(true);
        // Only level 1 is downloaded, so it alone reaches BUY_DOWNLOAD_UNLOCK_LATEST.
        downloaded((String) classesPath.get(null), "l00lz001");

        GameRun.click(entry(home, ClassCache.ClassType.RZ));
        final ChineseLessonScreen screen = game.until(ChineseLessonScreen.class, 100);
        assertNotNull("stage: " + game.stage(), screen);
        assertTrue(until(game, () -> state(screen, "l00lz001") == ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST));
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "117".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_LOCK, state(screen, "l00lz002"));
        assertEquals(ClassButtonState.UNBUY, state(screen, "l00lz003"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, "l00lz004"));
        nextPage(game, screen, "l00lz");
        game.pause();
        NoticeHub.instance.notifyObservers("elrotro://path?page=rz"); // a link to this very map: it stays open
        // Sixty frames let any navigation happen before the stage is compared by identity.
        game.host.frames(60);
        assertSame(screen, game.stage());

        while (shadowOf(game.host.game).getNextStartedActivity() != null) {
            // what the home started before (not this test's subject)
        }
        GameRun.click(card(screen, "l00lz001"));
        // Two frames let the click start the activity.
        game.host.frames(2);
        Intent lesson = shadowOf(game.host.game).getNextStartedActivity();
        assertNotNull(lesson);
        assertEquals(GameActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("l00lz001", lesson.getStringExtra("classId"));
        // The default of -1 would mean the extra was never set, so 0 must be put explicitly.
        assertEquals(0, lesson.getIntExtra("pyLevel", -1));
    }

    /**
     * The start; the startup video plays 0.1 s, later media an hour (Robolectric's player restarts a
     * looping music more than once at each end, so short looping music floods the looper).
     */
    public static GameRun start() {
        GameRun game = GameRun.start();
        // the phone's shared storage, which the storage-permission check of the bridge reads
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            BaseStage stage = LoginGame.getInstance().getCurrentStage();
            // A null stage counts as the opening, since media can start before any stage is
            // current.
            boolean opening = stage == null || stage instanceof StartupView || stage instanceof LaunchAdScreen;
            // Durations are 100 ms for the opening and 3,600,000 ms (one hour) afterwards.
            return new ShadowMediaPlayer.MediaInfo(opening ? 100 : 3600000, 0);
        });
        return game;
    }

    /** Draws frames until done says so (the server answers on other threads); false only on a hang. */
    public static boolean until(GameRun game, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + GameRun.HANG_MS;
        while (System.currentTimeMillis() < end) {
            // A frame is drawn before each check, so even an already-true condition costs one
            // frame.
            game.host.frames(1);
            if (done.call()) {
                return true;
            }
            // The 20 ms sleep lets the server's threads answer between frames.
            Thread.sleep(20);
        }
        return false;
    }

    /** The home stage's entry button of a subject. */
    public static CharacterButton entry(HomeStage home, ClassCache.ClassType type) {
        // Returns the first button whose type matches; a missing entry fails with its type.
        for (CharacterButton button : GameRun.findAll(home.getRoot(), CharacterButton.class)) {
            if (button.getType() == type) {
                return button;
            }
        }
        throw new AssertionError("no entry " + type);
    }

    /** A course as a finished download leaves it: its dex where the level map looks. */
    public static void downloaded(String classesDir, String level) throws Exception {
        // For example, classesDir/l00lz001/l00lz001.dex.
        File dex = new File(classesDir, level + File.separator + level + ".dex");
        // mkdirs returns false when the folder exists, so isDirectory lets a repeat call pass;
        // createNewFile and isFile work the same way.
        assertTrue(dex.getParentFile().mkdirs() || dex.getParentFile().isDirectory());
        assertTrue(dex.createNewFile() || dex.isFile());
    }

    static LessonCard card(ChineseLessonScreen screen, String level) {
        return (LessonCard) ((Group) screen.getRoot().findActor(level)).findActor("ch1");
    }

    /**
     * A subject's home entry opens its level map: three courses listed (bought, bought, to buy), only the first
     * unlocked (bit 0 of the lock bytes); the levels show those states and the fourth, not listed, can't download.
     */
    public static void levelsShownWithTheirLocks(ClassCache.ClassType entry, Class<? extends BaseStage> screenType,
                                                 String prefix, String typeId) throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        StringBuilder list = new StringBuilder();
        // Produces prefix001 to prefix003; for "l00lz" that is com.x.l00lz001 and l00lz002 with
        // isPay 1, and l00lz003 with isPay 0. Commas go only between items.
        for (int i = 1; i <= 3; i++) {
            list.append(i == 1 ? "" : ",").append("{\"classId\":").append(i).append(",\"pkgName\":\"com.x.").append(prefix).append("00").append(i)
                    .append("\",\"isPay\":").append(i == 3 ? 0 : 1).append(",\"resUrl\":\"https://cdn.courses.example/z/").append(prefix).append("00").append(i).append(".zip\"}");
        }
        server.answer("/clazz/getClassList", "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":[" + list + "]}}");
        // This is the same lock answer as the single-screen tests, so only the first level is
        // unlocked.
        server.answer("/clazz/getOffLineClazzLockInfo", "{\"result\":1,\"info\":{\"classLockInfo\":\"AQ==\"}}");
        GameRun game = start();
        HomeStage home = HomeStageTest.reachHome(game);

        GameRun.click(entry(home, entry));
        final BaseStage screen = game.until(screenType, 100);
        assertNotNull("stage: " + game.stage(), screen);
        // Nothing is downloaded here, so the first level stays at the undownloaded state.
        assertTrue(until(game, () -> state(screen, prefix + "001") == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK));
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> typeId.equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_LOCK, state(screen, prefix + "002"));
        assertEquals(ClassButtonState.UNBUY, state(screen, prefix + "003"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(screen, prefix + "004"));
        nextPage(game, screen, prefix);
    }

    /** The level bar's second level turns the map to its page, which shows its title and speaks it (placeholders). */
    static void nextPage(GameRun game, BaseStage screen, String prefix) {
        // Clicks the actor named prefix + "002" in the first BaseBookView's level bar.
        GameRun.click(GameRun.findAll(screen.getRoot(), BaseBookView.class).first().findActor(prefix + "002"));
        PagedScroller pages = GameRun.findAll(screen.getRoot(), PagedScroller.class).first();
        // Allows up to 10 frames for the zero-based page index to reach 1, the second page.
        assertTrue(game.host.framesUntil(10, () -> pages.getCurrentPage() == 1));
        game.host.frames(150); // the title falls in after 1.1 s (4.1 s with the hand there) and speaks
        // Checked again after the title's animation, so the fall and speech must not turn the page
        // back.
        assertEquals(1, pages.getCurrentPage());
    }

    static ClassButtonState state(BaseStage screen, String level) {
        return ((LessonCard) ((Group) screen.getRoot().findActor(level)).findActor("ch1")).getDownloadState();
    }
}

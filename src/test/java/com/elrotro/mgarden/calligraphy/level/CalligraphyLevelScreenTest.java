package com.elrotro.mgarden.calligraphy.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.utils.guide.TextureImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalligraphyLevelScreenTest {

    /** The 66 calligraphy lessons (18 pages of cards): the first paid, the second not, the third not yet published. */
    static String list() {
        StringBuilder classes = new StringBuilder();
        // Builds ids l00hw001 to l00hw066 via %03d. Only i == 2 has isPay 0, and only i == 3 lacks
        // a resUrl.
        for (int i = 1; i <= 66; i++) {
            String id = String.format("l00hw%03d", i);
            classes.append(i == 1 ? "" : ",").append("{\"classId\":").append(i).append(",\"pkgName\":\"com.x.").append(id)
                    .append("\",\"isPay\":").append(i == 2 ? 0 : 1)
                    .append(i == 3 ? "" : ",\"resUrl\":\"https://cdn.courses.example/z/" + id + ".zip\"").append("}");
        }
        return "{\"result\":1,\"info\":{\"page\":{\"currentPage\":1,\"isMore\":0},\"classList\":[" + classes + "]}}";
    }

    /** Home's calligraphy cover: the calligraphy levels shown as the server lists them, bought, to buy, or not yet there. */
    @Test
    public void homeCoverShowsTheCalligraphyLevels() {
        StandInServer server = StandInServer.get();
        server.reset();
        server.answer("/clazz/getClassList", list());
        // the phone's shared storage, which the storage-permission check of the bridge reads
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        GameRun game = GameRun.start();
        HomeStage home = HomeStageTest.reachHome(game);
        CoverScene cover = GameRun.findAll(home.getRoot(), CoverScene.class).first();
        // Index 0 among the cover's TextureImages is the calligraphy entry.
        GameRun.click(GameRun.findAll(cover, TextureImage.class).get(0)); // calligraphy, drawing Chinese, painting
        CalligraphyLevelScreen levels = game.until(CalligraphyLevelScreen.class, 100);
        assertNotNull("stage: " + game.stage(), levels);
        // Pauses at most PAUSES times until level 1 has its state; if it never does, the asserts
        // below fail.
        for (int i = 0; i < GameRun.PAUSES && state(levels, "l00hw001") != ClassButtonState.BUY_UNDOWNLOAD_UNLOCK; i++) {
            game.pause();
        }
        // The screen must send typeId 814. anyMatch is used because the list may be requested more
        // than once.
        assertTrue(server.requests("/clazz/getClassList").stream().anyMatch(r -> "814".equals(r.params.get("typeId"))));
        assertEquals(ClassButtonState.BUY_UNDOWNLOAD_UNLOCK, state(levels, "l00hw001"));
        assertEquals(ClassButtonState.UNBUY, state(levels, "l00hw002"));
        assertEquals(ClassButtonState.NOT_CAN_DOWNLOAD, state(levels, "l00hw003"));
    }

    /**
     * Searches every ClassCard on the stage. The result is null when no card has the name, which
     * fails the assert that reads it.
     */
    static ClassButtonState state(CalligraphyLevelScreen screen, String level) {
        for (ClassListPanel.ClassCard card : GameRun.findAll(screen.getRoot(), ClassListPanel.ClassCard.class)) {
            if (level.equals(card.getName())) {
                return card.getState();
            }
        }
        return null; // pages are named after their first level: the cards are looked up among the cards
    }
}

package com.elrotro.mgarden.gallery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.classes.item2.PaintingSelectScreen;
import com.elrotro.mgarden.paint.PaintScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {
    static final String LIST = "/myt_das/gradePaintAction_collectDrawList.do";

    /**
     * My works on two pages, flipped back and on again at once: the first page's images, read again from the cache,
     * arrive after the second page is shown, and its first cell (whose image the server does not have) stays empty.
     */
    @Test
    public void quickFlipShowsNoImageOfThePageLeft() {
        StandInServer server = StandInServer.get();
        server.reset();
        StringBuilder draws = new StringBuilder(); // newest first, as the gallery orders them
        for (int i = 0; i < 8; i++) {
            String img = i == 6 ? "draw/none.png" : "common/popup/promo.png?n=" + i;
            draws.append(i == 0 ? "" : ",").append("{\"id\":").append(8 - i).append(",\"imgUrl\":\"").append(server.baseUrl())
                    .append(img).append("\",\"createTime\":1700000000000}");
        }
        server.answer(LIST, "{\"result\":1,\"drawList\":[" + draws + "]}");
        GameRun game = GameRun.start();
        PaintingSelectScreen select = PaintScreenTest.openPainting(game);
        GameRun.click(PaintScreenTest.image(select.getRoot(), "classes/hh/imgs/wdzp.png")); // My works
        GalleryScreen gallery = game.until(GalleryScreen.class, 100);
        assertNotNull("stage: " + game.stage(), gallery);
        Array<GalleryCell> cells = GameRun.findAll(gallery.getRoot(), GalleryCell.class);
        Actor left = gallery.getRoot().findActor("l");
        Actor right = gallery.getRoot().findActor("r");
        for (GalleryCell cell : cells) {
            shown(game, cell); // the first page's six images, downloaded
        }
        GameRun.click(right);
        shown(game, cells.get(1));
        GameRun.click(left);
        GameRun.click(right);
        shown(game, cells.get(1)); // read from the cache after the first page's
        assertNull(cells.get(0).image.getDrawable());
    }

    static void shown(GameRun game, GalleryCell cell) {
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; cell.image.getDrawable() == null
                && System.currentTimeMillis() < end; ) {
            game.host.frames(1);
        }
        assertNotNull(cell.image.getDrawable());
    }
}

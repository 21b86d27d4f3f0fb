package com.elrotro.mgarden.by.classes.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.album.classlist.AlbumDetailView;
import com.elrotro.mgarden.album.classlist.AlbumView;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.home.screen.ModuleSelectScreen;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElementListScreenTest {

    static final String ELEMENTS = "{\"result\":1,\"info\":{\"resVersion\":1,\"elements\":[{\"id\":41,\"name\":\"亲子阅读\",\"resType\":1}]}}";
    static final String ALBUMS = "{\"result\":1,\"info\":[{\"id\":5,\"name\":\"睡前\",\"num\":2,\"classType\":\"1\",\"resType\":\"1\","
            + "\"categoryList\":[{\"id\":51,\"name\":\"小熊\"}]},{\"id\":6,\"name\":\"晨读\",\"num\":1,\"classType\":\"1\",\"resType\":\"1\","
            + "\"categoryList\":[{\"id\":61,\"name\":\"小鸟\"}]}]}";

    private StandInServer server;
    private GameRun game;
    private HomeStage home;

    /** The server answers the shelf and its albums; the game is started and reaches the home. */
    @Before
    public void reachHome() {
        server = StandInServer.get();
        server.reset();
        server.answer("/book/getElementList", ELEMENTS);
        server.answer("/book/getSecondPageList", ALBUMS);
        game = GameRun.start();
        home = HomeStageTest.reachHome(game);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // sounds last long from here on
    }

    /** The home's parent-child reading shelf: the server's shelf (titleId 4) and its albums shown. */
    @Test
    public void readingShelfShowsTheServersAlbums() {
        ElementListScreen shelf = openShelf(game, home, 1);
        Array<AlbumView> albums = new Array<AlbumView>();
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; albums.size < 2 && System.currentTimeMillis() < end; ) {
            game.host.frames(2);
            albums = GameRun.findAll(shelf.getRoot(), AlbumView.class);
        }
        assertEquals(2, albums.size);
        assertEquals(1, GameRun.findAll(shelf.getRoot(), AlbumDetailView.class).size);
        assertTrue(server.requests("/book/getElementList").stream().anyMatch(r -> "4".equals(r.params.get("titleId"))));
        assertEquals("41", server.requests("/book/getSecondPageList").get(0).params.get("elementId"));
    }

    /** The shelf opened a second time: the shelf saved on the first visit and the server's answer both arrive, one detail view shows. */
    @Test
    public void shelfOpenedAgainShowsOneDetailView() {
        ElementListScreen shelf = openShelf(game, home, 1);
        game.pause();
        for (Actor actor : shelf.getRoot().getChildren()) {
            if (actor instanceof TintOnTouchImage) {
                GameRun.click(actor); // back
            }
        }
        home = game.until(HomeStage.class, 100);
        assertNotNull("stage: " + game.stage(), home);
        game.host.frames(60);
        game.pause();
        shelf = openShelf(game, home, 2); // the saved answer and the server's: a detail view each
        assertEquals(1, GameRun.findAll(shelf.getRoot(), AlbumDetailView.class).size);
    }

    /** Taps the parent-child reading on the home and draws frames until the shelf's detail views have asked for their albums. */
    static ElementListScreen openShelf(GameRun game, HomeStage home, int albumRequests) {
        int asked = StandInServer.get().requests("/book/getSecondPageList").size() + albumRequests;
        ModuleSelectScreen modules = GameRun.findAll(home.getRoot(), ModuleSelectScreen.class).get(0);
        GameRun.click(GameRun.findAll(modules, TextureImage.class).get(1)); // encyclopedia, parent-child reading, ...
        ElementListScreen shelf = game.until(ElementListScreen.class, 100);
        assertNotNull("stage: " + game.stage(), shelf);
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; System.currentTimeMillis() < end
                && StandInServer.get().requests("/book/getSecondPageList").size() < asked; ) {
            game.host.frames(2);
        }
        assertTrue(StandInServer.get().requests("/book/getSecondPageList").size() >= asked);
        game.host.frames(2);
        return shelf;
    }
}

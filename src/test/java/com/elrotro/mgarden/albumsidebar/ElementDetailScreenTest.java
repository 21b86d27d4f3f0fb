/*
 * Robolectric tests run the game through GameRun and open an element's page from the home shelf.
 * Its answers for the element list, albums and class list are set on the StandInServer before home
 * is reached. The first test checks that three episodes are listed and the sidebar shown, and that
 * tapping the unbought episode opens a PurchaseDialog on the same page. The second test sends a
 * link album with an empty class list and checks that the page stays with no class groups. Because
 * answers arrive on okhttp's thread, each check pauses the game repeatedly before looking.
 */
package com.elrotro.mgarden.albumsidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.album.classlist.ClassItemGroup;
import com.elrotro.mgarden.album.classlist.PurchaseDialog;
import com.elrotro.mgarden.album.classlist.VideoClassItem;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;

import net.mwplay.nativefont.NativeLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElementDetailScreenTest {

    /** The home shelf's elements (titleId 1); the first is an album of cartoons (resType 2). */
    public static String elements(StandInServer server) {
        // The cover URL is built on the server's baseUrl, so cover fetches go to the same server
        // as the JSON.
        String cover = server.baseUrl() + "covers/e.png";
        // Two elements, 11 and 12. The first card clicked is element 11, which is why the test
        // looks for elementId 11 in getSecondPageList.
        return "{\"result\":1,\"info\":{\"resVersion\":1,\"elements\":["
                + "{\"id\":11,\"name\":\"动画\",\"imgUrl\":\"" + cover + "\",\"num\":3,\"resType\":2,\"width\":3,\"height\":4},"
                + "{\"id\":12,\"name\":\"绘本\",\"imgUrl\":\"" + cover + "\",\"num\":3,\"resType\":1,\"width\":3,\"height\":4}]}}";
    }

    /**
     * One album, 7, with a single category, 71, which the test expects as categoryId. "VIDEO"
     * occurs once here, so replace() changes only the resType.
     */
    public static final String ALBUMS = "{\"result\":1,\"info\":[{\"id\":7,\"name\":\"动画\",\"num\":3,\"classType\":\"3\",\"resType\":\"VIDEO\","
            + "\"categoryList\":[{\"id\":71,\"name\":\"第一季\"}]}]}";

    public static String videos(StandInServer server) {
        // Episodes 701 and 702 have isPay 1 and free true. Only 703, labelled 三, has isPay 0 and
        // free false, and the test taps it as the unbought one.
        return "{\"result\":1,\"info\":{\"classList\":["
                + "{\"classId\":701,\"className\":\"一\",\"pkgName\":\"v701\",\"classResType\":\"VIDEO\",\"resUrl\":\"" + server.baseUrl() + "v/701.mp4\",\"isPay\":1,\"free\":true},"
                + "{\"classId\":702,\"className\":\"二\",\"pkgName\":\"v702\",\"classResType\":\"VIDEO\",\"resUrl\":\"" + server.baseUrl() + "v/702.mp4\",\"isPay\":1,\"free\":true},"
                + "{\"classId\":703,\"className\":\"三\",\"pkgName\":\"v703\",\"classResType\":\"VIDEO\",\"resUrl\":\"" + server.baseUrl() + "v/703.mp4\",\"isPay\":0,\"free\":false}]}}";
    }

    /** The home shelf's card opens the element's page: the album sidebar and its episodes as the server lists them. */
    public static ElementDetailScreen openCartoons(GameRun game, StandInServer server) {
        return openCartoons(game, server, ALBUMS, videos(server));
    }

    static ElementDetailScreen openCartoons(GameRun game, StandInServer server, String albums, String classes) {
        // All three answers are registered before home is reached, so any request made on the way
        // already finds its answer.
        server.answer("/book/getElementList", elements(server));
        server.answer("/book/getSecondPageList", albums);
        server.answer("/book/getClassContentList", classes);
        HomeStage home = HomeStageTest.reachHome(game);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // sounds last long from here on
        Array<CoverCardActor> cards = new Array<CoverCardActor>();
        // The search is retried for at most GameRun.PAUSES pauses; if no card has appeared by
        // then, cards.get(0) throws.
        for (int i = 0; i < GameRun.PAUSES && cards.size == 0; i++) {
            game.pause();
            cards = GameRun.findAll(home.getRoot(), CoverCardActor.class);
        }
        GameRun.click(cards.get(0));
        ElementDetailScreen page = game.until(ElementDetailScreen.class, 100);
        // The message carries the current stage, so a failure shows where the game ended up
        // instead of the page.
        assertNotNull("stage: " + game.stage(), page);
        return page;
    }

    /** The episodes listed; one not bought is offered for sale instead of played. */
    @Test
    public void shelfCardShowsTheAlbumsEpisodesAndOffersTheUnboughtOne() {
        StandInServer server = StandInServer.get();
        server.reset();
        GameRun game = GameRun.start();
        ElementDetailScreen page = openCartoons(game, server);

        Array<VideoClassItem> episodes = new Array<VideoClassItem>();
        // Each retry searches the page again because the list is rebuilt when the answer arrives;
        // the loop ends early once all three episodes are found.
        for (int i = 0; i < GameRun.PAUSES && episodes.size < 3; i++) {
            game.pause(); // the answers come on okhttp's thread
            episodes = GameRun.findAll(page.getRoot(), VideoClassItem.class);
        }
        assertEquals(3, episodes.size);
        assertEquals(1, GameRun.findAll(page.getRoot(), AlbumSidebar.class).size);
        // Several getSecondPageList requests may be recorded, so it is enough that any one of them
        // names element 11.
        assertTrue(server.requests("/book/getSecondPageList").stream().anyMatch(r -> "11".equals(r.params.get("elementId"))));
        assertEquals("71", server.requests("/book/getClassContentList").get(0).params.get("categoryId"));

        // The unbought episode is picked by its label text, not by its position in the list.
        for (VideoClassItem episode : episodes) {
            for (NativeLabel label : GameRun.findAll(episode, NativeLabel.class)) {
                if ("三".contentEquals(label.getText())) {
                    GameRun.click(episode); // the one not bought
                }
            }
        }
        // Two frames give the click time to add the purchase dialog.
        game.host.frames(2);
        assertEquals(1, GameRun.findAll(page.getRoot(), PurchaseDialog.class).size);
        // The page is still the current stage, so the tap offered a purchase and did not open a
        // player.
        assertSame(page, game.stage());
    }

    /** A link album whose category has no class list yet: the page stays, with no classes. */
    @Test
    public void linkAlbumWithoutClassListShowsNoClasses() {
        StandInServer server = StandInServer.get();
        server.reset();
        GameRun game = GameRun.start();
        // The album's resType becomes LINK, and the class list answer has an empty info object
        // with no classList.
        ElementDetailScreen page = openCartoons(game, server, ALBUMS.replace("VIDEO", "LINK"), "{\"result\":1,\"info\":{}}");

        for (int i = 0; i < GameRun.PAUSES && server.requests("/book/getClassContentList").isEmpty(); i++) {
            game.pause();
        }
        game.pause().pause(); // the answer comes on okhttp's thread
        // Exactly one class list request is expected, and it does not lead to another one.
        assertEquals(1, server.requests("/book/getClassContentList").size());
        assertEquals(0, GameRun.findAll(page.getRoot(), ClassItemGroup.class).size);
        assertSame(page, game.stage());
    }
}

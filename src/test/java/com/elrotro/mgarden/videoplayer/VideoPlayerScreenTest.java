/*
 * Follows one episode from a shelf's cartoon album into the video screen and out to a TV. A Device
 * is placed in DLNAContainer, then the game starts, and Robolectric's shadows are given connected
 * Wi-Fi and shared storage. The album page is opened through ElementDetailScreenTest.openCartoons
 * and its first VideoClassItem is clicked. In the player, the button drawn with the projection
 * texture is clicked and the device is picked from the Android dialog's list. The game is then
 * paused step by step until a MultiPointController reads the TV's transport state as PLAYING.
 */
package com.elrotro.mgarden.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.charonchui.cyberlink.engine.DLNAContainer;
import com.charonchui.cyberlink.engine.MultiPointController;
import com.elrotro.appstore.dlna.R;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.album.classlist.VideoClassItem;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreenTest;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.platform.Platform;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerScreenTest {

    /** An episode of a shelf's cartoon album plays in the video screen; the projection button casts it to a TV found on the network. */
    @Test
    public void episodeCastToTheChosenTv() {
        StandInServer server = StandInServer.get();
        server.reset();
        Device tv = new Device("uuid:tv-7", "客厅电视");
        DLNAContainer.getInstance().addDevice(tv); // as the DLNA search finds it
        // The device was added before GameRun.start, so it is already in the container when the
        // game comes up.
        GameRun game = GameRun.start();
        // the phone's shared storage, which the storage-permission check of the bridge reads
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // casting is done on the home Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) game.host.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets connected Wi-Fi as the active network; the arguments are the detailed state, the
        // type, subtype 0, available true and the state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ElementDetailScreen page = ElementDetailScreenTest.openCartoons(game, server);
        VideoClassItem first = null;
        // Items appear only after the album has loaded, so the loop pauses the game up to
        // GameRun.PAUSES times and takes the first item it finds.
        for (int i = 0; i < GameRun.PAUSES && first == null; i++) {
            game.pause();
            first = GameRun.findAll(page.getRoot(), VideoClassItem.class).size > 0 ? GameRun.findAll(page.getRoot(), VideoClassItem.class).get(0) : null;
        }
        GameRun.click(first);
        // until returns null if no VideoPlayerScreen turns up within its bound of 100, and the
        // assertion message then names the stage shown instead.
        VideoPlayerScreen player = game.until(VideoPlayerScreen.class, 100);
        assertNotNull("stage: " + game.stage(), player);

        // The projection button is picked out by texture identity: the AssetLoader's texture for
        // the icon is compared with == against each button's region texture.
        Texture projection = (Texture) AssetLoader.getInstance().get("videoplayer/imgs/ic_projection_screen.png");
        for (TintOnTouchImage button : GameRun.findAll(player.getRoot(), TintOnTouchImage.class)) {
            if (((TextureRegionDrawable) button.getDrawable()).getRegion().getTexture() == projection) {
                GameRun.click(button);
            }
        }
        // Two host frames run before the latest dialog is looked up.
        game.host.frames(2);
        Dialog devices = ShadowDialog.getLatestDialog();
        assertNotNull(devices);
        RecyclerView list = devices.findViewById(R.id.device_list);
        // Robolectric lays nothing out on its own, so the list is measured and laid out at 600 by
        // 600; without that there is no view holder for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // A controller created here queries the TV's transport state from outside the app's own
        // flow.
        MultiPointController tvSide = new MultiPointController();
        // Polls, pausing the game each time, until the state is PLAYING or the PAUSES bound is
        // reached.
        for (int i = 0; i < GameRun.PAUSES && !"PLAYING".equals(tvSide.getTransportState(tv)); i++) {
            game.pause();
        }
        assertEquals("PLAYING", tvSide.getTransportState(tv));
        assertEquals("701#0", Platform.get().getAppManager().dlnaControl().cPlayId()); // the first episode
    }
}

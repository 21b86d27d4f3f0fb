/*
 * Drives painting end to end: from the home's cover to the painting choice and into free painting,
 * where a pen simulated on Robolectric's Bluetooth shadows writes a stroke. The test then checks
 * the canvas and the uploaded PNG and confirms that My works lists the saved drawing. image finds
 * an actor by the texture it draws, and openPainting gives other tests a settled painting choice.
 * idle pumps the pen library's worker, the main looper and one game frame. penWrites scans for the
 * pen, connects it and feeds points through its GATT callback.
 */
package com.elrotro.mgarden.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.calnefen.drawinglib.Constant;
import com.calnefen.drawinglib.PenTest;
import com.calnefen.drawinglib.RyDrawingManager;
import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.classes.item2.PaintingSelectScreen;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.HomeStageTest;
import com.elrotro.mgarden.gallery.GalleryCell;
import com.elrotro.mgarden.gallery.GalleryScreen;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.IRyDrawingManager;
import com.elrotro.mgarden.utils.platform.IScanListener;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaintScreenTest {
    /**
     * Paths as recorded by the server; the UPLOAD request carries the base64String and drawId
     * parameters read further down.
     */
    static final String UPLOAD = "/myt_das/gradePaintAction_uploadDrawTraj.do";
    static final String LIST = "/myt_das/gradePaintAction_collectDrawList.do";

    /** The image of a path among the images under a group. */
    public static Actor image(Group root, String path) {
        // Matching is by identity: the texture AssetLoader holds for the path is compared with
        // each TextureImage's region texture, so only an image drawn from that loaded texture
        // matches, and an AssertionError is thrown if none does.
        Object texture = AssetLoader.getInstance().get(path);
        for (TextureImage image : GameRun.findAll(root, TextureImage.class)) {
            if (image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture() == texture) {
                return image;
            }
        }
        throw new AssertionError("no image " + path);
    }

    /** From the home's painting cover to the painting choice, its transition done. */
    public static PaintingSelectScreen openPainting(GameRun game) {
        HomeStage home = HomeStageTest.reachHome(game);
        CoverScene cover = GameRun.findAll(home.getRoot(), CoverScene.class).first();
        GameRun.click(GameRun.findAll(cover, TextureImage.class).get(2)); // calligraphy, drawing Chinese, painting
        PaintingSelectScreen select = game.until(PaintingSelectScreen.class, 100);
        assertNotNull("stage: " + game.stage(), select);
        game.pause();
        return select;
    }

    /**
     * Each of five rounds sleeps 20 ms so other threads can post their work, then runs
     * PenTest.worker and drains the main looper; one game frame at the end lets the game pick up
     * the results.
     */
    static void idle(GameRun game) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            PenTest.worker();
            shadowOf(Looper.getMainLooper()).idle();
        }
        game.host.frames(1);
    }

    /** The pen (Robolectric's Bluetooth shadows, as in PenTest) found, linked, and its points sent; each point is x, y, pressure. */
    static void penWrites(GameRun game, int[][] points) throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) MGardenApplication.instance.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is enabled on its shadow before init and the scan start, so the scan is
        // started on an enabled adapter.
        shadowOf(adapter).setEnabled(true);
        IRyDrawingManager pen = Platform.get().getAppManager().getRyDrawingManager();
        pen.init();
        pen.startScanRyDrawingDevice();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("RY-Pen");
        final java.util.List<String> found = new java.util.ArrayList<>();
        pen.setLeScanListener(new IScanListener() {
            public void onLeScanStart() { }
            public void onLeScanEnd() { }
            public void onDeviceFound(HashMap<String, String> mac, int rssi, byte[] record) { found.add(mac.get("name")); }
            public void onBluetoothConnectionStateChange(int oldState, int newState) { }
        });
        // The device is handed to the adapter's single registered LE scan callback, as if a scan
        // had seen it, with RSSI -40 and an empty record; the loop idles until the listener has
        // recorded a name or HANG_MS runs out.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; found.isEmpty() && System.currentTimeMillis() < end; ) {
            idle(game);
        }
        // The chosen device is passed in the same map form the scan listener receives, keyed by
        // name and address, matching the device built above.
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put("name", "RY-Pen");
        chosen.put("address", "00:11:22:33:44:55");
        pen.connectDevice(chosen);
        // Reflection reaches the library's private connectionManager, its BluetoothGatt and its
        // callback, so the test can act as the remote side: it registers the transfer service with
        // two characteristics on the shadow gatt, then reports a connected state.
        Object manager = ReflectionHelpers.getField(RyDrawingManager.getInstance(), "connectionManager");
        BluetoothGatt gatt = ReflectionHelpers.getField(manager, "gatt");
        BluetoothGattCallback callback = ReflectionHelpers.getField(manager, "gattCallback");
        BluetoothGattService service = new BluetoothGattService(Constant.ServiceUUID.TRANSFER_SERVICE_UUID, 0);
        service.addCharacteristic(PenTest.characteristic("0000ff01-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic realtime = PenTest.characteristic("0000ff02-0000-1000-8000-00805f9b34fb");
        service.addCharacteristic(realtime);
        shadowOf(gatt).addDiscoverableService(service);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(game);
        int time = 0;
        for (int[] p : points) {
            time += 10;
            // Each point is packed as ten big-endian bytes: x, y and pressure as two bytes each,
            // two zero bytes, then a time that rises by 10 per point; for example, {4000, 3000,
            // 50} at time 10 gives 0x0F 0xA0 0x0B 0xB8 0x00 0x32 0 0 0x00 0x0A. Values above 65535
            // keep only their low 16 bits.
            realtime.setValue(new byte[]{(byte) (p[0] >> 8), (byte) p[0], (byte) (p[1] >> 8), (byte) p[1],
                    (byte) (p[2] >> 8), (byte) p[2], 0, 0, (byte) (time >> 8), (byte) time});
            callback.onCharacteristicChanged(gatt, realtime);
            idle(game);
        }
        assertEquals(2, pen.getRyConnectionState());
    }

    /** Home's painting cover, free painting, a stroke of the pen saved to the server, then My works lists the drawings. */
    @Test
    public void penPaintingSavedAndListedInTheGallery() throws Exception {
        StandInServer server = StandInServer.get();
        server.reset();
        GameRun game = GameRun.start();
        PaintingSelectScreen select = openPainting(game);

        GameRun.click(image(select.getRoot(), "classes/hh/imgs/fhh.png"));
        PaintScreen paint = game.until(PaintScreen.class, 100);
        assertNotNull("stage: " + game.stage(), paint);
        game.host.frames(30);
        // the pen's y runs along the canvas' width, its x from the canvas' top down
        penWrites(game, new int[][]{{4000, 3000, 50}, {4000, 6000, 60}, {4000, 9000, 60}, {4000, 9000, 0}});
        PaintCanvas canvas = GameRun.findAll(paint.getRoot(), PaintCanvas.class).first();
        assertEquals(1, canvas.strokes.size());
        Point2 first = canvas.strokes.get(0).getPoints().get(0);
        // The coordinates are compared as one joined string, so a failure shows both values at
        // once.
        assertEquals(234 + "," + 334, first.getX() + "," + first.getY());

        GameRun.click(image(paint.getRoot(), "classes/fp/imgs/save.png"));
        game.host.frames(20);
        GameRun.click(image(paint.getRoot(), "main/imgs/que_ding_an_niu.png"));
        // The loop pauses up to GameRun.PAUSES times until the upload is recorded; if it never
        // arrives, get(0) below throws instead of asserting.
        for (int i = 0; i < GameRun.PAUSES && server.requests(UPLOAD).isEmpty(); i++) {
            game.pause();
        }
        String png = server.requests(UPLOAD).get(0).params.get("base64String");
        byte[] bytes = Base64.decode(png, Base64.DEFAULT);
        // The uploaded PNG is decoded into a Pixmap, whose getPixel returns an RGBA8888 int, so &
        // 0xff reads alpha: (469, 334) must be drawn on, and (100, 100) must be fully zero.
        Pixmap saved = new Pixmap(bytes, 0, bytes.length);
        assertEquals(1011, saved.getWidth());
        assertTrue((saved.getPixel(469, 334) & 0xff) != 0);
        assertEquals(0, saved.getPixel(100, 100));

        // the server now lists the drawing under the user's works
        String drawId = server.requests(UPLOAD).get(0).params.get("drawId");
        // From here on, the list answer points at an image named after the uploaded drawId; the
        // gallery is then expected to fetch /draw/<drawId>.png, which the loop below waits for.
        server.answer(LIST, "{\"result\":1,\"drawList\":[{\"id\":7,\"imgUrl\":\"https://img.courses.example/draw/" + drawId
                + ".png\",\"createTime\":1700000000000}]}");
        game.pause();
        GameRun.click(image(paint.getRoot(), "classes/fp/imgs/back.png"));
        select = game.until(PaintingSelectScreen.class, 100);
        assertNotNull("stage: " + game.stage(), select);
        game.pause();
        GameRun.click(image(select.getRoot(), "classes/hh/imgs/wdzp.png"));
        GalleryScreen gallery = game.until(GalleryScreen.class, 100);
        assertNotNull("stage: " + game.stage(), gallery);
        for (int i = 0; i < GameRun.PAUSES && server.requests("/draw/" + drawId + ".png").isEmpty(); i++) {
            game.pause();
        }
        // u1001 is the uid in HomeStageTest.LOGIN_ANSWER, so the list is asked for the logged-in
        // user's works.
        assertEquals("u1001", server.requests(LIST).get(0).params.get("uid"));
        assertEquals(1, server.requests("/draw/" + drawId + ".png").size());
        com.badlogic.gdx.utils.Array<GalleryCell> cells = GameRun.findAll(gallery.getRoot(), GalleryCell.class);
        // With one drawing listed, only the first cell shows and the second stays hidden.
        assertTrue(cells.get(0).isVisible());
        assertTrue(!cells.get(1).isVisible());
    }
}

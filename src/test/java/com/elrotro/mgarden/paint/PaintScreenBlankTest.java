package com.elrotro.mgarden.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.ScreenHost;
import com.elrotro.mgarden.utils.guide.PopupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Its own class (own JVM): the game's singletons of PaintScreenTest's run would stay in this one. */
@RunWith(RobolectricTestRunner.class)
public class PaintScreenBlankTest {
    /** Save on a blank canvas: nothing is written nor sent, the child is asked for a few more strokes. */
    @Test
    public void blankCanvasIsNotSaved() throws Exception {
        // The paint screen is entered directly on a new host, without the launch and home flow.
        ScreenHost game = new ScreenHost();
        PaintScreen paint = game.enter(new PaintScreen());
        GameRun.click(PaintScreenTest.image(paint.getRoot(), "classes/fp/imgs/save.png"));
        // Frames for the save click to run and its toast to show.
        game.host.frames(5);

        android.view.View toast = ShadowToast.getLatestToast().getView(); // the bridge's Android toast
        assertEquals("再画几笔保存！", ((android.widget.TextView) toast.findViewById(com.elrotro.appstore.ma.R.id.content)).getText().toString());
        // No dialog opens, so there is nothing to confirm and no upload can follow.
        assertEquals(0, GameRun.findAll(paint.getRoot(), PopupDialog.class).size);
        assertTrue(game.server.requests(PaintScreenTest.UPLOAD).isEmpty());
    }
}

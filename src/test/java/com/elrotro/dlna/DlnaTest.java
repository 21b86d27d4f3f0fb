/*
 * Checks the DLNA path: a device is added to DLNAContainer, chosen in DlnaDeviceDialog, and then
 * controlled through the IDLNAControl from AndroidAppManager. Choosing a row must run the
 * callback, close the dialog and mark that device as selected. Play and pause then go to that
 * device.
 */
package com.elrotro.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.charonchui.cyberlink.engine.DLNAContainer;
import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.dlna.R;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.platform.IDLNAControl;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

    @Test
    public void chooseDeviceInDialogThenPlayAndPauseOnIt() {
        Device tv = new Device("uuid:tv-1", "客厅电视");
        DLNAContainer.getInstance().addDevice(tv);
        // as the video screen reaches it through the bridge
        IDLNAControl control = new AndroidAppManager().dlnaControl();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the callback, since Java lambdas cannot
        // assign captured locals.
        boolean[] chosen = new boolean[1];
        DlnaDeviceDialog dialog = new DlnaDeviceDialog(activity);
        dialog.setDeviceChosenCallback(() -> chosen[0] = true);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.device_list);
        assertTrue(Loop.until(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        // A layout pass is needed before view holders exist, as in the other list clicks.
        list.layout(0, 0, 600, 600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(chosen[0]);
        assertFalse(dialog.isShowing());
        // assertSame requires the very device object that was added, not an equal copy.
        assertSame(tv, DLNAContainer.getInstance().getSelectedDevice());

        // The play id 12#3 must come back unchanged from cPlayId.
        control.play("12#3", "http://127.0.0.1/video12.mp4");
        assertTrue(Loop.until(control::isPlaying));
        assertEquals("12#3", control.cPlayId());
        control.pause();
        assertTrue(Loop.until(control::isPause));
        // After pausing, isPause holds and isPlaying no longer does.
        assertFalse(control.isPlaying());
    }
}

/*
 * Starts MTGTIntentService with a GeTui message-data intent whose payload is the bytes of "main".
 * It then polls until some activity is started and checks that it is the Launcher, opened with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.elrotro.mgarden.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.elrotro.mgarden.GameRun;
import com.elrotro.mgarden.Launcher;
import com.igexin.sdk.GTIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GeTui message "main" opens the app at its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MTGTIntentServiceTest {

    @Test
    public void pushedMainMessageOpensTheLauncher() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, MTGTIntentService.class);
        push.putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA);
        push.putExtra(GTIntentService.EXTRA_PAYLOAD, "main".getBytes());
        // startCommand(0, 1) passes no flags and start id 1, so the push intent is delivered the
        // way a real service start would deliver it.
        Robolectric.buildService(MTGTIntentService.class, push).create().startCommand(0, 1);

        Intent opened = null;
        // Each pass idles the main looper so that posted work runs, then sleeps 10 ms if nothing
        // was started yet; the loop gives up after GameRun.HANG_MS.
        for (long end = System.currentTimeMillis() + GameRun.HANG_MS; opened == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
            if (opened == null) Thread.sleep(10);
        }
        assertNotNull(opened);
        assertEquals(Launcher.class.getName(), opened.getComponent().getClassName());
        // Masking the flags checks only that NEW_TASK is set, which Android needs for an activity
        // started from a service context, and ignores any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}

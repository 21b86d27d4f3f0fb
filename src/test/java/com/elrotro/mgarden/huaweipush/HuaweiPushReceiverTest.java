/*
 * Checks that the app's HMS push receiver declines a "main" message. Called directly, onPushMsg
 * returns false, and the same push sent as a broadcast starts no activity.
 */
package com.elrotro.mgarden.huaweipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A message pushed through HMS reaches the app's receiver, which leaves it to HMS: nothing is opened. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiverTest {

    @Test
    public void pushedMessageIsLeftToHms() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears activities left queued by earlier work, so the final null check sees only what
        // this broadcast starts.
        shadowOf(app).clearNextStartedActivities();
        Intent push = new Intent(PushReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(PushReceiver.EXTRA_MSG_DATA, "main".getBytes());
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(push);
        // Exactly one receiver must be registered for the push action; the cast on the next line
        // relies on it being a HuaweiPushReceiver.
        assertEquals(1, receivers.size());
        assertFalse(((HuaweiPushReceiver) receivers.get(0)).onPushMsg(app, "main".getBytes(), new Bundle()));

        app.sendBroadcast(push);
        // The broadcast is delivered on the main looper, so the looper is idled before checking
        // for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

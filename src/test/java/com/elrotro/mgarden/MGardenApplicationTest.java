/*
 * Sends the "launcherEd::" message to UnityBridge after saving the token t7 and making a plain
 * activity UnityPlayer's current activity. The test checks that the reply is "1", and that the
 * started intent carries the token and is limited to this app's own package.
 */
package com.elrotro.mgarden;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.starter.android.UnityBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MGardenApplicationTest {

    @Test
    public void theLessonLauncherHandsTheSignedInUserOnlyToThisApp() {
        SharedPrefs.saveString(MGardenApplication.instance, "SP_TOKEN_KEY", "t7");
        Activity lesson = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = lesson;
        assertEquals("1", ReflectionHelpers.callInstanceMethod(UnityBridge.Instance(), "onReceiveMessage",
                ReflectionHelpers.ClassParameter.from(String.class, "launcherEd::")));
        // The activity start is only checked after the main looper has been idled, so work posted
        // from the message runs first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ed = shadowOf(lesson).getNextStartedActivity();
        assertEquals("t7", ed.getStringExtra("token"));
        // getPackage must equal the app's own package, so the intent carrying the token is
        // addressed to this app alone.
        assertEquals(lesson.getPackageName(), ed.getPackage());
    }
}

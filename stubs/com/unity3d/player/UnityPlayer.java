// Stand-in for the Unity player (com.unity3d.player), which no registry serves: no Unity engine
// runs here. currentActivity is the activity hosting the player (set by the host), and messages sent
// to Unity objects are kept in a plain log that can be read back.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    private boolean running;

    /** Player lifecycle, forwarded by the host activity; the stand-in only tracks whether it runs. */
    public void start() {
        running = true;
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void stop() {
        running = false;
    }

    public void destroy() {
        running = false;
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** Input for the engine: there is no engine, so the event is not consumed. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    /** The real player listens to phone calls to pause; nothing to listen to here. */
    protected void addPhoneCallListener() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
    }

    public static List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }
}

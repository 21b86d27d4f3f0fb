/*
 * Hosts a UnityPlayer as the full content view of an activity without a title bar. Each lifecycle,
 * memory, configuration, focus and input callback is forwarded to the player. The Unity command
 * line is read from the intent's "unity" extra, passed through updateUnityCommandLineArguments and
 * written back before the player is created, so subclasses can override that hook to change it.
 * The player exists from onCreate until onDestroy.
 */
package com.elrotro.starter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityHostActivity extends Activity {
    /**
     * Set in onCreate and destroyed in onDestroy, and every forwarding callback below assumes it
     * is non-null.
     */
    protected UnityPlayer unityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content, otherwise the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        String cmdLine = this.updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        // The value is written back before the player is constructed, so the intent already holds
        // the updated arguments at that point.
        getIntent().putExtra("unity", cmdLine);

        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Keep the latest intent available through getIntent().
        setIntent(intent);
    }
    // Quit Unity
    @Override protected void onDestroy ()
    {
        unityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        unityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        unityPlayer.resume();
    }

    // Start Unity
    @Override protected void onStart()
    {
        super.onStart();
        unityPlayer.start();
    }

    // Stop Unity
    @Override protected void onStop()
    {
        super.onStop();
        unityPlayer.stop();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the most severe running trim level is forwarded, and all other levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    // Notify Unity of the configuration change.
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    // Inject multiple-key events straight into UnityPlayer.
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events skip normal dispatch. All other events go through super, which
        // routes them to onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }

    // Pass key, touch and generic motion events straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return unityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return unityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return unityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return unityPlayer.injectEvent(event); }

    /**
     * By default the hook returns the argument unchanged, which is null when the intent had no
     * "unity" extra.
     */
    protected String updateUnityCommandLineArguments (String cmdLine)
    {
        return cmdLine;
    }
}

/*
 * Hosts a CustomUnityPlayer as the whole content view and forwards lifecycle, memory,
 * configuration, focus and input events to it. Before the player is created, the "unity" intent
 * extra is passed through transformUnityArg and written back to the intent, which gives subclasses
 * a hook to rewrite it.
 */
package com.elrotro.mgarden;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

public class UnityBaseActivity extends Activity {

    protected CustomUnityPlayer unityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature has to be requested before any content view is set, so it comes
        // ahead of setContentView.
        super.onCreate(savedInstanceState);
        String unityInfo = getIntent().getStringExtra("unity");
        String newUnityInfo = transformUnityArg(unityInfo);
        getIntent().putExtra("unity", newUnityInfo);

        unityView = new CustomUnityPlayer(this);
        setContentView(unityView);
        unityView.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the intent that getIntent returns; the new intent is not passed to the
        // player here.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The player is torn down before the activity's own destroy handling runs.
        unityView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unityView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        unityView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unityView.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityView.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lighter trim levels are ignored; only the critical running level is handled the same way
        // as onLowMemory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityView.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityView.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityView.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multiple-repeat key events go straight to the player. Other keys take the normal
        // dispatch path, which reaches onKeyDown and onKeyUp and from there the player.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityView.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityView.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityView.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityView.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) { return unityView.injectEvent(event); }

    /**
     * Returns the argument unchanged here; subclasses override it to change the "unity" value, and
     * a null extra stays null.
     */
    protected String transformUnityArg(String unityInfo) {
        return unityInfo;
    }
}

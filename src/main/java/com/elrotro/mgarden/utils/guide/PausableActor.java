/*
 * Base actor for video-like playback, with no-op or default hooks for subclasses to override. Its
 * lifecycle listener pauses playback when the app is paused, but only if the actor is pausable and
 * not stopped. It remembers that pause in pausedByApp, so on resume only such pauses trigger
 * onResume and then afterResume. dispose unregisters the listener.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

public class PausableActor extends Actor implements Disposable {

    protected boolean pausable;
    protected boolean pausedByApp;
    protected int videoWidth;
    protected int videoHeight;
    protected Runnable startTask;
    protected Runnable endTask;
    /**
     * Starts true so an app pause before playback begins does nothing.
     */
    protected boolean stopped = true;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setStartTask(Runnable startTask) {
        this.startTask = startTask;
    }

    public void setEndTask(Runnable endTask) {
        this.endTask = endTask;
    }

    @Override
    public void dispose() {
        Gdx.app.removeLifecycleListener(lifecycleListener);
    }

    // 应用切换时的暂停与恢复。
    protected LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void pause() {
            if (pausable && !stopped) { // 还未开始的就不处理了。
                onPause();
                // Set only here, so resume ignores pauses this listener did not cause.
                pausedByApp = true;
            }
        }

        @Override
        public void resume() {
            if (pausedByApp) {
                onResume();
                // Cleared before afterResume, so that hook sees the actor as no longer app-paused.
                pausedByApp = false;
                afterResume();
            }
        }

        @Override
        public void dispose() {
            // App disposal is routed to the actor's dispose, which removes this listener.
            PausableActor.this.dispose();
        }
    };

    public void onPause() {

    }

    public void onResume() {

    }

    public void afterResume() {

    }

    public boolean isPlaying() {
        return false;
    }

    public int getCurrentPosition() {
        return 0;
    }


    public int getDuration() {
        return 1;
    }


    public void onHide() {

    }

    public void setVolume(float vol) {

    }

    public void seekTo(int progress) {

    }

    public void onLoad(FileHandle file) {

    }
}

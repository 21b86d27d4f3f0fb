/*
 * A scene2d actor that reacts to app lifecycle events through its lifecycleListener. On pause, a
 * pausable actor that is not active calls onPaused and records a pending resume. On resume, only
 * that pending mark triggers onResuming and then onResumed. The other hooks are empty defaults for
 * subclasses: never done, progress 0 of 1, and no-op load, index and file callbacks. dispose
 * unregisters the listener from Gdx.app.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

public class ManagedActor extends Actor implements Disposable {

    protected boolean pausable;
    protected boolean resumePending;
    protected boolean active = true;

    protected Runnable startListener, finishListener;
    /**
     * When the app disposes, this forwards to the actor's dispose, which removes this same
     * listener.
     */
    protected LifecycleListener lifecycleListener = new LifecycleListener() {

        @Override
        public void dispose() {
            ManagedActor.this.dispose();
        }

        @Override
        public void pause() {
            // Active or non-pausable actors get no pause callback and no pending resume, so a
            // later resume does nothing for them.
            if (pausable) {
                if (!active) {
                    onPaused();
                    resumePending = true;
                }
            }
        }

        @Override
        public void resume() {
            if (resumePending) {
                onResuming();
                // The flag is cleared before onResumed, so another resume without an intervening
                // qualifying pause fires no hooks.
                resumePending = false;
                onResumed();
            }
        }

    };

    public void onIndexChanged(int newIndex) {
    }

    public void onFileLoaded(FileHandle file) {
    }

    public boolean isDone() {
        return false;
    }

    public void setStartListener(Runnable startListener) {
        this.startListener = startListener;
    }

    public void onLoad() {

    }

    public void setFinishListener(Runnable finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Progress defaults to 0 out of the max of 1 below.
     */
    public int getProgress() {
        return 0;
    }

    public int getMaxProgress() {
        return 1;
    }

    public void onResumed() {

    }

    public void onPaused() {

    }

    public void onResuming() {

    }

    /**
     * Removes the lifecycle listener so Gdx.app no longer calls pause, resume or dispose on this
     * actor.
     */
    @Override
    public void dispose() {
        Gdx.app.removeLifecycleListener(lifecycleListener);
    }

}

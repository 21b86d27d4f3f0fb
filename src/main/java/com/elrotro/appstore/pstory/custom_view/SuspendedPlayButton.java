/*
 * Image view with an AnimationDrawable background that runs while the shared MTPlayerManager
 * reports status 3 and stops otherwise. Attaching to a window registers the view as a
 * Playback.Callback and matches the animation to the current status. Detaching unregisters it. In
 * between, onPlaybackStatusChanged keeps the animation in step.
 */
package com.elrotro.appstore.pstory.custom_view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrotro.appstore.pstory.R;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;

public class SuspendedPlayButton extends AppCompatImageView implements Playback.Callback {

    private Context context;
    private AnimationDrawable animationDrawable;

    public SuspendedPlayButton(Context context) {
        super(context);
        // The cast on the next line needs getBackground to return an AnimationDrawable, so this
        // resource must be an animation drawable; any other kind throws ClassCastException.
        setBackground(getResources().getDrawable(R.drawable.pstory_anim_play_state));
        animationDrawable = (AnimationDrawable) this.getBackground();
    }

    public SuspendedPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(getResources().getDrawable(R.drawable.pstory_anim_play_state));
        animationDrawable = (AnimationDrawable) this.getBackground();
    }

    public SuspendedPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(getResources().getDrawable(R.drawable.pstory_anim_play_state));
        animationDrawable = (AnimationDrawable) this.getBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is undone in onDetachedFromWindow, so status updates are taken only
        // between attach and detach.
        MTPlayerManager.getInstance(context).addCallbacks(this);
        // status 3: playing
        if (MTPlayerManager.getInstance(context).getStatus() == 3) {
            if (!this.animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            this.animationDrawable.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MTPlayerManager.getInstance(context).removeCallbacks(this);
    }

    @Override
    public void onPlaybackStatusChanged(String id, int state) {
        if (state == 3) {
            if (!this.animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            this.animationDrawable.stop();
        }
    }

    /**
     * The remaining callbacks are required by Playback.Callback and are left empty; only status
     * changes affect this view.
     */
    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void timedOffChanged(int timedOff, int status) {

    }

    @Override
    public void playModeChanged(int playMode) {

    }

    @Override
    public void updatePosition(int position, int duration) {

    }
}

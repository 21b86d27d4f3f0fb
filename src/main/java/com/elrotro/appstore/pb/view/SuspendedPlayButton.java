/*
 * A floating image button whose frame animation runs while the shared player is playing and stops
 * otherwise. While attached to a window it is registered as a Playback.Callback on
 * MTPlayerManager. It syncs the animation with the current status on attach, then follows changes
 * through onPlaybackStatusChanged, and ignores the other callbacks.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;

public class SuspendedPlayButton extends AppCompatImageView implements Playback.Callback {


    /**
     * Loaded in every constructor; the cast needs play_animation_drawable to be an animation
     * drawable, or construction throws ClassCastException.
     */
    private AnimationDrawable playAnimation;

    public SuspendedPlayButton(Context context) {
        super(context);
        setBackground(getResources().getDrawable(R.drawable.play_animation_drawable));
        playAnimation = (AnimationDrawable) getBackground();
    }

    public SuspendedPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(getResources().getDrawable(R.drawable.play_animation_drawable));
        playAnimation = (AnimationDrawable) getBackground();
    }

    public SuspendedPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(getResources().getDrawable(R.drawable.play_animation_drawable));
        playAnimation = (AnimationDrawable) getBackground();
    }

    /**
     * Syncing on attach picks up status changes made while detached, when no callback was
     * registered.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MTPlayerManager.getInstance(AppContext.context).addCallbacks(this);
        // status 3: playing
        if (MTPlayerManager.getInstance(AppContext.context).getStatus() == 3) {
            if (!playAnimation.isRunning()) {
                playAnimation.start();
            }
        } else {
            playAnimation.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here means the player no longer keeps a reference to a detached view.
        MTPlayerManager.getInstance(AppContext.context).removeCallbacks(this);
    }

    @Override
    public void playModeChanged(int playMode) {

    }

    @Override
    public void timedOffChanged(int timedOffMode, int remainder) {

    }

    @Override
    public void onPlaybackStatusChanged(String curMusicId, int playbackState) {
        // State 3 (playing) starts the animation, skipping start when it is already running so it
        // does not restart. Any other state stops it.
        if (playbackState == 3) {
            if (!playAnimation.isRunning()) {
                playAnimation.start();
            }
        } else {
            playAnimation.stop();
        }
    }

    @Override
    public void updatePosition(int curPos, int duration) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }
}

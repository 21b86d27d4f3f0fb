/*
 * Plays one track at a time through a single MediaPlayer that is built on first use, reset for
 * each new track and released by stop. play picks the local file or the url and prepares
 * asynchronously; onPrepared then starts output, while onCompletion and onError report back. Every
 * state change goes through setState, which forwards the state with the current track id to the
 * Callback. The prepared flag keeps seek, position and duration calls away from a player that is
 * not ready.
 */
package com.elrotro.media.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.elrotro.media.Track;

import java.io.File;

/**
 * The track player of {@link RemotePlaybackService}. The app shipped ijkplayer under this
 * name; ijkplayer is not served, so this plays through Android's {@link MediaPlayer}
 * (the downloaded file when there is one, else the track's url).
 */
public class IjkPlayback implements Playback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final Context context;
    private MediaPlayer mediaPlayer;
    private Callback callback;
    private Track currentTrack;
    private int state = STATE_NONE;
    /**
     * True only from onPrepared until another track is loaded, an error occurs or stop runs; while
     * false, seeks are ignored and position and duration read 0.
     */
    private boolean prepared;

    public IjkPlayback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void play(Track track) {
        if (track == null) {
            return;
        }
        // Same track id on a prepared player: resume in place instead of reloading and buffering
        // again.
        if (mediaPlayer != null && prepared && currentTrack != null && TextUtils.equals(currentTrack.getId(), track.getId())) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            setState(STATE_PLAYING);
            return;
        }
        // Set before setState below so that the buffering and error reports carry the new track's
        // id.
        currentTrack = track;
        prepared = false;
        if (callback != null) {
            callback.setCurrentMediaId(track.getId());
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA).build());
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            } else {
                // reset returns the player to its idle state, which setDataSource needs before a
                // second source can be set.
                mediaPlayer.reset();
            }
            String path = track.getDownloadSavePath();
            // The downloaded copy is used only when its path is non-empty and the file exists;
            // otherwise the stream url is used.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setDataSource(track.getUrl());
            }
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reported as paused first; onCompletion then lets the callback choose what plays next.
        setState(STATE_PAUSED);
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        setState(STATE_ERROR);
        if (callback != null) {
            callback.onError("MediaPlayer error " + what + "," + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setState(STATE_PAUSED);
    }

    @Override
    public void stop(boolean notifyListeners) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // Assigned directly rather than through setState so the report can be suppressed when
        // notifyListeners is false.
        state = STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onPlaybackStatusChanged(currentTrack == null ? null : currentTrack.getId(), state);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getCurrentStreamPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    private void setState(int newState) {
        state = newState;
        if (callback != null) {
            callback.onPlaybackStatusChanged(currentTrack == null ? null : currentTrack.getId(), state);
        }
    }
}

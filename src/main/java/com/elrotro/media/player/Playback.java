package com.elrotro.media.player;

import com.elrotro.media.Track;

/**
 * A player of one track at a time (used by {@link RemotePlaybackService}).
 * States are the android.support.v4.media PlaybackStateCompat ones
 * (0 none, 1 stopped, 2 paused, 3 playing, 6 buffering, 7 error).
 */
public interface Playback {

    int STATE_NONE = 0;
    int STATE_STOPPED = 1;
    int STATE_PAUSED = 2;
    int STATE_PLAYING = 3;
    int STATE_BUFFERING = 6;
    int STATE_ERROR = 7;

    /** Plays the track (resumes it when it is the current, paused one). */
    void play(Track track);

    void pause();

    /** @param notifyListeners whether the callback hears of the stop */
    void stop(boolean notifyListeners);

    void seekTo(int position);

    boolean isPlaying();

    int getState();

    int getCurrentStreamPosition();

    int getDuration();

    void setCallback(Callback callback);

    /** What a player reports. */
    interface Callback {

        void onCompletion();

        void onPlaybackStatusChanged(String trackId, int state);

        void onError(String error);

        void setCurrentMediaId(String trackId);

        void updatePosition(int position, int duration);

        void timedOffChanged(int timedOff, int num);

        void playModeChanged(int playMode);
    }
}

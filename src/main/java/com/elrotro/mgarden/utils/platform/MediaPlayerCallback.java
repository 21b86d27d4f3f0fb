/*
 * Declares listener methods through which a media player reports state, position, errors,
 * completion, play mode, and timed-off changes.
 */
package com.elrotro.mgarden.utils.platform;

public interface MediaPlayerCallback {
    void onPlaybackStatusChanged(String playingTrackId, int state);

    void updatePosition(int position, int totalTime);

    void onError(String errorMsg);

    void onCompletion();

    void setCurrentMediaId(String mediaId);

    void playModeChanged(int playMode);

    void timedOffChanged(int mode, int num);
}

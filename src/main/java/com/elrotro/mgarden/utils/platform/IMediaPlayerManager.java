/*
 * Declares a playlist-based player contract. Callers hand over a track list and an index, then
 * control playback, seeking, play mode and the timed-off setting. Updates go to
 * MediaPlayerCallback listeners added through addCallbacks and dropped through removeCallbacks or
 * clearCallback.
 */
package com.elrotro.mgarden.utils.platform;

import java.util.List;

public interface IMediaPlayerManager {
    /**
     * Player state codes run from 0 to 11 with no gaps, and STATE_NONE is 0.
     */
    int STATE_NONE = 0;
    int STATE_STOPPED = 1;
    int STATE_PAUSED = 2;
    int STATE_PLAYING = 3;
    int STATE_FAST_FORWARDING = 4;
    int STATE_REWINDING = 5;
    int STATE_BUFFERING = 6;
    int STATE_ERROR = 7;
    int STATE_CONNECTING = 8;
    int STATE_SKIPPING_TO_PREVIOUS = 9;
    int STATE_SKIPPING_TO_NEXT = 10;
    int STATE_SKIPPING_TO_QUEUE_ITEM = 11;

    void play();

    void pause();

    /**
     * Takes the same list and index as play(List, int), but unlike that method its contract does
     * not mention starting playback.
     */
    void init(List<Track> trackList, int index);

    /**
     * 设置播放列表和播放索引
     * 并且播放处于index位置的音频
     *
     * @param trackList
     * @param index
     */
    void play(List<Track> trackList, int index);

    void playNext();

    void playIndex(int index);

    boolean isPlaying();

    void playPre();

    void seekTo(int pos);

    void setPlayMode(int playMode);

    int getPlayMode();

    String getTrackId();

    Track getCurTack();

    List<Track> getCurTrackList();

    void addCallbacks(MediaPlayerCallback callbacks);

    void removeCallbacks(MediaPlayerCallback callbacks);

    void removeTrackToPlayList(Track track);

    void clearCallback();

    int getStatus();

    void setTimedOffMode(int mode);

    int getTimedOffMode();

    int getTimedOffNum();
}

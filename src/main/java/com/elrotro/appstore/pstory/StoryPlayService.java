/*
 * Bound service that owns a single MediaPlayer, created in onCreate and released in onDestroy, and
 * hands clients a PlayerBinder whose methods act on that player. Clients call play, pause, seek
 * and stop through the binder. Unbinding stops and resets the player, which returns it to the idle
 * state. After onDestroy the field is null, and the binder methods that check for null do nothing.
 */
package com.elrotro.appstore.pstory;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class StoryPlayService extends Service {
    private static final String TAG = StoryPlayService.class.getSimpleName();
    private PlayerBinder binder;
    private MediaPlayer mediaPlayer;
    private String currentStoryUrl = "";
    /**
     * Seek step for fastForward and rewind: 10 * 1000 = 10000 ms, i.e. ten seconds.
     */
    private static final int SEEK_STEP_MS = 10 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind                ");
        // Android calls onCreate before onBind, so this is the binder built there.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind                ");
        // The null check covers a player already released and nulled in onDestroy; reset after
        // stop returns it to idle.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand                ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate              ");
        // Creates the player only if none exists yet, so the existing instance is never replaced.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        binder = new PlayerBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy                ");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling after release makes the binder's null checks skip the released player.
            mediaPlayer = null;
        }
    }

    public class PlayerBinder extends Binder {

        public void play() {
            // Starts only when not already playing, so a repeated call does not restart anything;
            // the log line runs either way.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            Log.i(TAG, "storyPlay                 ");
        }

        public void pause() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        public void fastForward() {
            // Seeks from the current position: at 25000 ms this calls seekTo(35000).
            int position = mediaPlayer.getCurrentPosition();
            int duration = SEEK_STEP_MS;
            mediaPlayer.seekTo(position + duration);
        }

        public void rewind() {
            int position = mediaPlayer.getCurrentPosition();
            int duration = SEEK_STEP_MS;
            // At 25000 ms this calls seekTo(15000).
            mediaPlayer.seekTo(position - duration);
        }

        public void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    }
}

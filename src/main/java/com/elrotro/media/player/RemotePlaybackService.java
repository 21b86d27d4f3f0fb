/*
 * Runs media playback in an Android service that clients drive over the AIDLPlayback binder and
 * through start intents, keeping the track list, current index, play mode and sleep-timer count as
 * shared state. Binder calls and intent commands pick a track from the list and pass it to a
 * Playback engine created in onCreate. The engine reports back through the Playback.Callback
 * methods, which rebroadcast each event to every AIDLCallback registered in callbackList. When a
 * track completes, the play mode and sleep-timer count decide what plays next. Download paths from
 * StoryContentProviderMapper are copied onto tracks when a list is loaded and again whenever the
 * mapper notifies this observer.
 */
package com.elrotro.media.player;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elrotro.media.AIDLCallback;
import com.elrotro.media.AIDLPlayback;
import com.elrotro.media.Track;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RemotePlaybackService extends Service implements Playback.Callback, Observer {

    /**
     * Created in onCreate and stopped in onDestroy, so binder calls guard against null for the
     * time before creation.
     */
    private Playback playback;

    /**
     * Each broadcast below is a beginBroadcast/getBroadcastItem/finishBroadcast sequence, and
     * RemoteCallbackList allows only one such sequence at a time.
     */
    private final RemoteCallbackList<AIDLCallback> callbackList = new RemoteCallbackList<AIDLCallback>();

    //播放的歌曲列表
    private List<Track> trackList = new ArrayList<>();
    /**
     * Maps a track's class id to its saved download path, and is replaced whenever a list is
     * loaded or the mapper reports a change.
     */
    private HashMap<String, String> downloadStoryM = new HashMap<>();
    //当前播放的位置
    private int index;

    /**
     * Play modes are compared one by one, not combined as flags, so any other stored value makes
     * next(), pre() and onCompletion() do nothing.
     */
    public static final int PLAY_MODE_SINGLE_CYCLE = 1;
    public static final int PLAY_MODE_LIST_CYCLE = 2;
    public static final int PLAY_MODE_LIST_ORDER = 4;

    /**
     * Static and bound to the main looper, so the progress runnables and the delayed status report
     * in init() run on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private int playMode = PLAY_MODE_LIST_CYCLE;
    private int timedOff = 0;
    /**
     * Tracks left before the sleep timer pauses playback; onCompletion decrements it once per
     * finished track.
     */
    private int playNum = 0;
    /**
     * Last state passed to onPlaybackStatusChanged, replayed by init() 100 ms after it reports
     * state 0.
     */
    private int state;

    /**
     * Extra keys read by onStartCommand; the command name is matched case-insensitively against
     * the CMD_ values.
     */
    private static final String EXTRA_CMD_NAME = "EXTRA_CMD_NAME";
    private static final String EXTRA_PLAY_MODEL_VALUE = "EXTRA_PLAY_MODEL_VALUE";

    private static final String CMD_PLAY = "play";
    private static final String CMD_PAUSE = "pause";
    private static final String CMD_NEXT = "next";
    private static final String CMD_PRE = "pre";
    private static final String CMD_PLAY_MODE = "playMode";

    private AIDLPlayback.Stub stub = new AIDLPlayback.Stub() {

        @Override
        public List<Track> getCurTrackList() {
            return trackList;
        }

        @Override
        public void play() throws RemoteException {
            // An empty list leaves playback as it is; an index past the end, for example 7 with 5
            // tracks, plays the last track instead of wrapping.
            if (playback != null && trackList != null && trackList.size() != 0) {
                if (index < trackList.size()) {
                    playback.play(trackList.get(index));
                } else {
                    playback.play(trackList.get(trackList.size() - 1));
                }
            }
        }

        @Override
        public void playIndex(int i) throws RemoteException {
            if (playback != null && trackList != null && trackList.size() != 0) {
                // The track is chosen with a modulo, but index keeps i as passed, so with 3 tracks
                // playIndex(4) plays track 1 and stores 4; getCurTrack reduces it again.
                playback.play(trackList.get(i % trackList.size()));
                index = i;
            }
        }

        @Override
        public void stop() throws RemoteException {
            if (playback != null) {
                playback.stop(false);
            }
        }

        @Override
        public void pause() throws RemoteException {
            if (playback != null) {
                playback.pause();
            }
        }

        @Override
        public void seekTo(int msec) throws RemoteException {
            if (playback != null) {
                playback.seekTo(msec);
            }
            // A zero delay still queues the one-shot report behind work already on the main
            // looper, so it reports the position after the seek without the periodic runnable's
            // added second.
            mainHandler.postDelayed(updatePositionOnceRunnable, 0);
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            if (playback != null) {
                return playback.isPlaying();
            }
            return false;
        }

        @Override
        public void registerCallback(AIDLCallback callback) throws RemoteException {
            if (null != callback) {
                callbackList.register(callback);
            }
        }

        @Override
        public void unregisterCallback(AIDLCallback callback) throws RemoteException {
            if (null != callback) {
                callbackList.unregister(callback);
            }
        }

        // Replaces the list and starts playing at once, unlike init(), which only reports status.
        @Override
        public void playList(List<Track> trackList, int index) throws RemoteException {
            if (null != trackList && trackList.size() != 0) {
                RemotePlaybackService.this.trackList = trackList;
            } else {
                // A null or empty argument clears the current list, so the block below is skipped
                // and nothing plays.
                RemotePlaybackService.this.trackList.clear();
            }
            if (RemotePlaybackService.this.trackList != null && RemotePlaybackService.this.trackList.size() != 0) {
                //修改媒体信息
                downloadStoryM = StoryContentProviderMapper.getInstance(getApplicationContext()).getDownloadStoryM();
                for (Track track : RemotePlaybackService.this.trackList) {
                    // Tracks without an entry in the map get a null path, so a stale path from an
                    // earlier map is dropped.
                    if (downloadStoryM.containsKey(track.getClass_id())) {
                        track.setDownloadSavePath(downloadStoryM.get(track.getClass_id()));
                    }else{
                        track.setDownloadSavePath(null);
                    }
                }

                // A negative index becomes 0, and the modulo wraps a large one, for example index
                // 7 with 5 tracks plays track 2.
                RemotePlaybackService.this.index = Math.max(0, index);
                playback.play(RemotePlaybackService.this.trackList.get(RemotePlaybackService.this.index % RemotePlaybackService.this.trackList.size()));
            }
        }

        // Loads a list without starting playback, and only when there is no current list or the
        // first track's class type differs from the new one, so the same category sent again keeps
        // the current position.
        @Override
        public void init(List<Track> trackList, int index) throws RemoteException {
            try {
                // An empty argument clears the current list and zeroes the index, which makes the
                // condition below false and skips loading.
                if (null == trackList || trackList.size() == 0) {
                    //初始化的时候播放列表为0，认为是没有有播放过任何音乐
                    if (RemotePlaybackService.this.trackList != null) {
                        RemotePlaybackService.this.trackList.clear();
                    } else {
                        RemotePlaybackService.this.trackList = new ArrayList<>();
                    }
                    // The short-circuit order matters: the first track of the argument is only
                    // read once the current list is known non-empty, which after the clear above
                    // means the argument is non-empty too.
                    index = 0;
                }
                //当前列表为空或前后两次初始化的故事分类不同时才处理
                if ((RemotePlaybackService.this.trackList == null || RemotePlaybackService.this.trackList.size() == 0
                        || !RemotePlaybackService.this.trackList.get(0).getClassType().equals(trackList.get(0).getClassType()))
                        && trackList != null && trackList.size() > 0) {
                    RemotePlaybackService.this.trackList = trackList;
                    //修改媒体信息
                    downloadStoryM = StoryContentProviderMapper.getInstance(getApplicationContext()).getDownloadStoryM();
                    for (Track track : RemotePlaybackService.this.trackList) {
                        track.setDownloadSavePath(downloadStoryM.containsKey(track.getClass_id()) ? downloadStoryM.get(track.getClass_id()) : null);
                    }

                    RemotePlaybackService.this.index = Math.max(0, index);
                    // Reports state 0 for the current track right away, then the delayed task
                    // reports the stored state for the same track.
                    onPlaybackStatusChanged(RemotePlaybackService.this.trackList.get(RemotePlaybackService.this.index % RemotePlaybackService.this.trackList.size()).getId(), 0);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPlaybackStatusChanged(RemotePlaybackService.this.trackList.get(RemotePlaybackService.this.index % RemotePlaybackService.this.trackList.size()).getId(), state);
                        }
                    }, 100);
                }
            } catch (Exception e) {

            } finally {
                // Runs on every path, including a skipped load or a caught exception, so each init
                // resets the play mode and the sleep timer.
                playMode = PLAY_MODE_LIST_CYCLE;
                timedOff = 0;
            }
        }

        @Override
        public void playNext() throws RemoteException {
            next();
        }

        @Override
        public void playPre() throws RemoteException {
            pre();
        }

        @Override
        public Track getCurTrack() throws RemoteException {

            if (trackList != null && trackList.size() != 0) {

                // The stored index can exceed the list size after playIndex, so it is reduced
                // here, for example index 5 with 3 tracks returns track 2.
                return trackList.get(index % trackList.size());
            }
            return null;
        }

        @Override
        public int getStatus() throws RemoteException {
            if (playback != null) {
                return playback.getState();
            }
            return 0;
        }

        @Override
        public int getPlayMode() {
            return playMode;
        }

        @Override
        public void setPlayMode(int playMode) {
            RemotePlaybackService.this.playMode = playMode;
            // playModeChanged broadcasts the field rather than its argument, so the field is set
            // first.
            playModeChanged(RemotePlaybackService.this.playMode);
        }

        @Override
        public void removeTrackToPlayList(Track track) {
            trackList.remove(track);
        }

        // Turns a timer option into a track count: values above 5 give 0, 4 gives 5, 5 gives 10
        // and 0 to 3 give the same number, so 2 pauses after two tracks finish.
        @Override
        public void setTimedOff(int timedOff) {
            RemotePlaybackService.this.timedOff = timedOff;
            playNum = 0;
            // The first branch also covers large values, which leave playNum at 0 so the next
            // completion pauses.
            if (RemotePlaybackService.this.timedOff > 5) {
                playNum = 0;
            } else if (RemotePlaybackService.this.timedOff > 3) {
                if (4 == RemotePlaybackService.this.timedOff) {
                    playNum = 5;
                } else {
                    playNum = 10;
                }
            } else {
                playNum = timedOff;
            }
            // Clients receive both the option and the derived count.
            timedOffChanged(RemotePlaybackService.this.timedOff, playNum);
        }

        @Override
        public int getTimedOff() {
            return RemotePlaybackService.this.timedOff;
        }

        @Override
        public int getCurrentStreamPosition() {
            if (playback != null) {
                return playback.getCurrentStreamPosition();
            }
            return 0;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each command goes through the same stub methods as binder clients, so the guards and
        // index rules above apply to intent commands too.
        if (intent != null && intent.hasExtra(EXTRA_CMD_NAME)) {
            String cmdName = intent.getStringExtra(EXTRA_CMD_NAME);
            if (!TextUtils.isEmpty(cmdName)) {
                if (cmdName.equalsIgnoreCase(CMD_PLAY_MODE)) {
                    if (intent.hasExtra(EXTRA_PLAY_MODEL_VALUE)) {
                        // A missing value is skipped by the check above; the current mode is only
                        // the default for getIntExtra.
                        playMode = intent.getIntExtra(EXTRA_PLAY_MODEL_VALUE, playMode);
                        playModeChanged(playMode);
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_PLAY)) {
                    try {
                        stub.play();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_PAUSE)) {
                    try {
                        stub.pause();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_NEXT)) {
                    try {
                        stub.playNext();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_PRE)) {
                    try {
                        stub.playPre();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The return value of the base Service tells Android how to restart the service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    /**
     * Steps back one track, wrapping from the first to the last, for example index 0 with 4 tracks
     * moves to 3.
     */
    private void pre() {
        if (playMode == PLAY_MODE_LIST_CYCLE ||
                playMode == PLAY_MODE_LIST_ORDER ||
                playMode == PLAY_MODE_SINGLE_CYCLE) {
            if (playback == null) return;
            if (trackList.size() == 0) return;
            int i = index - 1;
            if (i < 0) {
                i = trackList.size() - 1;
            }

            //直接播放列表的上个媒体信息
            Track track = trackList.get(i % trackList.size());
            // A track whose stage name is "RaisStage" is only played when isFree() is true or
            // getIsPay() is 1; otherwise nothing plays and index stays put.
            if (track.getStageName() != null && track.getStageName().equals("RaisStage")) {
                if (track.isFree() || 1 == track.getIsPay()) {
                    playback.play(trackList.get(i % trackList.size()));
                    index = i;
                }
            } else {
                playback.play(trackList.get(i % trackList.size()));
                index = i;
            }
        }

    }

    /**
     * Steps forward one track and wraps to 0 after the last, in every one of the three play modes;
     * only onCompletion stops at the end in PLAY_MODE_LIST_ORDER.
     */
    private void next() {
        if (playMode == PLAY_MODE_LIST_CYCLE ||
                playMode == PLAY_MODE_LIST_ORDER ||
                playMode == PLAY_MODE_SINGLE_CYCLE) {
            if (playback == null) return;
            if (trackList.size() == 0) return;
            int i = index + 1;
            if (i >= trackList.size()) {
                i = 0;
            }
            //直接播放列表的下个媒体信息
            Track track = trackList.get(i % trackList.size());
            // Same stage and payment check as pre(); a rejected track leaves the current one and
            // index unchanged.
            if (track.getStageName() != null && track.getStageName().equals("RaisStage")) {
                if (track.isFree() || 1 == track.getIsPay()) {
                    playback.play(track);
                    index = i;
                }
            } else {
                playback.play(track);
                index = i;
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //订阅source内容变化
        StoryContentProviderMapper.getInstance(getApplicationContext()).addObserver(this);
        // The callback is set right after creation so engine events reach the broadcast methods
        // below.
        playback = new IjkPlayback(getApplicationContext());
        playback.setCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playback != null) {
            // The observer is removed after the engine is stopped so the mapper no longer calls
            // update() on a destroyed service.
            playback.stop(true);
        }
        //取消源内容订阅
        StoryContentProviderMapper.getInstance(getApplicationContext()).deleteObserver(this);
    }

    /**
     * Reports progress to every client once a second while the state is 3; it is started and
     * removed only in onPlaybackStatusChanged.
     */
    private Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            // Holds the service monitor, the same lock as the synchronized broadcast methods, so
            // no other broadcast starts on callbackList meanwhile.
            synchronized (RemotePlaybackService.this){
                int N = callbackList.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        // The position is reported one second ahead but capped at the duration, so
                        // with 59500 of 60000 ms it reports 60000.
                        callbackList.getBroadcastItem(i).playProgress(Math.min(playback.getCurrentStreamPosition() + 1000, playback.getDuration()), playback.getDuration());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                callbackList.finishBroadcast();
            }
            // Reposts itself, so the loop ends only when onPlaybackStatusChanged removes it.
            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A single report of the exact position, posted by seekTo so clients see the new position at
     * once.
     */
    private Runnable updatePositionOnceRunnable = new Runnable() {
        @Override
        public void run() {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).playProgress(playback.getCurrentStreamPosition(), playback.getDuration());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        }
    };

    /**
     * Left empty because clients get progress from the two runnables above, not from the engine.
     */
    @Override
    public void updatePosition(int position, int duration) {

    }

    /**
     * Forwards the sleep-timer option and remaining count to each registered client.
     */
    @Override
    public synchronized void timedOffChanged(int timedOff, int num) {
        int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbackList.getBroadcastItem(i).timedOffChanged(timedOff, num);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    @Override
    public synchronized void playModeChanged(int playMode) {
        int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                // Sends the field, not the parameter; the callers here set the field before
                // calling.
                callbackList.getBroadcastItem(i).playModeChanged(this.playMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Counts down the sleep timer, tells clients the track finished, then pauses or picks the next
     * track by play mode.
     */
    @Override
    public synchronized void onCompletion() {
        // Decremented before the check below, so a count of 1 pauses after the track that just
        // ended.
        playNum--;
        int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbackList.getBroadcastItem(i).onCompletion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
        // A zero timedOff means no timer, so playNum may go negative without pausing.
        if (timedOff != 0 && playNum <= 0) {
            try {
                stub.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            timedOff = 0;
            playNum = 0;
        } else {
            // List cycle wraps from the last track to the first; a "RaisStage" track that fails
            // the payment check pauses playback and leaves index unchanged.
            if (playMode == PLAY_MODE_LIST_CYCLE) {
                if (playback != null && trackList.size() != 0) {
                    int i = index + 1;
                    if (i >= trackList.size()) {
                        i = 0;
                    }
                    //直接播放列表的下个媒体信息
                    Track track = trackList.get(i % trackList.size());
                    if (track.getStageName() != null && track.getStageName().equals("RaisStage")) {
                        if (track.isFree() || 1 == track.getIsPay()) {
                            playback.play(trackList.get(i % trackList.size()));
                            index = i;
                        } else {
                            playback.pause();
                        }
                    } else {
                        playback.play(trackList.get(i % trackList.size()));
                        index = i;
                    }
                }
            } else if (playMode == PLAY_MODE_SINGLE_CYCLE) {
                // Single cycle replays the track at the current index through the stub's play().
                try {
                    stub.play();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (playMode == PLAY_MODE_LIST_ORDER) {
                if (playback != null && trackList.size() != 0) {
                    int i = index + 1;
                    // List order stops at the end: past the last track it pauses and returns
                    // before the timedOffChanged broadcast below.
                    if (i >= trackList.size()) {
                        playback.pause();
                        return;
                    }
                    //直接播放列表的下个媒体信息
                    Track track = trackList.get(i % trackList.size());
                    if (track.getStageName() != null && track.getStageName().equals("RaisStage")) {
                        if (track.isFree() || 1 == track.getIsPay()) {
                            playback.play(trackList.get(i % trackList.size()));
                            index = i;
                        } else {
                            playback.pause();
                        }
                    } else {
                        playback.play(trackList.get(i % trackList.size()));
                        index = i;
                    }
                }
            }
        }
        // Reports the updated timer and count after every other path.
        timedOffChanged(timedOff, playNum);
    }

    /**
     * Every status change cancels the periodic progress runnable, and only state 3 restarts it
     * after 10 ms, so progress stops in any other state.
     */
    @Override
    public synchronized void onPlaybackStatusChanged(String trackId, int state) {
        mainHandler.removeCallbacks(updatePositionRunnable);
        this.state = state;
        if (state == 3) {
            mainHandler.postDelayed(updatePositionRunnable, 10);
        }
        int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbackList.getBroadcastItem(i).onPlaybackStatusChanged(trackId, state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Forwards engine errors to each registered client unchanged.
     */
    @Override
    public synchronized void onError(String error) {
        int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbackList.getBroadcastItem(i).onError(error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Passes the engine's current track id to each registered client.
     */
    @Override
    public synchronized void setCurrentMediaId(String trackId) {
        int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbackList.getBroadcastItem(i).setCurrentMediaId(trackId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }


    /**
     * Called by StoryContentProviderMapper; only a non-null HashMap from that mapper is accepted,
     * and anything else is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof StoryContentProviderMapper && (data != null) && (data instanceof HashMap)) {
            // The cast is unchecked: keys and values are used as class ids and paths without
            // checking their types.
            downloadStoryM = (HashMap<String,String>) data;
            //检测是否有播放列表，如果有则修改
            if (trackList != null) {
                // Updates tracks already in the list in place, so clients see the new paths the
                // next time they fetch tracks.
                for (Track track : trackList) {
                    if (downloadStoryM.containsKey(track.getClass_id())) {
                        track.setDownloadSavePath(downloadStoryM.get(track.getClass_id()));
                    }else{
                        track.setDownloadSavePath(null);
                    }
                }
            }

        }
    }
}

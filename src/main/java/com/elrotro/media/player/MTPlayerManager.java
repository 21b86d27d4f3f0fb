/*
 * Keeps one process-wide connection to RemotePlaybackService and turns the app's calls into AIDL
 * calls on it. Each command goes through send, which runs it at once while bound and otherwise
 * queues it and starts binding; onServiceConnected registers the remote callback and then replays
 * the queue in order. Reports from the service first update cached fields (position, duration,
 * trackId, status, timedOffNum) and are then posted to the main thread for every registered
 * Playback.Callback. The synchronized getters ask the service directly and fall back to cached
 * values or fixed defaults while it is unbound or a call fails.
 */
package com.elrotro.media.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.elrotro.media.AIDLCallback;
import com.elrotro.media.AIDLPlayback;
import com.elrotro.media.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the story player: binds {@link RemotePlaybackService}, sends it the
 * commands (queued until the service is bound) and hands its reports to the
 * {@link Playback.Callback}s on the main thread.
 */
public class MTPlayerManager {

    /**
     * Created by the first getInstance call, whose context is used to start the binding.
     */
    private static MTPlayerManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so a callback can add or remove itself while a posted loop is iterating the
     * list.
     */
    private final List<Playback.Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Commands waiting for the binding; guarded by this object's monitor together with playback
     * and binding.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private AIDLPlayback playback;
    /**
     * True from a successful bindService until connect or disconnect, so bind does not issue a
     * second request in the meantime.
     */
    private boolean binding;

    /** last reported progress of the current track (ms) */
    public int position;
    /** last reported length of the current track (ms) */
    public int duration;
    private String trackId;
    private int status;
    /**
     * Volatile because the remote callback writes it and getTimedOffNum reads it without taking
     * the lock.
     */
    private volatile int timedOffNum;

    /**
     * These methods can run off the main thread, so each stores what it caches first and leaves
     * the callback list to the posted runnable on the main thread.
     */
    private final AIDLCallback.Stub remoteCallback = new AIDLCallback.Stub() {
        @Override
        public void playProgress(final int position, final int duration) {
            // position and duration are public and written here before the post, so a reader can
            // see the new values before the callbacks are told.
            MTPlayerManager.this.position = position;
            MTPlayerManager.this.duration = duration;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback c : callbacks) {
                        c.updatePosition(position, duration);
                    }
                }
            });
        }

        @Override
        public void timedOffChanged(final int timedOff, final int num) {
            timedOffNum = num;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback c : callbacks) {
                        c.timedOffChanged(timedOff, num);
                    }
                }
            });
        }

        @Override
        public void playModeChanged(final int playMode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback c : callbacks) {
                        c.playModeChanged(playMode);
                    }
                }
            });
        }

        @Override
        public void onCompletion() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback c : callbacks) {
                        c.onCompletion();
                    }
                }
            });
        }

        @Override
        public void onPlaybackStatusChanged(final String id, final int state) {
            // Kept so that getStatus and getTrackId still have an answer after the service goes
            // away.
            trackId = id;
            status = state;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback c : callbacks) {
                        c.onPlaybackStatusChanged(id, state);
                    }
                }
            });
        }

        @Override
        public void onError(final String error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback c : callbacks) {
                        c.onError(error);
                    }
                }
            });
        }

        @Override
        public void setCurrentMediaId(final String id) {
            trackId = id;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback c : callbacks) {
                        c.setCurrentMediaId(id);
                    }
                }
            });
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The queue is copied and cleared under the lock but run outside it, so no remote call
            // is made while holding the monitor; each replayed entry calls send again, which now
            // finds playback set.
            List<Runnable> todo;
            synchronized (MTPlayerManager.this) {
                binding = false;
                playback = AIDLPlayback.Stub.asInterface(service);
                // A null binder leaves the queue untouched, so those commands wait for a later
                // connection.
                if (playback == null) {
                    return;
                }
                try {
                    // Registered before the replay so that reports caused by the queued commands
                    // reach the callbacks.
                    playback.registerCallback(remoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                todo = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : todo) {
                r.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (MTPlayerManager.this) {
                // Clearing both lets the next send queue its command and call bindService again.
                playback = null;
                binding = false;
            }
        }
    };

    private MTPlayerManager(Context context) {
        // The application context keeps the singleton from holding an Activity; the given context
        // is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        bind();
    }

    public static synchronized MTPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MTPlayerManager(context);
        }
        return instance;
    }

    private synchronized void bind() {
        if (playback == null && !binding) {
            // If bindService returns false, binding stays false and the next send that finds no
            // service tries again.
            binding = context.bindService(new Intent(context, RemotePlaybackService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    private interface Command {
        void run(AIDLPlayback p) throws RemoteException;
    }

    /** Runs the command now when bound, else once the service is bound. */
    private void send(final Command command) {
        final AIDLPlayback p;
        synchronized (this) {
            p = playback;
            if (p == null) {
                // The queued entry calls send rather than the command itself, so if the service is
                // lost again before the replay, the command is queued once more.
                pending.add(new Runnable() {
                    @Override
                    public void run() {
                        send(command);
                    }
                });
                bind();
                return;
            }
        }
        // The remote call runs outside the lock; a RemoteException is only logged and the command
        // is not retried.
        try {
            command.run(p);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addCallbacks(Playback.Callback callback) {
        // Null and duplicate callbacks are ignored, so each callback gets every report once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallbacks(Playback.Callback callback) {
        // Removing a callback that was never added leaves the list unchanged.
        callbacks.remove(callback);
    }

    public void clearCallback() {
        callbacks.clear();
    }

    public void play() {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.play();
            }
        });
    }

    public void play(final List<Track> trackList, final int index) {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.playList(trackList, index);
            }
        });
    }

    public void init(final List<Track> trackList, final int index) {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.init(trackList, index);
            }
        });
    }

    public void playIndex(final int index) {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.playIndex(index);
            }
        });
    }

    public void pause() {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.pause();
            }
        });
    }

    public void stop() {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.stop();
            }
        });
    }

    public void playNext() {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.playNext();
            }
        });
    }

    public void playPre() {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.playPre();
            }
        });
    }

    public void seekTo(final int msec) {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.seekTo(msec);
            }
        });
    }

    public void setPlayMode(final int playMode) {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.setPlayMode(playMode);
            }
        });
    }

    public void setTimedOff(final int timedOff) {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.setTimedOff(timedOff);
            }
        });
    }

    public void removeTrackToPlayList(final Track track) {
        send(new Command() {
            @Override
            public void run(AIDLPlayback p) throws RemoteException {
                p.removeTrackToPlayList(track);
            }
        });
    }

    /**
     * Each getter below makes a blocking call to the service while holding the lock; isPlaying
     * answers false when unbound or when the call fails.
     */
    public synchronized boolean isPlaying() {
        try {
            return playback != null && playback.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public synchronized int getStatus() {
        try {
            // Falls back to the last status reported through onPlaybackStatusChanged.
            return playback != null ? playback.getStatus() : status;
        } catch (RemoteException e) {
            return status;
        }
    }

    public synchronized int getPlayMode() {
        try {
            // Without a service, or on a failed call, list-cycle is reported as the mode.
            return playback != null ? playback.getPlayMode() : RemotePlaybackService.PLAY_MODE_LIST_CYCLE;
        } catch (RemoteException e) {
            return RemotePlaybackService.PLAY_MODE_LIST_CYCLE;
        }
    }

    public synchronized int getTimedOff() {
        try {
            return playback != null ? playback.getTimedOff() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    /** @return how many more tracks play before the sleep timer pauses (as last reported) */
    public int getTimedOffNum() {
        return timedOffNum;
    }

    public synchronized Track getCurTack() {
        try {
            return playback != null ? playback.getCurTrack() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public synchronized List<Track> getCurTrackList() {
        try {
            List<Track> list = playback != null ? playback.getCurTrackList() : null;
            // Never returns null: a missing service, a null list or a failed call all give a new
            // empty list.
            return list == null ? new ArrayList<Track>() : list;
        } catch (RemoteException e) {
            return new ArrayList<>();
        }
    }

    public String getTrackId() {
        // Prefers the service's current track; when that is null, the id last seen in
        // onPlaybackStatusChanged or setCurrentMediaId is returned.
        Track track = getCurTack();
        return track != null ? track.getId() : trackId;
    }
}

/*
 * Drives playback on the chosen DLNA renderer through a MultiPointController, running every
 * network call on one background HandlerThread that all instances share. Public methods are
 * synchronized and only record values in atomic fields and post Runnables. The tasks then talk to
 * the device and update the playing, paused, duration and position state that callers read back
 * through the getters. After a successful play, three tasks poll the renderer by rescheduling
 * themselves. Device changes pass through a pending slot, so an active device is stopped before
 * the new one takes its place.
 */
package com.elrotro.dlna;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.charonchui.cyberlink.engine.DLNAContainer;
import com.charonchui.cyberlink.engine.MultiPointController;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.cybergarage.upnp.Device;

public class DlnaPlayControl implements DLNAContainer.DeviceSelectListener {
    private MultiPointController controller;
    /**
     * Static, so it is created by the first constructor and reused by every later instance. It is
     * never quit here.
     */
    private static HandlerThread workerThread;
    private Handler handler;
    private AtomicBoolean playing = new AtomicBoolean();
    private AtomicBoolean paused = new AtomicBoolean();
    /**
     * Starts at 1, and is reset to 1 on each play, until durationTask reads the real length.
     * Because positionTask accepts only positions up to this value, position stays at 0 or 1 until
     * the duration is known.
     */
    private AtomicInteger durationSeconds = new AtomicInteger(1);
    private AtomicInteger positionSeconds = new AtomicInteger();
    private AtomicInteger seekSeconds = new AtomicInteger();
    /**
     * Holds the loaded media as a map with the keys "Media_Id" and "Media_Path", or null when
     * nothing is loaded.
     */
    private AtomicReference<HashMap<String, String>> currentMedia = new AtomicReference<>();
    private AtomicReference<Device> selectedDevice = new AtomicReference<>();
    /**
     * The device waiting to replace selectedDevice once stopTask has stopped the current one.
     */
    private AtomicReference<Device> pendingDevice = new AtomicReference<>();
    private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    public DlnaPlayControl() {
        if (workerThread == null) {
            workerThread = new HandlerThread("DLNAPlayControl");
            workerThread.start();
        }
        handler = new Handler(workerThread.getLooper());
        selectedDevice.set(DLNAContainer.getInstance().getSelectedDevice());
        controller = new MultiPointController();
        DLNAContainer.getInstance().setmDeviceSelectListener(this);
    }

    public boolean isPaused() {
        return paused.get();
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public int getDuration() {
        return durationSeconds.get();
    }

    public int getPosition() {
        return positionSeconds.get();
    }

    public String getMediaId() {
        // Returns an empty string when no media is loaded.
        if (currentMedia.get() == null)
            return "";
        else
            return currentMedia.get().get("Media_Id");
    }

    private synchronized void selectDevice(Device device) {
        pendingDevice.set(device);
        applyPendingDevice();
    }

    /**
     * With an active device, the swap is deferred to stopTask on the worker thread. Any queued
     * stopTask is removed first so that only one stop runs. Without an active device, the pending
     * device is taken over at once.
     */
    public synchronized void applyPendingDevice() {
        if (selectedDevice.get() != null && controller != null) {
            handler.removeCallbacks(stopTask);
            handler.post(stopTask);
        } else {
            selectedDevice.set(pendingDevice.get());
            pendingDevice.set(null);
        }
    }

    public synchronized void loadMedia(String mediaId, String mediaPath) {
        if (selectedDevice.get() != null && controller != null) {
            // Asking again for the media already loaded does nothing, so repeated calls do not
            // restart playback.
            if (currentMedia.get() != null && currentMedia.get().get("Media_Id").equals(mediaId)) {
                return;
            }
            playing.set(false);
            paused.set(false);
            HashMap<String, String> media = new HashMap<>();
            media.put("Media_Id", mediaId);
            media.put("Media_Path", mediaPath);
            currentMedia.set(media);
            // Drops every queued command and poll for the previous media so none of them runs
            // after the new play request.
            handler.removeCallbacks(stopTask);
            handler.removeCallbacks(playTask);
            handler.removeCallbacks(seekTask);
            handler.removeCallbacks(pauseTask);
            handler.removeCallbacks(durationTask);
            handler.removeCallbacks(positionTask);
            handler.post(playTask);
        }
    }

    /**
     * Pauses while playing and resumes while paused. When neither flag is set, for example before
     * any successful play, it does nothing.
     */
    public synchronized void togglePlayback() {
        if (playing.get()) {
            pause();
        } else if (paused.get()) {
            handler.removeCallbacks(resumeTask);
            handler.post(resumeTask);
        }
    }

    public synchronized void pause() {
        if (selectedDevice.get() != null && controller != null) {
            handler.removeCallbacks(pauseTask);
            handler.post(pauseTask);
        }
    }

    public synchronized void seek(int seconds) {
        if (selectedDevice.get() != null && controller != null) {
            // The target is kept in a field because seekTask reads it later on the worker thread.
            // A queued position poll is removed so that seekTask restarts polling after the seek.
            seekSeconds.set(seconds);
            handler.removeCallbacks(positionTask);
            handler.removeCallbacks(seekTask);
            handler.post(seekTask);
        }
    }

    /**
     * Accepts "H:M:S" or "M:S". For example, "01:02:03" gives 3600 + 120 + 3 = 3723 and "02:30"
     * gives 150. Empty input, a single part or four or more parts give 0. A non-numeric part stops
     * parsing and returns the sum gathered before it.
     */
    private static int parseTimeToSeconds(String timeStr) {
        if (TextUtils.isEmpty(timeStr))
            return 0;
        String[] t = timeStr.split(":");
        int s = 0;
        try {
            if (3 == t.length) {
                s += Integer.parseInt(t[0]) * 60 * 60;
                s += Integer.parseInt(t[1]) * 60;
                s += Integer.parseInt(t[2]);
                return s;
            }
            if (t.length == 2) {
                s += Integer.parseInt(t[0]) * 60;
                s += Integer.parseInt(t[1]);
                return s;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return s;

    }

    @Override
    public void onDeviceSelect(Device device) {
        if (selectedDevice.get() == null && device != null) {
            selectDevice(device);
        }
        if (selectedDevice.get() != null && device != null && !selectedDevice.get().getUDN().equalsIgnoreCase(device.getUDN())) {
            selectDevice(device);
        }
        if (selectedDevice != null && device == null) {
            selectDevice(device);
        }
    }

    /**
     * Formats as HH:MM:SS. For example, 125 gives minutes 2 and "00:02:05". 3725 gives minutes 62,
     * hours 1, leftMinutes 2 and leftSeconds 3725 - 3600 - 120 = 5, so "01:02:05". Zero or
     * negative input gives "00:00:00", and more than 99 hours gives "99:59:59".
     */
    public static String formatSeconds(int seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        }
        int minutes = seconds / 60; // 总分钟
        if (minutes < 60) {// 如果总分钟小于1小时
            int leftSeconds = seconds % 60;
            return "00:" + twoDigit(minutes) + ":" + twoDigit(leftSeconds);
        } else {
            int passedHours = minutes / 60;
            if (passedHours > 99) {
                return "99:59:59";
            }
            int leftMinutes = minutes % 60;
            int leftSeconds = seconds - (passedHours * 60 * 60) - (leftMinutes * 60);
            return twoDigit(passedHours) + ":" + twoDigit(leftMinutes) + ":" + twoDigit(leftSeconds);
        }
    }

    /**
     * Pads 0 to 9 with a leading zero and returns 10 to 60 unchanged. Any other value becomes
     * "00".
     */
    public static String twoDigit(int num) {
        if (num >= 0 && num < 10) {
            return "0" + num;
        }
        if (num >= 10 && num <= 60) {
            return "" + num;
        }
        return "00";
    }

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            // Only a successful stop clears the flags, cancels the polls and queued commands and
            // forgets the media.
            if (selectedDevice.get() != null && controller != null && controller.stop(selectedDevice.get())) {
                playing.set(false);
                paused.set(false);
                handler.removeCallbacks(stateCheckTask);
                handler.removeCallbacks(seekTask);
                handler.removeCallbacks(positionTask);
                handler.removeCallbacks(durationTask);
                handler.removeCallbacks(pauseTask);
                handler.removeCallbacks(playTask);
                currentMedia.set(null);
            }
            // The pending device replaces the selected one even when the stop call failed or no
            // device was active.
            selectedDevice.set(pendingDevice.get());
            pendingDevice.set(null);
        }
    };

    private Runnable stateCheckTask = new Runnable() {
        @Override
        public void run() {
            // Polls every 500 ms while the state is PLAYING or PAUSED_PLAYBACK. STOPPED marks the
            // player paused and ends polling. Any other state, or an exception, also ends polling,
            // and in those cases the flags are left unchanged.
            if (selectedDevice.get() != null && controller != null) {
                try {
                    String state = controller.getTransportState(selectedDevice.get());
                    if ("PLAYING".equals(state)) {
                        playing.set(true);
                        handler.postDelayed(stateCheckTask, 500);
                    } else if ("STOPPED".equals(state)) {
                        playing.set(false);
                        paused.set(true);
                    } else if ("PAUSED_PLAYBACK".equals(state)) {
                        playing.set(false);
                        paused.set(true);
                        handler.postDelayed(stateCheckTask, 500);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    private Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (selectedDevice.get() != null && controller != null) {
                String posInfo = controller.getPositionInfo(selectedDevice.get());
                // Rescheduled before the reply is checked, so polling continues every second even
                // when a reply cannot be used.
                handler.postDelayed(positionTask, 1000);
                if (!TextUtils.isEmpty(posInfo) && !NOT_IMPLEMENTED.equals(posInfo)) {
                    int position = parseTimeToSeconds(posInfo);
                    // Keeps only positions from 1 up to the known duration, so zero and
                    // out-of-range readings leave the last value in place.
                    if (position > 0 && position <= durationSeconds.get()) {
                        positionSeconds.set(position);
                    }
                }
            }
        }
    };

    private Runnable durationTask = new Runnable() {
        @Override
        public void run() {
            if (selectedDevice.get() != null && controller != null) {
                String duration = controller.getMediaDuration(selectedDevice.get());
                // Retries every second until a positive duration is parsed, then stops polling,
                // since the length does not change.
                if (!TextUtils.isEmpty(duration) && !NOT_IMPLEMENTED.equals(duration)) {
                    int seconds = parseTimeToSeconds(duration);
                    if (seconds <= 0) {
                        handler.postDelayed(durationTask, 1000);
                    } else {
                        durationSeconds.set(seconds);
                    }
                } else {
                    handler.postDelayed(durationTask, 1000);
                }
            }
        }
    };

    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (selectedDevice != null && controller != null) {
                HashMap<String, String> media = currentMedia.get();
                if (media != null) {
                    // Sends the media path and starts playback in one call, then cancels any polls
                    // left from earlier media.
                    boolean play = controller.play(selectedDevice.get(), media.get("Media_Path"));
                    handler.removeCallbacks(durationTask);
                    handler.removeCallbacks(positionTask);
                    handler.removeCallbacks(stateCheckTask);
                    // On failure the flags stay as loadMedia left them, both false, and no polling
                    // starts.
                    if (play) {
                        durationSeconds.set(1);
                        positionSeconds.set(0);
                        paused.set(false);
                        playing.set(true);
                        handler.post(stateCheckTask);
                        handler.post(durationTask);
                        handler.post(positionTask);
                    }
                }
            }
        }
    };

    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            if (selectedDevice.get() != null && controller != null) {
                // Play without a path resumes the current media. Position polling is restarted
                // because a successful pause cancelled it.
                if (controller.play(selectedDevice.get())) {
                    playing.set(true);
                    paused.set(false);
                    handler.removeCallbacks(positionTask);
                    handler.post(positionTask);
                }
            }
        }
    };

    private Runnable pauseTask = new Runnable() {
        @Override
        public void run() {
            // Only a successful pause changes the flags. stateCheckTask keeps polling.
            if (selectedDevice.get() != null && controller != null && controller.pause(selectedDevice.get())) {
                playing.set(false);
                paused.set(true);
                // 停止时间信息更新
                handler.removeCallbacks(positionTask);
            }
        }
    };

    private Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            if (selectedDevice.get() != null && controller != null) {
                // The target is sent as HH:MM:SS, for example 125 becomes "00:02:05". The seek
                // result is not checked, and position polling restarts right after.
                controller.seek(selectedDevice.get(), formatSeconds(seekSeconds.get()));
                handler.post(positionTask);
            }
        }
    };

}

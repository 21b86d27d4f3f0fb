/*
 * Shows a lesson image page and, once its view starts, reports how long opening took and records
 * the lesson for the current user and class. loadImage starts the timing and throttles repeated
 * requests. The view's start callback adds a waiting indicator on the render thread and makes two
 * platform calls. release may start a log sync and then tears the indicator down.
 */
package com.elrotro.mgarden.preview;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.anim.ResultWindow;
import com.elrotro.mgarden.utils.platform.AppPaths;
import cn.mirato.algorithm.sync.LogSyncManager;

import java.util.HashMap;
import java.util.Map;

public class ClassLessonScreen extends ImagePreviewPage {
    private String classId;
    private String userId;
    /**
     * Replaced on each loadImage call; created only inside the render-thread runnable, so it stays
     * null until the view has started.
     */
    ResultWindow waitingIndicator;
    /**
     * Timing origin for the open-event duration and the recorded lesson start; reset by both
     * restart and loadImage.
     */
    private long startTime;
    /**
     * Starts at 0, so the first loadImage call is never throttled.
     */
    long lastClickTime = 0;

    public ClassLessonScreen(String classId, String userId) {
        this.classId = classId;
        this.userId = userId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    @Override
    public void restart() {
        startTime = System.currentTimeMillis();
        super.restart();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void release() {
        try {
            // Sync runs only when both ids are non-empty, and never on Android.
            if (userId != null && userId.length() > 0 && classId != null && classId.length() > 0) {
                if (Gdx.app.getType() != Application.ApplicationType.Android)
                    LogSyncManager.getInstance().startSync();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (waitingIndicator != null) {
            waitingIndicator.remove();
            waitingIndicator.dispose();
            waitingIndicator = null;
        }
        super.release();
    }

    @Override
    public void loadImage(String tag) {
        // ignore repeated requests within 400 ms
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 400) return;
        lastClickTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        super.loadImage(tag);
        // Without a view there is nothing to attach the start listener to, so any existing
        // indicator is left untouched.
        if (view == null) return;

        if (waitingIndicator != null && waitingIndicator.getStage() != null) {
            waitingIndicator.remove();
            waitingIndicator.dispose();
        }
        waitingIndicator = null;
        view.setStartListener(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                overlay.show();
                if (userId != null && userId.length() > 0 && classId != null && classId.length() > 0) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked on the render thread so that repeated start callbacks
                            // create at most one attached indicator.
                            if (waitingIndicator == null || waitingIndicator.getStage() == null) {
                                waitingIndicator = new ResultWindow();
                                addActor(waitingIndicator);
                            }
                        }
                    });
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        // Integer division turns elapsed milliseconds into whole minutes, for
                        // example 150000 ms gives 150000/60 = 2500, then /1000 = 2.
                        map.put("time", "" + (System.currentTimeMillis() - startTime) / 60 / 1000);
                        map.put("classId", classId);
                        map.put("uid", userId);
                        AppPaths.getInstance().getPlatform().logEvent(Gdx.app, "open_clazz_event", map);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Runs in its own try block, so a failure while logging the event does not
                    // prevent the lesson from being recorded.
                    try {
                        AppPaths.getInstance().getPlatform().recordLesson(userId, classId, startTime,view.getMaxProgress());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

}

/*
 * Plays a class video and ties playback to course progress. Each play call records a click event,
 * drops repeated taps, and installs an end task that reports completion for the current course and
 * class. experience marks a trial class, and startTime, reset on play and restart, is the session
 * start sent with that report. A loading dialog raised during the report is removed on the next
 * play or on release.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.guide.WinDialog;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;
import cn.mirato.algorithm.coin.LogSyncManager;

import java.util.HashMap;
import java.util.Map;

public class ClassVideoActor extends VideoScreen {
    /**
     * Time of the last accepted play, used by the 400 ms tap filter.
     */
    private long lastClickTime = 0;
    private String classId;
    private String courseId;
    private WinDialog loadingIndicator;
    private long startTime;
    private boolean experience;

    public ClassVideoActor(String classId, String courseId) {
        this.classId = classId;
        this.courseId = courseId;
    }

    /**
     * Switching class clears the experience flag, so setExperience must follow switchClass for a
     * trial class.
     */
    public void switchClass(String classId){
        this.classId = classId;
        experience = false;
    }

    public void setExperience(boolean experience) {
        this.experience = experience;
    }

    public void setCourseId(String courseId){
        this.courseId = courseId;
    }

    @Override
    public void play(String url) {
        // classId is lowercased without a null check, so it must be set whenever the app manager
        // exists. Its prefix picks page and product; for example "L00HI03" reports HistoryHome
        // with HI, while an unmatched prefix reports empty strings.
        if (Platform.get() != null && Platform.get().getAppManager() != null) {
            String page = "";
            boolean isYc = classId.toLowerCase().startsWith("l00ch");
            boolean isField = classId.toLowerCase().startsWith("l00li");
            boolean isSE = classId.toLowerCase().startsWith("l00se");
            boolean isGE = classId.toLowerCase().startsWith("l00ge");
            boolean isHI = classId.toLowerCase().startsWith("l00hi");
            boolean isSEN = classId.toLowerCase().startsWith("s01soen");
            boolean isSZH = classId.toLowerCase().startsWith("s01sozh");

            page = isYc ? "SinologyHome" :
                    (isField ? "HabitHome" :
                            (isSE ? "ScienceHome" :
                                    (isGE ? "GeographyHome" :
                                            (isHI ? "HistoryHome" :
                                                    (isSEN ? "SongEnglishHome" :
                                                            (isSZH ? "SongChineseHome" : "")))))
                    );

            String productId = isYc ? "CH" :
                    (isField ? "LI" :
                            (isSE ? "SE" :
                                    (isGE ? "GE" :
                                            (isHI ? "HI" :
                                                    (isSEN ? "SO" :
                                                            (isSZH ? "SOZH" : ""))))));


            Map<String, Object> props = new HashMap<>();
            props.put("CurrentPage", page);
            props.put("ProductID", productId);
            props.put("ClassType", experience ? "ExperienceClass" : "OfficalClass");
            props.put("ProductName", classId);
            props.put("ProductType", "Video");
            props.put("ClazzID", classId);
            props.put("ChapterID", "ch1");

            // The event is sent before the tap filter below, so a second tap within 400 ms is
            // still tracked though not played.
            Platform.get().getAppManager().track("SubClassClick", props);
        }


        // ignore repeated clicks within 400 ms
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 400) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Marks the start of this session for the completion report.
        startTime = System.currentTimeMillis();
        super.play(url);
        if (player != null) {
            // A loading dialog left from an earlier completion report is dropped before the new
            // playback.
            if (loadingIndicator != null && loadingIndicator.getStage() != null) {
                loadingIndicator.remove();
                loadingIndicator.dispose();
            }
            loadingIndicator = null;
            player.setEndTask(new Runnable() {
                @Override
                public void run() {
                    finished = true;
                    if (videoBar != null) {
                        videoBar.show();
                    }
                    // Reporting needs both ids non-empty. The dialog is added through
                    // NetAction.postRunnable, and only if none is on stage. The report itself runs
                    // directly in this task with the player's current position.
                    if (courseId != null && courseId.length() > 0 && classId != null && classId.length() > 0) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (null == loadingIndicator || null == loadingIndicator.getStage()) {
                                    loadingIndicator = new WinDialog();
                                    addActor(loadingIndicator);
                                    loadingIndicator.toFront();
                                }
                            }
                        });
                        try {
                            Platform.get().getAppManager().videoClsCompletion(courseId, classId, startTime, player.getCurrentPosition(), experience, 1);
                        } catch (Exception e) {
                            // A failing report is only printed; the bar has already been shown.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void restart() {
        // Restarting begins a new session, so the reported start time moves to now.
        startTime = System.currentTimeMillis();
        super.restart();
    }

    @Override
    public void release() {
        try {
            // Outside Android, with both ids set, release starts LogSyncManager; errors are
            // printed and do not stop cleanup.
            if (courseId != null && courseId.length() > 0 && classId != null && classId.length() > 0) {
                if (Gdx.app.getType() != Application.ApplicationType.Android) {
                    LogSyncManager.getInstance().start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadingIndicator != null) {
            loadingIndicator.remove();
            loadingIndicator.dispose();
            loadingIndicator = null;
        }
        super.release();
    }
}

/*
 * Keeps one shared countdown that, when it fires, drops its timer and tells the platform app
 * manager that time has ended. Pausing stops the timer and notes the wall-clock time. Resuming
 * pushes the pending task back by the paused span, or starts a new countdown from the run seconds
 * if no timer exists. Run seconds are held in memory and saved to the "TimeControl" preferences.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.utils.platform.Platform;

public class TimeControl {

    private static TimeControl instance;

    private Timer timer = null;
    public boolean paused = false;
    private long pauseStartMillis;

    private int runSeconds;

    public static TimeControl getInstance() {
        if(instance == null) {
            instance = new TimeControl();
        }
        return instance;
    }

    /**
     * The delay is in seconds. When isRunSeconds is true, the passed delay is ignored and the
     * stored run seconds are used.
     */
    public void scheduleTask(int delay,boolean isRunSeconds) {
        if(isRunSeconds) {
            delay=getRunSeconds();
        }
        if(timer == null) {
            timer = new Timer();
        }

        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // The timer is cleared before the callback, so a later resume finds no timer and
                // starts a new countdown.
                cancelTask();
                Platform.get().getAppManager().afterTimeEnd(Gdx.app);
            }
        }, delay);
    }

    public void cancelTask() {
        if (timer == null) {
            return;
        }
        timer.clear();
        timer=null;
    }

    public void pauseTimer() {
        if(timer == null) {
            return;
        }
        if(!this.paused) {
            this.paused = true;
            pauseStartMillis= TimeUtils.nanosToMillis(TimeUtils.nanoTime());
            timer.stop();
        }
    }

    public void resumeTimer() {
        if(timer==null){
            // Without a timer this restarts the full run-seconds countdown, not the remaining
            // time.
            scheduleTask(0,true);
            return;
        }
        if(this.paused) {
            this.paused = false;
            long pauseEndMillis= TimeUtils.nanosToMillis(TimeUtils.nanoTime());
            // For example, pausing at 10000 ms and resuming at 13500 ms delays the pending task by
            // 3500 ms.
            long pausedMillis= pauseEndMillis-pauseStartMillis;
            timer.delay(pausedMillis);
            timer.start();
        }

    }


    public void setRunSeconds(int runSeconds){
        Preferences preferences = Gdx.app.getPreferences("TimeControl");
        preferences.putInteger("runSeconds", runSeconds);
        preferences.flush();
        this.runSeconds = runSeconds;
    }

    public int getRunSeconds(){
        // Zero in memory counts as unset, so the value is read from preferences, which return 0 if
        // nothing was saved.
        if (runSeconds != 0) {
            return runSeconds;
        }
        Preferences preferences = Gdx.app.getPreferences("TimeControl");
        return preferences.getInteger("runSeconds");
    }



}

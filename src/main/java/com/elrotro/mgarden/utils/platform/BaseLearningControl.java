/*
 * Enforces alternating learning and rest periods counted in whole minutes, and saves progress to
 * the "settings" preferences so a restart resumes the cycle. getInstance builds one shared
 * instance whose init restores the remaining times and may start a daemon worker thread. While
 * active, the worker calls check once a minute under the class monitor. pause, active, close and
 * open change the shared flags and notify that same monitor to wake the worker. check notifies
 * observers with 0 five minutes before rest and with 1 when rest begins.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

public class BaseLearningControl extends LearningControl implements Runnable {
    static BaseLearningControl instance;
    Thread thread;
    /**
     * Counts in minutes: surplusLearnTime is the learning time left and currentLearnTime the
     * configured period length. They are static, so the settings setters can change them before an
     * instance exists.
     */
    static int surplusLearnTime, currentLearnTime, currentRestTime;
    static boolean isClose;
    private boolean isActive = false;
    boolean isPause, isLogin, isEntryParent, isLearn;
    /**
     * Monotonic timestamp of the last pause or resume; active compares against it to measure how
     * long the app was away.
     */
    long pauseTime = System.nanoTime();
    int surplusRestTime;

    private BaseLearningControl(Application application) {
        init(application);
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }


    public void setEntryParent(boolean entryParent) {
        isEntryParent = entryParent;
    }

    /**
     * If no instance exists yet, getInstance first runs init, which reads the flag just written.
     * After closing, the worker blocks in an untimed wait, because run only counts while isClose
     * is false.
     */
    public static void close(Application application, boolean close) {
        Preferences preferences = application.getPreferences("settings");
        preferences.putBoolean("isCloseLearningControl", close);
        preferences.flush();
        isClose = close;
        if (close)
            getInstance(application).close();
        else
            getInstance(application).open();
    }

    /**
     * Unlike init, this does not replace a non-positive value with the default. It also restarts
     * the learning countdown at the new full length.
     */
    public static void saveLearnTime(Application application, int learnTime) {
        Preferences preferences = application.getPreferences("settings");
        preferences.putInteger("learnTime", learnTime);
        preferences.flush();
        currentLearnTime = learnTime;
        surplusLearnTime = currentLearnTime;
    }

    public static void saveRestTime(Application application, int restTime) {
        Preferences preferences = application.getPreferences("settings");
        preferences.putInteger("restTime", restTime);
        preferences.flush();
        currentRestTime = restTime;
    }

    /**
     * 实例单利加锁，只能有一个线程获取
     *
     * @param application
     */
    public static BaseLearningControl getInstance(Application application) {
        // Locks the class object because the worker thread waits on the same monitor, so flag
        // changes and notify happen under one lock.
        synchronized (BaseLearningControl.class) {
            if (instance == null) {
                instance = new BaseLearningControl(application);
            }
        }
        return instance;
    }

    private void close() {
        synchronized (BaseLearningControl.class) {
            surplusRestTime = 0;
            surplusLearnTime = currentLearnTime;
            isLearn = true;
            isActive = true;
            pauseTime = System.nanoTime();
            BaseLearningControl.class.notify();
        }
    }

    private void open() {
        synchronized (BaseLearningControl.class) {
            surplusRestTime = 0;
            surplusLearnTime = currentLearnTime;
            isLearn = true;
            isActive = true;
            pauseTime = System.nanoTime();
            launchThread();
            BaseLearningControl.class.notify();
        }
    }

    @Override
    void init(Application application) {
        Preferences preferences = application.getPreferences("settings");
        // Defaults are 15 learning and 5 rest minutes. A stored value of zero or less falls back
        // to the same defaults.
        int learnTime = preferences.getInteger("learnTime", 15);
        currentLearnTime = learnTime;
        currentLearnTime = currentLearnTime > 0 ? currentLearnTime : 15;
        int restTime = preferences.getInteger("restTime", 5);
        currentRestTime = restTime;
        currentRestTime = currentRestTime > 0 ? currentRestTime : 5;
        isClose = preferences.getBoolean("isCloseLearningControl", true);
        isActive = !isClose;
        // rtc is the wall-clock millisecond time of the last save. When none is stored it defaults
        // to now, so the elapsed time is zero.
        long rtc = preferences.getLong("rtc", System.currentTimeMillis());
        surplusLearnTime = preferences.getInteger("surplusLearnTime", 0);
        surplusRestTime = preferences.getInteger("surplusRestTime", 0);

        if (surplusLearnTime > 0 && surplusRestTime <= 0) { // 有学习时间，无休息时间
            // Example: a 5-minute rest is 300000 ms, so after a 6-minute shutdown learning
            // restarts at full length. The clamp after this handles a learning period that was
            // shortened since the last save.
            if (Math.abs(rtc - System.currentTimeMillis()) > currentRestTime * 60 * 1000) { // 关闭时间大于休息时间，则重置学习时间
                surplusLearnTime = currentLearnTime;
            }
            surplusLearnTime = surplusLearnTime > currentLearnTime ? currentLearnTime : surplusLearnTime;
            isLearn = true;
        } else if (surplusRestTime > 0 && surplusLearnTime <= 0) { // 有休息时间，无学习时间
            if (Math.abs(System.currentTimeMillis() - rtc) > surplusRestTime * 60 * 1000) { // 关闭时间大于休息时间，则重置学习和休息时间
                surplusRestTime = 0;
                surplusLearnTime = currentLearnTime;
                isLearn = true;
            } else {
                // Only whole minutes count: with 4 rest minutes left and 150000 ms elapsed,
                // 150000/60000 is 2, so 2 minutes remain and learning stays blocked.
                surplusRestTime = (int) (surplusRestTime - Math.abs(rtc - System.currentTimeMillis()) / 60000);
                if (surplusRestTime > 0) { // 休息时间未结束不可以学习
                    isLearn = false;
                } else { // 休息时间已结束
                    surplusRestTime = 0;
                    surplusLearnTime = currentLearnTime;
                    isLearn = true;
                }
            }
        } else if (surplusRestTime == 0 && surplusLearnTime == 0) { // 两者都为0的时候
            surplusLearnTime = currentLearnTime;
            isLearn = true;
        } else {
            surplusLearnTime = currentLearnTime;
            isLearn = true;
        }

        // When init restores a rest period, it marks the control paused but active. The worker
        // then keeps counting the rest down, and when rest ends isActive becomes false until
        // active is called.
        if (!isLearn) {
            isPause = true;
            isActive = true;
        }

        if (!isClose)
            launchThread();
    }

    /**
     * Creates the thread only once, so repeated calls from open and active are harmless. As a
     * daemon it does not keep the JVM alive.
     */
    void launchThread() {
        if (thread == null) {
            thread = new Thread(this, "LearningControl");
            thread.setPriority(3);
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public void pause() {
        synchronized (BaseLearningControl.class) {
            pauseTime = System.nanoTime();
            isPause = true;
            // Counting stops only during learning. During rest isLearn is false, so the rest
            // countdown continues while the app is paused.
            if (isLearn && !isClose && isActive) {
                isActive = false;
                BaseLearningControl.class.notify();
            }
        }

    }

    @Override
    public void active() {
        synchronized (BaseLearningControl.class) {
            isPause = false;
            if (isLearn && !isClose) {
                // 60L forces long arithmetic: 5 minutes is 300000000000 ns, which overflows int.
                // If the app was away longer than one rest period, the learning countdown
                // restarts.
                if (System.nanoTime() - pauseTime > currentRestTime * 60L * 1000 * 1000 * 1000) {
                    surplusLearnTime = currentLearnTime;
                }
                launchThread();

                if (!isActive) {
                    isActive = true;
                    BaseLearningControl.class.notify();
                }
            }

            pauseTime = System.nanoTime();
        }
    }

    @Override
    public void run() {
        // When inactive, the worker waits for a notify and then a further 30 seconds before the
        // next tick. Any exception, including interruption, is swallowed and the loop continues.
        while (true) {
            try {
                synchronized (BaseLearningControl.class) {
                    if (!isClose) {
                        if (isActive) {
                            check();
                            // Checks isActive again because check sets it to false when a rest
                            // ends while the app is paused.
                            if (isActive)
                                BaseLearningControl.class.wait(60 * 1000);
                        } else {
                            BaseLearningControl.class.wait();
                            BaseLearningControl.class.wait(30000);
                        }
                    } else {
                        BaseLearningControl.class.wait();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs once per minute while active. Example with 15 minutes: the count goes 14, 13, … and at
     * 5 fires the reminder. At 0 it fires the rest notification and loads currentRestTime into the
     * rest counter.
     */
    private void check() {
        if (!isClose) {
            if (isLearn) {
                surplusLearnTime--;

                if (surplusLearnTime > 0) {
                    if (surplusLearnTime == 5) {
                        restReminderNotification();
                    }
                } else {
                    restNotification();

                    isLearn = false;
                    surplusLearnTime = 0;
                    surplusRestTime = currentRestTime;
                }

                // Persistence is skipped when no libGDX application is present. Negative counts
                // are saved as 0.
                if (Gdx.app != null) {
                    Preferences preferences = PreferenceStore.getSettingsPreferences();
                    preferences.putLong("rtc", System.currentTimeMillis());
                    preferences.putInteger("surplusLearnTime", surplusLearnTime >= 0 ? surplusLearnTime : 0);
                    preferences.putInteger("surplusRestTime", surplusRestTime >= 0 ? surplusRestTime : 0);
                    preferences.flush();
                }
            } else {
                if (--surplusRestTime <= 0) {
                    isLearn = true;
                    surplusRestTime = 0;
                    surplusLearnTime = currentLearnTime;

                    // Keeps the worker idle after rest if the app is still paused; active
                    // reactivates it.
                    isActive = !isPause;
                }

                if (Gdx.app != null) {
                    Preferences preferences = PreferenceStore.getSettingsPreferences();
                    preferences.putLong("rtc", System.currentTimeMillis());
                    preferences.putInteger("surplusRestTime", surplusRestTime >= 0 ? surplusRestTime : 0);
                    preferences.flush();
                }
            }
        }
        System.out.println("学习：" + isLearn + " 学习时间：" + surplusLearnTime + " 休息时间：" + surplusRestTime);
    }

    @Override
    public boolean canLearn() {
        // A closed control never blocks learning.
        return isClose || isLearn;
    }

    @Override
    void restReminderNotification() {
        // Observers receive 0 for the reminder and 1 for the start of rest, and neither fires
        // while the control is closed.
        if (!isClose) {
            setChanged();
            notifyObservers(0);
        }
    }

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    void restNotification() {
        if (!isClose) {
            setChanged();
            notifyObservers(1);
        }
    }
}

/*
 * Runs a singleton daemon thread that calls work() every 10 seconds while active and otherwise
 * blocks until it is reactivated. pause() and active() post a flag change to AdManager.executor.
 * That task flips isActive under the AppointSync.class monitor and notifies the loop, so the
 * change takes effect at once. work() returns early unless user info, uid and token are all
 * present.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AppointSync extends Thread {
    /**
     * Created eagerly, and the constructor calls start(), so the loop begins as soon as the class
     * is initialised.
     */
    private static AppointSync instance = new AppointSync();

    private AppointSync() {
        this.setPriority(Thread.NORM_PRIORITY - 2);
        // As a daemon at below-normal priority, this thread never keeps the JVM alive on its own.
        this.setDaemon(true);
        start();
    }

    public static AppointSync getInstance() {
        return instance;
    }

    /**
     * Read and written only while the AppointSync.class monitor is held; it starts true, so the
     * first pass calls work().
     */
    private boolean isActive = true;

    @Override
    public void run() {
        final Class<AppointSync> clazz = AppointSync.class;
        while (true) {
            // Any exception from work() or wait() is swallowed, so the loop never ends.
            try {
                synchronized (clazz) {
                    if (isActive) {
                        work();
                        // The flag is rechecked because work() runs under the lock; the timed wait
                        // releases the monitor, which lets pause() or active() notify early.
                        if (isActive) clazz.wait(10 * 1000);
                    } else {
                        // An untimed wait; only active() setting the flag and notifying brings the
                        // loop back to calling work().
                        clazz.wait();
                    }
                }
            } catch (Exception e) {
                //只是防一下崩
            }
        }
    }

    void work() {
        if (UserInfo.get() == null) return;
        // 又变游客了
        if (UserInfo.get().getUid() == null || UserInfo.get().getUid().length() == 0) return;
        if (UserInfo.get().getToken() == null) return;
        if (UserInfo.get().getToken().length() == 0) return;
    }

    public void pause() {
        // The flag change runs on the executor, so the caller never blocks waiting for the monitor
        // while work() holds it.
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Class<AppointSync> clazz = AppointSync.class;
                synchronized (clazz) {
                    if (isActive) {
                        isActive = false;
                        // Wakes the 10-second wait; the next pass sees the flag false and moves to
                        // the untimed wait.
                        clazz.notify();
                    }
                }
            }
        });
    }

    public void active() {
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Class<AppointSync> clazz = AppointSync.class;
                synchronized (clazz) {
                    if (!isActive) {
                        isActive = true;
                        // Wakes the untimed wait, so work() runs at once rather than after a
                        // delay.
                        clazz.notify();
                    }
                }
            }
        });

    }

    /**
     * Manual driver: once a second it randomly pauses or activates and prints the milliseconds the
     * call took. join() never returns, because the loop never exits.
     */
    public static void main(String[] args) {
        AppointSync.getInstance();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                long timeCost = System.currentTimeMillis();
                if (new Random().nextInt(2) == 0) {
                    AppointSync.getInstance().pause();
                } else {
                    AppointSync.getInstance().active();
                }
                System.out.println(System.currentTimeMillis() - timeCost);
            }
        }, 1000, 1000);
        try {
            getInstance().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}

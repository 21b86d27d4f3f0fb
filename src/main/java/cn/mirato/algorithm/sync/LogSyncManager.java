/*
 * Queues uploads of coin, progress and class study logs on one shared background thread. The first
 * call to startSync creates a timer that queues the three tasks after 10 s and then every 5 min.
 * Later calls to startSync queue one batch at once instead of scheduling more. As an Observer, it
 * also queues a batch whenever a SqljetDatabaseOpenHelper notifies it.
 */
package cn.mirato.algorithm.sync;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import cn.mirato.algorithm.coin.ClassStudyLogUploader;
import cn.mirato.algorithm.coin.CoinSyncTask;
import cn.mirato.algorithm.coin.ProgressUploader;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.ads.PreferenceStore;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志同步管理
 */
public class LogSyncManager implements Observer {
    private LogSyncManager() {
    }

    private static LogSyncManager instance;
    /**
     * A single-thread executor runs queued tasks in submission order, so uploads from the timer,
     * startSync and update never overlap.
     */
    static final ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    public static LogSyncManager getInstance() {
        // Locking on the class keeps two threads from each creating their own instance.
        synchronized (LogSyncManager.class) {
            if (instance == null) {
                instance = new LogSyncManager();
            }
        }
        return instance;
    }

    private Timer timer;

    public void startSync() {

        Gdx.app.log("LogSyncManager", "start开始更新");
        // Only the first call creates the timer; a second timer would double the periodic uploads.
        if (timer == null) {
            timer = new Timer("Log_sync_Timer");
            //10s 后首次同步数据至服务器,以后每5分钟同步一次.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    executor.execute(new CoinSyncTask());
                    // The uid is read again on each tick, so later batches use the current user
                    // id.
                    executor.execute(new ProgressUploader(PreferenceStore.getInstance().userPrefs.getString("uid")));
                    executor.execute(new ClassStudyLogUploader(PreferenceStore.getInstance().userPrefs.getString("uid")));
                }
            }, 10000, 300000);
        } else {
            executor.execute(new CoinSyncTask());
            executor.execute(new ProgressUploader(PreferenceStore.getInstance()
                    .userPrefs.getString("uid")));
            executor.execute(new ClassStudyLogUploader(PreferenceStore
                    .getInstance().userPrefs.getString("uid")));
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        Gdx.app.log("LogSyncManager", "update开始更新");
        // Notifications from any other Observable are ignored.
        if (o instanceof SqljetDatabaseOpenHelper) {
            executor.execute(new CoinSyncTask());
            executor.execute(new ProgressUploader(PreferenceStore.getInstance()
                    .userPrefs.getString("uid")));
            executor.execute(new ClassStudyLogUploader(PreferenceStore
                    .getInstance().userPrefs.getString("uid")));
        }
    }

}

/*
 * Builds one shared job queue that watches a content provider and queues sync jobs when its data
 * changes. The first getInstance call runs the constructor, which sets up the queue with a logger
 * that writes to Android Log. The constructor then registers the observer on the provider root.
 * onChange compares the changed URI with fixed provider paths. For study-record, class or chapter
 * update, and coin paths it queues the matching job, keyed by the user id read from settings.
 */
package com.elrotro.mgarden.jobs;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.elrotro.mgarden.utils.SettingsUtils;
import com.orhanobut.logger.Logger;

public class SyncJobManager extends JobManager {

    /**
     * Static, so it is shared by the queue configuration. Each message is formatted with
     * String.format and written under the "Job" tag, and isDebugEnabled reports debug output as
     * off.
     */
    static CustomLogger jobLogger = new CustomLogger() {
        @Override
        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public void d(String text, Object... args) {
            Log.d("Job", String.format(text, args));
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
            // The throwable is joined as its toString text, so only its class and message reach
            // the log, not its stack trace.
            Log.e("Job", t + "  " + String.format(text, args));
        }

        @Override
        public void e(String text, Object... args) {
            Log.e("Job", String.format(text, args));
        }

        @Override
        public void v(String text, Object... args) {
            Log.v("Job", String.format(text, args));
        }

    };
    /**
     * Its handler is bound to the main looper, so onChange runs on the UI thread. The context
     * field it reads is assigned in the constructor before registration, so it is already set when
     * the first callback arrives.
     */
    ContentObserver dataObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only exact matches act. For example, a change on .../update_class without the
            // trailing "update" segment matches no branch and is ignored.
            if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/analyze_data"))) {
                Logger.i("统计数据变化");
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"))
                    || uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"))
                    || uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_wrong"))) {
                Logger.i("学习记录数据变化");
                // By now the instance exists, so getInstance ignores its argument and returns it.
                // The user id is read again on each change.
                SyncJobManager.getInstance(context).addJobInBackground(new SyncStudyLogJob(SettingsUtils.getString2(context, "SP_UID_KEY")));
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class").buildUpon().appendPath("update").build())
                    || uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch").buildUpon().appendPath("update").build())) {
                Logger.i("关卡课程记录数据变化");
                // The same test is repeated to tell which table changed. Database observers get
                // that name before the sync job is queued.
                if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class").buildUpon().appendPath("update").build())) {
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
                } else {
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_ch");
                }
                SyncJobManager.getInstance(context).addJobInBackground(new SyncClassUpdateJob(SettingsUtils.getString2(context, "SP_UID_KEY")));
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"))) {
                Logger.i("课程获取麦币记录变化");
                SyncJobManager.getInstance(context).addJobInBackground(new SyncCoinJob(SettingsUtils.getString2(context, "SP_UID_KEY")));
            }
        }
    };
    /**
     * Holds the context from the first getInstance call; contexts passed later are ignored.
     */
    private static SyncJobManager instance;
    private Context context;

    private SyncJobManager(Context context) {
        super(new Configuration.Builder(context).customLogger(jobLogger).build());
        this.context = context;
        // Registering with descendants set to true delivers changes on child paths such as
        // .../rec_ch as well as on the root.
        context.getContentResolver().registerContentObserver(Uri.parse("content://com.elrotro.appstore.ma.provider"), true, dataObserver);
    }

    /**
     * Synchronized, so concurrent first calls create one instance and register one observer.
     */
    public static synchronized SyncJobManager getInstance(Context context) {
        if (instance == null) {
            instance = new SyncJobManager(context);
        }
        return instance;
    }

}

/*
 * A process-wide JobManager that also watches the app's content provider and turns table changes
 * into upload jobs for the current user. getInstance creates the single instance lazily, and the
 * constructor registers a ContentObserver on the provider root and its descendants. onChange
 * compares the change URI against each known table URI and queues the matching job; some branches
 * also notify SqljetDatabaseOpenHelper observers or send a Unity command. The add overrides move
 * asynchronous adds made off the main thread onto the main looper.
 */
package com.elrotro.mgarden.job;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.birbit.android.jobqueue.AsyncAddCallback;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.starter.android.UnityBridge;
import com.orhanobut.logger.Logger;

public class MTJobManager extends JobManager {
	private static MTJobManager ourInstance;

	/**
	 * Sends queue log output to Logcat under the tag "Job"; isDebugEnabled returning false tells
	 * the queue that debug logging is off.
	 */
	static CustomLogger mCustomLogger = new CustomLogger() {
		@Override
		public void d(String text, Object... args) {
			Log.d("Job", String.format(text, args));
		}

		@Override
		public void e(Throwable t, String text, Object... args) {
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

		@Override
		public boolean isDebugEnabled() {
			return false;
		}
	};

	private Context context;

	private MTJobManager(Context context) {
		// One consumer thread stays alive, and up to max(cores, 3) run at once, for example 3 on a
		// 2-core device or 8 on an 8-core one. loadFactor 3 sets the number of waiting jobs per
		// consumer. Idle consumers above the minimum stop after 120 seconds.
		super(new Configuration.Builder(context)
				.minConsumerCount(1)
				.maxConsumerCount(Math.max(Runtime.getRuntime().availableProcessors(), 3))
				.loadFactor(3)
				.consumerKeepAlive(60 * 2)
				.customLogger(mCustomLogger)
				.build());


		// The observer uses this context to read the uid from shared preferences and to reach the
		// singleton.
		this.context = context;


		// watch the whole provider; onChange dispatches by table
		context.getContentResolver().registerContentObserver(
				Uri.parse("content://com.elrotro.appstore.ma.provider"), true,mLogContentObserver);
	}

	/**
	 * A shared main-thread handler that the add overrides use to post work.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Callbacks arrive on the main looper, so the addJobInBackground calls below take the direct
	 * branch of the override.
	 */
	ContentObserver mLogContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Each branch matches exact URIs only. A change URI with an extra id or an unlisted
			// path falls through every branch and is ignored.
			if(uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/analyze_data"))){
				Logger.i("统计数据变化");


			}else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"))
					|| uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"))
					|| uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_wrong"))){
				Logger.i("学习记录数据变化");
				getInstance(context).addJobInBackground(new StudyLogUploadJob(SharedPrefs.getString(context, "SP_UID_KEY")));
			}else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class").buildUpon()
					.appendPath("update").build())
					|| uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch").buildUpon()
					.appendPath("update").build())){
				Logger.i("关卡课程记录数据变化");
				// Tells in-process observers which of the two tables changed before the sync job
				// is queued.
				if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class").buildUpon()
						.appendPath("update").build())){
					SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
				}else {
					SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_ch");
				}
				// The uid is read when the change happens; ClassProgressSyncJob skips its upload
				// if a different uid is stored by the time it runs.
				MTJobManager.getInstance(context).addJobInBackground(new ClassProgressSyncJob(SharedPrefs.getString(context, "SP_UID_KEY")));
			}else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"))){
				Logger.i("课程获取麦币记录变化");
				getInstance(context).addJobInBackground(new WheatUploadJob(SharedPrefs.getString(context, "SP_UID_KEY")));
			}else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/prop_log").buildUpon()
					.appendPath("update").build())
					|| uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/prop_log"))){
				Logger.i("道具数据改变");
				getInstance(context).addJobInBackground(new PropLogSyncJob2(SharedPrefs.getString(context, "SP_UID_KEY")));
			}else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/review_log").buildUpon()
					.appendPath("update").build())
					|| uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/review_log"))){
				Logger.i("复习记录改变！");
				getInstance(context).addJobInBackground(new ReviewLogUploadJob(SharedPrefs.getString(context, "SP_UID_KEY")));
				// Any exception from the observer notification or the Unity command is swallowed;
				// the review upload job has already been queued at this point.
				try {
					SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_review");
					UnityBridge.Instance().sendCmd("reviewDataUpdate","review_log");
				}catch (Exception e){

				}
			}else if (uri.equals(Uri.parse("content://com.elrotro.appstore.ma.provider/writing_record").buildUpon()
					.appendPath("update").build())){
				Logger.i("轨迹数据变化！");
				getInstance(context).addJobInBackground(new TrajectorySyncJob(SharedPrefs.getString(context, "SP_UID_KEY")));
			}
		}
	};

	/**
	 * Only the context from the first call is kept. Later calls get the same instance whatever
	 * context they pass.
	 */
	public static MTJobManager getInstance(Context context){
		synchronized (MTJobManager.class) {
			synchronized (MTJobManager.class) {
				if (ourInstance == null) {
					ourInstance = new MTJobManager(context);
				}
			}
			return ourInstance;
		}
	}
	@Override
	public void addJobInBackground(Job job) {
		// Looper.myLooper() is null on plain threads. Those threads, and other looper threads,
		// post the add to the main looper with zero delay, so the add runs after the caller
		// returns.
		if (Looper.myLooper()!=null && Looper.myLooper() == Looper.getMainLooper()) {
			super.addJobInBackground(job);
		}else{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// MTJobManager.super calls JobManager's method directly, bypassing this
					// override's thread check.
					MTJobManager.super.addJobInBackground(job);
				}
			}, 0);
		}
	}

	@Override
	public void addJobInBackground(Job job, AsyncAddCallback callback) {
		if (Looper.myLooper()!=null && Looper.myLooper() == Looper.getMainLooper()) {
			super.addJobInBackground(job,callback);
		}else{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MTJobManager.super.addJobInBackground(job,callback);
				}
			}, 0);
		}
	}

	@Override
	public void addJob(Job job) {
		// On the main thread, the synchronous addJob becomes an asynchronous add so the caller
		// does not wait; other threads keep the synchronous add.
		if (Looper.myLooper()!=null && Looper.myLooper() == Looper.getMainLooper()) {
			super.addJobInBackground(job);
		}else{
			super.addJob(job);
		}
	}
}

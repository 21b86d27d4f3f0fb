/*
 * Uploads a user's unsynced class and chapter progress rows to the server as one JSON payload, run
 * through the job queue. onRun goes ahead only when the job's uid still matches the uid stored in
 * shared preferences. It then calls loadUnsyncedRecords, which reads both provider tables into a
 * map keyed "cls" and "ch". When the server answers with result 1, a SyncFlagResetJob is queued
 * with the same map and a local broadcast announces success. A non-2xx reply throws, so the queue
 * retries with exponential backoff.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ClassProgressSyncJob extends Job {

	private String uid;
	public ClassProgressSyncJob(String uid) {
		// Priority 500, network required, a 600 ms delay, and persistence across restarts. The
		// group id ClassProgressSyncJob@uid makes the queue run one user's jobs one at a time, and
		// the three tags allow cancelling by uid, by class, or by both.
		super(new Params(500)
				.requireNetwork()
				.delayInMs(600)
				.persist()
				.addTags(uid, ClassProgressSyncJob.class.getSimpleName(), ClassProgressSyncJob.class.getSimpleName() + "@" + uid)
				.groupBy(ClassProgressSyncJob.class.getSimpleName() + "@" + uid)
				.persist());
		this.uid = uid;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		String currentUid = SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY");
		// If another user is logged in by the time the job runs, it returns without an exception,
		// so the job ends with no upload and no retry.
		if (TextUtils.equals(uid, currentUid)) {
			HashMap<String,ArrayList<HashMap<String, String>>> data = loadUnsyncedRecords(currentUid);
			// Counts rows across both lists; for example, 2 class rows and 0 chapter rows gives 2,
			// so the upload still happens.
			int rcount = 0;
			for (ArrayList<HashMap<String, String>> records : data.values()) {
				rcount += records.size();
			}
			if (rcount > 0) {
				Logger.i("开始同步课程、关卡记录信息！");
				Map<String, String> params = new HashMap<>();
				params.put("uid", SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY"));
				params.put("token", SharedPrefs.getString(getApplicationContext(), "SP_TOKEN_KEY"));
				// fastjson serialises the map as an object with "cls" and "ch" arrays, each row
				// being a column-name-to-string object.
				params.put("data", JSONObject.toJSONString(data));
				final Response response = ApiClient.post("https://www.garden-sync.example:443/das/gradeMarketAction_updateClassProgress.do",
						params);
				if (!response.isSuccessful()) {
					Logger.i("返回：" + response.body().string());
					Logger.i("同步课程、关卡记录失败：" + response.code() + ":" + response.message());
					// The body was already read once above for logging, so the message uses the
					// Response itself. The throw hands the failure to shouldReRunOnThrowable.
					throw new IOException("Unexpected code " + response);
				}
				String responseStr = response.body().string();
				BResponceBean responceBean = JSONObject.parseObject(responseStr, BResponceBean.class);
				Logger.i("返回：" + responseStr);
				// Any result other than 1 is only logged. No exception is thrown, so the job ends
				// without a retry.
				if (responceBean.getResult() == 1) {
					Logger.i("同步课程、关卡记录成功！");
					// SyncFlagResetJob receives the exact map that was uploaded and is queued
					// rather than run inline.
					MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new SyncFlagResetJob(data));
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(AppConstants.ACTION_SYNC_LEARNING_RECORD_OK));
				}else {
					Logger.i("同步课程、关卡记录失败：" + responceBean.getDescription());
				}
			}else {
				Logger.i("无需要同步的课程、关卡记录信息！");
			}
		}
	}

	@Override
	protected int getRetryLimit() {
		return 3;
	}

	@Override
	protected void onCancel(int RunCount, Throwable throwable) {

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// The backoff starts from 10 seconds and grows with runCount; getRetryLimit caps the job
		// at 3 runs.
		return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000);
	}
	/**
	 * Runs two provider queries, each filtered to this uid's rows whose is_need_sync is not "0".
	 * Both keys are always present, with an empty list when a query returns no rows or a null
	 * cursor. Columns whose value is null or empty are left out of the row map.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> loadUnsyncedRecords(String uid) {
		final HashMap<String, ArrayList<HashMap<String, String>>> data = new HashMap<>(2);
		ContentResolver resolver = getApplicationContext().getContentResolver();
		Cursor cursor = null;
		try {
			//加载关卡课程数据
			cursor = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), null, "is_need_sync != ? AND uid = ?", new String[]{"0", uid}, null);
			final ArrayList<HashMap<String, String>> rsdata = new ArrayList<>();
			data.put("cls", rsdata);
			if (cursor != null) {
				final String[] cns = cursor.getColumnNames();
				while (cursor.moveToNext()) {
					final HashMap<String, String> row = new HashMap<>(cns.length);
					rsdata.add(row);
					for (int i = 0; i < cns.length; i++) {
						final String cn = cns[i];
						final String value = cursor.getString(cursor.getColumnIndex(cn));
						if (!TextUtils.isEmpty(value)) {
							row.put(cn, value);
						}
					}
				}
			}
			// Closes the first cursor before the variable is reused; the finally block closes
			// whichever cursor is still held if an exception escapes.
			IOUtils2.closeQuietly(cursor);

			//加载课程数据
			cursor = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), null, "is_need_sync != ? AND uid = ?", new String[]{"0", uid}, null);
			final ArrayList<HashMap<String, String>> chdata = new ArrayList<>();
			data.put("ch", chdata);
			if (cursor != null) {
				final String[] cns = cursor.getColumnNames();
				while (cursor.moveToNext()) {
					final HashMap<String, String> row = new HashMap<>(cns.length);
					chdata.add(row);
					for (int i = 0; i < cns.length; i++) {
						final String cn = cns[i];
						final String value = cursor.getString(cursor.getColumnIndex(cn));
						if (!TextUtils.isEmpty(value)) {
							row.put(cn, value);
						}
					}
				}
			}
			IOUtils2.closeQuietly(cursor);
		}finally {
			IOUtils2.closeQuietly(cursor);
		}
		return data;
	}
}

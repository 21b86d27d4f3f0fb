/*
 * Uploads the current user's study logs from the class, chapter and wrong-answer record tables as
 * one JSON payload, and queues ClearRecordJob with the same data once the server accepts it. onRun
 * stops early when no uid or token is stored, or when the stored uid differs from the one the job
 * was built for. loadStudyLogs reads each table through its own query helper into lists under
 * "cls", "ch" and "errs". A non-2xx response throws, so the queue retries with exponential backoff
 * for up to 3 runs.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * <p>
 * Description :   上传数据日志
 */

public class StudyLogUploadJob extends Job{

	private String uid;

	public StudyLogUploadJob(String uid) {
		// Priority 0, a delay of 600 ms (60 * 10), persistence, and network required. Grouping by
		// StudyLogUploadJob@uid keeps one user's uploads serial.
		super(new Params(0)
				.groupBy(StudyLogUploadJob.class.getSimpleName() + "@" + uid)
				.addTags(StudyLogUploadJob.class.getSimpleName(), uid, StudyLogUploadJob.class.getSimpleName() + "@" + uid)
				.persist()
				.delayInMs(60 * 10)
				.requireNetwork());
		this.uid = uid;
	};

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		final String uid = SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY");
		final String token = SharedPrefs.getString(getApplicationContext(), "SP_TOKEN_KEY");
		// Returning without an exception marks the job done, so nothing is retried for a
		// logged-out or switched user.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || !TextUtils.equals(uid, this.uid)) {
			return;
		}
		Map<String, List<Map<String, String>>> data = loadStudyLogs(uid);
		// loadStudyLogs always puts all three keys, so these lookups are never null. For example,
		// 0 + 0 + 1 = 1 still triggers an upload.
		if (data.get("cls").size() + data.get("ch").size() + data.get("errs").size() > 0) {
			Logger.i("开始同步学习日志！");
			Map<String, String> params = new HashMap<>();
			params.put("uid", SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY"));
			params.put("token", SharedPrefs.getString(getApplicationContext(), "SP_TOKEN_KEY"));
			params.put("data", JSONObject.toJSONString(data));
			final Response response = ApiClient.post("https://www.garden-sync.example:443/das/gradeMarketAction_uploadClassStudyLog.do",
					params);
			if (!response.isSuccessful()) {
				Logger.i("同步学习日志失败：" + response.code() + " " + response.message());
				// The body is not read here; the exception goes to shouldReRunOnThrowable, which
				// schedules the next attempt.
				throw new IOException("Unexpected code: " + response.code() + " " + response.message());
			}
			BResponceBean bResponceBean = JSONObject.parseObject(response.body().string(), BResponceBean.class);
			// A result other than 1 logs the description and ends the job without a retry; the
			// records stay in their tables.
			if (bResponceBean.getResult() == 1) {
				Logger.i("同步学习日志成功！");
				// ClearRecordJob receives the exact map that was sent.
				MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ClearRecordJob(data));
			}else {
				Logger.i("同步学习日志失败：" + bResponceBean.getDescription());
			}
		}
	}

	@Override
	protected int getRetryLimit() {
		return 3;
	}

	@Override
	protected void onCancel(int runCount, Throwable throwable) {

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000);
	}

	/**
	 * These three queries filter only by uid, with no sync-flag condition, so every row of the
	 * user is read.
	 */
	private Cursor queryClassRecords(String uid) {
		ContentResolver resolver = getApplicationContext().getContentResolver();
		return resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"), null, "uid = ?", new String[]{uid}, null);
	}

	private  Cursor queryChapterRecords(String uid) {
		ContentResolver resolver = getApplicationContext().getContentResolver();
		return resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"), null, "uid = ?", new String[]{uid}, null);
	}

	private  Cursor queryWrongRecords(String uid) {
		ContentResolver resolver = getApplicationContext().getContentResolver();
		return resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_wrong"), null, "uid = ?", new String[]{uid}, null);
	}

	/**
	 * Each row map holds only the columns with non-empty string values. A null cursor leaves that
	 * key's list empty, and an empty result sends nothing.
	 */
	private Map<String, List<Map<String, String>>> loadStudyLogs(String uid) {
		final Map<String,List<Map<String, String>>> rsdata = new HashMap<>(3);
		final List<Map<String, String>> rsdata1 = new LinkedList<>();
		final List<Map<String, String>> rsdata2 = new LinkedList<>();
		final List<Map<String, String>> rsdata3 = new LinkedList<>();
		rsdata.put("cls",rsdata1);
		rsdata.put("ch",rsdata2);
		rsdata.put("errs",rsdata3);
		Cursor cursor = queryClassRecords(uid);
		if (cursor != null) {
			final String[] cns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				// The initial capacity of 6 is only a sizing hint; a row with more columns grows
				// the map as needed.
				final Map<String, String> row = new HashMap<>(6);
				rsdata1.add(row);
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
		cursor = queryChapterRecords(uid);
		if (cursor != null) {
			final String[] cns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				final Map<String, String> row = new HashMap<>(12);
				rsdata2.add(row);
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
		cursor = queryWrongRecords(uid);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final String[] cns = cursor.getColumnNames();
				final Map<String, String> row = new HashMap<>(7);
				rsdata3.add(row);
				for (int i = 0; i < cns.length; i++) {
					final String cn = cns[i];
					final String value = cursor.getString(cursor.getColumnIndex(cn));
					if (!TextUtils.isEmpty(value)) {
						row.put(cn, value);
						// the wrong-times value is also sent as u_ch_wrong_times
						if ("u_study_wrong_times".equals(cn)) {
							row.put("u_ch_wrong_times", value);
						}
					}
				}
			}
		}
		IOUtils2.closeQuietly(cursor);
		return rsdata;
	}
}

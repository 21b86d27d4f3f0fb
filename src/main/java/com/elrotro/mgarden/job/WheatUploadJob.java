/*
 * Uploads coin records from the ch_coin provider table under the key "cls_coin", and queues
 * ClearCoinJob with the sent data when the server returns result 1. onRun does nothing if the
 * stored uid differs from the job's uid. Loading first deletes rows whose u_ch_coin is zero or
 * less, so those rows are never uploaded, then reads every remaining row. A non-2xx response
 * throws, and the queue retries with exponential backoff for up to 3 runs.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 上传获取麦币记录
 */

public class WheatUploadJob  extends Job{


	private String uid;

	/**
	 * Protected, so classes in this package such as MTJobManager can create it. Priority 0, a 600
	 * ms delay, persistence and network required; grouping as WheatUploadJob@uid runs one user's
	 * uploads in turn.
	 */
	protected WheatUploadJob(String uid) {
		super(new Params(0)
				.requireNetwork()
				.delayInMs(60 * 10)
				.persist()
				.addTags(uid, WheatUploadJob.class.getSimpleName(), WheatUploadJob.class.getSimpleName() + "@" + uid)
				.groupBy(WheatUploadJob.class.getSimpleName() + "@" + uid)
				.persist());
		this.uid = uid;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		String currentUid = SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY");
		if (TextUtils.equals(uid, currentUid)) {
			final Map<String,List<Map<String, String>>> data = loadCoinRecords();
			int rcount = 0;
			for (List<Map<String, String>> records : data.values()) {
				rcount += records.size();
			}
			// There is only one list, so rcount is its size; zero rows logs and ends without a
			// request.
			if (rcount > 0) {
				Logger.i("开始同步麦币记录");
				Map<String, String> params = new HashMap<>();
				params.put("uid", SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY"));
				params.put("token", SharedPrefs.getString(getApplicationContext(), "SP_TOKEN_KEY"));
				params.put("data", JSONObject.toJSONString(data));
				final Response response = ApiClient.post("https://www.garden-sync.example:443/wheat/wheatAction_uploadMarketWheat.do",
						params);
				if (!response.isSuccessful()) {
					Logger.i("返回：" + response.body().string());
					Logger.i("同步麦币记录失败："+ response.code() + ":" + response.message());
					// The body was already consumed for logging, so the message uses the
					// Response's own string form.
					throw new IOException("Unexpected code " + response);
				}
				String responseStr = response.body().string();
				BResponceBean responceBean = JSONObject.parseObject(responseStr, BResponceBean.class);
				Logger.i("返回：" + responseStr);
				if(responceBean.getResult() == 1) {
					Logger.i("同步麦币记录成功");
					// The cleanup job receives the same map, so it is handed only the rows that
					// were read and sent.
					MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ClearCoinJob(data));
				}else {
					Logger.i("同步麦币记录：" + responceBean.getDescription());
				}
			}else {
				Logger.i("无需要同步的麦币记录");
			}
		}
	}

	@Override
	protected void onCancel(int runCount, Throwable throwable) {

	}

	@Override
	protected int getRetryLimit() {
		return 3;
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000);
	}


	/**
	 * The delete runs on every run, before the job knows whether anything is left to upload. The
	 * query that follows has no selection, so it returns every remaining row in the table.
	 */
	private Cursor queryCoinRecords() {
		ContentResolver resolver = getApplicationContext().getContentResolver();
		// drop records without any coins before reading the rest
		resolver.delete(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"),"u_ch_coin <= ?",new String[]{"0"});
		return resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"),null,null,null,null);
	}

	/**
	 * Returns a one-key map so the payload has the same shape as the other upload jobs. A null
	 * cursor yields an empty list, and so no upload.
	 */
	private Map<String, List<Map<String, String>>> loadCoinRecords() {
		final Map<String,List<Map<String, String>>> rsdata = new HashMap<>(1);
		final List<Map<String, String>> rsdata1 = new ArrayList<>();
		rsdata.put("cls_coin",rsdata1);
		Cursor cursor = queryCoinRecords();
		if (cursor != null) {
			final String[] cns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				final Map<String, String> row = new HashMap<>(cns.length);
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
		return rsdata;
	}
}

/*
 * Reports a share of a class to the server under its share code, and only while a login token is
 * stored. The job is persisted, needs network and starts after a 600 ms delay. It is tagged with
 * the share code and grouped by share code, so jobs with the same group key run one at a time.
 * onRun posts uid, token, classId, shareCode and a fixed shareType, then logs the response body.
 */
package com.elrotro.mgarden.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.api.ApiUrls;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 分享同步任务
 */
public class ShareSyncJob extends Job {

    private String classId;
    private String shareCode;

    public ShareSyncJob(String classId, String shareCode) {
        // The group key uses WheatUploadJob's class name plus the share code, so this job is
        // serialized with any job queued under that same key.
        super(new Params(500).requireNetwork().delayInMs(600L).persist()
                .addTags(shareCode, ShareSyncJob.class.getSimpleName(), ShareSyncJob.class.getSimpleName() + "@" + shareCode)
                .groupBy(WheatUploadJob.class.getSimpleName() + "@" + shareCode).persist());
        this.classId = classId;
        this.shareCode = shareCode;
    }

    @Override
    public void onRun() throws Throwable {
        String uid = SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY");
        String token = SharedPrefs.getString(getApplicationContext(), "SP_TOKEN_KEY");
        // With no token, the job returns normally without a request, so it counts as done and is
        // not retried.
        if (!TextUtils.isEmpty(token)){
            // 执行网络请求：同步用户分享数据
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("token", token);
            params.put("classId", classId);
            params.put("shareCode", shareCode);
            params.put("shareType", "31");
            Response response = ApiClient.post(ApiUrls.updateShareInfoUrl, params);
            // The HTTP status is not checked here; only an exception thrown by the post or by
            // reading the body leads to a retry.
            Logger.i("分享同步：" + response.body().string());
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable e, int runCount, int maxRunCount) {
        // Failed runs are retried with exponential backoff from a 10000 ms base, up to the retry
        // limit of 3 runs.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable e) {

    }
}

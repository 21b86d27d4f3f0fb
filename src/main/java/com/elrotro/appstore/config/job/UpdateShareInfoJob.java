/*
 * Sends a share-info string to the server as a queued background job that persists across restarts
 * and waits for network. The queue calls onRun, and a thrown Throwable marks the attempt failed
 * and reschedules it until the retry limit is reached.
 */
package com.elrotro.appstore.config.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.bean.BaseResponseBean;

import retrofit2.Response;

public class UpdateShareInfoJob extends Job {
    private String shareInfo;

    public UpdateShareInfoJob(String shareInfo) {
        super(new Params(JobManagerHolder.version)
                .requireNetwork()
                .singleInstanceBy("SyncThumbsUpJob#" + shareInfo)
                .persist());
        this.shareInfo = shareInfo;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Response<BaseResponseBean> response = ApiClient.apiService.updateShareInfo(shareInfo).execute();
        if (!response.isSuccessful()) {
            throw new Throwable("");
        }
        // A successful HTTP reply still fails the attempt unless the body's result is 1.
        if (1 != response.body().getResult()) {
            throw new Throwable("");
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Backoff doubles from 10 s: the job waits 10 s after the first failed run and 20 s after
        // the second.
        return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000L);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

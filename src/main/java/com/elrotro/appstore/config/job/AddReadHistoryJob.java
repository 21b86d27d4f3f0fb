/*
 * Queues a persisted, network-bound request that records a read of one page of a book for one user
 * on the server. The constructor fixes the queue parameters. The queue later calls onRun, and any
 * exception thrown there goes through shouldReRunOnThrowable until the retry limit stops the job.
 */
package com.elrotro.appstore.config.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.bean.BaseResponseBean;

import retrofit2.Response;

public class AddReadHistoryJob extends Job {
    private String bookId;
    private String pageId;
    private String userId;

    public AddReadHistoryJob(String bookId, String pageId, String userId) {
        super(new Params(JobManagerHolder.version)
                .requireNetwork()
                .groupBy(userId)
                .singleInstanceBy("SyncStudyHistoryJob#" + userId + "#" + bookId + "#" + pageId)
                .persist());
        this.bookId = bookId;
        this.pageId = pageId;
        this.userId  = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String currentUserId = SharedPrefs.getString(getApplicationContext(), "SP_KEY_USER_ID", "");
        // When a different account is now signed in, the job finishes without a request. History
        // queued for a former user is therefore dropped rather than retried.
        if (currentUserId.equalsIgnoreCase(userId)) {
            Response response = ApiClient.apiService.addReadHistory(bookId, pageId).execute();
            // Any result other than 1 throws, with the HTTP code and message, which sends the job
            // into the backoff retry below.
            if (((BaseResponseBean) response.body()).getResult() != 1) {
                throw new Exception(response.code() + ":" + response.message());
            }
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000L);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

/*
 * Uploads a crash log file's text to the server as a persistent, network-requiring queued job,
 * keyed by path for single-instance handling. The file is deleted once the server accepts it. A
 * Throwable thrown in onRun fails the attempt, and the queue retries it with backoff.
 */
package com.elrotro.appstore.config.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.bean.BaseResponseBean;

import java.io.File;
import java.nio.charset.Charset;

import retrofit2.Response;

public class UploadCrashLogJob extends Job {

    private String logPath;

    public UploadCrashLogJob(String logPath) {
        super(new Params(JobManagerHolder.version)
                .requireNetwork()
                .singleInstanceBy("SyncCrashLogJob#" + logPath)
                .persist());
        this.logPath = logPath;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        final File crashFile = new File(logPath);
        // A missing path or a directory ends the job as done, with no upload and no retry.
        if (!crashFile.exists() || !crashFile.isFile()) {
            return;
        }
        ByteSource byteSource = Files.asByteSource(crashFile);
        // The whole file is read into memory as UTF-8 text.
        final String log = byteSource.asCharSource(Charset.forName("utf-8")).read();


        Response<BaseResponseBean> response =  ApiClient.apiService.errorLogSubmit(log).execute();

        if ((!response.isSuccessful()) || (response.body().getResult() != 1)) {
            throw new Throwable();
        }
        // Deletion only follows an accepted upload, so a failed attempt leaves the file in place
        // for the retry.
        crashFile.delete();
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

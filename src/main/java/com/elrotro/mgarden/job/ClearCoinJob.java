/*
 * Deletes coin-usage rows through a content provider in the background. The constructor stores the
 * caller's map, and the job queue persists the job and later runs onRun. onRun removes one ch_coin
 * row for each entry under the cls_coin key, matched on that entry's u_time value.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 友币使用记录清除
 */
public class ClearCoinJob extends Job {

    /**
     * Only the cls_coin list is read, and each of its entries should carry a u_time value.
     */
    Map<String, List<Map<String, String>>> data;

    protected ClearCoinJob(Map<String, List<Map<String, String>>> data) {
        // A new random group for each instance keeps these jobs from queuing behind one another,
        // and persist() keeps the job and this map across app restarts.
        super(new Params(JobPriority.PRIORITY_LOW).groupBy(UUID.randomUUID().toString()).persist());
        this.data = data;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (data != null && data.containsKey("cls_coin")) {
            ContentResolver cr = getApplicationContext().getContentResolver();
            List<Map<String, String>> cls = data.get("cls_coin");
            for (Map<String, String> cl : cls) {
                cr.delete(
                        Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"),
                        "u_time = ?",
                        new String[]{cl.get("u_time")}
                );
            }
        }
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(final Throwable throwable, final int runCount, final int maxRunCount) {
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }
}

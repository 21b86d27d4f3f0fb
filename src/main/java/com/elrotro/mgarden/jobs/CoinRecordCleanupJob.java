/*
 * Removes local coin rows once they have been uploaded. Each record in the payload's "cls_coin"
 * list names a u_time, and every row in the ch_coin table with that u_time is deleted through the
 * content provider.
 */
package com.elrotro.mgarden.jobs;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Deletes uploaded coin records.
 */
public class CoinRecordCleanupJob extends Job {

    Map<String, List<Map<String, String>>> coinPayload;

    protected CoinRecordCleanupJob(Map<String, List<Map<String, String>>> coinPayload) {
        // Priority 0 and persisted; a fresh random group for each instance means these jobs never
        // wait on one another.
        super(new Params(0).groupBy(UUID.randomUUID().toString()).persist());
        this.coinPayload = coinPayload;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        // A null payload, or one without a "cls_coin" entry, makes the run do nothing.
        if (null != coinPayload && coinPayload.containsKey("cls_coin")) {
            ContentResolver cr = getApplicationContext().getContentResolver();
            for (Map<String, String> record : coinPayload.get("cls_coin")) {
                cr.delete(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"),
                        "u_time = ?", new String[]{record.get("u_time")});
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }
}

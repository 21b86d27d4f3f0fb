/*
 * Removes play records from three provider tables in one background job. The caller's map is
 * stored and persisted with the job. onRun then deletes rows by play_id, first from rec_class for
 * the cls list, then from rec_ch for ch, then from rec_wrong for errs. A thrown error asks the
 * queue to run the job again, up to the retry limit.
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

public class ClearRecordJob extends Job {

    Map<String, List<Map<String, String>>> records;

    protected ClearRecordJob(Map<String, List<Map<String, String>>> records) {
        super(new Params(JobPriority.PRIORITY_LOW).groupBy(UUID.randomUUID().toString()).persist());
        this.records = records;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A null map skips all work; otherwise all three keys must map to lists, since each list
        // is iterated without a check.
        if (records != null) {
            ContentResolver cr = getApplicationContext().getContentResolver();
            List<Map<String, String>> cls = records.get("cls");
            List<Map<String, String>> ches = records.get("ch");
            List<Map<String, String>> errs = records.get("errs");

            // Each delete is a separate call, so an entry such as {play_id=7} removes every
            // rec_class row with that id. A failure partway through leaves the earlier deletes in
            // place.
            for (Map<String, String> cl : cls) {
                cr.delete(
                        Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"),
                        "play_id = ?",
                        new String[]{cl.get("play_id")}
                );
            }
            for (Map<String, String> cl : ches) {
                cr.delete(
                        Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"),
                        "play_id = ?",
                        new String[]{cl.get("play_id")}
                );
            }
            for (Map<String, String> cl : errs) {
                cr.delete(
                        Uri.parse("content://com.elrotro.appstore.ma.provider/rec_wrong"),
                        "play_id = ?",
                        new String[]{cl.get("play_id")}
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

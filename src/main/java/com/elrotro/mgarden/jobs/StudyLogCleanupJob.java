/*
 * Deletes uploaded study records from the local provider. Each entry's play_id in the payload's
 * "cls", "ch" and "errs" lists removes matching rows from the rec_class, rec_ch and rec_wrong
 * tables in turn.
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

public class StudyLogCleanupJob extends Job {

    Map<String, List<Map<String, String>>> studyLogPayload;

    protected StudyLogCleanupJob(Map<String, List<Map<String, String>>> payload) {
        // Priority 0, persisted, and given its own random group so instances run independently.
        super(new Params(0).groupBy(UUID.randomUUID().toString()).persist());
        this.studyLogPayload = payload;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        // When the payload is non-null, all three keys must map to lists; a missing key yields a
        // null list and the for-each throws a NullPointerException.
        if (null != studyLogPayload) {
            ContentResolver cr = getApplicationContext().getContentResolver();
            for (Map<String, String> record : studyLogPayload.get("cls")) {
                cr.delete(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"),
                        "play_id = ?", new String[]{record.get("play_id")});
            }
            for (Map<String, String> record : studyLogPayload.get("ch")) {
                cr.delete(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"),
                        "play_id = ?", new String[]{record.get("play_id")});
            }
            for (Map<String, String> record : studyLogPayload.get("errs")) {
                cr.delete(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_wrong"),
                        "play_id = ?", new String[]{record.get("play_id")});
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
        // A limit of 1 caps the job at a single run, so a failed delete pass is not repeated.
        return 1;
    }
}

/*
 * Deletes writing_record rows by _id in the background. The constructor keeps the caller's id set,
 * and the persisted job later runs onRun, which issues one delete per id. Unlike the other two
 * clear jobs, it retries with exponential backoff, up to a limit of 3.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public class ClearWritingRecordJob extends Job {

    private HashSet<String> ids;

    protected ClearWritingRecordJob(HashSet<String> ids) {
        super(new Params(JobPriority.PRIORITY_LOW).groupBy(UUID.randomUUID().toString()).persist());
        this.ids = ids;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        ContentResolver cr = getApplicationContext().getContentResolver();
        // A null resolver skips every delete; when it is not null, ids must be non-null.
        if (cr != null) {
            Uri uri = Uri.parse("content://com.elrotro.appstore.ma.provider/writing_record");
            Iterator<String> it = ids.iterator();
            while (it.hasNext()) {
                cr.delete(uri, "_id = ?", new String[]{it.next()});
            }
        }
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(final Throwable throwable, final int runCount, final int maxRunCount) {
        // The wait before a rerun grows with runCount, starting from a 10-second base.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

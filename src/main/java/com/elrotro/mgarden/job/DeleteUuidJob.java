/*
 * Deletes rows from the sensors data provider, one uuid at a time, after a delay chosen by the
 * caller. When the batch held 20 uuids, it queues a SensorDataSyncJob for the uid stored in
 * preferences to fetch more. Each job gets its own random group, so it does not wait behind other
 * jobs of this type.
 */
package com.elrotro.mgarden.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.provider.SensorsDataHelper;
import com.elrotro.mgarden.utils.SharedPrefs;

import java.util.HashSet;
import java.util.UUID;

public class DeleteUuidJob extends Job {

    /**
     * Each uuid is used as the argument of a separate "uuid = ?" delete; a uuid with no matching
     * row deletes nothing.
     */
    private HashSet<String> uuids;

    public DeleteUuidJob(HashSet<String> uuids, long delay) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).persist().groupBy(UUID.randomUUID().toString()).delayInMs(delay));
        this.uuids = uuids;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        for (String uuid : uuids) {
            getApplicationContext().getContentResolver().delete(SensorsDataHelper.contentUri, "uuid = ?", new String[]{uuid});
        }
        // A full batch of 20 means more entries may be pending, so queue the next sync
        if (20 == uuids.size()) {
            MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new SensorDataSyncJob(SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY")));
        }
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(final Throwable throwable, final int runCount, final int maxRunCount) {
        // Asks for an immediate rerun after a throw, bounded by the retry limit below.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }
}

/*
 * Marks prop log rows as synced by setting isNeedSync to "0" in a content provider at a fixed URI.
 * It reads only the "propLogs" list from the map it was given. Each entry is matched on propCount,
 * uid, propId and clzId together. A failed update is swallowed, so the remaining entries still get
 * processed. A full batch of 20 queues PropLogSyncJob2 for the stored uid.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class PropLogSyncJob extends Job {

    /**
     * Maps a list name to log entries, each entry a map of column name to value.
     */
    private Map<String, ArrayList<Map<String, String>>> logs;

    public PropLogSyncJob(Map<String, ArrayList<Map<String, String>>> logs) {
        // Low priority and persisted; the random group lets each instance run on its own.
        super(new Params(JobPriority.PRIORITY_LOW).persist().groupBy(UUID.randomUUID().toString()));
        this.logs = logs;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A null map, a missing key, or a null or empty list makes the run a no-op.
        if (logs != null && logs.containsKey("propLogs")) {
            ArrayList<Map<String, String>> propLogs = logs.get("propLogs");
            if (propLogs != null && propLogs.size() != 0) {
                ContentResolver cr = getApplicationContext().getContentResolver();
                ContentValues values = new ContentValues(1);
                values.put("isNeedSync", "0");
                if (cr != null) {
                    Uri uri = Uri.parse("content://com.elrotro.appstore.ma.provider/prop_log/init");
                    for (Map<String, String> log : propLogs) {
                        // Catching here keeps one failing row from stopping the loop, and it also
                        // means these failures never trigger a retry.
                        try {
                            cr.update(uri, values,
                                    "propCount = ? AND uid = ? AND propId = ? AND clzId = ?",
                                    new String[]{
                                            log.get("propCount"),
                                            log.get("uid"),
                                            log.get("propId"),
                                            log.get("clzId"),
                                    }
                            );
                        } catch (Exception e) {
                        }
                    }
                }
                // A full batch of 20 means more entries may be pending, so queue the next sync
                if (20 == propLogs.size()) {
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(
                            new PropLogSyncJob2(SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY"))
                    );
                }
            }
        }
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(final Throwable throwable, final int runCount, final int maxRunCount) {
        // A throw outside the per-row catch is rerun at once, within the limit of 1.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }
}

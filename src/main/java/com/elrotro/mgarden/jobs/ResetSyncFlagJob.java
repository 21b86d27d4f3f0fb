package com.elrotro.mgarden.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class ResetSyncFlagJob extends Job {

    Map<String, ArrayList<Map<String, String>>> syncData;

    protected ResetSyncFlagJob(Map<String, ArrayList<Map<String, String>>> syncData) {
        super(new Params(0).groupBy(UUID.randomUUID().toString()).persist());
        this.syncData = syncData;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }
}

/*
 * Clears the is_need_sync flag on class and chapter rows after they are synced, using the
 * payload's "cls" and "ch" lists. Each entry supplies the key columns and the modification_time
 * seen at sync time. One provider update per entry writes is_need_sync = 0 to the matching rows
 * whose time is not later than that.
 */
package com.elrotro.mgarden.jobs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * 把同步记录的is_need_sync flag 置空
 */
public class ResetSyncFlagJob extends Job {

    Map<String, ArrayList<Map<String, String>>> syncData;

    protected ResetSyncFlagJob(Map<String, ArrayList<Map<String, String>>> syncData) {
        // Each instance gets its own random group, so these jobs do not wait on one another.
        super(new Params(0).groupBy(UUID.randomUUID().toString()).persist());
        this.syncData = syncData;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        if(this.syncData != null){
            ContentResolver cr = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            // This single values object is reused for every update in both loops.
            values.put("is_need_sync",0);
            ArrayList<Map<String,String>> cphs = syncData.get("cls");
            if(cphs != null && cphs.size() > 0){
                for(Map<String,String> map : cphs){
                    // The modification_time <= ? bound keeps rows that were edited after the sync
                    // snapshot flagged: an entry recorded at time 100 clears a row still at 100
                    // but not one updated to 120.
                    cr.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class/init"),
                            values,
                            "uid = ? AND u_cls_id = ? AND modification_time <= ?",new String[]{map.get("uid"),map.get("u_cls_id"),map.get("modification_time")});

                }
            }
            ArrayList<Map<String,String>> chps = syncData.get("ch");
            if(chps != null && chps.size() > 0){
                for(Map<String,String> map : chps){
                    cr.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init"),
                            values,
                            "uid = ? AND u_cls_id = ? AND u_ch_id = ? AND modification_time <= ?",new String[]{map.get("uid"),map.get("u_cls_id"),map.get("u_ch_id"),map.get("modification_time")});

                }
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

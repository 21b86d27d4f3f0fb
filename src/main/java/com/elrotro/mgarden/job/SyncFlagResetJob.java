/*
 * Clears the is_need_sync flag on local class-change and chapter-change rows named in a map. The
 * "cls" entry lists class rows and the "ch" entry lists chapter rows, and each list entry is a
 * column-to-value map. onRun sends one content-provider update per entry. Each update matches on
 * uid, the ids, and modification_time <= the given value, so a row changed after that time keeps
 * its flag.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 课程变更同步数据标志位重置
 */
public class SyncFlagResetJob extends Job {

    /**
     * Keys other than "cls" and "ch" are ignored. Each inner map must hold the columns used in
     * that list's selection.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> syncData;

    protected SyncFlagResetJob(HashMap<String, ArrayList<HashMap<String, String>>> data){
        // Priority 0, persisted, and a random group per instance, so no two of these jobs share a
        // group.
        super(new Params(0).persist().groupBy(UUID.randomUUID().toString()));
        syncData = data;
    }

    @Override
    public void onRun() throws Throwable {
        if (null != syncData) {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            // The same ContentValues, which only sets is_need_sync to 0, serves both the class and
            // the chapter updates.
            values.put("is_need_sync", 0);
            ArrayList<HashMap<String, String>> clsSync = syncData.get("cls");
            // A missing or empty list is skipped, so a map holding only "ch" still resets chapter
            // rows.
            if (null != clsSync && clsSync.size() > 0){
                for (Map<String, String> cls: clsSync){
                    // The <= comparison on modification_time clears every matching row up to that
                    // time, not just the one exact version sent.
                    resolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class/init"),
                            values,
                            "uid = ? AND u_cls_id = ? AND modification_time <= ?",
                            new String[]{cls.get("uid"), cls.get("u_cls_id"), cls.get("modification_time")});
                }
            }
            // Chapter rows are matched on u_ch_id as well as uid and u_cls_id, under the same time
            // limit.
            ArrayList<HashMap<String, String>> chSync = syncData.get("ch");
            if (null != chSync && chSync.size() > 0){
                for (Map<String, String> ch: chSync){
                    resolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init"),
                            values,
                            "uid = ? AND u_cls_id = ? AND u_ch_id = ? AND modification_time <= ?",
                            new String[]{ch.get("uid"), ch.get("u_cls_id"), ch.get("u_ch_id"), ch.get("modification_time")});
                }
            }
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable e, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable e) {

    }
}

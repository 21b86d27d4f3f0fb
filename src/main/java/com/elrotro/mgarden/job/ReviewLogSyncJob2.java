/*
 * Clears the is_need_sync flag on local review-log rows listed in a JSON array. The constructor
 * keeps the raw JSON text, and onRun parses it and sends one content-provider update per object in
 * the array. A row is matched on uid, clzType, levelId and updateTime.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.UUID;

//重置复习日志的同步标志位
public class ReviewLogSyncJob2 extends Job {
    /**
     * Raw JSON array text. When it is null, onRun does nothing.
     */
    String reviewLogJson;

    protected ReviewLogSyncJob2(String reviewLogJson){
        // Priority 0 and persisted. A fresh random group id per instance means these jobs never
        // share a group with each other.
        super(new Params(0).persist().groupBy(UUID.randomUUID().toString()));
        this.reviewLogJson = reviewLogJson;
    }

    @Override
    public void onRun() throws Throwable {
        if (null != reviewLogJson){
            JSONArray reviewLogArray = JSONArray.parseArray(reviewLogJson);
            // An empty array reaches no provider call.
            if (reviewLogArray.size() > 0){
                Uri uri = Uri.parse("content://com.elrotro.appstore.ma.provider/review_log/init");
                ContentResolver resolver = getApplicationContext().getContentResolver();
                ContentValues values = new ContentValues();
                // One ContentValues is reused for every update, and it sets only is_need_sync to
                // 0.
                values.put("is_need_sync", 0);
                for (Object o: reviewLogArray){
                    // Elements that are not objects, such as numbers, strings or nested arrays,
                    // are skipped silently.
                    if (o instanceof JSONObject){
                        // Each key is turned into text with "" + value, so a missing key becomes
                        // the literal string "null" in the selection arguments.
                        resolver.update(
                                uri,
                                values,
                                "uid = ? AND clzType = ? AND levelId = ? AND updateTime = ?",
                                new String[]{"" + ((JSONObject) o).get("uid"), "" + ((JSONObject) o).get("clzType"), "" + ((JSONObject) o).get("levelId"), "" + ((JSONObject) o).get("updateTime")});
                    }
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

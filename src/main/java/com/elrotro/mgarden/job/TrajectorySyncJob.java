/*
 * Uploads a user's stored handwriting-trajectory records and, once the server accepts them, queues
 * their deletion. onRun first checks that the uid it was built with is still the stored uid.
 * collectTrajectories then reads that user's writing_record rows and splits them into "wri" and
 * "cus" lists. It also fills recordIds, the state that links the read to the later
 * ClearWritingRecordJob. The lists are posted as JSON, and a result of 1 in the response queues
 * that clearing job with the gathered ids.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.Response;

/**
 * 用户轨迹同步任务
 */
public class TrajectorySyncJob extends Job {

    /**
     * Ids of rows read by collectTrajectories in a run. Rows skipped for an empty traj are
     * included too, because their id is added before the skip.
     */
    private HashSet<String> recordIds = new HashSet<>();
    String uid;

    public TrajectorySyncJob(String uid) {
        // Needs network, priority 500, no delay, and persisted. Grouping by uid makes uploads for
        // one user run one at a time.
        super(new Params(500).requireNetwork()
                .addTags(uid, TrajectorySyncJob.class.getSimpleName(), TrajectorySyncJob.class.getSimpleName() + "@" + uid)
                .groupBy(TrajectorySyncJob.class.getSimpleName() + "@" + uid).persist());
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        // 检查用户是否有变更 如果有就不同步轨迹记录
        if (uid.equalsIgnoreCase(SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY"))){
            HashMap<String, ArrayList<HashMap<String, Object>>> data = collectTrajectories();
            // 执行网络请求：同步用户轨迹数据
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("token", SharedPrefs.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            // The request is sent even when both lists are empty, since the map always holds the
            // "wri" and "cus" keys.
            params.put("data", JSONObject.toJSONString(data));
            params.put("pkgName", "com.elrotro.appstore.ma");
            Response response = ApiClient.post("https://cloud.sync.example:7776/das/updateClassHandWrite", params);
            // A non-success HTTP status is only logged and the job ends normally, so that case is
            // not retried.
            if (response.isSuccessful()) {
                // 用户轨迹数据同步成功 删除本地用户轨迹数据
                BResponceBean bean = JSONObject.parseObject(response.body().string(), BResponceBean.class);
                Logger.i("轨迹同步：" + bean.getDescription());
                // Deletion is queued only when the body's result field equals 1, so a success
                // status with any other result keeps the local records.
                if (1 == bean.getResult()) {
                    // The clearing job receives recordIds as filled by collectTrajectories in this
                    // run.
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ClearWritingRecordJob(recordIds));
                }
            } else {
                Logger.i("轨迹同步：" + response.code() + ":" + response.message());
            }
        }
    }

    /**
     * Returns the two lists under the keys "wri" and "cus", even when no rows are found. It also
     * replaces the contents of recordIds as a side effect.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> collectTrajectories(){
        HashMap<String,ArrayList<HashMap<String, Object>>> data = new HashMap<>();
        ArrayList<HashMap<String, Object>> writeData = new ArrayList<>();
        ArrayList<HashMap<String, Object>> customData = new ArrayList<>();
        data.put("wri", writeData);
        data.put("cus", customData);
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Cursor cursor = null;
        try {
            // With no resolver, both lists stay empty.
            if (contentResolver != null) {
                cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/writing_record"), null, "uid = ?", new String[]{uid}, null);
                // recordIds is cleared only when the query returns rows, and then refilled from
                // them.
                if (cursor != null && cursor.getCount() != 0) {
                    recordIds.clear();
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        recordIds.add(id);
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        String traj = cursor.getString(cursor.getColumnIndex("traj"));
                        // An empty trajectory is left out of the upload, but its id was already
                        // recorded above.
                        if (TextUtils.isEmpty(traj)) continue;
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("clzId", cursor.getString(cursor.getColumnIndex("clzId")));
                        item.put("pkgName", cursor.getString(cursor.getColumnIndex("pkgName")));
                        item.put("clzType", cursor.getString(cursor.getColumnIndex("clzType")));
                        item.put("unitName", cursor.getString(cursor.getColumnIndex("unitName")));
                        item.put("playId", cursor.getString(cursor.getColumnIndex("playId")));
                        item.put("startTime", cursor.getLong(cursor.getColumnIndex("startTime")));
                        item.put("endTime", cursor.getLong(cursor.getColumnIndex("endTime")));
                        item.put("isExit", cursor.getInt(cursor.getColumnIndex("isExit")));
                        // 用户类型记录需要同步CUS的状态
                        if (1 == type){
                            item.put("customStatus", cursor.getInt(cursor.getColumnIndex("customStatus")));
                        }
                        item.put("traj", traj);
                        // type：0 写字记录，其他为自定义记录
                        if (0 == type){
                            writeData.add(item);
                        } else {
                            customData.add(item);
                        }
                    }
                }
            }
        } finally {
            // Closes the cursor whether or not reading throws.
            IOUtils2.closeQuietly(cursor);
        }
        return data;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable e, int runCount, int maxRunCount) {
        // Logs the exception message before every retry decision.
        Logger.i("用户轨迹数据同步异常：" + e.getMessage());
        // Retries back off exponentially from a 10000 ms base, up to the limit of 3 runs.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable e) {

    }
}

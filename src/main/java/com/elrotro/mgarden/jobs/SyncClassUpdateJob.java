/*
 * Uploads the signed-in user's pending class and chapter progress rows to the server in one JSON
 * request, then hands the uploaded rows to a follow-up job. The job is built with its owner's uid,
 * and a run does work only while that uid still matches the uid saved in preferences. onRun
 * gathers rows through collectUpdates and sends them with the saved uid and token. On a result of
 * 1 it queues ResetSyncFlagJob with the same payload, so flags are reset only after the server
 * accepts the data. HTTP failures are thrown as IOException so the queue can run the job again.
 */
package com.elrotro.mgarden.jobs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.CursorUtils;
import com.elrotro.mgarden.utils.SettingsUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Update cls/ch records to server.
 */
public class SyncClassUpdateJob extends Job {
    /**
     * Owner captured when the job is created; since the job is persisted, this value is stored
     * with it and compared to the current login on each run.
     */
    private String uid; // task owner id

    public SyncClassUpdateJob(String uid) {
        // Priority 500, needs network, starts 600 ms after being added, and is persisted. Both the
        // tags and the group name embed the uid, so jobs for one user share a group and the queue
        // runs them one at a time, while other users' jobs stay separate.
        super(new Params(500)
                .requireNetwork()
                .delayInMs(600)
                .persist()
                .addTags(uid, SyncClassUpdateJob.class.getSimpleName(), SyncClassUpdateJob.class.getSimpleName() + "@" + uid)
                .groupBy(SyncClassUpdateJob.class.getSimpleName() + "@" + uid)
                .persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws IOException {
        String curr_uid = SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY");
        // If the user logged out or switched accounts after the job was queued, the run ends
        // quietly, so rows are not gathered or sent for an account that is no longer signed in.
        if (TextUtils.equals(uid, curr_uid)) {
            // Both lists are always present in the map, so summing their sizes also covers the
            // empty case: with 2 class rows and 0 chapter rows, total_size is 2 and the upload
            // goes ahead.
            Map<String, ArrayList<Map<String, String>>> payload = collectUpdates(curr_uid);
            int total_size = 0;
            for (ArrayList<Map<String, String>> list : payload.values()) {
                total_size += list.size();
            }
            if (total_size > 0) {
                Logger.i("开始同步课程、关卡记录信息！");

                String url = "https://www.learn-platform.example/svc_das/gradeMarketAction_updateClassProgress.do";
                Map<String, String> params = new HashMap<>();
                params.put("uid", SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY"));
                params.put("token", SettingsUtils.getString2(getApplicationContext(), "SP_TOKEN_KEY"));
                // The whole payload is serialized to one JSON string, shaped like
                // {"cls":[{...}],"ch":[]}, and sent as a single request parameter.
                params.put("data", JSONObject.toJSONString(payload));
                Response response = ApiClient.get(url, params);
                // A non-2xx status throws, which marks the run as failed so the queue may run it
                // again up to the retry limit below.
                if (!response.isSuccessful()) {
                    Logger.i("返回：" + response.body().string());
                    Logger.i("同步课程、关卡记录失败：" + response.code() + ":" + response.message());
                    throw new IOException("Unexpected code " + response);
                } else {
                    String res = response.body().string();
                    BResponceBean responce = JSONObject.parseObject(res, BResponceBean.class);
                    Logger.i("返回：" + res);
                    // A 2xx reply whose result is not 1 is only logged, and the job finishes
                    // without a retry.
                    if (responce.getResult() == 1) {
                        Logger.i("同步课程、关卡记录成功！");
                        // The flag reset runs as its own background job and receives exactly the
                        // payload that was uploaded.
                        SyncJobManager.getInstance(getApplicationContext()).addJobInBackground(new ResetSyncFlagJob(payload));
                    } else {
                        Logger.i("同步课程、关卡记录失败：" + responce.getDescription());
                    }
                }
            } else {
                Logger.i("无需要同步的课程、关卡记录信息！");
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
        // Retry cap the queue applies when onRun throws the IOException above.
        return 3;
    }

    /**
     * Builds a map with keys "cls" and "ch", each a list of row maps read from the update_class
     * and update_ch provider tables. Only the owner's rows whose is_need_sync is not "0" are read,
     * and each row becomes a column-to-string map.
     */
    private Map<String, ArrayList<Map<String, String>>> collectUpdates(String owner) {
        Map<String, ArrayList<Map<String, String>>> payload = new HashMap<>(2);
        Cursor c = null;
        ContentResolver cr = getApplicationContext().getContentResolver();
        try {
            c = cr.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), null,
                    "is_need_sync != ? AND uid = ?", new String[]{"0", owner}, null);
            ArrayList<Map<String, String>> cls_holder = new ArrayList<>();
            // The list is put into the payload before the cursor is checked, so a null cursor
            // still yields an empty "cls" list instead of a missing key.
            payload.put("cls", cls_holder);
            if (c != null) {
                String[] cols = c.getColumnNames();
                while (c.moveToNext()) {
                    Map<String, String> record = new HashMap<>(cols.length);
                    cls_holder.add(record);
                    for (String col : cols) {
                        String val = c.getString(c.getColumnIndex(col));
                        // Null or empty column values are left out, so a row with columns id, uid
                        // and score where score is null is sent as just id and uid.
                        if (!TextUtils.isEmpty(val)) record.put(col, val);
                    }
                }
            }
            CursorUtils.close(c);


            c = cr.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), null,
                    "is_need_sync != ? AND uid = ?", new String[]{"0", owner}, null);
            ArrayList<Map<String, String>> ch_holder = new ArrayList<>();
            payload.put("ch", ch_holder);
            if (c != null) {
                String[] cols = c.getColumnNames();
                while (c.moveToNext()) {
                    Map<String, String> record = new HashMap<>(cols.length);
                    ch_holder.add(record);
                    for (String col : cols) {
                        String val = c.getString(c.getColumnIndex(col));
                        if (!TextUtils.isEmpty(val)) record.put(col, val);
                    }
                }
            }
            CursorUtils.close(c);
        } finally {
            // If a query or a read throws, this finally block closes whichever cursor c holds at
            // that moment.
            CursorUtils.close(c);
        }
        return payload;
    }
}

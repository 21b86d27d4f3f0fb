/*
 * Uploads all class, chapter and wrong-answer records stored for the signed-in user in one
 * request, then queues StudyLogCleanupJob with the same payload once the server answers with
 * result 1. A run needs both a saved uid and a saved token, and the job's uid must match the saved
 * uid; otherwise it ends without doing anything. collectStudyLogs reads the rec_class, rec_ch and
 * rec_wrong tables, filtered only by uid, and places their rows under the keys "cls", "ch" and
 * "errs". A non-2xx reply throws IOException so the job can be retried, while a server result
 * other than 1 is only logged.
 */
package com.elrotro.mgarden.jobs;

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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generate and send a study log which contains generated cls/ch logs and error records of student to server.
 */
public class SyncStudyLogJob extends Job {
    private String uid; // owner ID

    public SyncStudyLogJob(String uid) {
        // Priority 0, persisted, 600 ms delay, network required; grouping by class name plus uid
        // makes one user's study-log uploads run one at a time.
        super(new Params(0)
                .groupBy(SyncStudyLogJob.class.getSimpleName() + "@" + uid)
                .addTags(SyncStudyLogJob.class.getSimpleName(), uid, SyncStudyLogJob.class.getSimpleName() + "@" + uid)
                .persist()
                .delayInMs(600)
                .requireNetwork());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws IOException {
        String curr_uid = SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY");
        String curr_tk = SettingsUtils.getString2(getApplicationContext(), "SP_TOKEN_KEY");
        // Missing credentials end the run at once. Since no exception is thrown, the queue treats
        // the job as finished and does not retry it.
        if (TextUtils.isEmpty(curr_uid) || TextUtils.isEmpty(curr_tk)) {
            return;
        }
        if (TextUtils.equals(uid, curr_uid)) {
            Map<String, List<Map<String, String>>> payload = collectStudyLogs(curr_uid);
            // collectStudyLogs always fills all three keys, so these get calls never return null.
            // With 4 class rows, 0 chapter rows and 2 wrong records the sum is 6 and the upload
            // runs; a sum of 0 ends the run silently.
            int log_count = payload.get("cls").size() + payload.get("ch").size();
            int error_count = payload.get("errs").size();
            if (log_count + error_count > 0) {
                Logger.i("开始同步学习日志！");

                Map<String, String> params = new HashMap<>();
                params.put("uid", SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY"));
                params.put("token", SettingsUtils.getString2(getApplicationContext(), "SP_TOKEN_KEY"));
                params.put("data", JSONObject.toJSONString(payload));

                String url = "https://www.learn-platform.example/svc_das/gradeMarketAction_uploadClassStudyLog.do";
                Response response = ApiClient.get(url, params);
                if (!response.isSuccessful()) {
                    Logger.i("同步学习日志失败：" + response.code() + " " + response.message());
                    // Only the status code and message go into the exception; the body is not read
                    // on this path.
                    throw new IOException("Unexpected code: " + response.code() + " " + response.message());
                } else {
                    String res = response.body().string();
                    BResponceBean responce = JSONObject.parseObject(res, BResponceBean.class);
                    // The cleanup job receives the same payload that was uploaded. With any other
                    // result the records are kept, and a later run reads and sends them again.
                    if (responce.getResult() == 1) {
                        Logger.i("同步学习日志成功！");

                        //同步成功后，清除记录
                        SyncJobManager.getInstance(getApplicationContext()).addJobInBackground(new StudyLogCleanupJob(payload));

                    } else {
                        Logger.i("同步学习日志失败：" + responce.getDescription());
                    }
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
        return 3;
    }

    /**
     * All three query helpers follow one pattern: every column of the owner's rows in one provider
     * table, with no sort order. Unlike the other sync jobs here, there is no is_need_sync filter.
     */
    private Cursor queryClassRecords(String owner) {
        return getApplicationContext().getContentResolver().query(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"), null, "uid = ?", new String[]{owner}, null);
    }

    private Cursor queryChapterRecords(String owner) {
        return getApplicationContext().getContentResolver().query(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"), null, "uid = ?", new String[]{owner}, null);
    }

    private Cursor queryWrongRecords(String owner) {
        return getApplicationContext().getContentResolver().query(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_wrong"), null, "uid = ?", new String[]{owner}, null);
    }

    /**
     * Keys are registered before any cursor is read, so each list exists even when its query
     * returns null; onRun relies on this when it calls size().
     */
    private Map<String, List<Map<String, String>>> collectStudyLogs(String owner) {
        Map<String, List<Map<String, String>>> payload = new HashMap<>(3);
        List<Map<String, String>> klogs_holder = new LinkedList<>();
        List<Map<String, String>> klogRes_holder = new LinkedList<>();
        List<Map<String, String>> errs_holder = new LinkedList<>();
        payload.put("cls", klogs_holder);
        payload.put("ch", klogRes_holder);
        payload.put("errs", errs_holder);

        Cursor c = queryClassRecords(owner);
        if (c != null) {
            String[] cols = c.getColumnNames();
            while (c.moveToNext()) {
                // The capacities 6, 12 and 7 are only starting sizes for the maps; a record holds
                // whatever non-empty columns its table returns.
                Map<String, String> record = new HashMap<>(6);
                klogs_holder.add(record);
                for (String col : cols) {
                    String val = c.getString(c.getColumnIndex(col));
                    if (!TextUtils.isEmpty(val))
                        record.put(col, val);
                }
            }
        }
        CursorUtils.close(c);
        c = queryChapterRecords(owner);
        if (c != null) {
            String[] cols = c.getColumnNames();
            while (c.moveToNext()) {
                Map<String, String> record = new HashMap<>(12);
                klogRes_holder.add(record);
                for (String col : cols) {
                    String val = c.getString(c.getColumnIndex(col));
                    if (!TextUtils.isEmpty(val))
                        record.put(col, val);
                }
            }
        }
        CursorUtils.close(c);
        c = queryWrongRecords(owner);
        if (c != null) {
            while (c.moveToNext()) {
                String[] cols = c.getColumnNames();
                Map<String, String> record = new HashMap<>(7);
                errs_holder.add(record);
                for (String col : cols) {
                    String val = c.getString(c.getColumnIndex(col));
                    if (!TextUtils.isEmpty(val)) {
                        record.put(col, val);
                        // A row with u_study_wrong_times = "3" is sent with both
                        // u_study_wrong_times and u_ch_wrong_times set to "3"; an empty value adds
                        // neither key.
                        if ("u_study_wrong_times".equals(col)) {
                            // insert additional field named "u_ch_wrong_times"
                            record.put("u_ch_wrong_times", val);
                        }
                    }
                }
            }
        }
        CursorUtils.close(c);
        return payload;
    }
}

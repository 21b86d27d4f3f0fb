/*
 * Uploads the local coin records to the server and, after a result of 1, queues
 * CoinRecordCleanupJob with the uploaded payload. A run goes ahead only when the uid the job was
 * created for matches the uid saved in preferences. Before reading, rows with a coin value of 0 or
 * less are deleted from the ch_coin table, and every remaining row is sent under the "cls_coin"
 * key. HTTP errors are thrown as IOException so the queue can rerun the job; server-side failures
 * are only logged.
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
import java.util.List;
import java.util.Map;

public class SyncCoinJob extends Job {

    private String uid; // owner ID

    protected SyncCoinJob(String uid) {
        // Priority 0, network required, 600 ms start delay, persisted; the group name includes the
        // uid, so coin syncs for one user run one after another. Because the constructor is
        // protected, instances are created from this package or from subclasses.
        super(new Params(0)
                .requireNetwork()
                .delayInMs(600)
                .persist()
                .addTags(uid, SyncCoinJob.class.getSimpleName(), SyncCoinJob.class.getSimpleName() + "@" + uid)
                .groupBy(SyncCoinJob.class.getSimpleName() + "@" + uid)
                .persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws IOException {
        String curr_uid = SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY");
        // If a different user has signed in since the job was queued, the run does nothing.
        if (TextUtils.equals(uid, curr_uid)) {
            Map<String, List<Map<String, String>>> payload = collectCoinRecords();
            int size = 0;
            // The payload holds a single list, so size is simply the number of coin rows read.
            for (List<Map<String, String>> list : payload.values())
                size += list.size();

            if (size > 0) {
                Logger.i("开始同步麦币记录");

                String url = "https://www.learn-platform.example/svc_wheat/wheatAction_uploadMarketWheat.do";
                Map<String, String> params = new HashMap<>();
                params.put("uid", SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY"));
                params.put("token", SettingsUtils.getString2(getApplicationContext(), "SP_TOKEN_KEY"));
                params.put("data", JSONObject.toJSONString(payload));

                Response response = ApiClient.get(url, params);
                if (!response.isSuccessful()) {
                    Logger.i("返回：" + response.body().string());
                    Logger.i("同步麦币记录失败：" + response.code() + ":" + response.message());
                    // Throwing marks this run as failed so the queue may run it again, up to the
                    // retry limit below.
                    throw new IOException("Unexpected code " + response);
                } else {
                    String res = response.body().string();
                    BResponceBean bResponce = JSONObject.parseObject(res, BResponceBean.class);
                    Logger.i("返回：" + res);
                    if (bResponce.getResult() == 1) {
                        Logger.i("同步麦币记录成功");
                        // Cleanup is queued as a separate background job only on result 1; any
                        // other result is logged and no rows are touched here.
                        SyncJobManager.getInstance(getApplicationContext()).addJobInBackground(new CoinRecordCleanupJob(payload));
                    } else {
                        Logger.i("同步麦币记录：" + bResponce.getDescription());
                    }
                }
            } else {
                Logger.i("无需要同步的麦币记录");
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

    private Cursor queryCoinRecords() {
        ContentResolver resolver = getApplicationContext().getContentResolver();
        // Deletes rows whose u_ch_coin is 0 or negative before reading, so only positive amounts
        // are uploaded. This delete happens on every collection, even when nothing is sent
        // afterwards.
        resolver.delete(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"), "u_ch_coin <= ?", new String[]{"0"});
        // No selection is passed, so the cursor holds every row left in ch_coin after the delete,
        // whatever its uid.
        return resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"), null, null, null, null);
    }

    private Map<String, List<Map<String, String>>> collectCoinRecords() {
        Map<String, List<Map<String, String>>> payload = new HashMap<>(1);
        List<Map<String, String>> klog_holder = new ArrayList<>();
        // Registering the list before the cursor check means a null cursor still produces
        // {"cls_coin":[]}, which onRun reads as size 0 and skips the upload.
        payload.put("cls_coin", klog_holder);
        Cursor c = queryCoinRecords();
        if (c != null) {
            String[] cols = c.getColumnNames();
            while (c.moveToNext()) {
                Map<String, String> record = new HashMap<>(cols.length);
                klog_holder.add(record);
                for (String col : cols) {
                    String value = c.getString(c.getColumnIndex(col));
                    // Empty or null values are dropped, so each record carries only the columns
                    // that have content.
                    if (!TextUtils.isEmpty(value))
                        record.put(col, value);
                }
            }
        }
        CursorUtils.close(c);
        return payload;
    }
}

/*
 * Downloads a user's class and channel progress from the server in a persisted background job and
 * merges it into two content-provider tables. onRun posts uid and token, parses the reply and,
 * when its result is 1, passes the "ch" and "cls" lists to saveProgress. saveProgress reads the
 * user's existing rows, overwrites those whose is_need_sync is 0 and bulk-inserts those not yet
 * present. Only a failed HTTP status or an exception from the request or parsing escapes onRun, so
 * only those trigger the retry policy; provider errors inside saveProgress are swallowed.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.StudyLogResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.IOUtils2;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ProgressFetchJob extends Job {
    private String uid;
    private String token;
    public ProgressFetchJob(String uid,String token) {
        // Priority 500; the job runs only with a network connection, no earlier than 600 ms after
        // being added, and is persisted so it survives restarts. Grouping on the class name plus
        // token makes jobs for the same token run one at a time, and the tags let callers find or
        // cancel jobs by uid, by class, or by class and token.
        super(new Params(500).requireNetwork().delayInMs(600L)
                .persist()
                .addTags(uid,ProgressFetchJob.class.getSimpleName(),ProgressFetchJob.class.getSimpleName()+"@"+token)
                .groupBy(ProgressFetchJob.class.getSimpleName() + "@" + token)
                .persist());
        this.uid=uid;
        this.token = token;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // With a missing uid or token the job ends as a success without a request, so it is not
        // retried.
        if(TextUtils.isEmpty(uid)||TextUtils.isEmpty(token)){
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        params.put("uid",this.uid);
        params.put("token",this.token);

        Response response = ApiClient.post("https://api.example:7776/das/getClassProgress", params);

        // Throwing here hands the failure to shouldReRunOnThrowable, which schedules a retry.
        if (!response.isSuccessful()){
            throw new Exception("error");
        }
        StudyLogResponseBean bean = JSONObject.parseObject(response.body().string(),StudyLogResponseBean.class);
        Logger.i(JSONObject.toJSONString(bean));
        // Any result other than 1 ends the job without saving and without a retry.
        if (1==bean.getResult()) {
            this.saveProgress(bean.getInfo().get("ch"), bean.getInfo().get("cls"));
        }


    }

    /**
     * Each list entry maps column names to string values; only the first entry's uid selects which
     * existing rows are read, so entries are expected to belong to one user.
     */
    public void saveProgress(ArrayList<HashMap<String,String>> channelMap, ArrayList<HashMap<String,String>> classMap) {
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Cursor c = null;
        try {

            if (channelMap != null && channelMap.size() > 0) {
                c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), null, "uid = ?", new String[]{channelMap.get(0).get("uid")}, null);
                HashMap<String, Integer> all = new HashMap<String, Integer>();
                HashMap<String, Integer> ids = new HashMap<String, Integer>();
                // Builds lookup keys by joining uid, class id and channel id, e.g. uid "7", class
                // "12" and channel "3" give "7123", and maps each key to its sync flag and row id.
                while (c.moveToNext()) {
                    String key = c.getString(c.getColumnIndex("uid"))
                            + c.getString(c.getColumnIndex("u_cls_id"))
                            + c.getString(c.getColumnIndex("u_ch_id"));
                    all.put(key, c.getInt(c.getColumnIndex("is_need_sync")));
                    ids.put(key, c.getInt(c.getColumnIndex("_id")));
                }

                // Column names come from the cursor even when it has no rows, and they limit which
                // server fields are written: keys in an entry that are not columns are dropped.
                String[] cols = c.getColumnNames();


                ContentValues cv = new ContentValues();
                ArrayList<ContentValues> fis = new ArrayList<ContentValues>();
                Uri chInit = Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init");
                for (HashMap<String, String> ch : channelMap) {
                    String key = ch.get("uid")
                            + ch.get("u_cls_id")
                            + ch.get("u_ch_id");
                    if (all.containsKey(key)) {
                        // Rows with a non-zero is_need_sync are left untouched, so local changes
                        // still waiting to be uploaded are not overwritten by the server copy.
                        if (all.get(key) == 0) {
                            cv.clear();
                            for (String col : cols) {
                                if (ch.containsKey(col)) {
                                    cv.put(col, ch.get(col));
                                }
                            }
                            try {
                                // Updates go through the init URI, matched on the row's _id; a
                                // failure skips only this row.
                                resolver.update(chInit, cv, "_id = ?", new String[]{ids.get(key) + ""});
                            } catch (Exception e) {
                                //update 失败就跳过
                            }
                        }
                    } else {
                        // New rows start with is_need_sync 0, marking them as matching the server.
                        ContentValues ccv = new ContentValues();
                        ccv.put("is_need_sync", 0);
                        for (String col : cols) {
                            if (ch.containsKey(col)) {
                                ccv.put(col, ch.get(col));
                            }
                        }
                        fis.add(ccv);
                    }
                }

                // All new channel rows go in one bulkInsert; if it throws, the whole batch is
                // skipped and the job still succeeds.
                try {
                    if (fis.size() > 0) {
                        ContentValues[] fiList = new ContentValues[fis.size()];
                        fis.toArray(fiList);
                        resolver.bulkInsert(chInit, fiList);
                    }
                } catch (Exception e) {
                    //di 失败就跳过
                }
                // Closed here because c is reassigned for the class query; the finally block
                // closes whichever cursor is current.
                IOUtils2.closeQuietly(c);
            }

            // Same merge for class rows, keyed on uid plus class id only, e.g. uid "7" and class
            // "12" give "712".
            if (classMap != null && classMap.size() > 0) {
                c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), null, "uid = ?", new String[]{classMap.get(0).get("uid")}, null);
                HashMap<String, Integer> all = new HashMap<String, Integer>();
                HashMap<String, Integer> ids = new HashMap<String, Integer>();
                while (c.moveToNext()) {
                    String key = c.getString(c.getColumnIndex("uid"))
                            + c.getString(c.getColumnIndex("u_cls_id"));
                    all.put(key, c.getInt(c.getColumnIndex("is_need_sync")));
                    ids.put(key, c.getInt(c.getColumnIndex("_id")));
                }

                String[] cols = c.getColumnNames();

                ContentValues cv = new ContentValues();
                ArrayList<ContentValues> fis = new ArrayList<ContentValues>();
                Uri chInit = Uri.parse("content://com.elrotro.appstore.ma.provider/update_class/init");
                for (HashMap<String, String> klass : classMap) {
                    String key = klass.get("uid") + klass.get("u_cls_id");
                    if (all.containsKey(key)) {
                        if (all.get(key) == 0) {
                            cv.clear();
                            for (String col : cols) {
                                if (klass.containsKey(col)) {
                                    cv.put(col, klass.get(col));
                                }
                            }
                            try {
                                resolver.update(chInit, cv, "_id = ?", new String[]{ids.get(key) + ""});
                            } catch (Exception e) {
                                //update失败就跳过
                            }
                        }
                    } else {
                        ContentValues ccv = new ContentValues();
                        ccv.put("is_need_sync", 0);
                        for (String col : cols) {
                            if (klass.containsKey(col)) {
                                ccv.put(col, klass.get(col));
                            }
                        }
                        fis.add(ccv);
                    }
                }
                try {
                    if (fis.size() > 0) {
                        ContentValues[] fiList = new ContentValues[fis.size()];
                        fis.toArray(fiList);
                        resolver.bulkInsert(chInit, fiList);
                    }
                } catch (Exception e) {
                    //错误后跳过
                }
                IOUtils2.closeQuietly(c);
            }
        }catch (Exception e){
            //sql异常
        }finally {
            IOUtils2.closeQuietly(c);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The delay starts at 10 seconds and doubles with each run, e.g. 10 s after the first
        // failed run and 20 s after the second.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected int getRetryLimit() {
        // At most three runs in total; after that the job is cancelled and onCancel is called,
        // which does nothing.
        return 3;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }
}

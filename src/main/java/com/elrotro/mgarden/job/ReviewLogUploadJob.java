/*
 * Uploads the local review log rows that are marked as needing sync for one uid. When the server
 * answers with a result of 1, it queues a ReviewLogSyncJob2 carrying the same JSON that was sent.
 * onRun checks the stored uid against the job's uid, builds the JSON with buildReviewLogJson, and
 * posts it with the stored token. The job is persisted, needs network and is grouped per uid, and
 * exceptions lead to reruns with exponential backoff up to three runs.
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
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 上传复习日志
 *
 */
public class ReviewLogUploadJob extends Job {

     private String uid;

    public ReviewLogUploadJob(String uid) {
        // The per-uid group serialises uploads for one user, and the tags let the queue find these
        // jobs by uid or by class name.
        super(new Params(500).requireNetwork(
        ).addTags(uid,ReviewLogUploadJob.class.getSimpleName(),ReviewLogUploadJob.class.getSimpleName()+"@"+uid)
        .groupBy(ReviewLogUploadJob.class.getSimpleName()+"@"+uid).persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {
        Logger.i("SyncReviewLogDataJob2-onAdded-"+uid);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.e(throwable,throwable.getMessage());
        Logger.i("SyncReviewLogDataJob2-shouldReRunOnThrowable-"+uid);
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    public void onRun() throws Throwable {
        String uuid = SharedPrefs.getStringWithDefault(getApplicationContext(), "SP_UID_KEY","");
        // A job left over from another user ends here without reading the table.
        if (TextUtils.isEmpty(uuid) || (!uuid.equals(uid))) {
            //用户uid为空，或者用户已经切换，返回
            return;
        }

        String body = buildReviewLogJson(uid);
        // A null or empty body means there were no pending rows or no resolver, so nothing is
        // posted.
        if(TextUtils.isEmpty(body)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("data", body);
        params.put("token",SharedPrefs.getStringWithDefault(getApplicationContext(), "SP_TOKEN_KEY", ""));
        params.put("uid", uid);

        String url = "https://cloud.api.example:7776/das/updateClassReviewLog";
        Response response = ApiClient.post(url, params);
        // A non-success status is only logged, and this method leaves the local rows unchanged.
        if (response.isSuccessful()) {
            String responseStr = response.body().string();
            BaseResponseBean respBean = JSONObject.parseObject(responseStr, BaseResponseBean.class);
            // The follow-up job is given the exact JSON body that was uploaded.
            if(1==respBean.getResult()){
                //服务器上报成功
                MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ReviewLogSyncJob2(body));
            }
            Logger.i("SyncReviewLogDataJob2："+responseStr);
        }else{
            Logger.i("SyncReviewLogDataJob2："+response.code()+" :"+response.message());
        }

    }

    /**
     * 从本地读取复习日志，构建成json用于上报
     */
    private  String buildReviewLogJson(String uid){
        ContentResolver cr = getApplicationContext().getContentResolver();
        if(cr==null){
            return null;
        }
        Cursor cursor = null;
        List<HashMap<String,Object>> list = null;
        try {

            String[] projection = new String[]{"uid","clzId","clzType","levelId","word","status","createTime", "updateTime"};
            Uri uri = Uri.parse("content://com.elrotro.appstore.ma.provider/review_log");
            cursor = cr.query(uri,projection,"uid=? AND is_need_sync=?",new String[]{uid,"1"},null);
            if(cursor==null||cursor.getCount()<=0){
                return null;
            }
            list = new ArrayList<>(cursor.getCount());
            HashMap<String,Object> map = null;
            // The column names come from the cursor itself, so they match the projection.
            String[] fieldsName = cursor.getColumnNames();
            while (cursor.moveToNext()){
                map = new HashMap<>(cursor.getColumnCount());
                list.add(map);
                for(int k=0;k<fieldsName.length;k++){
                    int index = cursor.getColumnIndex(fieldsName[k]);
                    // Each value keeps its SQLite storage type. Integers become Long, so a
                    // createTime stored as 1000 is written as the JSON number 1000, not the string
                    // "1000".
                    int type = cursor.getType(index);
                    switch(type){
                        case Cursor.FIELD_TYPE_INTEGER:
                            //当字段类型为int、long等时，这里会返回字段类型为1
                            map.put(fieldsName[k],cursor.getLong(index));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            map.put(fieldsName[k],cursor.getFloat(index));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            map.put(fieldsName[k],cursor.getString(index));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            map.put(fieldsName[k],cursor.getBlob(index));
                            break;
                        // A NULL column is read through getString, which returns null for it.
                        case Cursor.FIELD_TYPE_NULL:
                            //遇到了空字段，这里会返回字段类型为 0
                            map.put(fieldsName[k],cursor.getString(index));
                            break;
                        default:
                            map.put(fieldsName[k],cursor.getString(index));
                            break;
                    }
                }
            }
        } finally {
            // The cursor is closed even if reading a column throws, and the exception then reaches
            // the retry logic.
            IOUtils2.closeQuietly(cursor);
        }

        if(list==null||list.size()<=0){
            return null;
        }
        return JSONObject.toJSONString(list);

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e(throwable,throwable.getMessage());
        Logger.i("SyncReviewLogDataJob2-onCancel-"+uid);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

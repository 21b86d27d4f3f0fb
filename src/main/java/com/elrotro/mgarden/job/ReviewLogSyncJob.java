/*
 * Downloads the class review log for one uid and merges it into the local review_log table through
 * the content provider. onRun first checks that the uid in preferences still matches the job's
 * uid. It then fetches the log with that uid and the stored token, and on a result of 1 passes the
 * list to applyReviewLogs. The merge keys each row by uid, class type and level id: unknown rows
 * are bulk inserted as already synced, synced local rows are overwritten, and rows still marked
 * for upload keep their local values. Runs are persisted, need network and are serialised per uid.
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
import com.elrotro.mgarden.bean.ReviewResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 应用于更新复习日志
 */
public class ReviewLogSyncJob extends Job {

    String uid;

    public ReviewLogSyncJob(String uid) {
        // The tags and group follow the same per-uid pattern as the other sync jobs, so downloads
        // for one uid run one at a time.
        super(new Params(500).requireNetwork().addTags(uid,ReviewLogSyncJob.class.getSimpleName(),ReviewLogSyncJob.class.getSimpleName()+"@"+uid).groupBy(ReviewLogSyncJob.class.getSimpleName()+"@"+uid).persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {
        Logger.i("SyncReviewLogDataJob-onAdded-"+uid);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.e(throwable,throwable.getMessage());
        Logger.i("SyncReviewLogDataJob-shouldReRunOnThrowable-"+uid);
        // Each rerun waits longer than the last, starting from 10 seconds, until the three-run
        // limit in getRetryLimit is reached.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    public void onRun() throws Throwable {
        String uuid = SharedPrefs.getStringWithDefault(getApplicationContext(), "SP_UID_KEY","");
        // A job queued for a user who has since logged out or switched accounts ends here without
        // sending a request.
        if (TextUtils.isEmpty(uuid) || (!uuid.equals(uid))) {
            //用户uid为空，或者用户已经切换，返回
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token",SharedPrefs.getStringWithDefault(getApplicationContext(), "SP_TOKEN_KEY", ""));

        String url = "https://cloud.api.example:7776/das/getClassReviewLog";

        Response response = null;
        try {
            // Only exceptions from the request or from parsing reach shouldReRunOnThrowable. An
            // HTTP error status is just logged, and the job ends.
            response = ApiClient.get(url, params);
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                Logger.i("SyncReviewLogDataJob-->"+responseStr);
                ReviewResponseBean responseBean = JSONObject.parseObject(responseStr, ReviewResponseBean.class);
                if(1==responseBean.getResult()){
                    applyReviewLogs(responseBean.getInfo().getRev());
                }
            }else{
                Logger.i("SyncReviewLogDataJob："+response.code()+" :"+response.message());
            }
        }finally {
            // The response is closed on every path, including when reading or parsing the body
            // throws.
            if(response!=null){
                response.close();
            }
        }
    }

    /**
     * 将同步下来的复习日志和本地数据库一比高下
     */
    private void applyReviewLogs(final List<HashMap<String,String>> revs) {
        if(revs==null||revs.size()<=0){
            return;
        }
        Uri uri = Uri.parse("content://com.elrotro.appstore.ma.provider/review_log");
        Cursor cursor = null;
        try {
            ContentResolver cr = getApplicationContext().getContentResolver();
            //将本地数据信息查出，与网络所拉取生成一个map，再新旧比较
            cursor = cr.query(uri, null, "uid = ?", new String[]{revs.get(0).get("uid")}, null);
            HashMap<String,Integer> localMap = new HashMap<>();//id与同步状态map
            HashMap<String,Integer> localIdMap = new HashMap<>();//id与数据库id的map
            String idkey = null;
            StringBuilder stringBuilder = new StringBuilder();
            while(cursor.moveToNext()){
                stringBuilder.delete(0,stringBuilder.length());

                stringBuilder.append(cursor.getString(cursor.getColumnIndex("uid")));
                stringBuilder.append(cursor.getString(cursor.getColumnIndex("clzType")));
                stringBuilder.append(cursor.getString(cursor.getColumnIndex("levelId")));

                // The key is a plain concatenation with no separator: uid "u1", clzType "2" and
                // levelId "15" give "u1215".
                idkey = stringBuilder.toString();

                localMap.put(idkey,cursor.getInt(cursor.getColumnIndex("is_need_sync")));
                localIdMap.put(idkey,cursor.getInt(cursor.getColumnIndex("_id")));
            }
            // The column names are taken before the cursor is closed because the merge loop below
            // needs them.
            String[] fieldNames = cursor.getColumnNames();
            IOUtils2.closeQuietly(cursor);

            ContentValues cv = new ContentValues();
            List<ContentValues> insertCVs = new ArrayList<>();
            //这里的URI是初始化的URI
            uri = Uri.parse("content://com.elrotro.appstore.ma.provider/review_log/init");

            for(Map map:revs){
                //生成key
                stringBuilder.delete(0,stringBuilder.length());

                stringBuilder.append((String)map.get("uid"));
                // A remote entry may carry clzId instead of clzType, and whichever is present
                // fills the middle of the key.
                if(map.containsKey("clzType")){
                    stringBuilder.append((String)map.get("clzType"));
                }else if(map.containsKey("clzId")){
                    stringBuilder.append((String)map.get("clzId"));
                }
                stringBuilder.append((String)map.get("levelId"));
                idkey = stringBuilder.toString();

                if(!localMap.containsKey(idkey)){
                    //本地数据中没有这条记录
                    ContentValues insertCv = new ContentValues();
                    // Rows that are new to this device are stored as already synced, with
                    // is_need_sync 0.
                    insertCv.put("is_need_sync",0);

                    // Only remote fields whose names match a local column are copied, and every
                    // value is cast to String.
                    for(String str:fieldNames){
                        if(map.containsKey(str)){
                            insertCv.put(str,(String)map.get(str));
                        }
                    }
                    insertCVs.add(insertCv);
                }else{
                    //本地数据中有这一条数据
                    if(0!=localMap.get(idkey)){
                        //本地数据尚待上报，这条网络数据视为过期
                        continue;
                    }
                    // This point is reached only for rows whose is_need_sync is 0. The one
                    // ContentValues is reused for every update, so it is cleared first.
                    cv.clear();

                    for(String str:fieldNames){
                        if(map.containsKey(str)){
                            cv.put(str,(String)map.get(str));
                        }
                    }

                    try{
                        // Updates go through the init URI and match the local _id recorded
                        // earlier. A failing update skips that row, and the loop continues.
                        cr.update(uri,cv,"_id = ?",new String[]{""+localIdMap.get(idkey)});
                    }catch (Exception ex){
                    }

                }

            }
            if(insertCVs.size()>0){
                ContentValues[] cvArray = new ContentValues[insertCVs.size()];
                insertCVs.toArray(cvArray);
                // All new rows are inserted in one bulkInsert call on the init URI after the loop
                // has finished.
                cr.bulkInsert(uri, cvArray);
            }
        } catch (Exception e) {
        }finally {
            // Any exception during the merge ends it quietly. This close also covers a failure
            // that happens before the earlier close.
            IOUtils2.closeQuietly(cursor);
        }

    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e(throwable,throwable.getMessage());
        Logger.i("SyncReviewLogDataJob-onCancel-"+uid);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

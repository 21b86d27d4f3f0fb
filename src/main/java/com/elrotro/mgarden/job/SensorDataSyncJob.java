/*
 * Uploads locally stored sensor event rows to a server in batches of at most 20, then queues
 * deletion of the uploaded rows once the server reports success. onRun takes a class-wide lock and
 * calls collectSensorData, which reads provider rows into maps and fills the shared uuids field.
 * It then posts the rows as JSON with the stored uid, and hands those uuids to a DeleteUuidJob
 * when the result is 1.
 */
package com.elrotro.mgarden.job;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.provider.SensorsDataHelper;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Response;

public class SensorDataSyncJob extends Job {

    /**
     * Holds the uuids of the rows in the current batch only; collectSensorData clears it before
     * filling it, so only rows that were just sent are queued for deletion.
     */
    private HashSet<String> uuids=new HashSet<>();

    public SensorDataSyncJob(String jobId) {
        // The job is persisted and needs network. Jobs that share a group run one at a time, and
        // the tags let callers cancel by jobId or by class name.
        super(new Params(500)
        .requireNetwork().addTags(jobId,SensorDataSyncJob.class.getSimpleName(),SensorDataSyncJob.class.getSimpleName()+"@"+jobId)
                .groupBy(SensorDataSyncJob.class.getSimpleName()+"@"+jobId).persist());
    }


    @Override
    public void onAdded() {

    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Retries use exponential backoff from a 10-second base, within the limit set by
        // getRetryLimit.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    public void onRun() throws Throwable {
        // A lock on the class also serializes jobs from different groups, so two runs never read
        // and upload the same rows at the same time.
        synchronized (SensorDataSyncJob.class){
            HashMap<String,LinkedList<HashMap<String,Object>>> map =  collectSensorData();
            // When there are no rows, the job returns without any network call.
            if (map.size() <= 0
                    ||!map.containsKey("data")
                    ||map.get("data").size()<=0
                    ) {
                return ;
            }

            Map<String,String> paramsMap = new HashMap<>();

            String uid = SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY");
            paramsMap.put("uid",uid);
            paramsMap.put("data", JSONObject.toJSONString(map.get("data")));
            String url = "https://www.web.example/app_das/iOSUserLogAction_updateIosUserLog.do";
            Response response = ApiClient.post(url,paramsMap);
            if(response.isSuccessful()){
                String s = response.body().string();
                BResponceBean bResponceBean = JSONObject.parseObject(s,BResponceBean.class);
                Logger.i("SensorData Sync："+bResponceBean.getDescription());
                // Rows are deleted only when the result is 1; otherwise they stay and are sent
                // again on a later run.
                if(1==bResponceBean.getResult()){
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new DeleteUuidJob(uuids,0L));
                }
            }else{
                // An HTTP failure is only logged and throws nothing, so it triggers no retry.
                Logger.i("SensorData Sync："+response.code()+":"+response.message());
            }
        }


    }

    private  HashMap<String,LinkedList<HashMap<String,Object>>> collectSensorData(){
        uuids.clear();
        HashMap<String,LinkedList<HashMap<String,Object>>> result = new HashMap<>(1);
        LinkedList<HashMap<String,Object>> data =new LinkedList<>();
        result.put("data",data);

        Cursor cursor = getApplicationContext().getContentResolver().query(SensorsDataHelper.contentUri,null,null,null,null);
        while(cursor.moveToNext()){
            HashMap<String,Object> map = new HashMap<>();
            data.add(map);
            map.put("actionId",cursor.getString(cursor.getColumnIndex("actionId")));
            map.put("appChannel",cursor.getString(cursor.getColumnIndex("appChannel")));
            map.put("time",cursor.getString(cursor.getColumnIndex("eventTime")));
            map.put("appVersion",cursor.getInt(cursor.getColumnIndex("appVer")));
            map.put("deviceId", SystemUtils2.getDeviceId2(getApplicationContext()));
            map.put("pkgName","com.elrotro.appstore.ma");
            int _uid =cursor.getInt(cursor.getColumnIndex("uid"));
            map.put("uid",_uid);
            map.put("systemVersion","");
            map.put("deviceType","android");
            uuids.add(cursor.getString(cursor.getColumnIndex("uuid")));
            // With 45 stored rows, three runs upload 20, 20 and then 5 rows.
            if(20==data.size()){
                break;
            }
        }
        // The cursor is closed after the loop, including when the loop ends early at 20 rows.
        IOUtils2.closeQuietly(cursor);
        return result;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }


    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

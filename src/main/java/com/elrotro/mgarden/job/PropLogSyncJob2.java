/*
 * Collects up to 20 pending prop log rows from the shared content provider and posts them as JSON,
 * along with the uid stored in shared preferences. When the server answers with a result of 1, it
 * hands the same batch to a PropLogSyncJob. The job is persisted, needs network and is grouped per
 * uid, so the job queue runs one of these at a time for a given uid. Exceptions thrown in onRun
 * lead to reruns with exponential backoff, up to the retry limit.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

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
import java.util.Map;

import okhttp3.Response;

public class PropLogSyncJob2 extends  Job {

    String uid;

    public PropLogSyncJob2(String uid) {
        // Priority is 500. The tags let the queue find or cancel this job by uid, by class name or
        // by both, and the per-uid group keeps two of these jobs for one uid from running at once.
        super(new Params(500).requireNetwork().addTags(uid,PropLogSyncJob2.class.getSimpleName(),PropLogSyncJob2.class.getSimpleName()+"@"+uid).groupBy(PropLogSyncJob2.class.getSimpleName()+"@"+uid).persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.i("道具同步，异常："+throwable.getMessage());
        // The backoff starts at 10 seconds and grows with runCount, and getRetryLimit caps the
        // total at three runs.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    public void onRun() throws Throwable {

        Map<String,ArrayList<Map<String,String>>> map =  collectPropLogs();
        // An empty map means the resolver was missing or no row needed sync, so nothing is posted.
        if(map==null||!map.containsKey("propLogs")||map.get("propLogs").size()<=0){
            return;
        }

        Map<String,String> paramsMap = new HashMap<>();
        // The posted uid is read from preferences at run time, not taken from the uid given to the
        // constructor.
        String uid = SharedPrefs.getString(getApplicationContext(),"SP_UID_KEY");
        paramsMap.put("uid",uid);
        paramsMap.put("data", JSONObject.toJSONString(map));
        String url = "http://growth.api.example:8500/appProp/addClzPropConf";
        Response response = ApiClient.post(url,paramsMap);
        if(response.isSuccessful()){
            String s = response.body().string();
            BResponceBean bResponceBean = JSONObject.parseObject(s,BResponceBean.class);
            Logger.i("道具同步："+bResponceBean.getDescription());
            if(1==bResponceBean.getResult()){
                // The follow-up job receives this same map, so it gets exactly the rows that were
                // just posted.
                MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new PropLogSyncJob(map));
            }
        }else{
            Logger.i("道具同步："+response.code()+":"+response.message());
        }

    }

    /**
     * Returns a map with a single "propLogs" key that holds at most 20 rows, each with uid,
     * propId, clzId and propCount as strings. Returns an empty map when there is no resolver or no
     * matching row.
     */
    Map<String,ArrayList<Map<String,String>>> collectPropLogs(){
        Map<String,ArrayList<Map<String,String>>> map = new HashMap<>(1);
        ContentResolver cr = getApplicationContext().getContentResolver();
        if(cr==null){
            return map;
        }
        String[] projection = new String[]{"uid","propId","clzId","propCount"};
        Uri uri = Uri.parse("content://com.elrotro.appstore.ma.provider/prop_log");
        Cursor cursor = cr.query(uri,projection,"isNeedSync = ?",new String[]{"1"},null);
        if(cursor==null||cursor.getCount()==0){
            return map;
        }
        ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>(cursor.getCount());
        map.put("propLogs",list);
        while(cursor.moveToNext()){
            Map<String,String> propMap = new HashMap<>(4);
            propMap.put("uid",cursor.getString(cursor.getColumnIndex("uid")));
            propMap.put("propId",cursor.getString(cursor.getColumnIndex("propId")));
            propMap.put("clzId",cursor.getString(cursor.getColumnIndex("clzId")));
            // propCount is read as an int and turned into text, so 3 becomes "3".
            propMap.put("propCount",cursor.getInt(cursor.getColumnIndex("propCount"))+"");
            list.add(propMap);
            // Each post carries at most 20 rows, even when more rows are pending.
            if(20==list.size()){
                break;
            }
        }
        IOUtils2.closeQuietly(cursor);

        return map;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

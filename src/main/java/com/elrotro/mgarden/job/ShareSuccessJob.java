/*
 * Reports a successful share to the server for a given uid and order id, and merges any extra
 * parameters into the request. The job is persisted, needs network and runs in a per-uid group. It
 * does nothing if the uid stored in preferences no longer matches.
 */
package com.elrotro.mgarden.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

public class ShareSuccessJob extends  Job {

    private String uid;
    private String orderId;
    private HashMap<String,String> extras;

    public ShareSuccessJob(String uid, String orderId, HashMap<String, String> extras) {
        // Priority is 5, and the group is keyed by uid so that share reports for one user are sent
        // one at a time.
        super(new Params(5).persist().requireNetwork().addTags("SyncShareJob").groupBy("SyncShareJob#"+uid));
        this.uid = uid;
        this.orderId = orderId;
        this.extras = extras;
    }


    @Override
    public void onAdded() {

    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount,10000L);
    }

    @Override
    public void onRun() throws Throwable {
        String current_uid = SharedPrefs.getStringWithDefault(getApplicationContext(),"SP_UID_KEY","");
        // TextUtils.equals also handles a null uid on the job without throwing, and treats it as a
        // mismatch.
        if(TextUtils.isEmpty(current_uid)||!TextUtils.equals(current_uid,uid)){
            return;
        }
        String url = "https://www.web.example:443/app_activity/activityAction_shareActivitySuccess.do";
        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("uid",uid);
        paramsMap.put("token", SharedPrefs.getStringWithDefault(getApplicationContext(), "SP_TOKEN_KEY", ""));
        // A missing order id is sent as an empty string.
        paramsMap.put("orderId",orderId!=null?orderId:"");
        if(extras!=null&&!extras.isEmpty()){
            // The extras are added last, so an extra with the key uid, token or orderId replaces
            // the value set above.
            paramsMap.putAll(extras);
        }
        // The job counts as done once the post returns, whatever the status code. Only an
        // exception from the request leads to a retry.
        ApiClient.post(url,paramsMap).isSuccessful();
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

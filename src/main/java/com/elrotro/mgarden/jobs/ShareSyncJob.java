/*
 * Tells the server that a share succeeded for one user and order, sending the stored token and any
 * extra parameters. The job waits for a network, is persisted, and is grouped by uid, so share
 * jobs for the same user run one after another. onRun checks the stored login uid first and sends
 * nothing when it is empty or differs from the uid the job was built with.
 */
package com.elrotro.mgarden.jobs;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.SettingsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 分享后同步服务器数据
 */
public class ShareSyncJob extends Job {
    private String uid;
    private String orderId;
    private HashMap<String,String> extraParams;
    public ShareSyncJob(String uid,String orderId,HashMap<String,String> extraParams){
        // Priority 5, tagged with the same text that prefixes the group key; the group key
        // includes the uid, so jobs for different users do not wait on each other.
        super(new Params(5).
                requireNetwork().
                persist().
                addTags("SyncShareJob").
                groupBy("SyncShareJob#" + uid));
        this.uid = uid;
        this.orderId = orderId;
        this.extraParams = extraParams;
            }

    @Override
    public void onAdded() {

    }



    @Override
    public void onRun() throws IOException {
        String loginUid = SettingsUtils.getStringOrDefault(getApplicationContext(), "SP_UID_KEY", "");
        // Checked when the job runs, not when it is built, because a persisted job may run after
        // the user has changed; for example, a job built for uid a with stored uid b returns
        // without a request.
        if(TextUtils.isEmpty(loginUid) || !TextUtils.equals(loginUid, uid)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",uid);
        params.put("token",SettingsUtils.getStringOrDefault(getApplicationContext(),"SP_TOKEN_KEY",""));
        params.put("orderId",orderId);
        // Extras are added last, so a key such as uid, token or orderId in extraParams replaces
        // the value set above.
        if(extraParams != null && !extraParams.isEmpty()){
            params.putAll(extraParams);
        }
        Response response = ApiClient.get("https://www.garden-service.example/garden_activity/activityAction_shareActivitySuccess.do",params);
        if(response.isSuccessful()){
        }


    }

    @Override
    protected void onCancel(int cancelReason, final Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}

/*
 * Sends one activation request as a persisted background job that needs network and starts about
 * 600 ms after being queued. A result of 1 in the parsed reply sets the "activate" flag in shared
 * preferences. Jobs tagged and grouped as "ActivateJob" run one at a time. An exception thrown
 * from onRun is retried with exponential backoff, up to the limit of 3 runs.
 */
package com.elrotro.mgarden.job;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ActivateJob extends Job {

    public ActivateJob() {
        super(new Params(JobPriority.PRIORITY_MEDIUM).requireNetwork().delayInMs(600L).persist()
                .addTags("ActivateJob")
                .groupBy("ActivateJob").persist());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Map<String, String> params = new HashMap<>();
        params.put("activateType", "0");
        Response response = ApiClient.post("https://www.app-service.example:443/app_activity/appAction_appActivate.do", params);
        // A null or unsuccessful response returns normally, so the queue counts the run as done
        // and does not retry it; only thrown exceptions lead to a retry.
        if (response != null) {
            if (response.isSuccessful()) {
                String json = response.body().string();
                Logger.i(json);
                BResponceBean bResponceBean = JSONObject.parseObject(json, BResponceBean.class);
                // Any result other than 1 leaves the flag unset.
                if (bResponceBean.getResult() == 1) {
                    SharedPrefs.saveBoolean(MGardenApplication.instance, "activate", true);
                }
            } else {
                Logger.i(response.message());
            }
        }
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(final Throwable throwable, final int runCount, final int maxRunCount) {
        // The delay doubles per run from a 10 s base, e.g. 10 s after run 1 and 20 s after run 2.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }


}

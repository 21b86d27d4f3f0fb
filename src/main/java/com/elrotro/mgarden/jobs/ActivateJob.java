/*
 * Registers the device activation with the server once a network is available. The job sends a GET
 * with no parameters and parses a successful body into a result bean. When the bean's result code
 * is 1, it stores a persistent "activate" flag in settings. Failed HTTP statuses are only logged
 * and leave the flag unset, and a null response does nothing.
 */
package com.elrotro.mgarden.jobs;

import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.SettingsUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivateJob extends Job {
    public ActivateJob() {
        // Priority 500, held until a network is present, started at least 600 ms after being
        // added, and kept across restarts; the shared group makes queued activation jobs run one
        // at a time.
        super(new Params(500).requireNetwork().delayInMs(600).persist().addTags("ActivateJob").groupBy("ActivateJob").persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws IOException {
        String url = "http://www.learn-platform.example:80/svc_activity/appAction_appActivate.do";
        Map<String, String> params = new HashMap<>();
        Response response = ApiClient.get(url, params);
        if (null != response) {
            if (response.isSuccessful()) {
                String result = response.body().string();
                Logger.i(result);
                BResponceBean responce = JSONObject.parseObject(result, BResponceBean.class);
                // Only a result of 1 counts as activated; any other code leaves the stored flag as
                // it was.
                if (responce.getResult() == 1) {
                    SettingsUtils.putBoolean(MGardenApplication.instance, "activate", true);
                }

            } else {
                Logger.i(response.message());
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
}

/*
 * Reports device identifiers and the public IP address to a server, then marks success in
 * preferences under a key built from the tag. The IP is looked up once and kept in a static field
 * shared by every instance, so later runs skip the lookup. Jobs are grouped per tag, so jobs with
 * the same tag run one after another while different tags may overlap. Thrown exceptions are
 * retried with backoff, up to 3 runs.
 */
package com.elrotro.mgarden.job;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.AppInfo2;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ClientInfoJob extends Job {

    /**
     * Empty means the lookup has not succeeded yet; being static, the value lasts only as long as
     * the process.
     */
    static String cachedIp = "";
    private String tag;

    public ClientInfoJob(String tag) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).requireNetwork().addTags(ClientInfoJob.class.getSimpleName())
                .groupBy(String.format("%s#%s", ClientInfoJob.class.getSimpleName(), tag == null ? "" : tag)).persist());
        this.tag = tag;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // If the lookup reply is unsuccessful, cachedIp stays empty and the report below still
        // goes out with an empty ip.
        if (TextUtils.isEmpty(cachedIp)) {
            Response response = ApiClient.get("http://pv.sohu.com/cityjson?ie=utf-8", new HashMap<>());
            if (response.isSuccessful()) {
                String str = response.body().string();
                // The response wraps a JSON object in script text; cut out the object part
                String json = str.substring(str.indexOf("{"), str.indexOf("}") + 1);
                final JSONObject obj = (JSONObject) JSON.parse(json);
                // The "cip" field of the cut-out object holds the IP.
                cachedIp = obj.getString("cip");
            }
        }
        Logger.i("ActivityJob--> cip = " + cachedIp);
        Map<String, String> params = new HashMap<>();
        // The same device id is sent hashed here and under "androidid", and raw under "oaid".
        params.put("imei", Md5Utils.md5Hex(SystemUtils2.getDeviceId2(getApplicationContext())));
        params.put("ip", cachedIp);
        params.put("geo", AppInfo2.getUserId());
        params.put("oaid", SystemUtils2.getDeviceId2(getApplicationContext()));
        params.put("androidid", Md5Utils.md5Hex(SystemUtils2.getDeviceId2(getApplicationContext())));
        params.put("os", "0");
        // "0" for a null or empty tag, "1" for any other tag.
        params.put("changeValue", TextUtils.isEmpty(tag) ? "0" : "1");
        Response response = ApiClient.post("https://cloud.client-service.example:7776/book/anon/receiveClientMessage", params);
        if (response.isSuccessful()) {
            String json = response.body().string();
            Logger.i("ActivityJob-->" + json);
            BResponceBean bResponceBean = JSONObject.parseObject(json, BResponceBean.class);
            if (bResponceBean.getResult() == 1) {
                // The key matches the grouping, e.g. tag "x" gives "ActivityJobx" and a null tag
                // gives "ActivityJob".
                SharedPrefs.saveBoolean(MGardenApplication.instance, "ActivityJob" + (TextUtils.isEmpty(tag) ? "" : tag), true);
            }
        } else {
            // An unsuccessful reply is only logged; the run ends normally, so it is not retried.
            Logger.i("ActivityJob-->" + response.code() + "#" + response.message());
        }
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(final Throwable throwable, final int runCount, final int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

}

package com.elrotro.mgarden.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.api.ApiUrls;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 分享同步任务
 */
public class ShareSyncJob extends Job {

    private String classId;
    private String shareCode;

    public ShareSyncJob(String classId, String shareCode) {
        super(new Params(500).do__5().do__7(600L).am()
                .do__9(shareCode, ShareSyncJob.class.getSimpleName(), ShareSyncJob.class.getSimpleName() + "@" + shareCode)
                .an(WheatUploadJob.class.getSimpleName() + "@" + shareCode).am());
        this.classId = classId;
        this.shareCode = shareCode;
    }

    @Override
    public void by() throws Throwable {
        String uid = SharedPrefs.getString4(me(), "SP_UID_KEY");
        String token = SharedPrefs.getString4(me(), "SP_TOKEN_KEY");
        if (!TextUtils.isEmpty(token)){
            // 执行网络请求：同步用户分享数据
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("token", token);
            params.put("classId", classId);
            params.put("shareCode", shareCode);
            params.put("shareType", "31");
            Response response = ApiClient.post2(ApiUrls.updateShareInfoUrl, params);
            Logger.i("分享同步：" + response.body().string());
        }
    }

    @Override
    public void ax() {

    }

    @Override
    protected int is() {
        return 3;
    }

    @Override
    protected RetryConstraint do__12(Throwable e, int i, int i1) {
        return RetryConstraint.do__9(i, 10000L);
    }

    @Override
    protected void do__13(int i, Throwable e) {

    }
}

/*
 * Sends a signed-in user's class study data to a remote service as background POST requests,
 * through one shared instance from getInstance. Both upload methods build the same form of uid,
 * token and a JSON string, and pick a debug or release endpoint from the platform's app manager.
 * Each hands the request to NetAction with a callback that logs the outcome under the tag MT.
 * Neither method returns a result or throws for a failed request, so outcomes show only in the
 * log.
 */
package com.elrotro.mgarden.utils;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StudySyncManager {

    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null until the first getInstance call, then the single shared instance.
     */
    private static StudySyncManager instance;

    /**
     * Creates the instance on the first call while holding the class lock, so two threads racing
     * on that call still get the same object.
     */
    public static StudySyncManager getInstance() {
        synchronized (StudySyncManager.class) {
            if (instance == null) {
                instance = new StudySyncManager();
            }
        }
        return instance;
    }

    private StudySyncManager() {
    }


    /**
     * Posts class progress for the current user, but returns at once with no request when no user
     * is signed in or the list is null or empty.
     */
    public void updateClassProgress(ArrayList<Map<String, List<Map<String, String>>>> data) {
        if (UserInfo.get() == null) return;
        if (data == null || data.isEmpty()) return;
        final CountDownLatch latch = new CountDownLatch(1);
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", UserInfo.get().getUid());
        param.put("token", UserInfo.get().getToken());
        // Only the first map of the list is serialized, so for a list of two maps the second is
        // never sent.
        param.put("data", JSONObject.toJSONString(data.get(0)));
        // The debug flag selects the test endpoint, and otherwise the secure production endpoint
        // is used.
        NetAction.doPostBackground((Platform.get().getAppManager().isDebug() ? "http://test.appstore.example:7777/das/updateClassProgress" :
                "https://www.appstore.example:7776/das/updateClassProgress"), param, new NetAction.Callback<NetResult>() {
            @Override
            public void success(NetResult action) {
                NetAction.log("MT", "同步成功！");
                latch.countDown();
            }

            @Override
            public void error(NetResult action) {
                NetAction.log("MT", "同步失败:" + action.getDescription());
                latch.countDown();
            }

            @Override
            public void failed(Throwable e) {
                // The base class failure handling runs before the message is logged.
                super.failed(e);
                NetAction.log("MT", "同步失败:" + e.getMessage());
                latch.countDown();
            }

            @Override
            public void cancelled() {
                latch.countDown();
                latch.countDown();
            }

            @Override
            public void fail(NetResult action) {
                NetAction.log("MT", "同步失败:" + action.getDescription());
                latch.countDown();
            }
        });


    }

    /**
     * Uploads the study log with the same guards, parameters and first-element rule as
     * updateClassProgress, and only the endpoint path differs.
     */
    public void uploadClassStudyLog(ArrayList<Map<String, List<Map<String, String>>>> data) {
        if (UserInfo.get() == null) return;
        if (data == null || data.isEmpty()) return;
        final CountDownLatch latch = new CountDownLatch(1);
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", UserInfo.get().getUid());
        param.put("token", UserInfo.get().getToken());
        param.put("data", JSONObject.toJSONString(data.get(0)));
        NetAction.doPostBackground((Platform.get().getAppManager().isDebug() ? "http://test.appstore.example:7777/das/uploadClassStudyLog" :
                "https://www.appstore.example:7776/das/uploadClassStudyLog"), param, new NetAction.Callback<NetResult>() {
            @Override
            public void success(NetResult action) {
                NetAction.log("MT", "同步成功！");
                latch.countDown();
            }

            @Override
            public void error(NetResult action) {
                latch.countDown();
                NetAction.log("MT", "同步失败:" + action.getDescription());
            }

            @Override
            public void failed(Throwable e) {
                super.failed(e);
                latch.countDown();
                NetAction.log("MT", "同步失败:" + e.getMessage());
            }

            @Override
            public void cancelled() {
                latch.countDown();
            }

            @Override
            public void fail(NetResult action) {
                latch.countDown();
                NetAction.log("MT", "同步失败:" + action.getDescription());
            }
        });


    }


}

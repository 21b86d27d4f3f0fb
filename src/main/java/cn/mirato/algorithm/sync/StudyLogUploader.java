package cn.mirato.algorithm.sync;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.a.a.a.e_2;
import org.a.a.a.c.b_2;
import org.a.a.a.c.g;
import org.a.a.a.h;

/**
 * 上传学习记录服务
 */
public class StudyLogUploader implements SyncTask {
    String uid;

    public StudyLogUploader(String uid) {
        super();
        this.uid = uid;
        System.out.println("uid:"+ uid);

    }

    public Map<String, ArrayList<Map<String, String>>> collectStudyLogs() {
        synchronized (Object.class) {
            Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>(3);
            ArrayList<Map<String, String>> clsData = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> chData = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> errData = new ArrayList<Map<String, String>>();
            data.put("cls", clsData);
            data.put("ch", chData);
            data.put("errs", errData);

            final g databaseOpenHelper = SqljetDatabaseOpenHelper
                    .getHelper();
            try {
                databaseOpenHelper.a(h.READ_ONLY);
                b_2 cursor = null;
                cursor = databaseOpenHelper.a("rec_class").b();
                Map<String, String> item;
                if (true != cursor.b()) {
                    do {
                        item = new HashMap<String, String>(6);
                        clsData.add(item);
                        item.put("uid", uid);
                        item.put("u_cls_id", cursor.a("u_cls_id"));
                        item.put("time", "" + cursor.b("time"));
                        item.put("u_be_start_time",
                                cursor.a("u_be_start_time"));
                        item.put("u_be_end_time", cursor.a("u_be_end_time"));
                        item.put("u_cls_study_time",
                                cursor.a("u_cls_study_time"));
                    } while (true == cursor.d());
                }
                cursor.a();
                cursor = databaseOpenHelper.a("rec_ch")
                        .b();

                Map<String, String> chItem;
                if (true != cursor.b()) {
                    do {
                        chItem = new HashMap<String, String>(12);
                        chData.add(chItem);
                        chItem.put("uid", uid);
                        chItem.put("u_cls_id", cursor.a("u_cls_id"));
                        chItem.put("u_ch_id", cursor.a("u_ch_id"));
                        chItem.put("u_be_start_time",
                                cursor.a("u_be_start_time"));
                        chItem.put("u_be_end_time", cursor.a("u_be_end_time"));
                        chItem.put("u_be_ch_is_exist",
                                cursor.a("u_be_ch_is_exist"));
                        chItem.put("u_ch_score", cursor.a("u_ch_score"));
                        chItem.put("u_ch_coin", cursor.a("u_ch_coin"));
                        chItem.put("u_ch_wrong_times",
                                cursor.a("u_ch_wrong_times"));
                        chItem.put("u_ch_wrong_time",
                                cursor.a("u_ch_wrong_time"));
                        chItem.put("play_id",
                                cursor.a("play_id"));
                        chItem.put("time", cursor.a("time"));
                    } while (true == cursor.d());
                }
                cursor.a();

                cursor = databaseOpenHelper.a("rec_wrong").b();

                Map<String, String> errItem;
                if (true != cursor.b()) {
                    do {
                        errItem = new HashMap<String, String>(7);
                        errData.add(errItem);
                        errItem.put("uid", uid);
                        errItem.put("time", "" + cursor.a("time"));
                        errItem.put("u_cls_id", cursor.a("u_cls_id"));
                        errItem.put("u_ch_id", cursor.a("u_ch_id"));
                        errItem.put("play_id", cursor.a("play_id"));
                        errItem.put("u_ch_wrong_times",
                                cursor.a("u_study_wrong_times"));
                        errItem.put("study_id",
                                cursor.a("study_id"));
                    } while (true == cursor.d());
                }
                cursor.a();

            } catch (e_2 e) {
                e.printStackTrace();
            }

            int total = clsData.size() + chData.size() + errData.size();
            return total <= 0 ? null : data;
        }
    }

    public void uploadStudyLogs() {
        String uid0 = Gdx.app.getPreferences("user").getString("uid", "");
        String cachedToken = Gdx.app.getPreferences("user").getString("token", "");
        if (!uid0.equalsIgnoreCase(uid) || cachedToken.length() <= 0) {
            Gdx.app.log("MT", "没有需要同步的学习日志！");
            return;
        }

        final Map<String, ArrayList<Map<String, String>>> data = collectStudyLogs();
        if (data != null && !data.isEmpty()) {

            final CountDownLatch latch = new CountDownLatch(1);
            Map<String, String> param = new HashMap<String, String>(6);
            param.put("uid", uid0);
            param.put("client_type", "2");
            param.put("token", cachedToken);
            param.put("data", JSONObject.toJSONString(data));
            String url = "myt_das/gradeMarketAction_uploadClassStudyLog.do";
            NetHelper.doPostBackground(url, param, new NetHelper.ResultCallback2<NetResult>() {
                @Override
                public void success(NetResult object) {
                    Gdx.app.log("MT", "同步成功！");
                    //上传成功，删除日志。
                    synchronized (Object.class) {
                        g databaseOpenHelper = SqljetDatabaseOpenHelper.getHelper();
                        b_2 cursor = null;
                        try {
                            databaseOpenHelper.a(h.WRITE);
                            List<Map<String, String>> clss = data.get("cls");
                            if (clss.size() > 0) {
                                cursor = databaseOpenHelper
                                        .a("rec_class").b();
                                if (true != cursor.b()) {
                                    do {
                                        for (Map<String, String> cls : clss) {
                                            String cursorStartTime = cursor.a(
                                                    "u_be_start_time");
                                            String itemsStartTime = cls.get("u_be_start_time");
                                            if (cursorStartTime.equals(itemsStartTime)) {
                                                cursor.e();
                                            }
                                        }
                                    } while (true == cursor.d());
                                }
                                cursor.a();
                            }
                            List<Map<String, String>> chs = data.get("ch");
                            if (chs.size() > 0) {
                                cursor = databaseOpenHelper
                                        .a("rec_ch").b();
                                if (true != cursor.b()) {
                                    do {
                                        for (Map<String, String> ch : chs) {
                                            String cursorStartTime = cursor.a(
                                                    "u_be_start_time");
                                            String itemsStartTime = ch.get("u_be_start_time");
                                            if (cursorStartTime.equals(itemsStartTime)) {
                                                cursor.e();
                                            }
                                        }
                                    } while (true == cursor.d());
                                }
                                cursor.a();
                            }
                            List<Map<String, String>> errs = data.get("errs");
                            if (errs.size() > 0) {
                                cursor = databaseOpenHelper
                                        .a("rec_wrong").b();
                                if (true != cursor.b()) {

                                    do {
                                        for (Map<String, String> err : errs) {
                                            String cursorPlayId = cursor.a(
                                                    "play_id");
                                            String itemPlayId = err.get("play_id");
                                            if (cursorPlayId.equals(itemPlayId)) {
                                                cursor.e();
                                            }
                                        }
                                    } while (true == cursor.d());
                                }
                                cursor.a();
                            }
                        } catch (e_2 e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                try {
                                    cursor.a();
                                } catch (e_2 e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                databaseOpenHelper.m();
                            } catch (e_2 e) {
                                e.printStackTrace();
                            }
                            latch.countDown();
                        }
                    }
                }

                @Override
                public void fail(NetResult result) {
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + result.getDescription());
                }

                @Override
                public void error(NetResult result) {
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + result.getDescription());
                }

                @Override
                public void cancelled() {
                    latch.countDown();
                }

                @Override
                public void failed(Throwable t) {
                    super.failed(t);
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + t.getMessage());
                }
            });
            try {
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        uploadStudyLogs();
    }


}

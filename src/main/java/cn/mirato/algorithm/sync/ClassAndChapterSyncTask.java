/*
 * Uploads one user's class and chapter progress rows that are flagged for sync, then clears their
 * flags once the server accepts them. run calls syncProgress, which checks the stored login
 * against userId and gathers the flagged rows from the update_class and update_ch tables through
 * collectUnsyncedProgress. It posts them as JSON in the background and blocks on a latch until a
 * callback fires or a minute passes. The success callback reopens both tables in a write
 * transaction and resets is_need_sync on rows that still match what was sent. Database work holds
 * the Object.class lock, which the coin task in this document also takes, so these reads and
 * writes never overlap with that task's database steps.
 */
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

import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.SqlJetDb;
import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;

public class ClassAndChapterSyncTask implements SyncTask {

    /**
     * Only rows whose uid column equals this value are collected, and the upload runs only when it
     * also matches the stored login, ignoring case.
     */
    final String userId;

    public ClassAndChapterSyncTask(String userId) {
        this.userId = userId;
    }

    /**
     * Returns a map with key cls holding update_class rows and key ch holding update_ch rows, each
     * row a map of column name to string value, or null when nothing is flagged.
     */
    public Map<String, ArrayList<Map<String, String>>> collectUnsyncedProgress() {
        // Holds the JVM-wide Object.class lock, the same lock both sync tasks take around every
        // database pass.
        synchronized (Object.class) {
            Map<String, ArrayList<Map<String, String>>> map = new HashMap<>(2);
            SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
            try {
                ArrayList<Map<String, String>> cls = new ArrayList<>();
                map.put("cls", cls);
                // A read-only transaction gives both table scans one consistent view; the finally
                // block commits it so the transaction is ended even after an error.
                helper.beginTransaction(SqlJetTransactionMode.READ_ONLY);
                ISqlJetCursor cursor = helper.getTable("update_class").open();
                Gdx.app.log("调试ClsAndChSyncTask", "cls未进入");
                // The emptiness check comes first because the do-while reads the current row
                // before it ever calls next.
                if (!cursor.eof()) {
                    do {
                        // Rows are kept only when they belong to userId and have is_need_sync
                        // equal to 1; integer columns are turned into decimal strings so every
                        // value in the payload is a string.
                        if (this.userId.equals(cursor.getString("uid")) && 1 == cursor.getInteger("is_need_sync")) {
                            Gdx.app.log("调试ClsAndChSyncTask", "cls");
                            Map<String, String> item = new HashMap<>();
                            cls.add(item);
                            item.put("uid", cursor.getString("uid"));
                            item.put("u_cls_id", cursor.getString("u_cls_id"));
                            item.put("u_cls_is_comp", "" + cursor.getInteger("u_cls_is_comp"));
                            item.put("u_cls_total_time", "" + cursor.getInteger("u_cls_total_time"));
                            item.put("u_cls_total_times", "" + cursor.getInteger("u_cls_total_times"));
                            item.put("u_cls_current_total_exp", "" + cursor.getInteger("u_cls_current_total_exp"));
                            item.put("u_cls_unlock_exp", "" + cursor.getInteger("u_cls_unlock_exp"));
                            item.put("u_cls_medal_exp", "" + cursor.getInteger("u_cls_medal_exp"));
                            item.put("u_cls_coin_can_get", "" + cursor.getInteger("u_cls_coin_can_get"));
                            item.put("u_cls_score_avg", "" + cursor.getInteger("u_cls_score_avg"));
                            // modification_time is sent along so the success callback can
                            // recognise the exact row version that was uploaded.
                            item.put("modification_time", "" + cursor.getInteger("modification_time"));
                        }
                    } while (cursor.next());
                }
                cursor.close();

                ArrayList<Map<String, String>> ch = new ArrayList<>();
                map.put("ch", ch);
                cursor = helper.getTable("update_ch").open();
                if (!cursor.eof()) {
                    do {
                        if (this.userId.equals(cursor.getString("uid")) && 1 == cursor.getInteger("is_need_sync")) {
                            Gdx.app.log("调试ClsAndChSyncTask", "ch");
                            Map<String, String> item = new HashMap<>();
                            ch.add(item);
                            item.put("uid", cursor.getString("uid"));
                            item.put("u_cls_id", cursor.getString("u_cls_id"));
                            item.put("u_ch_id", cursor.getString("u_ch_id"));
                            item.put("u_ch_is_comp", "" + cursor.getInteger("u_ch_is_comp"));
                            item.put("u_ch_total_time", "" + cursor.getInteger("u_ch_total_time"));
                            item.put("u_ch_total_times", "" + cursor.getInteger("u_ch_total_times"));
                            item.put("u_ch_coin_can_get", "" + cursor.getInteger("u_ch_coin_can_get"));
                            item.put("u_ch_score_highest", "" + cursor.getInteger("u_ch_score_highest"));
                            item.put("modification_time", "" + cursor.getInteger("modification_time"));
                        }
                    } while (cursor.next());
                }
                cursor.close();
            } catch (SqlJetException e) {
                e.printStackTrace();
            } finally {
                try {
                    helper.commit();
                } catch (SqlJetException e) {
                    e.printStackTrace();
                }
            }
            // ch is null only when an exception stopped the work before the second list was added;
            // in that case, or when both lists are empty, null is returned and the caller sends
            // nothing. For example, 2 class rows and 0 chapter rows give a sum of 2, and the map
            // is returned.
            if (map.get("ch") == null || map.get("ch").size() + map.get("cls").size() <= 0) {
                Gdx.app.log("iOSSync", "获取空数据");
                map = null;
            }
            return map;
        }

    }

    /**
     * Blocks the calling thread for up to one minute while the upload completes.
     */
    public void syncProgress() {
        Gdx.app.log("iOSSync", "开始同步");
        String uid = Gdx.app.getPreferences("user").getString("uid");
        String token = Gdx.app.getPreferences("user").getString("token");
        // The stored uid must equal userId ignoring case and a non-empty token must exist;
        // otherwise only the no-records message is logged and the database is not read.
        if (uid.equalsIgnoreCase(userId) && token != null && token.length() > 0) {
            final Map<String, ArrayList<Map<String, String>>> syncData = collectUnsyncedProgress();
            // A null result means nothing is flagged, so no request is sent and no latch is
            // created.
            if (syncData != null && !syncData.isEmpty()) {
                // One count: whichever callback fires first releases the waiting thread.
                final CountDownLatch latch = new CountDownLatch(1);
                Map<String, String> map = new HashMap<>(6);
                map.put("uid", uid);
                map.put("token", token);
                map.put("client_type", "2");
                // data carries both lists as one JSON object with keys cls and ch.
                map.put("data", JSONObject.toJSONString(syncData));
                Gdx.app.log("iOSSync", "jsonStrng:" + JSONObject.toJSONString(syncData));
                NetHelper.doPostBackground("myt_das/gradeMarketAction_updateClassProgress.do",
                        map, new NetHelper.ResultCallback2<NetResult>() {
                            @Override
                            public void success(NetResult result) {
                                Gdx.app.log("MT", "同步成功！");
                                synchronized (Object.class) {
                                    SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
                                    ISqlJetCursor cursor = null;
                                    try {
                                        // A write transaction is needed because the flags are
                                        // updated in place through the cursor.
                                        helper.beginTransaction(SqlJetTransactionMode.WRITE);
                                        List<Map<String, String>> cls = syncData.get("cls");
                                        cursor = helper.getTable("update_class").open();
                                        // Mark the uploaded rows as synced
                                        Map<String, Object> values = new HashMap<>(1);
                                        values.put("is_need_sync", 0);
                                        if (!cursor.eof()) {
                                            do {
                                                // Each table row is compared with every uploaded
                                                // item, so the work grows with rows times items.
                                                for (Map<String, String> item : cls) {
                                                    if ((cursor.getString("uid").equals(item.get("uid")))) {
                                                        // The match also requires the same
                                                        // modification_time, so a row whose
                                                        // modification_time differs from the uploaded value
                                                        // keeps its flag and is sent on the next run.
                                                        if (cursor.getString("u_cls_id").equals(item.get("u_cls_id"))
                                                                && ("" + cursor.getInteger("modification_time")).equals(item.get("modification_time"))) {
                                                            cursor.updateByFieldNames(values);
                                                        }
                                                    }
                                                }
                                            } while (cursor.next());

                                        }
                                        cursor.close();

                                        cursor = helper.getTable("update_ch").open();
                                        List<Map<String, String>> ch = syncData.get("ch");
                                        if (!cursor.eof()) {
                                            do {
                                                for (Map<String, String> m : ch) {
                                                    if (cursor.getString("uid").equals(m.get("uid"))) {
                                                        // A chapter row is identified by uid, chapter id and
                                                        // class id together, plus its modification_time.
                                                        if (cursor.getString("u_ch_id").equals(m.get("u_ch_id"))) {
                                                            if (cursor.getString("u_cls_id").equals(m.get("u_cls_id"))
                                                                    && ("" + cursor.getInteger("modification_time")).equals(m.get("modification_time"))) {
                                                                cursor.updateByFieldNames(values);
                                                            }
                                                        }
                                                    }
                                                }
                                            } while (cursor.next());
                                        }
                                        cursor.close();
                                    } catch (SqlJetException ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        // The latch is released before the cursor is closed and
                                        // the commit runs, so syncProgress may return while this
                                        // commit is still in progress.
                                        latch.countDown();
                                        try {
                                            // Closes the cursor if an exception left it open
                                            // partway through a scan.
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        } catch (SqlJetException ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            helper.commit();
                                        } catch (SqlJetException ignored) {
                                            ignored.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void error(NetResult result) {
                                // Every failure path also releases the latch and changes no rows,
                                // so the same rows stay flagged and are uploaded again next time.
                                latch.countDown();
                                Gdx.app.log("MT", "同步失败:" + result.getDescription());
                            }

                            @Override
                            public void fail(NetResult result) {
                                super.fail(result);
                                latch.countDown();
                                Gdx.app.log("MT", "同步失败:" + result.getDescription());
                            }

                            @Override
                            public void failed(Throwable t) {
                                super.failed(t);
                                latch.countDown();
                                Gdx.app.log("MT", "同步失败:" + t.getMessage());
                            }

                            @Override
                            public void cancelled() {
                                super.cancelled();
                                latch.countDown();
                            }
                        });
                // Block until the upload callback has finished or the timeout expires
                try {
                    // Waits at most one minute; if no callback has fired by then the method
                    // returns anyway, and a success that arrives later still clears the flags.
                    latch.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Gdx.app.log("MT", "无需要同步的课程关卡记录！");
        }
    }

    @Override
    public void run() {
        // Running the task performs the whole blocking upload on the thread that executes it.
        syncProgress();
    }
}

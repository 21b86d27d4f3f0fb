/*
 * Uploads coin records from the ch_coin table and deletes them locally once the server accepts
 * them. run calls uploadCoins, which requires a stored uid and token. It then collects every row
 * with a positive u_ch_coin through collectCoinRecords, deleting rows without coins along the way,
 * posts them as JSON in the background and waits on a latch for up to a minute. The success
 * callback deletes the table rows whose u_time matches an uploaded record. Both database passes
 * hold the Object.class lock shared with the class and chapter task.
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

public class WheatCoinSyncTask implements SyncTask {

    /**
     * Returns a map whose only possible key is cls_coin. The key is absent when the table is
     * empty, and it holds an empty list when no row had more than zero coins. Rows of every uid
     * are collected, not only the logged-in user's.
     */
    public Map<String, ArrayList<Map<String, String>>> collectCoinRecords() {
        synchronized (Object.class) {
            Map<String, ArrayList<Map<String, String>>> result = new HashMap<>(1);
            ArrayList<Map<String, String>> records = new ArrayList<>();
            SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
            ISqlJetCursor cursor = null;
            try {
                // A write transaction is used because the scan deletes rows as it goes.
                helper.beginTransaction(SqlJetTransactionMode.WRITE);
                cursor = helper.getTable("ch_coin").open();
                if (!cursor.eof()) {
                    result.put("cls_coin", records);
                    // next is called only after a row is kept; after delete the loop relies on the
                    // cursor landing on the following row, so each row is visited once.
                    while (!cursor.eof()) {
                        // Coins are compared as an integer here but copied into the payload as
                        // strings.
                        if (cursor.getInteger("u_ch_coin") > 0) {
                            Map<String, String> coinInfo = new HashMap<>();
                            records.add(coinInfo);
                            coinInfo.put("uid", cursor.getString("uid"));
                            coinInfo.put("u_cls_id", cursor.getString("u_cls_id"));
                            coinInfo.put("u_ch_id", cursor.getString("u_ch_id"));
                            // u_time is the value later used to find which rows to delete after
                            // the upload.
                            coinInfo.put("u_time", cursor.getString("u_time"));
                            coinInfo.put("u_ch_coin", cursor.getString("u_ch_coin"));
                            cursor.next();
                        } else {
                            // Rows without coins are removed
                            cursor.delete();
                        }
                    }
                }
            } catch (SqlJetException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (SqlJetException ex) {
                    ex.printStackTrace();
                }
                try {
                    // The commit runs even after an exception, so deletions of rows without coins
                    // made before the error are still committed.
                    helper.commit();
                } catch (SqlJetException ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

    }

    public void uploadCoins() {
        // Missing preferences default to empty strings, which the length checks below reject.
        final String uid = Gdx.app.getPreferences("user").getString("uid", "");
        String token = Gdx.app.getPreferences("user").getString("token", "");
        if (uid.length() > 0 && token.length() > 0) {
            final Map<String, ArrayList<Map<String, String>>> data = collectCoinRecords();
            // An empty map means the table had no rows. A map holding an empty list is still
            // posted, and its success callback then leaves the table alone.
            if (data != null && !data.isEmpty()) {
                System.out.println(data + " " + data.isEmpty());
                final CountDownLatch latch = new CountDownLatch(1);
                Map<String, String> map = new HashMap<>(6);
                map.put("uid", uid);
                map.put("client_type", "2");
                map.put("token", token);
                map.put("data", JSONObject.toJSONString(data));
                NetHelper.doPostBackground("myt_wheat/wheatAction_uploadMarketWheat.do", map,
                        new NetHelper.ResultCallback2<NetResult>() {
                            @Override
                            public void success(NetResult result) {
                                Gdx.app.log("MT", "同步成功！");
                                synchronized (Object.class) {
                                    ISqlJetCursor cursor = null;
                                    SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
                                    try {
                                        helper.beginTransaction(SqlJetTransactionMode.WRITE);
                                        List<Map<String, String>> clsCoins = data.get("cls_coin");
                                        // Nothing is deleted when the uploaded list was empty.
                                        if (clsCoins.size() > 0) {
                                            cursor = helper.getTable("ch_coin").open();
                                            // Delete the uploaded records
                                            if (!cursor.eof()) {
                                                while (!cursor.eof()) {
                                                    boolean deleted = false;
                                                    for (Map<String, String> coin : clsCoins) {
                                                        // Rows are matched on u_time alone: with uploaded
                                                        // values A and B and table rows A, B and C, rows A
                                                        // and B are deleted and C stays for the next upload.
                                                        if (cursor.getString("u_time").equals(coin.get("u_time"))) {
                                                            cursor.delete();
                                                            deleted = true;
                                                            break;
                                                        }
                                                    }
                                                    // The cursor advances only when the row was kept,
                                                    // the same pattern as in collectCoinRecords.
                                                    if (!deleted) {
                                                        cursor.next();
                                                    }
                                                }
                                            }
                                            cursor.close();
                                        }
                                    } catch (SqlJetException ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        try {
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
                                        // Here the latch is released only after the commit, so
                                        // uploadCoins returns once the local deletion has
                                        // finished.
                                        latch.countDown();
                                    }
                                }

                            }

                            @Override
                            public void failed(Throwable t) {
                                super.failed(t);
                                latch.countDown();
                                Gdx.app.log("MT", "同步失败failed t:" + t.getMessage());
                            }

                            @Override
                            public void error(NetResult result) {
                                // On any failure the records stay in the table and are collected
                                // again on the next run.
                                latch.countDown();
                                Gdx.app.log("MT", "同步失败error:" + result.getDescription());
                            }

                            @Override
                            public void fail(NetResult result) {
                                latch.countDown();
                                Gdx.app.log("MT", "同步失败failed result:" + result.getDescription());
                            }

                            @Override
                            public void cancelled() {
                                latch.countDown();
                            }
                        });
                // Block until the upload callback has finished or the timeout expires
                try {
                    // Waits at most one minute; a success that arrives later still deletes the
                    // uploaded rows.
                    latch.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Gdx.app.log("MT", "没有需要同步的麦币信息！");
        }
    }

    @Override
    public void run() {
        // Running the task performs the whole blocking coin upload on the thread that executes it.
        uploadCoins();
    }
}

/*
 * Uploads local coin records from the SqlJet table ch_coin to a server and removes them once the
 * server confirms. collectPending walks every row in a write transaction. It copies rows with a
 * positive u_ch_coin into a list under the key "cls_coin" and deletes the rest. upload checks the
 * stored uid and token, then posts that map as JSON in the background. Its success callback
 * deletes rows whose u_time matches an uploaded entry. Both table passes lock on Object.class, and
 * upload blocks for up to 60 seconds on a latch that every callback releases.
 */
package cn.mirato.algorithm.coin;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.table.SqlJetDb;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;

public class CoinSyncTask implements SyncTask {
    @Override
    public Map<String, ArrayList<Map<String, String>>> collectPending() {
        // Both table passes in this class synchronize on Object.class, so collection and
        // post-upload deletion never run at the same time.
        synchronized (Object.class) {
            // Stays empty when the table has no rows, and upload then returns without posting. If
            // rows exist, the key is added even when every row gets deleted, so an empty list can
            // still be sent.
            Map<String, ArrayList<Map<String, String>>> clsCoinMap = new HashMap<String, ArrayList<Map<String, String>>>(1);
            ArrayList<Map<String, String>> clsCoinList = new ArrayList<Map<String, String>>();
            Map<String, String> coinMap;
            SqlJetDb database = SqljetDatabaseOpenHelper.getHelper();

            try {
                database.beginTransaction(SqlJetTransactionMode.WRITE); // rows without coins are deleted here
                String sql2 = "ch_coin";

                ISqlJetCursor curr2 = database.getTable(sql2).open();
                if (!curr2.eof()) {

                    clsCoinMap.put("cls_coin", clsCoinList);

                    // For rows with coins 5, 0 and -2, the first is copied and the other two are
                    // deleted, leaving one map in the list. Every column, including the coin
                    // count, is stored as a string.
                    while (!curr2.eof()) {
                        long u_ch_coin = curr2.getInteger("u_ch_coin");
                        if (u_ch_coin > 0) {//同步本地麦币数>0的条数
                            coinMap = new HashMap<String, String>();
                            clsCoinList.add(coinMap);

                            coinMap.put("uid", curr2.getString("uid"));
                            coinMap.put("u_cls_id", curr2.getString("u_cls_id"));
                            coinMap.put("u_ch_id", curr2.getString("u_ch_id"));
                            coinMap.put("u_time", curr2.getString("u_time"));
                            coinMap.put("u_ch_coin", curr2.getString("u_ch_coin"));
                            curr2.next();
                        } else {
                            curr2.delete();//删除本地麦币数<=0的条数 (the cursor moves on to the next row)
                        }
                    }
                }
                curr2.close();
            } catch (SqlJetException e) {
                e.printStackTrace();
            } finally {
                // The commit is attempted even after a SqlJetException, so deletions made before
                // the failure are kept.
                try {
                    database.commit();
                } catch (SqlJetException e) {
                    e.printStackTrace();
                }
            }
            return clsCoinMap;
        }
    }

    @Override
    public void upload() {
        // Without both a stored uid and token nothing is collected, so zero-coin rows are pruned
        // only once credentials exist.
        String uid = PreferenceStore.getUserPreferences().getString("uid", "");
        String token = PreferenceStore.getUserPreferences().getString("token", "");
        if (uid.length() <= 0 || token.length() <= 0) {
            NetAction.log("MT", "没有需要同步的麦币信息！");
            return;
        }
        final Map<String, ArrayList<Map<String, String>>> pending = collectPending();
        if (null == pending || pending.isEmpty()) {
            return;
        }

        System.out.println(pending + " " + pending.isEmpty());

        // Count of one: each callback counts down once, so the await at the end returns as soon as
        // any outcome arrives.
        final CountDownLatch done = new CountDownLatch(1);

        Map<String, String> params = new HashMap<String, String>(6);
        params.put("uid", uid);
        params.put("client_type", "2");
        params.put("token", token);
        // Carries the whole pending map as JSON: an object with one key, cls_coin, holding an
        // array of string-valued row objects.
        params.put("data", JSONObject.toJSONString(pending));
        NetAction.doPostBackground("myt_wheat/wheatAction_uploadMarketWheat.do", params, new NetAction.Callback<NetResult>() {

            @Override
            public void success(NetResult result) {
                NetAction.log("MT", "同步成功！");
                synchronized (Object.class) {
                    SqlJetDb database = SqljetDatabaseOpenHelper.getHelper();

                    ISqlJetCursor curr2 = null;
                    try {
                        database.beginTransaction(SqlJetTransactionMode.WRITE);
                        String sql2 = "ch_coin";

                        // pending is the map captured before the post, so only rows present at
                        // collection time can match here.
                        List<Map<String, String>> clsCoinList = pending.get("cls_coin");

                        if (clsCoinList.size() > 0) {//删除已同步成功的麦币记录
                            curr2 = database.getTable(sql2).open();

                            if (!curr2.eof()) {
                                while (!curr2.eof()) {
                                    boolean deleted = false;
                                    for (Map<String, String> column : clsCoinList) {
                                        // A row is removed when its u_time equals the u_time of
                                        // any uploaded entry; no other column is compared.
                                        if (curr2.getString("u_time").equals(column.get("u_time"))) {
                                            curr2.delete(); // the cursor moves on to the next row
                                            deleted = true;
                                            break;
                                        }
                                    }
                                    if (!deleted) {
                                        curr2.next();
                                    }
                                }
                            }
                            curr2.close();
                        }
                    } catch (SqlJetException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (curr2 != null) {
                                curr2.close();
                            }
                        } catch (SqlJetException e) {
                            e.printStackTrace();
                        }
                        try {
                            database.commit();
                        } catch (SqlJetException e) {
                            e.printStackTrace();
                        }
                        // Counting down in finally releases the waiting thread even when the
                        // deletion pass threw.
                        done.countDown();
                    }
                }
            }

            @Override
            public void error(NetResult result) {
                done.countDown();
                NetAction.log("MT", "同步失败error:" + result.getDescription());
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                done.countDown();
                NetAction.log("MT", "同步失败failed t:" + t.getMessage());
            }

            @Override
            public void cancelled() {
                done.countDown();
            }

            @Override
            public void fail(NetResult result) {
                done.countDown();
                NetAction.log("MT", "同步失败failed result:" + result.getDescription());
            }
        });

        try {
            // The boolean result is ignored, so upload returns after 60 seconds whether or not the
            // server answered. A late success callback can still delete rows afterwards.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to upload, so the thread running this task is held for up to 60 seconds while the
     * post completes.
     */
    @Override
    public void run() {
        upload();
    }
}

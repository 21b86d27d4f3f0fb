/*
 * Uploads a user's locally stored study records to a server and then removes the uploaded rows
 * from the local SqlJet database. collectStudyLogs reads three tables (rec_class, rec_ch,
 * rec_wrong) in one read-only transaction and turns each row into a string map tagged with the
 * uid. uploadStudyLogs sends those maps as JSON through NetHelper, and its success callback
 * deletes the matching rows in a write transaction. Reading and deleting both hold the monitor of
 * Object.class, so they cannot overlap with each other or with other code that locks the same
 * monitor. run lets a thread runner call the whole sequence as a SyncTask.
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

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.SqlJetDb;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;

/**
 * 上传学习记录服务
 */
public class StudyLogUploader implements SyncTask {
    /**
     * User id whose records are uploaded; it is written into every collected row and must match
     * the uid cached in the "user" preferences, or uploadStudyLogs does nothing.
     */
    String uid;

    public StudyLogUploader(String uid) {
        super();
        this.uid = uid;
        System.out.println("uid:"+ uid);

    }

    /**
     * Returns a map with the keys "cls", "ch" and "errs", each holding one list of string maps per
     * row of rec_class, rec_ch and rec_wrong. If all three tables are empty it returns null
     * instead. SqlJet exceptions are printed, and whatever rows were read before the failure are
     * still returned.
     */
    public Map<String, ArrayList<Map<String, String>>> collectStudyLogs() {
        // The same class-wide monitor guards the deletion in the upload callback, so a read cannot
        // interleave with rows being deleted.
        synchronized (Object.class) {
            Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>(3);
            ArrayList<Map<String, String>> clsData = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> chData = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> errData = new ArrayList<Map<String, String>>();
            data.put("cls", clsData);
            data.put("ch", chData);
            data.put("errs", errData);

            // One shared database handle from SqljetDatabaseOpenHelper; the transaction begun here
            // is ended by the commit in the finally block, even after an exception.
            final SqlJetDb databaseOpenHelper = SqljetDatabaseOpenHelper
                    .getHelper();
            ISqlJetCursor cursor = null;
            try {
                databaseOpenHelper.beginTransaction(SqlJetTransactionMode.READ_ONLY);
                cursor = databaseOpenHelper.getTable("rec_class").open();
                Map<String, String> item;
                // The do/while loops need a current row before the first read, so an empty table
                // is skipped by this eof check.
                if (true != cursor.eof()) {
                    do {
                        item = new HashMap<String, String>(6);
                        clsData.add(item);
                        item.put("uid", uid);
                        item.put("u_cls_id", cursor.getString("u_cls_id"));
                        // Here time is read as an integer and concatenated into a string, while
                        // the other two tables read time with getString.
                        item.put("time", "" + cursor.getInteger("time"));
                        item.put("u_be_start_time",
                                cursor.getString("u_be_start_time"));
                        item.put("u_be_end_time", cursor.getString("u_be_end_time"));
                        item.put("u_cls_study_time",
                                cursor.getString("u_cls_study_time"));
                    } while (true == cursor.next());
                }
                cursor.close();
                // Each table is scanned with a fresh cursor after the previous one is closed, so
                // only one cursor is open at a time.
                cursor = databaseOpenHelper.getTable("rec_ch")
                        .open();

                Map<String, String> chItem;
                if (true != cursor.eof()) {
                    do {
                        chItem = new HashMap<String, String>(12);
                        chData.add(chItem);
                        chItem.put("uid", uid);
                        chItem.put("u_cls_id", cursor.getString("u_cls_id"));
                        chItem.put("u_ch_id", cursor.getString("u_ch_id"));
                        chItem.put("u_be_start_time",
                                cursor.getString("u_be_start_time"));
                        chItem.put("u_be_end_time", cursor.getString("u_be_end_time"));
                        chItem.put("u_be_ch_is_exist",
                                cursor.getString("u_be_ch_is_exist"));
                        chItem.put("u_ch_score", cursor.getString("u_ch_score"));
                        chItem.put("u_ch_coin", cursor.getString("u_ch_coin"));
                        chItem.put("u_ch_wrong_times",
                                cursor.getString("u_ch_wrong_times"));
                        chItem.put("u_ch_wrong_time",
                                cursor.getString("u_ch_wrong_time"));
                        chItem.put("play_id",
                                cursor.getString("play_id"));
                        chItem.put("time", cursor.getString("time"));
                    } while (true == cursor.next());
                }
                cursor.close();

                cursor = databaseOpenHelper.getTable("rec_wrong").open();

                Map<String, String> errItem;
                if (true != cursor.eof()) {
                    do {
                        errItem = new HashMap<String, String>(7);
                        errData.add(errItem);
                        errItem.put("uid", uid);
                        errItem.put("time", "" + cursor.getString("time"));
                        errItem.put("u_cls_id", cursor.getString("u_cls_id"));
                        errItem.put("u_ch_id", cursor.getString("u_ch_id"));
                        errItem.put("play_id", cursor.getString("play_id"));
                        // The column u_study_wrong_times is sent under the key u_ch_wrong_times,
                        // the same key the rec_ch rows use.
                        errItem.put("u_ch_wrong_times",
                                cursor.getString("u_study_wrong_times"));
                        errItem.put("study_id",
                                cursor.getString("study_id"));
                    } while (true == cursor.next());
                }
                cursor.close();

            } catch (SqlJetException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (SqlJetException e) {
                        e.printStackTrace();
                    }
                }
                // A read-only transaction is still committed so the handle is released for the
                // next transaction.
                try {
                    databaseOpenHelper.commit();
                } catch (SqlJetException e) {
                    e.printStackTrace();
                }
            }

            // Example: 0 class rows, 2 chapter rows and 0 error rows gives total 2, so the map is
            // returned; with 0 everywhere the caller gets null and skips the upload.
            int total = clsData.size() + chData.size() + errData.size();
            return total <= 0 ? null : data;
        }
    }

    /**
     * Blocks the calling thread for up to 60 seconds while the POST runs in the background. Rows
     * are deleted only when the server reports success. Any failure, cancellation or timeout
     * leaves the local records in place for a later run.
     */
    public void uploadStudyLogs() {
        // The uid and token stored in the "user" preferences default to empty strings, so a
        // missing entry fails the check below.
        String cachedUid = Gdx.app.getPreferences("user").getString("uid", "");
        String cachedToken = Gdx.app.getPreferences("user").getString("token", "");
        // The uid is compared without regard to case, and an empty token counts as not logged in;
        // either mismatch returns before the database is touched.
        if (!cachedUid.equalsIgnoreCase(uid) || cachedToken.length() <= 0) {
            Gdx.app.log("MT", "没有需要同步的学习日志！");
            return;
        }

        final Map<String, ArrayList<Map<String, String>>> data = collectStudyLogs();
        // A non-null result always holds the three keys, so the null check is what skips an upload
        // when there is nothing to send.
        if (data != null && !data.isEmpty()) {

            // Counted down once by every callback path so that await below can return before the
            // timeout.
            final CountDownLatch latch = new CountDownLatch(1);
            Map<String, String> param = new HashMap<String, String>(6);
            param.put("uid", cachedUid);
            param.put("client_type", "2");
            param.put("token", cachedToken);
            // The whole collected map is serialized as one JSON string under "data", beside the
            // uid, client type "2" and token.
            param.put("data", JSONObject.toJSONString(data));
            String url = "myt_das/gradeMarketAction_uploadClassStudyLog.do";
            NetHelper.doPostBackground(url, param, new NetHelper.ResultCallback2<NetResult>() {
                @Override
                public void success(NetResult object) {
                    Gdx.app.log("MT", "同步成功！");
                    //上传成功，删除日志。
                    synchronized (Object.class) {
                        // Deletion runs inside the success callback under the same monitor as
                        // collectStudyLogs, so a collection cannot read the table halfway through
                        // a deletion.
                        SqlJetDb databaseOpenHelper = SqljetDatabaseOpenHelper.getHelper();
                        ISqlJetCursor cursor = null;
                        boolean deleted;
                        try {
                            // A single write transaction covers all three tables and is committed
                            // in finally, even if deleting from one table throws.
                            databaseOpenHelper.beginTransaction(SqlJetTransactionMode.WRITE);
                            List<Map<String, String>> clss = data.get("cls");
                            // Tables whose uploaded list is empty are not opened, so rows added
                            // after the collection are left alone.
                            if (clss.size() > 0) {
                                cursor = databaseOpenHelper
                                        .getTable("rec_class").open();
                                if (true != cursor.eof()) {
                                    do {
                                        // Rows of rec_class and rec_ch are matched by
                                        // u_be_start_time and rows of rec_wrong by play_id, so
                                        // only rows equal to an uploaded one are removed. After a
                                        // delete the loop tests eof instead of calling next,
                                        // because the delete leaves the cursor on the following
                                        // row. Example: uploaded times {A, B}, table rows A, C, B:
                                        // A is deleted and the cursor lands on C; C does not
                                        // match, so next moves to B; B is deleted and eof ends the
                                        // loop.
                                        deleted = false;
                                        for (Map<String, String> cls : clss) {
                                            String cursorStartTime = cursor.getString(
                                                    "u_be_start_time");
                                            String itemsStartTime = cls.get("u_be_start_time");
                                            // The column value is the receiver of equals, so a row
                                            // whose u_be_start_time is null throws a
                                            // NullPointerException that is not caught here.
                                            if (cursorStartTime.equals(itemsStartTime)) {
                                                cursor.delete();
                                                deleted = true;
                                                break;
                                            }
                                        }
                                    } while (deleted ? true != cursor.eof() : true == cursor.next());
                                }
                                cursor.close();
                            }
                            List<Map<String, String>> chs = data.get("ch");
                            if (chs.size() > 0) {
                                cursor = databaseOpenHelper
                                        .getTable("rec_ch").open();
                                if (true != cursor.eof()) {
                                    do {
                                        deleted = false;
                                        for (Map<String, String> ch : chs) {
                                            String cursorStartTime = cursor.getString(
                                                    "u_be_start_time");
                                            String itemsStartTime = ch.get("u_be_start_time");
                                            if (cursorStartTime.equals(itemsStartTime)) {
                                                cursor.delete();
                                                deleted = true;
                                                break;
                                            }
                                        }
                                    } while (deleted ? true != cursor.eof() : true == cursor.next());
                                }
                                cursor.close();
                            }
                            List<Map<String, String>> errs = data.get("errs");
                            if (errs.size() > 0) {
                                cursor = databaseOpenHelper
                                        .getTable("rec_wrong").open();
                                if (true != cursor.eof()) {

                                    do {
                                        deleted = false;
                                        for (Map<String, String> err : errs) {
                                            String cursorPlayId = cursor.getString(
                                                    "play_id");
                                            String itemPlayId = err.get("play_id");
                                            // Error rows are keyed by play_id alone, so every
                                            // local row with an uploaded play_id is removed, even
                                            // one added after the collection.
                                            if (cursorPlayId.equals(itemPlayId)) {
                                                cursor.delete();
                                                deleted = true;
                                                break;
                                            }
                                        }
                                    } while (deleted ? true != cursor.eof() : true == cursor.next());
                                }
                                cursor.close();
                            }
                        } catch (SqlJetException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (SqlJetException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                databaseOpenHelper.commit();
                            } catch (SqlJetException e) {
                                e.printStackTrace();
                            }
                            // Counting down in finally releases the waiting caller only after the
                            // deletions have been committed or have failed.
                            latch.countDown();
                        }
                    }
                }

                @Override
                public void fail(NetResult result) {
                    // On a server-reported failure nothing is deleted, so the same rows are
                    // collected and sent again on the next run.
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
                    // Runs the callback's default failed handling first, then releases the latch
                    // and logs the throwable's message.
                    super.failed(t);
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + t.getMessage());
                }
            });
            try {
                // The boolean result of await is ignored, so after 60 seconds the method returns
                // even if the request is still pending, and a later success callback can still
                // delete rows.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets a SyncTask executor run the upload; the calling thread blocks until the latch is
     * released or times out.
     */
    @Override
    public void run() {
        uploadStudyLogs();
    }


}
